/*
 * Stand-in for AlertView (com.bigkoo.alertview), which no registry here serves. Written from this
 * app's callers, with only the members they use.
 */
package com.bigkoo.alertview;

/** Told which button of an AlertView was pressed: -1 for cancel, else its index among the others. */
public interface OnItemClickListener {

    void onItemClick(Object o, int position);
}
