/*
 * Wraps the SamsungAnalytics SDK behind static calls so the rest of the app never builds SDK log
 * objects itself. init hands a Configuration to the SDK, and every other method goes through
 * SamsungAnalytics.getInstance() without configuring anything. The send* setting methods first
 * save the value through SAStatusPreferences, then add it under a fixed label to one shared
 * SettingPrefBuilder and register that builder's build() result. The sendFlowLog, sendEventLog and
 * sendErrorLog overloads instead build a new screen-view, event or exception log on each call and
 * send it at once.
 */
package com.samsung.android.weather.common.base.sa;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.samsung.android.weather.common.base.features.WeatherCscFeature;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.context.sdk.samsunganalytics.Configuration;
import com.samsung.context.sdk.samsunganalytics.LogBuilders;
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics;

public class SAHelper {

    /**
     * Created lazily by getPrefBuilder and then reused, so every setting method adds its key to
     * this same builder object.
     */
    private static volatile LogBuilders.SettingPrefBuilder mSettingPrefBuilder = null;

    public static void init(Application app) {
        // Android build types are "user", "userdebug" and "eng"; only "user" builds report the SEP
        // version, so an eng or userdebug build reports "TEST_VERSION".
        String version = "TEST_VERSION";
        if (Build.TYPE.equals("user")) {
            version = DeviceUtil.getSEPVersion();
        }
        // The auto device id is turned on here, so callers never pass a device identifier to any
        // log.
        Configuration config = new Configuration()
                .setTrackingId("YOUR_TRACKING_ID")
                .setVersion(version)
                .enableAutoDeviceId();
        String packageName = app.getPackageName();
        // Comparing from the literal side means a null package name gives false instead of
        // throwing. Only this one package is marked as always running.
        if ("com.sec.android.daemonapp".equals(packageName)) {
            config.setAlwaysRunningApp(true);
        }
        // The configuration is bound to the Application context passed in, not to any Activity.
        SamsungAnalytics.setConfiguration(app, config);
    }

    /**
     * The first call creates the builder and later calls return that same instance.
     */
    private static LogBuilders.SettingPrefBuilder getPrefBuilder() {
        if (null == mSettingPrefBuilder) {
            mSettingPrefBuilder = new LogBuilders.SettingPrefBuilder();
        }
        return mSettingPrefBuilder;
    }

    public static void sendCPType(Context context, String cpType) {
        // An unavailable CP type is dropped entirely: nothing is saved to preferences and nothing
        // is registered.
        if (WeatherCscFeature.isAvailableCP(cpType)) {
            // Saved locally before it is registered, so the stored status is updated even if
            // registration fails afterwards.
            SAStatusPreferences.setCPType(context, cpType);
            // The label string is the key the analytics side receives, so renaming it changes what
            // gets reported.
            getPrefBuilder().addKey("CP type", cpType);
            SamsungAnalytics.getInstance().registerSettingPref(getPrefBuilder().build());
        }
    }

    public static void sendWidgetType(Context context, int wType) {
        // Integer settings go out as decimal text; for example, wType 2 is sent as "2" under
        // "Widget type".
        SAStatusPreferences.setWidgetType(context, wType);
        getPrefBuilder().addKey("Widget type", String.valueOf(wType));
        SamsungAnalytics.getInstance().registerSettingPref(getPrefBuilder().build());
    }

    public static void sendWidgetSize(Context context, int wSize) {
        // Same save, add key, register sequence as sendWidgetType, with the size under its own
        // label.
        SAStatusPreferences.setWidgetSize(context, wSize);
        getPrefBuilder().addKey("Widget size", String.valueOf(wSize));
        SamsungAnalytics.getInstance().registerSettingPref(getPrefBuilder().build());
    }

    public static void sendWidgetCount(Context context, int count) {
        SAStatusPreferences.setWidgetCount(context, count);
        getPrefBuilder().addKey("Widget count", String.valueOf(count));
        SamsungAnalytics.getInstance().registerSettingPref(getPrefBuilder().build());
    }

    public static void sendWidgetCity(Context context, int cityValue) {
        SAStatusPreferences.setWidgetCity(context, cityValue);
        getPrefBuilder().addKey("Widget city", String.valueOf(cityValue));
        SamsungAnalytics.getInstance().registerSettingPref(getPrefBuilder().build());
    }

