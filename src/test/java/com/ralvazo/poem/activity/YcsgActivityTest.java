/*
 * Tests the original-poem screens against the server's store: rows are inserted into its "poem"
 * table, a screen is opened, and each test waits with settle until a page's list shows the
 * expected titles. Only then does it click rows, the author area or toolbar buttons and check the
 * intent started. Pages are found by poem type id, so a poem appears only on the page of its type.
 * The search and my-poems screens are read with the same titles helper. One test opens the detail
 * and comment screens over the list to show that a row's counts follow changes made there.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.bean.PoemBean;
import com.ralvazo.poem.bean.UserBean;
import com.ralvazo.poem.server.Store;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Original poems: the browse screen, its search, and my poems. */
public class YcsgActivityTest extends ListScreenTest {

    /**
     * Stores an approved poem ("auditStatus" "1") with a fixed time and empty media fields. Pairs
     * in more override these defaults because putAll runs after them; for example, passing
     * "auditStatus", "0" leaves the poem pending. Returns the stored row, whose id the tests
     * compare against.
     */
    private Map<String, Object> poem(Map<String, Object> author, String type, String title, String content, Object... more) {
        Map<String, Object> p = Store.row("userId", Store.num(author.get("id")), "title", title, "time", "2017-06-01 10:00:00",
                "intro", "", "content", content, "typeId", type, "picUrl", "", "videoUrl", "", "explains", "", "auditStatus", "1");
        p.putAll(Store.row(more));
        return server.store.insert("poem", p);
    }

    /**
     * Lists a page's row titles in order. A null root, for a page not yet made, gives an empty
     * list, so settle conditions stay false instead of throwing.
     */
    static List<String> titles(View root) {
        List<String> l = new ArrayList<>();
        if (root != null) for (Object p : rows(root)) l.add(((PoemBean) p).getTitle());
        return l;
    }

