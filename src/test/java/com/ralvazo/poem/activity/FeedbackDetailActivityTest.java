/*
 * Tests for the detail screen of a work posted to an activity. Each test stores a work with one
 * picture file for a new activity, logs in a reader, and fetches that activity's results as the
 * results list would. It then opens the screen with the first entity. The tests check the shown
 * text, picture grid, counters and comments, and the read record. They also check praise, flowers
 * paid from the reader's integral, the recharge screen when the balance is short, and a comment
 * reload on an EventAction. The last tests cover the author's introduction and a screen opened
 * without a work.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralvazo.poem.Applicationc;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.bean.EventAction;
import com.ralvazo.poem.bean.IListHttpResult;
import com.ralvazo.poem.bean.LeiTaiResultBean;
import com.ralvazo.poem.bean.UserBean;
import com.ralvazo.poem.server.Store;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedbackDetailActivityTest extends WorkTest {
    /**
     * Each work gets a new activity id above 9000, so the results fetch for that activity finds
     * only this work; the field is static, so ids stay distinct across test instances.
     */
    private static long activities = 9000;

    /** A work with one picture posted to a new activity by author; the reader logs in. */
    private long work(long author, long reader) {
        long activity = ++activities;
        // The file uuid equals the work's picUrl, so the picture resolves through the file table;
        // for activity 9001 the uuid is "p9001" and the url is "p9001.png".
        server.store.insert("file", Store.row("uuid", "p" + activity, "url", "p" + activity + ".png", "path", "/upload/p" + activity + ".png"));
        long id = Store.num(server.store.insert("activityFeedback", Store.row("activityId", activity, "userId", author,
                "content", "<b>春眠不觉晓</b>", "picUrl", "p" + activity, "videoUrl", "", "time", "2024-03-01 09:00:00")).get("id"));
        loginAs(reader);
        return id;
    }

    /** Opens the work as the activity's results list hands it on. */
    private FeedbackDetailActivity open(long id) {
        // A one-element array lets the callback store the entity where the waiting lambda can read
        // it.
        LeiTaiResultBean.ResultEntity[] entity = new LeiTaiResultBean.ResultEntity[1];
        // The FeedBackActivity only serves as the host for the results request.
        FeedBackActivity host = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        long activity = Store.num(server.store.find("activityFeedback", id).get("activityId"));
        LeiTaiResultBean.getLeiTaiResult(host, "" + activity, new IListHttpResult<LeiTaiResultBean.ResultEntity>() {
            @Override
            public void success(List<LeiTaiResultBean.ResultEntity> list) {
                entity[0] = list.get(0);
            }

            @Override
            public void error() {
                // A failed fetch ends the test at once.
                throw new AssertionError();
            }
        });
        waitFor(() -> entity[0] != null);
        FeedbackDetailActivity a = Robolectric.buildActivity(FeedbackDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                FeedbackDetailActivity.class).putExtra(Const.KEY, entity[0]).putExtra(Const.KEY_TITLE, "春日诗会")).setup().get();
        settle();
        return a;
    }

    @Test
    public void showsTheWorkItsPicturesCountersAndComments() {
        long author = user(0, 0), reader = user(0, 0);
        long id = work(author, reader);
        // One praise and one comment by the author must show as "1" in icon1 and icon5.
        server.store.insert("praise", Store.row("userId", author, "moduleId", "2", "themeId", id));
        comment(author, "2", id);
        FeedbackDetailActivity a = open(id);
        ListView list = a.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() == 1 && "1".equals(text(a, R.id.icon1)));
        assertEquals("1", text(a, R.id.icon5));
        assertEquals(server.store.find("user", author).get("nickName"), text(a, R.id.name));
        assertEquals("2024-03-01 09:00:00", text(a, R.id.date));
        // The content is shown without its HTML tags.
        assertEquals("春眠不觉晓", text(a, R.id.content).trim());
        View grid = a.findViewById(R.id.iv_ngrid_layout);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(1, ((ViewGroup) grid).getChildCount());
        // Opening the screen as the reader must write a readRecord row for module "2" and this
        // work.
        waitFor(() -> !server.store.where("readRecord", r -> Store.num(r.get("userId")) == reader
                && Store.num(r.get("themeId")) == id && "2".equals(r.get("moduleId"))).isEmpty());
    }

    @Test
    public void praiseAndFlowersCount() {
        long author = user(0, 0), reader = user(50, 0);
        FeedbackDetailActivity a = open(work(author, reader));
        click(a.findViewById(R.id.btnZan));
        waitForToast("点赞成功");
        assertEquals("1", text(a, R.id.icon1));
        sendFlowers(a, "2");
        waitForToast("成功送花");
        assertEquals("2", text(a, R.id.icon4));
        // The reader starts with 50, and two flowers leave 30, so each flower costs 10; the
        // balance must match both on the client and in the store.
        assertEquals(30.0, Applicationc.getInstance().getLoginUser().getIntegral(), 0);
        assertEquals(30, Store.num(server.store.find("user", reader).get("integral")));
    }

    @Test
    public void flowersBeyondTheBalanceLeadToRecharge() {
        // A reader holding 5 cannot pay for even one flower.
        FeedbackDetailActivity a = open(work(user(0, 0), user(5, 0)));
        sendFlowers(a, "1");
        waitForToast("积分不够，请先充值");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MyScoreActivity.class.getName(), next.getComponent().getClassName());
        // The recharge screen is opened with 1 under Const.KEY.
        assertEquals(1, next.getIntExtra(Const.KEY, 0));
    }

    @Test
    public void aNewCommentReloadsTheComments() {
        long reader = user(0, 0);
        long id = work(user(0, 0), reader);
        FeedbackDetailActivity a = open(id);
        click(a.findViewById(R.id.btnComment));
        Intent comment = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("2", comment.getStringExtra(Const.KEY_MODULE));
        assertEquals(id, comment.getIntExtra(Const.KEY_THEME, 0));
        // The comment goes straight into the store, and the REFRESH event alone must make the
        // screen reload and count it.
        comment(reader, "2", id);
        EventBus.getDefault().post(new EventAction(FeedbackDetailActivity.REFRESH, 1));
        ListView list = a.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("1", text(a, R.id.icon5));
    }

    @Test
    public void authorOpensTheirIntroduction() {
        long author = user(0, 0);
        FeedbackDetailActivity a = open(work(author, user(0, 0)));
        click(a.findViewById(R.id.avater));
        Intent intro = shadowOf(a).getNextStartedActivity();
        assertEquals(ZmsrJjActivity.class.getName(), intro.getComponent().getClassName());
        // Tapping the avatar passes the author as a UserBean.
        assertEquals(author, ((UserBean) intro.getParcelableExtra(Const.KEY)).getId());
    }

    @Test
    public void withoutAWorkTheScreenCloses() {
        // A screen that finishes in onCreate goes straight to onDestroy.
        ActivityController<FeedbackDetailActivity> c = Robolectric.buildActivity(FeedbackDetailActivity.class).create();
        assertTrue(c.get().isFinishing());
        c.destroy();
    }
}
