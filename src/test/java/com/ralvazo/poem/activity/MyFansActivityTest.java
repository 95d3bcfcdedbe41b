/*
 * Checks the fans screen and the follows screen against the test server's store. Each test writes
 * "fans" rows straight into the store, logs a user in, opens the screen and polls with settle
 * until the rows arrive. It then drives the first row's follow button and a click on that row.
 * What it reads back is the button's label, the number of follow rows in the store and the intent
 * the row click starts.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvazo.poem.Applicationc;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.bean.FocusBean;
import com.ralvazo.poem.bean.UserBean;
import com.ralvazo.poem.server.Store;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;

/** My fans and my follows. */
public class MyFansActivityTest extends ListScreenTest {

    /**
     * Writes one row meaning that from follows to: userId is the follower and focusUserId the
     * followed user, both taken from each map's id.
     */
    private void follow(Map<String, Object> from, Map<String, Object> to) {
        server.store.insert("fans", Store.row("userId", Store.num(from.get("id")), "focusUserId", Store.num(to.get("id")),
                "time", "2017-06-01 10:00:00"));
    }

    /**
     * Counts rows from follower to followed user, so a value above 1 would show a duplicate
     * follow.
     */
    private int follows(Map<String, Object> from, Map<String, Object> to) {
        return server.store.where("fans", f -> Store.num(f.get("userId")) == id(from) && Store.num(f.get("focusUserId")) == id(to)).size();
    }

    /**
     * Only the first row's button is read, which is why each test that uses it has a single row.
     */
    private static TextView button(View root) {
        return row(root, 0).findViewById(R.id.btnGuanZhu);
    }

    /**
     * Reads the last started intent, which must target screen and carry the user's id in a
     * UserBean under Const.KEY.
     */
    private static void assertOpens(Class<?> screen, Map<String, Object> user) {
        Intent i = started();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        assertEquals(id(user), ((UserBean) i.getParcelableExtra(Const.KEY)).getId());
    }

    @Test
    public void myFansAreListedAndFollowedBack() {
        Map<String, Object> fan = user("13906000201");
        Map<String, Object> me = user("13906000202");
        follow(fan, me);
        loginAs(me);
        View root = open(MyFansActivity.class, null).getWindow().getDecorView();
        settle(() -> rows(root).size() == 1);
        // On the fans screen the other user comes from getFocusUser, whereas on the follows screen
        // below it comes from getUser.
        assertEquals(id(fan), ((FocusBean) rows(root).get(0)).getFocusUser().getId());
        assertEquals(" +关注 ", button(root).getText().toString());
        button(root).performClick();
        settle(() -> "已关注".equals(button(root).getText().toString()));
        assertEquals(1, follows(me, fan));
        // A second click on a user already followed only shows the toast; the count staying at 1
        // proves no second row was written.
        button(root).performClick();
        waitForToast("已关注");
        assertEquals(1, follows(me, fan));
        clickRow(root, 0);
        assertOpens(ZmsrJjActivity.class, fan);
    }

    @Test
    public void myFollowsAreListedAndOpenTheirHall() {
        Map<String, Object> poet = user("13906000204", "hasPersonalPavilion", 1);
        Map<String, Object> me = user("13906000205");
        follow(me, poet);
        loginAs(me);
        // Waits until the logged-in user's own follow set holds the poet, so the row's button
        // starts in its followed state.
        settle(() -> Applicationc.getInstance().getLoginUser().isFocus(id(poet)));
        View root = open(MyFocusActivity.class, null).getWindow().getDecorView();
        settle(() -> rows(root).size() == 1);
        assertEquals(id(poet), ((FocusBean) rows(root).get(0)).getUser().getId());
        assertEquals("已关注", button(root).getText().toString());
        button(root).performClick();
        waitForToast("已关注");
        clickRow(root, 0);
        assertOpens(SrxqActivity.class, poet);
    }

    @Test
    public void pullingUpLoadsTheNextPage() {
        Map<String, Object> me = user("13906000206");
        // Twelve distinct fans, with numbers ending 10 to 21, so the list needs two pages.
        for (int i = 0; i < 12; i++) follow(user("139060003" + (10 + i)), me);
        loginAs(me);
        View root = open(MyFansActivity.class, null).getWindow().getDecorView();
        PullToRefreshListView list = root.findViewById(R.id.list_view);
        settle(() -> rows(root).size() == 10);
        // The first page holds ten rows; showing the footer asks for the next page, which adds the
        // last two.
        list.showFooter();
        settle(() -> rows(root).size() == 12);
    }
}
