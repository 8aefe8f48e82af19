/*
 * Builds and maintains a local SQLite database with six tables: settings, per-city weather,
 * hourly, daily, life-index and screen-card rows. One shared helper instance is created from a
 * version number read from a string resource, and the framework calls onCreate, onUpgrade or
 * onDowngrade when the stored version differs. Creation and downgrade both rebuild the schema and
 * then insert one default settings row and six default screen rows. Upgrade first reads the
 * surviving settings, cities and screen rows into memory through WeatherContentUpgradeHelper. It
 * then drops and rebuilds every table and writes the filtered data back over the fresh defaults.
 */
package com.samsung.android.weather.common.weatherdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.samsung.android.weather.common.R;
import com.samsung.android.weather.common.WeatherDBConstants;
import com.samsung.android.weather.common.base.features.WeatherCscFeature;
import com.samsung.android.weather.common.base.info.ScreenInfo;
import com.samsung.android.weather.common.base.info.SettingInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.preferences.WeatherSharedPreferences;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.DeviceUtil;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Every table name, column name and SQL type is written as a literal in the statement builders and
 * ContentValues below, so a rename has to be made in each place that uses the name, including the
 * upgrade helper's queries.
 */
class WeatherContentOpenHelper extends SQLiteOpenHelper {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a helper whose construction is not yet visible.
     */
    private static volatile SQLiteOpenHelper sInstance;
    /**
     * Holds whatever context the constructor receives; getInstance passes the application context,
     * so the static singleton does not keep an activity alive.
     */
    private final Context mContext;
    /**
     * Static and assigned only inside the locked block of getInstance, so it is set exactly once,
     * before the only instance exists.
     */
    private static int VERSION;

    /**
     * The first call parses R.string.db_version and builds the helper; later calls return the same
     * object and ignore their context argument. A resource string that is not a decimal integer
     * makes Integer.valueOf throw NumberFormatException, and no instance is created in that case.
     */
    public static SQLiteOpenHelper getInstance(final Context context) {
        if (sInstance == null) {
            synchronized (WeatherContentOpenHelper.class) {
                if (sInstance == null) {
                    // The schema version comes from a resource rather than a constant, so bumping
                    // the database means changing that string; a higher value triggers onUpgrade
                    // and a lower one triggers onDowngrade on the next database open.
                    VERSION = Integer.valueOf(context.getResources().getString(R.string.db_version));
                    sInstance = new WeatherContentOpenHelper(context.getApplicationContext(),
                            "WeatherClock", VERSION);
                }
            }
        }

        return sInstance;
    }

    private WeatherContentOpenHelper(Context context, String name, int version) {
        super(context, name, null, version);
        mContext = context;
    }

    /**
     * Returns the version parsed in getInstance; because VERSION is only assigned just before the
     * sole instance is built, any caller holding an instance sees the parsed value rather than the
     * default 0.
     */
    public int getDBVersion() {
        return VERSION;
    }



    /**
     * Drops the six tables that createTable builds; IF EXISTS makes every statement a no-op for a
     * table that is absent, so it can run against a partly built database.
     */
    private void dropTable(SQLiteDatabase db) {

        if (db != null) {
            db.execSQL("DROP TABLE IF EXISTS " + "TABLE_SETTING_INFO");
            db.execSQL("DROP TABLE IF EXISTS " + "TABLE_WEATHER_INFO");
            db.execSQL("DROP TABLE IF EXISTS " + "TABLE_HOURLY_INFO");
            db.execSQL("DROP TABLE IF EXISTS " + "TABLE_DAILY_INFO");
            db.execSQL("DROP TABLE IF EXISTS " + "TABLE_LIFE_INDEX_INFO");
            db.execSQL("DROP TABLE IF EXISTS " + "TABLE_SCREEN_INFO");
        }
    }

    /**
     * Drops tables from the older layout that onUpgrade reads for versions before
     * VERSION_CHANGE_TO_M. TABLE_SCREEN_INFO is also dropped here and again in dropTable, and IF
     * EXISTS keeps the second drop harmless.
     */
    public void dropOldTable(SQLiteDatabase db) {
        if (db != null) {
            db.execSQL("DROP TABLE IF EXISTS " + "MY_WEATHER_INFO");
            db.execSQL("DROP TABLE IF EXISTS " + "MY_WEATHER_INFO_HOUR");
            db.execSQL("DROP TABLE IF EXISTS " + "MY_WEATHER_SETTING_INFO");
            db.execSQL("DROP TABLE IF EXISTS " + "MY_PACKAGE_NAME_TABLE");
            db.execSQL("DROP TABLE IF EXISTS " + "MY_WEATHER_LOG");
            db.execSQL("DROP TABLE IF EXISTS " + "WEATHER_PHOTOS_INFO_TABLE");
            db.execSQL("DROP TABLE IF EXISTS " + "SHARED_PREF_INFO");
            db.execSQL("DROP TABLE IF EXISTS " + "TABLE_SCREEN_INFO");
        }
    }

    /**
     * The order of these statements fixes the column layout but not the data; callers must follow
     * it with setDefaultSettingInfo and setDefaultDetailScreenInfo, because other code expects the
     * settings row and screen rows to exist.
     */
    private void createTable(SQLiteDatabase db) {
        db.execSQL(createSettingInfoTable());
        db.execSQL(createWeatherInfoTable());
        db.execSQL(createHourlyInfoTable());
        db.execSQL(createDailyInfoTable());
        db.execSQL(createLifeIndexInfoTable());
        db.execSQL(createDetailScreenInfoTable());
    }

