package com.ralvazo.poem.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvazo.poem.AppTest;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.LangSongBean;
import com.ralvazo.poem.bean.LangSongListResultBean;
import com.ralvazo.poem.bean.YiYan;
import com.ralvazo.poem.bean.YiYanListResultBean;
import com.ralvazo.poem.server.Store;

import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

/** Helpers of the recitation and performance tests: users, published works as the lists load them, the flower dialog. */
public abstract class PlayTest extends AppTest {

    private static long seq = System.nanoTime() % 10000000;

    /** A user with that many points and personal-hall flag; logged in on host when host is not null. */
    protected long user(BaseActivity host, int integral, int pavilion) {
        String mobile = "136" + String.format("%08d", ++seq);
        long id = newUser(mobile, "pw");
        Map<String, Object> u = server.store.find("user", id);
        u.put("integral", integral);
        u.put("hasPersonalPavilion", pavilion);
        if (host != null) login(host, mobile, "pw");
        return id;
    }

    protected BaseActivity host() {
        return Robolectric.buildActivity(FeedBackActivity.class).setup().get();
    }

    /** An uploaded file of that extension, as the upload endpoint keeps it; returns its uuid. */
    protected String upload(String ext, byte[] data) {
        String uuid = "f" + (++seq);
        server.store.files.put(uuid + ext, data);
        server.store.insert("file", Store.row("uuid", uuid, "url", uuid + ext, "path", "/upload/" + uuid + ext));
        return uuid;
    }

    /** A recitation of the user with an mp3, as the recitation list hands it to the screen. */
    protected LangSongBean recitation(BaseActivity host, long userId) {
        server.store.insert("poetryRead", Store.row("userId", userId, "title", "静夜思", "time", "2017-06-01 10:00:00",
                "author", "李白", "mins", 20, "downloadCount", 0, "fileUrl", upload(".mp3", "ID3 sound".getBytes()), "lyricId", "1"));
        final LangSongBean[] got = new LangSongBean[1];
        LangSongListResultBean.loadLangSongList(host, "" + userId, "", "", "", 1, 10, new IObjectHttpResult<LangSongListResultBean>() {
            @Override
            public void success(LangSongListResultBean r) {
                got[0] = r.getLangsongs().get(0);
            }

            @Override
            public void error() {
                throw new AssertionError("list refused");
            }
        });
        waitFor(() -> got[0] != null);
        return got[0];
    }

    /** A performance of the user with an mp4 and a cover, as the performance list hands it to the screen. */
    protected YiYan performance(BaseActivity host, long userId) {
        server.store.insert("yiyan", Store.row("userId", userId, "title", "春晓", "time", "2017-06-01 10:00:00",
                "content", "", "picUrl", upload(".png", server.store.files.get("cover1.png")),
                "videoUrl", upload(".mp4", "ftyp video".getBytes()), "intro", "<b>春眠</b>", "gratuityCount", 0, "auditStatus", "1"));
        final YiYan[] got = new YiYan[1];
        YiYanListResultBean.loadYiYanList(host, "" + userId, "", "", 1, 10, new IObjectHttpResult<YiYanListResultBean>() {
            @Override
            public void success(YiYanListResultBean r) {
                got[0] = r.getYiYen().get(0);
            }

            @Override
            public void error() {
                throw new AssertionError("list refused");
            }
        });
        waitFor(() -> got[0] != null);
        return got[0];
    }

    protected <T extends BaseActivity> ActivityController<T> open(Class<T> screen, Parcelable item) {
        return Robolectric.buildActivity(screen, new Intent().putExtra(Const.KEY, item)).setup();
    }

    protected int count(String table, String module, int themeId) {
        return server.store.where(table, x -> module.equals(String.valueOf(x.get(x.containsKey("module") ? "module" : "moduleId")))
                && Store.num(x.get("themeId")) == themeId).size();
    }

    protected static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types n into the flower dialog once it shows, and confirms. */
    protected static void sendFlowers(String n) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.number) != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.number)).setText(n);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Catches what the screens post on EventBus when they close. */
    public static class Posted {
        public Object item;

        @Subscribe
        public void on(LangSongBean b) {
            item = b;
        }

        @Subscribe
        public void on(YiYan y) {
            item = y;
        }
    }
}
