package edu.evbetra.library.view.recyclerview;

/**
 * Called by IRecyclerView when the list is scrolled to its last row.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