    /**
     * Runs once when no database file exists yet, within the transaction SQLiteOpenHelper opens
     * for it, so a failure here leaves no half-created schema recorded at the new version.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        SLog.d("", "DBTest :: onCreate");
        createTable(db);
        setDefaultSettingInfo(db);
        setDefaultDetailScreenInfo(db);
    }

    /**
     * Overriding this replaces SQLiteOpenHelper's default, which throws on a downgrade. Here a
     * downgrade discards every stored city, setting and screen row and rebuilds the defaults;
     * nothing is carried over, unlike onUpgrade.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        SLog.d("", "onDowngrade");
        dropTable(db);
        createTable(db);
        setDefaultSettingInfo(db);
        setDefaultDetailScreenInfo(db);
    }

    /**
     * All old data must be read into memory before the drop at the end, since dropOldTable and
     * dropTable destroy the source tables. Versions below VERSION_CHANGE_TO_M are read from the
     * old table names and never restore screen rows. Newer versions are read from the current
     * tables, including screen rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        SLog.d("", "onUpgrade old : " + oldVersion + " new : " + newVersion);
        WeatherContentUpgradeHelper upgradeHelper = new WeatherContentUpgradeHelper();
        SettingInfo infoSetting = null;
        List<WeatherInfo> weatherInfoList = null;
        List<ScreenInfo> screenInfoList = null;

        // Before VERSION_CHANGE_TO_M the data lives in the MY_WEATHER_* tables, and the old
        // weather reader also receives the old settings, which may still be null if the settings
        // table was missing.
        if (oldVersion < WeatherDBConstants.VERSION_CHANGE_TO_M) {
            SLog.d("", "onUpgrade M under");
            if (upgradeHelper.isTableExists(db, "MY_WEATHER_SETTING_INFO")) {
                infoSetting = upgradeHelper.getOldSettingInfo(db);
            }

            if (upgradeHelper.isTableExists(db, "MY_WEATHER_INFO")) {
                weatherInfoList = upgradeHelper.getOldWeatherInfo(db, infoSetting);
            }
        } else {
            SLog.d("", "onUpgrade M over");
            if (upgradeHelper.isTableExists(db, "TABLE_SETTING_INFO")) {
                // for M over version upgrade, get setting info
                infoSetting = upgradeHelper.getSettingInfo(db);
            } else {
                SLog.d("", "does not exist setting info table");
            }

            if (infoSetting != null) {
                // The comparison is inclusive: for every oldVersion up to and including
                // VERSION_CHANGE_WARNING_POPUP, the two popup flags come from shared preferences
                // instead of the stored settings row. This only happens on the newer-layout path
                // and only when a settings row was read.
                if (WeatherDBConstants.VERSION_CHANGE_WARNING_POPUP >= oldVersion) {
                    infoSetting.setShowWlanPopup(WeatherSharedPreferences.getShowWlanPopup(mContext));
                    infoSetting.setShowMobilePopup(WeatherSharedPreferences.getShowMobilePopup(mContext));
                }
            }

            if (upgradeHelper.isTableExists(db, "TABLE_WEATHER_INFO")) {
                // for M over version upgrade, get weather info
                weatherInfoList = upgradeHelper.getWeatherInfo(db);
            } else {
                SLog.d("", "does not exist weather info table");
            }

            if (upgradeHelper.isTableExists(db, "TABLE_SCREEN_INFO")) {
                screenInfoList = upgradeHelper.getScreenInfo(db);
            } else {
                SLog.d("", "does not exist screen info table");
            }
        }

        // From here on the old tables are gone. The fresh defaults are inserted first, so the
        // later updateSettingInfo and updateScreenInfo calls have rows to overwrite rather than
        // tables with nothing in them.
        dropOldTable(db);
        dropTable(db);
        createTable(db);
        setDefaultSettingInfo(db);
        setDefaultDetailScreenInfo(db);

        if (weatherInfoList != null && weatherInfoList.size() > 0) {
            SLog.d("", "weather info size: " + weatherInfoList.size());

            // An explicit Iterator is used because entries are removed while the list is being
            // walked; removing through the list itself inside a for-each loop would throw
            // ConcurrentModificationException.
            Iterator<WeatherInfo> iterator = weatherInfoList.iterator();
            while (iterator.hasNext()) {
                WeatherInfo info = iterator.next();
                // The branches are exclusive per entry: when the first condition holds, the
                // theme-code rewrite is skipped even on a device for which DeviceUtil.isKOR() also
                // returns true. Example: oldVersion below VERSION_CHANGE_TO_WCN and isWCN() true,
                // with keys "cityId:current" and "A" leaves only the "cityId:current" entry.
                if (oldVersion < WeatherDBConstants.VERSION_CHANGE_TO_WCN && DeviceUtil.isWCN()) {
                    if (!"cityId:current".equals(info.getKey())) {
                        iterator.remove();
                    }
                } else if (oldVersion < WeatherDBConstants.VERSION_CHANGE_WNI_THEME_PARAM && DeviceUtil.isKOR()) {
                    // Key and location are both replaced with the theme code, so the key stays
                    // non-null for the primary key and the location stays non-null for the NOT
                    // NULL column. Entries without a theme code keep their old key.
                    if (!TextUtils.isEmpty(info.getThemeCode())) {
                        info.setKey(info.getThemeCode());
                        info.setLocation(info.getThemeCode());
                    }
                }
            }
            // A missing settings row passes 0 as the use-location popup value.
            upgradeHelper.insertWeatherInfo(db, weatherInfoList,
                    infoSetting == null ? 0 : infoSetting.getShowUseLocationPopup());
        } else {
            SLog.e("", "weather info is null!");
        }

        if (infoSetting != null) {
            // A settings row carried over from a version without an initial provider type gets the
            // current configured type, the same value a fresh install stores.
            if (TextUtils.isEmpty(infoSetting.getInitialCpType())) {
                infoSetting.setInitialCpType(WeatherCscFeature.getConfigCpType());
            }
            upgradeHelper.updateSettingInfo(db, infoSetting);
        } else {
            SLog.e("", "setting info is null!");
        }

        if (screenInfoList != null && !screenInfoList.isEmpty()) {
            upgradeHelper.updateScreenInfo(db, screenInfoList);
        } else {
            SLog.e("", "screen info is null!");
        }

        // Set after every upgrade path, whether or not any data was restored.
        WeatherSharedPreferences.setForceRefreshPreference(mContext, true);
        SLog.d("", "onUpgrade Done");
    }

    /**
     * create first table for setting information
     * */
    private String createSettingInfoTable() {
        // Each column is appended with a trailing comma, so the FOREIGN KEY clause must stay last
        // to absorb it. New columns belong above that clause, because SQLite requires column
        // definitions before table constraints. The table has no primary key; code elsewhere
        // treats it as holding the single row that setDefaultSettingInfo inserts.
        StringBuilder statementBuilder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        statementBuilder.append("TABLE_SETTING_INFO").append(" (");
        statementBuilder.append("COL_SETTING_TEMP_SCALE").append(" INTEGER").append(",");
        statementBuilder.append("COL_SETTING_AUTO_REFRESH_TIME").append(" INTEGER").append(",");
        // LONG is not one of SQLite's type keywords. Under its affinity rules it gets NUMERIC
        // affinity, which still stores millisecond timestamps as 64-bit integers.
        statementBuilder.append("COL_SETTING_AUTO_REF_NEXT_TIME").append(" LONG").append(",");
        statementBuilder.append("COL_SETTING_AUTO_SCROLL").append(" INTEGER").append(",");
        statementBuilder.append("COL_SETTING_REFRESH_ENTERING").append(" INTEGER").append(",");
        statementBuilder.append("COL_SETTING_CHECK_CURRENT_CITY_LOCATION").append(" INTEGER").append(",");
        statementBuilder.append("COL_SETTING_NOTIFICATION").append(" INTEGER").append(",");
        statementBuilder.append("COL_SETTING_NOTIFICATION_SET_TIME").append(" LONG").append(",");
        statementBuilder.append("COL_SETTING_LAST_SEL_LOCATION").append(" TEXT").append(",");
        statementBuilder.append("COL_SETTING_REFRESH_ROAMING").append(" INTEGER").append(",");
        statementBuilder.append("COL_SETTING_SHOW_USE_LOCATION_POPUP").append(" INTEGER").append(",");
        statementBuilder.append("COL_SETTING_WIDGET_COUNT").append(" INTEGER").append(",");
        statementBuilder.append("COL_SETTING_LOCATION_SERVICES").append(" INTEGER").append(",");
        statementBuilder.append("DAEMON_DIVISION_CHECK").append(" TEXT").append(",");
        statementBuilder.append("COL_SETTING_EDGE_SCREEN").append(" INTEGER").append(",");
        statementBuilder.append("COL_SETTING_LOCKSCREEN_AND_S_VIEW_COVER").append(" INTEGER").append(",");
        statementBuilder.append("COL_SETTING_S_PLANNER").append(" INTEGER").append(",");
        statementBuilder.append("COL_SETTING_LAST_UPDATED_VERSION_OF_NAME_LIST").append(" INTEGER").append(",");
        statementBuilder.append("COL_SETTING_LAST_UPDATED_TIME_OF_NAME_LIST").append(" TEXT").append(",");
        statementBuilder.append("COL_SETTING_CURRENT_LOCATION_ERROR").append(" INTEGER").append(",");
        statementBuilder.append("COL_SETTING_DEFAULT_LOCATION").append(" TEXT").append(",");
        statementBuilder.append("COL_SETTING_THEME_VERSION").append(" TEXT").append(",");
        statementBuilder.append("COL_SETTING_INITIAL_CP_TYPE").append(" TEXT").append(",");
        statementBuilder.append("COL_SETTING_PINNED_LOCATION").append(" INTEGER").append(",");
        statementBuilder.append("COL_SETTING_WIDGET_BACKGROUND").append(" INTEGER").append(",");
        statementBuilder.append("COL_SETTING_SHOW_MOBILE_POPUP").append(" INTEGER").append(",");
        statementBuilder.append("COL_SETTING_SHOW_WLAN_POPUP").append(" INTEGER").append(",");
        statementBuilder.append("COL_RESERVE_TXT_ONE").append(" TEXT").append(",");
        statementBuilder.append("COL_RESERVE_TXT_TWO").append(" TEXT").append(",");
        statementBuilder.append("COL_RESERVE_INT_ONE").append(" INTEGER").append(",");
        statementBuilder.append("COL_RESERVE_INT_TWO").append(" INTEGER").append(",");
        statementBuilder.append("COL_RESERVE_FLOAT_ONE").append(" FLOAT").append(",");
        statementBuilder.append("COL_RESERVE_FLOAT_TWO").append(" FLOAT").append(",");

        // The foreign key targets TABLE_WEATHER_INFO, which createTable builds after this table.
        // SQLite accepts a reference to a table that does not exist yet at creation time.
        statementBuilder.append("FOREIGN KEY(").append("COL_SETTING_LAST_SEL_LOCATION")
                .append(") REFERENCES ").append("TABLE_WEATHER_INFO").append("(").append("COL_WEATHER_KEY")
                .append("));");

        return statementBuilder.toString();
    }

