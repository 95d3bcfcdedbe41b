/*
 * Tests the performance list, its search and the user's own performances, reading each screen's
 * adapter and pull-to-refresh list directly. Performances are created through inherited helpers
 * and praise rows are written straight into the store, so the counter on a row can be checked
 * against a known count. Tapping a row must start the player with that performance as a parcelable
 * under Const.KEY.
 */
package com.ralvazo.poem.activity;

import android.view.View;
import android.widget.GridView;

import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.YiYan;
import com.ralvazo.poem.server.Store;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

/** The performances, their search and my performances. */
public class PerformanceHubTest extends HubTest {

    private static int id(YiYan y) {
        return y.getId();
    }

    /**
     * Reads the next started player intent and returns the id of the performance it carries.
     */
    private static int played(android.app.Activity a) {
        return ((YiYan) next(a, SgyyPlayActivity.class).getParcelableExtra(Const.KEY)).getId();
    }

    @Test
    public void performancesShowTheBannerAndCountersAndOpenThePlayerSearchAndRecorder() {
        BaseActivity host = host();
        long other = user(null, 0, 0);
        YiYan mine = performance(host, user(host, 0, 0));
        // A praise row from another user on module "4" makes the row's counter read 1.
        server.store.insert("praise", Store.row("userId", other, "moduleId", "4", "themeId", mine.getId(), "time", "t"));
        SgyyActivity a = screen(SgyyActivity.class);
        GridView grid = a.mList.getRefreshableView();
        // The wait covers both the list's first page and a banner with one page per picture of
        // module "4".
        waitFor(() -> a.mAdapter.getCount() > 0 && bannerPages(a) == bannerPictures("4"));
        assertEquals(id(mine), a.mAdapter.getItem(0).getId());
        assertEquals("1", text(row(grid, 0), R.id.zan));
        tap(grid, 0);
        assertEquals(id(mine), played(a));
        click(a.findViewById(R.id.btnRight));
        next(a, SearchSgyyActivity.class);
        // The play button opens the recorder for a take without accompaniment.
        click(a.findViewById(R.id.btnPlay));
        next(a, WuBanZhouActivity.class);
    }

    @Test
    public void aPerformanceRowTakesTheCountersThePlayerPostsWhenItCloses() {
        BaseActivity host = host();
        performance(host, user(host, 0, 0));
        SgyyActivity a = screen(SgyyActivity.class);
        GridView grid = a.mList.getRefreshableView();
        waitFor(() -> a.mAdapter.getCount() > 0);
        tap(grid, 0);
        // The player is built from the intent that the tap started.
        ActivityController<SgyyPlayActivity> player = screen(SgyyPlayActivity.class, next(a, SgyyPlayActivity.class));
        click(player.get().findViewById(R.id.btnZan));
        waitForToast("点赞成功");
        player.pause().stop().destroy();
        // The player is already destroyed here, so it is taken out of opened.
        opened.remove(player);
        // The row shows the new count without the list being reloaded.
        assertEquals("1", text(row(grid, 0), R.id.zan));
    }

    @Test
    public void searchFindsPerformancesByTitleOrAuthorAndATapOpensThePlayer() {
        BaseActivity host = host();
        YiYan theirs = performance(host, user(host, 0, 0));
        // The nanoTime suffix keeps the title unique, so the title search matches this performance
        // only.
        String title = "春晓" + System.nanoTime();
        server.store.find("yiyan", theirs.getId()).put("title", title);
        // The author's default name, built from its mobile number, is the term for the search by
        // author.
        String nick = "用户" + server.store.find("user", theirs.getUserId().getId()).get("mobileNo");
        SearchSgyyActivity a = screen(SearchSgyyActivity.class);
        pullDown(a.mList); // with the box still empty
        search(a, nick);
        waitFor(() -> a.mAdapter.getCount() == 1);
        search(a, title);
        waitFor(() -> a.mAdapter.getCount() == 1);
        assertEquals(id(theirs), a.yiyans.get(0).getId());
        tap(a.mList.getRefreshableView(), 0);
        assertEquals(id(theirs), played(a));
        // An empty query stops at a toast.
        search(a, "");
        waitForToast("查询条件不能为空");
    }

    @Test
    public void myPerformancesAreTheLoginUsersWithCountersAndOpenThePlayer() {
        BaseActivity host = host();
        long other = user(null, 0, 0);
        // Another user's performance, which must not appear on the own list.
        performance(host, other);
        YiYan mine = performance(host, user(host, 0, 0));
        server.store.insert("praise", Store.row("userId", other, "moduleId", "4", "themeId", mine.getId(), "time", "t"));
        MyYanYiActivity a = screen(MyYanYiActivity.class);
        waitFor(() -> a.mAdapter.getCount() == 1);
        assertEquals("1", text(row(a.mList.getRefreshableView(), 0), R.id.zan));
        tap(a.mList.getRefreshableView(), 0);
        assertEquals(id(mine), played(a));
    }

    @Test
    public void myPerformancesAreEmptyWithoutALogin() {
        MyYanYiActivity a = screen(MyYanYiActivity.class);
        // Without a login, the empty view shows and the adapter stays empty.
        waitFor(() -> a.empty.getVisibility() == View.VISIBLE);
        assertEquals(0, a.mAdapter.getCount());
    }
}
