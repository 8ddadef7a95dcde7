/*
 * Drives a StarView through a chain of animations. Each advance() records how many stars are
 * drawn, then either fills the next star over one second or, once all totalStars are done, runs a
 * two-second fade. Each fill's end calls advance() again, so one outside call plays the whole
 * sequence.
 */
package edu.evbetra.student.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.util.Log;

public class StarViewAnimator {
    final StarView starView;
    final int totalStars;
    /**
     * Index of the star being filled; it rises from 0 to totalStars and is never reset.
     */
    int count;

    public StarViewAnimator(StarView starView, int totalStars) {
        count = 0;
        this.starView = starView;
        this.totalStars = totalStars;
    }


    private Animator createFillAnimator () {
        ValueAnimator fillStar = ValueAnimator.ofFloat(0, 1);
        fillStar.setDuration(1000);
        fillStar.addUpdateListener(animation -> {
            float value = (float)animation.getAnimatedValue();
            starView.setExpectStar(count, value);
        });
        fillStar.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                advance();
            }
        });
        return fillStar;
    }

    private Animator createFadeAnimator() {
        ValueAnimator fadeForeground = ValueAnimator.ofFloat(1, 0);
        fadeForeground.setDuration(2000);
        // With a measured width of 600 and a margin of 40, startMarginHorizontal is 260. The
        // margin then grows from 40 to 300 as the fade runs, but only when totalStars equals
        // getStartCount().
        final int startMarginHorizontal = starView.getMeasuredWidth() / 2 - starView.getMarginHorizontal();
        final int finalMarginHorizontal = starView.getMarginHorizontal();
        fadeForeground.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            // The foreground alpha falls from 255 to 0.
            starView.setForegroundAlpha((int)(value * 255));

            if(totalStars == starView.getStartCount()) {
                starView.setMarginHorizontal((int) ((1 - value) * startMarginHorizontal + finalMarginHorizontal));
            }
        });
        return fadeForeground;
    }

    public void advance() {
        Log.i("====_StarViewAnimator", "start() called " + count);
        starView.setDrawedStarCount(count);

        // With totalStars 3, successive calls record drawn counts 0, 1, 2 and 3, run fills for
        // stars 1 to 3, and then fade.
        if(count < totalStars) {
            ++count;
            createFillAnimator().start();
        } else {
            createFadeAnimator().start();
        }
    }
}
