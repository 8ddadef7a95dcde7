/*
 * Adds space after each RecyclerView item and draws the theme's list divider into that space. The
 * constructor loads the drawable from the theme and validates the orientation. getItemOffsets
 * reserves room for the divider plus dividerPadding, and onDraw paints the divider into that room,
 * so both methods must agree on orientation and padding. setDrawEnabled(false) switches off the
 * drawing and the divider's share of the offsets, but the padding stays.
 */
package edu.evbetra.student.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 用于recycleview显示分割线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    //分割线的样式文件
    public static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Context context;
    /**
     * Holds LinearLayoutManager.HORIZONTAL or VERTICAL, as enforced by setOrientation; it picks
     * both the offset side and the drawing routine.
     */
    private int orientation;
    private Drawable divider;

    /**
     * These insets are added to every item's offsets and also shift or shrink the divider's drawn
     * bounds.
     */
    private Rect dividerPadding;
    private boolean drawEnabled;

    public DividerItemDecoration(Context context, int orientation) {
        this.context = context;

        // Reads android.R.attr.listDivider from the context's theme; index 0 is the only entry in
        // ATTRS.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();

        dividerPadding = new Rect(0, 0, 0, 0);
        drawEnabled = true;
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        // Any value other than the two LinearLayoutManager constants throws, so orientation is
        // always one of them.
        if (orientation != LinearLayoutManager.HORIZONTAL &&
                orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    /**
     * Draws a horizontal bar under each visible child, spanning the parent's width inside its
     * padding. For example, a child with bottom 100, bottomMargin 4 and an intrinsic divider
     * height of 2 gets a bar from y 104 to 106 before padding is applied.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left + dividerPadding.left, top + dividerPadding.top, right - dividerPadding.right, bottom + dividerPadding.bottom);
            divider.draw(c);
        }
    }


    public void setDividerPadding(Rect dividerPadding) {
        // Rect.set copies the four values into the decoration's own Rect, so later edits to the
        // caller's Rect have no effect here.
        this.dividerPadding.set(dividerPadding);
    }

    public void setDrawEnabled(boolean drawEnabled) {
        this.drawEnabled = drawEnabled;
    }

    /**
     * Draws a vertical bar right of each visible child, from the parent's top padding to its
     * bottom padding, as wide as the divider's intrinsic width.
     */
    public void drawVertical(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();


        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();

            divider.setBounds(left + dividerPadding.left, top + dividerPadding.top, right + dividerPadding.right, bottom - dividerPadding.bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // These stay 0 while drawing is off, so only dividerPadding is reserved.
        int dividerWidth=0,dividerHeight=0;
        if(drawEnabled)
        {
            dividerWidth=divider.getIntrinsicWidth();
            dividerHeight=divider.getIntrinsicHeight();
        }
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            // Horizontal lists get the divider width added on the right; vertical lists get the
            // divider height added at the bottom.
            outRect.set(dividerPadding.left,dividerPadding.top, dividerWidth+dividerPadding.right, dividerPadding.bottom);
        } else {
            outRect.set(dividerPadding.left, dividerPadding.top, dividerPadding.right, dividerHeight+dividerPadding.bottom);
        }
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if(drawEnabled)
        {
            // A horizontal list needs vertical bars between items, so the method names are swapped
            // against the orientation on purpose.
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                drawVertical(c, parent, state);
            } else {
                drawHorizontal(c, parent, state);
            }
        }
    }
}
