/*
 * Drives LoginActivity and RegisterActivity through their views: typing into fields, clicking
 * buttons, then reading the started intent, the logged-in user, the stored preferences and the
 * store's rows. Login screens come from open() and are destroyed after each test. next() waits for
 * a screen to finish before it reads the intent that screen started. The QQ test relies on order:
 * the first sign-in goes to ThirdLoginActivity to bind an account, and the second, with the openId
 * now on the user row, goes straight home.
 */
package com.ralvazo.poem.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.ralvazo.poem.AppTest;
import com.ralvazo.poem.Applicationc;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.server.Store;
import com.ralvazo.poem.utils.PrefUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LoginActivity and RegisterActivity, which it opens. */
public class LoginActivityTest extends AppTest {

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The screen the activity went on to once it closed. */
    static String next(Activity a) {
        // Waits for the screen to finish before reading, so the intent it started on leaving is
        // queued; reading consumes that intent.
        waitFor(a::isFinishing);
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Tracked so that close() can destroy each controller after the test.
     */
    private final List<ActivityController<LoginActivity>> opened = new ArrayList<>();

    private LoginActivity open() {
        opened.add(Robolectric.buildActivity(LoginActivity.class).setup());
        return opened.get(opened.size() - 1).get();
    }

    /** Each login screen leaves EventBus, which outlives the test. */
    @After
    public void close() {
        for (ActivityController<LoginActivity> c : opened) c.destroy();
    }

    private int prefInt(String key) {
        // Defaults to -1, so a missing key cannot be mistaken for a stored user id; pref()
        // defaults to "".
        return PrefUtil.getInstance().getInt(Applicationc.getInstance(), key, -1);
    }

    private String pref(String key) {
        return PrefUtil.getInstance().getString(Applicationc.getInstance(), key, "");
    }

    @Test
    public void logsInToTheProfileCompletionThenHomeOnceItIsComplete() {
        long id = newUser("13800920001", "pw");
        LoginActivity a = open();
        ToggleButton auto = a.findViewById(R.id.mTogBtn);
        assertTrue(auto.isChecked());
        auto.setChecked(false);
        // The default passed is true, so reading false proves unchecking the toggle stored
        // AUTO_LOGIN at once.
        assertFalse(PrefUtil.getInstance().getBoolean(a, Const.AUTO_LOGIN, true));
        type(a, R.id.mobile, "13800920001");
        type(a, R.id.pwd, "pw");
        click(a.findViewById(R.id.btnLogin));
        // A new user has no icon or region, so login leads to profile completion, and the id,
        // mobile and password are stored.
        assertEquals(FinishInfoActivity.class.getName(), next(a));
        assertEquals(id, Applicationc.getInstance().getLoginUser().getId());
        assertEquals(id, prefInt(Const.USER_ID));
        assertEquals("13800920001", pref(Const.MOBILE_NO));
        assertEquals("pw", pref(Const.USER_PASSWORD));

        Map<String, Object> row = server.store.find("user", id);
        row.put("icon", "http://127.0.0.1/upload/a.jpg");
        row.put("province", "广东省");
        row.put("city", "深圳市");
        row.put("county", "南山区");
        // A second screen fills both fields from the stored mobile and password and keeps the
        // toggle off; with the profile now complete, login goes to MainActivity.
        LoginActivity again = open();
        assertEquals("13800920001", ((EditText) again.findViewById(R.id.mobile)).getText().toString());
        assertEquals("pw", ((EditText) again.findViewById(R.id.pwd)).getText().toString());
        assertFalse(((ToggleButton) again.findViewById(R.id.mTogBtn)).isChecked());
        click(again.findViewById(R.id.btnLogin));
        assertEquals(MainActivity.class.getName(), next(again));
    }

    @Test
    public void qqSignInBindsAnAccountOnceThenLogsStraightIn() {
        // Removes any stored QQ account so the first click starts unauthorized.
        ShareSDK.getPlatform(QQ.NAME).removeAccount(true);
        long id = newUser("13800920002", "pw");
        LoginActivity a = open();
        click(a.findViewById(R.id.QQ_login));
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent bind = shadowOf(a).getNextStartedActivity();
        assertEquals(ThirdLoginActivity.class.getName(), bind.getComponent().getClassName());
        // The QQ button passes 1 under LOGIN_KEY; the wx_login button further down passes 2.
        assertEquals(1, bind.getIntExtra(Const.LOGIN_KEY, -1));
        // The openId ShareSDK holds is passed as KEY and, after binding, saved as the user's
        // qqOpenId.
        String openId = ShareSDK.getPlatform(QQ.NAME).getDb().getUserId();
        assertEquals(openId, bind.getStringExtra(Const.KEY));

        ThirdLoginActivity t = Robolectric.buildActivity(ThirdLoginActivity.class, bind).setup().get();
        type(t, R.id.acount_et, "诗友");
        type(t, R.id.phone_et, "13800920002");
        type(t, R.id.pwd_et, "pw");
        click(t.findViewById(R.id.tie_on_tv));
        // Reads from the login screen a, not from t: after binding, the login screen is the one
        // that finishes into FinishInfoActivity.
        assertEquals(FinishInfoActivity.class.getName(), next(a));
        assertEquals(openId, server.store.find("user", id).get("qqOpenId"));

        // Clears the logged-in user so the second QQ click logs in anew; the bound openId now
        // leads to MainActivity and stores the platform name.
        Applicationc.getInstance().setLoginUser(null);
        LoginActivity b = open();
        click(b.findViewById(R.id.QQ_login));
        assertEquals(MainActivity.class.getName(), next(b));
        assertEquals(id, Applicationc.getInstance().getLoginUser().getId());
        assertEquals(id, prefInt(Const.USER_ID));
        assertEquals(QQ.NAME, pref(Const.PLATFORM));

        LoginActivity c = open();
        click(c.findViewById(R.id.wx_login));
        waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
        assertEquals(2, shadowOf(c).getNextStartedActivity().getIntExtra(Const.LOGIN_KEY, -1));
    }

    @Test
    public void opensPasswordResetRegistrationAndTheDialler() {
        LoginActivity a = open();
        click(a.findViewById(R.id.forget));
        assertEquals(FindPasswordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(a.findViewById(R.id.register_phone));
        // The register_phone button opens a dialog, and only its positive button starts the dial
        // intent with a tel URI.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
        click(a.findViewById(R.id.register));
        assertEquals(RegisterActivity.class.getName(), next(a));
    }

    @Test
    public void anEmptyOrWrongPasswordLogsNobodyIn() {
        newUser("13800920003", "pw");
        LoginActivity a = open();
        type(a, R.id.mobile, "13800920003");
        click(a.findViewById(R.id.btnLogin));
        // With no password typed, the field gets an error and no request is made.
        assertNotNull(((EditText) a.findViewById(R.id.pwd)).getError());
        type(a, R.id.pwd, "nope");
        click(a.findViewById(R.id.btnLogin));
        waitForToast("账号或密码错误");
        assertFalse(a.isFinishing());
        assertNull(Applicationc.getInstance().getLoginUser());
    }

    private String code(String mobile) {
        // Takes the first sms row for that mobile; throws if no code was sent to it.
        return (String) server.store.where("sms", m -> mobile.equals(m.get("mobileNo"))).get(0).get("code");
    }

    @Test
    public void registersANewAccountAndLogsItIn() {
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(r, R.id.mobile, "13800920004");
        click(r.findViewById(R.id.btnSend));
        // Waits for the send button to turn disabled, which follows the code request, before
        // reading the sms row.
        waitFor(() -> !r.findViewById(R.id.btnSend).isEnabled());
        type(r, R.id.code, code("13800920004"));
        type(r, R.id.pwd, "pw4");
        click(r.findViewById(R.id.btnRegister));
        assertEquals(FinishInfoActivity.class.getName(), next(r));
        Map<String, Object> u = server.store.where("user", x -> "13800920004".equals(x.get("mobileNo"))).get(0);
        assertEquals("pw4", u.get("password"));
        assertEquals(Store.num(u.get("id")), Applicationc.getInstance().getLoginUser().getId());
        assertEquals("pw4", pref(Const.USER_PASSWORD));
    }

    @Test
    public void aBadMobileOrAWrongCodeRegistersNobody() {
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(r, R.id.mobile, "手机");
        click(r.findViewById(R.id.btnSend));
        // A mobile of non-digits gets a field error, and the send button stays enabled because no
        // code was sent.
        assertNotNull(((EditText) r.findViewById(R.id.mobile)).getError());
        assertTrue(r.findViewById(R.id.btnSend).isEnabled());
        type(r, R.id.mobile, "13800920005");
        type(r, R.id.code, "000000");
        type(r, R.id.pwd, "pw");
        click(r.findViewById(R.id.btnRegister));
        waitForToast("验证码错误");
        assertFalse(r.isFinishing());
        // A wrong code toasts and leaves no user row for that mobile.
        assertTrue(server.store.where("user", x -> "13800920005".equals(x.get("mobileNo"))).isEmpty());
    }
}