    public static void sendAddedCurrentLocation(Context context, int value) {
        // The int is passed through as given, with no range check here, so any value the caller
        // picks is stored and reported.
        SAStatusPreferences.setAddedCurrentLocation(context, value);
        getPrefBuilder().addKey("Added current location", String.valueOf(value));
        SamsungAnalytics.getInstance().registerSettingPref(getPrefBuilder().build());
    }

    public static void sendNumberOfCities(Context context, int count) {
        // The count is not clamped; 0 or a negative number is saved and sent as "0" or "-1".
        SAStatusPreferences.setNumberofCities(context, count);
        getPrefBuilder().addKey("Number of cities", String.valueOf(count));
        SamsungAnalytics.getInstance().registerSettingPref(getPrefBuilder().build());
    }

    public static void sendUnit(Context context, int wUnit) {
        // The preference setter is called under its own spelling, which must stay as it is to
        // match SAStatusPreferences.
        SAStatusPreferences.setWeatehrUnit(context, wUnit);
        getPrefBuilder().addKey("Weather unit", String.valueOf(wUnit));
        SamsungAnalytics.getInstance().registerSettingPref(getPrefBuilder().build());
    }

    public static void sendAutoRefresh(Context context, int autoRefresh) {
        SAStatusPreferences.setWeatehrAutoRefresh(context, autoRefresh);
        getPrefBuilder().addKey("Auto refresh", String.valueOf(autoRefresh));
        SamsungAnalytics.getInstance().registerSettingPref(getPrefBuilder().build());
    }

    public static void sendAgreeToUseCurrentLocation(Context context, int agree) {
        // Records the location-consent state as an int, sent as its decimal string like the other
        // settings.
        SAStatusPreferences.setAgreeToUseCurrentLocation(context, agree);
        getPrefBuilder().addKey("Agree to use current location", String.valueOf(agree));
        SamsungAnalytics.getInstance().registerSettingPref(getPrefBuilder().build());
    }

    public static void sendNotification(Context context, int notification) {
        SAStatusPreferences.setWeatherNotification(context, notification);
        getPrefBuilder().addKey("Weather notification", String.valueOf(notification));
        SamsungAnalytics.getInstance().registerSettingPref(getPrefBuilder().build());
    }

    public static void sendAppIcon(Context context, int appIcon) {
        SAStatusPreferences.setWeatherAppIcon(context, appIcon);
        getPrefBuilder().addKey("Weather app icon", String.valueOf(appIcon));
        SamsungAnalytics.getInstance().registerSettingPref(getPrefBuilder().build());
    }

    public static void sendSplanner(Context context, int splanner) {
        SAStatusPreferences.setWeatherSPlannerApp(context, splanner);
        getPrefBuilder().addKey("Weather splanner app", String.valueOf(splanner));
        SamsungAnalytics.getInstance().registerSettingPref(getPrefBuilder().build());
    }

    public static void sendEdgeApp(Context context, int edgeApp) {
        SAStatusPreferences.setWeatherEdgeApp(context, edgeApp);
        getPrefBuilder().addKey("Weather edge app", String.valueOf(edgeApp));
        SamsungAnalytics.getInstance().registerSettingPref(getPrefBuilder().build());
    }

    public static void sendShowOnWidget(Context context, int showOnWidget) {
        SAStatusPreferences.setShowOnWidget(context, showOnWidget);
        getPrefBuilder().addKey("Show on widget", String.valueOf(showOnWidget));
        SamsungAnalytics.getInstance().registerSettingPref(getPrefBuilder().build());
    }

    public static void sendWidgetBackground(Context context, int background) {
        SAStatusPreferences.setWidgetBackground(context, background);
        getPrefBuilder().addKey("Widget background", String.valueOf(background));
        SamsungAnalytics.getInstance().registerSettingPref(getPrefBuilder().build());
    }

    public static void sendGeoTakenTime(Context context, int geoTakenTime) {
        // The time is whatever int the caller gives, converted with String.valueOf before it is
        // added.
        SAStatusPreferences.setGeoTakenTime(context, geoTakenTime);
        getPrefBuilder().addKey("Geo taken time", String.valueOf(geoTakenTime));
        SamsungAnalytics.getInstance().registerSettingPref(getPrefBuilder().build());
    }

    public static void sendGeoAccuracy(Context context, int geoAccuracy) {
        SAStatusPreferences.setGeoAccuracy(context, geoAccuracy);
        getPrefBuilder().addKey("Geo accuracy", String.valueOf(geoAccuracy));
        SamsungAnalytics.getInstance().registerSettingPref(getPrefBuilder().build());
    }

