/* Stand-in server (not the real backend): the endpoints of users and accounts (login, registration,
 * SMS codes, third-party binding, profile), follows, private messages, feedback, albums, regions,
 * banners, default covers, personal-hall applications, cash-out requests, read records and the
 * update check. The SMS code is not texted: it is kept and written to StandInServer.LOG.
 * Tables: user, sms, fans, message, feedback, album, region, banner, cover, famousApply, exchange,
 * readRecord {userId, themeId, moduleId, time}, version. */
package com.ralvazo.poem.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class UserApi {

    private static final Random RANDOM = new Random();

    static void register(StandInServer s) {
        for (Map<String, Object> v : s.store.table("version")) s.store.files.put((String) v.get("apkUrl"), apk());
        for (Map<String, Object> b : s.store.table("banner")) pictures(s, b.get("picList"));
        pictures(s, s.store.table("cover"));

        s.route("/user/login", r -> login(s, r));
        s.route("/user/register", r -> register(s, r));
        s.route("/user/requestMsn", r -> requestMsn(s, r));
        s.route("/user/checkMsn", r -> checkMsn(s, r));
        s.route("/user/changePwd", r -> changePwd(s, r));
        s.route("/user/checkOpenId", r -> checkOpenId(s, r));
        s.route("/user/bindOpenId", r -> bindOpenId(s, r));
        s.route("/user/info", r -> publicUser(s, s.store.need("user", Store.num(r.need("userId")), "用户不存在")));
        s.route("/user/updateInfo", r -> updateInfo(s, r));
        s.route("/user/shiRen", r -> shiRen(s, r));
        s.route("/fans/add", r -> addFans(s, r));
        s.route("/fans/cancel", r -> cancelFans(s, r));
        s.route("/fans/myFocus", r -> follows(s, r, "userId"));
        s.route("/fans/myFans", r -> follows(s, r, "focusUserId"));
        s.route("/message/send", r -> sendMessage(s, r));
        s.route("/message/contacts", r -> contacts(s, r));
        s.route("/message/list", r -> conversations(s, r));
        s.route("/feedback/submit", r -> s.store.insert("feedback", Store.row("userId", user(s, r, "userId").get("id"),
                "content", r.need("content"), "time", Api.now())));
        s.route("/album/list", r -> s.store.where("album", a -> Store.num(a.get("userId")) == Store.num(r.need("userId"))));
        s.route("/album/addPhoto", r -> addPhoto(s, r));
        s.route("/picture/covers", r -> s.store.table("cover"));
        s.route("/address/list", r -> s.store.where("region", a -> a.get("level").equals(r.need("level"))
                && Store.num(a.get("parentId")) == Store.num(r.get("parentId", "0"))));
        s.route("/banner/list", r -> Store.page(s.store.where("banner", b -> b.get("type").equals(r.need("type"))),
                r, "scrollPictures"));
        s.route("/famous/apply", r -> famousApply(s, r));
        s.route("/famous/applyResult", r -> famousApplyResult(s, r));
        s.route("/exchange/leftMaxCash", r -> String.valueOf(leftCash(s, user(s, r, "userId"))));
        s.route("/exchange/add", r -> addExchange(s, r));
        s.route("/exchange/list", r -> Store.page(newestFirst(s.store.where("exchange",
                e -> Store.num(e.get("userId")) == Store.num(r.need("userId")))), r, "content"));
        s.route("/read/add", r -> s.store.insert("readRecord", Store.row("userId", Store.num(r.get("userId")),
                "themeId", Store.num(r.need("themeId")), "moduleId", r.need("moduleId"), "time", r.get("time"))));
        s.route("/version/update", r -> version(s));
    }


    /** The server's own address, from the same setting that points the app at it. */
    static String host() {
        return System.getProperty("poem.server", "http://127.0.0.1:18080/");
    }

    /** A copy of the user row without its password, with its follow and fan counts; null when there is none. */
    public static Map<String, Object> publicUser(StandInServer s, long id) {
        Map<String, Object> u = s.store.find("user", id);
        return u == null ? null : publicUser(s, u);
    }

    private static Map<String, Object> publicUser(StandInServer s, Map<String, Object> row) {
        Map<String, Object> u = Store.row();
        u.putAll(row);
        u.remove("password");
        long id = Store.num(row.get("id"));
        u.put("fansCount", s.store.where("fans", f -> Store.num(f.get("focusUserId")) == id).size());
        u.put("concernCount", s.store.where("fans", f -> Store.num(f.get("userId")) == id).size());
        u.put("poetryArtCount", s.store.where("yiyan", y -> Store.num(y.get("userId")) == id).size());
        return u;
    }

    private static Map<String, Object> user(StandInServer s, Request r, String param) {
        return s.store.need("user", Store.num(r.need(param)), "用户不存在");
    }

    private static Map<String, Object> byMobile(StandInServer s, String mobileNo) {
        List<Map<String, Object>> l = s.store.where("user", u -> mobileNo.equals(u.get("mobileNo")));
        return l.isEmpty() ? null : l.get(0);
    }

    private static Object login(StandInServer s, Request r) {
        String mobileNo = r.get("mobileNo", ""), userName = r.get("userName", "");
        List<Map<String, Object>> l = s.store.where("user", u -> !mobileNo.isEmpty() ? mobileNo.equals(u.get("mobileNo"))
                : !userName.isEmpty() && (userName.equals(u.get("userName")) || userName.equals(u.get("nickName"))));
        if (l.isEmpty() || !l.get(0).get("password").equals(r.get("password"))) throw new StandInServer.Refusal("账号或密码错误");
        return publicUser(s, l.get(0));
    }

    private static Object requestMsn(StandInServer s, Request r) {
        String mobileNo = r.need("mobileNo");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        s.store.table("sms").removeIf(m -> mobileNo.equals(m.get("mobileNo")));
        s.store.insert("sms", Store.row("mobileNo", mobileNo, "code", code, "checked", false, "time", Api.now()));
        StandInServer.LOG.info("SMS to " + mobileNo + ": 验证码 " + code);
        return null;
    }

    private static Map<String, Object> sms(StandInServer s, String mobileNo) {
        List<Map<String, Object>> l = s.store.where("sms", m -> mobileNo.equals(m.get("mobileNo")));
        return l.isEmpty() ? null : l.get(0);
    }

    private static Object checkMsn(StandInServer s, Request r) {
        Map<String, Object> m = sms(s, r.need("mobileNo"));
        if (m == null || !m.get("code").equals(r.need("code"))) throw new StandInServer.Refusal("验证码错误");
        m.put("checked", true);
        return null;
    }

    private static Object register(StandInServer s, Request r) {
        String mobileNo = r.need("mobileNo");
        Map<String, Object> m = sms(s, mobileNo);
        if (m == null || !m.get("code").equals(r.need("code"))) throw new StandInServer.Refusal("验证码错误");
        if (byMobile(s, mobileNo) != null) throw new StandInServer.Refusal("该手机号已注册");
        s.store.table("sms").remove(m);
        Map<String, Object> u = s.store.insert("user", Store.row("nickName", "", "userName", "", "mobileNo", mobileNo,
                "password", r.need("password"), "icon", "", "gender", 0, "integral", 0, "level", 1,
                "hasPersonalPavilion", 0, "canWritePoetry", 0, "canPublishActive", 0, "regTime", Api.now()));
        Api.points(s, Store.num(u.get("id")), Double.parseDouble(PointsApi.rule(s, "REG_ADD_INTEGRAL")), "注册", "注册赠送积分");
        return publicUser(s, u);
    }

    /** A new password for a mobile number whose code checkMsn has just accepted; the code is then used up. */
    private static Object changePwd(StandInServer s, Request r) {
        String mobileNo = r.need("mobileNo");
        Map<String, Object> m = sms(s, mobileNo);
        if (m == null || !Boolean.TRUE.equals(m.get("checked"))) throw new StandInServer.Refusal("请先验证手机号");
        Map<String, Object> u = byMobile(s, mobileNo);
        if (u == null) throw new StandInServer.Refusal("该手机号未注册");
        u.put("password", r.need("password"));
        s.store.table("sms").remove(m);
        return null;
    }

    private static String openIdKey(Request r) {
        return "2".equals(r.need("loginType")) ? "wxOpenId" : "qqOpenId";
    }

    private static Object checkOpenId(StandInServer s, Request r) {
        String openId = r.need("openId"), key = openIdKey(r);
        List<Map<String, Object>> l = s.store.where("user", u -> openId.equals(u.get(key)));
        if (l.isEmpty()) throw new StandInServer.Refusal("该账号尚未绑定手机号");
        return publicUser(s, l.get(0));
    }

    private static Object bindOpenId(StandInServer s, Request r) {
        Map<String, Object> u = byMobile(s, r.need("mobileNo"));
        if (u == null || !u.get("password").equals(r.get("password"))) throw new StandInServer.Refusal("手机号或密码错误");
        u.put(openIdKey(r), r.need("openId"));
        if ("".equals(u.get("nickName")) || u.get("nickName") == null) u.put("nickName", r.get("account", ""));
        return null;
    }

    /** Sets each field that was sent; region ids also set their names; icon is an uploaded file's uuid. */
    private static Object updateInfo(StandInServer s, Request r) {
        Map<String, Object> u = user(s, r, "id");
        String mobileNo = r.get("mobileNo");
        if (mobileNo != null && byMobile(s, mobileNo) != null && byMobile(s, mobileNo) != u) {
            throw new StandInServer.Refusal("该手机号已被使用");
        }
        for (String k : new String[]{"userName", "nickName", "birthday", "mobileNo", "signature", "qq", "weixin", "memo"}) {
            if (r.get(k) != null) u.put(k, r.get(k));
        }
        if (r.get("gender") != null) u.put("gender", Store.num(r.get("gender")));
        for (String k : new String[]{"province", "city", "county"}) {
            if (r.get(k + "Id") == null) continue;
            long id = Store.num(r.get(k + "Id"));
            Map<String, Object> region = s.store.find("region", id);
            u.put(k + "Id", id);
            u.put(k, region == null ? "" : region.get("name"));
        }
        String icon = r.get("icon");
        if (icon != null && !icon.isEmpty()) {
            Map<String, Object> f = Api.file(s, icon);
            if (f == null) throw new StandInServer.Refusal("头像文件不存在");
            u.put("iconUuid", icon);
            u.put("icon", host() + "upload/" + f.get("url"));
        }
        return null;
    }

    /** Poets (users an administrator gave a category, shiRenType) filtered, sorted and paged as ShiRenBean asks. */
    private static Object shiRen(StandInServer s, Request r) {
        String type = r.get("type", ""), hpp = r.get("hpp", ""), nick = r.get("nickName", ""), name = r.get("userName", "");
        List<Map<String, Object>> l = s.store.where("user", u -> u.get("shiRenType") != null
                && (type.isEmpty() || Store.num(u.get("shiRenType")) == Store.num(type))
                && (!"1".equals(hpp) || Store.num(u.get("hasPersonalPavilion")) == 1)
                && (nick.isEmpty() || contains(u.get("nickName"), nick) || contains(u.get("userName"), nick))
                && (name.isEmpty() || contains(u.get("userName"), name)));
        if (!r.get("sortName", "").isEmpty()) {
            String key = r.get("sortName");
            l.sort(Comparator.comparing(u -> String.valueOf(u.get(key))));
            if ("DESC".equalsIgnoreCase(r.get("sortType", ""))) Collections.reverse(l);
        }
        List<Object> users = new ArrayList<>();
        for (Map<String, Object> u : l) users.add(publicUser(s, u));
        return Store.page(users, r, "users");
    }

    private static boolean contains(Object value, String part) {
        return value != null && value.toString().contains(part);
    }

    private static Object addFans(StandInServer s, Request r) {
        long userId = Store.num(user(s, r, "userId").get("id")), focusUserId = Store.num(user(s, r, "focusUserId").get("id"));
        if (!s.store.where("fans", f -> Store.num(f.get("userId")) == userId
                && Store.num(f.get("focusUserId")) == focusUserId).isEmpty()) {
            throw new StandInServer.Refusal("已关注");
        }
        s.store.insert("fans", Store.row("userId", userId, "focusUserId", focusUserId, "time", Api.now()));
        return null;
    }

    private static Object cancelFans(StandInServer s, Request r) {
        long userId = Store.num(r.need("userId")), focusUserId = Store.num(r.need("focusUserId"));
        if (!s.store.table("fans").removeIf(f -> Store.num(f.get("userId")) == userId
                && Store.num(f.get("focusUserId")) == focusUserId)) {
            throw new StandInServer.Refusal("尚未关注");
        }
        return null;
    }

    /**
     * The follows (side "userId") or the fans (side "focusUserId") of a user, newest first, as
     * FocusBean {user: the one followed, focusUser: the follower}: an array when no page is asked
     * for, else a page under "content".
     */
    private static Object follows(StandInServer s, Request r, String side) {
        long me = Store.num(r.need("userId"));
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> f : newestFirst(s.store.where("fans", f -> Store.num(f.get(side)) == me))) {
            l.add(Store.row("id", f.get("id"), "user", publicUser(s, Store.num(f.get("focusUserId"))),
                    "focusUser", publicUser(s, Store.num(f.get("userId"))), "time", f.get("time")));
        }
        return r.get("page") == null ? l : Store.page(l, r, "content");
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> l) {
        Collections.reverse(l);
        return l;
    }

    private static Object sendMessage(StandInServer s, Request r) {
        long userId = Store.num(user(s, r, "userId").get("id")), to = Store.num(user(s, r, "receiveUserId").get("id"));
        return message(s, s.store.insert("message", Store.row("userId", userId, "receiveUserId", to,
                "content", r.need("content"), "time", Api.now())));
    }

    /** A message row with both users as objects. */
    private static Map<String, Object> message(StandInServer s, Map<String, Object> m) {
        return Store.row("id", m.get("id"), "content", m.get("content"), "time", m.get("time"),
                "userId", publicUser(s, Store.num(m.get("userId"))),
                "receiveUserId", publicUser(s, Store.num(m.get("receiveUserId"))));
    }

    /** The conversation of two users, oldest first. */
    private static Object contacts(StandInServer s, Request r) {
        long a = Store.num(r.need("userId")), b = Store.num(r.need("receiveUserId"));
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> m : s.store.table("message")) {
            long from = Store.num(m.get("userId")), to = Store.num(m.get("receiveUserId"));
            if (from == a && to == b || from == b && to == a) l.add(message(s, m));
        }
        return l;
    }

    /** The latest message of each conversation of the user, newest first. */
    private static Object conversations(StandInServer s, Request r) {
        long me = Store.num(r.need("userId"));
        List<Object> l = new ArrayList<>();
        List<Long> seen = new ArrayList<>();
        for (Map<String, Object> m : newestFirst(new ArrayList<>(s.store.table("message")))) {
            long from = Store.num(m.get("userId")), to = Store.num(m.get("receiveUserId"));
            if (from != me && to != me) continue;
            long other = from == me ? to : from;
            if (seen.contains(other)) continue;
            seen.add(other);
            l.add(message(s, m));
        }
        return l;
    }

    /** Puts an uploaded picture into the user's album, made on the first picture. */
    @SuppressWarnings("unchecked")
    private static Object addPhoto(StandInServer s, Request r) {
        long userId = Store.num(user(s, r, "userId").get("id"));
        Map<String, Object> f = Api.file(s, r.need("uuid"));
        if (f == null) throw new StandInServer.Refusal("图片不存在");
        List<Map<String, Object>> albums = s.store.where("album", a -> Store.num(a.get("userId")) == userId);
        Map<String, Object> album = albums.isEmpty()
                ? s.store.insert("album", Store.row("userId", userId, "name", "我的相册", "images", new ArrayList<>()))
                : albums.get(0);
        ((List<Object>) album.get("images")).add(Store.row("id", f.get("id"), "uuid", f.get("uuid"), "url", f.get("url"), "type", 0));
        return null;
    }

    private static Object famousApply(StandInServer s, Request r) {
        Map<String, Object> u = user(s, r, "userId");
        if (!"-2".equals(famousApplyResult(s, r))) throw new StandInServer.Refusal("已申请过个人馆");
        return s.store.insert("famousApply", Store.row("userId", u.get("id"), "houseType", r.need("houseType"),
                "poemType", r.need("poemType"), "remark", r.get("remark", ""), "status", "0", "time", Api.now()));
    }

    /** "1" with a hall, else the status of the latest application ("0" pending, "-1" refused), else "-2". */
    private static String famousApplyResult(StandInServer s, Request r) {
        Map<String, Object> u = user(s, r, "userId");
        if (Store.num(u.get("hasPersonalPavilion")) == 1) return "1";
        List<Map<String, Object>> l = newestFirst(s.store.where("famousApply", a -> Store.num(a.get("userId")) == Store.num(u.get("id"))));
        return l.isEmpty() ? "-2" : String.valueOf(l.get(0).get("status"));
    }

    /** Today's cash-out limit (the points rule MAX_EXCHANGE_CASH) less what the user asked for today and was not refused. */
    private static double leftCash(StandInServer s, Map<String, Object> u) {
        double max = Double.parseDouble(PointsApi.rule(s, "MAX_EXCHANGE_CASH"));
        String today = Api.now().substring(0, 10);
        for (Map<String, Object> e : s.store.where("exchange", e -> Store.num(e.get("userId")) == Store.num(u.get("id"))
                && String.valueOf(e.get("time")).startsWith(today) && Store.num(e.get("status")) != -1)) {
            max -= Double.parseDouble(String.valueOf(e.get("price")));
        }
        return max;
    }

    /** A cash-out request: spends its points and is recorded pending (status 0). */
    private static Object addExchange(StandInServer s, Request r) {
        Map<String, Object> u = user(s, r, "userId");
        double price = Double.parseDouble(r.need("price")), integral = Double.parseDouble(r.need("integral"));
        if (price > leftCash(s, u)) throw new StandInServer.Refusal("超过今日可提现金额");
        Api.points(s, Store.num(u.get("id")), -integral, "取现", r.get("description", ""));
        Map<String, Object> e = Store.row("userId", u.get("id"), "integral", integral, "price", price, "time", Api.now(), "status", 0);
        for (String k : new String[]{"exchangeType", "aliPay", "wenxinPay", "bankName", "bankCardNum", "bankCode", "account",
                "associatedCode", "accountType", "cardType", "description", "orderId", "mobile"}) {
            e.put(k, r.get(k));
        }
        return s.store.insert("exchange", e);
    }

    /** The latest version record, its apkUrl made a full address of the file served under /upload/. */
    private static Object version(StandInServer s) {
        List<Map<String, Object>> l = s.store.table("version");
        if (l.isEmpty()) throw new StandInServer.Refusal("没有版本信息");
        Map<String, Object> v = Store.row();
        v.putAll(l.get(l.size() - 1));
        v.put("apkUrl", host() + "upload/" + v.get("apkUrl"));
        return v;
    }

    /** Placeholder bytes for the APK the update check offers: a zip with one text entry. */
    private static byte[] apk() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write("Placeholder package served by the stand-in server's update check.".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A plain placeholder picture (one solid colour, picked from the name) for each catalogue picture. */
    @SuppressWarnings("unchecked")
    private static void pictures(StandInServer s, Object picList) {
        for (Map<String, Object> p : (List<Map<String, Object>>) picList) {
            String name = (String) p.get("url");
            BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
            for (int x = 0; x < img.getWidth(); x++) for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            s.store.files.put(name, out.toByteArray());
        }
    }
}
