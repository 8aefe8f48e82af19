/*
 * Translates between the short CP type codes used by WeatherCscFeature and longer names ending in
 * "_WEATHER", and works out a type from which packages are installed. getSAPCpType reads the
 * configured type and maps it to the long form. setSAPCpType accepts either form and writes the
 * short code back through setFakeCP. getCPTypeUsingDaemon probes the package manager. Unrecognised
 * values fall back to "ACC" or "ACCU_WEATHER".
 */
package com.samsung.android.weather.common.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.samsung.android.weather.common.base.features.WeatherCscFeature;
import com.samsung.android.weather.common.base.slog.SLog;

public class GearUtil {

    /**
     * "TWC" has no case here, so it and any other unlisted type return "ACCU_WEATHER".
     */
    public static String getSAPCpType() {
        String cpType = WeatherCscFeature.getConfigCpType();
        String result;
        SLog.d("", "getSAPCpType] cpType=" + cpType);

        switch (cpType) {
            case "ACC":
                result = "ACCU_WEATHER";
                break;
            case "JPN":
                result = "JP_WEATHER";
                break;
            case "KOR":
                result = "K_WEATHER";
                break;
            case "CMA":
                result = "CMA_WEATHER";
                break;
            default:
                result = "ACCU_WEATHER";
                break;
        }
        return result;
    }

    /**
     * Accepts both short and long names: for example, "K_WEATHER" and "KOR" both set "KOR", and
     * unrecognised names set "ACC". A null argument throws NullPointerException from the String
     * switch.
     */
    public static void setSAPCpType(String cpType) {
        SLog.d("", "setSAPCpType] cpType=" + cpType);

        switch (cpType) {
            case "ACC":
            case "ACCU_WEATHER":
                WeatherCscFeature.setFakeCP("ACC");
                break;
            case "TWC":
            case "TWC_WEATHER":
                WeatherCscFeature.setFakeCP("TWC");
                break;
            case "JPN":
            case "JP_WEATHER":
                WeatherCscFeature.setFakeCP("JPN");
                break;
            case "KOR":
            case "K_WEATHER":
                WeatherCscFeature.setFakeCP("KOR");
                break;
            case "CMA":
            case "CMA_WEATHER":
                WeatherCscFeature.setFakeCP("CMA");
                break;
            default:
                WeatherCscFeature.setFakeCP("ACC");
                break;
        }
    }

    /**
     * Pairs of package name and type code, checked in this order.
     */
    private static final String[][] DAEMON_CP_LIST = {{"com.sec.android.widgetapp.ap.hero.accuweather", "ACC"},
            {"com.sec.android.widgetapp.ap.hero.cmaweather", "CMA"},
            {"com.sec.android.widgetapp.ap.hero.kweather", "KOR"},
            {"com.sec.android.widgetapp.ap.hero.weathernewsjp", "JPN"}};

    /**
     * Returns the code of the first listed package that is installed. getPackageInfo reports an
     * absent package with NameNotFoundException, which is logged before the loop moves on to the
     * next entry.
     */
    public static String getCPTypeUsingDaemon(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;

        for (int i = 0; i < DAEMON_CP_LIST.length; i++) {
            try {
                packageInfo = pm.getPackageInfo(DAEMON_CP_LIST[i][0], PackageManager.GET_META_DATA);
                if (packageInfo != null) {
                    SLog.d("", "getCPTypeUsingDaemon] " + DAEMON_CP_LIST[i][1]);
                    return DAEMON_CP_LIST[i][1];
                }
            } catch (PackageManager.NameNotFoundException e) {
                SLog.d("", "getCPTypeUsingDaemon] NameNotFoundException > " + e.getLocalizedMessage());
            }
        }

        // Neither daemon is found
        try {
            // If no listed package is installed but the weather app package is, the configured
            // type is returned. If that package is also missing, the method returns "ACC".
            packageInfo = pm.getPackageInfo("com.samsung.android.weather", PackageManager.GET_META_DATA);
            SLog.d("", "getCPTypeUsingDaemon] ONE PACKAGE exist=" + packageInfo);
            if (packageInfo != null) {
                String cpType = WeatherCscFeature.getConfigCpType();
                SLog.d("", "getCPTypeUsingDaemon] com.samsung.android.weather, cpType=" + cpType);
                return cpType;
            }
        } catch (PackageManager.NameNotFoundException e) {
            SLog.d("", "getCPTypeUsingDaemon] NameNotFoundException > " + e.getLocalizedMessage());
        }

        SLog.d("", "getCPTypeUsingDaemon] not found cp type, return default cp type ACCU");
        return "ACC";
    }
}
