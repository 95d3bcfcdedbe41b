/*
 * Exercises the performance player SgyyPlayActivity with the PlayTest helpers. Opening the player
 * records a view, downloads the video to the performance's local file and shows the play button
 * only when that download has succeeded. The tests then cover playback and the hand-off to full
 * screen, the social buttons and their counters, the flower balance check, and the screen closing
 * when its extra is missing.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.view.View;

import com.ralvazo.poem.Const;
import com.ralvazo.poem.Device;
import com.ralvazo.poem.R;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.EventAction;
import com.ralvazo.poem.bean.YiYan;
import com.ralvazo.poem.player.VideoView;
import com.ralvazo.poem.server.Outage;
import com.ralvazo.poem.server.Store;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.URI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SgyyPlayActivityTest extends PlayTest {

    @Test
    public void downloadsThePerformanceAndPlaysItWithAFullScreenButton() {
        BaseActivity host = host();
        YiYan bean = performance(host, user(host, 0, 0));
        // Posted is registered before the screen opens and unregistered at the end. The test reads
        // its item field to catch the performance posted when the player is destroyed.
        Posted posted = new Posted();
        EventBus.getDefault().register(posted);
        ActivityController<SgyyPlayActivity> c = open(SgyyPlayActivity.class, bean);
        SgyyPlayActivity a = c.get();
        // Opening the player must add exactly one readRecord row for module "4" and this
        // performance's id.
        waitFor(() -> count("readRecord", "4", bean.getId()) == 1);
        View play = a.findViewById(R.id.play_btn);
        // The play button appears only after the download, so the file at the local name must
        // exist once it is visible.
        waitFor(() -> play.getVisibility() == View.VISIBLE);
        assertTrue(new File(bean.getLocalFileName()).exists());
        assertEquals("春眠", text(a, R.id.memo));

        Device.setUp();
        click(play);
        VideoView video = (VideoView) a.findViewById(R.id.play_view);
        waitFor(video::isPlaying);
        assertEquals(View.GONE, a.findViewById(R.id.cover_iv).getVisibility());

        // Going full screen stops the inline video and passes the playback position, always 0 or
        // more, together with the performance to FullScreenActivity.
        a.findViewById(R.id.mc_full_screen).performClick();
        assertFalse(video.isPlaying());
        Intent full = shadowOf(a).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), full.getComponent().getClassName());
        assertTrue(full.getIntExtra("key_position", -1) >= 0);
        assertEquals(bean.getId(), ((YiYan) full.getParcelableExtra(Const.KEY)).getId());
        // Destroying the player must post the performance that Posted records.
        c.pause().stop().destroy();
        assertEquals(bean.getId(), ((YiYan) posted.item).getId());
        EventBus.getDefault().unregister(posted);
    }

    @Test
    public void aPerformanceThatFailsToDownloadOffersNoPlay() throws Exception {
        BaseActivity host = host();
        YiYan bean = performance(host, user(host, 0, 0));
        // For the length of the try block, the server answers the video path with status 500 and
        // counts each request in hits.
        try (Outage down = new Outage(server, URI.create(bean.getVideoUrl()).getPath(), 500, "")) {
            SgyyPlayActivity a = open(SgyyPlayActivity.class, bean).get();
            // After the one failed request, three rounds of a 200 ms sleep and a trivial waitFor
            // give late callbacks time to run. The play button must still be gone after them.
            waitFor(() -> down.hits.get() == 1);
            for (int i = 0; i < 3; i++) {
                Thread.sleep(200);
                waitFor(() -> true);
            }
            assertEquals(View.GONE, a.findViewById(R.id.play_btn).getVisibility());
        }
    }

    @Test
    public void praisesSharesSendsFlowersCommentsAndOpensTheAuthorAndTheRecorder() {
        BaseActivity host = host();
        long artist = user(null, 0, 1);
        YiYan bean = performance(host, artist);
        // The viewer starts with 100 points. Sending two flowers must leave 80, which is 10 points
        // per flower.
        long me = user(host, 100, 0);
        SgyyPlayActivity a = open(SgyyPlayActivity.class, bean).get();

        click(a.findViewById(R.id.btnZan));
        waitForToast("点赞成功");
        assertEquals("1", text(a, R.id.icon1));
        click(a.findViewById(R.id.btnShare));
        // Sharing raises the share counter at once, with no wait.
        assertEquals("1", text(a, R.id.icon6));
        click(a.findViewById(R.id.btnFlower));
        sendFlowers("2");
        waitForToast("成功送花");
        assertEquals("2", text(a, R.id.icon4));
        assertEquals(80, Store.num(server.store.find("user", me).get("integral")));
        assertEquals(1, count("giftRecord", "4", bean.getId()));

        // The comment screen gets module "4" as a string and the performance id as an int.
        click(a.findViewById(R.id.btnComment));
        Intent comment = shadowOf(a).getNextStartedActivity();
        assertEquals("4", comment.getStringExtra(Const.KEY_MODULE));
        assertEquals(bean.getId(), comment.getIntExtra(Const.KEY_THEME, -1));
        // The refresh event with 5 sets the comment counter directly.
        EventBus.getDefault().post(new EventAction(SgyyPlayActivity.REFRESH, 5));
        assertEquals("5", text(a, R.id.icon5));

        click(a.findViewById(R.id.avater));
        assertEquals(SrxqActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(a.findViewById(R.id.btnReport));
        // Report answers with a toast containing 举报. The submit button then opens
        // WuBanZhouActivity.
        waitForToast("举报");
        click(a.findViewById(R.id.submit_btn));
        assertEquals(WuBanZhouActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void flowersBeyondTheBalanceLeadToRechargeAndAMissingExtraCloses() {
        BaseActivity host = host();
        YiYan bean = performance(host, user(null, 0, 0));
        // A balance of 5 cannot pay for even one flower. This leads to the top-up screen with 1 in
        // its Const.KEY extra.
        user(host, 5, 0);
        SgyyPlayActivity a = open(SgyyPlayActivity.class, bean).get();
        click(a.findViewById(R.id.btnFlower));
        sendFlowers("1");
        waitForToast("积分不够，请先充值");
        Intent recharge = shadowOf(a).getNextStartedActivity();
        assertEquals(MyScoreActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals(1, recharge.getIntExtra(Const.KEY, 0));

        // An Intent without the performance extra makes the screen finish while still in onCreate.
        ActivityController<SgyyPlayActivity> c = Robolectric.buildActivity(SgyyPlayActivity.class, new Intent()).create();
        assertTrue(c.get().isFinishing());
        c.destroy(); // a closing screen goes straight from onCreate to onDestroy
    }
}
