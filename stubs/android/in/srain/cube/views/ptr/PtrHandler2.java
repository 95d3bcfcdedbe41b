/*
 * Stand-in for the ultra pull-to-refresh library's load-more variant (in.srain.cube.views.ptr),
 * which no registry here serves. Written from this app's callers, with only the members they use.
 */
package in.srain.cube.views.ptr;

import android.view.View;

/** A PtrHandler that also answers pull-ups: load-more. */
public interface PtrHandler2 extends PtrHandler {

    boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer);

    void onLoadMoreBegin(PtrFrameLayout frame);
}
