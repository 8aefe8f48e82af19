/*
 * Holds one permission name, START_ACTIVITY, as a string constant for code to reference.
 */
package com.samsung.android.weather;

public final class Manifest {
    public static final class permission {
        public static final String START_ACTIVITY = "com.samsung.android.weather.permission.START_ACTIVITY";
    }
}
