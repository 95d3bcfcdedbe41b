/*
 * Drives the third-party login screen and the registration screen it opens, through Robolectric
 * and against the test server's store, and checks what each screen hands back over the default
 * EventBus. The receiver is registered before each test and unregistered after it, so a UserBean
 * posted by either screen lands in its user field. A test waits on that field, then checks that
 * the screen is finishing and that the store row for the mobile number now carries the open id.
 * The login intent carries an open id and a login type; the tests expect type 1 to end up in
 * qqOpenId and type 2 in wxOpenId.
 */
package com.ralvazo.poem.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ralvazo.poem.AppTest;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.bean.UserBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ThirdLoginActivity and the registration it leads to, RegisterOpenIdActivity. */
public class ThirdLoginActivityTest extends AppTest {

    /** Stands where LoginActivity listens for the user to log in. */
    public static class Receiver {
        /**
         * Stays null until a UserBean is posted; the failure test relies on it still being null at
         * its end.
         */
        public UserBean user;

        @Subscribe
        public void onEvent(UserBean user) {
            this.user = user;
        }
    }

    private final Receiver receiver = new Receiver();

    @Before
    public void listen() {
        EventBus.getDefault().register(receiver);
    }

    @After
    public void stop() {
        // Unregistering after each test keeps the default bus from holding receivers of earlier
        // test instances, which would otherwise go on receiving users posted later.
        EventBus.getDefault().unregister(receiver);
    }

    private static Intent login(String openId, int type) {
        // An empty open id, as the failure test passes, makes RegisterOpenIdActivity finish during
        // setup.
        return new Intent().putExtra(Const.KEY, openId).putExtra(Const.LOGIN_KEY, type);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private Map<String, Object> userOf(String mobile) {
        // Takes the first user row with that number; get(0) throws if the screen neither created
        // nor bound one.
        return server.store.where("user", u -> mobile.equals(u.get("mobileNo"))).get(0);
    }

    private String code(String mobile) {
        // Reads the SMS code the server stored for that number, so it only works after the send
        // request has been handled.
        return (String) server.store.where("sms", m -> mobile.equals(m.get("mobileNo"))).get(0).get("code");
    }

    @Test
    public void bindsTheOpenIdToTheAccountAndHandsTheUserBack() {
        newUser("13800910011", "pw");
        // Login type 1 with open id qq-11: binding the existing account with its right password
        // must write qq-11 into that account's qqOpenId.
        ThirdLoginActivity a = Robolectric.buildActivity(ThirdLoginActivity.class, login("qq-11", 1)).setup().get();
        type(a, R.id.acount_et, "诗友");
        type(a, R.id.phone_et, "13800910011");
        type(a, R.id.pwd_et, "pw");
        click(a.findViewById(R.id.tie_on_tv));
        // The user is posted after the bind request completes, hence the wait rather than an
        // immediate check.
        waitFor(() -> receiver.user != null);
        assertEquals("13800910011", receiver.user.getMobileNo());
        assertEquals("pw", receiver.user.getPassword());
        assertTrue(a.isFinishing());
        assertEquals("qq-11", userOf("13800910011").get("qqOpenId"));
    }

    @Test
    public void registersANewAccountForTheOpenId() {
        // Type 2 with open id wx-12; the jump button finishes this screen and starts
        // RegisterOpenIdActivity, whose intent is reused below so the open id and type travel on.
        ThirdLoginActivity a = Robolectric.buildActivity(ThirdLoginActivity.class, login("wx-12", 2)).setup().get();
        click(a.findViewById(R.id.jump_btn));
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RegisterOpenIdActivity.class.getName(), next.getComponent().getClassName());

        RegisterOpenIdActivity r = Robolectric.buildActivity(RegisterOpenIdActivity.class, next).setup().get();
        type(r, R.id.acount_et, "新诗友");
        type(r, R.id.phone_et, "13800910012");
        click(r.findViewById(R.id.btnSend));
        // The test takes btnSend going disabled as the sign that the code request was handled and
        // its code row exists for code() to read.
        waitFor(() -> !r.findViewById(R.id.btnSend).isEnabled());
        type(r, R.id.code, code("13800910012"));
        type(r, R.id.pwd_et, "pw2");
        click(r.findViewById(R.id.btnRegister));
        waitFor(() -> receiver.user != null);
        assertEquals("13800910012", receiver.user.getMobileNo());
        assertEquals("pw2", receiver.user.getPassword());
        assertTrue(r.isFinishing());
        assertEquals("wx-12", userOf("13800910012").get("wxOpenId"));
        assertEquals("新诗友", userOf("13800910012").get("nickName"));
    }

    @Test
    public void missingExtrasAWrongPasswordOrAWrongCodeHandNothingBack() {
        // With no extras at all, ThirdLoginActivity finishes during setup.
        assertTrue(Robolectric.buildActivity(ThirdLoginActivity.class, new Intent()).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(RegisterOpenIdActivity.class, login("", 1)).setup().get().isFinishing());

        newUser("13800910013", "pw");
        ThirdLoginActivity a = Robolectric.buildActivity(ThirdLoginActivity.class, login("qq-13", 1)).setup().get();
        type(a, R.id.acount_et, "诗友");
        type(a, R.id.phone_et, "13800910013");
        type(a, R.id.pwd_et, "nope");
        click(a.findViewById(R.id.tie_on_tv));
        waitForToast("手机号或密码错误");
        assertFalse(a.isFinishing());

        // No code was ever requested for this number, so 000000 cannot match and no user row may
        // be created for it.
        RegisterOpenIdActivity r = Robolectric.buildActivity(RegisterOpenIdActivity.class, login("qq-14", 1)).setup().get();
        type(r, R.id.acount_et, "诗友");
        type(r, R.id.phone_et, "13800910014");
        type(r, R.id.code, "000000");
        type(r, R.id.pwd_et, "pw");
        click(r.findViewById(R.id.btnRegister));
        waitForToast("验证码错误");
        assertFalse(r.isFinishing());
        // No screen in this test posted a user, whether it finished for missing extras or failed
        // on the password or the code.
        assertNull(receiver.user);
        assertTrue(server.store.where("user", u -> "13800910014".equals(u.get("mobileNo"))).isEmpty());
    }
}
