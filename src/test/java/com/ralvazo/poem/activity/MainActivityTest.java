/*
 * Reaches MainActivity through LoadingActivity, using LoadingActivityTest's static helpers, and
 * checks the cover flow, the buttons, the update dialog and back-key exit. select() moves the
 * cover flow and waits until the label matches LABELS[position % 5], so any position maps to one
 * of five items. Logged out, both buttons lead to login. Logged in, the button opens the hub of
 * the selected item, and the push alias is read from captured standard output.
 */
package com.ralvazo.poem.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvazo.poem.AppTest;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.utils.PrefUtil;
import com.ralvazo.poem.widget.fancycoverflow.FancyCoverFlow;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static com.ralvazo.poem.activity.LoadingActivityTest.assertStarted;
import static com.ralvazo.poem.activity.LoadingActivityTest.launch;
import static com.ralvazo.poem.activity.LoadingActivityTest.open;
import static com.ralvazo.poem.activity.LoadingActivityTest.remember;
import static com.ralvazo.poem.activity.LoadingActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {
    /**
     * Indexed by position % 5; the hubs array in the logged-in test follows the same order.
     */
    private static final String[] LABELS = {"超级活动", "诗歌朗诵", "原创诗歌", "诗家名馆", "诗歌艺演"};

    /** Home as the launcher opens it after the guide, logged out. */
    private MainActivity home() {
        // Empty credentials with auto login off leave nobody logged in once home opens.
        remember("", "", false);
        return open(launch(), MainActivity.class);
    }

    private static void select(MainActivity m, int position) {
        ((FancyCoverFlow) m.findViewById(R.id.image_switch_view)).setSelection(position);
        // For example, position 242 gives 242 % 5 = 2, so the wait ends once the label reads
        // "原创诗歌".
        waitFor(() -> LABELS[position % 5].equals(((TextView) m.findViewById(R.id.btnText)).getText().toString()));
    }

    @Test
    public void theSelectedItemSetsTheDotsTheLabelAndTheCaption() {
        MainActivity m = home();
        select(m, 242);
        assertEquals(R.drawable.yc_pic, ((FancyCoverFlow) m.findViewById(R.id.image_switch_view)).getSelectedItem());
        assertEquals("笔落惊风雨 诗成泣鬼神", ((TextView) m.findViewById(R.id.copy)).getText().toString());
        // 248 % 5 = 3, so only the fourth dot, p3, shows point1 and the rest show point0.
        select(m, 248);
        assertEquals("一代又一代中国人的根和财富", ((TextView) m.findViewById(R.id.copy)).getText().toString());
        int[] dots = {R.id.p0, R.id.p1, R.id.p2, R.id.p3, R.id.p4};
        for (int i = 0; i < 5; i++) {
            int res = shadowOf(((ImageView) m.findViewById(dots[i])).getDrawable()).getCreatedFromResId();
            assertEquals(i == 3 ? R.drawable.point1 : R.drawable.point0, res);
        }
    }

    @Test
    public void loggedOutBothButtonsOpenLogin() {
        MainActivity m = home();
        click(m.findViewById(R.id.btnNext));
        assertStarted(LoginActivity.class, m);
        click(m.findViewById(R.id.personCenter));
        assertStarted(LoginActivity.class, m);
    }

    @Test
    public void loggedInTheButtonOpensTheItemsHubAndThePushAliasIsTheUserId() {
        long id = newUser("13980000011", "pw11");
        remember("13980000011", "pw11", true);
        // Turning off KEY_FINISH_INFO lets auto login land on MainActivity despite the user's
        // incomplete profile.
        PrefUtil.getInstance().putBoolean(RuntimeEnvironment.getApplication(), Const.KEY_FINISH_INFO, false);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is captured to see the "alias:" line with the user id, and it is
        // restored in finally even when the wait fails.
        System.setOut(new PrintStream(printed, true));
        MainActivity m;
        try {
            m = open(launch(), MainActivity.class);
            waitFor(() -> printed.toString().contains("alias:" + id));
        } finally {
            System.setOut(out);
        }
        Class<?>[] hubs = {TtltActivity2.class, SglsActivity.class, YcsgActivity.class, SjmgActivity.class, SgyyActivity.class};
        for (int i = 0; i < 5; i++) {
            // Positions 240 to 244 give 0 to 4 modulo 5, matching hubs[i].
            select(m, 240 + i);
            click(m.findViewById(R.id.btnNext));
            assertStarted(hubs[i], m);
        }
        click(m.findViewById(R.id.personCenter));
        assertStarted(PersonCenterActivity.class, m);
    }

    @Test
    public void aNewerVersionIsOfferedOnStart() {
        MainActivity m = home();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("下载并安装新版本?", shadowOf(d).getMessage().toString());
        // The positive button starts CommDownloadActivity with the package URL and version as
        // extras, and home finishes.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent download = started(m);
        assertEquals(CommDownloadActivity.class.getName(), download.getComponent().getClassName());
        assertTrue(download.getStringExtra(Const.KEY).endsWith("upload/poem_1.1.apk"));
        assertEquals("1.1", download.getStringExtra(Const.KEY_VERSION));
        assertTrue(m.isFinishing());
    }

    @Test
    public void backExitsOnlyWhenPressedTwiceWithinTwoSeconds() {
        MainActivity m = home();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press only shows the toast; the second, made right after it, finishes the
        // screen.
        m.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次后退键退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());
        m.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(m.isFinishing());
    }
}
