/*
 * Robolectric tests of the profile screen, run against the test server's store. The open helper
 * registers and logs in a user on a throwaway activity, and only then builds PersonInfoActivity.
 * One test changes the avatar and the memo, saves, and checks three things: the stored row, the
 * uploaded bytes and the refreshed login user. The other test blanks each required field in turn
 * and checks that nothing reaches the server.
 */
package com.ralvazo.poem.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvazo.poem.AppTest;
import com.ralvazo.poem.Applicationc;
import com.ralvazo.poem.R;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.UserBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonInfoActivityTest extends AppTest {

    /**
     * The login runs on a separate BaseActivity before the profile screen is built, so the screen
     * is set up with this user already logged in.
     */
    private PersonInfoActivity open(String mobile) {
        newUser(mobile, "pw");
        login(Robolectric.buildActivity(BaseActivity.class).setup().get(), mobile, "pw");
        return Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
    }

    @Test
    public void savesTheEditedProfileWithANewAvatar() throws Exception {
        PersonInfoActivity a = open("13800910041");
        ViewPager pager = a.findViewById(R.id.pager);
        assertEquals("基本信息", pager.getAdapter().getPageTitle(0));
        assertEquals("简介", pager.getAdapter().getPageTitle(1));
        // The nickname shown is the default that newUser gives: the prefix followed by the mobile
        // number.
        assertEquals("用户13800910041", ((TextView) a.findViewById(R.id.nickname)).getText().toString());
        click(a.findViewById(R.id.nickname));
        assertEquals(FinishNicknameActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        click(a.findViewById(R.id.setAvater));
        // The avatar button starts CommPhotoActivity for a result, with type "avater".
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CommPhotoActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals("avater", pick.intent.getStringExtra("type"));
        File picture = File.createTempFile("avater", ".jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("BitmapUrl", "file://" + picture.getPath()));
        assertEquals(picture.getPath(), a.avaterUrl);

        ((EditText) a.findViewById(R.id.memo)).setText("爱读唐诗");
        // The current login user is captured so that the later wait can spot, by reference, when
        // the app replaces it with a refreshed object.
        UserBean before = Applicationc.getInstance().getLoginUser();
        click(a.findViewById(R.id.txRight));
        waitForToast("用户资料更新成功");
        assertTrue(a.isFinishing());
        // The saved row is found by its mobile number, because the id of the user is not kept
        // here.
        Map<String, Object> stored = server.store.where("user", u -> "13800910041".equals(u.get("mobileNo"))).get(0);
        assertEquals("爱读唐诗", stored.get("memo"));
        // The picture's three bytes stored under iconUuid plus ".jpg" prove that the avatar was
        // uploaded and linked to the user row.
        assertArrayEquals(new byte[]{1, 2, 3}, server.store.files.get(stored.get("iconUuid") + ".jpg"));
        // The login user is refreshed asynchronously after the success toast, so the icon fields
        // are compared only once a new object has replaced the captured one.
        waitFor(() -> Applicationc.getInstance().getLoginUser() != before);
        assertEquals(stored.get("iconUuid"), Applicationc.getInstance().getLoginUser().getIconUuid());
        assertEquals(stored.get("icon"), Applicationc.getInstance().getLoginUser().getIcon());
    }

    @Test
    public void aMissingNicknameOrMobileIsNotSent() {
        PersonInfoActivity a = open("13800910042");
        // The screen's bean is edited directly, which skips the views; the nickname is checked
        // before the mobile, so each blank field yields its own toast in turn.
        a.bean.setNickName("");
        click(a.findViewById(R.id.txRight));
        waitForToast("请先输入昵称");
        a.bean.setNickName("诗友");
        a.bean.setMobileNo("");
        click(a.findViewById(R.id.txRight));
        waitForToast("请先输入手机号");
        // The screen stays open and the stored nickname is still the default, so neither rejected
        // save reached the server.
        assertFalse(a.isFinishing());
        assertEquals("用户13800910042",
                server.store.where("user", u -> "13800910042".equals(u.get("mobileNo"))).get(0).get("nickName"));
    }
}
