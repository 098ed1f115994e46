/*
 * Lists place search results in a RecyclerView whose rows are built in code as two stacked text
 * views, title above address. One row index is the current selection and is drawn with a pale red
 * background. Tapping a row moves the selection there, redraws the list and tells the listener,
 * which can read the place from the view's tag. Replacing the list resets the selection to the
 * first row.
 */
package com.dalnoren.redpacket.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.lbssearch.object.result.SearchResultObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Places with title and address. The selected row (the first until one is tapped) is
 * highlighted; a tapped row's view carries its place as tag.
 */
public class SearchPositionAdapter extends RecyclerView.Adapter<SearchPositionAdapter.Holder> {

    /**
     * Receives the tapped row view; its tag is the SearchResultData bound to that row.
     */
    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title, address;

        Holder(LinearLayout row) {
            super(row);
            // Children are taken by position, so they rely on onCreateViewHolder adding the title
            // first and the address second.
            title = (TextView) row.getChildAt(0);
            address = (TextView) row.getChildAt(1);
        }
    }

    private final Context mContext;
    private List<SearchResultObject.SearchResultData> mList = new ArrayList<>();
    /**
     * Index of the highlighted row; it is 0 at start and after setList, so with a non-empty list
     * the first place is selected before any tap.
     */
    private int mCurrSelectIndex = 0;
    private OnItemClickListener mListener;

    public SearchPositionAdapter(Context context) {
        mContext = context;
    }

    public void setList(List<SearchResultObject.SearchResultData> list) {
        mList = list;
        mCurrSelectIndex = 0;
        notifyDataSetChanged();
    }

    public List<SearchResultObject.SearchResultData> getList() {
        return mList;
    }

    public int getCurrSelectIndex() {
        return mCurrSelectIndex;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.VERTICAL);
        // Padding is in raw pixels, not dip, so it looks smaller on denser screens.
        row.setPadding(30, 20, 30, 20);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(mContext);
        title.setTextColor(Color.BLACK);
        row.addView(title);
        row.addView(new TextView(mContext));
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        SearchResultObject.SearchResultData data = mList.get(position);
        holder.title.setText(data.title);
        holder.address.setText(data.address);
        holder.itemView.setTag(data);
        holder.itemView.setBackgroundColor(position == mCurrSelectIndex ? Color.rgb(255, 235, 238) : Color.WHITE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's position is read at tap time rather than the bound position, since
                // rows can move after binding; redrawing every row clears the old highlight.
                mCurrSelectIndex = holder.getAdapterPosition();
                notifyDataSetChanged();
                if (mListener != null) mListener.onItemClick(v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
