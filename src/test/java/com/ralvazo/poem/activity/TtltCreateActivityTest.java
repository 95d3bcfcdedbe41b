/*
 * Drives TtltCreateActivity through its field dialogs, its date and time pickers, the type dialog,
 * the charge tiers and image picking, then checks the activity and strategy rows that submit
 * writes into the test server's store. Each field is set by tapping its row and filling the dialog
 * that opens. The time dialog holds a start field and an end field, filled either through the
 * pickers or typed directly. A successful submit shows a toast, records the ttlt_refresh event and
 * finishes the screen. A missing field is reported by toast, one at a time in a fixed order, and
 * each new tier starts one past the previous tier's maximum.
 */
package com.ralvazo.poem.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralvazo.poem.R;
import com.ralvazo.poem.server.Store;
import com.ralvazo.poem.utils.FileUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;
import java.util.Map;

import jp.wasabeef.richeditor.RichEditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TtltCreateActivityTest extends PublishScreenTest {

    private TtltCreateActivity open() {
        // Builds a new screen with no intent extras on every call.
        return Robolectric.buildActivity(TtltCreateActivity.class).setup().get();
    }

    /** Opens a field's dialog from its row, types the value and confirms. */
    private void field(TtltCreateActivity a, int row, int input, String value) {
        // Tapping the row opens the dialog that fill then types into and confirms.
        click(a.findViewById(row));
        fill(input, value);
    }

    /** Fills what a published activity needs but its content, time and the tiers. */
    private void fields(TtltCreateActivity a) {
        field(a, R.id.name, R.id.name, "诗会");
        // Row and input ids differ for some fields: the other row's dialog takes the count in
        // maxnum, and jiangli's dialog takes its value in award.
        field(a, R.id.other, R.id.maxnum, "30");
        field(a, R.id.address, R.id.address, "线上");
        field(a, R.id.tiaojian, R.id.tiaojian, "会员");
        field(a, R.id.jiangli, R.id.award, "证书");
        field(a, R.id.desc, R.id.desc, "春天的诗会");
        field(a, R.id.org, R.id.org, "诗社");
    }

    /** Picks the date, then the time, in the pickers that a tap on the field opens. */
    private static void pick(TextView field, int year, int month, int day, int hour, int minute) {
        field.performClick();
        // Runs the click's posted work so the date picker exists before dialog() reads it.
        idleFor(0);
        ((DatePickerDialog) dialog()).updateDate(year, month, day);
        // Confirming the date opens the time picker, which the next dialog() call returns.
        press(DialogInterface.BUTTON_POSITIVE);
        ((TimePickerDialog) dialog()).updateTime(hour, minute);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private static void tier(TtltCreateActivity a, String min, String max, String price) {
        click(a.findViewById(R.id.btnAdd));
        // The add dialog shows the new tier's start in lessnum, one past the previous tier's
        // maximum; the test asserts it before filling the maximum and the price.
        assertEquals(min, ((TextView) dialog().findViewById(R.id.lessnum)).getText().toString());
        fill(R.id.maxnum, max, R.id.price, price);
    }

    @Test
    public void freeActivityIsPublishedWithCoverAndPictures() throws Exception {
        long user = loggedIn();
        TtltCreateActivity a = open();
        fields(a);
        click(a.findViewById(R.id.time));
        AlertDialog form = dialog();
        TextView start = form.findViewById(R.id.startTime);
        // DatePickerDialog months are zero-based, so 4 is May: 2031, 4, 1, 9, 30 becomes
        // 2031-05-01 09:30:00.
        pick(start, 2031, 4, 1, 9, 30);
        pick(form.findViewById(R.id.endTime), 2031, 4, 2, 18, 0);
        assertEquals("2031-05-01 09:30:00", start.getText().toString());
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Choosing offline_free is what makes the saved activityType 26 with isCharge 0.
        click(a.findViewById(R.id.activity_type));
        ((RadioGroup) dialog().findViewById(R.id.rg_type)).check(R.id.offline_free);
        press(DialogInterface.BUTTON_POSITIVE);
        ((RichEditor) a.findViewById(R.id.content)).setHtml("<p>欢迎</p>");

        ViewGroup images = a.findViewById(R.id.imageLayout);
        // The first image slot starts a picker for a result. The result is replayed with a
        // BitmapUri pointing to a file that holds two bytes, and those bytes end up in both cover
        // and picUrl.
        images.getChildAt(0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        File photo = write(FileUtil.getSDPath() + "/data/com.ralvazo.poem/cache/t.jpg", new byte[]{7, 7});
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("BitmapUri", Uri.fromFile(photo)));

        click(a.findViewById(R.id.submit));
        waitForToast("活动发布成功");
        Map<String, Object> row = last("activity");
        assertEquals(user, num(row.get("userId")));
        assertEquals("诗会", row.get("name"));
        assertEquals("诗社", row.get("organizer"));
        assertEquals("2031-05-01 09:30:00", row.get("startTime"));
        assertEquals("2031-05-02 18:00:00", row.get("endTime"));
        assertEquals(30L, num(row.get("maxUserCount")));
        assertEquals(26L, num(row.get("activityType")));
        assertEquals(0L, num(row.get("isCharge")));
        assertEquals("<p>欢迎</p>", row.get("description"));
        assertArrayEquals(new byte[]{7, 7}, bytes(row.get("cover")));
        assertArrayEquals(new byte[]{7, 7}, bytes(row.get("picUrl")));
        assertTrue(events.contains("ttlt_refresh"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void chargedActivityKeepsItsContiguousTiers() {
        loggedIn();
        TtltCreateActivity a = open();
        ((RadioGroup) a.findViewById(R.id.strategyRadioGroup)).check(R.id.charge);
        // Checking charge shows the tier layout; submitting before any tier exists is refused by
        // toast.
        assertTrue(a.findViewById(R.id.strategyLayout).isShown());
        click(a.findViewById(R.id.submit));
        waitForToast("请先输入收费条件");

        click(a.findViewById(R.id.btnAdd));
        // The first tier starts at 1, so a maximum of 1 is rejected with an error on maxnum, and
        // the same dialog then takes 10.
        fill(R.id.maxnum, "1", R.id.price, "5");
        assertEquals("必须大于起始人数", ((TextView) dialog().findViewById(R.id.maxnum)).getError().toString());
        fill(R.id.maxnum, "10");
        // After the 1–10 tier, the next one starts at 11.
        tier(a, "11", "20", "8");
        ViewGroup tiers = a.findViewById(R.id.strategyDetailLayout);
        assertEquals(2, tiers.getChildCount());
        // Deleting the first tier leaves the 11–20 tier, yet it is saved as 1–20: the remaining
        // tiers are kept contiguous from 1.
        tiers.getChildAt(0).findViewById(R.id.clear).performClick();
        assertEquals(1, tiers.getChildCount());

        fields(a);
        click(a.findViewById(R.id.activity_type));
        // Confirming the type dialog without choosing, with charge selected, still saves
        // activityType 25.
        press(DialogInterface.BUTTON_POSITIVE);
        click(a.findViewById(R.id.time));
        fill(R.id.startTime, "2031-06-01 10:00:00", R.id.endTime, "2031-06-01 12:00:00");
        ((RichEditor) a.findViewById(R.id.content)).setHtml("<p>收费</p>");
        click(a.findViewById(R.id.submit));
        waitForToast("活动发布成功");
        Map<String, Object> row = last("activity");
        assertEquals(1L, num(row.get("isCharge")));
        assertEquals(25L, num(row.get("activityType")));
        List<Map<String, Object>> saved = server.store.where("strategy", s -> Store.num(s.get("activityId")) == num(row.get("id")));
        assertEquals(1, saved.size());
        assertEquals(1L, num(saved.get(0).get("minCount")));
        assertEquals(20L, num(saved.get(0).get("maxCount")));
        assertEquals(8.0, (Double) saved.get(0).get("charge"), 0);
        assertTrue(events.contains("ttlt_refresh"));
    }

    @Test
    public void firstMissingFieldIsNamedInTheCodesOrder() {
        TtltCreateActivity a = open();
        // Submit checks the fields in this order and names only the first one missing; the name
        // comes last.
        String[] toasts = {"请先输入活动内容", "请输入参数人数", "请输入活动时间", "请输入活动地址", "请输入参与条件", "请输入奖励", "请输入描述", "请输入组织", "请输入活动名称"};
        Runnable[] fills = {
                () -> ((RichEditor) a.findViewById(R.id.content)).setHtml("<p>内容</p>"),
                () -> field(a, R.id.other, R.id.maxnum, "5"),
                () -> {
                    click(a.findViewById(R.id.time));
                    fill(R.id.startTime, "2031-07-01 10:00:00", R.id.endTime, "2031-07-01 11:00:00");
                },
                () -> field(a, R.id.address, R.id.address, "某地"),
                () -> field(a, R.id.tiaojian, R.id.tiaojian, "无"),
                () -> field(a, R.id.jiangli, R.id.award, "无"),
                () -> field(a, R.id.desc, R.id.desc, "描述"),
                () -> field(a, R.id.org, R.id.org, "组织"),
        };
        // Each pass submits, expects the next toast, then fills the field just named; the ninth
        // toast gets no fill because fills holds eight entries.
        for (int i = 0; i < toasts.length; i++) {
            click(a.findViewById(R.id.submit));
            waitForToast(toasts[i]);
            if (i < fills.length) fills[i].run();
        }
        // With the name still missing, the screen stays open.
        assertFalse(a.isFinishing());
        click(a.findViewById(R.id.name));
        // The name row's dialog carries 活动名称 as its message.
        assertEquals("活动名称", shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void chargeChosenWithoutTheTypeDialogIsSentAsTheOnlineChargedType() {
        loggedIn();
        TtltCreateActivity a = open();
        ((RadioGroup) a.findViewById(R.id.strategyRadioGroup)).check(R.id.charge);
        // Charge is picked only through the radio button here; the type dialog is never opened.
        tier(a, "1", "10", "5");
        fields(a);
        click(a.findViewById(R.id.time));
        fill(R.id.startTime, "2031-08-01 10:00:00", R.id.endTime, "2031-08-01 12:00:00");
        ((RichEditor) a.findViewById(R.id.content)).setHtml("<p>收费</p>");
        click(a.findViewById(R.id.submit));
        waitForToast("活动发布成功");
        assertEquals(25L, num(last("activity").get("activityType")));
    }
}
