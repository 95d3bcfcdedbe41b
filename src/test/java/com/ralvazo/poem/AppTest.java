package com.ralvazo.poem;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.ralvazo.poem.server.StandInServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the stand-in server on the port of -Dpoem.server, and waiting helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.shared();
    }

    /** A user made on the stand-in server as its registration would make it; returns its id. */
    protected long newUser(String mobileNo, String password) {
        java.util.Map<String, Object> u = server.store.insert("user", com.ralvazo.poem.server.Store.row(
                "nickName", "用户" + mobileNo, "userName", "", "mobileNo", mobileNo, "password", password,
                "icon", "", "gender", 0, "integral", 0, "canWritePoetry", 0, "canPublishActive", 0));
        return com.ralvazo.poem.server.Store.num(u.get("id"));
    }

    /** Logs in through UserBean.login, as the login screen does. */
    protected com.ralvazo.poem.bean.UserBean login(com.ralvazo.poem.base.BaseActivity activity, String mobileNo, String password) {
        com.ralvazo.poem.bean.UserBean[] user = new com.ralvazo.poem.bean.UserBean[1];
        com.ralvazo.poem.bean.UserBean.login(activity, mobileNo, "", password,
                new com.ralvazo.poem.bean.IObjectHttpResult<com.ralvazo.poem.bean.UserBean>() {
                    @Override
                    public void success(com.ralvazo.poem.bean.UserBean u) {
                        user[0] = u;
                    }

                    @Override
                    public void error() {
                        throw new AssertionError("login refused");
                    }
                });
        waitFor(() -> user[0] != null);
        return user[0];
    }

    /** Runs the main looper until the condition holds (xUtils answers from its own threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Clicks a view bound by xUtils' @Event, which ignores a click within 300 ms of the last one. */
    public static void click(android.view.View v) {
        try {
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Destroys the view of the pager page of that poem type (or tab) and makes a new one, as a
     * pager does with a page it keeps but has scrolled far away from.
     */
    public static void remakePage(android.support.v4.app.FragmentActivity a, int type) {
        android.support.v4.app.Fragment f = pageFragment(a, type);
        a.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
    }

    /** The pages of the screen's banner. */
    protected static int bannerPages(Activity a) {
        PagerAdapter p = ((ViewPager) ((ViewGroup) a.findViewById(R.id.banner)).getChildAt(0)).getAdapter();
        return p == null ? 0 : p.getCount();
    }

    /** The pictures of the stand-in's banners of that type. */
    protected int bannerPictures(String type) {
        int n = 0;
        for (Map<String, Object> b : server.store.where("banner", b -> type.equals(b.get("type")))) n += ((List<?>) b.get("picList")).size();
        return n;
    }

    /** The fragment of the pager page of that poem type (or tab), null before it is made. */
    public static android.support.v4.app.Fragment pageFragment(android.support.v4.app.FragmentActivity a, int type) {
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("poem_type_section", -1) == type) return f;
        }
        return null;
    }

    /** Pulls the list down to refresh, as a finger would, and lets the screen answer. */
    public static void pullDown(com.handmark.pulltorefresh.library.PullToRefreshBase<?> list) {
        list.showHeader();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a toast with that text. */
    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
