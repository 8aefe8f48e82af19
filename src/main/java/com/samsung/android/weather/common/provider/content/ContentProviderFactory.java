/*
 * Creates the process's weather database access lazily, with double-checked locking, and returns
 * that same instance to every later caller.
 */
package com.samsung.android.weather.common.provider.content;

import android.content.Context;

import com.samsung.android.weather.common.weatherdb.WeatherContentProvider;

/**
 * Hands out the one ContentProvider of the process.
 */
public final class ContentProviderFactory {
    /**
     * Volatile, so a thread that sees it non-null also sees the fully built object.
     */
    private static volatile ContentProvider sProvider;

    private ContentProviderFactory() {
    }

    public static ContentProvider getProvider(Context context) {
        if (sProvider == null) {
            synchronized (ContentProviderFactory.class) {
                if (sProvider == null) {
                    // Application context, so the first caller's own context is not kept for the
                    // life of the process.
                    sProvider = new WeatherContentProvider(context.getApplicationContext());
                }
            }
        }
        return sProvider;
    }
}
