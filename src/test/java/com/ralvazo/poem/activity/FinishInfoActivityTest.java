/*
 * Tests the profile-completion screen shown after a login. open registers and logs a user in, then
 * builds the screen; each row on it starts an editor. The address comes back through the login
 * UserBean, which pickAddress fills as the address picker would, and the screen shows the change
 * on its next resume. Results are checked server-side: stored finds the user row by mobile, and
 * server.store.files holds uploaded avatars keyed by uuid. The other two tests cover the required
 * fields, and a user whose icon already lives on the image host.
 */
package com.ralvazo.poem.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralvazo.poem.AppTest;
import com.ralvazo.poem.Applicationc;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.URL;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.UserBean;
import com.ralvazo.poem.server.Store;
import com.ralvazo.poem.utils.PrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FinishInfoActivityTest extends AppTest {

    private ActivityController<FinishInfoActivity> open(String mobile) {
        newUser(mobile, "pw");
        login(Robolectric.buildActivity(BaseActivity.class).setup().get(), mobile, "pw");
        return Robolectric.buildActivity(FinishInfoActivity.class).setup();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Writes into the login user what the address picker does before this screen returns; returns the user. */
    private static UserBean pickAddress() {
        // Changes the shared login user in place; the screen only shows this after its next
        // onResume, which is why the test pauses and resumes the controller.
        UserBean user = Applicationc.getInstance().getLoginUser();
        user.setProvinceId(2);
        user.setProvince("广东省");
        user.setCityId(22);
        user.setCity("深圳市");
        user.setCountyId(221);
        user.setCounty("南山区");
        return user;
    }

    private Map<String, Object> stored(String mobile) {
        return server.store.where("user", u -> mobile.equals(u.get("mobileNo"))).get(0);
    }

    @Test
    public void completesTheProfileAndGoesHome() throws Exception {
        ActivityController<FinishInfoActivity> c = open("13800920011");
        FinishInfoActivity a = c.get();
        // A fresh user starts with an unset name and address and a nickname built from the mobile.
        assertEquals("未设置", text(a, R.id.name));
        assertEquals("用户13800920011", text(a, R.id.nickname));
        assertEquals("未设置", text(a, R.id.address));
        int[] rows = {R.id.name, R.id.nickname, R.id.phone, R.id.weixin, R.id.qq, R.id.sign, R.id.memo, R.id.address};
        Class<?>[] editors = {FinishNameActivity.class, FinishNicknameActivity.class, FinishPhoneActivity.class,
                FinishWeixinActivity.class, FinishQQActivity.class, FinishSignActivity.class, FinishMemoActivity.class,
                ProvinceActivity.class};
        // Rows and editors are paired by index; each tap must start the editor at the same
        // position, ProvinceActivity last for the address.
        for (int i = 0; i < rows.length; i++) {
            click(a.findViewById(rows[i]));
            assertEquals(editors[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        UserBean user = pickAddress();
        c.pause().resume();
        // The address line joins province, city and county with no separator.
        assertEquals("广东省深圳市南山区", text(a, R.id.address));

        click(a.findViewById(R.id.birth));
        ((DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog()).updateDate(1990, 4, 6);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted dialog callback before the date text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1990-05-06", text(a, R.id.birth));
        a.findViewById(R.id.female).performClick();
        // Tapping female sets gender 1 on the login user right away.
        assertEquals(1, user.getGender());
        ((CheckBox) a.findViewById(R.id.agree)).setChecked(true);
        // Checking agree writes false under KEY_FINISH_INFO; the default true passed here would
        // come back if nothing had been written.
        assertFalse(PrefUtil.getInstance().getBoolean(a, Const.KEY_FINISH_INFO, true));

        click(a.findViewById(R.id.setAvater));
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CommPhotoActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals("avater", pick.intent.getStringExtra("type"));
        File picture = File.createTempFile("avater", ".jpg");
        Files.write(picture.toPath(), new byte[]{4, 5, 6});
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("BitmapUrl", "file://" + picture.getPath()));

        click(a.findViewById(R.id.btnSubmit));
        waitForToast("用户资料完善成功");
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Map<String, Object> row = stored("13800920011");
        assertEquals("南山区", row.get("county"));
        assertEquals("1990-05-06", row.get("birthday"));
        // Gender is read through Store.num and compared as a long.
        assertEquals(1L, Store.num(row.get("gender")));
        // The upload is kept under the row's iconUuid plus .jpg and must hold the picked file's
        // bytes exactly.
        assertArrayEquals(new byte[]{4, 5, 6}, server.store.files.get(row.get("iconUuid") + ".jpg"));
    }

    @Test
    public void anAvatarANicknameAndAnAddressAreRequired() {
        // Built before any login in this test, the screen finishes during create.
        assertTrue(Robolectric.buildActivity(FinishInfoActivity.class).create().get().isFinishing());
        FinishInfoActivity a = open("13800920012").get();
        // The refusals come in a fixed order, avatar, then nickname, then birthplace; each fix
        // uncovers the next one.
        click(a.findViewById(R.id.btnSubmit));
        waitForToast("请先选择头像");
        UserBean user = Applicationc.getInstance().getLoginUser();
        user.setIcon("file:///sdcard/a.jpg");
        user.setNickName("");
        click(a.findViewById(R.id.btnSubmit));
        waitForToast("请填写昵称");
        user.setNickName("诗友");
        click(a.findViewById(R.id.btnSubmit));
        waitForToast("请先选择出生地");
        assertFalse(a.isFinishing());
        // None of the refused submits reached the server: the stored nickname is still the
        // default.
        assertEquals("用户13800920012", stored("13800920012").get("nickName"));
    }

    @Test
    public void aUserWhoKeepsTheirIconSendsTheProfileAtOnce() {
        FinishInfoActivity a = open("13800920013").get();
        // An icon already under URL.ImageHost needs no upload, so with the address set the submit
        // goes straight through.
        pickAddress().setIcon(URL.ImageHost + "mine.png");
        click(a.findViewById(R.id.btnSubmit));
        waitForToast("用户资料完善成功");
        assertEquals("南山区", stored("13800920013").get("county"));
    }
}
