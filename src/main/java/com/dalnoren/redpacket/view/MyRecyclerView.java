/*
 * A RecyclerView that wraps the adapter given to setAdapter in an inner adapter that places
 * mHeaders before its rows. It also fires onLoadMore when scrolling stops with the last row
 * visible. Headers take the first positions, so each position of the wrapped adapter is shifted by
 * the header count, both when binding and when change notifications are forwarded. mLoading blocks
 * repeated onLoadMore calls until onLoadComplete resets it. This class never calls onRefresh.
 */
package com.dalnoren.redpacket.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A list with header views above the adapter's rows. When loading more is on and a scroll stops
 * at the last row, onLoadMore is called once until onLoadComplete.
 */
public class MyRecyclerView extends RecyclerView {

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Header i gets view type Integer.MIN_VALUE + i; the wrapped adapter's own view types must
     * stay out of that range, or its rows would be treated as headers.
     */
    private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE;
    private final List<View> mHeaders = new ArrayList<>();
    private boolean mLoadingMoreEnabled;
    private boolean mLoading;
    private OnRefreshListener mListener;

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        mLoadingMoreEnabled = enabled;
    }

    /**
     * Headers added after setAdapter appear because the whole list is refreshed.
     */
    public void addHeaderView(View view) {
        mHeaders.add(view);
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void onLoadComplete() {
        mLoading = false;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Loading more is considered only once scrolling stops, and only with a
        // LinearLayoutManager or a subclass such as GridLayoutManager.
        if (state != SCROLL_STATE_IDLE || !mLoadingMoreEnabled || mLoading || mListener == null
                || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        // The count includes headers: with 2 headers and 10 rows, the trigger is last visible
        // position 11.
        if (last >= getAdapter().getItemCount() - 1) {
            // Set before the call, so later scroll stops are ignored until onLoadComplete.
            mLoading = true;
            mListener.onLoadMore();
        }
    }

    @Override
    public void setAdapter(final Adapter adapter) {
        // Forwards the wrapped adapter's notifications to the wrapper returned by getAdapter,
        // adding mHeaders.size() to each position: with 2 headers, an insert at row 0 is reported
        // at position 2.
        adapter.registerAdapterDataObserver(new AdapterDataObserver() {
            @Override
            public void onChanged() {
                getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                getAdapter().notifyItemRangeChanged(positionStart + mHeaders.size(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                getAdapter().notifyItemRangeInserted(positionStart + mHeaders.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                getAdapter().notifyItemRangeRemoved(positionStart + mHeaders.size(), itemCount);
            }
        });
        super.setAdapter(new Adapter<ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                return position < mHeaders.size() ? TYPE_HEADER_BASE + position : adapter.getItemViewType(position - mHeaders.size());
            }

            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + mHeaders.size()) {
                    // Each header view is handed out as is, in an empty ViewHolder; since a view
                    // can have only one parent, a header must not already sit in another layout.
                    return new ViewHolder(mHeaders.get(viewType - TYPE_HEADER_BASE)) {
                    };
                }
                return adapter.onCreateViewHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                // Headers are not bound; they show whatever the caller set on the view.
                if (position >= mHeaders.size()) {
                    adapter.onBindViewHolder(holder, position - mHeaders.size());
                }
            }

            @Override
            public int getItemCount() {
                return mHeaders.size() + adapter.getItemCount();
            }
        });
    }
}