    @Test
    public void showsTheBannerAndThePoemsOfEachTypeAndOpensThem() {
        // canWritePoetry 1 is what lets the write button at the end of this test be clicked.
        Map<String, Object> me = loggedIn("13906000001", "canWritePoetry", 1);
        poem(me, "10", "春江六甲", "<p>江水</p>");
        Map<String, Object> ci = poem(me, "29", "秋山六甲", "<p>山色</p>");
        YcsgActivity a = open(YcsgActivity.class, null);
        // The type 10 page fills first. The type 29 poem is absent from it and appears only on its
        // own page. The banner check waits until the page count equals the pictures stored for
        // "3".
        settle(() -> titles(page(a, 10)).contains("春江六甲"));
        assertFalse(titles(page(a, 10)).contains("秋山六甲"));
        settle(() -> bannerPages(a) == bannerPictures("3"));
        ViewPager pager = a.findViewById(R.id.pager);
        assertEquals("诗评论", pager.getAdapter().getPageTitle(3));

        pager.setCurrentItem(2);
        settle(() -> titles(page(a, 29)).contains("秋山六甲"));
        // The row index comes from the titles list, and the detail intent must carry the clicked
        // poem's id.
        clickRow(page(a, 29), titles(page(a, 29)).indexOf("秋山六甲"));
        Intent detail = started();
        assertEquals(PoemDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id(ci), detail.getIntExtra(Const.KEY, -1));

        // Search opens for the type of the current page, which is 29 after the pager moved to item
        // 2.
        click(a.findViewById(R.id.btnRight));
        Intent search = started();
        assertEquals(SearchYcsgActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(29, search.getIntExtra(Const.KEY, -1));
        click(a.findViewById(R.id.btnWrite));
        assertEquals(CreatePoetryActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void aPageWhoseViewIsMadeAgainLoadsAgain() {
        Map<String, Object> me = loggedIn("13906000011");
        poem(me, "10", "重来六甲", "<p>又</p>");
        YcsgActivity a = open(YcsgActivity.class, null);
        settle(() -> titles(page(a, 10)).contains("重来六甲"));
        // After the page's view is rebuilt, the second settle needs the new view to fetch its list
        // again, since it does not start filled.
        remakePage(a, 10);
        settle(() -> titles(page(a, 10)).contains("重来六甲"));
    }

    @Test
    public void theWriteButtonIsHiddenFromUsersWhoMayNotWrite() {
        loggedIn("13906000002");
        YcsgActivity a = open(YcsgActivity.class, null);
        // Without canWritePoetry the write button is GONE.
        assertEquals(View.GONE, a.findViewById(R.id.btnWrite).getVisibility());
    }

    @Test
    public void theAuthorAreaOpensTheHallOrTheIntro() {
        Map<String, Object> me = loggedIn("13906000003");
        // Only the poet has hasPersonalPavilion 1. Pager item 1 is the page holding type 30.
        Map<String, Object> poet = user("13906000004", "hasPersonalPavilion", 1);
        poem(me, "30", "无馆六甲", "<p>一</p>");
        poem(poet, "30", "有馆六甲", "<p>二</p>");
        YcsgActivity a = open(YcsgActivity.class, null);
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
        settle(() -> titles(page(a, 30)).containsAll(Arrays.asList("无馆六甲", "有馆六甲")));
        View page = page(a, 30);
        // The avatar area opens SrxqActivity for an author with a pavilion and ZmsrJjActivity
        // otherwise, each time passing that author's UserBean.
        row(page, titles(page).indexOf("有馆六甲")).findViewById(R.id.avater_layout).performClick();
        Intent hall = started();
        assertEquals(SrxqActivity.class.getName(), hall.getComponent().getClassName());
        assertEquals(id(poet), ((UserBean) hall.getParcelableExtra(Const.KEY)).getId());
        row(page, titles(page).indexOf("无馆六甲")).findViewById(R.id.avater_layout).performClick();
        Intent intro = started();
        assertEquals(ZmsrJjActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals(id(me), ((UserBean) intro.getParcelableExtra(Const.KEY)).getId());
    }

    @Test
    public void aRowTakesTheCountsOfItsPoemFromItsDetailAndComments() {
        Map<String, Object> me = loggedIn("13906000010");
        Map<String, Object> p = poem(me, "31", "评诗六甲", "<p>评</p>");
        YcsgActivity a = open(YcsgActivity.class, null);
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(3);
        settle(() -> titles(page(a, 31)).contains("评诗六甲"));
        // The detail screen is opened over the list, and the praise is made there, not in the
        // list.
        PoemDetailActivity detail = open(PoemDetailActivity.class, new Intent().putExtra(Const.KEY, id(p)));
        settle(() -> "评诗六甲".equals(((TextView) detail.findViewById(R.id.txTitle)).getText().toString()));
        click(detail.findViewById(R.id.btnZan));
        waitForToast("点赞成功");
        close(detail);
        // The PoemBean is taken from the list after the detail closes, and its praise count of 1
        // shows the list's own bean was updated.
        PoemBean row = (PoemBean) rows(page(a, 31)).get(titles(page(a, 31)).indexOf("评诗六甲"));
        assertEquals(1, row.getPraiseCount());
        // A comment stored since the list loaded: commenting tells the list the count it has seen.
        server.store.insert("comment", Store.row("userId", Store.num(me.get("id")), "moduleId", "3", "themeId", (long) id(p),
                "content", "好", "time", "2017-06-01 10:00:00", "auditStatus", "1"));
        // The screen is opened for module "3" and the poem's id, and the wait for the heading
        // built from the passed title ensures the post follows the first load.
        CommentActivity comment = open(CommentActivity.class, new Intent().putExtra(Const.KEY_MODULE, "3")
                .putExtra(Const.KEY_THEME, id(p)).putExtra(Const.KEY, "评诗六甲"));
        settle(() -> "评诗六甲的评论".equals(((TextView) comment.findViewById(R.id.comment_num)).getText().toString()));
        ((EditText) comment.findViewById(R.id.input)).setText("妙");
        click(comment.findViewById(R.id.btnAction));
        waitForToast("评论成功");
        // The row reads 1 although the store now holds two comments for this poem.
        assertEquals(1, row.getCommentCount());
    }

    @Test
    public void searchFindsPoemsOfTheTypeByTitleAuthorOrKeyword() {
        loggedIn("13906000005");
        // The same title is also stored under type 30, but the search screen is opened for type 10
        // and must leave it out.
        Map<String, Object> author = user("13906000006", "nickName", "寻诗六乙");
        Map<String, Object> p = poem(author, "10", "落日六乙", "<p>长河六乙</p>");
        poem(author, "30", "落日六乙", "<p>长河六乙</p>");
        SearchYcsgActivity a = open(SearchYcsgActivity.class, new Intent().putExtra(Const.KEY, 10));
        View root = a.getWindow().getDecorView();
        pullDown((PullToRefreshListView) root.findViewById(R.id.list_view)); // with the box still empty
        // The three queries match by title, by the author's nickname and by content; each one must
        // yield only the type 10 poem. The query is passed as the assert message.
        for (String q : new String[]{"落日六乙", "寻诗六乙", "长河六乙"}) {
            ((EditText) a.findViewById(R.id.search)).setText(q);
            click(a.findViewById(R.id.btnRight));
            settle(() -> !rows(root).isEmpty());
            assertEquals(q, Arrays.asList("落日六乙"), titles(root));
        }
        clickRow(root, 0);
        Intent detail = started();
        assertEquals(PoemDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id(p), detail.getIntExtra(Const.KEY, -1));
    }

    @Test
    public void anEmptySearchIsRefused() {
        loggedIn("13906000007");
        SearchYcsgActivity a = open(SearchYcsgActivity.class, new Intent().putExtra(Const.KEY, 10));
        // Searching with an empty box shows a toast and loads no rows.
        click(a.findViewById(R.id.btnRight));
        waitForToast("查询条件不能为空");
        assertTrue(rows(a.getWindow().getDecorView()).isEmpty());
    }

    @Test
    public void myPoemsHoldOnlyMyApprovedPoems() {
        Map<String, Object> me = loggedIn("13906000008");
        poem(me, "10", "我诗六丙", "<p>一</p>");
        // A pending poem of mine and an approved poem of another user are both stored, and only my
        // approved poem may be listed.
        poem(me, "10", "待审六丙", "<p>二</p>", "auditStatus", "0");
        poem(user("13906000009"), "10", "他诗六丙", "<p>三</p>");
        MyPoemActivity a = open(MyPoemActivity.class, null);
        settle(() -> titles(page(a, 10)).contains("我诗六丙"));
        assertEquals(Arrays.asList("我诗六丙"), titles(page(a, 10)));
        // Page titles come from the pager adapter, so tab 2 is checked there.
        assertEquals("古诗词", ((ViewPager) a.findViewById(R.id.pager)).getAdapter().getPageTitle(2));
    }
}
