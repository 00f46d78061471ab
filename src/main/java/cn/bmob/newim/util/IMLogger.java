/*
 * Sends all IM log lines through android.util.Log under one tag. The short names i, e, log and
 * logException only delegate to info, error(String), debug and error(Throwable).
 */
package cn.bmob.newim.util;

import android.util.Log;

/**
 * IM日志
 */
public final class IMLogger {

    private static final String TAG = "BmobIM";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(Throwable e) {
        // String.valueOf turns a null message into the text "null", and the throwable itself is
        // passed so its stack trace is logged.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void i(String msg) {
        info(msg);
    }

    public static void e(String msg) {
        error(msg);
    }

    public static void log(String msg) {
        debug(msg);
    }

    public static void logException(Throwable e) {
        error(e);
    }
}
