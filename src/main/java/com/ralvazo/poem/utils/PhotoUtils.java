package com.ralvazo.poem.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Covers of recorded takes: a frame of a video in ShiYuan/, saved as a JPEG in the photo/ work
 * folder, which the screens clear after an upload.
 */
public class PhotoUtils {
    private static final String PHOTO_DIR = "/data/com.ralvazo.poem/photo/";

    /** A frame of the video ShiYuan/name, or null when there is none. */
    public static Bitmap createVideoThumbnail(String name) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(FileUtil.getRealName(name));
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            LogUtil.e(e, e.getMessage());
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Saves the bitmap as a JPEG and returns its path; "" for no bitmap or no storage. */
    public static String saveBitmap(Bitmap bitmap) {
        String sd = FileUtil.getSDPath();
        if (bitmap == null || sd == null) {
            return "";
        }
        File file = new File(sd + PHOTO_DIR, System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogUtil.e(e, e.getMessage());
            return "";
        }
    }
}
