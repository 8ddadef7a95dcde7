package edu.evbetra.library.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import edu.evbetra.library.R;

/**
 * The pull-to-refresh header of IRecyclerView, the first row of HeaderFooterAdapter. Its height
 * follows the pull; the indicator sits at its bottom, so it comes into sight as the header grows.
 */
public class HeaderLayout extends FrameLayout {
    public static final int STATE_PULL = 0;
    public static final int STATE_RELEASE = 1;
    public static final int STATE_REFRESHING = 2;

    private final LinearLayout indicator;
    private final ProgressBar progressBar;
    private final TextView textView;

    public HeaderLayout(Context context) {
        super(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        indicator.setGravity(Gravity.CENTER);
        indicator.setPadding(padding, padding, padding, padding);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(GONE);
        indicator.addView(progressBar);
        textView = new TextView(context);
        textView.setPadding(padding, 0, 0, 0);
        indicator.addView(textView);
        addView(indicator, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        setState(STATE_PULL);
    }

    public void setState(int state) {
        progressBar.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
        if (state == STATE_REFRESHING) {
            textView.setText(R.string.library_refreshing);
        } else if (state == STATE_RELEASE) {
            textView.setText(R.string.library_release_to_refresh);
        } else {
            textView.setText(R.string.library_pull_to_refresh);
        }
    }

    /**
     * Height at which the whole indicator shows; pulling past it and releasing refreshes.
     */
    public int getContentHeight() {
        if (indicator.getMeasuredHeight() == 0) {
            indicator.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }
        return indicator.getMeasuredHeight();
    }

    public int getVisibleHeight() {
        return getLayoutParams().height;
    }

    public void setVisibleHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = Math.max(0, height);
        setLayoutParams(params);
    }
}
