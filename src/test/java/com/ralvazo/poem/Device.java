package com.ralvazo.poem;

import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * What a phone has and Robolectric lacks, for the start (StartApp) and the tests that store, play or
 * record: external storage mounted at ./sdcard, the place the app's "sdcard/..." paths name too;
 * media info for any source, so that MediaPlayer plays what it is given; and, with
 * {@code @Config(shadows = Device.Microphone.class)}, a microphone that writes what it records.
 */
public final class Device {

    /** Mounts the storage and gives the player media info; Robolectric resets both after each test. */
    public static void setUp() {
        File storage = new File("sdcard").getAbsoluteFile();
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(40000, 0));
    }

    /**
     * Stand-in for the microphone and the camera under Robolectric, whose MediaRecorder writes
     * nothing: from the start of a recording its output file holds the take, these bytes, and a
     * take from the camera has a frame for MediaMetadataRetriever to give.
     */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        public static final byte[] TAKE = "recorded take".getBytes(StandardCharsets.US_ASCII);

        @Override
        @Implementation
        protected void start() {
            super.start();
            try {
                Files.write(new File(getOutputPath()).toPath(), TAKE);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            if (getVideoSource() == MediaRecorder.VideoSource.CAMERA) {
                ShadowMediaMetadataRetriever.addFrame(getOutputPath(), 1, Bitmap.createBitmap(160, 120, Bitmap.Config.RGB_565));
            }
        }
    }
}
