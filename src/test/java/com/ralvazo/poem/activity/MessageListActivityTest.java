/*
 * Exercises MessageListActivity and MessageActivity against messages inserted in the store. A
 * first MessageListActivity is built only to host login(), and screens built after it load as the
 * logged-in user. From which outage affects which screen, the conversation list loads from
 * /message/list and the chat from /message/contacts. Outage blocks make one of those endpoints
 * refuse or fail for the span of a try block, and the tests check the toast, the rows kept and
 * that the refresh header is cleared. ShadowToast.reset runs before each expected toast so an
 * earlier one cannot satisfy the wait.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvazo.poem.AppTest;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.bean.UserBean;
import com.ralvazo.poem.server.Outage;
import com.ralvazo.poem.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageListActivityTest extends AppTest {

    private static ListView list(android.app.Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.list_view)).getRefreshableView();
    }

    /** The rows of a screen's list, without the pull-to-refresh header and footer. */
    private static int rows(android.app.Activity a) {
        // Subtracts the pull-to-refresh header and footer; for example, an adapter count of 4
        // means 2 messages or conversations.
        return list(a).getAdapter().getCount() - 2;
    }

    /** Taps row i (the header is position 0) and returns the user the opened chat is with. */
    private static UserBean open(MessageListActivity a, int i) throws InterruptedException {
        Thread.sleep(310);
        // Position i + 1 skips the header row; the started intent must be a MessageActivity
        // carrying a UserBean under KEY.
        list(a).performItemClick(null, i + 1, 0);
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        return chat.getParcelableExtra(Const.KEY);
    }

    /** Whether the list still shows its loading row at the top (in the frame of the list's header row). */
    private static boolean refreshing(android.app.Activity a) {
        // Builds the header row view afresh and checks whether its first child, the loading
        // indicator, is visible.
        View header = list(a).getAdapter().getView(0, null, list(a));
        return ((ViewGroup) header).getChildAt(0).getVisibility() == View.VISIBLE;
    }

    private void message(long from, long to, String text, String time) {
        server.store.insert("message", Store.row("userId", from, "receiveUserId", to, "content", text, "time", time));
    }

    @Test
    public void conversationsOpenTheChatWithTheOtherUserWhereMessagesAreSent() throws Exception {
        MessageListActivity first = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        // Users are made after the first screen opens but before login, so the next screen lists
        // both conversations.
        long me = newUser("13900000401", "pw"), b = newUser("13900000402", "pw"), c = newUser("13900000403", "pw");
        message(b, me, "你好", "2024-01-01 10:00:00");
        message(me, c, "在吗", "2024-01-02 10:00:00");
        login(first, "13900000401", "pw");
        MessageListActivity a = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        waitFor(() -> rows(a) == 2);
        // The conversation with c has the later message, so it is row 0, ahead of the one with b.
        assertEquals(c, open(a, 0).getId());
        UserBean other = open(a, 1);
        assertEquals(b, other.getId());

        ActivityController<MessageActivity> chat = Robolectric.buildActivity(MessageActivity.class,
                new Intent().putExtra(Const.KEY, other)).setup();
        MessageActivity m = chat.get();
        waitFor(() -> rows(m) == 1);
        ((EditText) m.findViewById(R.id.content)).setText("收到");
        click(m.findViewById(R.id.send));
        // Sending adds the new row to the chat and stores it from the logged-in user to b.
        waitFor(() -> rows(m) == 2);
        List<Map<String, Object>> sent = server.store.where("message", x -> "收到".equals(x.get("content")));
        assertEquals(me, Store.num(sent.get(0).get("userId")));
        assertEquals(b, Store.num(sent.get(0).get("receiveUserId")));
        chat.pause();
    }

    @Test
    public void anEmptyMessageIsRefusedAndAChatWithoutUserCloses() {
        MessageListActivity first = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        newUser("13900000404", "pw");
        UserBean me = login(first, "13900000404", "pw");
        ActivityController<MessageActivity> chat = Robolectric.buildActivity(MessageActivity.class,
                new Intent().putExtra(Const.KEY, me)).setup();
        int messages = server.store.table("message").size();
        // The content field is left empty, so the click only toasts and the message count stays
        // the same.
        click(chat.get().findViewById(R.id.send));
        waitForToast("内容不能为空");
        assertEquals(messages, server.store.table("message").size());
        chat.pause();

        // A MessageActivity started without a user under KEY finishes at once.
        assertTrue(Robolectric.buildActivity(MessageActivity.class).setup().get().isFinishing());
    }

    @Test
    public void aRefusedLoadEndsTheRefreshOfTheListAndOfTheChat() {
        MessageListActivity first = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        newUser("13900000405", "pw");
        UserBean me = login(first, "13900000405", "pw");
        // A 200 response with a refusal body on the list endpoint still toasts and ends the
        // refresh.
        try (Outage down = new Outage(server, "/message/list", 200, Outage.REFUSAL)) {
            MessageListActivity a = Robolectric.buildActivity(MessageListActivity.class).setup().get();
            waitForToast("服务器忙");
            assertFalse(refreshing(a));
        }
        ShadowToast.reset();
        try (Outage down = new Outage(server, "/message/contacts", 200, Outage.REFUSAL)) {
            ActivityController<MessageActivity> chat = Robolectric.buildActivity(MessageActivity.class,
                    new Intent().putExtra(Const.KEY, me)).setup();
            waitForToast("服务器忙");
            // Reset before pulling down so the second toast is a new one, proving the pull's
            // reload failed as well.
            ShadowToast.reset();
            pullDown((PullToRefreshListView) chat.get().findViewById(R.id.list_view));
            waitForToast("服务器忙");
            assertFalse(refreshing(chat.get()));
            chat.pause();
        }
    }

    /** Logs in a new user who has one message to themselves, and opens the chat with themselves. */
    private ActivityController<MessageActivity> selfChat(String mobileNo) {
        MessageListActivity first = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        long id = newUser(mobileNo, "pw");
        UserBean me = login(first, mobileNo, "pw");
        // The message is inserted after login but before the chat opens, so the chat's first load
        // shows exactly one row.
        message(id, id, "早", "2024-01-01 08:00:00");
        ActivityController<MessageActivity> chat = Robolectric.buildActivity(MessageActivity.class,
                new Intent().putExtra(Const.KEY, me)).setup();
        waitFor(() -> rows(chat.get()) == 1);
        return chat;
    }

    @Test
    public void aChatShownAgainLoadsWhatCameMeanwhile() {
        ActivityController<MessageActivity> chat = selfChat("13900000406");
        long id = chat.get().bean.getId();
        chat.pause();
        // The message is added while the chat is paused; resuming reloads, so it shows two rows.
        message(id, id, "晚", "2024-01-01 20:00:00");
        chat.resume();
        waitFor(() -> rows(chat.get()) == 2);
        chat.pause();
    }

    @Test
    public void aLoadThatCannotReachTheServerSaysSoAndKeepsWhatIsShown() {
        ActivityController<MessageActivity> chat = selfChat("13900000407");
        MessageListActivity a = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        waitFor(() -> rows(a) == 1);
        // Both endpoints return 500 with an empty body while this block runs.
        try (Outage list = new Outage(server, "/message/list", 500, "");
             Outage contacts = new Outage(server, "/message/contacts", 500, "")) {
            ShadowToast.reset();
            pullDown((PullToRefreshListView) a.findViewById(R.id.list_view));
            waitFor(() -> ShadowToast.getLatestToast() != null);
            // The failed pull keeps the one row already shown and clears the refresh header.
            assertEquals(1, rows(a));
            assertFalse(refreshing(a));
            ShadowToast.reset();
            pullDown((PullToRefreshListView) chat.get().findViewById(R.id.list_view));
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals(1, rows(chat.get()));
            assertFalse(refreshing(chat.get()));
        }
        chat.pause();
    }
}
