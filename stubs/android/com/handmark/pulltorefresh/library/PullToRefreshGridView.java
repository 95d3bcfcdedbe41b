/*
 * Stand-in for the handmark pull-to-refresh library's PullToRefreshGridView, which no registry here
 * serves. Written from this app's callers, with only the members they use.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** A pull-to-refresh GridView; the loading rows sit above and below the grid, outside it. */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        return new GridView(context, attrs);
    }
}
