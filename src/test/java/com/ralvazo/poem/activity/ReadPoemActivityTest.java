/*
 * Robolectric tests of the recitation recording screen, with the Device microphone shadow in
 * place. Before each test the sdcard folder is emptied and Device is set up. The open helper
 * builds the screen for a kedu row, converted into a KeDuBean, and logs in a fresh user. The
 * record helper taps the record button and waits until the recorder runs. The until helper
 * advances the app's main looper while it waits, and lyric finds the highlighted line from what
 * LyricView draws. The tests cover the sample reading and its lyrics, the 30-second minimum, the
 * title dialog and publishing, the preview screen, re-recording, discarding the take with the back
 * key, a failed track download and a work that has no sample.
 */
package com.ralvazo.poem.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralvazo.poem.AppTest;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.Device;
import com.ralvazo.poem.R;
import com.ralvazo.poem.bean.KeDuBean;
import com.ralvazo.poem.server.Outage;
import com.ralvazo.poem.utils.FileUtil;
import com.ralvazo.poem.widget.lyric2.LyricView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = Device.Microphone.class)
public class ReadPoemActivityTest extends AppTest {

    /** A phone (Device) whose storage is empty; tracks play 40 s. */
    @Before
    public void emptyStorage() throws Exception {
        // The relative "sdcard" path resolves against the working directory. Sorting the paths in
        // reverse puts each child before its parent, so every folder is empty by the time it is
        // deleted.
        File sd = new File("sdcard").getAbsoluteFile();
        if (sd.exists()) Files.walk(sd.toPath()).sorted((x, y) -> y.compareTo(x)).forEach(p -> p.toFile().delete());
        Device.setUp();
    }

    private KeDuBean work(long id) {
        // The stored map goes through JSON into a KeDuBean, so the screen gets the same fields as
        // the server row.
        return new Gson().fromJson(new Gson().toJson(server.store.find("kedu", id)), KeDuBean.class);
    }

    private <T extends com.ralvazo.poem.base.BaseActivity> T open(Class<T> screen, long work) {
        T a = Robolectric.buildActivity(screen, new Intent().putExtra(Const.KEY, work(work))).setup().get();
        // Each call takes a new suffix from the nanosecond clock, so repeated opens register
        // separate users.
        String mobile = "1395" + (System.nanoTime() % 10000000);
        newUser(mobile, "pw");
        login(a, mobile, "pw");
        return a;
    }

    /** Like waitFor, but the app's clock runs too (delayed posts, playback position). */
    static void until(BooleanSupplier c) throws InterruptedException {
        // There is a 15-second wall-clock limit. Each round advances app time by 100 ms, then
        // sleeps 20 ms of real time so that background threads can progress.
        long end = System.currentTimeMillis() + 15000;
        while (!c.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The lyric line drawn highlighted: the one whose colour no other line has. */
    private static String lyric(LyricView v) {
        // The view is drawn onto a 400 by 400 bitmap, and the shadow canvas records each text draw
        // with its paint. Say five lines are drawn, four in one colour and one in another: only
        // the odd one has a count of 1 and is returned. If every colour repeats, the result is
        // null.
        Canvas c = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        v.draw(c);
        ShadowLegacyCanvas s = Shadow.extract(c);
        for (int i = 0; i < s.getTextHistoryCount(); i++) {
            int same = 0;
            for (int j = 0; j < s.getTextHistoryCount(); j++) {
                if (s.getDrawnTextEvent(j).paint.getColor() == s.getDrawnTextEvent(i).paint.getColor()) same++;
            }
            if (same == 1) return s.getDrawnTextEvent(i).text;
        }
        return null;
    }

    /** cl: the countdown, then the backing track plays (downloaded first) while the microphone records; returns the take. */
    private File record(ReadPoemActivity a) throws Exception {
        click(a.findViewById(R.id.cl));
        until(() -> a.vRecorder.isRecording());
        // The button label switches to the re-record text once recording has started.
        assertEquals("重录", ((TextView) a.findViewById(R.id.recordText)).getText().toString());
        assertTrue(a.mp.isPlaying());
        // The take is named by the logged-in user's id from the "poem" preferences plus ".mp3",
        // resolved by FileUtil.getRealName.
        File take = new File(FileUtil.getRealName(a.getSharedPreferences("poem", 0).getInt(Const.USER_ID, -1) + ".mp3"));
        assertTrue(take.exists());
        return take;
    }

    /** Fills in the title dialog and confirms it. */
    static void title(String text) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.title)).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work that the confirm posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest recitation of that title, or null. */
    private Map<String, Object> published(String title) {
        List<Map<String, Object>> rows = server.store.where("poetryRead", r -> title.equals(r.get("title")));
        // Rows keep their insertion order, so the last match is the newest.
        return rows.isEmpty() ? null : rows.get(rows.size() - 1);
    }

