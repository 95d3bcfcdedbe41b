package com.ralvazo.poem.utils;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * QQ and WeChat sign-in through ShareSDK: the listener gets the platform, whose getDb().getUserId()
 * is the account's open id.
 */
public class ThirdPartyLoginUtil {

    public static void requestLogin(Context context, String platformName, PlatformActionListener listener) {
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(listener);
        platform.authorize();
    }

    public static void logout(String platformName) {
        ShareSDK.getPlatform(platformName).removeAccount(true);
    }
}
