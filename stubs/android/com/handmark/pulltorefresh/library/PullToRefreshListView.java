/*
 * Stand-in for the handmark pull-to-refresh library's PullToRefreshListView, which no registry here
 * serves. Written from this app's callers, with only the members they use.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A pull-to-refresh ListView. The loading rows are the list's own header and footer rows, so the
 * items start at position 1 in item-click callbacks.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context, attrs);
    }

    @Override
    protected void addViews(View header, ListView list, View footer) {
        list.addHeaderView(wrap(header), null, false);
        list.addFooterView(wrap(footer), null, false);
        addView(list, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** A list row can't be GONE, so the loading view sits in a frame that shrinks to nothing. */
    private static View wrap(View loading) {
        FrameLayout frame = new FrameLayout(loading.getContext());
        frame.addView(loading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        return frame;
    }
}
