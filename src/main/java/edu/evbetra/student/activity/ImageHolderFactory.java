/*
 * Gives the banner a fresh ImageHolder per page. ImageHolder is an inner class of
 * ShowImageActivity, so each one is created through, and tied to, the activity passed in.
 */
package edu.evbetra.student.activity;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;

/**
 * Makes the holder of each page of ShowImageActivity's banner.
 */
class ImageHolderFactory implements CBViewHolderCreator<ShowImageActivity.ImageHolder> {
    private final ShowImageActivity activity;

    ImageHolderFactory(ShowImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public ShowImageActivity.ImageHolder createHolder() {
        return activity.new ImageHolder();
    }
}
