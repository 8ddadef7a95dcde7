/*
 * A GridView that measures tall enough to show every row at once, so an enclosing scroll container
 * does the scrolling.
 */
package edu.evbetra.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * <p/>
 * Description: 自定义GridView，用于在ScrollView中嵌套
 * <p/>
 */
public class InnerGridView extends GridView {
    public InnerGridView(Context context) {
        super(context);
    }

    public InnerGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InnerGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is shifted right by 2 because a MeasureSpec keeps its mode in the top two bits;
        // with AT_MOST this large the grid reports its full content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
