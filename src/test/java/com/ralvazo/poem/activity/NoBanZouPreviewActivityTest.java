/*
 * Tests the preview screen for a take recorded without accompaniment, opened with the take's file
 * name and its record type. A voice take needs a picked cover before the publish form appears, and
 * publishing stores the take's bytes and the cover's bytes on the server. A video take plays in
 * the VideoView and gets its cover from a frame of the file. Leaving asks first and deletes the
 * take only when confirmed.
 */
package com.ralvazo.poem.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.VideoView;

import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.utils.FileUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NoBanZouPreviewActivityTest extends PublishScreenTest {

    /** Opened as WuBanZhouActivity's try does. */
    private NoBanZouPreviewActivity open(String name, String type) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NoBanZouPreviewActivity.class)
                .putExtra(Const.KEY, name).putExtra(Const.RECORD_TYPE, type);
        return Robolectric.buildActivity(NoBanZouPreviewActivity.class, i).setup().get();
    }

    @Test
    public void voiceTakeIsPublishedWithAPickedCover() throws Exception {
        long user = loggedIn();
        // The take is written where getRealName maps the file name, with known bytes so the upload
        // can be compared.
        write(FileUtil.getRealName(user + ".mp3"), new byte[]{3, 2, 1});
        NoBanZouPreviewActivity a = open(user + ".mp3", "voice");
        // Saving before a cover is chosen stops at a toast.
        click(a.findViewById(R.id.save));
        waitForToast("请先选择封面");

        click(a.findViewById(R.id.choose_photo_btn));
        // The cover picker is started for a result, with "cover" as its type.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CommPhotoActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals("cover", pick.intent.getStringExtra("type"));
        File cover = write(FileUtil.getSDPath() + "/data/com.ralvazo.poem/photo/c.jpg", new byte[]{9, 9});
        // Handing back the picked file as the result sets the cover.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, picked(cover));

        click(a.findViewById(R.id.save));
        // Saving now opens the form, and the title and intro are filled there before the success
        // toast.
        fill(R.id.title, "夜歌", R.id.intro, "无伴奏");
        waitForToast("数据提交成功");
        Map<String, Object> row = last("yiyan");
        assertEquals(user, num(row.get("userId")));
        assertEquals("夜歌", row.get("title"));
        assertEquals("无伴奏", row.get("intro"));
        assertArrayEquals(new byte[]{9, 9}, bytes(row.get("picUrl")));
        // The voice take is stored under videoUrl, the same field a video uses.
        assertArrayEquals(new byte[]{3, 2, 1}, bytes(row.get("videoUrl")));
        assertTrue(((String) file(row.get("videoUrl")).get("url")).endsWith(".mp3"));
        // The stored file keeps its .mp3 ending, and a local copy sits under getLocalFile of the
        // stored url plus that ending.
        assertTrue(new File(FileUtil.getLocalFile(row.get("videoUrl") + ".mp3")).exists());
        assertTrue(a.isFinishing());
    }

    @Test
    public void videoTakePlaysAndHasItsFrameAsCover() throws Exception {
        long user = loggedIn();
        File take = write(FileUtil.getRealName(user + ".mp4"), new byte[]{1});
        // Registers a frame for this path so the metadata retriever returns a bitmap, which gives
        // the screen a cover without a pick.
        ShadowMediaMetadataRetriever.addFrame(take.getPath(), 1, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        NoBanZouPreviewActivity a = open(user + ".mp4", "video");
        click(a.findViewById(R.id.play_btn));
        assertEquals(take.getPath(), shadowOf((VideoView) a.findViewById(R.id.buffer)).getVideoPath());
        assertEquals(View.GONE, a.findViewById(R.id.cover_iv).getVisibility());

        click(a.findViewById(R.id.save));
        // With that frame as the cover, save goes straight to the form dialog.
        assertTrue(dialog().isShowing());
        assertTrue(dialog().findViewById(R.id.intro) != null);
    }

    @Test
    public void leavingAsksThenDeletesTheTake() throws Exception {
        // Opened without extras, the screen finishes at once.
        assertTrue(Robolectric.buildActivity(NoBanZouPreviewActivity.class).setup().get().isFinishing());

        long user = loggedIn();
        File take = write(FileUtil.getRealName(user + ".mp3"), new byte[]{1});
        NoBanZouPreviewActivity a = open(user + ".mp3", "voice");
        click(a.findViewById(R.id.cancel));
        // The negative answer keeps the screen and the take.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        // The back button asks the same question; the positive answer deletes the file and
        // finishes the screen.
        click(a.findViewById(R.id.btnLeft));
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(take.exists());
        assertTrue(a.isFinishing());
    }
}
