/*
 * Drives the find-password screen through Robolectric against the test server's store. Each test
 * registers a user, builds the activity and fills its fields by view id. It then checks the toast,
 * whether the screen finishes, and the password left in the user row. sendCode is the shared step:
 * it requests a code, then reads that code back from the store's sms table, so no test needs to
 * know the generated value.
 */
package com.ralvazo.poem.activity;

import android.widget.EditText;

import com.ralvazo.poem.AppTest;
import com.ralvazo.poem.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class FindPasswordActivityTest extends AppTest {

    private FindPasswordActivity a;

    private void type(int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Asks for a code and returns the one the stand-in would have texted. */
    private String sendCode(String mobile) {
        type(R.id.mobile, mobile);
        click(a.findViewById(R.id.btnSend));
        // The send button turning disabled is the signal that the request went through; reading
        // the sms table before then could find no row and get(0) would throw.
        waitFor(() -> !a.findViewById(R.id.btnSend).isEnabled());
        // Takes the first sms row whose mobileNo matches; the two tests use different numbers, so
        // their rows don't mix.
        return (String) server.store.where("sms", m -> mobile.equals(m.get("mobileNo"))).get(0).get("code");
    }

    /**
     * Reads the password column straight from the stored user row, so the check is on what the
     * server kept, not on what the screen shows.
     */
    private Object password(long id) {
        return server.store.find("user", id).get("password");
    }

    @Test
    public void setsTheNewPasswordWithTheTextedCode() {
        long id = newUser("13800910001", "old");
        a = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        type(R.id.code, sendCode("13800910001"));
        type(R.id.pwd, "new1");
        type(R.id.repwd, "new1");
        click(a.findViewById(R.id.btnConfirm));
        waitForToast("密码修改成功");
        assertTrue(a.isFinishing());
        assertEquals("new1", password(id));
    }

    @Test
    public void aBadMobileOtherRepeatOrWrongCodeChangesNothing() {
        long id = newUser("13800910002", "old");
        a = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        // A mobile that is not digits is refused on the field itself: an error is set and the send
        // button stays enabled, meaning no code was requested.
        type(R.id.mobile, "手机");
        click(a.findViewById(R.id.btnSend));
        assertNotNull(((EditText) a.findViewById(R.id.mobile)).getError());
        assertTrue(a.findViewById(R.id.btnSend).isEnabled());

        String code = sendCode("13800910002");
        type(R.id.code, code);
        type(R.id.pwd, "new1");
        type(R.id.repwd, "new2");
        click(a.findViewById(R.id.btnConfirm));
        waitForToast("两次输入的密码不一致");

        type(R.id.repwd, "new1");
        // Picks a six-digit code sure to differ from the real one: if the texted code happens to
        // be 000000, 111111 is typed instead.
        type(R.id.code, code.equals("000000") ? "111111" : "000000");
        click(a.findViewById(R.id.btnConfirm));
        waitForToast("验证码错误");
        // Neither the mismatched repeat nor the wrong code finished the screen or touched the
        // stored password.
        assertFalse(a.isFinishing());
        assertEquals("old", password(id));
    }
}
