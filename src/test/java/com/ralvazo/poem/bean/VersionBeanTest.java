/*
 * Tests the update check. Each test inserts a "version" row with an os, a package and a channel,
 * calls VersionBean.checkUpdate, and expects either the apk link and version, a toast, or a call
 * to error. The row kept in record is removed after every test, and also within a test before the
 * next one is served, so each check reads the row just inserted.
 */
package com.ralvazo.poem.bean;

import android.app.Activity;
import android.content.Intent;

import com.ralvazo.poem.AppTest;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.activity.FeedBackActivity;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.server.Store;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The update check against the stand-in's version record (the last row of "version"). */
public class VersionBeanTest extends AppTest {

    /**
     * The most recently served row, which is the one dropRecord removes.
     */
    private Map<String, Object> record;

    private BaseActivity activity() {
        return Robolectric.buildActivity(FeedBackActivity.class).setup().get();
    }

    private void serve(String os, String pkg, String channel) {
        // Every served row offers version "9.9" with an apk name relative to the upload folder.
        record = server.store.insert("version", Store.row("os", os, "pkg", pkg, "channel", channel,
                "appVersion", "9.9", "apkUrl", "poem_9.9.apk"));
    }

    @After
    public void dropRecord() {
        server.store.table("version").remove(record);
    }

    private String[] check(BaseActivity a) {
        // Slot 0 gets the apk url or "error", and slot 1 the version; both stay null when the
        // check only shows a toast.
        String[] outcome = new String[2];
        VersionBean.checkUpdate(a, new IObjectHttpResult<VersionBean>() {
            @Override
            public void success(VersionBean vb) {
                outcome[0] = vb.getApkUrl();
                outcome[1] = vb.getAppVersion();
            }

            @Override
            public void error() {
                outcome[0] = "error";
            }
        });
        return outcome;
    }

    @Test
    public void newerVersionCodeOffersTheApk() {
        // Channel "2" leads to the apk being offered, while channel "1" in the next test counts as
        // current. The returned url is the stored name with "upload/" before it.
        serve("android", "com.ralvazo.poem", "2");
        String[] outcome = check(activity());
        waitFor(() -> outcome[0] != null);
        assertTrue(outcome[0], outcome[0].endsWith("upload/poem_9.9.apk"));
        assertEquals("9.9", outcome[1]);
    }

    @Test
    public void sameVersionCodeIsCurrentAndMismatchesAreToasted() {
        BaseActivity a = activity();
        serve("android", "com.ralvazo.poem", "1");
        String[] outcome = check(a);
        // A current version only shows a toast, so neither callback fills the outcome.
        waitForToast("当前为最新版本");
        assertNull(outcome[0]);
        dropRecord();
        // An os mismatch and a package mismatch are each reported by their own toast.
        serve("ios", "com.ralvazo.poem", "5");
        check(a);
        waitForToast("操作系统不匹配");
        dropRecord();
        serve("android", "com.other", "5");
        check(a);
        waitForToast("包名不匹配");
    }

    @Test
    public void refusalToastsItsMessageAndCallsError() {
        BaseActivity a = activity();
        // Copies the table before clearing it and restores it in finally, so later tests still
        // find the rows they expect.
        java.util.List<Map<String, Object>> kept = new java.util.ArrayList<>(server.store.table("version"));
        server.store.table("version").clear();
        try {
            String[] outcome = check(a);
            waitFor(() -> outcome[0] != null);
            assertEquals("error", outcome[0]);
            // With no version row the check calls error and toasts the server's message.
            assertEquals("没有版本信息", ShadowToast.getTextOfLatestToast());
        } finally {
            server.store.table("version").addAll(kept);
        }
    }
}
