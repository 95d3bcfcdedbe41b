/*
 * Walks the first-run guide: a three-page pager with a circle indicator, whose last page carries a
 * start button. Pressing it finishes the guide, starts MainActivity and writes false to the
 * firstload preference. Because of that value, the next launch goes straight to MainActivity and
 * skips the guide.
 */
package com.ralvazo.poem.activity;

import android.support.v4.view.ViewPager;

import com.ralvazo.poem.AppTest;
import com.ralvazo.poem.R;
import com.ralvazo.poem.utils.PrefUtil;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;

import static com.ralvazo.poem.activity.LoadingActivityTest.assertStarted;
import static com.ralvazo.poem.activity.LoadingActivityTest.launch;
import static com.ralvazo.poem.activity.LoadingActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SplashActivityTest extends AppTest {

    @Test
    public void theGuideEndsForGoodOnItsLastPage() {
        SplashActivity s = open(launch(), SplashActivity.class);
        ViewPager pager = s.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(s.findViewById(R.id.indicator) instanceof CirclePageIndicator);
        pager.setCurrentItem(2);
        // The start button exists only once the last page's view has been made, so the test waits
        // for it after switching pages.
        waitFor(() -> s.findViewById(R.id.btnStart) != null);
        click(s.findViewById(R.id.btnStart));
        assertTrue(s.isFinishing());
        assertStarted(MainActivity.class, s);
        // The default of true means that false here proves the flag was written.
        assertFalse(PrefUtil.getInstance().getBoolean(s, "firstload", true));
        // A second launch after the guide must go straight to the main screen.
        assertStarted(MainActivity.class, launch());
    }
}
