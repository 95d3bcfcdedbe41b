/*
 * Stand-in for ShareSDK (cn.sharesdk), which no registry here serves: a plain stand-in with only
 * the members this app calls. It reaches no network and no QQ or WeChat client.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

/**
 * One platform (QQ, WeChat), got from ShareSDK.getPlatform. A sign-in always succeeds: the first
 * one makes a new account id, which stays until removeAccount.
 */
public class Platform {

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;

    private final String mName;
    private final PlatformDb mDb = new PlatformDb();
    private PlatformActionListener mListener;

    Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public PlatformDb getDb() {
        return mDb;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /** Signs in and tells the listener, on the main thread. */
    public void authorize() {
        if (mDb.getUserId() == null) {
            mDb.setUserId(UUID.randomUUID().toString().replace("-", ""));
        }
        final PlatformActionListener listener = mListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(Platform.this, ACTION_AUTHORIZING, new HashMap<String, Object>());
                }
            });
        }
    }

    /** Signs out: the next sign-in makes a new account id. */
    public void removeAccount(boolean removeCookie) {
        mDb.setUserId(null);
    }
}
