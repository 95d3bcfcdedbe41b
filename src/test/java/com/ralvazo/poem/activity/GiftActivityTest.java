/*
 * Tests the gift list screen. Two users with 100 points each exchange flowers through
 * GiftBean.sendGift, and then each of GiftActivity's two pager pages must show the matching gift
 * from the viewer's side. It borrows list helpers from MyScoreActivityTest: settle waits for the
 * screen, pulled gets a page's list, and row binds one row.
 */
package com.ralvazo.poem.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.ralvazo.poem.AppTest;
import com.ralvazo.poem.R;
import com.ralvazo.poem.adapter.GiftPagerAdapter;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.GiftBean;
import com.ralvazo.poem.bean.IHttpResult;
import com.ralvazo.poem.server.Api;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.ralvazo.poem.activity.MyScoreActivityTest.pulled;
import static com.ralvazo.poem.activity.MyScoreActivityTest.row;
import static com.ralvazo.poem.activity.MyScoreActivityTest.settle;
import static com.ralvazo.poem.activity.MyScoreActivityTest.text;
import static org.junit.Assert.assertEquals;

public class GiftActivityTest extends AppTest {

    /** Sends count flowers as the flower dialogs do. */
    private static void send(BaseActivity a, long from, long to, int count) {
        // A one-element array lets the anonymous callback flag completion to waitFor; error fails
        // the test at once instead of letting it time out.
        boolean[] done = new boolean[1];
        GiftBean.sendGift(a, from + "", to + "", "1", count, "3", GiftBean.flower, "" + System.currentTimeMillis(), new IHttpResult() {
            @Override
            public void success() {
                done[0] = true;
            }

            @Override
            public void error() {
                throw new AssertionError("gift refused");
            }
        });
        waitFor(() -> done[0]);
    }

    @Test
    public void listsTheGiftsSentAndReceived() {
        long me = newUser("13709300011", "pw");
        long other = newUser("13709300012", "pw");
        Api.points(server, me, 100, "注册", "");
        Api.points(server, other, 100, "注册", "");
        // Any set-up BaseActivity can carry the login and the sends; TtltDescActivity serves as a
        // plain host.
        BaseActivity carrier = Robolectric.buildActivity(TtltDescActivity.class).setup().get();
        login(carrier, "13709300011", "pw");
        send(carrier, me, other, 2);
        send(carrier, other, me, 1);

        GiftActivity a = settle(Robolectric.buildActivity(GiftActivity.class).setup().get());
        ViewPager pager = a.findViewById(R.id.pager);
        assertEquals("谁送的我", ((GiftPagerAdapter) pager.getAdapter()).getPageTitle(1));
        // Per page: the other user's name, the description and the price, which follows the count,
        // x2 showing ￥2.0 and x1 ￥1.0.
        String[][] expected = {{"用户13709300012", "我送了鲜花x2", "￥2.0"}, {"用户13709300012", "用户13709300012送了我鲜花x1", "￥1.0"}};
        for (int page = 0; page < 2; page++) {
            ListView list = pulled(a.getSupportFragmentManager().getFragments().get(page).getView());
            // Waits until the page's adapter holds three rows; the gift is checked at index 1.
            waitFor(() -> list.getAdapter().getCount() == 3);
            View r = row(list, 1);
            assertEquals(expected[page][0], text(r, R.id.name));
            assertEquals(expected[page][1], text(r, R.id.content));
            assertEquals(expected[page][2], text(r, R.id.num));
        }
    }
}
