/*
 * Stand-in for ConvenientBanner 1.x (com.bigkoo.convenientbanner), which no registry here serves.
 * Written from this app's callers, with only the members they use.
 */
package com.bigkoo.convenientbanner;

/** Makes a new Holder for each banner page. */
public interface CBViewHolderCreator<H> {

    H createHolder();
}
