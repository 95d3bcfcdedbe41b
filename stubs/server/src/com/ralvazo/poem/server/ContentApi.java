/* Stand-in server (not the real backend): the works and what users do with them. Original poems
 * (module "3"), recitations ("5"), performances ("4"), readable works ("6", a catalogue in the data
 * file, their audio one placeholder sound), comments, praise, and the counters of every item
 * (module "2" being the activity works of ActivityApi), computed from the stored actions. */
package com.ralvazo.poem.server;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

public class ContentApi {

    /** The table of the read records that UserBean.addReadRecord stores (UserApi). */
    static final String READS = "readRecord";

    static void register(StandInServer s) {
        s.route("/poetry/add", r -> addPoem(s, r));
        s.route("/poetry/get", r -> poem(s, s.store.need("poem", Store.num(r.need("id")), "作品不存在")));
        s.route("/poetry/list", r -> Store.page(poems(s, r), r, "poems").get("poems"));
        s.route("/poetry/page", r -> Store.page(poems(s, r), r, "poems"));
        s.route("/poetryRead/add", r -> addRecitation(s, r));
        s.route("/poetryRead/list", r -> Store.page(recitations(s, r), r, "langsongs"));
        s.route("/yiyan/add", r -> addPerformance(s, r));
        s.route("/yiyan/list", r -> Store.page(performances(s, r), r, "yiYen"));
        s.route("/kedu/list", r -> Store.page(newest(s, "kedu",
                x -> blank(r.get("title")) || like(r.get("title"), x.get("title"), x.get("author")), LinkedHashMap::new), r, "content"));
        s.route("/resource/byModuleAndTheme", r -> resource(s, r));
        s.route("/comment/add", r -> addComment(s, r));
        s.route("/comment/list", r -> comments(s, r));
        s.route("/praise/add", r -> praise(s, r));
        s.route("/static/countBatch", r -> countBatch(s, r));
        loadMedia(s);
    }


    static Object addPoem(StandInServer s, Request r) {
        s.store.insert("poem", Store.row("userId", user(s, r, "userId"), "title", r.need("title"), "time", time(r),
                "intro", r.get("intro", ""), "content", r.need("content"), "typeId", r.need("typeId"),
                "picUrl", text(r, "picUrl"), "videoUrl", text(r, "videoUrl"), "explains", r.get("explains", ""),
                "lyricId", r.get("lyricId", ""), "auditStatus", "1", "auditTime", Api.now(), "auditUserId", 0));
        return null;
    }

    static Map<String, Object> poem(StandInServer s, Map<String, Object> row) {
        Map<String, Object> m = item(s, "3", row);
        m.put("type", s.store.find("poemType", Store.num(row.get("typeId"))));
        m.put("picList", files(s, row.get("picUrl")));
        m.put("videoList", files(s, row.get("videoUrl")));
        return m;
    }

    /** Poems of a type, an author and an audit status ("" for any), whose title, author or text holds the query. */
    static List<Map<String, Object>> poems(StandInServer s, Request r) {
        return newest(s, "poem", x -> same(r.get("type"), x.get("typeId")) && same(r.get("userId"), x.get("userId"))
                        && same(r.get("auditStatus"), x.get("auditStatus")),
                x -> poem(s, x), m -> like(r.get("title"), m.get("title")) || like(r.get("author"), nick(m))
                        || like(r.get("keyword"), m.get("content"), m.get("intro"), m.get("explains"))
                        || blank(r.get("title"), r.get("author"), r.get("keyword")));
    }

    static Object addRecitation(StandInServer s, Request r) {
        s.store.insert("poetryRead", Store.row("userId", user(s, r, "userId"), "title", r.need("title"), "time", time(r),
                "author", r.get("author", ""), "mins", r.getInt("mins", 0), "downloadCount", r.getInt("downloadCount", 0),
                "fileUrl", r.need("fileUrl"), "lyricId", r.get("lyricId", "")));
        return null;
    }

    static List<Map<String, Object>> recitations(StandInServer s, Request r) {
        return newest(s, "poetryRead", x -> same(r.get("userId"), x.get("userId")) && same(r.get("lyricId"), x.get("lyricId")),
                x -> {
                    Map<String, Object> m = item(s, "5", x);
                    m.put("fileUrlList", files(s, x.get("fileUrl")));
                    return m;
                }, m -> like(r.get("title"), m.get("title")) || like(r.get("author"), m.get("author"), nick(m))
                        || blank(r.get("title"), r.get("author")));
    }

