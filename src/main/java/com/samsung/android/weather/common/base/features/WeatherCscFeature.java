package com.samsung.android.weather.common.base.features;

import android.text.TextUtils;

/**
 * The device's customer-specific (CSC) settings for the weather app. A device without the vendor
 * configuration gets the plain defaults: CP type "ACC", Celsius, no auto refresh. setFakeCP
 * overrides the CP type for this process.
 */
public class WeatherCscFeature {
    private static final String DEFAULT_CP_TYPE = "ACC";
    private static final String[] AVAILABLE_CP_TYPES = {"ACC", "TWC", "CMA", "KOR", "JPN", "WCN"};

    private static String sFakeCpType = null;

    private WeatherCscFeature() {
    }

    /**
     * Never null: the fake CP type when one is set, otherwise the configured one.
     */
    public static String getConfigCpType() {
        if (!TextUtils.isEmpty(sFakeCpType)) {
            return sFakeCpType;
        }
        return DEFAULT_CP_TYPE;
    }

    /**
     * A null or empty type drops the override.
     */
    public static void setFakeCP(String cpType) {
        sFakeCpType = cpType;
    }

    public static boolean isAvailableCP(String cpType) {
        for (String available : AVAILABLE_CP_TYPES) {
            if (available.equals(cpType)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSupportMinimizedSIP() {
        return false;
    }

    /**
     * 1 = Celsius, 0 = Fahrenheit, as stored in COL_SETTING_TEMP_SCALE.
     */
    public static int getTemperatureUnit() {
        return 1;
    }

    /**
     * An index of the auto-refresh list (0 = off).
     */
    public static int getDefaultAutoRefreshInterval() {
        return 0;
    }
}
