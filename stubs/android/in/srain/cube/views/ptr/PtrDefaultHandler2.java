/*
 * Stand-in for the ultra pull-to-refresh library's load-more variant (in.srain.cube.views.ptr),
 * which no registry here serves. Written from this app's callers, with only the members they use.
 */
package in.srain.cube.views.ptr;

import android.view.View;

/**
 * Allows a pull-down when the content is scrolled to its top and a pull-up when it is scrolled to
 * its end; the caller supplies what a refresh and a load-more do.
 */
public abstract class PtrDefaultHandler2 implements PtrHandler2 {

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return !content.canScrollVertically(-1);
    }

    @Override
    public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
        return !content.canScrollVertically(1);
    }
}
