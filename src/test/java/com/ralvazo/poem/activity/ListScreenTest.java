package com.ralvazo.poem.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvazo.poem.AppTest;
import com.ralvazo.poem.R;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.server.Store;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the list screens' tests: log in, open screens (closed after the test), read and click rows. */
public abstract class ListScreenTest extends AppTest {

    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Closes the screens a test opened, so that none stays on the event bus. */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        opened.add(c);
        return c.setup().get();
    }

    /** Closes a screen that open() opened, as leaving it would. */
    protected void close(Activity a) {
        for (ActivityController<?> c : opened) {
            if (c.get() == a) {
                c.pause().stop().destroy();
                opened.remove(c);
                return;
            }
        }
    }

    /** A new user with these fields, logged in; returns its row on the server. */
    protected Map<String, Object> loggedIn(String mobileNo, Object... fields) {
        return loginAs(user(mobileNo, fields));
    }

    /** Logs in as that user, made by user(). */
    protected Map<String, Object> loginAs(Map<String, Object> u) {
        login(open(BaseActivity.class, null), (String) u.get("mobileNo"), "pw");
        return u;
    }

    protected Map<String, Object> user(String mobileNo, Object... fields) {
        Map<String, Object> u = server.store.find("user", newUser(mobileNo, "pw"));
        u.putAll(Store.row(fields));
        return u;
    }

    protected static int id(Map<String, Object> row) {
        return (int) Store.num(row.get("id"));
    }

    /** Runs the main looper, letting frames pass for layout, until the condition holds. */
    protected static void settle(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    protected static ListView list(View root) {
        return ((PullToRefreshListView) root.findViewById(R.id.list_view)).getRefreshableView();
    }

    protected static BaseAdapter adapter(View root) {
        return (BaseAdapter) ((HeaderViewListAdapter) list(root).getAdapter()).getWrappedAdapter();
    }

    /** The list's rows, as its adapter holds them. */
    protected static List<Object> rows(View root) {
        List<Object> l = new ArrayList<>();
        BaseAdapter a = adapter(root);
        for (int i = 0; i < a.getCount(); i++) l.add(a.getItem(i));
        return l;
    }

    /** A new view of row i, bound by the adapter. */
    protected static View row(View root, int i) {
        return adapter(root).getView(i, null, list(root));
    }

    /** Taps row i (the list's header row comes first). */
    protected static void clickRow(View root, int i) {
        try {
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        list(root).performItemClick(null, i + 1, i + 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the tab page of that poem type (or tab), null before it is made. */
    protected static View page(FragmentActivity a, int type) {
        Fragment f = pageFragment(a, type);
        return f == null ? null : f.getView();
    }

    protected static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
