package com.samsung.android.weather.common.weatherdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.samsung.android.weather.common.WeatherDBConstants;
import com.samsung.android.weather.common.base.info.ScreenInfo;
import com.samsung.android.weather.common.base.info.SettingInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.slog.SLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Reads the settings, cities and screen cards of an older database before WeatherContentOpenHelper
 * rebuilds its tables, and writes them back into the new ones. Columns that an older table lacks
 * keep the values of a new database. Hourly, daily and life index entries are not carried over: a
 * forced refresh follows the upgrade.
 */
class WeatherContentUpgradeHelper {
    private static final String LOG_TAG = WeatherContentUpgradeHelper.class.getSimpleName();

    private List<String> mOldSettingColumns;

    WeatherContentUpgradeHelper() {
    }

    boolean isTableExists(SQLiteDatabase db, String table) {
        return DatabaseUtils.longForQuery(db,
                "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?", new String[]{table}) > 0;
    }

    /**
     * The settings of a version below 10, read under the column names they share with
     * TABLE_SETTING_INFO.
     */
    SettingInfo getOldSettingInfo(SQLiteDatabase db) {
        return readSettingInfo(db, "MY_WEATHER_SETTING_INFO");
    }

    /**
     * The cities of a version below 10, read under the column names they share with
     * TABLE_WEATHER_INFO; a city without a key is keyed "cityId:" and its location, as every other
     * city, one without a location is dropped. The settings are those of the same version; where the current location stays is
     * decided by insertWeatherInfo.
     */
    List<WeatherInfo> getOldWeatherInfo(SQLiteDatabase db, SettingInfo settingInfo) {
        List<WeatherInfo> list = readCities(db, "MY_WEATHER_INFO", null);
        Iterator<WeatherInfo> iterator = list.iterator();
        while (iterator.hasNext()) {
            WeatherInfo info = iterator.next();
            if (TextUtils.isEmpty(info.getLocation())) {
                SLog.e(LOG_TAG, "getOldWeatherInfo] no location for " + info.getKey());
                iterator.remove();
            } else if (TextUtils.isEmpty(info.getKey())) {
                info.setKey("cityId:" + info.getLocation());
            }
        }
        return list;
    }

    SettingInfo getSettingInfo(SQLiteDatabase db) {
        return readSettingInfo(db, WeatherDBConstants.TABLE_SETTING_INFO);
    }

    private SettingInfo readSettingInfo(SQLiteDatabase db, String table) {
        Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        try {
            mOldSettingColumns = Arrays.asList(cursor.getColumnNames());
        } finally {
            cursor.close();
        }
        return WeatherContentProvider.readSettingInfo(db, table);
    }

    /**
     * The cities in their order, without their hourly, daily and life index entries.
     */
    List<WeatherInfo> getWeatherInfo(SQLiteDatabase db) {
        return readCities(db, WeatherDBConstants.TABLE_WEATHER_INFO, WeatherDBConstants.COL_WEATHER_ORDER);
    }

    List<ScreenInfo> getScreenInfo(SQLiteDatabase db) {
        return WeatherContentProvider.readScreenInfo(db);
    }

    /**
     * Stores the cities in the list's order. The current location is stored only while the user
     * agrees to its use (showUseLocationPopup 1), as the settings remove it when the agreement ends.
     */
    void insertWeatherInfo(SQLiteDatabase db, List<WeatherInfo> list, int showUseLocationPopup) {
        int order = 0;
        for (WeatherInfo info : list) {
            if (info.isCurrentLocation() && showUseLocationPopup != 1) {
                SLog.d(LOG_TAG, "insertWeatherInfo] current location dropped without agreement");
                continue;
            }
            ContentValues values = WeatherContentProvider.getWeatherValues(info);
            values.put(WeatherDBConstants.COL_WEATHER_ORDER, order++);
            if (db.insert(WeatherDBConstants.TABLE_WEATHER_INFO, null, values) == -1) {
                SLog.e(LOG_TAG, "insertWeatherInfo] failed : " + info.getKey());
            }
        }
    }

    /**
     * Writes the settings over the row of a new database: the columns the old settings table had,
     * and the popup flags and initial CP type that onUpgrade fills in. The other columns keep the
     * new row's values.
     */
    void updateSettingInfo(SQLiteDatabase db, SettingInfo settingInfo) {
        ContentValues values = WeatherContentProvider.getSettingValues(settingInfo);
        if (mOldSettingColumns != null) {
            Set<String> columns = new HashSet<>(mOldSettingColumns);
            columns.add(WeatherDBConstants.COL_SETTING_SHOW_WLAN_POPUP);
            columns.add(WeatherDBConstants.COL_SETTING_SHOW_MOBILE_POPUP);
            columns.add(WeatherDBConstants.COL_SETTING_INITIAL_CP_TYPE);
            values.keySet().retainAll(columns);
        }
        db.update(WeatherDBConstants.TABLE_SETTING_INFO, values, null, null);
    }

    /**
     * Gives the new screen rows the order and visibility of the old ones; cards the old database
     * did not have keep their places.
     */
    void updateScreenInfo(SQLiteDatabase db, List<ScreenInfo> list) {
        WeatherContentProvider.writeScreenOrder(db, list, true);
    }

    private List<WeatherInfo> readCities(SQLiteDatabase db, String table, String orderBy) {
        List<WeatherInfo> list = new ArrayList<>();
        Cursor cursor = db.query(table, null, null, null, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                list.add(WeatherContentProvider.readWeatherInfo(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