    /**
     * insert default setting value
     * */
    private void setDefaultSettingInfo(SQLiteDatabase db) {
        // Builds the one settings row for a new schema. Several defaults depend on the device or
        // configuration: temperature unit, refresh interval, notifications, location-services
        // state and initial provider type, so two devices can start with different values.
        ContentValues values = new ContentValues();
        values.put("COL_SETTING_TEMP_SCALE", WeatherCscFeature.getTemperatureUnit());

        // The value is used as a whole number of hours when computing the next refresh time below.
        int autoRefreshIdx = WeatherCscFeature.getDefaultAutoRefreshInterval();
        values.put("COL_SETTING_AUTO_REFRESH_TIME", autoRefreshIdx);

        // setting auto refresh next time
        Calendar calendar = Calendar.getInstance();
        // Only the seconds are zeroed and milliseconds are kept. Example: now 10:15:42.123 with an
        // interval of 3 gives 13:15:00.123; with an interval of 0 the stored time is now with its
        // seconds cleared.
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.HOUR_OF_DAY, autoRefreshIdx);
        values.put("COL_SETTING_AUTO_REF_NEXT_TIME", calendar.getTimeInMillis());

        values.put("COL_SETTING_AUTO_SCROLL", 0);
        values.put("COL_SETTING_REFRESH_ENTERING", 0);
        values.put("COL_SETTING_CHECK_CURRENT_CITY_LOCATION", 0);
        // Notifications start off (0) when DeviceUtil.isVerizon() returns true and on (1)
        // otherwise.
        values.put("COL_SETTING_NOTIFICATION", DeviceUtil.isVerizon() ? 0 : 1);
        values.put("COL_SETTING_NOTIFICATION_SET_TIME", 0L);
        values.put("COL_SETTING_REFRESH_ROAMING", 0);
        values.put("COL_SETTING_SHOW_USE_LOCATION_POPUP", 0);
        values.put("COL_SETTING_WIDGET_COUNT", 0);
        // Stores 0 only when DeviceUtil reports LOCATION_SERVICE_OFF; any other reported state,
        // not just fully on, stores 1.
        values.put("COL_SETTING_LOCATION_SERVICES",
                DeviceUtil.getLocationCheck(mContext) == DeviceUtil.LOCATION_SERVICE_OFF ? 0 : 1);
        values.put("DAEMON_DIVISION_CHECK", "2016");
        values.put("COL_SETTING_EDGE_SCREEN", 1);
        values.put("COL_SETTING_LOCKSCREEN_AND_S_VIEW_COVER", 1);
        values.put("COL_SETTING_S_PLANNER", 0);
        values.put("COL_SETTING_LAST_UPDATED_VERSION_OF_NAME_LIST", 1);
        // The value is one day earlier than now. The column is declared TEXT, so the long is stored
        // as its decimal text.
        values.put("COL_SETTING_LAST_UPDATED_TIME_OF_NAME_LIST", System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
        values.put("COL_SETTING_CURRENT_LOCATION_ERROR", 0);
        values.put("COL_SETTING_DEFAULT_LOCATION", "");
        values.put("COL_SETTING_THEME_VERSION", "1.0.0");
        values.put("COL_SETTING_INITIAL_CP_TYPE", WeatherCscFeature.getConfigCpType());
        values.put("COL_SETTING_PINNED_LOCATION", 0);
        values.put("COL_SETTING_WIDGET_BACKGROUND", 0);
        values.put("COL_SETTING_SHOW_MOBILE_POPUP", 0);
        values.put("COL_SETTING_SHOW_WLAN_POPUP", 0);

        // The row is inserted outside any explicit transaction here, so during onCreate, onUpgrade
        // or onDowngrade it is committed together with the schema changes by the transaction that
        // SQLiteOpenHelper holds.
        db.insert("TABLE_SETTING_INFO", null, values);
    }

