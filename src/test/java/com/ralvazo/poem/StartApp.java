package com.ralvazo.poem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.MediaController;
import android.widget.TextView;

import com.ralvazo.poem.activity.LoadingActivity;
import com.ralvazo.poem.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on a phone's storage, player and microphone (Device): the stand-in server, then the
 * launcher LoadingActivity under Robolectric, following every screen that is started, and prints
 * the screen reached with its views. The property "steps" lists what the user does next,
 * comma-separated: "id" taps that view, "id=text" types into it, "id#n" taps item n of that list or
 * grid, "swipe" turns the pager (or the home carousel) to its next page, "ok" or "cancel" answers the
 * dialog, "wait=n" lets n seconds pass, "back" presses back. A view is looked up in the topmost
 * window that has it: a dialog or a popup over the screen, or the screen.
 * Not a test (surefire runs it only when named): mvn -q test -Dtest=StartApp -Dsteps=...
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Microphone.class)
public class StartApp {
    private final Deque<Activity> screens = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        Device.setUp();
        StandInServer.shared();
        screens.push(Robolectric.buildActivity(LoadingActivity.class).setup().get());
        settle();
        for (String step : System.getProperty("steps", "").split(",")) {
            if (step.isEmpty()) continue;
            Activity top = screens.peek();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (step.equals("back")) {
                top.onBackPressed();
            } else if (step.equals("ok") || step.equals("cancel")) {
                dialog.getButton(step.equals("ok") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
            } else if (step.equals("swipe")) {
                ViewPager pager = find(top.getWindow().getDecorView(), ViewPager.class);
                if (pager != null) pager.setCurrentItem(pager.getCurrentItem() + 1);
                else {
                    Gallery carousel = find(top.getWindow().getDecorView(), Gallery.class);
                    carousel.setSelection(carousel.getSelectedItemPosition() + 1);
                }
            } else if (step.startsWith("wait=")) {
                for (int tenths = Integer.parseInt(step.substring(5)) * 10; tenths > 0; tenths--) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(100); // the app's own timers (java.util.Timer) run on real time
                }
            } else {
                String[] idText = step.split("[=#]", 2);
                View v = view(top, top.getResources().getIdentifier(idText[0], "id", top.getPackageName()));
                if (step.contains("=")) ((TextView) v).setText(idText[1]);
                else if (step.contains("#")) {
                    AdapterView<?> list = find(v, AdapterView.class); // a pull-to-refresh list holds its own
                    int n = Integer.parseInt(idText[1]);
                    list.performItemClick(list.getAdapter().getView(n, null, list), n, list.getItemIdAtPosition(n));
                } else {
                    Thread.sleep(310); // xUtils ignores a click within 300 ms of the last one
                    v.performClick();
                }
            }
            settle();
        }
        print(screens.peek());
    }

    /** Runs the app for a moment, opening each screen it starts and dropping each that finishes. */
    private void settle() throws InterruptedException {
        for (int quiet = 0; quiet < 40; quiet++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                try {
                    Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    screens.push(Robolectric.buildActivity(c, next).setup().get());
                } catch (ClassNotFoundException e) {
                    System.out.println("started: " + next);
                }
                quiet = 0;
            }
            while (screens.size() > 1 && screens.peek().isFinishing()) screens.pop();
        }
    }

    /** The view of that id in the topmost window that has one: a dialog or a popup over the screen, or the screen. */
    private static View view(Activity top, int id) {
        String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
        for (int i = windows.length - 1; i >= 0; i--) {
            View v = WindowManagerGlobal.getInstance().getRootView(windows[i]).findViewById(id);
            if (v != null) return v;
        }
        return top.findViewById(id);
    }

    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static void print(Activity screen) {
        System.out.println("screen: " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finishing)" : ""));
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) System.out.println("dialog: " + shadowOf(dialog).getMessage());
        print(screen.getWindow().getDecorView(), "");
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String line = v.getClass().getSimpleName();
        if (v.getId() > 0 && (v.getId() >>> 24) == 0x7f) line += " @" + v.getResources().getResourceEntryName(v.getId());
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) line += " \"" + ((TextView) v).getText() + "\"";
        if (v instanceof MediaController.MediaPlayerControl && ((MediaController.MediaPlayerControl) v).isPlaying()) line += " (playing)";
        if (line.contains("@") || line.contains("\"")) {
            System.out.println(indent + line);
            indent += "  ";
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
        }
    }
}
