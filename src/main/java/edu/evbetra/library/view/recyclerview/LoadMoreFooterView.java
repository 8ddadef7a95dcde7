/*
 * A footer row with two stacked children: a small spinner with a loading label, and an end-of-list
 * label. setStatus shows at most one of them. setStatus is the only place that changes which child
 * is visible and the vertical padding. The constructor ends by calling it with GONE, so a new
 * footer is empty and has zero height.
 */
package edu.evbetra.library.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import edu.evbetra.library.R;

/**
 * The last row of IRecyclerView. Shows a spinner while more rows load, a note at the end of the
 * list, and nothing otherwise.
 */
public class LoadMoreFooterView extends FrameLayout {

    /**
     * GONE hides both children and drops the padding, LOADING shows only loadingView, and THE_END
     * shows only endView.
     */
    public enum Status {
        GONE, LOADING, THE_END
    }

    private Status status = Status.GONE;
    private final LinearLayout loadingView;
    private final TextView endView;
    /**
     * 12dp in pixels, e.g. 24 px at density 2.0. It serves both as the gap between spinner and
     * label and as the top and bottom padding.
     */
    private final int padding;

    public LoadMoreFooterView(Context context) {
        this(context, null);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        padding = (int) (12 * context.getResources().getDisplayMetrics().density);

        loadingView = new LinearLayout(context);
        loadingView.setOrientation(LinearLayout.HORIZONTAL);
        loadingView.setGravity(Gravity.CENTER);
        loadingView.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView loadingText = new TextView(context);
        loadingText.setPadding(padding, 0, 0, 0);
        loadingText.setText(R.string.library_loading_more);
        loadingView.addView(loadingText);
        addView(loadingView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        endView = new TextView(context);
        endView.setText(R.string.library_no_more);
        addView(endView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // RecyclerView.LayoutParams because the footer is added as a list row: full list width,
        // content height.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setStatus(Status.GONE);
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
        loadingView.setVisibility(status == Status.LOADING ? VISIBLE : GONE);
        endView.setVisibility(status == Status.THE_END ? VISIBLE : GONE);
        // Without content the row takes no room.
        int vertical = status == Status.GONE ? 0 : padding;
        setPadding(0, vertical, 0, vertical);
    }
}
