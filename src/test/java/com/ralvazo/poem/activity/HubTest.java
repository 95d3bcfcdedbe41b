package com.ralvazo.poem.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvazo.poem.R;
import com.ralvazo.poem.server.Store;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the hub tests: screens closed after the test, rows, taps, searches and started screens. */
public abstract class HubTest extends PlayTest {

    protected final List<ActivityController<?>> opened = new ArrayList<>();

    /** Closes the screens a test opened, so that none stays on the event bus. */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    <T extends Activity> ActivityController<T> screen(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c;
    }

    <T extends Activity> T screen(Class<T> type) {
        return screen(type, null).get();
    }

    /** The rows of a list or grid, without the list's header row. */
    static Adapter rows(AbsListView list) {
        Adapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** Row i's view as its adapter binds it. */
    static View row(AbsListView list, int i) {
        return rows(list).getView(i, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the row at that position of the list (the list's header row counts) or grid. */
    static void tap(AbsListView list, int position) {
        try {
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent next(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    static void search(Activity a, String q) {
        ((EditText) a.findViewById(R.id.search)).setText(q);
        click(a.findViewById(R.id.btnRight));
    }

    /** The list of the hub's page of that class, once the pager has made it. */
    static ListView page(FragmentActivity a, Class<? extends Fragment> type) {
        View[] v = new View[1];
        ListScreenTest.settle(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) v[0] = f.getView();
            return v[0] != null;
        });
        return ((PullToRefreshListView) v[0].findViewById(R.id.list_view)).getRefreshableView();
    }

    /** A recitation row as the recording screen publishes it. */
    void recitation(long userId, String title) {
        server.store.insert("poetryRead", Store.row("userId", userId, "title", title, "time", "2017-06-01 10:00:00",
                "author", "李白", "mins", 20, "downloadCount", 0, "fileUrl", "x", "lyricId", ""));
    }
}
