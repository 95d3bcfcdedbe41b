/*
 * Tests the poets hall and the screens it leads to: the category buttons, the poets of one
 * category on two pages, the global and per-category poet searches, following, and the
 * personal-hall button. Users are seeded with loggedIn and user, sometimes with a shiRenType
 * category and a personal-pavilion flag. The tests then poll the lists with settle and check each
 * started Intent through assertOpens or started(). The private helpers read the nicknames,
 * follow-button text and fans rows that these checks compare.
 */
package com.ralvazo.poem.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.bean.ShiRenType;
import com.ralvazo.poem.bean.UserBean;
import com.ralvazo.poem.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The poets hall: categories, poets of a category, searches, follows and the personal hall. */
public class SjmgActivityTest extends ListScreenTest {

    static List<String> names(View root) {
        List<String> l = new ArrayList<>();
        // A null root yields an empty list. A page whose view does not exist yet then simply reads
        // as not containing the name.
        if (root != null) for (Object u : rows(root)) l.add(((UserBean) u).getNickName());
        return l;
    }

    private static void search(View root, String query) {
        ((EditText) root.findViewById(R.id.search)).setText(query);
        // Pressing the right button sends whatever the search box holds, including an empty
        // string.
        click(root.findViewById(R.id.btnRight));
    }

    private static String followText(View root) {
        // Reads only the first row. The searches that use it are built to return a single poet.
        return ((TextView) row(root, 0).findViewById(R.id.btnGuanZhu)).getText().toString();
    }

    private int follows(Map<String, Object> from, Map<String, Object> to) {
        // Counts the fans rows that go from one user to the other. The follow tests expect 1 after
        // a follow and 0 after an unfollow.
        return server.store.where("fans", f -> Store.num(f.get("userId")) == id(from) && Store.num(f.get("focusUserId")) == id(to)).size();
    }

    private static void assertOpens(Class<?> screen, Map<String, Object> user) {
        // started() supplies the next launched Intent, so each call checks one launch.
        Intent i = started();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        assertEquals(id(user), ((UserBean) i.getParcelableExtra(Const.KEY)).getId());
    }

    /** Whether the screen finishes in onCreate (it then never shows). */
    private static boolean finishesAtOnce(Class<? extends Activity> screen, Intent intent) {
        // The activity is created only, never started, then destroyed at once. The result depends
        // only on what onCreate does with the Intent.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, intent).create();
        boolean finishing = c.get().isFinishing();
        c.destroy();
        return finishing;
    }

    private ZmsrActivity zmsr(int type, String name) {
        // The category screen takes a ShiRenType built from the given id and display name.
        return open(ZmsrActivity.class, new Intent().putExtra(Const.KEY, new ShiRenType(type, name)));
    }

