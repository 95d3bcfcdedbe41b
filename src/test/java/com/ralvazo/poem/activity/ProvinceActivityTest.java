/*
 * Robolectric test of the three-level address picker. At each level, pick waits for the list,
 * checks the names in order and taps one. It then returns the intent that the level started, so
 * the next level can be built from it. Each choice is written into the login user object that the
 * test holds.
 */
package com.ralvazo.poem.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ralvazo.poem.AppTest;
import com.ralvazo.poem.R;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.AddressBean;
import com.ralvazo.poem.bean.UserBean;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The address picker ProvinceActivity → CityActivity → CountyActivity. */
public class ProvinceActivityTest extends AppTest {

    /** Waits for the list, checks its names and taps the row with that name; returns the next screen's intent. */
    private Intent pick(Activity a, String names, String name) {
        // The names are joined with spaces, in adapter order, for a single comparison. The
        // position of the wanted name stays -1 if it is absent.
        ListView list = a.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        StringBuilder shown = new StringBuilder();
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String n = ((AddressBean) list.getAdapter().getItem(i)).getName();
            shown.append(n).append(' ');
            if (n.equals(name)) position = i;
        }
        assertEquals(names, shown.toString().trim());
        try {
            // Real time passes, just over 300 ms, before the tap.
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        list.performItemClick(null, position, position);
        // Each level finishes itself after a pick.
        assertTrue(a.isFinishing());
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void eachPickIsWrittenIntoTheLoginUserAndLeadsToTheNextLevel() {
        newUser("13800910031", "pw");
        // The later asserts read this same object, so the pickers must update the login user in
        // place.
        UserBean user = login(Robolectric.buildActivity(BaseActivity.class).setup().get(), "13800910031", "pw");
        Intent city = pick(Robolectric.buildActivity(ProvinceActivity.class).setup().get(), "北京市 广东省 四川省", "广东省");
        // The test data gives 2 to 广东省, 22 to 深圳市 and 221 to 南山区.
        assertEquals(2, user.getProvinceId());
        assertEquals("广东省", user.getProvince());
        Intent county = pick(Robolectric.buildActivity(CityActivity.class, city).setup().get(), "广州市 深圳市", "深圳市");
        assertEquals(22, user.getCityId());
        assertEquals("深圳市", user.getCity());
        // The county is the last level: it starts nothing, so pick returns null.
        assertNull(pick(Robolectric.buildActivity(CountyActivity.class, county).setup().get(), "南山区", "南山区"));
        assertEquals(221, user.getCountyId());
        assertEquals("南山区", user.getCounty());
    }
}
