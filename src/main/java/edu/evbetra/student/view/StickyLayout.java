/*
 * A plain FrameLayout whose DefaultBehavior annotation makes a CoordinatorLayout parent attach
 * StickyBehavior to it without any layout_behavior attribute, so it follows a NestedScrollView
 * sibling.
 */
package edu.evbetra.student.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.widget.FrameLayout;

@CoordinatorLayout.DefaultBehavior(StickyBehavior.class)
public class StickyLayout extends FrameLayout {


	public StickyLayout(@NonNull Context context) {
		super(context);
	}

	public StickyLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

}
