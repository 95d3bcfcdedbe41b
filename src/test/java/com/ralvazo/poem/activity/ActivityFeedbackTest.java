/*
 * Robolectric tests for the screen that posts a work or an update to an activity. A post with HTML
 * content and one picked picture must be stored as an activityFeedback row linked to the activity
 * and the logged-in user. A submit without content is refused, and the screen closes when it is
 * opened without an activity id. Each test inserts an activity row into the fake server's store
 * and opens the screen with that id and a title. It then reads the editor's placeholder to check
 * that the title chooses the placeholder wording.
 */
package com.ralvazo.poem.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.server.Store;
import com.ralvazo.poem.utils.FileUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.Map;

import jp.wasabeef.richeditor.RichEditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityFeedbackTest extends PublishScreenTest {

    /** Opened as TtltDetailActivity's write button does, with the button's text as title. */
    private ActivityFeedback open(long activityId, String title) {
        // The id is cast to int before it is put, so the screen receives an int extra and not a
        // long.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityFeedback.class)
                .putExtra(Const.KEY, (int) activityId).putExtra(Const.KEY_TITLE, title);
        return Robolectric.buildActivity(ActivityFeedback.class, i).setup().get();
    }

    private long newActivity(long user) {
        // The activity belongs to the given user, runs in the future and allows 10 users; the
        // generated id is read from the row that the store returns.
        return num(server.store.insert("activity", Store.row("userId", user, "name", "诗会", "activityType", 11,
                "startTime", "2031-01-01 00:00:00", "endTime", "2031-12-31 00:00:00", "maxUserCount", 10)).get("id"));
    }

    /** The placeholder the editor shows, once its page has loaded. */
    private static String placeholder(ActivityFeedback a) {
        RichEditor editor = a.findViewById(R.id.content);
        ShadowWebView web = shadowOf(editor);
        // The placeholder is set by script only after the editor page has loaded, so the test
        // fires onPageFinished by hand and idles 100 ms to let the queued JavaScript run.
        web.getWebViewClient().onPageFinished(editor, "file:///android_asset/editor.html");
        idleFor(100);
        return web.getLastEvaluatedJavascript();
    }

    @Test
    public void workIsPostedWithItsPicture() throws Exception {
        long user = loggedIn();
        long id = newActivity(user);
        ActivityFeedback a = open(id, "发布作品");
        // A title of "发布作品" must give the works placeholder; the other test expects a different
        // wording for "发布动态".
        assertTrue(placeholder(a).contains("作品内容"));
        ((RichEditor) a.findViewById(R.id.content)).setHtml("<p>我的作品</p>");
        ViewGroup images = a.findViewById(R.id.imageLayout);
        // With no pictures yet, the first child of the image layout is the add tile.
        images.getChildAt(0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // The bytes {6, 1} act as a marker, so the stored picUrl can be matched byte for byte
        // further down.
        File photo = write(FileUtil.getSDPath() + "/data/com.ralvazo.poem/cache/w.jpg", new byte[]{6, 1});
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, picked(photo));

        click(a.findViewById(R.id.submit));
        // Waiting for the refresh event makes sure the save has finished before last() reads the
        // newest row.
        waitFor(() -> events.contains("ttlt_feedback_refresh"));
        Map<String, Object> row = last("activityFeedback");
        assertEquals(id, num(row.get("activityId")));
        assertEquals(user, num(row.get("userId")));
        assertEquals("<p>我的作品</p>", row.get("content"));
        assertArrayEquals(new byte[]{6, 1}, bytes(row.get("picUrl")));
        assertTrue(a.isFinishing());
    }

    @Test
    public void updateNeedsContentAndAnActivity() {
        // An intent without the activity id makes the screen finish during setup.
        assertTrue(Robolectric.buildActivity(ActivityFeedback.class).setup().get().isFinishing());
        ActivityFeedback a = open(newActivity(loggedIn()), "发布动态");
        assertTrue(placeholder(a).contains("活动动态"));
        click(a.findViewById(R.id.submit));
        // With the editor left empty, submit stops at this toast and the screen stays open.
        waitForToast("请先输入内容");
        assertFalse(a.isFinishing());
    }
}
