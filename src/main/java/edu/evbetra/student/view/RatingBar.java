/*
 * A small, read-only rating bar fixed at three stars that moves in whole steps.
 */
package edu.evbetra.student.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 只用于显示的小号星级条，共3颗星（对应三个难度等级）
 */
public class RatingBar extends android.widget.RatingBar {

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        // The small rating bar style is passed as the default style attribute, so attributes in
        // XML still override it.
        super(context, attrs, android.R.attr.ratingBarStyleSmall);
        setNumStars(3);
        setStepSize(1);
        // Indicator mode stops the user from changing the rating.
        setIsIndicator(true);
    }

    /**
     * 点亮star颗星
     */
    public void setStar(int star) {
        // With step size 1, the integer is shown as that many whole stars.
        setRating(star);
    }
}