    public static void sendSUWWorking(Context context, int suw) {
        // The label "SUW working" is reported as written; the setter name keeps its own spelling.
        SAStatusPreferences.setSUWWroking(context, suw);
        getPrefBuilder().addKey("SUW working", String.valueOf(suw));
        SamsungAnalytics.getInstance().registerSettingPref(getPrefBuilder().build());
    }

    public static void sendSalesCode(Context context, String value) {
        // TextUtils.isEmpty treats both null and "" as empty, so neither is stored or sent. A
        // non-empty code is also skipped unless DeviceUtil.isUSVender() returns true.
        if (!TextUtils.isEmpty(value) && DeviceUtil.isUSVender()) {
            SAStatusPreferences.setSalesCode(context, value);
            getPrefBuilder().addKey("Sales code", value);
            SamsungAnalytics.getInstance().registerSettingPref(getPrefBuilder().build());
        }
    }

    public static void setAutoLogging(boolean isEnable) {
        // Crash logging and automatic activity tracking are always switched together, never one
        // without the other.
        if (isEnable) {
            SamsungAnalytics.getInstance().enableUncaughtExceptionLogging();
            SamsungAnalytics.getInstance().enableAutoActivityTracking();
        } else {
            SamsungAnalytics.getInstance().disableUncaughtExceptionLogging();
            SamsungAnalytics.getInstance().disableAutoActivityTracking();
        }
    }

    // Activity
    public static void sendFlowLog(Activity activity) {
        // The screen view is taken from the Activity itself, so no name string is supplied here.
        SamsungAnalytics.getInstance().sendLog(
                new LogBuilders.ScreenViewBuilder()
                        .setScreenView(activity)
                        .build());
    }

    /**
     * Same as the single-argument Activity overload, with a free-text detail attached to the
     * screen view.
     */
    public static void sendFlowLog(Activity activity, String screenViewDetail) {
        SamsungAnalytics.getInstance().sendLog(
                new LogBuilders.ScreenViewBuilder()
                        .setScreenView(activity)
                        .setScreenViewDetail(screenViewDetail)
                        .build());
    }

    // Fragment
    public static void sendFlowLog(Fragment fragment) {
        // Fragment variant: the SDK builder receives the Fragment itself to identify the screen.
        SamsungAnalytics.getInstance().sendLog(
                new LogBuilders.ScreenViewBuilder()
                        .setScreenView(fragment)
                        .build());
    }

    public static void sendFlowLog(Fragment fragment, String screenViewDetail) {
        SamsungAnalytics.getInstance().sendLog(
                new LogBuilders.ScreenViewBuilder()
                        .setScreenView(fragment)
                        .setScreenViewDetail(screenViewDetail)
                        .build());
    }

    // Screen view name
    public static void sendFlowLog(String screenView) {
        // Use this overload when there is no Activity or Fragment at hand and the screen is named
        // directly.
        SamsungAnalytics.getInstance().sendLog(
                new LogBuilders.ScreenViewBuilder()
                        .setScreenView(screenView)
                        .build());
    }

    /**
     * A null detail is passed straight to the builder; this method does no filtering.
     */
    public static void sendFlowLog(String screenView, String screenViewDetail) {
        SamsungAnalytics.getInstance().sendLog(
                new LogBuilders.ScreenViewBuilder()
                        .setScreenView(screenView)
                        .setScreenViewDetail(screenViewDetail)
                        .build());
    }

    // Activity
    public static void sendEventLog(Activity activity, String eventName) {
        // Sends an event with only a name, tied to the Activity's screen, with no detail or value.
        SamsungAnalytics.getInstance().sendLog(
                new LogBuilders.EventBuilder()
                        .setScreenView(activity)
                        .setEventName(eventName)
                        .build());
    }

    /**
     * eventDetail and the long value are both always set, so callers with no value must still pass
     * a number, such as 0.
     */
    public static void sendEventLog(Activity activity, String eventName, String eventDetail, long value) {
        SamsungAnalytics.getInstance().sendLog(
                new LogBuilders.EventBuilder()
                        .setScreenView(activity)
                        .setEventName(eventName)
                        .setEventDetail(eventDetail)
                        .setEventValue(value)
                        .build());
    }

