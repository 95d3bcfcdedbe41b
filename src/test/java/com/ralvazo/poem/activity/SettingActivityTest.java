/*
 * Checks the settings screen: the version label, the three push toggles and the preferences behind
 * them, the buttons, and logout. Each test builds a fresh SettingActivity through open().
 */
package com.ralvazo.poem.activity;

import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvazo.poem.AppTest;
import com.ralvazo.poem.Applicationc;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.utils.PrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.ralvazo.poem.activity.LoadingActivityTest.assertStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends AppTest {

    private SettingActivity open() {
        // setup() runs the activity through create, start and resume, so its views are bound
        // before a test touches them.
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void showsTheVersionAndPushOffTurnsOffItsTwoKinds() {
        SettingActivity s = open();
        assertEquals("1.0", ((TextView) s.findViewById(R.id.version)).getText().toString());
        ToggleButton push = s.findViewById(R.id.mSysTogBtn);
        ToggleButton flower = s.findViewById(R.id.mFlowerTogBtn);
        ToggleButton zan = s.findViewById(R.id.mZanTogBtn);
        // All three toggles start checked.
        assertTrue(push.isChecked() && flower.isChecked() && zan.isChecked());
        // Turning push off must also uncheck the flower and praise toggles.
        push.setChecked(false);
        assertFalse(flower.isChecked() || zan.isChecked());
        // The getBoolean calls pass true as the default, so false proves that each of the three
        // keys was actually written.
        assertFalse(PrefUtil.getInstance().getBoolean(s, "key_receive_jpush", true));
        assertFalse(PrefUtil.getInstance().getBoolean(s, "key_push_f", true));
        assertFalse(PrefUtil.getInstance().getBoolean(s, "key_push_m", true));
    }

    @Test
    public void theButtonsBoundByTheirOldIdsWork() {
        SettingActivity s = open();
        click(s.findViewById(R.id.about));
        assertStarted(AboutActivity.class, s);
        click(s.findViewById(R.id.fuwu));
        assertStarted(ServiceTermActivity.class, s);
        click(s.findViewById(R.id.clear));
        waitForToast("清理成功");
        click(s.findViewById(R.id.update));
        // The update check shows its dialog asynchronously, so the test waits for a dialog before
        // reading its message.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("下载并安装新版本?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(s.findViewById(R.id.btnLeft));
        assertTrue(s.isFinishing());
    }

    @Test
    public void logoutForgetsTheUserAndGoesHome() {
        SettingActivity s = open();
        // A user is created and logged in first, so logout has a session and saved credentials to
        // clear.
        newUser("13980000021", "pw21");
        login(s, "13980000021", "pw21");
        click(s.findViewById(R.id.logout));
        assertNull(Applicationc.getInstance().getLoginUser());
        // The calls pass null and -1 as defaults, so the expected "" and 0 show that logout writes
        // blank values rather than leaving the keys unset.
        assertEquals("", PrefUtil.getInstance().getString(s, Const.MOBILE_NO, null));
        assertEquals("", PrefUtil.getInstance().getString(s, Const.USER_PASSWORD, null));
        assertEquals(0, PrefUtil.getInstance().getInt(s, Const.USER_ID, -1));
        assertStarted(MainActivity.class, s);
        assertTrue(s.isFinishing());
    }
}
