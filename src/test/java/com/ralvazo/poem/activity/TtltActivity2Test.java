/*
 * Exercises the activity lists of TtltActivity2 and the older TtltActivity against rows seeded
 * into the test server's store. It checks what a row shows, paging, refresh, opening the detail
 * and create screens, and joining from a row's btnJoin. Rows are built fresh from the adapter, and
 * each check waits through settle until the loaded data matches, since loading finishes later than
 * the click. Joining is checked both on screen (button text, counts, toasts, dialogs) and in the
 * store (participant rows and the user's integral), including the charged path, where the price
 * comes from the tier covering the next place.
 */
package com.ralvazo.poem.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvazo.poem.Applicationc;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.server.Store;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The super-activity list (and its older copy) and joining from its rows. */
public class TtltActivity2Test extends LeiTaiTest {

    private ListView listOf(TtltActivity2 s) {
        return s.findViewById(R.id.list_view);
    }

    /** The screen with the activity loaded; returns its row position. */
    private int rowOf(TtltActivity2 s, Map<String, Object> activity) {
        // Waits until a row for that activity has loaded, then looks its position up again for the
        // caller.
        settle(() -> position(listOf(s), activity) >= 0);
        return position(listOf(s), activity);
    }

    private View row(TtltActivity2 s, int i) {
        // Builds the row with no recycled view, so each call reflects the adapter's current data;
        // tests call it again after a change instead of keeping an old row view.
        return listOf(s).getAdapter().getView(i, null, listOf(s));
    }

    private AlertDialog joinDialog() {
        // Requires the dialog to contain t1, so an earlier dialog without that view is not taken
        // for the join dialog.
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.t1) != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void listsPagesAndOpensActivities() {
        Map<String, Object> me = loggedIn(mobile(), "canPublishActive", 1);
        // Ten type-11 activities plus the one created next make eleven, one more than the ten rows
        // of the first page asserted below.
        for (int i = 0; i < 10; i++) activity(me, "诗会" + i, 11, 0, 10, "");
        Map<String, Object> a = activity(me, "春日诗会", 26, 0, 10, pictures());
        join(a, user(mobile()));
        work(a, me, "<p>春</p>");
        TtltActivity2 s = open(TtltActivity2.class, null);
        // Created last, a is expected at the top of the list.
        assertEquals(0, rowOf(s, a));
        settle(() -> bannerPages(s) == bannerPictures("1"));
        assertEquals(10, listOf(s).getAdapter().getCount());
        View row = row(s, 0);
        assertEquals("春日诗会", text(row, R.id.txTitle));
        assertEquals("主办：诗社", text(row, R.id.zhuban));
        assertEquals("时间：2030-05-01 09:00:00", text(row, R.id.shijian));
        assertEquals("限制人数：10", text(row, R.id.xianzhirenshu));
        assertEquals("状态：进行中", text(row, R.id.status));
        assertEquals("活动地址：西湖", text(row, R.id.huodongdizhi));
        assertEquals("参与人数：1", text(row, R.id.txJoinNum));
        assertEquals("动态数：1", text(row, R.id.txCommentNum));
        assertEquals("我要参与", text(row, R.id.btnJoin));

        int total = server.store.table("activity").size();
        ((in.srain.cube.views.ptr.PtrFrameLayout) s.findViewById(R.id.ptr_frame)).autoLoadMore();
        // Load-more appends the next page; the target is min(20, total), where total counts every
        // activity row the store holds.
        settle(() -> listOf(s).getAdapter().getCount() == Math.min(20, total));

        tap(listOf(s), 0);
        Intent detail = started();
        assertEquals(TtltDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id(a), detail.getIntExtra(Const.KEY, -1));
        // btnWrite is visible because this user was created with canPublishActive set to 1;
        // onlyPublishersSeeThePublishButton checks the opposite case.
        assertEquals(View.VISIBLE, s.findViewById(R.id.btnWrite).getVisibility());
        click(s.findViewById(R.id.btnWrite));
        assertEquals(TtltCreateActivity.class.getName(), started().getComponent().getClassName());

        Map<String, Object> b = activity(me, "秋日诗会", 11, 0, 10, "");
        // The refresh event reloads from the first page: the new activity b comes to the top and
        // the count drops back to ten instead of growing.
        EventBus.getDefault().post("ttlt_refresh");
        assertEquals(0, rowOf(s, b));
        // b is type 11 and its count is labelled 作品数, while a, type 26, showed 动态数.
        assertEquals("作品数：0", text(row(s, 0), R.id.txCommentNum));
        assertEquals(10, listOf(s).getAdapter().getCount());
    }

