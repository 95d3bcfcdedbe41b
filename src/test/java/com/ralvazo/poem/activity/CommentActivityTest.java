/*
 * Tests for the comment screen. A new user logs in, and CommentActivity is opened with a module, a
 * theme id and an optional title. It must show the header and the existing comments, then send a
 * typed comment that appears in the list. Sending a poem comment must post one EventAction that
 * tells the poem list to refresh theme 907. A blank comment is refused, and an intent without a
 * theme closes the screen. The list and text helpers come from MyScoreActivityTest.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ralvazo.poem.AppTest;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.bean.EventAction;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static com.ralvazo.poem.activity.MyScoreActivityTest.pulled;
import static com.ralvazo.poem.activity.MyScoreActivityTest.row;
import static com.ralvazo.poem.activity.MyScoreActivityTest.settle;
import static com.ralvazo.poem.activity.MyScoreActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CommentActivityTest extends AppTest {

    /**
     * Holds only the events posted while the test is registered, which is just around the send.
     */
    private final List<EventAction> told = new ArrayList<>();

    @Subscribe
    public void onEvent(EventAction action) {
        told.add(action);
    }

    private CommentActivity open(String mobileNo, Intent intent) {
        newUser(mobileNo, "pw");
        // TtltDescActivity serves only as a host screen for the login.
        login(Robolectric.buildActivity(TtltDescActivity.class).setup().get(), mobileNo, "pw");
        return settle(Robolectric.buildActivity(CommentActivity.class, intent).setup().get());
    }

    @Test
    public void aPoemsCommentIsSentListedAndToldToThePoemList() {
        // Module "3" with theme 907 and title "静夜思" must give the header "静夜思的评论".
        CommentActivity a = open("13709300021", new Intent().putExtra(Const.KEY_MODULE, "3").putExtra(Const.KEY_THEME, 907).putExtra(Const.KEY, "静夜思"));
        ListView list = pulled(a.getWindow().getDecorView());
        waitFor(() -> text(a.getWindow().getDecorView(), R.id.comment_num).equals("静夜思的评论"));
        // The list shows 2 rows before the send and 3 after it, with the new comment at position
        // 1.
        assertEquals(2, list.getAdapter().getCount());
        // Registering after the list has loaded means only events from the send are counted, and
        // exactly one is expected.
        EventBus.getDefault().register(this);
        try {
            ((EditText) a.findViewById(R.id.input)).setText("好诗");
            click(a.findViewById(R.id.btnAction));
            waitForToast("评论成功");
            waitFor(() -> list.getAdapter().getCount() == 3);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals("好诗", text(row(list, 1), R.id.content));
        assertEquals("用户13709300021", text(row(list, 1), R.id.name));
        assertEquals(1, told.size());
        assertEquals("key_ycsg_refresh", told.get(0).getKey());
        assertEquals(907, told.get(0).getObjId());
    }

    @Test
    public void anEmptyCommentOrAMissingItemIsRefused() {
        CommentActivity a = open("13709300022", new Intent().putExtra(Const.KEY_MODULE, "5").putExtra(Const.KEY_THEME, 908));
        ((EditText) a.findViewById(R.id.input)).setText("  ");
        click(a.findViewById(R.id.btnAction));
        waitForToast("评论不能为空");
        assertFalse(a.isFinishing());
        // Without KEY_THEME the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra(Const.KEY_MODULE, "5")).setup().get().isFinishing());
    }
}
