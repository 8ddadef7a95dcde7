/*
 * Draws a solid divider below RecyclerView children: getItemOffsets reserves dividerHeight pixels
 * under every item, and onDraw paints that gap between the parent's left and right padding.
 */
package edu.evbetra.student.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import edu.evbetra.student.R;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    private int dividerHeight;
    private Paint dividerPaint = new Paint();

    public DividerDecoration(Context context) {
        dividerPaint.setColor(context.getResources().getColor(R.color.divider_color));
        dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.divider_height);
    }

    /**
     * Both the reserved offset and the painted height read this value, so a change shows at the
     * next layout and draw.
     */
    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = dividerHeight;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // The loop stops one short, so no divider is painted under the last attached child,
        // although space is still reserved under it.
        for (int i = 0; i < childCount - 1; i++) {
            View childAt = parent.getChildAt(i);
            c.drawRect(left, childAt.getBottom(), right, childAt.getBottom() + dividerHeight, dividerPaint);
        }
    }
}
