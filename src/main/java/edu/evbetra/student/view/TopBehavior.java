/*
 * A CoordinatorLayout behavior that lays its child out in a fixed 100 by 100 pixel box at the
 * parent's top-left corner, returning true so the parent's default layout of it is skipped.
 */
package edu.evbetra.student.view;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public class TopBehavior extends CoordinatorLayout.Behavior  {

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        child.layout(0,0,100,100);
        return true;
    }

    public TopBehavior() {
    }
    public TopBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
