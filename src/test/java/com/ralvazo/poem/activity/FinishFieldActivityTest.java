/*
 * Tests the one-field profile editors. Each editor shares an EditText of id name and a right-hand
 * button txRight that confirms. A test logs a fresh user in through a plain BaseActivity, then
 * opens an editor and checks that it shows the login user's current value. It types new text and
 * taps the button; a finishing activity means the value was accepted. The assertions read the
 * UserBean returned by login, so they hold only if each editor writes into that same login user
 * object.
 */
package com.ralvazo.poem.activity;

import android.app.Activity;
import android.widget.EditText;

import com.ralvazo.poem.AppTest;
import com.ralvazo.poem.R;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.UserBean;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.function.BiConsumer;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The one-field profile editors FinishName/Nickname/Phone/QQ/Weixin/Sign/MemoActivity. */
public class FinishFieldActivityTest extends AppTest {

    /**
     * Registers the mobile with password pw and logs it in, returning the login UserBean the
     * editors change.
     */
    private UserBean loginAs(String mobile) {
        newUser(mobile, "pw");
        return login(Robolectric.buildActivity(BaseActivity.class).setup().get(), mobile, "pw");
    }

    /** Opens the editor, checks it shows the current value, types text and taps 完成. */
    private Activity edit(Class<? extends Activity> editor, String shown, String text) {
        Activity a = Robolectric.buildActivity(editor).setup().get();
        EditText field = a.findViewById(R.id.name);
        assertEquals(shown, field.getText().toString());
        field.setText(text);
        click(a.findViewById(R.id.txRight));
        return a;
    }

    /**
     * Seeds the field through the setter so edit can assert the editor shows that value, then
     * expects the editor to finish and the getter to return the typed text trimmed. For example, a
     * value typed with a space on each side must come back without them.
     */
    private void check(UserBean user, Class<? extends Activity> editor, BiConsumer<UserBean, String> set,
                       Function<UserBean, String> get, String typed) {
        set.accept(user, "旧值");
        assertTrue(edit(editor, "旧值", typed).isFinishing());
        assertEquals(typed.trim(), get.apply(user));
    }

    @Test
    public void eachEditorWritesItsTrimmedValueIntoTheLoginUser() {
        UserBean user = loginAs("13800910021");
        check(user, FinishNameActivity.class, UserBean::setUserName, UserBean::getUserName, " 李白 ");
        check(user, FinishNicknameActivity.class, UserBean::setNickName, UserBean::getNickName, " 青莲居士 ");
        check(user, FinishPhoneActivity.class, UserBean::setMobileNo, UserBean::getMobileNo, "13800910099");
        check(user, FinishQQActivity.class, UserBean::setQq, UserBean::getQq, "10001");
        check(user, FinishWeixinActivity.class, UserBean::setWeixin, UserBean::getWeixin, " libai_wx ");
        check(user, FinishSignActivity.class, UserBean::setSignature, UserBean::getSignature, " 天生我材必有用 ");
        check(user, FinishMemoActivity.class, UserBean::setMemo, UserBean::getMemo, " 唐代诗人 ");
    }

    @Test
    public void theLayoutRulesRefuseAnEmptyNameLettersAsQqOrPhoneButLetTheMemoBeEmpty() {
        UserBean user = loginAs("13800910022");
        user.setNickName("昵称");
        user.setQq("10001");
        // A blank nickname, letters as a QQ number and non-digits as a phone are each refused: the
        // editor stays open.
        assertFalse(edit(FinishNicknameActivity.class, "昵称", "  ").isFinishing());
        assertFalse(edit(FinishQQActivity.class, "10001", "qq").isFinishing());
        // The phone editor shows the login mobile, since the registered number is the user's
        // mobileNo.
        assertFalse(edit(FinishPhoneActivity.class, "13800910022", "电话").isFinishing());
        // The refused edits left every value as it was.
        assertEquals("昵称", user.getNickName());
        assertEquals("10001", user.getQq());
        assertEquals("13800910022", user.getMobileNo());
        user.setMemo("简介");
        // The memo is the exception: empty text is accepted and stored as the empty string.
        assertTrue(edit(FinishMemoActivity.class, "简介", "").isFinishing());
        assertEquals("", user.getMemo());
    }
}
