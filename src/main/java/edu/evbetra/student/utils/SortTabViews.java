/*
 * Holds the watch-count, publish-time and search tabs of a sort bar. Clicks on all three tab
 * layouts go to one listener, and setSortType marks the active sort by enabling its text.
 */
package edu.evbetra.student.utils;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import edu.evbetra.student.R;

public class SortTabViews {
    private LinearLayout watchCountLayout;
    private TextView watchCountText;
    private LinearLayout publishTimeLayout;
    private TextView publishTimeText;
    private LinearLayout searchLayout;
    private TextView searchText;

    /**
     * All six ids must exist in the view, since a missing layout makes setOnClickListener throw.
     * The search text is looked up but setSortType never changes it.
     */
    public SortTabViews(View view, View.OnClickListener onClickListener) {
        watchCountLayout = (LinearLayout) view.findViewById(R.id.ll_watch_count);
        watchCountText = (TextView) view.findViewById(R.id.tv_watch_count);
        publishTimeLayout = (LinearLayout) view.findViewById(R.id.ll_publish_time);
        publishTimeText = (TextView) view.findViewById(R.id.tv_publish_time);
        searchLayout = (LinearLayout) view.findViewById(R.id.ll_search);
        searchText = (TextView) view.findViewById(R.id.tv_search);
        watchCountLayout.setOnClickListener(onClickListener);
        publishTimeLayout.setOnClickListener(onClickListener);
        searchLayout.setOnClickListener(onClickListener);
    }

    /**
     * "watchcount" enables only the watch-count text, and "create_time" enables only the
     * publish-time text. Any other key, for example "hot", disables both, and null throws.
     */
    public void setSortType(String sort) {
        if (sort.equals("watchcount")) {
            watchCountText.setEnabled(true);
            publishTimeText.setEnabled(false);
        } else if (sort.equals("create_time")) {
            watchCountText.setEnabled(false);
            publishTimeText.setEnabled(true);
        } else {
            watchCountText.setEnabled(false);
            publishTimeText.setEnabled(false);
        }
    }
}