    @Test
    public void theOlderCopyListsAndOpensTheSameWay() {
        Map<String, Object> me = loggedIn(mobile(), "canPublishActive", 1);
        Map<String, Object> a = activity(me, "旧版诗会", 11, 0, 10, "");
        TtltActivity s = open(TtltActivity.class, null);
        View root = s.getWindow().getDecorView();
        // The older screen's rows are LeiTaiBean items; the wait is for the newest one, a, to come
        // first.
        settle(() -> !rows(root).isEmpty() && ((com.ralvazo.poem.bean.LeiTaiBean) rows(root).get(0)).getId() == id(a));
        clickRow(root, 0);
        assertEquals(id(a), started().getIntExtra(Const.KEY, -1));
        assertEquals("发布活动", text(root, R.id.txRight));
        click(s.findViewById(R.id.txRight));
        assertEquals(TtltCreateActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void onlyPublishersSeeThePublishButton() {
        // Logged in without canPublishActive, so both screens hide their publish control.
        loggedIn(mobile());
        assertEquals(View.GONE, open(TtltActivity2.class, null).findViewById(R.id.btnWrite).getVisibility());
        assertEquals(View.GONE, open(TtltActivity.class, null).findViewById(R.id.txRight).getVisibility());
    }

    @Test
    public void joinsAFreeActivity() {
        Map<String, Object> me = loggedIn(mobile());
        Map<String, Object> a = activity(me, "免费诗会", 11, 0, 10, "");
        TtltActivity2 s = open(TtltActivity2.class, null);
        int i = rowOf(s, a);
        click(row(s, i).findViewById(R.id.btnJoin));
        // A free join opens no dialog; the wait covers both the store's participant count and the
        // row's button turning to 我已参与.
        settle(() -> participants(a) == 1 && "我已参与".equals(text(row(s, i), R.id.btnJoin)));
        assertFalse(row(s, i).findViewById(R.id.btnJoin).isEnabled());
        assertEquals(id(me), Store.num(server.store.where("participant", p -> p.get("activityId").equals(a.get("id"))).get(0).get("userId")));
    }

    @Test
    public void aFullActivityIsRefusedOnTheScreen() {
        Map<String, Object> me = loggedIn(mobile());
        // A limit of 1 with one participant already in makes the list refuse the join by toast and
        // leave the count at 1.
        Map<String, Object> a = activity(me, "满员诗会", 11, 0, 1, "");
        join(a, user(mobile()));
        TtltActivity2 s = open(TtltActivity2.class, null);
        click(row(s, rowOf(s, a)).findViewById(R.id.btnJoin));
        waitForToast("报名人数限制");
        assertEquals(1, participants(a));
    }

    @Test
    public void joinsAChargedActivityPayingTheTierOfTheNextPlace() {
        Map<String, Object> me = loggedIn(mobile(), "integral", 20.0);
        Map<String, Object> a = activity(me, "收费诗会", 25, 1, 10, "");
        // Tiers 1–1 at 3 and 2–10 at 5. With one participant already in, the user takes place 2,
        // so the 2–10 tier applies and 5 of the 20 points are charged.
        tier(a, 1, 1, 3.0);
        tier(a, 2, 10, 5.0);
        join(a, user(mobile()));
        TtltActivity2 s = open(TtltActivity2.class, null);
        int i = rowOf(s, a);
        click(row(s, i).findViewById(R.id.btnJoin));
        AlertDialog d = joinDialog();
        assertEquals("您目前是2-10号人，收费5元，积分为20分", text(d.getWindow().getDecorView(), R.id.t1));
        View tiers = ((LinearLayout) d.findViewById(R.id.content_container)).getChildAt(0);
        assertEquals("3元\n1-1人", text(tiers, R.id.t1));
        // The tier that does not cover the next place is shown disabled.
        assertFalse(tiers.findViewById(R.id.t1).isEnabled());
        assertEquals("5元\n2-10人", text(tiers, R.id.t2));
        click(d.getButton(DialogInterface.BUTTON_POSITIVE));
        settle(() -> participants(a) == 2 && "参与人数：2".equals(text(row(s, i), R.id.txJoinNum)));
        assertEquals("我已参与", text(row(s, i), R.id.btnJoin));
        // 20 − 5 = 15, both in the store's row and, once settled, in the app's logged-in user.
        assertEquals(15.0, ((Number) me.get("integral")).doubleValue(), 0.001);
        settle(() -> Applicationc.getInstance().getLoginUser().getIntegral() == 15.0);
    }

    @Test
    public void aChargedJoinNeedsATierAndEnoughPoints() {
        Map<String, Object> me = loggedIn(mobile(), "integral", 2.0);
        // none has no tiers and gap's only tier starts at 2, so neither has a tier for place 1 and
        // both get the same toast.
        Map<String, Object> none = activity(me, "无价诗会", 25, 1, 10, "");
        Map<String, Object> gap = activity(me, "断档诗会", 25, 1, 10, "");
        tier(gap, 2, 10, 1.0);
        Map<String, Object> dear = activity(me, "高价诗会", 25, 1, 10, "");
        tier(dear, 1, 10, 5.0);
        TtltActivity2 s = open(TtltActivity2.class, null);
        for (Map<String, Object> a : new Map[]{none, gap}) {
            // Clearing the shown toasts keeps the second pass from being satisfied by the first
            // pass's toast.
            ShadowToast.reset();
            click(row(s, rowOf(s, a)).findViewById(R.id.btnJoin));
            waitForToast("暂无报名信息，请联系客服");
        }
        // dear covers place 1 at 5 points, but the user has only 2. Confirming shows a toast and
        // starts MyScoreActivity with key 1, adds no participant and leaves the points at 2.
        click(row(s, rowOf(s, dear)).findViewById(R.id.btnJoin));
        click(joinDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        waitForToast("积分不够，请先充值");
        Intent recharge = started();
        assertEquals(MyScoreActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals(1, recharge.getIntExtra(Const.KEY, -1));
        assertEquals(0, participants(dear));
        assertEquals(2.0, Applicationc.getInstance().getLoginUser().getIntegral(), 0.001);
    }
}