    /**
     * insert default screen information to display detailed weather information
     */
    private void setDefaultDetailScreenInfo(SQLiteDatabase db) {
        // Builds the six default detail-screen cards in a base order, may reorder them for the
        // device's region, and then assigns each a consecutive COL_SCREEN_INDEX starting at 100 in
        // array order.
        ContentValues[] contentValueArray = new ContentValues[6];

        ContentValues hourlyGraphValue = new ContentValues();
        hourlyGraphValue.put("COL_SCREEN_TYPE", "DETAIL");
        hourlyGraphValue.put("COL_SCREEN_TITLE", "HOURLY_GRAPH");
        hourlyGraphValue.put("COL_SCREEN_VISIBLE_STATE", 1);
        hourlyGraphValue.put("COL_SCREEN_FIXED", 0);
        hourlyGraphValue.put("COL_SCREEN_SUPPORT_CP", "TWCACCCMAKORJPN");
        contentValueArray[0] = hourlyGraphValue;

        ContentValues dailyGraphValue = new ContentValues();
        dailyGraphValue.put("COL_SCREEN_TYPE", "DETAIL");
        dailyGraphValue.put("COL_SCREEN_TITLE", "DAILY_GRAPH");
        dailyGraphValue.put("COL_SCREEN_VISIBLE_STATE", 1);
        dailyGraphValue.put("COL_SCREEN_FIXED", 0);
        dailyGraphValue.put("COL_SCREEN_SUPPORT_CP", "TWCACCCMAKORJPN");
        contentValueArray[1] = dailyGraphValue;

        ContentValues detailGraphValue = new ContentValues();
        detailGraphValue.put("COL_SCREEN_TYPE", "DETAIL");
        detailGraphValue.put("COL_SCREEN_TITLE", "DETAIL_GRAPH");
        detailGraphValue.put("COL_SCREEN_VISIBLE_STATE", 1);
        detailGraphValue.put("COL_SCREEN_FIXED", 0);
        detailGraphValue.put("COL_SCREEN_SUPPORT_CP", "KORJPN");
        contentValueArray[2] = detailGraphValue;

        ContentValues indexValue = new ContentValues();
        indexValue.put("COL_SCREEN_TYPE", "DETAIL");
        indexValue.put("COL_SCREEN_TITLE", "LIFE_INDEX");
        indexValue.put("COL_SCREEN_VISIBLE_STATE", 1);
        indexValue.put("COL_SCREEN_FIXED", 0);
        indexValue.put("COL_SCREEN_SUPPORT_CP", "TWCACCCMAKORJPN");
        contentValueArray[3] = indexValue;

        ContentValues contentProviderValue = new ContentValues();
        contentProviderValue.put("COL_SCREEN_TYPE", "DETAIL");
        contentProviderValue.put("COL_SCREEN_TITLE", "CONTENT_PROVIDER");
        contentProviderValue.put("COL_SCREEN_VISIBLE_STATE", 1);
        // This is the only card with COL_SCREEN_FIXED set to 1 and an empty supported-provider
        // value.
        contentProviderValue.put("COL_SCREEN_FIXED", 1);
        contentProviderValue.put("COL_SCREEN_SUPPORT_CP", "");
        contentValueArray[4] = contentProviderValue;

        ContentValues newsBroadcasting = new ContentValues();
        newsBroadcasting.put("COL_SCREEN_TYPE", "DETAIL");
        newsBroadcasting.put("COL_SCREEN_TITLE", "WEATHER_BROADCAST");
        newsBroadcasting.put("COL_SCREEN_VISIBLE_STATE", 1);
        newsBroadcasting.put("COL_SCREEN_FIXED", 0);
        newsBroadcasting.put("COL_SCREEN_SUPPORT_CP", "KORJPN");
        contentValueArray[5] = newsBroadcasting;

        // Declared here but only assigned at 100 after the reordering; it is the running value
        // written into each row's COL_SCREEN_INDEX.
        int order;
        // Swaps positions 1 and 3, giving HOURLY_GRAPH 100, LIFE_INDEX 101, DETAIL_GRAPH 102,
        // DAILY_GRAPH 103, CONTENT_PROVIDER 104, WEATHER_BROADCAST 105. When isGlobal() is true
        // the region branch below is skipped even if it would also match.
        if (DeviceUtil.isGlobal()) {
            contentValueArray[1] = contentValueArray[3];
            contentValueArray[3] = dailyGraphValue;
        } else if (DeviceUtil.isKOR() || DeviceUtil.isJPN()) {
            // move the last entry to the front
            ContentValues[] targetContentValueArray = new ContentValues[6];
            // Index 5 moves to 0 and indices 0–4 shift up by one, giving WEATHER_BROADCAST 100,
            // HOURLY_GRAPH 101, DAILY_GRAPH 102, DETAIL_GRAPH 103, LIFE_INDEX 104,
            // CONTENT_PROVIDER 105. Every slot of the new array is filled, so the insert loop
            // meets no null entry.
            for (int i = 0; i < contentValueArray.length; i++) {
                if (i == contentValueArray.length - 1) {
                    targetContentValueArray[0] = contentValueArray[i];
                } else {
                    targetContentValueArray[i + 1] = contentValueArray[i];
                }
            }
            contentValueArray = targetContentValueArray;
        }

        order = 100;
        // This nests inside the transaction SQLiteOpenHelper already holds during onCreate,
        // onUpgrade and onDowngrade, so marking it successful does not commit on its own; the
        // outer transaction decides.
        db.beginTransaction();
        for (ContentValues value : contentValueArray) {
            // Adding the index mutates the ContentValues objects in the array. With no reordering
            // the rows get HOURLY_GRAPH 100 up to WEATHER_BROADCAST 105 in declaration order.
            value.put("COL_SCREEN_INDEX", order++);
            db.insert("TABLE_SCREEN_INFO", null, value);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * create second table for city information
     * */
    private String createWeatherInfoTable() {
        // COL_WEATHER_KEY is both NOT NULL and the primary key, so inserting a second city with
        // the same key, or one with a null key or location, fails. The upgrade path's key rewrite
        // has to keep keys unique and non-null for that reason.
        StringBuilder statementBuilder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        statementBuilder.append("TABLE_WEATHER_INFO").append(" (");

        statementBuilder.append("COL_WEATHER_KEY").append(" TEXT NOT NULL").append(",");
        statementBuilder.append("COL_WEATHER_NAME").append(" TEXT").append(",");
        statementBuilder.append("COL_WEATHER_NAME_ENG").append(" TEXT").append(",");
        statementBuilder.append("COL_WEATHER_STATE").append(" TEXT").append(",");
        statementBuilder.append("COL_WEATHER_STATE_ENG").append(" TEXT").append(",");
        statementBuilder.append("COL_WEATHER_COUNTRY").append(" TEXT").append(",");
        statementBuilder.append("COL_WEATHER_COUNTRY_ENG").append(" TEXT").append(",");
        statementBuilder.append("COL_WEATHER_LOCATION").append(" TEXT NOT NULL").append(",");
        statementBuilder.append("COL_WEATHER_LATITUDE").append(" TEXT").append(",");
        statementBuilder.append("COL_WEATHER_LONGITUDE").append(" TEXT").append(",");
        statementBuilder.append("COL_WEATHER_THEME_CODE").append(" TEXT").append(",");
        statementBuilder.append("COL_WEATHER_TIME").append(" INTEGER").append(",");
        statementBuilder.append("COL_WEATHER_TIMEZONE").append(" TEXT").append(",");
        statementBuilder.append("COL_WEATHER_IS_DAYLIGHT_SAVING").append(" INTEGER").append(",");
        statementBuilder.append("COL_WEATHER_UPDATE_TIME").append(" INTEGER").append(",");
        statementBuilder.append("COL_WEATHER_SUNRISE_TIME").append(" INTEGER").append(",");
        statementBuilder.append("COL_WEATHER_SUNSET_TIME").append(" INTEGER").append(",");
        statementBuilder.append("COL_WEATHER_IS_DAY_OR_NIGHT").append(" INTEGER").append(",");
        statementBuilder.append("COL_WEATHER_CURRENT_TEMP").append(" FLOAT").append(",");
        statementBuilder.append("COL_WEATHER_FEELSLIKE_TEMP").append(" FLOAT").append(",");
        statementBuilder.append("COL_WEATHER_HIGH_TEMP").append(" FLOAT").append(",");
        statementBuilder.append("COL_WEATHER_LOW_TEMP").append(" FLOAT").append(",");
        statementBuilder.append("COL_WEATHER_YESTERDAY_HIGH_TEMP").append(" FLOAT").append(",");
        statementBuilder.append("COL_WEATHER_YESTERDAY_LOW_TEMP").append(" FLOAT").append(",");
        statementBuilder.append("COL_WEATHER_ICON_NUM").append(" INTEGER").append(",");
        statementBuilder.append("COL_WEATHER_CONVERTED_ICON_NUM").append(" INTEGER").append(",");
        statementBuilder.append("COL_WEATHER_WEATHER_TEXT").append(" TEXT").append(",");
        statementBuilder.append("COL_WEATHER_AQI_INDEX").append(" INTEGER").append(",");
        statementBuilder.append("COL_WEATHER_FORECAST_TEXT").append(" TEXT").append(",");
        statementBuilder.append("COL_WEATHER_DAY_RAIN_PROBABILITY").append(" INTEGER").append(",");
        statementBuilder.append("COL_WEATHER_DAY_SNOW_PROBABILITY").append(" INTEGER").append(",");
        statementBuilder.append("COL_WEATHER_DAY_HAIL_PROBABILITY").append(" INTEGER").append(",");
        statementBuilder.append("COL_WEATHER_DAY_PRECIPITATION_PROBABILITY").append(" INTEGER").append(",");
        statementBuilder.append("COL_WEATHER_DAY_RAIN_AMOUNT").append(" DOUBLE").append(",");
        statementBuilder.append("COL_WEATHER_DAY_SNOW_AMOUNT").append(" DOUBLE").append(",");
        statementBuilder.append("COL_WEATHER_DAY_HAIL_AMOUNT").append(" DOUBLE").append(",");
        statementBuilder.append("COL_WEATHER_DAY_PRECIPITATION_AMOUNT").append(" DOUBLE").append(",");
        statementBuilder.append("COL_WEATHER_NIGHT_RAIN_PROBABILITY").append(" INTEGER").append(",");
        statementBuilder.append("COL_WEATHER_NIGHT_SNOW_PROBABILITY").append(" INTEGER").append(",");
        statementBuilder.append("COL_WEATHER_NIGHT_HAIL_PROBABILITY").append(" INTEGER").append(",");
        statementBuilder.append("COL_WEATHER_NIGHT_PRECIPITATION_PROBABILITY").append(" INTEGER").append(",");
        statementBuilder.append("COL_WEATHER_NIGHT_RAIN_AMOUNT").append(" DOUBLE").append(",");
        statementBuilder.append("COL_WEATHER_NIGHT_SNOW_AMOUNT").append(" DOUBLE").append(",");
        statementBuilder.append("COL_WEATHER_NIGHT_HAIL_AMOUNT").append(" DOUBLE").append(",");
        statementBuilder.append("COL_WEATHER_NIGHT_PRECIPITATION_AMOUNT").append(" DOUBLE").append(",");
        statementBuilder.append("COL_WEATHER_URL").append(" TEXT").append(",");
        statementBuilder.append("COL_WEATHER_ORDER").append(" INTEGER").append(",");
        statementBuilder.append("COL_WEATHER_HAS_INDEX").append(" TEXT").append(",");
        statementBuilder.append("COL_WEATHER_PRIVACY").append(" TEXT").append(",");

        // reserve
        statementBuilder.append("COL_RESERVE_TXT_ONE").append(" TEXT").append(",");
        statementBuilder.append("COL_RESERVE_TXT_TWO").append(" TEXT").append(",");
        statementBuilder.append("COL_RESERVE_INT_ONE").append(" INTEGER").append(",");
        statementBuilder.append("COL_RESERVE_INT_TWO").append(" INTEGER").append(",");
        statementBuilder.append("COL_RESERVE_FLOAT_ONE").append(" FLOAT").append(",");
        statementBuilder.append("COL_RESERVE_FLOAT_TWO").append(" FLOAT").append(",");

        // These two columns come after the reserve columns but still before the PRIMARY KEY
        // clause, which must stay last to absorb the trailing comma of the previous column.
        statementBuilder.append("COL_WEATHER_BROADCAST").append(" TEXT").append(",");
        statementBuilder.append("COL_WEATHER_10MIN").append(" TEXT").append(",");

        statementBuilder.append("PRIMARY KEY(")
                .append("COL_WEATHER_KEY")
                .append(")").append(" );");

        return statementBuilder.toString();
    }

    /**
     * create third table for weather information
     * */
    private String createHourlyInfoTable() {
        // No primary key: one city can own many hourly rows, linked by COL_WEATHER_KEY to
        // TABLE_WEATHER_INFO through the foreign key at the end.
        StringBuilder statementBuilder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        statementBuilder.append("TABLE_HOURLY_INFO").append(" (");

        statementBuilder.append("COL_WEATHER_KEY").append(" TEXT NOT NULL").append(",");
        statementBuilder.append("COL_HOURLY_TIME").append(" INTEGER").append(",");
        statementBuilder.append("COL_HOURLY_IS_DAY_OR_NIGHT").append(" INTEGER").append(",");
        statementBuilder.append("COL_HOURLY_CURRENT_TEMP").append(" FLOAT").append(",");
        statementBuilder.append("COL_HOURLY_HIGH_TEMP").append(" FLOAT").append(",");
        statementBuilder.append("COL_HOURLY_LOW_TEMP").append(" FLOAT").append(",");
        statementBuilder.append("COL_HOURLY_ICON_NUM").append(" INTEGER").append(",");
        statementBuilder.append("COL_HOURLY_CONVERTED_ICON_NUM").append(" INTEGER").append(",");
        statementBuilder.append("COL_HOURLY_RAIN_PROBABILITY").append(" INTEGER").append(",");
        statementBuilder.append("COL_HOURLY_WIND_DIRECTION").append(" TEXT").append(",");
        statementBuilder.append("COL_HOURLY_WIND_SPEED").append(" INTEGER").append(",");
        statementBuilder.append("COL_HOURLY_HUMIDITY").append(" INTEGER").append(",");
        statementBuilder.append("COL_HOURLY_WEATHER_TEXT").append(" TEXT").append(",");
        statementBuilder.append("COL_HOURLY_URL").append(" TEXT").append(",");
        statementBuilder.append("COL_HOURLY_PM25F").append(" INTEGER").append(",");
        statementBuilder.append("COL_HOURLY_AQI").append(" INTEGER").append(",");
        //reserve
        statementBuilder.append("COL_RESERVE_TXT_ONE").append(" TEXT").append(",");
        statementBuilder.append("COL_RESERVE_TXT_TWO").append(" TEXT").append(",");
        statementBuilder.append("COL_RESERVE_INT_ONE").append(" INTEGER").append(",");
        statementBuilder.append("COL_RESERVE_INT_TWO").append(" INTEGER").append(",");
        statementBuilder.append("COL_RESERVE_FLOAT_ONE").append(" FLOAT").append(",");
        statementBuilder.append("COL_RESERVE_FLOAT_TWO").append(" FLOAT").append(",");

        // Added after the reserve columns and before the FOREIGN KEY clause; any further column
        // must also go above that clause.
        statementBuilder.append("COL_HOURLY_RAIN_PRECIPITATION").append(" INTEGER").append(",");

        statementBuilder.append("FOREIGN KEY(").append("COL_WEATHER_KEY")
                .append(") REFERENCES ").append("TABLE_WEATHER_INFO").append("(").append("COL_WEATHER_KEY")
                .append("));");

        return statementBuilder.toString();
    }

    /**
     * create fourth table for weather information
     * */
    private String createDailyInfoTable() {
        // Same layout rule as the hourly table: many daily rows per city key, and no primary key,
        // so duplicate rows for the same time are not rejected by the schema.
        StringBuilder statementBuilder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        statementBuilder.append("TABLE_DAILY_INFO").append(" (");

        statementBuilder.append("COL_WEATHER_KEY").append(" TEXT NOT NULL").append(",");
        statementBuilder.append("COL_DAILY_TIME").append(" INTEGER").append(",");
        statementBuilder.append("COL_DAILY_CURRENT_TEMP").append(" FLOAT").append(",");
        statementBuilder.append("COL_DAILY_HIGH_TEMP").append(" FLOAT").append(",");
        statementBuilder.append("COL_DAILY_LOW_TEMP").append(" FLOAT").append(",");
        statementBuilder.append("COL_DAILY_ICON_NUM").append(" INTEGER").append(",");
        statementBuilder.append("COL_DAILY_CONVERTED_ICON_NUM").append(" INTEGER").append(",");
        statementBuilder.append("COL_DAILY_WEATHER_TEXT").append(" TEXT").append(",");
        statementBuilder.append("COL_DAILY_PROBABILITY").append(" INTEGER").append(",");
        statementBuilder.append("COL_DAILY_URL").append(" TEXT").append(",");
        //reserve
        statementBuilder.append("COL_RESERVE_TXT_ONE").append(" TEXT").append(",");
        statementBuilder.append("COL_RESERVE_TXT_TWO").append(" TEXT").append(",");
        statementBuilder.append("COL_RESERVE_INT_ONE").append(" INTEGER").append(",");
        statementBuilder.append("COL_RESERVE_INT_TWO").append(" INTEGER").append(",");
        statementBuilder.append("COL_RESERVE_FLOAT_ONE").append(" FLOAT").append(",");
        statementBuilder.append("COL_RESERVE_FLOAT_TWO").append(" FLOAT").append(",");
        statementBuilder.append("FOREIGN KEY(").append("COL_WEATHER_KEY")
                .append(") REFERENCES ").append("TABLE_WEATHER_INFO").append("(").append("COL_WEATHER_KEY")
                .append("));");

        return statementBuilder.toString();
    }

    /**
     * create fifth table to save different kinds of weather information
     * */
    private String createLifeIndexInfoTable() {
        // Holds several index rows per city, told apart by COL_LIFE_INDEX_TYPE; the schema itself
        // does not stop two rows for the same city and type.
        StringBuilder statementBuilder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        statementBuilder.append("TABLE_LIFE_INDEX_INFO").append(" (");

        statementBuilder.append("COL_WEATHER_KEY").append(" TEXT NOT NULL").append(",");
        statementBuilder.append("COL_LIFE_INDEX_TYPE").append(" INTEGER").append(",");
        statementBuilder.append("COL_LIFE_INDEX_TEXT").append(" TEXT").append(",");
        statementBuilder.append("COL_LIFE_INDEX_VALUE").append(" FLOAT").append(",");
        statementBuilder.append("COL_LIFE_INDEX_PRIORITY").append(" INTEGER").append(",");
        statementBuilder.append("COL_LIFE_INDEX_LEVEL").append(" INTEGER").append(",");
        statementBuilder.append("COL_LIFE_INDEX_URL").append(" TEXT").append(",");

        //reserve
        statementBuilder.append("COL_RESERVE_TXT_ONE").append(" TEXT").append(",");
        statementBuilder.append("COL_RESERVE_TXT_TWO").append(" TEXT").append(",");
        statementBuilder.append("COL_RESERVE_INT_ONE").append(" INTEGER").append(",");
        statementBuilder.append("COL_RESERVE_INT_TWO").append(" INTEGER").append(",");
        statementBuilder.append("COL_RESERVE_FLOAT_ONE").append(" FLOAT").append(",");
        statementBuilder.append("COL_RESERVE_FLOAT_TWO").append(" FLOAT").append(",");
        statementBuilder.append("FOREIGN KEY(").append("COL_WEATHER_KEY")
                .append(") REFERENCES ").append("TABLE_WEATHER_INFO").append("(").append("COL_WEATHER_KEY")
                .append("));");

        return statementBuilder.toString();
    }

    /**
     * create detailed screen table to list card information
     */
    private String createDetailScreenInfoTable() {
        // The only table without a table constraint, so its last column ends the statement with "
        // );" instead of a comma. A new column here must move that terminator to the new last
        // line. COL_SCREEN_INDEX carries the display order assigned in setDefaultDetailScreenInfo
        // and is not declared unique.
        StringBuilder statementBuilder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        statementBuilder.append("TABLE_SCREEN_INFO").append(" (");

        statementBuilder.append("COL_SCREEN_TYPE").append(" TEXT").append(",");
        statementBuilder.append("COL_SCREEN_INDEX").append(" INTEGER").append(",");
        statementBuilder.append("COL_SCREEN_TITLE").append(" TEXT").append(",");
        statementBuilder.append("COL_SCREEN_VISIBLE_STATE").append(" INTEGER").append(",");
        statementBuilder.append("COL_SCREEN_FIXED").append(" INTEGER").append(",");
        statementBuilder.append("COL_SCREEN_SUPPORT_CP").append(" TEXT").append(",");

        //reserve
        statementBuilder.append("COL_RESERVE_TXT_ONE").append(" TEXT").append(",");
        statementBuilder.append("COL_RESERVE_TXT_TWO").append(" TEXT").append(",");
        statementBuilder.append("COL_RESERVE_INT_ONE").append(" INTEGER").append(",");
        statementBuilder.append("COL_RESERVE_INT_TWO").append(" INTEGER").append(",");
        statementBuilder.append("COL_RESERVE_FLOAT_ONE").append(" FLOAT").append(",");
        statementBuilder.append("COL_RESERVE_FLOAT_TWO").append(" FLOAT").append(" );");

        return statementBuilder.toString();
    }
}
