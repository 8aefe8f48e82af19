package com.samsung.android.weather.common;

public class Constants {
    /** Set for automatic screen-capture runs: the detail screen then never refreshes. */
    public static boolean isAutoCaptureToolSupportMode = false;

    private Constants() {
    }
}
