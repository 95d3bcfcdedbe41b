/* Stand-in server (not the real backend): points and what they buy. Gifts (a catalogue in the
 * data file) cost the sender points; the points records are the "score" rows of Api.points; the
 * points rules are the data file's "integralStrategy" row; orders are opened unpaid, and a recharge
 * order is credited only when the payment service reports it paid (/order/paid, its notice: the
 * app's payment stand-in never pays, so only a test sends it). */
package com.ralvazo.poem.server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PointsApi {

    static void register(StandInServer s) {
        s.route("/gift/info", r -> s.store.where("gift", g -> ContentApi.same(r.get("giftId"), g.get("id"))));
        s.route("/gift/send", r -> sendGift(s, r));
        s.route("/gift/records", r -> giftRecords(s, r));
        s.route("/score/my", r -> ContentApi.newest(s, "score",
                x -> Store.num(x.get("userId")) == Store.num(r.need("userId")), x -> withUser(s, x, "userId")));
        s.route("/integral/strategy", r -> s.store.table("integralStrategy").get(0));
        s.route("/order/create", r -> createOrder(s, r));
        s.route("/order/list", r -> Store.page(ContentApi.newest(s, "order",
                x -> Store.num(x.get("userId")) == Store.num(r.need("userId")), LinkedHashMap::new), r, "content"));
        s.route("/order/paid", r -> paid(s, r));
    }

    /** count gifts from the sender to the receiver's item: the sender pays count x the gift's points. */
    static Object sendGift(StandInServer s, Request r) {
        long from = ContentApi.user(s, r, "sendUserId");
        long to = ContentApi.user(s, r, "receiveUserId");
        Map<String, Object> gift = s.store.need("gift", Store.num(r.need("giftId")), "礼物不存在");
        int count = r.getInt("count", 0);
        if (count <= 0) throw new StandInServer.Refusal("礼物数量不正确");
        Api.points(s, from, -count * dbl(gift.get("integral")), "赠送礼物", gift.get("name") + " x" + count);
        s.store.insert("giftRecord", Store.row("sendUserId", from, "receiveUserId", to, "time", ContentApi.time(r),
                "module", Store.num(r.need("moduleId")), "themeId", Store.num(r.need("themeId")),
                "giftId", gift.get("id"), "giftCount", count));
        return null;
    }

    /** The gifts a user sent (type "send") or received (any other type), newest first. */
    static Object giftRecords(StandInServer s, Request r) {
        String side = "send".equals(r.get("type")) ? "sendUserId" : "receiveUserId";
        return ContentApi.newest(s, "giftRecord", x -> Store.num(x.get(side)) == Store.num(r.need("userId")), x -> {
            Map<String, Object> m = withUser(s, withUser(s, x, "sendUserId"), "receiveUserId");
            m.put("giftId", s.store.find("gift", Store.num(x.get("giftId"))));
            return m;
        });
    }

    /** Opens an unpaid order of orderType (1 recharge, 2 cash-out) for the user; result: its order id. */
    static Object createOrder(StandInServer s, Request r) {
        long user = ContentApi.user(s, r, "userId");
        Map<String, Object> o = s.store.insert("order", Store.row("userId", user, "orderType", r.getInt("orderType", 0),
                "price", 0.0, "time", Api.now(), "status", 0));
        String id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", Store.num(o.get("id")));
        o.put("orderId", id);
        return id;
    }

    /**
     * The payment service's notice that an order was paid (price in 元): the recharge tier of that
     * price in RECHARGE_ADD_INTEGRAL is credited to the order's user and the order is done.
     */
    static Object paid(StandInServer s, Request r) {
        String id = r.need("orderId");
        String price = r.need("price");
        List<Map<String, Object>> found = s.store.where("order", o -> id.equals(o.get("orderId")));
        if (found.isEmpty()) throw new StandInServer.Refusal("订单不存在");
        Map<String, Object> o = found.get(0);
        if (Store.num(o.get("status")) == 1) throw new StandInServer.Refusal("订单已支付");
        if (Store.num(o.get("orderType")) != 1) throw new StandInServer.Refusal("不是充值订单");
        for (String tier : rule(s, "RECHARGE_ADD_INTEGRAL").split(",")) {
            String[] kv = tier.split("=");
            if (Double.parseDouble(kv[0]) == Double.parseDouble(price)) {
                Api.points(s, Store.num(o.get("userId")), Double.parseDouble(kv[1]), "充值", "充值" + price + "元");
                o.put("price", Double.parseDouble(price));
                o.put("status", 1);
                return null;
            }
        }
        throw new StandInServer.Refusal("没有该充值档位");
    }

    /** A points rule of the data file's "integralStrategy" row, such as MAX_EXCHANGE_CASH. */
    public static String rule(StandInServer s, String key) {
        return String.valueOf(s.store.table("integralStrategy").get(0).get(key));
    }

    /** A copy of the row with the user id under key replaced by the user object. */
    static Map<String, Object> withUser(StandInServer s, Map<String, Object> row, String key) {
        Map<String, Object> m = new LinkedHashMap<>(row);
        m.put(key, UserApi.publicUser(s, Store.num(row.get(key))));
        return m;
    }

    static double dbl(Object o) {
        return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(String.valueOf(o));
    }
}
