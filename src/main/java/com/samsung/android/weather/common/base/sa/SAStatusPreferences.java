/*
 * Records the last value of each analytics setting in a private SharedPreferences file,
 * "sa_status_preferences". Each public setter writes one fixed key through putInt or putString.
 * Both helpers open the file and apply a single-key edit, so updating several settings means one
 * apply() per setting. This class only writes these values; it has no getters.
 */
package com.samsung.android.weather.common.base.sa;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last value of each setting that SAHelper reports to analytics.
 */
public class SAStatusPreferences {
    /**
     * A separate file from "weather_preferences", so these keys cannot clash with the app's own
     * settings of the same name.
     */
    private static final String PREFERENCES_NAME = "sa_status_preferences";

    private SAStatusPreferences() {
    }

    /**
     * Looked up by name on each call, as in WeatherSharedPreferences, so no Context is kept.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each call makes its own editor and calls apply(), so the value is visible in memory at once
     * and written to disk later.
     */
    private static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    /**
     * Used only for the CP type and the sales code; every other setting is stored as an int.
     */
    private static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * The key names are fixed strings here, so the stored data depends on these literals staying
     * the same.
     */
    public static void setCPType(Context context, String cpType) {
        putString(context, "cp_type", cpType);
    }

    public static void setWidgetType(Context context, int value) {
        putInt(context, "widget_type", value);
    }

    public static void setWidgetSize(Context context, int value) {
        putInt(context, "widget_size", value);
    }

    public static void setWidgetCount(Context context, int value) {
        putInt(context, "widget_count", value);
    }

    public static void setWidgetCity(Context context, int value) {
        putInt(context, "widget_city", value);
    }

    public static void setAddedCurrentLocation(Context context, int value) {
        putInt(context, "added_current_location", value);
    }

    public static void setNumberofCities(Context context, int value) {
        putInt(context, "number_of_cities", value);
    }

    public static void setWeatehrUnit(Context context, int value) {
        putInt(context, "weather_unit", value);
    }

    public static void setWeatehrAutoRefresh(Context context, int value) {
        putInt(context, "auto_refresh", value);
    }

    public static void setAgreeToUseCurrentLocation(Context context, int value) {
        putInt(context, "agree_to_use_current_location", value);
    }

    public static void setWeatherNotification(Context context, int value) {
        putInt(context, "weather_notification", value);
    }

    public static void setWeatherAppIcon(Context context, int value) {
        putInt(context, "weather_app_icon", value);
    }

    public static void setWeatherSPlannerApp(Context context, int value) {
        putInt(context, "weather_splanner_app", value);
    }

    public static void setWeatherEdgeApp(Context context, int value) {
        putInt(context, "weather_edge_app", value);
    }

    public static void setShowOnWidget(Context context, int value) {
        putInt(context, "show_on_widget", value);
    }

    public static void setWidgetBackground(Context context, int value) {
        putInt(context, "widget_background", value);
    }

    public static void setGeoTakenTime(Context context, int value) {
        putInt(context, "geo_taken_time", value);
    }

    public static void setGeoAccuracy(Context context, int value) {
        putInt(context, "geo_accuracy", value);
    }

    public static void setSUWWroking(Context context, int value) {
        putInt(context, "suw_working", value);
    }

    /**
     * A null salesCode goes straight to putString; no check is made here.
     */
    public static void setSalesCode(Context context, String salesCode) {
        putString(context, "sales_code", salesCode);
    }
}
