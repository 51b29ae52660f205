/*
 * Lays out every item of a RecyclerView.Adapter as a row in one vertical LinearLayout inside a
 * ScrollView, with no view recycling. setAdapter rebuilds that single child and registers an
 * observer whose onChanged calls notifycationUi. notifycationUi brings the rows in line with the
 * adapter's items by item id. idCache and mViews follow the child's rows, so a row whose id is
 * still present is moved and bound again rather than created anew.
 */
package com.ixderen.lockmsg.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdapterScrollView extends ScrollView {
    private RecyclerView.Adapter adapter;
    private LinearLayout child;
    private List<Long> idCache = new ArrayList<>();
    /**
     * This keeps the ViewHolder of each item id. idCache holds item ids in the same order as the
     * child views.
     */
    private Map<Long, RecyclerView.ViewHolder> mViews = new ConcurrentHashMap<>();
    /**
     * Kept so the next setAdapter can unregister it from the previous adapter.
     */
    private RecyclerView.AdapterDataObserver observer;

    public AdapterScrollView(Context context) {
        super(context);
    }

    public AdapterScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdapterScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        if (this.adapter != null)
            this.adapter.unregisterAdapterDataObserver(observer);
        this.adapter = adapter;

        // A ScrollView accepts only one direct child, so all views go before the new LinearLayout
        // is added, and both caches are cleared with them. A null adapter throws at registration
        // after the old rows are already gone.
        removeAllViews();
        idCache.clear();
        mViews.clear();
        child = new LinearLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        child.setOrientation(LinearLayout.VERTICAL);
        child.setLayoutParams(params);
        addView(child, params);

        // Only onChanged is overridden, so notifyItemInserted, notifyItemRemoved and similar calls
        // reach empty default methods and leave the rows unchanged; callers must use
        // notifyDataSetChanged.
        adapter.registerAdapterDataObserver(observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                notifycationUi();
            }
        });
        // Fires onChanged at once, building the first rows from the empty cache.
        adapter.notifyDataSetChanged();
    }

    /**
     * 改变ui
     */
    private void notifycationUi() {
        // The loop only runs up to the new item count; rows left beyond it are removed afterwards.
        int size = adapter.getItemCount();

        // Each pass makes row i show item i: a cached holder with the same id is moved and bound
        // again, otherwise a new holder is created and inserted, pushing older rows down.
        for (int i = 0; i < size; i++) {
            if (idCache.size() > i) {
                // The item is looked up by id anywhere in the cache, not by position. An id of -1
                // counts as not cached and gets a fresh row; the rows it pushes down are removed
                // after the loop.
                int cachedIndex = idCache.indexOf(adapter.getItemId(i));
                Long id = cachedIndex >= 0 ? idCache.get(cachedIndex) : null;
                if (id != null && id != -1) {
                    if (!id.equals(adapter.getItemId(i))) {
                        idCache.remove(i);
                        RecyclerView.ViewHolder item = mViews.get(id);
                        if (item != null) {
                            child.removeView(item.itemView);
                            adapter.onBindViewHolder(item, i);
                            child.addView(item.itemView, i);
                        } else {
                            item = adapter.createViewHolder(this, adapter.getItemViewType(i));
                            adapter.bindViewHolder(item, i);
                            child.addView(item.itemView, i);
                            mViews.put(adapter.getItemId(i), item);
                            idCache.add(i, adapter.getItemId(i));
                        }
                    } else {
                        // The cached id matches here, so the stored holder for this id is moved to
                        // index i and bound again rather than creating a new view.
                        RecyclerView.ViewHolder item = mViews.get(id);
                        if (item != null) {
                            child.removeView(item.itemView);
                            adapter.onBindViewHolder(item, i);
                            child.addView(item.itemView, i);
                            idCache.add(i, idCache.remove(cachedIndex));
                        } else {
                            item = adapter.createViewHolder(this, adapter.getItemViewType(i));
                            adapter.bindViewHolder(item, i);
                            child.addView(item.itemView, i);
                            mViews.put(adapter.getItemId(i), item);
                            idCache.add(i, adapter.getItemId(i));
                        }
                    }
                } else {
                    RecyclerView.ViewHolder item = adapter.createViewHolder(this, adapter.getItemViewType(i));
                    adapter.bindViewHolder(item, i);
                    child.addView(item.itemView, i);
                    mViews.put(adapter.getItemId(i), item);
                    idCache.add(i, adapter.getItemId(i));
                }
            } else {
                // Past the end of the cache, each item gets a new holder added at index i.
                RecyclerView.ViewHolder item = adapter.createViewHolder(this, adapter.getItemViewType(i));
                adapter.bindViewHolder(item, i);
                child.addView(item.itemView, i);
                mViews.put(adapter.getItemId(i), item);
                idCache.add(i, adapter.getItemId(i));
            }

        }
        // Rows beyond size are left over from moved or vanished ids. Example: cache [A, B, C] and
        // items [B, C]; at i=0, B moves to the front, giving [B, A, C]; at i=1, C moves, giving
        // [B, C, A]; this loop then drops A from the views and from mViews.
        while (idCache.size() > size) {
            child.removeViewAt(size);
            mViews.remove(idCache.remove(size));
        }

        child.requestLayout();
    }


}
