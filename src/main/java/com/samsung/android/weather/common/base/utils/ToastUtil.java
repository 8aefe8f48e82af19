/*
 * Shows toasts styled with the device-default light theme and keeps at most one on screen. Every
 * overload funnels into one of two four-argument versions. Each of these cancels the toast held in
 * the static field before creating, storing and showing a new one.
 */
package com.samsung.android.weather.common.base.utils;

import android.content.Context;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

public class ToastUtil {
    private static final int DEFAULT_DURATION = Toast.LENGTH_SHORT;
    /**
     * The most recently shown toast; it stays null until the first show and again after a cancel.
     */
    private static Toast toast;

    private ToastUtil() {
    }

    public static Toast makeText(Context context, int resId) {
        return makeText(context, resId, DEFAULT_DURATION);
    }

    public static Toast makeText(Context context, String text) {
        return makeText(context, text, DEFAULT_DURATION);
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, resId, duration, null);
    }

    public static Toast makeText(Context context, String text, int duration) {
        return makeText(context, text, duration, null);
    }

    public static Toast makeText(Context context, int resId, int duration, Handler handler) {
        cancelToast();
        toast = Toast.makeText(new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light), resId, duration);
        toast.show();
        if (handler != null) {
            // Message 0 is always delivered 2000 ms later, whatever the toast duration.
            handler.sendEmptyMessageDelayed(0, 2000);
        }
        return toast;
    }

    public static Toast makeText(Context context, String text, int duration, Handler handler) {
        cancelToast();
        toast = Toast.makeText(new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light), text, duration);
        toast.show();
        if (handler != null) {
            handler.sendEmptyMessageDelayed(0, 2000);
        }
        return toast;
    }

    private static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            // Clearing the field makes a repeated cancel a no-op.
            toast = null;
        }
    }
}
