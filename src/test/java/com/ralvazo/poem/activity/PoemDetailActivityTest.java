/*
 * Robolectric tests of the poem detail screen, run against the test server. Each test creates
 * users and a poem with the WorkTest helpers, logs in, and opens the screen by poem id, waiting
 * until the title has loaded. The tests cover several paths: the poem's fields, the read record
 * and comment paging; praise and share counters, which the screen posts on EventBus when it is
 * destroyed; flowers paid for with points, including the recharge path; the screens started by the
 * comment and author taps; and failure paths, such as a gift fetch that fails, an unknown poem and
 * a missing extra.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.widget.ListView;

import com.ralvazo.poem.Applicationc;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.bean.PoemBean;
import com.ralvazo.poem.bean.UserBean;
import com.ralvazo.poem.server.Outage;
import com.ralvazo.poem.server.Store;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PoemDetailActivityTest extends WorkTest {

    /**
     * The poem id goes in as an int extra under Const.KEY. Waiting for the title text means the
     * poem has loaded before the test touches any button.
     */
    private ActivityController<PoemDetailActivity> open(long pid) {
        ActivityController<PoemDetailActivity> c = Robolectric.buildActivity(PoemDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PoemDetailActivity.class).putExtra(Const.KEY, (int) pid)).setup();
        waitFor(() -> "静夜思".equals(text(c.get(), R.id.txTitle)));
        return c;
    }

    /**
     * An EventBus subscriber that keeps the PoemBean the screen posts when it is destroyed.
     */
    public static class Closed {
        PoemBean poem;

        @Subscribe
        public void on(PoemBean p) {
            poem = p;
        }
    }

    @Test
    public void showsThePoemRecordsTheReadAndPagesTheComments() {
        long author = user(0, 0), reader = user(0, 0);
        long pid = poem(author, "静夜思");
        // Eleven comments is one more than the first page of ten. The first load therefore shows
        // 10 rows, and loading more brings the 11th.
        for (int i = 0; i < 11; i++) comment(reader, "3", pid);
        loginAs(reader);
        PoemDetailActivity a = open(pid).get();
        ListView list = a.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() == 10);
        assertEquals(server.store.find("user", author).get("nickName"), text(a, R.id.name));
        assertEquals("2024-01-01 10:00:00", text(a, R.id.date));
        assertEquals("评论(11)", text(a, R.id.pls));
        settle();
        assertEquals("床前明月光", text(a, R.id.content).trim());
        assertEquals("李白作", text(a, R.id.explain));
        // Opening the screen writes exactly one read record for this reader, this poem and module
        // "3".
        assertEquals(1, server.store.where("readRecord", r -> Store.num(r.get("userId")) == reader
                && Store.num(r.get("themeId")) == pid && "3".equals(r.get("moduleId"))).size());
        ((PtrFrameLayout) a.findViewById(R.id.ptr_frame)).autoLoadMore();
        waitFor(() -> list.getAdapter().getCount() == 11);
    }

    @Test
    public void praiseAndShareRaiseTheCountersThatClosingPosts() {
        long reader = user(0, 0);
        long pid = poem(user(0, 0), "静夜思");
        loginAs(reader);
        ActivityController<PoemDetailActivity> c = open(pid);
        PoemDetailActivity a = c.get();
        click(a.findViewById(R.id.btnZan));
        waitForToast("点赞成功");
        assertEquals("1", text(a, R.id.icon1));
        assertEquals("赞(1)", text(a, R.id.zans));
        assertEquals(1, server.store.where("praise", p -> Store.num(p.get("themeId")) == pid && "3".equals(p.get("moduleId"))).size());
        click(a.findViewById(R.id.btnShare));
        waitFor(() -> "1".equals(text(a, R.id.icon6)));
        // The subscriber is registered only around the destroy, and the finally block unregisters
        // it, so a failure there cannot leave it on the default bus for later tests.
        Closed closed = new Closed();
        EventBus.getDefault().register(closed);
        try {
            c.pause().stop().destroy();
        } finally {
            EventBus.getDefault().unregister(closed);
        }
        assertEquals(pid, closed.poem.getId());
        // The counters the screen raised (one praise and one share) travel to listeners in the
        // posted bean.
        assertEquals(1, closed.poem.getPraiseCount());
        assertEquals(1, closed.poem.getShareCount());
    }

    @Test
    public void flowersCostTheReaderPoints() {
        // The reader starts with 100 points.
        long author = user(0, 0), reader = user(100, 0);
        long pid = poem(author, "静夜思");
        loginAs(reader);
        PoemDetailActivity a = open(pid).get();
        sendFlowers(a, "3");
        waitForToast("成功送花");
        assertEquals("3", text(a, R.id.icon4));
        assertEquals("花(3)", text(a, R.id.huas));
        // Three flowers take the reader from 100 to 70 points, 10 each, and both the in-memory
        // login user and the stored row show the new balance.
        assertEquals(70.0, Applicationc.getInstance().getLoginUser().getIntegral(), 0);
        assertEquals(70, Store.num(server.store.find("user", reader).get("integral")));
    }

    @Test
    public void flowersBeyondTheBalanceLeadToRecharge() {
        long reader = user(100, 0);
        long pid = poem(user(0, 0), "静夜思");
        loginAs(reader);
        PoemDetailActivity a = open(pid).get();
        // At 10 points each, 11 flowers would cost 110, more than the 100 held. The screen refuses
        // and sends the user to MyScoreActivity with 1 under Const.KEY, and neither the flower
        // count nor the balance changes.
        sendFlowers(a, "11");
        waitForToast("积分不够，请先充值");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MyScoreActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra(Const.KEY, 0));
        assertEquals("0", text(a, R.id.icon4));
        assertEquals(100, Store.num(server.store.find("user", reader).get("integral")));
    }

    @Test
    public void commentAndAuthorOpenTheirScreens() {
        long author = user(0, 1);
        long pid = poem(author, "静夜思");
        loginAs(user(0, 0));
        PoemDetailActivity a = open(pid).get();
        click(a.findViewById(R.id.btnComment));
        Intent comment = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        // The comment screen gets the module "3", the poem id as the theme and the poem title.
        assertEquals("3", comment.getStringExtra(Const.KEY_MODULE));
        assertEquals(pid, comment.getIntExtra(Const.KEY_THEME, 0));
        assertEquals("静夜思", comment.getStringExtra(Const.KEY));
        click(a.findViewById(R.id.name));
        Intent hall = shadowOf(a).getNextStartedActivity();
        assertEquals(SrxqActivity.class.getName(), hall.getComponent().getClassName());
        // The author tap opens SrxqActivity, passing the author as a UserBean.
        assertEquals(author, ((UserBean) hall.getParcelableExtra(Const.KEY)).getId());
    }

    @Test
    public void aGiftThatCannotBeFetchedClosesItsProgress() {
        long pid = poem(user(0, 0), "静夜思");
        loginAs(user(100, 0));
        PoemDetailActivity a = open(pid).get();
        // While the Outage is open, /gift/info answers 500, and try-with-resources ends it after
        // the block. The wait demands a single hit and a latest dialog that is no longer showing.
        try (Outage down = new Outage(server, "/gift/info", 500, "")) {
            click(a.findViewById(R.id.btnFlower));
            waitFor(() -> down.hits.get() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void aPoemThatFailsToLoadLeavesItsButtonsIdle() {
        loginAs(user(0, 0));
        // No poem has this id. After the error toast, a tap on each of the five buttons must start
        // no activity.
        PoemDetailActivity a = Robolectric.buildActivity(PoemDetailActivity.class,
                new Intent().putExtra(Const.KEY, 999999)).setup().get();
        waitForToast("作品不存在");
        for (int id : new int[]{R.id.btnShare, R.id.btnComment, R.id.btnFlower, R.id.btnZan, R.id.name}) {
            click(a.findViewById(id));
        }
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void withoutAPoemTheScreenCloses() {
        // A screen that finishes in onCreate goes straight to onDestroy.
        ActivityController<PoemDetailActivity> c = Robolectric.buildActivity(PoemDetailActivity.class).create();
        // Without any Const.KEY extra, the screen finishes already during create.
        assertTrue(c.get().isFinishing());
        c.destroy();
    }
}
