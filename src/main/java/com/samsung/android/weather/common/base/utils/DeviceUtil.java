package com.samsung.android.weather.common.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.samsung.android.weather.common.base.features.WeatherCscFeature;
import com.samsung.android.weather.common.base.slog.SLog;

import java.util.Locale;

/**
 * Facts about the device: the region the CP type stands for, network, locale, screen, keyboard and
 * location state. Vendor-only facilities (DeX, SLocation, SEP, sales code) give the plain answer of
 * a device without them.
 */
public class DeviceUtil {
    private static final String LOG_TAG = "DeviceUtil";

    /** getNetworkType: no network connection. */
    public static final int NETWORK_TYPE_NONE = 8;
    /** getLocationCheck / getLocationservice: location services off or on. */
    public static final int LOCATION_SERVICE_OFF = 3003;
    public static final int LOCATION_SERVICE_ON = 3006;

    private DeviceUtil() {
    }

    private static boolean isCpType(String cpType) {
        return cpType.equals(WeatherCscFeature.getConfigCpType());
    }

    public static boolean isACC() {
        return isCpType("ACC");
    }

    public static boolean isTWC() {
        return isCpType("TWC");
    }

    public static boolean isCMA() {
        return isCpType("CMA");
    }

    public static boolean isKOR() {
        return isCpType("KOR");
    }

    public static boolean isJPN() {
        return isCpType("JPN");
    }

    public static boolean isWCN() {
        return isCpType("WCN");
    }

    /**
     * China: CMA or WeatherNews China.
     */
    public static boolean isCHN() {
        return isCMA() || isWCN();
    }

    /**
     * The global providers, the only ones with a wrong-city report page.
     */
    public static boolean isGlobal() {
        return isACC() || isTWC();
    }

    /**
     * Read from the sales code, which only vendor devices carry.
     */
    public static boolean isVerizon() {
        return false;
    }

    public static boolean isUSVender() {
        return false;
    }

    public static boolean isTablet() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean checkNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * ConnectivityManager.TYPE_* of the connected network, or 8 when there is none.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_TYPE_NONE;
        }
        return info.getType();
    }

    public static boolean checkLanguage(Context context, String... languages) {
        String current = getLanguage(context);
        for (String language : languages) {
            if (language.equals(current)) {
                return true;
            }
        }
        return false;
    }

    public static String getLanguage(Context context) {
        return getLocale(context).getLanguage();
    }

    /**
     * The language sent to the providers, e.g. "en-us", or "en" for a locale without a country.
     */
    public static String getAPILanguage(Context context) {
        Locale locale = getLocale(context);
        String language = locale.getLanguage().toLowerCase(Locale.ROOT);
        String country = locale.getCountry().toLowerCase(Locale.ROOT);
        return country.isEmpty() ? language : language + "-" + country;
    }

    public static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    public static Locale getDefaultLocale() {
        return Locale.getDefault();
    }

    /**
     * Configuration.ORIENTATION_* of the device.
     */
    public static int getOrientation() {
        return Resources.getSystem().getConfiguration().orientation;
    }

    /**
     * Width times height in pixels, e.g. 76800 for 320x240.
     */
    public static int getSystemResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels * dm.heightPixels;
    }

    public static void setNavigationBarColor(Context context, Window window, int colorRes) {
        window.setNavigationBarColor(context.getColor(colorRes));
    }

    public static boolean isDesktopMode(Context context) {
        return false;
    }

    /**
     * The vendor UX level; 0 on a device without it.
     */
    public static int getModelSCafeVersion() {
        return 0;
    }

    /**
     * True when a hardware keyboard is attached and open, so the soft keyboard stays hidden.
     */
    public static boolean checkKeyboard(InputMethodManager inputMethodManager, Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.keyboard != Configuration.KEYBOARD_NOKEYS
                && config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
    }

    public static boolean isSimEnabled(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static boolean isSLocationSupport(Context context) {
        return false;
    }

    public static String getSEPVersion() {
        return "";
    }

    /**
     * The label of an installed package, or null when it is not installed.
     */
    public static String getApplicationLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return pm.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            SLog.d(LOG_TAG, "getApplicationLabel] not installed: " + packageName);
            return null;
        }
    }

    /**
     * The model name as the feedback page takes it: without a "SAMSUNG-" prefix, spaces as "_".
     */
    public static String replaceModelName(String model) {
        if (model == null) {
            return "";
        }
        return model.replaceFirst("(?i)^samsung[- ]", "").replace(' ', '_');
    }

    public static void printDeviceInfo() {
        SLog.d(LOG_TAG, "model=" + Build.MODEL + ", sdk=" + Build.VERSION.SDK_INT + ", type=" + Build.TYPE
                + ", cp=" + WeatherCscFeature.getConfigCpType() + ", tablet=" + isTablet());
    }

    /**
     * 3003 when location services are off, 3006 when they are on.
     */
    public static int getLocationCheck(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isLocationEnabled() ? LOCATION_SERVICE_ON : LOCATION_SERVICE_OFF;
    }

    /**
     * Same codes as getLocationCheck.
     */
    public static int getLocationservice(Context context) {
        return getLocationCheck(context);
    }
}
