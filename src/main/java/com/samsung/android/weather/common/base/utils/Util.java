package com.samsung.android.weather.common.base.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.slog.SLog;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Util {
    private static final String LOG_TAG = "Util";

    /** A temperature that has no value; it is passed through every conversion unchanged. */
    public static final int NO_TEMPERATURE = 999;
    /** Temperature scales as stored in the settings. */
    public static final int SCALE_FAHRENHEIT = 0;
    public static final int SCALE_CELSIUS = 1;
    /** checkDayOrNight results, as WeatherInfo.getIsDayOrNight holds them. */
    private static final int NIGHT = 0;
    private static final int DAY = 1;

    private Util() {
    }

    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && packageName.equals(process.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Converts between the stored scales (1 Celsius, 0 Fahrenheit) and rounds. 999 means "no value"
     * and comes back as 999.
     */
    public static int convertTempScaleRound(int from, int to, float temp) {
        if (temp == NO_TEMPERATURE) {
            return NO_TEMPERATURE;
        }
        float converted = temp;
        if (from == SCALE_CELSIUS && to == SCALE_FAHRENHEIT) {
            converted = temp * 9f / 5f + 32f;
        } else if (from == SCALE_FAHRENHEIT && to == SCALE_CELSIUS) {
            converted = (temp - 32f) * 5f / 9f;
        }
        return Math.round(converted);
    }

    /**
     * "18℃" / "64℉" when isToday is true, the bare "18°" otherwise (high and low side by side).
     */
    public static String getTempText(Context context, int temp, int scale, boolean isToday) {
        String number = String.format(Locale.getDefault(), "%d", temp);
        if (!isToday) {
            return number + "\u00B0";
        }
        return number + (scale == SCALE_CELSIUS ? "\u2103" : "\u2109");
    }

    /**
     * The partner code appended to the provider pages; empty when the device has none.
     */
    public static String getPartnerCode() {
        return "";
    }

    /**
     * True while the city's time zone is in daylight saving time.
     */
    public static boolean getDstIconVisiblility(WeatherInfo info) {
        if (info == null || TextUtils.isEmpty(info.getTimeZone())) {
            return false;
        }
        return TimeZone.getTimeZone(info.getTimeZone()).inDaylightTime(new Date());
    }

    public static int convertPixelFromDP(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * True when the package is installed and enabled.
     */
    public static boolean isCooperatePackage(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            SLog.d(LOG_TAG, "isCooperatePackage] not installed: " + packageName);
            return false;
        }
    }

    /**
     * The text with the first case-insensitive match of key in the color, or null when key is not
     * in it.
     */
    public static CharSequence insertHighlight(String key, String text, String language, int color) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(text)) {
            return null;
        }
        Locale locale = TextUtils.isEmpty(language) ? Locale.getDefault() : new Locale(language);
        int start = text.toLowerCase(locale).indexOf(key.toLowerCase(locale));
        if (start < 0 || start + key.length() > text.length()) {
            return null;
        }
        SpannableString highlight = new SpannableString(text);
        highlight.setSpan(new ForegroundColorSpan(color), start, start + key.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return highlight;
    }

    /**
     * True when the provider's city names are in its own language and the device uses another, so
     * the English name is shown instead.
     */
    public static boolean checkEngLocationName(Context context) {
        if (DeviceUtil.isKOR()) {
            return !DeviceUtil.checkLanguage(context, "ko");
        } else if (DeviceUtil.isJPN()) {
            return !DeviceUtil.checkLanguage(context, "ja");
        } else if (DeviceUtil.isCHN()) {
            return !DeviceUtil.checkLanguage(context, "zh");
        }
        return false;
    }

    /**
     * 1 (day) between sunrise and sunset, 0 (night) otherwise.
     */
    public static int checkDayOrNight(long now, long sunrise, long sunset) {
        return (now >= sunrise && now < sunset) ? DAY : NIGHT;
    }
}
