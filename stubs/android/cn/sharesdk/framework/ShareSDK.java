/*
 * Stand-in for ShareSDK (cn.sharesdk), which no registry here serves: a plain stand-in with only
 * the members this app calls. It reaches no network and no QQ or WeChat client.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    private static final Map<String, Platform> PLATFORMS = new HashMap<>();

    public static void initSDK(Context context) {
    }

    /** The platform of that name (QQ.NAME, Wechat.NAME), the same object on every call. */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = PLATFORMS.get(name);
        if (platform == null) {
            platform = new Platform(name);
            PLATFORMS.put(name, platform);
        }
        return platform;
    }
}
