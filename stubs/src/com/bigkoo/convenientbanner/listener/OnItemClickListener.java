/*
 * Stand-in for bigkoo ConvenientBanner (com.bigkoo.convenientbanner), which no registry serves.
 * Told which banner page was clicked.
 */
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
