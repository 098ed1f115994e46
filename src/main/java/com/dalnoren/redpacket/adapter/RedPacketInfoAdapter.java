/*
 * Shows a list of comment maps in a RecyclerView, each row inflated from item_redpacket_comment
 * with a circular avatar loaded by Glide. The list can be replaced, appended to, read or reset,
 * and each change redraws every row.
 */
package com.dalnoren.redpacket.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnoren.redpacket.R;
import com.dalnoren.redpacket.utils.GlideApp;
import com.dalnoren.redpacket.utils.GlideCircleTransform;

import java.util.ArrayList;
import java.util.Map;

/**
 * 红包评论：avatar, nickname, time and text of each comment.
 */
public class RedPacketInfoAdapter extends RecyclerView.Adapter<RedPacketInfoAdapter.Holder> {

    /**
     * Finds the four row views once, when the row is created, so binding only sets their content.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView nickname, time, content;

        Holder(View row) {
            super(row);
            avatar = row.findViewById(R.id.image_comment_avatar);
            nickname = row.findViewById(R.id.tv_comment_nickname);
            time = row.findViewById(R.id.tv_comment_time);
            content = row.findViewById(R.id.tv_comment_content);
        }
    }

    private final Context mContext;
    private ArrayList<Map<String, Object>> mList = new ArrayList<>();

    public RedPacketInfoAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the given list itself, not a copy, so a later addList also grows the caller's list.
     */
    public void setList(ArrayList<Map<String, Object>> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void addList(ArrayList<Map<String, Object>> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public ArrayList<Map<String, Object>> getList() {
        return mList;
    }

    /**
     * A new empty list replaces the old one instead of clearing it, so a list given to setList or
     * returned by getList earlier keeps its items.
     */
    public void clearList() {
        mList = new ArrayList<>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_redpacket_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Map<String, Object> comment = mList.get(position);
        // nickname, time and content must be strings or absent; an absent key gives null, which
        // shows as empty text.
        holder.nickname.setText((String) comment.get("nickname"));
        holder.time.setText((String) comment.get("time"));
        holder.content.setText((String) comment.get("content"));
        // The small default icon shows while loading and when the avatar fails to load; the result
        // is cropped to a circle.
        GlideApp.with(mContext).load(comment.get("avatar")).placeholder(R.mipmap.pic_default_small_icon)
                .error(R.mipmap.pic_default_small_icon).transform(new GlideCircleTransform(mContext)).into(holder.avatar);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
