/*
 * Drives the recitation hub and the screens it leads to under Robolectric, against the in-process
 * server that HubTest supplies. Each test seeds rows through helpers such as user and recitation,
 * or straight into server.store, and then opens a screen with screen(). It polls with waitFor or
 * ListScreenTest.settle until the asynchronous loads have reached the adapter. The started screens
 * are read back with next(), which hands over the Intent so that its parcelable extra can be
 * checked against the seeded row.
 */
package com.ralvazo.poem.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.EventAction;
import com.ralvazo.poem.bean.KeDuBean;
import com.ralvazo.poem.bean.LangSongBean;
import com.ralvazo.poem.fragment.KeDuFragment;
import com.ralvazo.poem.fragment.LangSongFragment;
import com.ralvazo.poem.server.Store;
import com.ralvazo.poem.utils.FileUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The recitation hub with its two pages, the recitation search and my recitations. */
public class RecitationHubTest extends HubTest {

    @Test
    public void hubShowsItsBannerAndTwoTabsAndSearchesTheTabShown() {
        SglsActivity a = screen(SglsActivity.class);
        // The banner loads asynchronously, so the test waits until its page count matches the
        // number of pictures the store holds under key "5".
        waitFor(() -> bannerPages(a) == bannerPictures("5"));
        ViewPager pager = a.findViewById(R.id.pager);
        assertEquals("朗诵作品", pager.getAdapter().getPageTitle(0));
        assertEquals("可读作品", pager.getAdapter().getPageTitle(1));
        // The right button starts a different search screen depending on the page shown: page 0
        // starts the recitation search, and page 1 starts the readable-works search.
        click(a.findViewById(R.id.btnRight));
        next(a, SearchSglsActivity.class);
        pager.setCurrentItem(1);
        click(a.findViewById(R.id.btnRight));
        next(a, SearchKdzpActivity.class);
    }

    @Test
    public void recitationsPageShowsTheNewestFirstAndARowOpensThePlayer() {
        BaseActivity host = host();
        // The recitation is inserted before the screen opens, so it is the newest row and must
        // come back as adapter item 0.
        LangSongBean mine = recitation(host, user(host, 0, 0));
        SglsActivity a = screen(SglsActivity.class);
        ListView list = page(a, LangSongFragment.class);
        ListScreenTest.settle(() -> rows(list).getCount() > 0);
        assertEquals(mine.getId(), ((LangSongBean) rows(list).getItem(0)).getId());
        // Tapping list position 1 opens the same recitation that adapter item 0 holds, so list
        // positions run one ahead of adapter rows.
        tap(list, 1);
        assertEquals(mine.getId(), ((LangSongBean) next(a, LangSongPlayActivity.class).getParcelableExtra(Const.KEY)).getId());
    }

