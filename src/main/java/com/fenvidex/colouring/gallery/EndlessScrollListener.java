package com.fenvidex.colouring.gallery;

import android.widget.AbsListView;

/**
 * Infinite scrolling. loadMore is called when the last visible item is within 5 of the end.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    // The current offset index of data you have loaded
    public int page = 0;
    // The total number of items in the dataset after the last load
    public int previousTotal = 0;
    // True if we are still waiting for the last set of data to load.
    public boolean loading = true;

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // When the total shrinks, for example when the list is cleared, paging restarts. loading
        // is set only when the list is empty, so the next growth counts as page 1.
        if (totalItemCount < previousTotal) {
            this.page = 0;
            this.previousTotal=totalItemCount;
            if (totalItemCount==0) { this.loading = true; }
        }
        // If it's still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the current page
        // number and total item count.
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
            page++;
        }

        // If it isn't currently loading and the end is within 5 items,
        // we execute loadMore to fetch more data.
        if (!loading && (firstVisibleItem + visibleItemCount + 5)>=totalItemCount) {
            // The returned flag becomes loading. Return true when a fetch started and false to
            // retry on the next scroll. Example: firstVisible 10, visible 6, total 20 gives 21 ≥
            // 20, so loadMore(page + 1, 20) is called.
            loading = loadMore(page + 1, totalItemCount);
        }
    }

    public abstract boolean loadMore(int i, int totalItemCount);

}