    @Test
    public void eachCategoryButtonOpensItsPoets() {
        loggedIn("13906000101");
        SjmgActivity a = open(SjmgActivity.class, null);
        int[] buttons = {R.id.btnXdsr, R.id.btnJdsr, R.id.btnGdsr};
        // Each button must pass its own category: the three buttons map to ids 12, 22 and 23, with
        // the names in the next array in the same order.
        int[] ids = {12, 22, 23};
        String[] names = {"现代诗人", "近代诗人", "古典诗人"};
        for (int i = 0; i < 3; i++) {
            click(a.findViewById(buttons[i]));
            Intent it = started();
            assertEquals(ZmsrActivity.class.getName(), it.getComponent().getClassName());
            ShiRenType t = it.getParcelableExtra(Const.KEY);
            assertEquals(ids[i], t.getId());
            assertEquals(names[i], t.getCnText());
        }
        click(a.findViewById(R.id.btnRight));
        assertEquals(SearchSjmgActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void searchFindsPoetsToFollowUnfollowAndOpen() {
        Map<String, Object> me = loggedIn("13906000102");
        Map<String, Object> poet = user("13906000103", "nickName", "吟者六丁", "shiRenType", 22);
        // This nickname contains the query but belongs to a user with no category, and the
        // assertion below expects only the first poet to be found.
        user("13906000104", "nickName", "吟者六丁乙");
        View root = open(SearchSjmgActivity.class, null).getWindow().getDecorView();
        // A pull-down before any query has been typed must not disturb the search that follows.
        pullDown((PullToRefreshListView) root.findViewById(R.id.list_view)); // with the box still empty
        search(root, "吟者六丁");
        settle(() -> !rows(root).isEmpty());
        assertEquals(Arrays.asList("吟者六丁"), names(root));
        assertEquals(" +关注 ", followText(root));
        // Each press toggles the follow. Both the button text and the fans table must change
        // together, from 0 rows to 1 and back.
        row(root, 0).findViewById(R.id.btnGuanZhu).performClick();
        settle(() -> "已关注".equals(followText(root)));
        assertEquals(1, follows(me, poet));
        row(root, 0).findViewById(R.id.btnGuanZhu).performClick();
        settle(() -> " +关注 ".equals(followText(root)));
        assertEquals(0, follows(me, poet));
        clickRow(root, 0);
        assertOpens(ZmsrJjActivity.class, poet);
    }

    @Test
    public void poetsOfACategoryShowNewestHallsAndAll() {
        loggedIn("13906000105");
        // Only this poet has a personal hall in category 23. The far-future registration time puts
        // it first among the newest.
        Map<String, Object> hall = user("13906000106", "nickName", "馆主六丁", "shiRenType", 23, "hasPersonalPavilion", 1,
                "regTime", "2099-01-01 00:00:00");
        Map<String, Object> plain = user("13906000107", "nickName", "布衣六丁", "shiRenType", 23);
        user("13906000108", "nickName", "近人六丁", "shiRenType", 22, "hasPersonalPavilion", 1);
        ZmsrActivity a = zmsr(23, "古典诗人");
        assertEquals("古典诗人", ((TextView) a.findViewById(R.id.txTitle)).getText().toString());
        // Page 0 lists poets with a personal hall, newest first, so the plain poet of the same
        // category must be absent.
        settle(() -> names(page(a, 0)).contains("馆主六丁"));
        assertEquals("馆主六丁", names(page(a, 0)).get(0));
        assertFalse(names(page(a, 0)).contains("布衣六丁"));
        // The banner must reach as many pages as the store holds pictures under key "10".
        settle(() -> bannerPages(a) == bannerPictures("10"));
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
        // Page 1 lists every poet of category 23, with or without a hall, and none from category
        // 22.
        settle(() -> names(page(a, 1)).containsAll(Arrays.asList("馆主六丁", "布衣六丁")));
        assertFalse(names(page(a, 1)).contains("近人六丁"));
        clickRow(page(a, 1), names(page(a, 1)).indexOf("布衣六丁"));
        assertOpens(ZmsrJjActivity.class, plain);
        // A poet with a hall opens the hall screen, while a plain poet opens the introduction
        // screen.
        clickRow(page(a, 0), 0);
        assertOpens(SrxqActivity.class, hall);
        click(a.findViewById(R.id.btnRight));
        Intent search = started();
        assertEquals(SearchZmsrActivity.class.getName(), search.getComponent().getClassName());
        // The category search receives the category id as the string "23".
        assertEquals("23", search.getStringExtra(Const.KEY));
    }

    @Test
    public void aPoetsPageWhoseViewIsMadeAgainLoadsAgain() {
        loggedIn("13906000114");
        user("13906000115", "nickName", "重来六丁", "shiRenType", 97);
        // Category 97 matches none of the three buttons. It is opened directly to get a category
        // that only the seeded poet belongs to.
        ZmsrActivity a = zmsr(97, "新诗人");
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
        settle(() -> names(page(a, 1)).contains("重来六丁"));
        // After the page's view is made again, the list must load again and show the poet.
        remakePage(a, 1);
        settle(() -> names(page(a, 1)).contains("重来六丁"));
    }

    @Test
    public void searchOfACategoryKeepsToIt() {
        loggedIn("13906000109");
        Map<String, Object> near = user("13906000110", "nickName", "同名六戊", "shiRenType", 22);
        // Two poets share the nickname but not the category. A search from category 22 must find
        // only the category 22 poet.
        user("13906000111", "nickName", "同名六戊", "shiRenType", 23);
        View root = open(SearchZmsrActivity.class, new Intent().putExtra(Const.KEY, "22")).getWindow().getDecorView();
        pullDown((PullToRefreshListView) root.findViewById(R.id.list_view)); // with the box still empty
        search(root, "同名六戊");
        settle(() -> !rows(root).isEmpty());
        assertEquals(1, rows(root).size());
        clickRow(root, 0);
        assertOpens(ZmsrJjActivity.class, near);
    }

    @Test
    public void searchesNeedAQueryAndCategoryScreensAType() {
        loggedIn("13906000112");
        search(open(SearchSjmgActivity.class, null).getWindow().getDecorView(), "");
        waitForToast("查询条件不能为空");
        View root = open(SearchZmsrActivity.class, new Intent().putExtra(Const.KEY, "22")).getWindow().getDecorView();
        // Clears the first toast, so the second wait cannot pass on the toast from the global
        // search.
        ShadowToast.reset();
        search(root, "");
        waitForToast("查询条件不能为空");
        // An empty category string, no Intent at all, and a category screen without its ShiRenType
        // all make the screen close during onCreate.
        assertTrue(finishesAtOnce(SearchZmsrActivity.class, new Intent().putExtra(Const.KEY, "")));
        assertTrue(finishesAtOnce(SearchZmsrActivity.class, null));
        assertTrue(finishesAtOnce(ZmsrActivity.class, null));
    }

    @Test
    public void theHallButtonFollowsTheApplication() {
        Map<String, Object> me = loggedIn("13906000113");
        ZmsrActivity a = zmsr(12, "现代诗人");
        TextView apply = a.findViewById(R.id.btnApply);
        // The button becomes visible only after the user's application state has loaded.
        settle(() -> apply.getVisibility() == View.VISIBLE);
        assertEquals("开通个人馆", apply.getText().toString());
        click(apply);
        assertEquals(ApplyPersonHouseActivity.class.getName(), started().getComponent().getClassName());
        ApplyPersonHouseActivity form = open(ApplyPersonHouseActivity.class, null);
        ((EditText) form.findViewById(R.id.remark)).setText("写诗十年");
        click(form.findViewById(R.id.btnSubmit));
        // Submitting the form must change the button on the category screen that is already open
        // to show the pending state.
        settle(() -> "个人馆申请中".equals(apply.getText().toString()));
        click(apply);
        // While the application is pending, a tap starts nothing.
        assertNull(started());
        Map<String, Object> application = server.store.where("famousApply", f -> Store.num(f.get("userId")) == id(me)).get(0);
        // The status is edited straight in the store. A new screen is opened for each status, so
        // the button state is read fresh from the server.
        application.put("status", "-1");
        TextView refused = zmsr(12, "现代诗人").findViewById(R.id.btnApply);
        settle(() -> "个人馆未通过".equals(refused.getText().toString()));
        application.put("status", "1");
        TextView open = zmsr(12, "现代诗人").findViewById(R.id.btnApply);
        // An approved application turns the button into the way into the user's own hall.
        settle(() -> "进入个人馆".equals(open.getText().toString()));
        click(open);
        assertOpens(SrxqActivity.class, me);
    }
}
