/*
 * Reads screen size and density from the Resources of the Context it is made with. It also sizes a
 * ListView to the sum of its rows, so the list shows every row without scrolling of its own. Each
 * instance() call makes a new object.
 */
package com.ralvazo.poem.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Screen sizes and the sizing of a ListView that sits inside a ScrollView.
 */
public class ScreenTools {
    private final Context context;

    private ScreenTools(Context context) {
        this.context = context;
    }

    public static ScreenTools instance(Context context) {
        return new ScreenTools(context);
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public int dip2px(int dip) {
        // Adding 0.5 rounds to the nearest pixel: at density 1.5, 15 dip gives 22.5 + 0.5 = 23 px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Sets the list's height to that of all its rows, each measured at its natural width. */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        setHeight(listView, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    /** The same, with each row measured at the list's width, so that wrapped text is counted. */
    public void setListViewHeightBasedOnChildren2(ListView listView) {
        // Before the first layout getWidth() is 0, so the screen width is used.
        int width = listView.getWidth() > 0 ? listView.getWidth() : getScreenWidth();
        setHeight(listView, View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST));
    }

    private void setHeight(ListView listView, int widthSpec) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built anew, with no recycled view, only to be measured.
            View item = adapter.getView(i, null, listView);
            if (item.getLayoutParams() == null) {
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers lie only between rows: 3 rows of 100 px, a divider of 2 and padding of 8 at top
        // and bottom give 300 + 4 + 16 = 320; an empty adapter leaves just the padding.
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
    }
}
