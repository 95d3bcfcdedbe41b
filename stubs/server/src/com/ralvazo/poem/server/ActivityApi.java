/* Stand-in server (not the real backend): super activities (擂台). Users create them (types from
 * the data file's "activityType"), charged ones with price tiers (strategies); users join them (a
 * charged join costs the points it names) and post works or updates to them (module "2"). */
package com.ralvazo.poem.server;

import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ActivityApi {

    static void register(StandInServer s) {
        s.route("/activity/create", r -> create(s, r));
        s.route("/activity/list", r -> Store.page(ContentApi.newest(s, "activity",
                x -> ContentApi.same(r.get("userId"), x.get("userId")) && ContentApi.same(r.get("activityType"), x.get("activityType")),
                x -> activity(s, x),
                m -> ContentApi.same(r.get("status"), m.get("status")) && (ContentApi.blank(r.get("name"))
                        || ContentApi.like(r.get("name"), m.get("name")))), r, "leitais"));
        s.route("/activity/detail", r -> activity(s, s.store.need("activity", Store.num(r.need("id")), "活动不存在")));
        s.route("/activity/join", r -> join(s, r));
        s.route("/activity/feedback", r -> feedback(s, r));
        s.route("/activity/results", r -> ContentApi.newest(s, "activityFeedback",
                x -> Store.num(x.get("activityId")) == Store.num(r.need("activityId")), x -> {
                    Map<String, Object> m = ContentApi.item(s, "2", x);
                    m.put("picList", ContentApi.files(s, x.get("picUrl")));
                    return m;
                }));
        s.route("/strategy/get", r -> {
            long id = Store.num(r.need("activityId"));
            List<Map<String, Object>> tiers = s.store.where("strategy", x -> Store.num(x.get("activityId")) == id);
            tiers.sort(Comparator.comparingLong(x -> Store.num(x.get("minCount"))));
            return tiers;
        });
        s.route("/strategy/add", r -> addStrategies(s, r));
    }

    /** Stores a new activity; result: its id, as text. */
    static Object create(StandInServer s, Request r) {
        long user = ContentApi.user(s, r, "userId");
        s.store.need("activityType", Store.num(r.need("activityType")), "活动类型不存在");
        return String.valueOf(s.store.insert("activity", Store.row("userId", user, "name", r.need("name"),
                "organizer", r.get("organizer", ""), "activeAddress", r.get("activeAddress", ""), "category", r.getInt("category", 0),
                "startTime", ContentApi.display(r.need("startTime")), "endTime", ContentApi.display(r.need("endTime")),
                "description", r.get("description", ""), "maxUserCount", r.getInt("maxUserCount", 0),
                "requirement", r.get("requirement", ""), "award", r.get("award", ""), "activityType", Store.num(r.need("activityType")),
                "activityResult", "", "picUrl", ContentApi.text(r, "picUrl"), "cover", ContentApi.text(r, "cover"), "videoUrl", "",
                "isCharge", r.getInt("isCharge", 0), "auditStatus", 1, "auditTime", Api.now())).get("id"));
    }

    /** A copy of the row as LeiTaiBean reads it: publisher, type, participants, works count, status, pictures. */
    static Map<String, Object> activity(StandInServer s, Map<String, Object> row) {
        Map<String, Object> m = PointsApi.withUser(s, row, "userId");
        long id = Store.num(row.get("id"));
        List<Object> joined = new ArrayList<>();
        for (Map<String, Object> p : s.store.where("participant", p -> Store.num(p.get("activityId")) == id)) {
            joined.add(PointsApi.withUser(s, Store.row("userId", p.get("userId")), "userId"));
        }
        m.put("activityType", s.store.find("activityType", Store.num(row.get("activityType"))));
        m.put("nowUserCount", joined.size());
        m.put("activityParticipantList", joined);
        m.put("commentCount", s.store.where("activityFeedback", f -> Store.num(f.get("activityId")) == id).size());
        m.put("status", ended(row) ? 1 : 0);
        m.put("picList", ContentApi.files(s, row.get("picUrl")));
        m.put("coverList", ContentApi.files(s, row.get("cover")));
        return m;
    }

    static boolean ended(Map<String, Object> row) {
        try {
            Date end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(String.valueOf(row.get("endTime")));
            return end.getTime() < System.currentTimeMillis();
        } catch (ParseException e) {
            return false;
        }
    }

    /** The user joins; a full activity or a second join is refused; payNum points are paid. */
    static Object join(StandInServer s, Request r) {
        long user = ContentApi.user(s, r, "userId");
        long id = Store.num(r.need("activityId"));
        Map<String, Object> a = s.store.need("activity", id, "活动不存在");
        List<Map<String, Object>> joined = s.store.where("participant", p -> Store.num(p.get("activityId")) == id);
        for (Map<String, Object> p : joined) {
            if (Store.num(p.get("userId")) == user) throw new StandInServer.Refusal("您已参与该活动");
        }
        if (joined.size() >= Store.num(a.get("maxUserCount"))) throw new StandInServer.Refusal("报名人数限制");
        double pay = PointsApi.dbl(r.get("payNum", "0"));
        if (pay > 0) Api.points(s, user, -pay, "活动报名", String.valueOf(a.get("name")));
        s.store.insert("participant", Store.row("activityId", id, "userId", user, "payNum", pay, "time", Api.now()));
        return null;
    }

    /** A work or update posted to an activity; result: its id, as text. */
    static Object feedback(StandInServer s, Request r) {
        long user = ContentApi.user(s, r, "userId");
        long id = Store.num(r.need("activityId"));
        s.store.need("activity", id, "活动不存在");
        return String.valueOf(s.store.insert("activityFeedback", Store.row("activityId", id, "userId", user,
                "content", r.need("content"), "picUrl", ContentApi.text(r, "picUrl"), "videoUrl", ContentApi.text(r, "videoUrl"),
                "time", ContentApi.time(r), "coord", r.get("coord", ""), "xPoint", r.get("xPoint", ""), "yPoint", r.get("yPoint", ""),
                "awards", ContentApi.text(r, "awards"))).get("id"));
    }

    /** The price tiers of a charged activity, a JSON array of Strategy in the body. */
    static Object addStrategies(StandInServer s, Request r) {
        List<Map<String, Object>> tiers = StandInServer.GSON.fromJson(r.body, new TypeToken<List<Map<String, Object>>>() { }.getType());
        if (tiers == null || tiers.isEmpty()) throw new StandInServer.Refusal("没有收费标准");
        for (Map<String, Object> t : tiers) {
            s.store.need("activity", Store.num(t.get("activityId")), "活动不存在");
            s.store.insert("strategy", Store.row("activityId", Store.num(t.get("activityId")), "minCount", Store.num(t.get("minCount")),
                    "maxCount", Store.num(t.get("maxCount")), "charge", PointsApi.dbl(t.get("charge")), "title", t.get("title")));
        }
        return null;
    }
}
