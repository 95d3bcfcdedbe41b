/*
 * Robolectric tests of the referral share and of the about and terms pages. The share test logs in
 * only after the screen is set up. This proves that the share text is built at tap time from the
 * login user.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.widget.TextView;

import com.ralvazo.poem.AppTest;
import com.ralvazo.poem.R;
import com.ralvazo.poem.bean.UserBean;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PromoteActivityTest extends AppTest {

    @Test
    public void sharesTheReferralLinkOfTheUser() {
        PromoteActivity a = Robolectric.buildActivity(PromoteActivity.class).setup().get();
        newUser("13900000701", "pw");
        UserBean me = login(a, "13900000701", "pw");
        click(a.findViewById(R.id.btnShare));
        // The share goes through a chooser, and the real share intent travels in the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The text joins the nickname, a fixed slogan and a link ending in the user's id, so every
        // user shares a different link.
        assertEquals("用户13900000701推荐你加入八步诗-诗歌龙脉，传承未来！http://www.poem-promote.example/promote.php?a=reg&TuiJian="
                + me.getId(), send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(a.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aboutShowsTheVersionAndBothPagesGoBack() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The about page shows the version as "1.0".
        assertEquals("1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        click(about.findViewById(R.id.btnLeft));
        // The back button of each page finishes that page.
        assertTrue(about.isFinishing());
        ServiceTermActivity terms = Robolectric.buildActivity(ServiceTermActivity.class).setup().get();
        assertEquals("服务条款", ((TextView) terms.findViewById(R.id.txTitle)).getText().toString());
        click(terms.findViewById(R.id.btnLeft));
        assertTrue(terms.isFinishing());
    }
}
