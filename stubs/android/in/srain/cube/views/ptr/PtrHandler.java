/*
 * Stand-in for the ultra pull-to-refresh library's load-more variant (in.srain.cube.views.ptr),
 * which no registry here serves. Written from this app's callers, with only the members they use.
 */
package in.srain.cube.views.ptr;

import android.view.View;

/** What a PtrFrameLayout asks before a pull-down and tells when a refresh begins. */
public interface PtrHandler {

    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