    @Test
    public void worksPageOpensTheReaderForATrackOnTheDeviceAndNothingElse() throws Exception {
        // Deletes every readable work's local file first, so that the one file created next is the
        // only track on the device.
        for (Map<String, Object> w : server.store.table("kedu")) new File(FileUtil.getLocalFile(w.get("fileUrl") + ".mp3")).delete();
        // Creates an empty file at the local path of the work titled 静夜思, which the loop below
        // treats as the only work already on the device.
        File track = new File(FileUtil.getLocalFile("kedu1track.mp3"));
        track.getParentFile().mkdirs();
        track.createNewFile();
        SglsActivity a = screen(SglsActivity.class);
        ListView list = page(a, KeDuFragment.class);
        // The check needs at least three works loaded, so that both cases occur: the row with a
        // local track and rows without one.
        ListScreenTest.settle(() -> rows(list).getCount() >= 3);
        for (int i = 0; i < rows(list).getCount(); i++) {
            View row = row(list, i);
            // The same download button opens the reader only when the track is already local; for
            // any other row it must start no screen.
            click(row.findViewById(R.id.btnDownLoad));
            if ("静夜思".equals(text(row, R.id.title))) {
                assertEquals("静夜思", ((KeDuBean) next(a, ReadPoemActivity.class).getParcelableExtra(Const.KEY)).getTitle());
            } else {
                assertNull(shadowOf(a).getNextStartedActivity());
            }
        }
        // The row of the track on the device, scrolled away and reused for a work without one.
        int local = 0;
        while (!"静夜思".equals(((KeDuBean) rows(list).getItem(local)).getTitle())) local++;
        // Binds a different work into the view of the local-track row, passing that row as
        // convertView. This imitates a recycled row. The index is 1 when the local work is item 0
        // and 0 otherwise, so the bound work always lacks a track.
        View reused = rows(list).getView(local == 0 ? 1 : 0, row(list, local), list);
        click(reused.findViewById(R.id.btnDownLoad));
        // The button must follow the work bound last, not the file of the work the view first
        // showed.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void searchFindsRecitationsByTitleOrAuthorTenAPageAndOpensThePlayer() {
        BaseActivity host = host();
        long reciter = user(null, 0, 0);
        // The nanoTime suffix keeps the query unique, so recitations left by other tests cannot
        // match it.
        String token = "夜" + System.nanoTime();
        // Eleven matches fill one page of ten, with exactly one left over for the second page.
        for (int i = 0; i < 11; i++) recitation(reciter, token + i);
        SearchSglsActivity a = screen(SearchSglsActivity.class);
        search(a, token);
        waitFor(() -> a.mAdapter.getCount() == 10);
        // Showing the footer asks for the next page, which must add the eleventh match to the ten
        // already shown.
        a.mList.showFooter();
        waitFor(() -> a.mAdapter.getCount() == 11);

        long other = user(host, 0, 0);
        LangSongBean theirs = recitation(host, other);
        // A query built from the other user's mobile number must match only the one recitation
        // seeded for that user.
        search(a, "用户" + server.store.find("user", other).get("mobileNo"));
        waitFor(() -> a.mAdapter.getCount() == 1);
        tap(a.mList.getRefreshableView(), 1);
        assertEquals(theirs.getId(), ((LangSongBean) next(a, LangSongPlayActivity.class).getParcelableExtra(Const.KEY)).getId());
    }

    @Test
    public void searchRefusesAnEmptyQuery() {
        SearchSglsActivity a = screen(SearchSglsActivity.class);
        // An empty query must raise the empty-query toast and leave the adapter with no rows.
        search(a, "");
        waitForToast("查询条件不能为空");
        assertEquals(0, a.mAdapter.getCount());
        // A pull-down while the box is still empty must not stop the later search from working.
        pullDown(a.mList); // with the box still empty
        search(a, "春晓");
        waitFor(() -> a.mAdapter.getCount() > 0);
    }

    @Test
    public void myRecitationsCarryTheirCountersAndFollowTheCommentsAndThePlayer() {
        BaseActivity host = host();
        long other = user(null, 0, 0);
        recitation(host, other);
        LangSongBean mine = recitation(host, user(host, 0, 0));
        // Adds one praise from another user on this recitation, so the praise counter starts at 1
        // instead of 0.
        server.store.insert("praise", Store.row("userId", other, "moduleId", "5", "themeId", mine.getId(), "time", "t"));
        MyReadPoemActivity a = screen(MyReadPoemActivity.class);
        ListView list = a.mList.getRefreshableView();
        waitFor(() -> a.mAdapter.getCount() == 1);
        assertEquals("1", text(row(list, 0), R.id.icon1));

        // The refresh event carries the new comment count 4 for this recitation's id. The
        // assertion follows the post directly, so the row must update without waiting.
        EventBus.getDefault().post(new EventAction("key_langsong_refresh", 4, mine.getId()));
        assertEquals("4", text(row(list, 0), R.id.icon5));

        tap(list, 1);
        ActivityController<LangSongPlayActivity> player = screen(LangSongPlayActivity.class, next(a, LangSongPlayActivity.class));
        // A praise sent from the player raises the count stored on the server from 1 to 2.
        click(player.get().findViewById(R.id.btnZan));
        waitForToast("点赞成功");
        // The test destroys the player itself and then takes it out of opened. The list row must
        // already show 2 once the player is gone.
        player.pause().stop().destroy();
        opened.remove(player);
        assertEquals("2", text(row(list, 0), R.id.icon1));
    }

    @Test
    public void myRecitationsAreEmptyWithoutALogin() {
        MyReadPoemActivity a = screen(MyReadPoemActivity.class);
        // With no logged-in user, the screen must end with its empty view visible and no rows.
        waitFor(() -> a.empty.getVisibility() == View.VISIBLE);
        assertEquals(0, a.mAdapter.getCount());
    }
}
