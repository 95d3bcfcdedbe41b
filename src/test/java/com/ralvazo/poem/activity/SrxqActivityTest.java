/*
 * Tests the poet's home screen SrxqActivity, which is opened with a UserBean for a poet seeded in
 * the store. The screen shows the poet's name and counts, plus three tabs of works: poems,
 * recitations and performances. The tests tap the first work in each tab, follow and unfollow the
 * poet, and open the introduction and message screens. tapFirst switches to a tab, finds its
 * fragment and waits for the first item, then clicks it and returns the Intent that was started.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralvazo.poem.Applicationc;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.bean.LangSongBean;
import com.ralvazo.poem.bean.UserBean;
import com.ralvazo.poem.bean.YiYan;
import com.ralvazo.poem.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SrxqActivityTest extends WorkTest {

    private SrxqActivity open(long poet) {
        // The poet reaches the screen as a UserBean built by bean(), placed under Const.KEY.
        return Robolectric.buildActivity(SrxqActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SrxqActivity.class).putExtra(Const.KEY, bean(poet))).setup().get();
    }

    /** Shows tab i and taps the first work in it once it has loaded; returns the screen it starts. */
    private Intent tapFirst(SrxqActivity a, int i, Class<? extends Fragment> tab) {
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(i);
        settle();
        Fragment f = null;
        // Keeps the last fragment of the requested class in the manager's list as the tab to use.
        for (Fragment x : a.getSupportFragmentManager().getFragments()) if (tab.isInstance(x)) f = x;
        // Tab 2 is a grid without a header, so its first work sits at position 0. The list tabs
        // put their first work at position 1.
        AbsListView list = (AbsListView) ((PullToRefreshBase<?>) f.getView().findViewById(i == 2 ? R.id.grid_view : R.id.list_view)).getRefreshableView();
        int first = i == 2 ? 0 : 1;
        // Waits until the first work's position exists and holds a non-null item, because the tab
        // loads asynchronously.
        waitFor(() -> list.getCount() > first && list.getAdapter().getItem(first) != null);
        settle();
        try {
            Thread.sleep(310);
        } catch (InterruptedException e) {
            // The interruption is rethrown as an AssertionError, so the helper needs no throws
            // clause.
            throw new AssertionError(e);
        }
        // Clicks the child view at the same position as the item, as a real tap on that row would.
        list.performItemClick(list.getChildAt(first), first, first);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void showsThePoetAndTheirPoems() {
        long poet = user(0, 1);
        // One fans row points at the poet, so the header must read 1 fan and 0 followed.
        server.store.insert("fans", Store.row("userId", user(0, 0), "focusUserId", poet));
        long pid = poem(poet, "静夜思");
        loginAs(user(0, 0));
        SrxqActivity a = open(poet);
        String nick = (String) server.store.find("user", poet).get("nickName");
        assertEquals(nick + "的主页", text(a, R.id.txTitle));
        assertEquals(nick, text(a, R.id.name));
        assertEquals("1粉丝", text(a, R.id.fans));
        assertEquals("0TA关注的", text(a, R.id.guanzhu));
        Intent poemScreen = tapFirst(a, 0, com.ralvazo.poem.fragment.ShiRenDetailYcsgFragment.class);
        assertEquals(PoemDetailActivity.class.getName(), poemScreen.getComponent().getClassName());
        // The poem screen receives the poem id as an int extra, not as a bean.
        assertEquals(pid, poemScreen.getIntExtra(Const.KEY, 0));
    }

    @Test
    public void recitationAndPerformanceTabsOpenTheirWorks() {
        long poet = user(0, 1);
        // The recitation and the performance are inserted with empty file and video URLs. Only
        // their ids are compared. An audit status of "1" is what lets the performance appear in
        // its tab.
        long rid = Store.num(server.store.insert("poetryRead", Store.row("userId", poet, "title", "朗诵一",
                "time", "2024-01-01 10:00:00", "author", "李白", "mins", 1, "fileUrl", "", "lyricId", "")).get("id"));
        long yid = Store.num(server.store.insert("yiyan", Store.row("userId", poet, "title", "艺演一",
                "time", "2024-01-01 10:00:00", "content", "", "picUrl", "", "videoUrl", "", "auditStatus", "1")).get("id"));
        loginAs(user(0, 0));
        SrxqActivity a = open(poet);
        Intent recitation = tapFirst(a, 1, com.ralvazo.poem.fragment.ShiRenDetailSglsFragment.class);
        assertEquals(LangSongPlayActivity.class.getName(), recitation.getComponent().getClassName());
        assertEquals(rid, ((LangSongBean) recitation.getParcelableExtra(Const.KEY)).getId());
        Intent performance = tapFirst(a, 2, com.ralvazo.poem.fragment.ShiRenDetailYiyanFragment.class);
        assertEquals(SgyyPlayActivity.class.getName(), performance.getComponent().getClassName());
        assertEquals(yid, ((YiYan) performance.getParcelableExtra(Const.KEY)).getId());
    }

    @Test
    public void thePerformancesPageLoadsAgainWhenItsViewIsMadeAgain() {
        long poet = user(0, 1);
        server.store.insert("yiyan", Store.row("userId", poet, "title", "艺演二", "time", "2024-01-01 10:00:00",
                "content", "", "picUrl", "", "videoUrl", "", "auditStatus", "1"));
        loginAs(user(0, 0));
        SrxqActivity a = open(poet);
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(2);
        settle();
        // Waits for the single performance before the view is made again, so the second wait shows
        // a reload rather than the first load.
        waitFor(() -> performances(a).getCount() == 1);
        remakePage(a, 2);
        waitFor(() -> performances(a).getCount() == 1);
    }

    /** The grid of the performances tab, as its view stands now. */
    private static AbsListView performances(SrxqActivity a) {
        // Looks the grid up again on every call, because remaking the page replaces the view that
        // an earlier reference would point to.
        return ((PullToRefreshBase<?>) pageFragment(a, 2).getView().findViewById(R.id.grid_view)).getRefreshableView();
    }

    @Test
    public void followThenUnfollow() {
        long poet = user(0, 1), me = user(0, 0);
        loginAs(me);
        SrxqActivity a = open(poet);
        TextView button = a.findViewById(R.id.btnGuanZhu);
        // The label keeps its surrounding spaces, and the comparisons below rely on them.
        assertEquals("   +关注   ", button.getText().toString());
        click(button);
        waitFor(() -> "取消关注".equals(button.getText().toString()));
        // Following must update the logged-in user's own follow state as well as the fans table on
        // the server.
        assertTrue(Applicationc.getInstance().getLoginUser().isFocus((int) poet));
        assertEquals(1, server.store.where("fans", f -> Store.num(f.get("userId")) == me && Store.num(f.get("focusUserId")) == poet).size());
        click(button);
        waitFor(() -> "   +关注   ".equals(button.getText().toString()));
        assertFalse(Applicationc.getInstance().getLoginUser().isFocus((int) poet));
        // Unfollowing removes this user's fans row, leaving no rows for this user at all.
        assertTrue(server.store.where("fans", f -> Store.num(f.get("userId")) == me).isEmpty());
    }

    @Test
    public void introAndMessageOpenTheirScreens() {
        long poet = user(0, 1);
        loginAs(user(0, 0));
        SrxqActivity a = open(poet);
        click(a.findViewById(R.id.txRight));
        Intent intro = shadowOf(a).getNextStartedActivity();
        assertEquals(ZmsrJjActivity.class.getName(), intro.getComponent().getClassName());
        // Both the introduction screen and the message screen receive the poet as a UserBean under
        // Const.KEY.
        assertEquals(poet, ((UserBean) intro.getParcelableExtra(Const.KEY)).getId());
        click(a.findViewById(R.id.btnMsg));
        Intent msg = shadowOf(a).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), msg.getComponent().getClassName());
        assertEquals(poet, ((UserBean) msg.getParcelableExtra(Const.KEY)).getId());
    }

    @Test
    public void withoutAPoetTheScreenCloses() {
        // A screen that finishes in onCreate goes straight to onDestroy.
        ActivityController<SrxqActivity> c = Robolectric.buildActivity(SrxqActivity.class).create();
        assertTrue(c.get().isFinishing());
        c.destroy();
    }
}
