/* Stand-in server (not the real backend): registers the endpoints of every part of the app, and
 * the endpoints shared by all: uploads and the files served back. */
package com.ralvazo.poem.server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

public class Api {

    static void registerAll(StandInServer s) {
        s.route("/upload/file", r -> upload(s, r));
        // each part's endpoints
        UserApi.register(s);
        ContentApi.register(s);
        PointsApi.register(s);
        ActivityApi.register(s);
    }

    /** Multipart part "file": kept under a new uuid; result is the uuid, served as /upload/uuid.ext */
    static Object upload(StandInServer s, Request r) {
        byte[] data = r.file("file");
        if (data == null) throw new StandInServer.Refusal("没有上传文件");
        String name = r.fileName("file");
        String ext = name != null && name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
        String uuid = UUID.randomUUID().toString().replace("-", "");
        synchronized (s.store) {
            s.store.files.put(uuid + ext, data);
            s.store.insert("file", Store.row("uuid", uuid, "url", uuid + ext, "path", "/upload/" + uuid + ext,
                    "name", name, "size", data.length));
        }
        return uuid;
    }

    static Object download(StandInServer s, Request r) {
        String name = r.path.substring("/upload/".length());
        byte[] data;
        synchronized (s.store) {
            data = s.store.files.get(name);
        }
        if (data == null) throw new StandInServer.Refusal("文件不存在");
        return new StandInServer.Raw(data, "application/octet-stream");
    }

    /** The file row of an uploaded uuid, or null. */
    public static Map<String, Object> file(StandInServer s, String uuid) {
        for (Map<String, Object> f : s.store.table("file")) if (f.get("uuid").equals(uuid)) return f;
        return null;
    }

    /**
     * Adds delta points (negative to spend) to the user's "integral" and records it in the "score"
     * table that ScoreBean reads: {userId: user id, integralCount, time, integralType {cnText}, memo}.
     */
    public static void points(StandInServer s, long userId, double delta, String typeName, String memo) {
        synchronized (s.store) {
            Map<String, Object> u = s.store.need("user", userId, "用户不存在");
            double now = Store.num(u.get("integral")) + delta;
            if (u.get("integral") instanceof Double) now = (Double) u.get("integral") + delta;
            if (now < 0) throw new StandInServer.Refusal("积分不够");
            u.put("integral", now);
            s.store.insert("score", Store.row("userId", userId, "integralCount", delta, "time", now(),
                    "integralType", Store.row("cnText", typeName), "memo", memo));
        }
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
