package com.ralvazo.poem.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvazo.poem.AppTest;
import com.ralvazo.poem.R;
import com.ralvazo.poem.bean.UserBean;
import com.ralvazo.poem.server.StandInServer;
import com.ralvazo.poem.server.Store;
import com.ralvazo.poem.server.UserApi;
import com.ralvazo.poem.utils.GsonUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the tests of the works' screens: users with points, a poem, the login, the flower dialog. */
abstract class WorkTest extends AppTest {
    private static int next;

    /** A new user with these points and personal-hall flag; returns its id. */
    long user(double integral, int pavilion) {
        long id = newUser("1395" + String.format("%07d", ++next), "pw");
        Map<String, Object> u = server.store.find("user", id);
        u.put("integral", integral);
        u.put("hasPersonalPavilion", pavilion);
        return id;
    }

    /** Logs the user in from a plain screen, as the login screen does before these screens open. */
    void loginAs(long id) {
        login(Robolectric.buildActivity(FeedBackActivity.class).setup().get(),
                (String) server.store.find("user", id).get("mobileNo"), "pw");
    }

    long poem(long author, String title) {
        return Store.num(server.store.insert("poem", Store.row("userId", author, "title", title,
                "time", "2024-01-01 10:00:00", "intro", "", "content", "<p>床前明月光</p>", "typeId", "10",
                "picUrl", "", "videoUrl", "", "explains", "李白作", "auditStatus", "1")).get("id"));
    }

    void comment(long user, String module, long themeId) {
        server.store.insert("comment", Store.row("userId", user, "moduleId", module, "themeId", themeId,
                "content", "好", "time", "2024-01-02 10:00:00", "auditStatus", "1"));
    }

    /** The user as the server's lists carry it, which is how the screens pass it on. */
    UserBean bean(long id) {
        return GsonUtil.changeGsonToBean(StandInServer.GSON.toJson(UserApi.publicUser(server, id)), UserBean.class);
    }

    /** Runs what the main looper has scheduled for the next moments (a delayed start, a layout). */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps btnFlower and confirms n flowers in the dialog it opens. */
    static void sendFlowers(Activity a, String n) {
        click(a.findViewById(R.id.btnFlower));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.number) != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.number)).setText(n);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }
}
