/*
 * Launches the loading screen under Robolectric with preferences and network state set beforehand,
 * then checks which screen it starts and who is logged in. The static helpers launch, started,
 * assertStarted, open and remember are also imported by MainActivityTest to reach home through
 * this screen. remember writes the stored fields that decide the path, so it must run before
 * launch.
 */
package com.ralvazo.poem.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ralvazo.poem.AppTest;
import com.ralvazo.poem.Applicationc;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.utils.PrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoadingActivityTest extends AppTest {

    static LoadingActivity launch() {
        // Each call builds a new LoadingActivity, so it reads whatever the preferences and store
        // hold at that moment.
        return Robolectric.buildActivity(LoadingActivity.class).setup().get();
    }

    /** The intent of the next screen that the app starts. */
    static Intent started(Activity from) {
        // The one-slot array lets the lambda keep the intent it polled, because
        // getNextStartedActivity removes it from the queue.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    static void assertStarted(Class<?> screen, Activity from) {
        assertEquals(screen.getName(), started(from).getComponent().getClassName());
    }

    /** Opens the screen that `from` starts, from the intent that it built. */
    static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent next = started(from);
        // Builds the target from the very intent the source produced, so that screen receives the
        // extras it was given.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** What the guide and an earlier login leave stored. */
    static void remember(String mobileNo, String password, boolean autoLogin) {
        Context c = RuntimeEnvironment.getApplication();
        // Setting firstload to false skips the guide, which a fresh launch opens otherwise, as
        // firstLaunchOpensTheGuide shows.
        PrefUtil.getInstance().putBoolean(c, "firstload", false);
        PrefUtil.getInstance().putBoolean(c, Const.AUTO_LOGIN, autoLogin);
        PrefUtil.getInstance().putString(c, Const.MOBILE_NO, mobileNo);
        PrefUtil.getInstance().putString(c, Const.USER_PASSWORD, password);
    }

    @Test
    public void firstLaunchOpensTheGuide() {
        LoadingActivity a = launch();
        assertTrue(a.isFinishing());
        assertStarted(SplashActivity.class, a);
    }

    @Test
    public void autoLoginAsksForAnIncompleteProfileUnlessTurnedOff() {
        long id = newUser("13980000001", "pw1");
        remember("13980000001", "pw1", true);
        assertStarted(FinishInfoActivity.class, launch());
        assertEquals(id, Applicationc.getInstance().getLoginUser().getId());

        // The store row is edited in place, so the next launch's login sees the completed icon and
        // region and goes home.
        Map<String, Object> row = server.store.find("user", id);
        row.put("icon", "http://127.0.0.1/a.jpg");
        row.put("province", "江苏");
        row.put("city", "南京");
        row.put("county", "玄武");
        assertStarted(MainActivity.class, launch());

        row.put("county", "");
        // With KEY_FINISH_INFO turned off, an emptied county no longer leads to
        // FinishInfoActivity.
        PrefUtil.getInstance().putBoolean(RuntimeEnvironment.getApplication(), Const.KEY_FINISH_INFO, false);
        assertStarted(MainActivity.class, launch());
    }

    @Test
    public void withoutAUsableAutoLoginItGoesHomeLoggedOut() {
        newUser("13980000002", "pw2");
        remember("13980000002", "wrong", true);
        assertStarted(MainActivity.class, launch());
        remember("13980000002", "pw2", false);
        assertStarted(MainActivity.class, launch());
        remember("13980000002", "", true);
        assertStarted(MainActivity.class, launch());
        // The network is removed only after correct credentials are stored, so the missing
        // connection is the only reason no user is logged in.
        remember("13980000002", "pw2", true);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertStarted(MainActivity.class, launch());
        assertNull(Applicationc.getInstance().getLoginUser());
    }
}
