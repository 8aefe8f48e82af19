package com.samsung.android.weather.common.base.features;

/**
 * The device's floating features for the weather app. A device without the vendor configuration
 * gets the plain defaults: no mass-model layout, no survey, the Samsung calendar package.
 */
public class WeatherFloatingFeature {
    private WeatherFloatingFeature() {
    }

    public static boolean getMassFeature() {
        return false;
    }

    public static boolean getSurveyFeature() {
        return false;
    }

    public static String getSamsungCalendarPackageName() {
        return "com.samsung.android.calendar";
    }
}
