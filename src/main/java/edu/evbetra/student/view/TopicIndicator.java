/*
 * A horizontal bar of three equal-width text tabs. The selected tab is coloured and gets an
 * underline drawn under its laid-out bounds. Clicks go through the shared onClick: the position is
 * read from the tab's tag, the selection is updated, and the callback is notified only when the
 * position changes. The first tab is selected during construction, before any callback can be set.
 */
package edu.evbetra.student.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import edu.evbetra.student.R;

/**
 * 专题详情的标签栏：视频、知识点、题目。选中的标签变色并在下方画线。
 */
public class TopicIndicator extends LinearLayout implements View.OnClickListener {

    /**
     * Receives the position of the newly selected tab, starting at 0 with the first title.
     */
    public interface TabSelectListener {
        void onTabSelected(int position);
    }

    /**
     * Tab order follows this array, and each index is the position reported to the callback.
     */
    private static final int[] TITLES = {
            R.string.view_topic_video, R.string.view_topic_knowledge, R.string.view_topic_question
    };
    private static final int SELECTED_COLOR = Color.parseColor("#3f9bf6");
    private static final int NORMAL_COLOR = Color.parseColor("#666666");

    private final Paint linePaint = new Paint();
    private final float lineHeight;
    private TabSelectListener callback;
    private int selected;

    public TopicIndicator(Context context) {
        this(context, null);
    }

    public TopicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout does not call onDraw by default; without this line, the underline would
        // never be drawn.
        setWillNotDraw(false);
        float density = context.getResources().getDisplayMetrics().density;
        lineHeight = 2 * density;
        linePaint.setColor(SELECTED_COLOR);
        int padding = (int) (12 * density);
        for (int i = 0; i < TITLES.length; i++) {
            TextView tab = new TextView(context);
            tab.setText(TITLES[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(0, padding, 0, padding);
            // The position is stored as an Integer tag and read back in onClick.
            tab.setTag(i);
            tab.setOnClickListener(this);
            // Zero width with weight 1 gives every tab an equal share of the width.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        select(0);
    }

    /**
     * 之后每次切换标签都会回调；初始选中第一个标签，不回调。
     */
    public void setCallback(TabSelectListener callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        // Tapping the selected tab again changes nothing and sends no callback.
        if (position == selected) {
            return;
        }
        select(position);
        if (callback != null) {
            callback.onTabSelected(position);
        }
    }

    /**
     * Recolours every tab, then requests a redraw so the underline moves to the new tab.
     */
    private void select(int position) {
        selected = position;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getChildAt returns null for an index with no child, so nothing is drawn then.
        View tab = getChildAt(selected);
        if (tab != null) {
            // The underline spans the tab's laid-out left and right edges along the bottom of the
            // bar, 2dp high.
            canvas.drawRect(tab.getLeft(), getHeight() - lineHeight, tab.getRight(), getHeight(), linePaint);
        }
    }
}
