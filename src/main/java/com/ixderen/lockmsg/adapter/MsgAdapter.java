/*
 * Keeps the lock screen's list of notification messages and binds each one to a row showing the
 * posting app's icon, its title and its text. addMsg and remove find rows by notification id
 * through indexOf, so a repost with an id already in the list replaces that row in place instead
 * of adding a second one. Both methods then refresh the whole list. The stable item ids are the
 * same notification ids, and the replace-on-match rule keeps them unique within the list.
 */
package com.ixderen.lockmsg.adapter;

import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixderen.lockmsg.R;
import com.ixderen.lockmsg.model.MsgModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The lock screen's messages, one row each (icon of the posting app, title, text). A message
 * whose id is already shown replaces that row. Every change is reported with
 * notifyDataSetChanged, the only notification AdapterScrollView listens to.
 */
public class MsgAdapter extends RecyclerView.Adapter<MsgAdapter.MsgHolder> {
    /**
     * Ordered by first arrival; a replaced message keeps the position of the one it replaces.
     */
    private final List<MsgModel> msgs = new ArrayList<>();

    public MsgAdapter() {
        // getItemId returns the notification id, so the RecyclerView can keep a row's view across
        // the full refreshes that addMsg and remove send.
        setHasStableIds(true);
    }

    public void addMsg(MsgModel msg) {
        // For example, with rows holding ids [3, 7], adding a message with id 7 finds index 1 and
        // overwrites it, and the list stays at two rows.
        int index = indexOf(msg.getId());
        if (index >= 0) {
            msgs.set(index, msg);
        } else {
            msgs.add(msg);
        }
        notifyDataSetChanged();
    }

    public void remove(int id) {
        // An id that is not in the list changes nothing and sends no refresh.
        int index = indexOf(id);
        if (index >= 0) {
            msgs.remove(index);
            notifyDataSetChanged();
        }
    }

    /**
     * Linear scan that returns the first position whose id matches, or -1 when none does.
     */
    private int indexOf(int id) {
        for (int i = 0; i < msgs.size(); i++) {
            if (msgs.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public long getItemId(int position) {
        // The int notification id is widened to long, so every message in the list has a distinct
        // item id.
        return msgs.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return msgs.size();
    }

    @Override
    public MsgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg, parent, false);
        return new MsgHolder(view);
    }

    @Override
    public void onBindViewHolder(MsgHolder holder, int position) {
        MsgModel msg = msgs.get(position);
        holder.tv_msg_title.setText(msg.getTitle());
        holder.tv_msg_text.setText(msg.getText());
        // Title and text may be null when the notification had no extras. If the posting package
        // is no longer installed, the default app icon is set instead, so a recycled row never
        // keeps the previous message's icon.
        try {
            PackageManager pm = holder.itemView.getContext().getPackageManager();
            holder.iv_msg_icon.setImageDrawable(pm.getApplicationIcon(msg.getPkg()));
        } catch (PackageManager.NameNotFoundException e) {
            holder.iv_msg_icon.setImageResource(android.R.drawable.sym_def_app_icon);
        }
    }

    static class MsgHolder extends RecyclerView.ViewHolder {
        final ImageView iv_msg_icon;
        final TextView tv_msg_title;
        final TextView tv_msg_text;

        MsgHolder(View itemView) {
            super(itemView);
            iv_msg_icon = (ImageView) itemView.findViewById(R.id.iv_msg_icon);
            tv_msg_title = (TextView) itemView.findViewById(R.id.tv_msg_title);
            tv_msg_text = (TextView) itemView.findViewById(R.id.tv_msg_text);
        }
    }
}
