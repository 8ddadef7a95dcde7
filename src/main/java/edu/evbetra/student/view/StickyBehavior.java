/*
 * Keeps a StickyLayout at a fixed offset from a NestedScrollView sibling inside a
 * CoordinatorLayout. The child depends on any NestedScrollView, and each time that view changes,
 * the child's y is set to the dependency's y plus the stickyOffset attribute.
 */
package edu.evbetra.student.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import edu.evbetra.student.R;

public class StickyBehavior extends CoordinatorLayout.Behavior {

	private int offset;

	@Override
	public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
		// The child is cast to StickyLayout, so attaching this behavior to any other view type
		// throws a ClassCastException.
		return isStickyDependency(parent, (StickyLayout) child, dependency);
	}

	@Override
	public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
		return updateStickyPosition(parent, (StickyLayout) child, dependency);
	}

	public StickyBehavior() {
	}

	public StickyBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StickyBehavior);
			// Offset in pixels from stickyOffset, 0 when the attribute is absent; the no-argument
			// constructor also leaves it at 0.
			offset = a.getDimensionPixelOffset(R.styleable.StickyBehavior_stickyOffset, 0);
			a.recycle();
		}
		Log.i("====_StickyBehavior","StickyBehavior: " +offset);
	}

	public boolean isStickyDependency(CoordinatorLayout parent, StickyLayout child, View dependency) {
		if (dependency instanceof NestedScrollView) {
			return true;
		}
		return false;
	}

	public boolean updateStickyPosition(CoordinatorLayout parent, StickyLayout child, View dependency) {
		// The y is truncated before the offset is added: a dependency y of 120.7 with offset 40
		// gives 160. Returning true reports that the child moved.
		child.setY((int) dependency.getY() + offset);
		return true;
	}
}
