/*
 * Tests for the screen that applies for a personal hall. A new user is logged in, picks a poem
 * type from a dialog, writes a remark and submits. The test then checks the stored famousApply row
 * and the "zmsr_refresh_hourse" string posted on the default EventBus, which the test records by
 * subscribing. A blank remark only marks the field, and a user who already has an application row
 * is refused with a toast.
 */
package com.ralvazo.poem.activity;

import android.widget.EditText;

import com.ralvazo.poem.AppTest;
import com.ralvazo.poem.R;
import com.ralvazo.poem.server.Store;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ApplyPersonHouseActivityTest extends AppTest {

    /**
     * Holds the string events received from the EventBus; it fills only in the test that registers
     * this instance.
     */
    private final List<String> posted = new ArrayList<>();

    @Subscribe
    public void onEvent(String event) {
        posted.add(event);
    }

    @After
    public void unregister() {
        // Unregistering after each test keeps a finished test instance from still receiving
        // events.
        EventBus.getDefault().unregister(this);
    }

    private ApplyPersonHouseActivity open(String mobileNo) {
        ApplyPersonHouseActivity a = Robolectric.buildActivity(ApplyPersonHouseActivity.class).setup().get();
        newUser(mobileNo, "pw");
        login(a, mobileNo, "pw");
        return a;
    }

    private List<Map<String, Object>> applications(long userId) {
        return server.store.where("famousApply", x -> Store.num(x.get("userId")) == userId);
    }

    @Test
    public void theChosenTypesAndRemarkAreAppliedForAndAnnounced() {
        EventBus.getDefault().register(this);
        ApplyPersonHouseActivity a = open("13900000601");
        long me = com.ralvazo.poem.Applicationc.getInstance().getLoginUser().getId();
        click(a.findViewById(R.id.poem_type));
        // Choosing item 2 of the type dialog must store poemType "29"; houseType is stored as "12"
        // without any choice on the screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ((EditText) a.findViewById(R.id.remark)).setText("写古诗词二十年");
        click(a.findViewById(R.id.btnSubmit));
        waitFor(a::isFinishing);
        Map<String, Object> apply = applications(me).get(0);
        assertEquals("12", apply.get("houseType"));
        assertEquals("29", apply.get("poemType"));
        assertEquals("写古诗词二十年", apply.get("remark"));
        // A new application is stored with status "0".
        assertEquals("0", apply.get("status"));
        assertTrue(posted.contains("zmsr_refresh_hourse"));
    }

    @Test
    public void anEmptyRemarkOrASecondApplicationIsRefused() {
        ApplyPersonHouseActivity a = open("13900000602");
        long me = com.ralvazo.poem.Applicationc.getInstance().getLoginUser().getId();
        EditText remark = a.findViewById(R.id.remark);
        click(a.findViewById(R.id.btnSubmit));
        // The empty remark is caught on the screen with a field error, and no row is written.
        assertNotNull(remark.getError());
        assertTrue(applications(me).isEmpty());

        // An application inserted straight into the store makes the second submit fail with a
        // toast; the row count stays at 1 and the screen stays open.
        server.store.insert("famousApply", Store.row("userId", me, "houseType", "12", "poemType", "10", "status", "0"));
        remark.setText("再申请一次");
        click(a.findViewById(R.id.btnSubmit));
        waitForToast("已申请过个人馆");
        assertEquals(1, applications(me).size());
        assertFalse(a.isFinishing());
    }
}
