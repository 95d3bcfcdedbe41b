/*
 * Drives the points screen's three tabs, records, recharge and cash-out, while the app talks to
 * the test server, and reads back both the views and the server's store. signIn creates a user,
 * optionally credits points and logs in. open builds the screen, settle advances the paused main
 * looper so posted work runs, and tab then finds the visible fragment of a type. A recharge leaves
 * an unpaid order that becomes paid only after a form post to the server and a success result
 * handed to the fragment. Cash-out is checked for one full submit and for the order in which its
 * checks reject bad input.
 */
package com.ralvazo.poem.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvazo.poem.AppTest;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.URL;
import com.ralvazo.poem.fragment.ChongZhiFragment;
import com.ralvazo.poem.fragment.QuXianFragment;
import com.ralvazo.poem.fragment.ScoreListFragment;
import com.ralvazo.poem.server.Api;
import com.ralvazo.poem.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import cn.beecloud.entity.BCPayResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyScoreActivityTest extends AppTest {

    /** A user with these points, logged in; returns its id. */
    private long signIn(String mobileNo, double points) {
        // Points are credited only when positive, so a user signed in with 0 has no records and a
        // balance of 0; the login runs through a separate TtltDescActivity host.
        long id = newUser(mobileNo, "pw");
        if (points > 0) Api.points(server, id, points, "注册", "注册赠送");
        login(Robolectric.buildActivity(TtltDescActivity.class).setup().get(), mobileNo, "pw");
        return id;
    }

    private static MyScoreActivity open(Intent intent) {
        return settle(Robolectric.buildActivity(MyScoreActivity.class, intent).setup().get());
    }

    /** Lets the screen's delayed starts and first layout run (the main looper's clock stands still). */
    static <T> T settle(T screen) {
        // Work delayed by more than 200 ms stays queued; the argument is returned unchanged so a
        // call can wrap a builder chain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return screen;
    }

    /**
     * Hidden fragments are skipped, so only the tab on show is found; null comes back when none
     * matches.
     */
    private static <T extends Fragment> T tab(MyScoreActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && !f.isHidden()) return type.cast(f);
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list inside the pull-to-refresh list of that screen or page; its loading rows come first and last. */
    static ListView pulled(View root) {
        return ((PullToRefreshListView) root.findViewById(R.id.list_view)).getRefreshableView();
    }

    /** The row at position as the list's adapter draws it. */
    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row on each call, so the text
        // reflects the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void recordsTabPagesAllIncomeAndSpendingUnderTheTotal() {
        long id = signIn("13709300001", 500);
        // The 500 credited at signIn minus this 30 leaves the total of 470 awaited below.
        Api.points(server, id, -30, "赠送礼物", "鲜花 x3");
        MyScoreActivity a = open(new Intent());
        ScoreListFragment records = tab(a, ScoreListFragment.class);
        assertNotNull(records);
        waitFor(() -> text(records.getView(), R.id.total).equals("总积分：470"));
        ViewPager pager = records.getView().findViewById(R.id.pager);
        // Page 0 lists both records newest first, page 1 only the credit and page 2 only the
        // spend.
        String[][] expected = {{"赠送礼物", "注册"}, {"注册"}, {"赠送礼物"}};
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page);
            settle(pager);
            ListView list = pulled(records.getChildFragmentManager().getFragments().get(page).getView());
            String[] names = expected[page];
            // The count is two more than the records because of the loading rows at both ends,
            // which is why row i + 1 holds record i.
            waitFor(() -> list.getAdapter().getCount() == names.length + 2);
            for (int i = 0; i < names.length; i++) assertEquals(names[i], text(row(list, i + 1), R.id.name));
        }

        // a user of the stand-in's data: its records add up to the points it holds
        login(a, "13800000004", "123456");
        View seeded = tab(open(new Intent()), ScoreListFragment.class).getView();
        // The total shown must equal the integral field of user 4 in the store.
        long points = Store.num(server.store.find("user", 4).get("integral"));
        waitFor(() -> text(seeded, R.id.total).equals("总积分：" + points));
    }

    @Test
    public void rechargeIsUnpaidUntilThePaymentServiceReportsItPaid() throws Exception {
        long id = signIn("13709300002", 0);
        // Passing 1 under Const.KEY opens the screen on the recharge tab.
        MyScoreActivity a = open(new Intent().putExtra(Const.KEY, 1));
        ChongZhiFragment recharge = tab(a, ChongZhiFragment.class);
        View v = recharge.getView();
        ListView tiers = v.findViewById(R.id.list);
        waitFor(() -> tiers.getAdapter() != null && v.findViewById(R.id.submit).isEnabled());
        assertEquals("10元（1000积分）", ((TextView) row(tiers, 0)).getText().toString());

        // Submitting with no tier checked stops at the selection toast, before any order is made.
        click(v.findViewById(R.id.submit));
        waitForToast("请先选择充值金额");

        tiers.setItemChecked(0, true);
        click(v.findViewById(R.id.submit));
        // The payment step fails here, yet the order row already exists with status 0 and the
        // user's points stay at 0.
        waitForToast("支付未完成：支付服务不可用，未支付");
        Map<String, Object> order = server.store.where("order", o -> Store.num(o.get("userId")) == id).get(0);
        assertEquals(0, Store.num(order.get("status")));
        assertEquals(0.0, Store.num(server.store.find("user", id).get("integral")), 0);
        assertEquals("当前积分0", text(v, R.id.balance));

        // The payment service's notice, then its paid answer to the app: both only here, in the test.
        post("order/paid", "orderId=" + order.get("orderId") + "&price=10");
        // A success result handed to the fragment makes it refresh the balance, and the 10 tier is
        // worth 1000 points.
        recharge.done(new BCPayResult(BCPayResult.RESULT_SUCCESS, 0, null, null));
        waitFor(() -> text(v, R.id.balance).equals("当前积分1000"));

        // The order list opened from the recharge tab shows the one order with its price and a
        // completed status.
        click(v.findViewById(R.id.checkOrder));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
        OrderActivity orders = settle(Robolectric.buildActivity(OrderActivity.class, next).setup().get());
        ListView list = orders.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View r = row(list, 0);
        assertEquals("订单号：" + order.get("orderId"), text(r, R.id.orderId));
        assertEquals("充值", text(r, R.id.type));
        assertEquals("￥10.0", text(r, R.id.money));
        assertEquals("已完成", text(r, R.id.status));
    }

    private static void post(String path, String form) throws Exception {
        // Sends the form as UTF-8 to the path under URL.Host, writing the values as given without
        // URL encoding; the reply must contain a code of 1.
        HttpURLConnection c = (HttpURLConnection) new java.net.URL(URL.Host + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":1"));
    }

    private static QuXianFragment cashOutTab(MyScoreActivity a) {
        // radio_03 switches to the cash-out tab; the wait covers the fragment's view being made
        // and its submit button being enabled.
        click(a.findViewById(R.id.radio_03));
        QuXianFragment f = tab(a, QuXianFragment.class);
        waitFor(() -> f.getView() != null && f.getView().findViewById(R.id.submit).isEnabled());
        return f;
    }

    /** Picks the first bank of the list dialog; returns the card number dialog that follows. */
    private static AlertDialog pickBank(View v) {
        click(v.findViewById(R.id.card));
        ListView banks = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list);
        banks.performItemClick(banks.getChildAt(0), 0, 0);
        // One second of looper time lets the bank list close and the card dialog open, so the
        // latest dialog is the card one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void fill(View v, int id, String text) {
        ((EditText) v.findViewById(id)).setText(text);
    }

    @Test
    public void cashOutToABankCardSpendsThePointsAndOpensTheRecords() {
        long id = signIn("13709300003", 500);
        MyScoreActivity a = open(new Intent());
        View v = cashOutTab(a).getView();
        // 500 points show as 5.00, so 100 points make one unit of money.
        assertEquals("当前积分500,可兑换5.00元，", text(v, R.id.balance));

        AlertDialog cardDialog = pickBank(v);
        fill(cardDialog.getWindow().getDecorView(), R.id.card, "6222000011112222");
        cardDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the card dialog is confirmed, the card field shows the first bank's name followed
        // by the number in brackets.
        assertEquals("中国建设银行(6222000011112222)", text(v, R.id.card));

        fill(v, R.id.accountInput, "李明");
        // An amount of 2 costs 200 points: 500 − 200 leaves the 300 and the 3.00 checked below.
        fill(v, R.id.amount, "2");
        fill(v, R.id.mobileInput, "13709300003");
        click(v.findViewById(R.id.submit));
        waitForToast("成功提交申请");
        Map<String, Object> e = server.store.where("exchange", x -> Store.num(x.get("userId")) == id).get(0);
        // The first bank's code is stored, and status 0 is the pending state that the record list
        // shows.
        assertEquals("CCB", e.get("bankCode"));
        assertEquals(0, Store.num(e.get("status")));
        assertEquals(300.0, Store.num(server.store.find("user", id).get("integral")), 0);
        assertEquals("当前积分300,可兑换3.00元，", text(v, R.id.balance));

        // The one-slot array lets the lambda keep the intent it polled for.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        ExchangeResultActivity records = settle(Robolectric.buildActivity(ExchangeResultActivity.class, next[0]).setup().get());
        ListView list = records.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View r = row(list, 0);
        assertEquals("6222000011112222", text(r, R.id.account));
        assertEquals("￥2", text(r, R.id.money));
        assertEquals("审核中", text(r, R.id.status));
        // The record's time is shown exactly as stored.
        assertEquals(e.get("time"), text(r, R.id.time));
    }

    @Test
    public void cashOutChecksRunInTheCodesOrder() {
        // Each step fixes the previous rejection and submits again, so each expected message shows
        // which check runs next.
        long id = signIn("13709300004", 500);
        View v = cashOutTab(open(new Intent())).getView();
        click(v.findViewById(R.id.submit));
        waitForToast("请先输入兑换金额");
        // A lone "." counts as no amount; the toast history is reset because the same text is
        // expected again.
        fill(v, R.id.amount, ".");
        ShadowToast.reset();
        click(v.findViewById(R.id.submit));
        waitForToast("请先输入兑换金额");
        // 201 is over the daily limit of 200 named in the toast.
        fill(v, R.id.amount, "201");
        click(v.findViewById(R.id.submit));
        waitForToast("您今天剩余的取现额度为200.0");
        // 6 is over the 5.00 that 500 points are worth.
        fill(v, R.id.amount, "6");
        click(v.findViewById(R.id.submit));
        waitForToast("取现金额超过零钱余额");
        fill(v, R.id.amount, "1");
        click(v.findViewById(R.id.submit));
        // With a valid amount, the next check is the mobile field, which reports by setting its
        // error rather than by a toast.
        assertNotNull(((EditText) v.findViewById(R.id.mobileInput)).getError());
        fill(v, R.id.mobileInput, "13709300004");
        click(v.findViewById(R.id.submit));
        waitForToast("请先选择银行");
        // Cancelling the card dialog leaves a bank chosen but no card number.
        pickBank(v).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        click(v.findViewById(R.id.submit));
        waitForToast("请先输入银行卡号");
        AlertDialog cardDialog = pickBank(v);
        cardDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming with an empty number keeps the dialog open.
        assertTrue(cardDialog.isShowing());
        fill(cardDialog.getWindow().getDecorView(), R.id.card, "6222000011112222");
        cardDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(v.findViewById(R.id.submit));
        assertNotNull(((EditText) v.findViewById(R.id.accountInput)).getError());
        // Switching to either of the other two payout modes makes the check ask for that mode's
        // own input field.
        click(v.findViewById(R.id.zhifubao));
        click(v.findViewById(R.id.submit));
        assertNotNull(((EditText) v.findViewById(R.id.aliInput)).getError());
        click(v.findViewById(R.id.weixin));
        click(v.findViewById(R.id.submit));
        assertNotNull(((EditText) v.findViewById(R.id.weixinInput)).getError());
        // After a second of looper time, no failed attempt may have written an exchange row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(server.store.where("exchange", x -> Store.num(x.get("userId")) == id).isEmpty());
    }
}
