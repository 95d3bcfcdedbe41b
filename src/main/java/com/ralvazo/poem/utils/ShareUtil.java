package com.ralvazo.poem.utils;

import android.content.Context;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * Shares a title and text through ShareSDK's one-step share; the listener hears how it ended.
 */
public class ShareUtil {

    public static void showShare(Context context, String title, String text, PlatformActionListener listener) {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setCallback(listener);
        oks.setTitle(title);
        oks.setText(text);
        oks.show(context);
    }
}