    static Object addPerformance(StandInServer s, Request r) {
        s.store.insert("yiyan", Store.row("userId", user(s, r, "userId"), "title", r.need("title"), "time", time(r),
                "content", r.get("content", ""), "picUrl", text(r, "picUrl"), "videoUrl", r.need("videoUrl"),
                "intro", r.get("intro", ""), "gratuityCount", 0, "auditStatus", "1"));
        return null;
    }

    static List<Map<String, Object>> performances(StandInServer s, Request r) {
        return newest(s, "yiyan", x -> same(r.get("userId"), x.get("userId")), x -> {
            Map<String, Object> m = item(s, "4", x);
            m.put("picList", files(s, x.get("picUrl")));
            m.put("videoList", files(s, x.get("videoUrl")));
            return m;
        }, m -> like(r.get("title"), m.get("title")) || like(r.get("author"), nick(m)) || blank(r.get("title"), r.get("author")));
    }

    /** A file of a readable work (its track or its sample reading): the bytes; counts the download. */
    @SuppressWarnings("unchecked")
    static Object resource(StandInServer s, Request r) {
        if (!"6".equals(r.need("moduleId"))) throw new StandInServer.Refusal("没有该资源");
        Map<String, Object> work = s.store.need("kedu", Store.num(r.need("themeId")), "作品不存在");
        long fileId = Store.num(r.need("fileId"));
        for (String list : new String[]{"fileList", "samplefileList"}) {
            for (Map<String, Object> f : (List<Map<String, Object>>) work.get(list)) {
                if (Store.num(f.get("id")) != fileId) continue;
                work.put("downloadCount", Store.num(work.get("downloadCount")) + 1);
                return new StandInServer.Raw(s.store.files.get(f.get("url")), "audio/mpeg");
            }
        }
        throw new StandInServer.Refusal("文件不存在");
    }

    /**
     * The files the data file names, served under /upload/ by their url: one placeholder picture for
     * the pictures (banners, covers, the seeded works' pictures), one placeholder sound for the rest
     * (the readable works' tracks, the seeded recitations and performances).
     */
    @SuppressWarnings("unchecked")
    static void loadMedia(StandInServer s) {
        byte[] sound = media("silence.mp3");
        byte[] picture = media("picture.png");
        List<Map<String, Object>> named = new ArrayList<>(s.store.table("file"));
        named.addAll(s.store.table("cover"));
        for (Map<String, Object> banner : s.store.table("banner")) named.addAll((List<Map<String, Object>>) banner.get("picList"));
        for (Map<String, Object> work : s.store.table("kedu")) {
            for (String list : new String[]{"fileList", "samplefileList"}) named.addAll((List<Map<String, Object>>) work.get(list));
        }
        for (Map<String, Object> f : named) {
            String url = (String) f.get("url");
            s.store.files.put(url, url.endsWith(".png") ? picture : sound);
        }
    }

    private static byte[] media(String name) {
        try (InputStream in = ContentApi.class.getResourceAsStream("/media/" + name)) {
            return in.readAllBytes();
        } catch (Exception e) {
            throw new IllegalStateException("media/" + name + ": " + e, e);
        }
    }

    static Object addComment(StandInServer s, Request r) {
        s.store.insert("comment", Store.row("userId", user(s, r, "userId"), "moduleId", r.need("moduleId"),
                "themeId", Store.num(r.need("themeId")), "content", r.need("content"), "time", time(r), "auditStatus", "1"));
        return null;
    }

    static Object praise(StandInServer s, Request r) {
        s.store.insert("praise", Store.row("userId", user(s, r, "userId"), "moduleId", r.need("moduleId"),
                "themeId", Store.num(r.need("themeId")), "time", time(r)));
        return null;
    }

    /** A page of an item's comments, newest first; totalElements and numberOfElements count them all. */
    static Object comments(StandInServer s, Request r) {
        List<Map<String, Object>> all = newest(s, "comment", x -> same(r.need("moduleId"), x.get("moduleId"))
                && same(r.need("themeId"), x.get("themeId")) && same(r.get("auditStatus"), x.get("auditStatus")), x -> {
            Map<String, Object> m = new LinkedHashMap<>(x);
            m.put("userId", UserApi.publicUser(s, Store.num(x.get("userId"))));
            return m;
        });
        Map<String, Object> page = Store.page(all, r, "comments");
        page.put("totalElements", all.size());
        page.put("numberOfElements", all.size());
        return page;
    }

