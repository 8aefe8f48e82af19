package com.samsung.android.weather.common.base.slog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * The app's log: every message goes to logcat under one app tag, with the caller's tag in front of it.
 * Debug messages are written only for a debuggable build once {@link #init(Context)} has run; before it
 * they are written too, so the start of the process is logged.
 */
public final class SLog {
    private static final String APP_TAG = "Weather";
    private static boolean sDebug = true;

    private SLog() {
    }

    public static void init(Context context) {
        sDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void d(String tag, String msg) {
        if (sDebug) {
            Log.d(APP_TAG, format(tag, msg));
        }
    }

    public static void i(String tag, String msg) {
        Log.i(APP_TAG, format(tag, msg));
    }

    public static void w(String tag, String msg) {
        Log.w(APP_TAG, format(tag, msg));
    }

    public static void e(String tag, String msg) {
        Log.e(APP_TAG, format(tag, msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(APP_TAG, format(tag, msg), tr);
    }

    private static String format(String tag, String msg) {
        String text = msg == null ? "null" : msg;
        return tag == null || tag.isEmpty() ? text : "[" + tag + "] " + text;
    }
}
