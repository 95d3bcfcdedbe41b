/*
 * Tests the readable-works list and its search screen against the test server's kedu table, whose
 * three seeded works the list waits for. Each row's download button drives the app-wide
 * DownloadManager. One tap queues a download, and a tap while it runs stops it. A tap after a stop
 * or an error starts it again, and a tap once the local file exists opens ReadPoemActivity.
 * Because the manager outlives a test, noDownloads clears its records first; tests that add works
 * remove them in finally so the seeded count stays three.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvazo.poem.AppTest;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.KeDuBean;
import com.ralvazo.poem.download.DownloadManager;
import com.ralvazo.poem.download.DownloadState;
import com.ralvazo.poem.server.Outage;
import com.ralvazo.poem.server.Store;
import com.ralvazo.poem.utils.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class KeDuActivityTest extends AppTest {

    /** The download records outlive a test (the manager is the app's one): none at the start. */
    @Before
    public void noDownloads() throws Exception {
        // Each record is keyed by the work's fileUrl plus .mp3, so this clears any record left for
        // every work in the table.
        for (Map<String, Object> work : server.store.table("kedu")) {
            DownloadManager.getInstance().removeDownload(work.get("fileUrl") + ".mp3");
        }
    }

    private <T extends BaseActivity> T open(Class<T> screen) {
        T a = Robolectric.buildActivity(screen).setup().get();
        // The clock's low digits vary the mobile between opens, so each open registers and logs in
        // its own user.
        String mobile = "1394" + (System.nanoTime() % 10000000);
        newUser(mobile, "pw");
        login(a, mobile, "pw");
        return a;
    }

    /** The row of that title, once the list has laid its rows out. */
    private static View row(ListView list, String title) {
        // Lets the main looper run 100 ms of layout first; only rows laid out as children are
        // searched, so a title outside the visible rows is not found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.title);
            // Returns the row's download button, not the row; callers take getParent() for the row
            // itself.
            if (t != null && title.equals(t.getText().toString())) return list.getChildAt(i).findViewById(R.id.btnDownLoad);
        }
        throw new AssertionError("no row " + title);
    }

    /** A readable work with neither track nor sample, stored on the stand-in. */
    private Map<String, Object> trackless(String title, String author) {
        return server.store.insert("kedu", Store.row("title", title, "upAuthor", Store.row("nickName", "编辑"),
                "author", author, "mins", 0, "downloadCount", 0, "fileUrl", "", "fileList", new ArrayList<>(),
                "samplefileUrl", "", "samplefileList", new ArrayList<>()));
    }

    private static KeDuBean bean(View button) {
        // The button's parent carries a DownloadViewHolder as its tag, which holds the bound
        // KeDuBean.
        return ((com.ralvazo.poem.download.DownloadViewHolder) ((View) button.getParent()).getTag()).getKeDuBean();
    }

    @Test
    public void downloadsTheTrackThenOpensTheReader() {
        KeDuActivity a = open(KeDuActivity.class);
        waitFor(() -> a.mAdapter.getCount() == 3);
        long before = Store.num(server.store.find("kedu", 1).get("downloadCount"));
        View btn = row(a.mList.getRefreshableView(), "静夜思");
        click(btn);
        waitFor(bean(btn)::hasLocalFile);
        // A finished download raises the stored downloadCount of work 1 by exactly one.
        assertEquals(before + 1, Store.num(server.store.find("kedu", 1).get("downloadCount")));
        // With the file now local, the same button opens the reader with the work under Const.KEY.
        click(btn);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ReadPoemActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("静夜思", ((KeDuBean) next.getParcelableExtra(Const.KEY)).getTitle());
    }

    @Test
    public void aTapWhileDownloadingStopsItAndTheNextResumesIt() throws Exception {
        KeDuActivity a = open(KeDuActivity.class);
        waitFor(() -> a.mAdapter.getCount() == 3);
        View btn = row(a.mList.getRefreshableView(), "登鹳雀楼");
        String label = bean(btn).getFileName();
        Thread.sleep(310);
        // A bare performClick leaves the looper unrun, so the state is read while the download is
        // still WAITING.
        btn.performClick();
        assertEquals(DownloadState.WAITING, DownloadManager.getInstance().getDownloadInfo(label).getState());
        click(btn);
        waitFor(() -> true);
        // The second tap stopped it before any local file was written.
        assertEquals(DownloadState.STOPPED, DownloadManager.getInstance().getDownloadInfo(label).getState());
        assertFalse(bean(btn).hasLocalFile());
        click(btn);
        waitFor(bean(btn)::hasLocalFile);
        assertEquals(DownloadState.FINISHED, DownloadManager.getInstance().getDownloadInfo(label).getState());
    }

    @Test
    public void aFailedDownloadStartsAgainOnTheNextTap() {
        KeDuActivity a = open(KeDuActivity.class);
        waitFor(() -> a.mAdapter.getCount() == 3);
        View btn = row(a.mList.getRefreshableView(), "登鹳雀楼");
        String label = bean(btn).getFileName();
        // Deletes any file left from an earlier test, so the tap downloads instead of opening the
        // reader.
        new File(FileUtil.getLocalFile(label)).delete();
        // The Outage makes that path answer 500 until closed, so the download ends in ERROR; once
        // try-with-resources closes it, the next tap succeeds.
        try (Outage down = new Outage(server, "/resource/byModuleAndTheme", 500, "")) {
            click(btn);
            waitFor(() -> DownloadManager.getInstance().getDownloadInfo(label).getState() == DownloadState.ERROR);
        }
        click(btn);
        waitFor(bean(btn)::hasLocalFile);
    }

    @Test
    public void aWorkWithoutTrackCannotBeDownloaded() {
        Map<String, Object> work = trackless("无声", "佚名");
        try {
            KeDuActivity a = open(KeDuActivity.class);
            // The trackless work makes four rows; with an empty fileUrl and fileList its tap only
            // toasts and starts nothing.
            waitFor(() -> a.mAdapter.getCount() == 4);
            click(row(a.mList.getRefreshableView(), "无声"));
            waitForToast("无法下载背景音乐");
            assertNull(shadowOf(a).getNextStartedActivity());
        } finally {
            // Removed in finally so later tests see the three seeded works again.
            server.store.table("kedu").remove(work);
        }
    }

    @Test
    public void searchFindsWorksByAuthorAndRefusesAnEmptyQuery() {
        SearchKdzpActivity a = open(SearchKdzpActivity.class);
        // An empty query is refused with a toast and leaves the adapter empty.
        click(a.findViewById(R.id.btnRight));
        waitForToast("查询条件不能为空");
        assertEquals(0, a.mAdapter.getCount());
        pullDown(a.mList); // with the box still empty
        ((EditText) a.findViewById(R.id.search)).setText("李白");
        click(a.findViewById(R.id.btnRight));
        waitFor(() -> a.mAdapter.getCount() > 0);
        // Searching by author matches exactly one seeded work.
        assertEquals(1, a.mAdapter.getCount());
        assertEquals("静夜思", a.mAdapter.getItem(0).getTitle());
        View line = (View) row(a.mList.getRefreshableView(), "静夜思").getParent();
        // The row shows the author after a 文: prefix.
        assertEquals("文:李白", ((TextView) line.findViewById(R.id.wen)).getText().toString());
    }

    @Test
    public void aRefusedSearchLeavesTheLastOneToPageOn() {
        String author = "作者" + System.nanoTime();
        List<Map<String, Object>> works = new ArrayList<>();
        // Eleven works by one fresh author; the first search loads ten of them, so the eleventh
        // needs a second page.
        for (int i = 0; i < 11; i++) {
            works.add(trackless("诗" + i, author));
        }
        try {
            SearchKdzpActivity a = open(SearchKdzpActivity.class);
            ((EditText) a.findViewById(R.id.search)).setText(author);
            click(a.findViewById(R.id.btnRight));
            waitFor(() -> a.mAdapter.getCount() == 10);
            ((EditText) a.findViewById(R.id.search)).setText("");
            click(a.findViewById(R.id.btnRight));
            waitForToast("查询条件不能为空");
            a.mList.showFooter();
            waitFor(() -> a.mAdapter.getCount() > 10);
            assertEquals(11, a.mAdapter.getCount());
        } finally {
            server.store.table("kedu").removeAll(works);
        }
    }
}
