package com.ralvazo.poem.utils;

import android.util.Log;

/**
 * Logging. A null message (such as an exception's getMessage()) is logged as "null".
 */
public class LogUtil {
    private static final String TAG = "poem";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(Throwable tr, String msg) {
        Log.d(TAG, String.valueOf(msg), tr);
    }

    public static void e(Throwable tr, String msg) {
        Log.e(TAG, String.valueOf(msg), tr);
    }
}
