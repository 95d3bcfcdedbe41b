/*
 * Tests the personal center screen for a logged-in user. It checks the header texts and counts
 * loaded from the server, the tile grid and buttons that start other screens, and the name being
 * reloaded on resume. The user and the fans row are written straight into the store before login,
 * so the counts shown are known in advance.
 */
package com.ralvazo.poem.activity;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ralvazo.poem.AppTest;
import com.ralvazo.poem.R;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PersonCenterActivityTest extends AppTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Each call takes the next started intent off the queue, so each call must follow exactly one
     * start.
     */
    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsTheUserWithItsCountsAndOpensEachTile() {
        long id = newUser("13800920021", "pw");
        long fan = newUser("13800920022", "pw");
        server.store.find("user", id).put("signature", "春眠不觉晓");
        // One row with fan following this user gives a fans count of 1 and a follows count of 0.
        server.store.insert("fans", Store.row("userId", fan, "focusUserId", id));
        login(Robolectric.buildActivity(BaseActivity.class).setup().get(), "13800920021", "pw");
        ActivityController<PersonCenterActivity> c = Robolectric.buildActivity(PersonCenterActivity.class).setup();
        PersonCenterActivity a = c.get();
        View banner = a.findViewById(R.id.center_bg);
        // Waits for the default name built from the mobile number and for the banner's background
        // to be replaced from the member_bg placeholder.
        waitFor(() -> "用户13800920021".equals(text(a, R.id.name))
                && shadowOf(banner.getBackground()).getCreatedFromResId() != R.drawable.member_bg);
        assertEquals("春眠不觉晓", text(a, R.id.memo));
        assertEquals("粉丝:1", text(a, R.id.fans));
        assertEquals("关注:0", text(a, R.id.follow));
        assertEquals("艺演:0", text(a, R.id.video));

        GridView grid = a.findViewById(R.id.gridview);
        // The twelve tiles in grid order; the count check ties the grid to this list.
        Class<?>[] tiles = {MyPoemActivity.class, MyReadPoemActivity.class, MyYanYiActivity.class, GiftActivity.class,
                MyScoreActivity.class, MyFansActivity.class, MyFocusActivity.class, AlbumCenterActivity.class,
                PromoteActivity.class, SettingActivity.class, FeedBackActivity.class, AboutActivity.class};
        assertEquals(tiles.length, grid.getAdapter().getCount());
        for (int i = 0; i < tiles.length; i++) {
            // Clicks by position with no view and expects the tile's screen to be started.
            grid.performItemClick(null, i, i);
            assertEquals(tiles[i].getName(), started(a));
        }
        click(a.findViewById(R.id.btnRight));
        assertEquals(MessageListActivity.class.getName(), started(a));
        click(a.findViewById(R.id.edit));
        assertEquals(PersonInfoActivity.class.getName(), started(a));

        // After a rename in the store, a pause followed by a resume must show the new name.
        server.store.find("user", id).put("nickName", "诗友");
        c.pause().resume();
        waitFor(() -> "诗友".equals(text(a, R.id.name)));
    }
}
