/*
 * Drives the recording screen through Robolectric from login to outcome: each test opens the
 * activity, starts a take with the record button, then picks an item from the finish menu or uses
 * the cancel button, and checks the stored row, which files remain and which screen starts next.
 * The helpers must run in order, record before menu, because the menu is opened from the finish
 * button of a take already running. The ShortTake shadow replaces the media recorder for one test
 * so that stopping throws after the recorder has stopped.
 */
package com.ralvazo.poem.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralvazo.poem.Const;
import com.ralvazo.poem.Device;
import com.ralvazo.poem.R;
import com.ralvazo.poem.utils.FileUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WuBanZhouActivityTest extends PublishScreenTest {

    /**
     * Builds and fully sets up the activity, then idles for 1000 before returning, so every test
     * starts from a screen past its start-up work.
     */
    private WuBanZhouActivity open() {
        WuBanZhouActivity a = Robolectric.buildActivity(WuBanZhouActivity.class).setup().get();
        idleFor(1000);
        return a;
    }

    /** Starts a take, which the microphone writes. */
    private File record(WuBanZhouActivity a, String name) {
        // The two asserts make every later step begin from a running recorder and an existing
        // file. The name must match the one the activity derives, which the tests build as the
        // user id plus ".mp4" or ".mp3".
        click(a.findViewById(R.id.record_controller));
        assertTrue(a.videoRecorder.isRecording());
        File take = new File(FileUtil.getRealName(name));
        assertTrue(take.exists());
        return take;
    }

    private void menu(WuBanZhouActivity a, int item) {
        // Finish opens a popup, and the item is clicked through the popup's content view because
        // its buttons live there and not in the activity layout.
        click(a.findViewById(R.id.finish_record_tv));
        assertTrue(a.menuWindow.isShowing());
        a.menuWindow.getContentView().findViewById(item).performClick();
    }

    @Test
    public void videoTakeIsPublishedWithItsFrameAsCover() throws Exception {
        long user = loggedIn();
        WuBanZhouActivity a = open();
        // The screen opens camera 1, and the switcher moves it to camera 0 before the take is
        // recorded.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        click(a.findViewById(R.id.record_camera_switcher));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        File take = record(a, user + ".mp4");
        menu(a, R.id.oneKeyUpload);
        fill(R.id.title, "清唱", R.id.intro, "一段清唱");
        waitForToast("数据提交成功");

        // The newest "yiyan" row must hold the filled title and intro, a fixed content text, the
        // microphone's bytes as the video and a non-empty cover picture.
        Map<String, Object> row = last("yiyan");
        assertEquals(user, num(row.get("userId")));
        assertEquals("清唱", row.get("title"));
        assertEquals("一段清唱", row.get("intro"));
        assertEquals("暂无内容", row.get("content"));
        assertArrayEquals(Device.Microphone.TAKE, bytes(row.get("videoUrl")));
        assertTrue(((String) file(row.get("videoUrl")).get("url")).endsWith(".mp4"));
        assertTrue(bytes(row.get("picUrl")).length > 0);
        // After publishing, a local copy is kept under the uploaded video's name, the original
        // take is gone and the screen finishes.
        assertTrue(new File(FileUtil.getLocalFile(row.get("videoUrl") + ".mp4")).exists());
        assertFalse(take.exists());
        assertTrue(a.isFinishing());
    }

    @Test
    public void voiceTakeOpensTheListeningPreview() throws Exception {
        long user = loggedIn();
        WuBanZhouActivity a = open();
        ((RadioGroup) a.findViewById(R.id.radiogroup)).check(R.id.radio_button1);
        // Checking radio_button1 selects voice, which is why this take is named ".mp3" and not
        // ".mp4".
        record(a, user + ".mp3");
        menu(a, R.id.btnTry);
        assertEquals("试听", ((TextView) a.menuWindow.getContentView().findViewById(R.id.btnTry)).getText().toString());

        // Trying a voice take stops the recorder and starts the listening preview with the take's
        // file name and the record type "voice".
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NoBanZouPreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(user + ".mp3", next.getStringExtra(Const.KEY));
        assertEquals("voice", next.getStringExtra(Const.RECORD_TYPE));
        assertFalse(a.videoRecorder.isRecording());
    }

    @Test
    public void takeIsDeletedOnlyOnceCancelOrRepeatIsConfirmed() throws Exception {
        long user = loggedIn();
        WuBanZhouActivity a = open();
        File take = record(a, user + ".mp4");
        menu(a, R.id.btnRepeat);
        // Declining the confirm dialog keeps the take. Only the positive button deletes it and
        // brings back the bottom layout for a new take.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(take.exists());
        menu(a, R.id.btnRepeat);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(take.exists());
        assertTrue(a.findViewById(R.id.bottom_layout).isShown());

        // Cancel follows the same rule: declining leaves the screen open, and confirming deletes
        // the take and finishes.
        take = record(a, user + ".mp4");
        click(a.findViewById(R.id.cancel_record_tv));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        click(a.findViewById(R.id.cancel_record_tv));
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(take.exists());
        assertTrue(a.isFinishing());
    }

    /** A phone's recorder whose stop throws, as it does for a take too short to hold a frame. */
    @Implements(MediaRecorder.class)
    public static class ShortTake extends Device.Microphone {
        @Override
        @Implementation
        protected void stop() {
            // The real stop runs first, so the recorder really is stopped when the exception
            // reaches the activity.
            super.stop();
            throw new RuntimeException("stop failed");
        }
    }

    @Test
    @Config(shadows = ShortTake.class)
    public void aTakeThatFailsToStartOrStopIsNeitherKeptNorUsed() throws Exception {
        long user = loggedIn();
        WuBanZhouActivity a = open();
        // With external storage unmounted the take cannot start, so a failure toast appears, the
        // recorder stays idle and the bottom layout returns.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        click(a.findViewById(R.id.record_controller));
        waitForToast("录制失败");
        assertFalse(a.videoRecorder.isRecording());
        assertTrue(a.findViewById(R.id.bottom_layout).isShown());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        record(a, user + ".mp4");
        // Clears earlier toasts so the next wait can only match the toast raised by the throwing
        // stop.
        ShadowToast.reset();
        menu(a, R.id.btnTry);
        waitForToast("录制失败");
        // A take whose stop failed starts no preview and leaves the screen open for another take.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
        assertTrue(a.findViewById(R.id.bottom_layout).isShown());
    }
}
