package com.elrovo.express.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore when the list is scrolled down to within VISIBLE_THRESHOLD items of its end,
 * then waits until the item count grows (the next page arrived) before it can fire again.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    static final int VISIBLE_THRESHOLD = 5;

    private LinearLayoutManager mLayoutManager;
    private int mPreviousTotal = 0;
    private boolean mLoading = true;
    private int mCurrentPage = 0;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = mLayoutManager.getItemCount();
        int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

        // The list was replaced by a shorter one (refresh, other tab or date).
        if (totalItemCount < mPreviousTotal) {
            mPreviousTotal = totalItemCount;
            mCurrentPage = 0;
        }
        if (mLoading && totalItemCount > mPreviousTotal) {
            mLoading = false;
            mPreviousTotal = totalItemCount;
        }
        if (!mLoading && dy > 0
                && (totalItemCount - visibleItemCount) <= (firstVisibleItem + VISIBLE_THRESHOLD)) {
            mCurrentPage++;
            onLoadMore(mCurrentPage);
            mLoading = true;
        }
    }

    /**
     * Starts over as if the list were new: previousTotal items seen so far, and whether a load
     * is still pending.
     */
    public void reset(int previousTotal, boolean loading) {
        mPreviousTotal = previousTotal;
        mLoading = loading;
        mCurrentPage = 0;
    }

    public abstract void onLoadMore(int current_page);
}