    /** The counters of items: modelIds is one module, or one per item of themeIds. */
    static Object countBatch(StandInServer s, Request r) {
        String[] modules = r.need("modelIds").split(",");
        String[] ids = r.get("themeIds", "").split(",");
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            String module = modules[Math.min(i, modules.length - 1)].trim();
            if (ids[i].trim().matches("\\d+")) out.add(counts(s, module, Store.num(ids[i].trim())));
        }
        return out;
    }

    /** A StaticModule: what users did to one item. The app reports no collects or shares to the server. */
    static Map<String, Object> counts(StandInServer s, String module, long themeId) {
        Predicate<Map<String, Object>> of = x -> same(module, x.get("moduleId")) && Store.num(x.get("themeId")) == themeId;
        long flowers = 0;
        long sum = 0;
        List<Map<String, Object>> gifts = s.store.where("giftRecord",
                x -> same(module, x.get("module")) && Store.num(x.get("themeId")) == themeId);
        for (Map<String, Object> g : gifts) {
            Map<String, Object> gift = s.store.find("gift", Store.num(g.get("giftId")));
            long n = Store.num(g.get("giftCount"));
            if (Store.num(g.get("giftId")) == 1) flowers += n;
            sum += gift == null ? 0 : (long) (n * PointsApi.dbl(gift.get("integral")));
        }
        return Store.row("modelId", Store.num(module), "themeId", themeId, "praiseCount", s.store.where("praise", of).size(),
                "collectCount", 0, "readCount", s.store.where(READS, of).size(), "commentCount", s.store.where("comment", of).size(),
                "shareCount", 0, "gratuityCount", gifts.size(), "flowerCount", flowers, "gratuitySum", sum);
    }

    /** A copy of an item's row with its author as a user object and its counters from counts(). */
    static Map<String, Object> item(StandInServer s, String module, Map<String, Object> row) {
        Map<String, Object> m = new LinkedHashMap<>(row);
        Map<String, Object> c = counts(s, module, Store.num(row.get("id")));
        m.put("userId", UserApi.publicUser(s, Store.num(row.get("userId"))));
        for (String k : new String[]{"praiseCount", "collectCount", "readCount", "commentCount", "shareCount"}) m.put(k, c.get(k));
        m.put("flowersCount", c.get("flowerCount"));
        return m;
    }

    /** The rows of a table that pass the filter, newest first, shown through show and kept if each test passes. */
    @SafeVarargs
    static List<Map<String, Object>> newest(StandInServer s, String table, Predicate<Map<String, Object>> filter,
                                            Function<Map<String, Object>, Map<String, Object>> show,
                                            Predicate<Map<String, Object>>... tests) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> x : s.store.where(table, filter)) {
            Map<String, Object> m = show.apply(x);
            boolean keep = true;
            for (Predicate<Map<String, Object>> t : tests) keep &= t.test(m);
            if (keep) out.add(m);
        }
        Collections.reverse(out);
        return out;
    }

    /** The uploaded files of a uuid (a picture group has several) as {id, uuid, url, path}. */
    static List<Map<String, Object>> files(StandInServer s, Object uuid) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (uuid == null || "".equals(uuid)) return out;
        for (Map<String, Object> f : s.store.where("file", f -> uuid.equals(f.get("uuid")))) {
            out.add(Store.row("id", f.get("id"), "uuid", f.get("uuid"), "url", f.get("url"), "path", f.get("path")));
        }
        return out;
    }

    /** The id of the user that a parameter names; refused when there is no such user. */
    static long user(StandInServer s, Request r, String name) {
        long id = Store.num(r.need(name));
        s.store.need("user", id, "请先登录");
        return id;
    }

    /** A parameter that may be missing; the text "null" counts as missing. */
    static String text(Request r, String name) {
        String v = r.get(name, "");
        return "null".equals(v) ? "" : v;
    }

    /** The "time" parameter (milliseconds) as the text the screens show; now when it is missing. */
    static String time(Request r) {
        return display(r.get("time", ""));
    }

    static String display(String millis) {
        if (!millis.matches("\\d{9,}")) return millis.isEmpty() ? Api.now() : millis;
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(millis)));
    }

    /** True when the filter is empty or equals the value (numbers compared as numbers). */
    static boolean same(String filter, Object value) {
        if (filter == null || filter.isEmpty()) return true;
        if (value instanceof Number || filter.matches("-?\\d+")) return Store.num(filter) == Store.num(value) && value != null;
        return filter.equals(value);
    }

    /** True when the query is not empty and one of the values holds it. */
    static boolean like(String query, Object... values) {
        if (query == null || query.trim().isEmpty()) return false;
        for (Object v : values) if (v != null && v.toString().contains(query.trim())) return true;
        return false;
    }

    static boolean blank(String... queries) {
        for (String q : queries) if (q != null && !q.trim().isEmpty()) return false;
        return true;
    }

    @SuppressWarnings("unchecked")
    static Object nick(Map<String, Object> shown) {
        Object u = shown.get("userId");
        return u instanceof Map ? ((Map<String, Object>) u).get("nickName") : null;
    }
}
