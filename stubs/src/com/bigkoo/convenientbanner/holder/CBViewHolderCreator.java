/*
 * Stand-in for bigkoo ConvenientBanner (com.bigkoo.convenientbanner), which no registry serves.
 * Makes a Holder for each banner page.
 */
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<H extends Holder> {
    H createHolder();
}
