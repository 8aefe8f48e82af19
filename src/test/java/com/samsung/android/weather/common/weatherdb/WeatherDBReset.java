package com.samsung.android.weather.common.weatherdb;

import android.database.sqlite.SQLiteOpenHelper;

import com.samsung.android.weather.common.provider.content.ContentProviderFactory;

import java.lang.reflect.Field;

/**
 * Robolectric keeps static fields from one test to the next, while each test has a new application
 * and data directory. Call reset() after a test that used the database, so the next one opens its
 * own: it closes the shared open helper and drops it and the shared ContentProvider.
 */
public final class WeatherDBReset {
    private WeatherDBReset() {
    }

    public static void reset() throws Exception {
        Field helper = WeatherContentOpenHelper.class.getDeclaredField("sInstance");
        helper.setAccessible(true);
        SQLiteOpenHelper open = (SQLiteOpenHelper) helper.get(null);
        if (open != null) {
            open.close();
        }
        helper.set(null, null);
        Field provider = ContentProviderFactory.class.getDeclaredField("sProvider");
        provider.setAccessible(true);
        provider.set(null, null);
    }
}
