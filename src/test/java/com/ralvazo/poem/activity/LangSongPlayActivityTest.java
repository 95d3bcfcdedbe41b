/*
 * Tests the recitation player, using PlayTest helpers to create users and a recitation and to open
 * the screen with its bean. Opening it downloads the track once, shows the reciter, records one
 * read and loads praises and comments. The buttons then praise, send flowers paid from the login
 * user's points, and open comments, the author page and the readable works. icon1, icon4 and icon5
 * show the praise, flower and comment counts, which are checked against the store.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import com.ralvazo.poem.Applicationc;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.EventAction;
import com.ralvazo.poem.bean.LangSongBean;
import com.ralvazo.poem.bean.UserBean;
import com.ralvazo.poem.server.Store;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LangSongPlayActivityTest extends PlayTest {

    @Test
    public void downloadsTheRecitationOnceAndPlaysItUnderTheAlbumWithItsCommentsAndCounters() throws Exception {
        BaseActivity host = host();
        long reciter = user(host, 0, 0);
        // The reciter's album holds one image, under which the recitation is shown.
        server.store.insert("album", Store.row("userId", reciter, "name", "我的相册", "images", new ArrayList<>(Arrays.asList(
                Store.row("id", 1, "uuid", "cover2", "url", "cover2.png", "type", 0)))));
        LangSongBean bean = recitation(host, reciter);
        // One praise and one approved comment (auditStatus 1) exist beforehand, so icon1 and icon5
        // must read 1 once loaded.
        server.store.insert("praise", Store.row("userId", reciter, "moduleId", "5", "themeId", bean.getId(), "time", "t"));
        server.store.insert("comment", Store.row("userId", reciter, "moduleId", "5", "themeId", bean.getId(),
                "content", "好", "time", "t", "auditStatus", "1"));
        // Registered on the default EventBus to capture what the screen posts by the time it is
        // destroyed.
        Posted posted = new Posted();
        EventBus.getDefault().register(posted);

        ActivityController<LangSongPlayActivity> c = open(LangSongPlayActivity.class, bean);
        LangSongPlayActivity a = c.get();
        View play = a.findViewById(R.id.play_btn);
        waitFor(() -> play.getVisibility() == View.VISIBLE);
        // The bean's local file must hold the exact downloaded bytes.
        assertArrayEquals("ID3 sound".getBytes(), Files.readAllBytes(new File(bean.getLocalFileName()).toPath()));
        assertEquals("用户" + server.store.find("user", reciter).get("mobileNo"), text(a, R.id.name));
        waitFor(() -> "1".equals(text(a, R.id.icon1)));
        // Opening the screen adds one readRecord row for module 5 and this recitation.
        waitFor(() -> count("readRecord", "5", bean.getId()) == 1);
        // Runs a second of main-looper time before the comment list is expected to fill.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> ((ListView) a.findViewById(R.id.list_view)).getAdapter().getCount() == 1);
        assertEquals("1", text(a, R.id.icon5));

        click(play);
        assertTrue(((VideoView) a.findViewById(R.id.play_view)).isPlaying());
        assertEquals(View.GONE, play.getVisibility());
        // Pausing and resuming keeps playback going.
        c.pause().resume();
        assertTrue(((VideoView) a.findViewById(R.id.play_view)).isPlaying());
        c.pause().stop().destroy();
        // By its destruction the screen has posted an item with this recitation's id.
        assertEquals(bean.getId(), ((LangSongBean) posted.item).getId());
        EventBus.getDefault().unregister(posted);

        // Reopened with the file already local, the play button shows at once and the spinner
        // stays hidden.
        LangSongPlayActivity again = open(LangSongPlayActivity.class, bean).get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.play_btn).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.pw_spinner).getVisibility());
    }

    @Test
    public void praisesSendsFlowersCommentsAndOpensTheAuthorAndTheReadableWorks() {
        BaseActivity host = host();
        long reciter = user(null, 0, 0);
        LangSongBean bean = recitation(host, reciter);
        // Starts with 100 points; three flowers leave 70, so each costs 10, deducted both in the
        // store and on the login UserBean.
        long me = user(host, 100, 0);
        LangSongPlayActivity a = open(LangSongPlayActivity.class, bean).get();
        waitFor(() -> count("readRecord", "5", bean.getId()) == 1);

        click(a.findViewById(R.id.btnZan));
        waitForToast("点赞成功");
        assertEquals("1", text(a, R.id.icon1));
        assertEquals(1, count("praise", "5", bean.getId()));

        click(a.findViewById(R.id.btnFlower));
        sendFlowers("3");
        waitForToast("成功送花");
        assertEquals("3", text(a, R.id.icon4));
        assertEquals(70, Store.num(server.store.find("user", me).get("integral")));
        assertEquals(70, Applicationc.getInstance().getLoginUser().getIntegral(), 0);

        click(a.findViewById(R.id.btnComment));
        Intent comment = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("5", comment.getStringExtra(Const.KEY_MODULE));
        assertEquals(bean.getId(), comment.getIntExtra(Const.KEY_THEME, -1));
        // A key_langsong_refresh event carrying 7 and this id sets the comment count to 7.
        EventBus.getDefault().post(new EventAction("key_langsong_refresh", 7, bean.getId()));
        assertEquals("7", text(a, R.id.icon5));

        click(a.findViewById(R.id.avater));
        Intent author = shadowOf(a).getNextStartedActivity();
        assertEquals(ZmsrJjActivity.class.getName(), author.getComponent().getClassName());
        assertEquals(reciter, ((UserBean) author.getParcelableExtra(Const.KEY)).getId());

        click(a.findViewById(R.id.btnReport));
        waitForToast("举报");
        // submit_btn opens KeDuActivity and closes the player.
        click(a.findViewById(R.id.submit_btn));
        assertEquals(KeDuActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void flowersBeyondTheBalanceLeadToRechargeAndAMissingExtraCloses() {
        BaseActivity host = host();
        LangSongBean bean = recitation(host, user(null, 0, 0));
        // 15 points cannot pay for two flowers at 10 each, so the screen toasts, opens
        // MyScoreActivity with KEY 1 and writes no giftRecord.
        user(host, 15, 0);
        LangSongPlayActivity a = open(LangSongPlayActivity.class, bean).get();
        click(a.findViewById(R.id.btnFlower));
        sendFlowers("2");
        waitForToast("积分不够，请先充值");
        Intent recharge = shadowOf(a).getNextStartedActivity();
        assertEquals(MyScoreActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals(1, recharge.getIntExtra(Const.KEY, 0));
        assertEquals(0, count("giftRecord", "5", bean.getId()));

        // Built without the bean extra, the screen finishes during create.
        ActivityController<LangSongPlayActivity> c = Robolectric.buildActivity(LangSongPlayActivity.class, new Intent()).create();
        assertTrue(c.get().isFinishing());
        c.destroy(); // a closing screen goes straight from onCreate to onDestroy
    }
}
