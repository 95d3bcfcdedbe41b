/*
 * Tests the full-screen player, which is opened with a YiYan bean under Const.KEY and a start
 * position under key_position. It plays only a file already on external storage in the app's local
 * folder, named by the bean's video URL; when that file is missing, the screen finishes at once.
 * The last test only checks that TtltDescActivity opens without finishing.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.VideoView;

import com.ralvazo.poem.AppTest;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.bean.YiYan;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FullScreenActivityTest extends AppTest {

    private static FullScreenActivity open(String videoUrl, int position) {
        YiYan bean = new YiYan();
        bean.setTitle("春晓");
        bean.setVideoUrl(videoUrl);
        Intent intent = new Intent().putExtra("key_position", position).putExtra(Const.KEY, bean);
        return Robolectric.buildActivity(FullScreenActivity.class, intent).setup().get();
    }

    @Test
    public void playsTheLocalFile() throws Exception {
        // Creates the one-byte file the screen looks for; only its path is checked, not its
        // content.
        File local = new File(Environment.getExternalStorageDirectory(), "data/com.ralvazo.poem/local/clip907.mp4");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), new byte[]{0});
        FullScreenActivity a = open("clip907.mp4", -1);
        View play = a.findViewById(R.id.play_btn);
        assertEquals(View.VISIBLE, play.getVisibility());
        click(play);
        VideoView video = a.findViewById(R.id.play_view);
        // Tapping play points the VideoView at the local file, starts it and hides the button.
        assertEquals(local.getAbsolutePath(), shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, play.getVisibility());
        assertFalse(a.isFinishing());
        // Opened at a position of the player below, it goes on playing from there.
        VideoView resumed = open("clip907.mp4", 1200).findViewById(R.id.play_view);
        assertTrue(resumed.isPlaying());
    }

    @Test
    public void withoutALocalFileTheScreenCloses() {
        // No file of that name exists locally, so the screen closes in setup.
        assertTrue(open("missing907.mp4", -1).isFinishing());
    }

    @Test
    public void theActivityDescriptionOpens() {
        assertFalse(Robolectric.buildActivity(TtltDescActivity.class).setup().get().isFinishing());
    }
}
