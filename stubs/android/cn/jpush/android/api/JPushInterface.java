/*
 * Stand-in for the JPush push client (cn.jpush.android.api), which no registry here serves: a plain
 * stand-in with only the members this app calls. No push service is reached and no push arrives.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {

    public static void init(Context context) {
    }

    /** Answers the callback with 0 (the alias is set), on the main thread. */
    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, alias, null);
                }
            });
        }
    }
}
