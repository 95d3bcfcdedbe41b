/*
 * Tests the user intro screen. The first test logs in as a user who already follows a poet, passes
 * the poet's public profile as a UserBean, and toggles the follow button, checking both the "fans"
 * table and the logged-in user's follow state after each click. The second test checks that the
 * screen closes when it has no user.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralvazo.poem.AppTest;
import com.ralvazo.poem.Applicationc;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.bean.UserBean;
import com.ralvazo.poem.server.Store;
import com.ralvazo.poem.server.UserApi;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ZmsrJjActivityTest extends AppTest {

    /**
     * Counts the "fans" rows from me to other; in this test the count is only ever 0 or 1.
     */
    private int follows(long me, long other) {
        return server.store.where("fans", f -> Store.num(f.get("userId")) == me && Store.num(f.get("focusUserId")) == other).size();
    }

    @Test
    public void showsTheUserAndUnfollowsAndFollowsAgain() {
        // This first screen exists only to log in through. The follow row is stored before login
        // so the logged-in user starts out following the poet.
        ZmsrJjActivity first = Robolectric.buildActivity(ZmsrJjActivity.class).setup().get();
        long me = newUser("13900000501", "pw"), poet = newUser("13900000502", "pw");
        server.store.find("user", poet).put("memo", "<b>写诗三十年</b>");
        server.store.insert("fans", Store.row("userId", me, "focusUserId", poet, "time", "2024-01-01 10:00:00"));
        login(first, "13900000501", "pw");
        // Waits until the logged-in user knows of that follow, so the button starts as unfollow.
        waitFor(() -> Applicationc.getInstance().getLoginUser().isFocus((int) poet));
        Gson gson = new Gson();
        // Sends the public profile through Gson JSON into a UserBean, the form the screen reads
        // from the intent.
        UserBean bean = gson.fromJson(gson.toJson(UserApi.publicUser(server, poet)), UserBean.class);
        ZmsrJjActivity a = Robolectric.buildActivity(ZmsrJjActivity.class, new Intent().putExtra(Const.KEY, bean)).setup().get();
        assertEquals("用户13900000502", ((TextView) a.findViewById(R.id.name)).getText().toString());
        // The name comes from the phone number, and the memo's HTML tags do not appear in the
        // shown text.
        assertEquals("写诗三十年", ((TextView) a.findViewById(R.id.content)).getText().toString());
        TextView button = a.findViewById(R.id.btnGuanZhu);
        assertEquals("取消关注", button.getText().toString());

        click(button);
        // This label is compared after trimming; after the click the fans row is gone and the
        // logged-in user no longer follows the poet.
        waitFor(() -> "+关注".equals(button.getText().toString().trim()));
        assertEquals(0, follows(me, poet));
        assertFalse(Applicationc.getInstance().getLoginUser().isFocus((int) poet));

        click(button);
        waitFor(() -> "取消关注".equals(button.getText().toString()));
        assertEquals(1, follows(me, poet));
        assertTrue(Applicationc.getInstance().getLoginUser().isFocus((int) poet));
    }

    @Test
    public void withoutAUserTheScreenCloses() {
        // A missing extra and an explicit null UserBean both make the screen finish.
        assertTrue(Robolectric.buildActivity(ZmsrJjActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(ZmsrJjActivity.class, new Intent().putExtra(Const.KEY, (UserBean) null)).setup().get().isFinishing());
    }
}