    /**
     * The screen-view detail is the second parameter, so this overload and the four-argument one
     * both start with String arguments; with five arguments, the second String is the detail and
     * not the event name.
     */
    public static void sendEventLog(Activity activity, String screenViewDetail, String eventName, String eventDetail, long value) {
        SamsungAnalytics.getInstance().sendLog(
                new LogBuilders.EventBuilder()
                        .setScreenView(activity)
                        .setScreenViewDetail(screenViewDetail)
                        .setEventName(eventName)
                        .setEventDetail(eventDetail)
                        .setEventValue(value)
                        .build());
    }

    // Fragment
    public static void sendEventLog(Fragment fragment, String eventName) {
        // Fragment form of the name-only event, built the same way as the Activity version.
        SamsungAnalytics.getInstance().sendLog(
                new LogBuilders.EventBuilder()
                        .setScreenView(fragment)
                        .setEventName(eventName)
                        .build());
    }

    public static void sendEventLog(Fragment fragment, String eventName, String eventDetail, long value) {
        // The long value goes to setEventValue unchanged; no conversion or range check is done
        // here.
        SamsungAnalytics.getInstance().sendLog(
                new LogBuilders.EventBuilder()
                        .setScreenView(fragment)
                        .setEventName(eventName)
                        .setEventDetail(eventDetail)
                        .setEventValue(value)
                        .build());
    }

    public static void sendEventLog(Fragment fragment, String screenViewDetail, String eventName, String eventDetail, long value) {
        // The argument order matches the Activity overload with screenViewDetail: the screen, then
        // its detail, then the event name, detail and value.
        SamsungAnalytics.getInstance().sendLog(
                new LogBuilders.EventBuilder()
                        .setScreenView(fragment)
                        .setScreenViewDetail(screenViewDetail)
                        .setEventName(eventName)
                        .setEventDetail(eventDetail)
                        .setEventValue(value)
                        .build());
    }

    // Screen view name
    public static void sendEventLog(String screenView, String eventName) {
        // Both arguments are Strings, so swapping screenView and eventName compiles but reports
        // them under the wrong fields.
        SamsungAnalytics.getInstance().sendLog(
                new LogBuilders.EventBuilder()
                        .setScreenView(screenView)
                        .setEventName(eventName)
                        .build());
    }

    public static void sendEventLog(String screenView, String eventName, String eventDetail, long value) {
        // Four-argument String form: the second String is the event name here, not a screen
        // detail.
        SamsungAnalytics.getInstance().sendLog(
                new LogBuilders.EventBuilder()
                        .setScreenView(screenView)
                        .setEventName(eventName)
                        .setEventDetail(eventDetail)
                        .setEventValue(value)
                        .build());
    }

    public static void sendEventLog(String screenView, String screenViewDetail, String eventName, String eventDetail, long value) {
        // Five-argument String form: the second String is the screen-view detail and the third is
        // the event name.
        SamsungAnalytics.getInstance().sendLog(
                new LogBuilders.EventBuilder()
                        .setScreenView(screenView)
                        .setScreenViewDetail(screenViewDetail)
                        .setEventName(eventName)
                        .setEventDetail(eventDetail)
                        .setEventValue(value)
                        .build());
    }

    // Activity
    public static void sendErrorLog(Activity activity, String description, boolean isFatal) {
        // isFatal is passed to isCrash, so the same method reports both crashes and non-fatal
        // errors, with description as the message.
        SamsungAnalytics.getInstance().sendLog(
                new LogBuilders.ExceptionBuilder()
                        .setScreenView(activity)
                        .setMessage(description)
                        .isCrash(isFatal)
                        .build());
    }

    // Fragment
    public static void sendErrorLog(Fragment fragment, String description, boolean isFatal) {
        // Fragment form of the error log; the Fragment identifies the screen the error belongs to.
        SamsungAnalytics.getInstance().sendLog(
                new LogBuilders.ExceptionBuilder()
                        .setScreenView(fragment)
                        .setMessage(description)
                        .isCrash(isFatal)
                        .build());
    }

    // Screen view name
    public static void sendErrorLog(String screenView, String description, boolean isFatal) {
        // String form: the screen is named directly, which suits code that has neither an Activity
        // nor a Fragment.
        SamsungAnalytics.getInstance().sendLog(
                new LogBuilders.ExceptionBuilder()
                        .setScreenView(screenView)
                        .setMessage(description)
                        .isCrash(isFatal)
                        .build());
    }
}
