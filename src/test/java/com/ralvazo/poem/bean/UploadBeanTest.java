/*
 * Tests the two upload calls against the server: a photo by full path and an MP3 by bare file
 * name. Each must report a uuid under which the same bytes are fetched back from URL.ImageHost
 * with the matching extension. A refusal envelope served on "/upload/file" must reach error
 * instead of success.
 */
package com.ralvazo.poem.bean;

import com.ralvazo.poem.AppTest;
import com.ralvazo.poem.URL;
import com.ralvazo.poem.activity.FeedBackActivity;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.server.Outage;
import com.ralvazo.poem.widget.ProgressWheel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;

public class UploadBeanTest extends AppTest {

    /**
     * Reads the whole response body into memory; InputStream.transferTo needs Java 9 or later.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new java.net.URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private String upload(BaseActivity a, boolean photo, String path) {
        // A one-element array lets the anonymous callback hand back the uuid. Its error throws, so
        // a failed upload fails the test instead of leaving waitFor to spin.
        String[] uuid = new String[1];
        IObjectHttpResult<String> result = new IObjectHttpResult<String>() {
            @Override
            public void success(String s) {
                uuid[0] = s;
            }

            @Override
            public void error() {
                throw new AssertionError("upload failed");
            }
        };
        ProgressWheel pw = new ProgressWheel(a, null);
        // A photo goes through UploadPhoto; anything else goes through UploadFile with the MP3
        // type.
        if (photo) UploadBean.UploadPhoto(a, path, "", pw, result);
        else UploadBean.UploadFile(a, path, "", UploadBean.MP3, pw, result);
        waitFor(() -> uuid[0] != null);
        return uuid[0];
    }

    @Test
    public void uploadedFilesAreServedBackUnderImageHost() throws Exception {
        BaseActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        String uuid = upload(a, true, photo.getPath());
        assertArrayEquals(new byte[]{1, 2, 3, 4}, fetch(URL.ImageHost + uuid + ".jpg"));

        // UploadFile is handed only "take.mp3", so the test places the file under
        // "sdcard/ShiYuan", where that bare name is read from here.
        File take = new File("sdcard/ShiYuan/take.mp3");
        take.getParentFile().mkdirs();
        Files.write(take.toPath(), new byte[]{9, 8, 7});
        uuid = upload(a, false, "take.mp3");
        assertNotNull(uuid);
        assertArrayEquals(new byte[]{9, 8, 7}, fetch(URL.ImageHost + uuid + ".mp3"));
    }

    @Test
    public void aRefusedUploadIsReportedAsAnError() throws Exception {
        BaseActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        File photo = File.createTempFile("photo", ".jpg");
        boolean[] failed = new boolean[1];
        // While open, the outage answers "/upload/file" with REFUSAL at status 200;
        // try-with-resources restores the path even if the wait fails.
        try (Outage down = new Outage(server, "/upload/file", 200, Outage.REFUSAL)) {
            UploadBean.UploadPhoto(a, photo.getPath(), "", new ProgressWheel(a, null), new IObjectHttpResult<String>() {
                @Override
                public void success(String s) {
                    throw new AssertionError("refused upload taken");
                }

                @Override
                public void error() {
                    failed[0] = true;
                }
            });
            // The wait stays inside the try so the refusal is still in place when the upload's
            // request arrives.
            waitFor(() -> failed[0]);
        }
    }
}
