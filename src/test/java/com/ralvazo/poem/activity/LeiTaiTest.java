package com.ralvazo.poem.activity;

import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvazo.poem.bean.LeiTaiBean;
import com.ralvazo.poem.server.Store;

import java.util.Map;

/** Helpers of the super-activity screens' tests: activities, their tiers, participants and works on the stand-in. */
public abstract class LeiTaiTest extends ListScreenTest {

    /**
     * Incremented by both mobile() and pictures(), so their numbers interleave and skip.
     */
    private static int users;

    protected static String mobile() {
        // The counter is zero-padded to four digits, so the first call gives "13871000001"; past
        // 9999 the number grows a digit.
        return String.format("1387100%04d", ++users);
    }

    /** An activity as the create screen publishes it; pictures is the uuid of its pictures, or "". */
    protected Map<String, Object> activity(Map<String, Object> owner, String name, int type, int charge, int max, String pictures) {
        // Inserts the type only when the store finds none with that id, so calling this twice with
        // one type adds a single activityType row, labelled for example "擂台2" for type 2.
        if (server.store.find("activityType", type) == null) {
            server.store.insert("activityType", Store.row("id", (long) type, "cnText", "擂台" + type, "enText", ""));
        }
        // Returns the inserted row; its "id" is what the other helpers read.
        return server.store.insert("activity", Store.row("userId", owner.get("id"), "name", name, "organizer", "诗社",
                "activeAddress", "西湖", "category", 0, "startTime", "2030-05-01 09:00:00", "endTime", "2099-05-01 18:00:00",
                "description", "<p>以诗会友</p>", "maxUserCount", max, "requirement", "原创", "award", "诗集一本",
                "activityType", type, "activityResult", "", "picUrl", pictures, "cover", pictures, "videoUrl", "",
                "isCharge", charge, "auditStatus", 1, "auditTime", "2030-04-01 09:00:00"));
    }

    /** Three uploaded pictures under one new uuid. */
    protected String pictures() {
        // Uses the same counter as mobile(), so the uuid differs from every earlier one; for
        // example "pictures5" gives files pictures50.png to pictures52.png.
        String uuid = "pictures" + (++users);
        for (int i = 0; i < 3; i++) server.store.insert("file", Store.row("uuid", uuid, "url", uuid + i + ".png", "path", "/upload/" + uuid + i + ".png"));
        return uuid;
    }

    protected void join(Map<String, Object> activity, Map<String, Object> user) {
        // payNum is 0.0, so the participant is recorded as having paid nothing.
        server.store.insert("participant", Store.row("activityId", activity.get("id"), "userId", user.get("id"), "payNum", 0.0, "time", "2030-04-02 09:00:00"));
    }

    protected void tier(Map<String, Object> activity, int min, int max, double charge) {
        // The strategy row's title is stored as null.
        server.store.insert("strategy", Store.row("activityId", activity.get("id"), "minCount", min, "maxCount", max, "charge", charge, "title", null));
    }

    protected void work(Map<String, Object> activity, Map<String, Object> user, String content) {
        server.store.insert("activityFeedback", Store.row("activityId", activity.get("id"), "userId", user.get("id"), "content", content,
                "picUrl", "", "videoUrl", "", "time", "2030-05-01 10:00:00", "coord", "0", "xPoint", "0", "yPoint", "0", "awards", "一等奖"));
    }

    protected int participants(Map<String, Object> activity) {
        // Counts participant rows whose activityId matches the activity's id after both pass
        // through Store.num.
        return server.store.where("participant", p -> Store.num(p.get("activityId")) == Store.num(activity.get("id"))).size();
    }

    /** The position of that activity in a plain list, or -1. */
    protected static int position(ListView list, Map<String, Object> activity) {
        Adapter a = list.getAdapter();
        // Casts each item to LeiTaiBean, so any other item type throws; returns the first match.
        for (int i = 0; i < a.getCount(); i++) if (((LeiTaiBean) a.getItem(i)).getId() == id(activity)) return i;
        return -1;
    }

    /** Taps item i of a plain list bound by xUtils' @Event. */
    protected static void tap(ListView list, int i) {
        try {
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // The position is passed unshifted, unlike clickRow, because a plain list has no header
        // row; idling the main looper then runs what the click posted.
        list.performItemClick(null, i, i);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected static String text(android.view.View root, int id) {
        // Throws if the view is missing or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
