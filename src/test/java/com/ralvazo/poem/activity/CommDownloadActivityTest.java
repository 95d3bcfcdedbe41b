/*
 * Tests for the update download screen. Given an APK URL and a version, it writes the file to a
 * path named from the version and starts an ACTION_VIEW intent on that file. It then calls
 * System.exit, which a SecurityManager installed for the test catches and records. An intent
 * without the version extra makes the screen finish at once.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;

import com.ralvazo.poem.AppTest;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.URL;
import com.ralvazo.poem.utils.FileUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommDownloadActivityTest extends AppTest {

    /** Keeps the screen's System.exit(0) from ending the test JVM, and records that it was called. */
    static class NoExit extends SecurityManager {
        /**
         * Volatile because exit may be called on another thread, while the waiting loop reads the
         * flag on the test thread.
         */
        volatile boolean exited;

        @Override
        public void checkExit(int status) {
            exited = true;
            // Throwing is what stops the exit; the exception then travels back through the
            // screen's code into the test.
            throw new SecurityException("exit " + status);
        }

        @Override
        public void checkPermission(Permission perm) {
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void downloadsTheApkAndHandsItToTheInstaller() {
        String apkUrl = URL.Host + "upload/poem_1.1.apk";
        // The file name is built from version "7"; deleting it first means a non-zero length can
        // only come from this run's download.
        File apk = new File(FileUtil.getRealName("poem_7.apk"));
        apk.delete();
        Intent intent = new Intent().putExtra(Const.KEY, apkUrl).putExtra(Const.KEY_VERSION, "7");
        NoExit noExit = new NoExit();
        // The earlier manager is kept and put back in finally, so later tests run without the exit
        // block.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(noExit);
        ActivityController<CommDownloadActivity> c = Robolectric.buildActivity(CommDownloadActivity.class, intent);
        try {
            c.setup();
            waitFor(() -> {
                try {
                    return c.get().isFinishing() && noExit.exited;
                } catch (SecurityException e) {
                    return noExit.exited;
                }
            });
        } catch (SecurityException ignored) {
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(apk.length() > 0);
        Intent install = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
    }

    @Test
    public void missingExtraFinishes() {
        // Only Const.KEY is set, so the version is missing and setup ends with the screen
        // finishing.
        Intent intent = new Intent().putExtra(Const.KEY, "x");
        assertTrue(Robolectric.buildActivity(CommDownloadActivity.class, intent).setup().get().isFinishing());
    }
}
