package com.ralvazo.poem.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ralvazo.poem.AppTest;
import com.ralvazo.poem.Device;
import com.ralvazo.poem.server.Store;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the recording and publishing screens' tests: the device, a logged-in user, form dialogs, events. */
@Config(shadows = Device.Microphone.class)
public abstract class PublishScreenTest extends AppTest {
    private static final AtomicLong MOBILE = new AtomicLong(13740000000L);

    /** The String events posted on EventBus during the test. */
    public final List<String> events = new ArrayList<>();

    @Subscribe
    public void onEvent(String event) {
        events.add(event);
    }

    /** A phone's storage, player and microphone (Device). */
    @Before
    public void setUpDevice() {
        Device.setUp();
        EventBus.getDefault().register(this);
    }

    @After
    public void stopEvents() {
        EventBus.getDefault().unregister(this);
    }

    /** A new user, logged in as the login screen does; returns its id. */
    protected long loggedIn() {
        String mobile = String.valueOf(MOBILE.incrementAndGet());
        long id = newUser(mobile, "pw");
        login(Robolectric.buildActivity(FeedBackActivity.class).setup().get(), mobile, "pw");
        return id;
    }

    protected static File write(String path, byte... bytes) throws Exception {
        File f = new File(path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        return f;
    }

    /** What the photo picker hands back for a picture taken with the camera. */
    protected static Intent picked(File photo) {
        return new Intent().putExtra("BitmapUrl", "file://" + photo.getAbsolutePath());
    }

    protected static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types the values into the fields of the latest dialog (id, text, id, text…) and presses its confirm button. */
    protected static void fill(Object... idsAndTexts) {
        AlertDialog d = dialog();
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((TextView) d.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
        press(DialogInterface.BUTTON_POSITIVE);
    }

    protected static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The newest row of a stand-in table. */
    protected Map<String, Object> last(String table) {
        List<Map<String, Object>> rows = server.store.table(table);
        return rows.get(rows.size() - 1);
    }

    /** The stored upload of a uuid. */
    protected Map<String, Object> file(Object uuid) {
        return com.ralvazo.poem.server.Api.file(server, (String) uuid);
    }

    protected byte[] bytes(Object uuid) {
        return server.store.files.get((String) file(uuid).get("url"));
    }

    protected static long num(Object o) {
        return Store.num(o);
    }
}
