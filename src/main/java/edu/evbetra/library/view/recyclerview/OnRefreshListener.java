package edu.evbetra.library.view.recyclerview;

/**
 * Called by IRecyclerView when the refresh header is pulled down past its height and released.
 */
public interface OnRefreshListener {
    void onRefresh();
}
