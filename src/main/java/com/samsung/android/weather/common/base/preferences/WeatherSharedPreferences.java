/*
 * Reads and writes the app's small settings in one private SharedPreferences file named
 * "weather_preferences". Each getter reads one key with its own default, and each setter writes
 * that key through apply(). Every method is static and takes a Context, so there is no cached
 * instance: the file is the only state shared with other code. Because apply() updates the
 * in-memory copy at once and writes to disk later, a getter called right after a setter in the
 * same process sees the new value. Permission flags are kept one boolean per permission, under a
 * key built from a prefix plus the permission string.
 */
package com.samsung.android.weather.common.base.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.samsung.android.weather.common.base.slog.SLog;

/**
 * The app's own small settings, kept apart from the database: widget mode, detail scroll offset,
 * default city, market update state, map tips, permission requests.
 */
public class WeatherSharedPreferences {
    private static final String LOG_TAG = "WeatherSharedPreferences";
    private static final String PREFERENCES_NAME = "weather_preferences";

    private static final String KEY_WIDGET_MODE = "widget_mode";
    private static final String KEY_SCROLL_OFFSET = "scroll_offset";
    private static final String KEY_APP_DEFAULT_CITY = "app_default_city";
    private static final String KEY_MARKET_UPDATE_BADGE_COUNT = "market_update_badge_count";
    private static final String KEY_UPDATE_DATE = "update_date";
    private static final String KEY_SHOW_MAP_TIPS = "show_map_tips";
    private static final String KEY_SHOW_WLAN_POPUP = "show_wlan_popup";
    private static final String KEY_SHOW_MOBILE_POPUP = "show_mobile_popup";
    private static final String KEY_FORCE_REFRESH = "force_refresh";
    /**
     * Only a prefix: the permission string is appended, so "android.permission.CAMERA" is stored
     * under "permission_requested_android.permission.CAMERA".
     */
    private static final String KEY_PERMISSION_REQUESTED = "permission_requested_";

    /**
     * Only static access; no instance is ever made.
     */
    private WeatherSharedPreferences() {
    }

    /**
     * The file is looked up by name on each call instead of being held in a field, so no Context
     * is kept alive by this class.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 4001 easy mode, 4002 normal (the default), 4005 / 4006 opened from a widget.
     */
    public static int getWIdgetMode(Context context) {
        return getPreferences(context).getInt(KEY_WIDGET_MODE, 4002);
    }

    public static void setWidgetMode(Context context, int mode) {
        getPreferences(context).edit().putInt(KEY_WIDGET_MODE, mode).apply();
    }

    public static int getScrollOffset(Context context) {
        return getPreferences(context).getInt(KEY_SCROLL_OFFSET, 0);
    }

    public static void setScrollOffset(Context context, int offset) {
        getPreferences(context).edit().putInt(KEY_SCROLL_OFFSET, offset).apply();
    }

    public static String getAppDefaultCity(Context context) {
        // Returns "" rather than null when no default city has been stored.
        return getPreferences(context).getString(KEY_APP_DEFAULT_CITY, "");
    }

    public static void setAppDefaultCity(Context context, String key) {
        getPreferences(context).edit().putString(KEY_APP_DEFAULT_CITY, key).apply();
    }

    public static int getMarketUpdateBadgeCount(Context context) {
        return getPreferences(context).getInt(KEY_MARKET_UPDATE_BADGE_COUNT, 0);
    }

    public static void setMarketUpdateBadgeCount(Context context, int count) {
        getPreferences(context).edit().putInt(KEY_MARKET_UPDATE_BADGE_COUNT, count).apply();
    }

    /**
     * The time of the last update check in ms, 0 when never checked. Callers store it as the
     * decimal text of the time (or "0").
     */
    public static long getUpdateDatePreference(Context context) {
        try {
            // The time is kept as text and parsed on each read. A missing key yields "0", so the
            // result is 0. Text that is not a whole number, such as "12.5" or "", throws and is
            // caught below.
            return Long.parseLong(getPreferences(context).getString(KEY_UPDATE_DATE, "0"));
        } catch (NumberFormatException e) {
            SLog.e(LOG_TAG, "getUpdateDatePreference] " + e.getLocalizedMessage());
            return 0;
        }
    }

    /**
     * The text is stored as given, with no check. A value that will not parse shows up only later,
     * as 0 from getUpdateDatePreference.
     */
    public static void putUpdateDatePreference(Context context, String time) {
        getPreferences(context).edit().putString(KEY_UPDATE_DATE, time).apply();
    }

    public static boolean isShowMapTips(Context context) {
        // Defaults to true, so the tips show until setShowMapTips(context, false) is called.
        return getPreferences(context).getBoolean(KEY_SHOW_MAP_TIPS, true);
    }

    public static void setShowMapTips(Context context, boolean show) {
        getPreferences(context).edit().putBoolean(KEY_SHOW_MAP_TIPS, show).apply();
    }

    /**
     * Read when an old database is upgraded; 0 when never stored.
     */
    public static int getShowWlanPopup(Context context) {
        return getPreferences(context).getInt(KEY_SHOW_WLAN_POPUP, 0);
    }

    public static int getShowMobilePopup(Context context) {
        return getPreferences(context).getInt(KEY_SHOW_MOBILE_POPUP, 0);
    }

    public static void setForceRefreshPreference(Context context, boolean force) {
        getPreferences(context).edit().putBoolean(KEY_FORCE_REFRESH, force).apply();
    }

    public static boolean isPermissionRequested(Context context, String permission) {
        // False for any permission never passed to setPermissionRequested.
        return getPreferences(context).getBoolean(KEY_PERMISSION_REQUESTED + permission, false);
    }

    public static void setPermissionRequested(Context context, String permission) {
        // Only ever writes true; nothing in this class sets the flag back to false.
        getPreferences(context).edit().putBoolean(KEY_PERMISSION_REQUESTED + permission, true).apply();
    }
}