    @Test
    public void playsTheSampleReadingAndRewindsTheLyricsWhenItEnds() throws Exception {
        ReadPoemActivity a = open(ReadPoemActivity.class, 1);
        click(a.findViewById(R.id.fd));
        // The flag turns on once the sample plays, and the directory check shows the sample was
        // fetched to storage first.
        until(() -> a.isPlayFanDu);
        assertTrue(new File(a.bean.getSimpleRealDirectory()).exists());
        // Seven seconds of app time move the highlight forward. Invoking the completion listener
        // then rewinds it to the title line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        until(() -> "疑是地上霜".equals(lyric(a.lyricView)));
        shadowOf(a.mp).invokeCompletionListener();
        assertEquals("静夜思", lyric(a.lyricView));
    }

    @Test
    public void publishesTheTakeAfterThirtySeconds() throws Exception {
        ReadPoemActivity a = open(ReadPoemActivity.class, 1);
        record(a);
        click(a.findViewById(R.id.wc));
        // Finishing before 30 seconds is refused. 31 seconds of app time then pass the minimum,
        // and the stored mins is at least 30.
        waitForToast("录制时间不能少于30秒");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        click(a.findViewById(R.id.wc));
        assertTrue(a.menuWindow.isShowing());
        click(a.menuWindow.getContentView().findViewById(R.id.oneKeyUpload));
        // An empty title publishes nothing and keeps the screen open. A real title then publishes
        // and closes it.
        title("");
        assertTrue(published("") == null && !a.isFinishing());
        title("我读静夜思");
        waitForToast("成功发布朗诵作品");
        Map<String, Object> row = published("我读静夜思");
        assertEquals("李白", row.get("author"));
        assertTrue(com.ralvazo.poem.server.Store.num(row.get("mins")) >= 30);
        // The uploaded file's uuid plus ".mp3" is also kept as a local file.
        assertTrue(new File(FileUtil.getLocalFile(row.get("fileUrl") + ".mp3")).exists());
        assertTrue(a.isFinishing());
    }

    @Test
    public void triesTheTakeInThePreviewAndPublishesItThere() throws Exception {
        ReadPoemActivity a = open(ReadPoemActivity.class, 3);
        record(a);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        click(a.findViewById(R.id.wc));
        // Trying stops the recorder and starts the preview. The preview is built from that intent,
        // so the flow goes on there.
        click(a.menuWindow.getContentView().findViewById(R.id.btnTry));
        assertFalse(a.vRecorder.isRecording());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ReadPoemPreviewActivity.class.getName(), next.getComponent().getClassName());
        ReadPoemPreviewActivity p = Robolectric.buildActivity(ReadPoemPreviewActivity.class, next).setup().get();
        click(p.findViewById(R.id.play_btn));
        assertTrue(p.mp.isPlaying());
        click(p.findViewById(R.id.save));
        title("我读登鹳雀楼");
        waitForToast("成功发布朗诵作品");
        assertEquals("王之涣", published("我读登鹳雀楼").get("author"));
        assertTrue(p.isFinishing());
    }

    @Test
    public void repeatRecordsAgainFromTheStart() throws Exception {
        ReadPoemActivity a = open(ReadPoemActivity.class, 1);
        // Before any recording exists, the finish button only shows a toast.
        click(a.findViewById(R.id.wc));
        waitForToast("还没开始录制");
        record(a);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        click(a.findViewById(R.id.wc));
        click(a.menuWindow.getContentView().findViewById(R.id.btnRepeat));
        assertFalse(a.vRecorder.isRecording());
        until(() -> a.vRecorder.isRecording());
        // A position under 30000 ms, after more than 31 s had played, shows that the backing track
        // started over.
        assertTrue(a.mp.getCurrentPosition() < 30000);
    }

    @Test
    public void leavingWhileRecordingAsksAndDropsTheTake() throws Exception {
        ReadPoemActivity a = open(ReadPoemActivity.class, 1);
        File take = record(a);
        // Back during a recording asks first, and only confirming deletes the take and finishes.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(a.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(take.exists());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aTrackThatFailsToDownloadIsNotFetchedOverAndOver() throws Exception {
        ReadPoemActivity a = open(ReadPoemActivity.class, 1);
        // The resource endpoint fails for this block. Four rounds of 1 s of app time and 300 ms of
        // real time follow, and the hit count must still be 1, so a failed download is not
        // retried.
        try (Outage down = new Outage(server, "/resource/byModuleAndTheme", 500, "")) {
            click(a.findViewById(R.id.cl));
            waitFor(() -> down.hits.get() == 1);
            for (int i = 0; i < 4; i++) {
                Thread.sleep(300);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            Thread.sleep(300);
            assertEquals(1, down.hits.get());
        }
    }

    @Test
    public void aWorkWithoutSampleSaysSo() {
        // Work 2 has no sample reading, so the sample button only shows a toast.
        ReadPoemActivity a = open(ReadPoemActivity.class, 2);
        click(a.findViewById(R.id.fd));
        waitForToast("暂无范读文件");
    }
}
