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

/**
 * A ScrollView that shows every adapter item at once in one vertical LinearLayout, with no view
 * recycling.
 */
public class AdapterScrollView extends ScrollView {
    private RecyclerView.Adapter adapter;
    private LinearLayout child;
    private List<Long> idCache = new ArrayList<>();
    /**
     * This keeps one ViewHolder per view type, and a later item of the same type replaces the
     * stored one. idCache holds item ids in the same order as the child views.
     */
    private Map<Integer, RecyclerView.ViewHolder> mViews = new ConcurrentHashMap<>();

    public AdapterScrollView(Context context) {
        super(context);
    }

    public AdapterScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdapterScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * This replaces any previous content. Only onChanged is observed, so the adapter must call
     * notifyDataSetChanged; range notifications are ignored. The final notify call builds the
     * initial rows.
     */
    public void setAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        this.adapter = adapter;

        removeAllViews();
        child = new LinearLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        child.setOrientation(LinearLayout.VERTICAL);
        child.setLayoutParams(params);
        addView(child, params);

        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                notifycationUi();
            }
        });
        adapter.notifyDataSetChanged();
    }

    /**
     * 改变ui
     */
    private void notifycationUi() {
        // The loop only runs up to the new item count. Child views beyond it are kept when the
        // adapter shrinks.
        int size = adapter.getItemCount();

        for (int i = 0; i < size; i++) {
            if (idCache.size() > i) {
                // The item is looked up by id anywhere in the cache, not by position. An id of -1
                // counts as not cached and gets a fresh row.
                int cachedIndex = idCache.indexOf(adapter.getItemId(i));
                Long id = cachedIndex >= 0 ? idCache.get(cachedIndex) : null;
                if (id != null && id != -1) {
                    if (!id.equals(adapter.getItemId(i))) {
                        idCache.remove(i);
                        RecyclerView.ViewHolder item = mViews.get(adapter.getItemViewType(i));
                        if (item != null) {
                            child.removeView(item.itemView);
                            adapter.onBindViewHolder(item, i);
                            child.addView(item.itemView, i);
                        } else {
                            item = adapter.createViewHolder(this, adapter.getItemViewType(i));
                            adapter.bindViewHolder(item, i);
                            child.addView(item.itemView, i);
                            mViews.put(adapter.getItemViewType(i), item);
                            idCache.add(i, adapter.getItemId(i));
                        }
                    } else {
                        // The cached id matches here, so the stored holder for this type is bound
                        // again in place rather than creating a new view.
                        RecyclerView.ViewHolder item = mViews.get(adapter.getItemViewType(i));
                        if (item != null) {
                            adapter.onBindViewHolder(item, i);
                        } else {
                            item = adapter.createViewHolder(this, adapter.getItemViewType(i));
                            adapter.bindViewHolder(item, i);
                            child.addView(item.itemView, i);
                            mViews.put(adapter.getItemViewType(i), item);
                            idCache.add(i, adapter.getItemId(i));
                        }
                    }
                } else {
                    RecyclerView.ViewHolder item = adapter.createViewHolder(this, adapter.getItemViewType(i));
                    adapter.bindViewHolder(item, i);
                    child.addView(item.itemView, i);
                    mViews.put(adapter.getItemViewType(i), item);
                    idCache.add(i, adapter.getItemId(i));
                }
            } else {
                // Positions past the cached rows get a new holder, inserted at index i so the
                // views and idCache stay in the same order.
                RecyclerView.ViewHolder item = adapter.createViewHolder(this, adapter.getItemViewType(i));
                adapter.bindViewHolder(item, i);
                child.addView(item.itemView, i);
                mViews.put(adapter.getItemViewType(i), item);
                idCache.add(i, adapter.getItemId(i));
            }

        }

        child.requestLayout();
    }


}
