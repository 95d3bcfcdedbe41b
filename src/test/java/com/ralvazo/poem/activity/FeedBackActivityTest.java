/*
 * Tests for the feedback screen: a logged-in user's text is stored with their id and the screen
 * closes; empty text and text over 140 characters are refused by toasts.
 */
package com.ralvazo.poem.activity;

import android.widget.EditText;

import com.ralvazo.poem.AppTest;
import com.ralvazo.poem.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FeedBackActivityTest extends AppTest {

    private FeedBackActivity open() {
        return Robolectric.buildActivity(FeedBackActivity.class).setup().get();
    }

    private void submit(FeedBackActivity a, String text) {
        ((EditText) a.findViewById(R.id.commit_feedback_content)).setText(text);
        click(a.findViewById(R.id.commit_feedback_btn));
    }

    @Test
    public void sendsTheTextWithTheUser() {
        FeedBackActivity a = open();
        long id = newUser("13900000001", "pw1");
        login(a, "13900000001", "pw1");
        submit(a, "很好的应用");
        waitForToast("谢谢反馈");
        assertTrue(a.isFinishing());
        // The last row of the feedback table is the one just sent.
        Map<String, Object> stored = server.store.table("feedback").get(server.store.table("feedback").size() - 1);
        assertEquals("很好的应用", stored.get("content"));
        assertEquals(id, com.ralvazo.poem.server.Store.num(stored.get("userId")));
    }

    @Test
    public void emptyOrTooLongTextIsRefusedOnTheScreen() {
        FeedBackActivity a = open();
        submit(a, "");
        waitForToast("内容不能为空");
        // 141 characters, one over the limit, built by replacing the NUL chars of a new char[141].
        submit(a, new String(new char[141]).replace('\0', '字'));
        waitForToast("内容不能超过140字");
        assertFalse(a.isFinishing());
    }
}
