/*
 * Keeps saved cities, each city's hourly, daily and life index rows, the screen rows and a
 * settings row in SQLite, using the helper's writable database, which it fetches again on every
 * call. City writes run in one transaction: addCity updates the city row or inserts a new one,
 * then replaces all of its child rows, and removeKeys deletes the child rows before the city row.
 * Reads take a cursor through readWeatherInfo, readScreenInfo or readSettingInfo, which fill fresh
 * info objects through getString, getInt, getLong and getFloat. When full is true, readChildren
 * then adds the child lists. The transactional writes return 1 when they commit and -1 when an
 * SQLException is caught and the transaction is rolled back.
 */
package com.samsung.android.weather.common.weatherdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.samsung.android.weather.common.WeatherDBConstants;
import com.samsung.android.weather.common.base.features.WeatherCscFeature;
import com.samsung.android.weather.common.base.info.DailyInfo;
import com.samsung.android.weather.common.base.info.HourlyInfo;
import com.samsung.android.weather.common.base.info.LifeIndexInfo;
import com.samsung.android.weather.common.base.info.ScreenInfo;
import com.samsung.android.weather.common.base.info.SettingInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.provider.content.ContentProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The ContentProvider over the database that WeatherContentOpenHelper builds. The readers and
 * value builders here are shared with WeatherContentUpgradeHelper; a reader keeps the info's own
 * value for a column the row lacks or holds NULL in, so tables of older versions can be read too.
 */
public class WeatherContentProvider implements ContentProvider {
    /**
     * Tag for the SLog error lines that the catch blocks write; it is the simple class name.
     */
    private static final String LOG_TAG = WeatherContentProvider.class.getSimpleName();

    /**
     * Only isFull reads this limit. addCity inserts without checking it, so the cap holds only
     * where callers call isFull before adding a city.
     */
    private static final int MAX_CITY_COUNT = 10;
    /**
     * Selection used with a one-element argument array that holds the city key. The city table and
     * all three child tables are filtered with it, because insertChildren stores the key column in
     * every child row too. The key is bound as an argument, never spliced into the SQL text.
     */
    private static final String WHERE_KEY = WeatherDBConstants.COL_WEATHER_KEY + "=?";

    /**
     * Used only to reach the open helper singleton in getDatabase.
     */
    private final Context mContext;

    public WeatherContentProvider(Context context) {
        mContext = context;
    }

    /**
     * Asks the helper singleton each time instead of caching the database here. Reads also use the
     * writable database.
     */
    private SQLiteDatabase getDatabase() {
        return WeatherContentOpenHelper.getInstance(mContext).getWritableDatabase();
    }

    /**
     * Returns null when no city row has the key; if several match, only the first cursor row is
     * read. The child tables are queried only after the city cursor is closed, and only when full
     * is true.
     */
    @Override
    public WeatherInfo getCity(String key, boolean full) {
        SQLiteDatabase db = getDatabase();
        WeatherInfo info = null;
        // A null projection selects every column, so readWeatherInfo's lookups by column name find
        // whatever columns this table version has.
        Cursor cursor = db.query(WeatherDBConstants.TABLE_WEATHER_INFO, null, WHERE_KEY,
                new String[]{key}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                info = readWeatherInfo(cursor);
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            cursor.close();
        }
        // When full is false, the child lists stay as a fresh WeatherInfo leaves them.
        if (info != null && full) {
            readChildren(db, info);
        }
        return info;
    }

    /**
     * Never returns null: with no rows the list is empty. Cities come in ascending order of the
     * order column.
     */
    @Override
    public List<WeatherInfo> getCities(boolean full) {
        SQLiteDatabase db = getDatabase();
        List<WeatherInfo> list = new ArrayList<>();
        // Ordering by the order column makes the list follow the positions that addCity assigns
        // and updateChangeOrder rewrites.
        Cursor cursor = db.query(WeatherDBConstants.TABLE_WEATHER_INFO, null, null, null, null, null,
                WeatherDBConstants.COL_WEATHER_ORDER);
        try {
            while (cursor.moveToNext()) {
                list.add(readWeatherInfo(cursor));
            }
        } finally {
            cursor.close();
        }
        // Each city costs three more queries, one for each child table, so 10 cities mean 30
        // queries after the city query.
        if (full) {
            for (WeatherInfo info : list) {
                readChildren(db, info);
            }
        }
        return list;
    }

    @Override
    public int getCityCount() {
        // queryNumEntries returns a long, which is narrowed to int here.
        return (int) DatabaseUtils.queryNumEntries(getDatabase(), WeatherDBConstants.TABLE_WEATHER_INFO);
    }

    @Override
    public boolean isExistCity(String key) {
        // Counts rows that match the bound key; any count above zero means the city is stored.
        return DatabaseUtils.queryNumEntries(getDatabase(), WeatherDBConstants.TABLE_WEATHER_INFO,
                WHERE_KEY, new String[]{key}) > 0;
    }

    @Override
    public boolean isFull() {
        // With MAX_CITY_COUNT at 10, a table holding 10 or more cities reports full, and 9 does
        // not.
        return getCityCount() >= MAX_CITY_COUNT;
    }

    /**
     * Works as an upsert keyed on the city key. An existing row is overwritten but keeps its
     * order, because getWeatherValues leaves order out. A new row is appended after the current
     * highest order. Either way, the city's child rows are replaced by the ones in info.
     */
    @Override
    public int addCity(WeatherInfo info) {
        SQLiteDatabase db = getDatabase();
        int result = -1;
        // The city row and its child rows change together: if any step throws, endTransaction
        // rolls all of them back.
        db.beginTransaction();
        try {
            ContentValues values = getWeatherValues(info);
            // update returns the number of rows it changed, so 0 means no city has this key yet
            // and the insert branch runs.
            if (db.update(WeatherDBConstants.TABLE_WEATHER_INFO, values, WHERE_KEY,
                    new String[]{info.getKey()}) == 0) {
                // Computes the next order inside the same transaction. An empty table gives
                // IFNULL(NULL, -1) + 1 = 0, and stored orders 0, 2 and 5 give 5 + 1 = 6.
                values.put(WeatherDBConstants.COL_WEATHER_ORDER, DatabaseUtils.longForQuery(db,
                        "SELECT IFNULL(MAX(" + WeatherDBConstants.COL_WEATHER_ORDER + "), -1) + 1 FROM "
                                + WeatherDBConstants.TABLE_WEATHER_INFO, null));
                // insertOrThrow raises SQLException on failure, which the catch below turns into
                // -1 and a rollback. Plain insert would return -1 and let the transaction commit.
                db.insertOrThrow(WeatherDBConstants.TABLE_WEATHER_INFO, null, values);
            }
            // Deleting before inserting replaces the child rows instead of adding to them; without
            // it, every refresh would pile up duplicate hourly, daily and life index rows.
            deleteChildren(db, info.getKey());
            insertChildren(db, info);
            // Marked successful only after every step has passed, so endTransaction commits only a
            // complete write.
            db.setTransactionSuccessful();
            result = 1;
        } catch (SQLException e) {
            // Only SQLException is caught here. Any other exception still passes through finally,
            // which rolls the transaction back, and then reaches the caller.
            SLog.e(LOG_TAG, "addCity] " + info.getKey() + " : " + e.getMessage());
        } finally {
            // endTransaction commits only when setTransactionSuccessful ran; otherwise it rolls
            // back.
            db.endTransaction();
        }
        return result;
    }

    /**
     * Wraps the single key so that removal shares removeKeys' transaction and return code.
     */
    @Override
    public int removeCity(String key) {
        List<String> keys = new ArrayList<>();
        keys.add(key);
        return removeKeys(keys);
    }

    /**
     * Only the infos' keys are used. An empty list commits an empty transaction and returns 1.
     */
    @Override
    public int removeCities(List<WeatherInfo> list) {
        List<String> keys = new ArrayList<>();
        for (WeatherInfo info : list) {
            keys.add(info.getKey());
        }
        return removeKeys(keys);
    }

    /**
     * All keys are removed in one transaction, so one failing delete keeps every city. A key with
     * no rows deletes nothing and is not an error, so 1 does not mean that anything was removed.
     */
    private int removeKeys(List<String> keys) {
        SQLiteDatabase db = getDatabase();
        int result = -1;
        db.beginTransaction();
        try {
            for (String key : keys) {
                // The child rows go before the city row, in the same transaction, so none are left
                // behind for a removed key.
                deleteChildren(db, key);
                db.delete(WeatherDBConstants.TABLE_WEATHER_INFO, WHERE_KEY, new String[]{key});
            }
            db.setTransactionSuccessful();
            result = 1;
        } catch (SQLException e) {
            SLog.e(LOG_TAG, "removeCities] " + e.getMessage());
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Each city's position in the list becomes its order: the list [B, A] gives B order 0 and A
     * order 1. Stored cities missing from the list keep their old order, and keys not in the table
     * update nothing.
     */
    @Override
    public int updateChangeOrder(List<WeatherInfo> list) {
        SQLiteDatabase db = getDatabase();
        int result = -1;
        db.beginTransaction();
        try {
            // One ContentValues serves every row; put replaces its single order entry on each
            // pass.
            ContentValues values = new ContentValues();
            for (int i = 0; i < list.size(); i++) {
                values.put(WeatherDBConstants.COL_WEATHER_ORDER, i);
                db.update(WeatherDBConstants.TABLE_WEATHER_INFO, values, WHERE_KEY,
                        new String[]{list.get(i).getKey()});
            }
            db.setTransactionSuccessful();
            result = 1;
        } catch (SQLException e) {
            SLog.e(LOG_TAG, "updateChangeOrder] " + e.getMessage());
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Passes visibleState false, so only the index column changes and the stored visible states
     * stay as they are.
     */
    @Override
    public int updateScreenOrder(List<ScreenInfo> list) {
        SQLiteDatabase db = getDatabase();
        int result = -1;
        db.beginTransaction();
        try {
            writeScreenOrder(db, list, false);
            db.setTransactionSuccessful();
            result = 1;
        } catch (SQLException e) {
            SLog.e(LOG_TAG, "updateScreenOrder] " + e.getMessage());
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Returns the screen rows in index order, keeping only those whose visible state is 1 and
     * whose supportCp is empty or contains the current cp type.
     */
    @Override
    public List<ScreenInfo> getScreenInfo() {
        // the screen rows name CMA for both China providers
        String cpType = DeviceUtil.isWCN() ? "CMA" : WeatherCscFeature.getConfigCpType();
        List<ScreenInfo> list = new ArrayList<>();
        for (ScreenInfo info : readScreenInfo(getDatabase())) {
            String supportCp = info.getSupportCp();
            // supportCp.contains is a substring test. An empty supportCp shows the row for every
            // cp type, and any visible state other than 1 hides the row.
            if (info.getVisibleState() == 1 && (TextUtils.isEmpty(supportCp) || supportCp.contains(cpType))) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Returns null when the settings table has no row.
     */
    @Override
    public SettingInfo getSettingInfo() {
        return readSettingInfo(getDatabase(), WeatherDBConstants.TABLE_SETTING_INFO);
    }

    /**
     * With a null where clause, the update overwrites every row of the settings table. It returns
     * 1 when at least one row changed and -1 when the table is empty, because no row is inserted,
     * or when SQLException is thrown. No transaction is used here.
     */
    @Override
    public int setSettingInfo(SettingInfo info) {
        int result = -1;
        try {
            // getSettingValues writes every setting column, so any field left unset in info
            // overwrites the stored value with the info's own value.
            if (getDatabase().update(WeatherDBConstants.TABLE_SETTING_INFO, getSettingValues(info), null, null) > 0) {
                result = 1;
            }
        } catch (SQLException e) {
            SLog.e(LOG_TAG, "setSettingInfo] " + e.getMessage());
        }
        return result;
    }

    @Override
    public String getLastSelectLocation() {
        // Reads only the last selected location column, with limit "1", instead of building a
        // whole SettingInfo.
        Cursor cursor = getDatabase().query(WeatherDBConstants.TABLE_SETTING_INFO,
                new String[]{WeatherDBConstants.COL_SETTING_LAST_SEL_LOCATION}, null, null, null, null, null, "1");
        try {
            // Returns null when the table has no row. The return value is taken before finally
            // closes the cursor.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Gives the listed screen rows, matched by title, the index places that these rows hold now, in
     * the list's order; the other rows keep theirs. With visibleState, the listed visible states are
     * stored too.
     */
    static void writeScreenOrder(SQLiteDatabase db, List<ScreenInfo> list, boolean visibleState) {
        // Titles are the match key. The set shows which stored rows are being reordered and
        // ignores duplicate titles in the list.
        Set<String> titles = new HashSet<>();
        for (ScreenInfo info : list) {
            titles.add(info.getTitle());
        }
        // readScreenInfo sorts by index, so places collects the chosen rows' indexes in ascending
        // order. For rows A(0), B(1), C(2), D(3) and the list [C, A], places is [0, 2], so C gets
        // 0, A gets 2, and B and D keep 1 and 3.
        List<Integer> places = new ArrayList<>();
        for (ScreenInfo stored : readScreenInfo(db)) {
            if (titles.contains(stored.getTitle())) {
                places.add(stored.getIndex());
            }
        }
        ContentValues values = new ContentValues();
        // List entries pair with places by position, so the loop stops at the shorter of the two
        // lists.
        for (int i = 0; i < list.size() && i < places.size(); i++) {
            // The same ContentValues is reused. The visible state entry is put only when
            // visibleState is true, so otherwise the update writes the index alone.
            values.put(WeatherDBConstants.COL_SCREEN_INDEX, places.get(i));
            if (visibleState) {
                values.put(WeatherDBConstants.COL_SCREEN_VISIBLE_STATE, list.get(i).getVisibleState());
            }
            // Updates by title, so every stored row with that title gets the same index and, when
            // visibleState is set, the same state.
            db.update(WeatherDBConstants.TABLE_SCREEN_INFO, values, WeatherDBConstants.COL_SCREEN_TITLE + "=?",
                    new String[]{list.get(i).getTitle()});
        }
    }

    /**
     * Returns every screen row in ascending index order, hidden ones included. getScreenInfo
     * filters the list, and writeScreenOrder reads the current index places from it.
     */
    static List<ScreenInfo> readScreenInfo(SQLiteDatabase db) {
        List<ScreenInfo> list = new ArrayList<>();
        Cursor c = db.query(WeatherDBConstants.TABLE_SCREEN_INFO, null, null, null, null, null,
                WeatherDBConstants.COL_SCREEN_INDEX);
        try {
            while (c.moveToNext()) {
                ScreenInfo info = new ScreenInfo();
                info.setType(getString(c, WeatherDBConstants.COL_SCREEN_TYPE, info.getType()));
                info.setIndex(getInt(c, WeatherDBConstants.COL_SCREEN_INDEX, info.getIndex()));
                info.setTitle(getString(c, WeatherDBConstants.COL_SCREEN_TITLE, info.getTitle()));
                info.setVisibleState(getInt(c, WeatherDBConstants.COL_SCREEN_VISIBLE_STATE, info.getVisibleState()));
                info.setFixed(getInt(c, WeatherDBConstants.COL_SCREEN_FIXED, info.getFixed()));
                info.setSupportCp(getString(c, WeatherDBConstants.COL_SCREEN_SUPPORT_CP, info.getSupportCp()));
                list.add(info);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * The first row of the given settings table, or null when it has none.
     */
    static SettingInfo readSettingInfo(SQLiteDatabase db, String table) {
        // Limit "1" means only the first row is read, even if the table holds more than one.
        Cursor c = db.query(table, null, null, null, null, null, null, "1");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            SettingInfo s = new SettingInfo();
            // Each fallback comes from the freshly built SettingInfo, so a column the row lacks or
            // holds NULL in gets that object's own value.
            s.setTempScale(getInt(c, WeatherDBConstants.COL_SETTING_TEMP_SCALE, s.getTempScale()));
            s.setAutoRefreshTime(getInt(c, WeatherDBConstants.COL_SETTING_AUTO_REFRESH_TIME, s.getAutoRefreshTime()));
            s.setAutoRefNextTime(getLong(c, WeatherDBConstants.COL_SETTING_AUTO_REF_NEXT_TIME, s.getAutoRefNextTime()));
            s.setAutoScroll(getInt(c, WeatherDBConstants.COL_SETTING_AUTO_SCROLL, s.getAutoScroll()));
            s.setRefreshEntering(getInt(c, WeatherDBConstants.COL_SETTING_REFRESH_ENTERING, s.getRefreshEntering()));
            s.setCheckCurrentCityLocation(getInt(c, WeatherDBConstants.COL_SETTING_CHECK_CURRENT_CITY_LOCATION,
                    s.getCheckCurrentCityLocation()));
            s.setNotification(getInt(c, WeatherDBConstants.COL_SETTING_NOTIFICATION, s.getNotification()));
            s.setNotificationSetTime(getLong(c, WeatherDBConstants.COL_SETTING_NOTIFICATION_SET_TIME,
                    s.getNotificationSetTime()));
            s.setLastSelLocation(getString(c, WeatherDBConstants.COL_SETTING_LAST_SEL_LOCATION, s.getLastSelLocation()));
            s.setRefreshRoaming(getInt(c, WeatherDBConstants.COL_SETTING_REFRESH_ROAMING, s.getRefreshRoaming()));
            s.setShowUseLocationPopup(getInt(c, WeatherDBConstants.COL_SETTING_SHOW_USE_LOCATION_POPUP,
                    s.getShowUseLocationPopup()));
            s.setWidgetCount(getInt(c, WeatherDBConstants.COL_SETTING_WIDGET_COUNT, s.getWidgetCount()));
            s.setLocationServices(getInt(c, WeatherDBConstants.COL_SETTING_LOCATION_SERVICES, s.getLocationServices()));
            s.setDaemonDivisionCheck(getString(c, WeatherDBConstants.COL_SETTING_DAEMON_DIVISION_CHECK,
                    s.getDaemonDivisionCheck()));
            s.setEdgeScreen(getInt(c, WeatherDBConstants.COL_SETTING_EDGE_SCREEN, s.getEdgeScreen()));
            s.setLockscreenAndSViewCover(getInt(c, WeatherDBConstants.COL_SETTING_LOCKSCREEN_AND_S_VIEW_COVER,
                    s.getLockscreenAndSViewCover()));
            s.setSPlanner(getInt(c, WeatherDBConstants.COL_SETTING_S_PLANNER, s.getSPlanner()));
            s.setLastUpdatedVersionOfNameList(getInt(c, WeatherDBConstants.COL_SETTING_LAST_UPDATED_VERSION_OF_NAME_LIST,
                    s.getLastUpdatedVersionOfNameList()));
            s.setLastUpdatedTimeOfNameList(getString(c, WeatherDBConstants.COL_SETTING_LAST_UPDATED_TIME_OF_NAME_LIST,
                    s.getLastUpdatedTimeOfNameList()));
            s.setCurrentLocationError(getInt(c, WeatherDBConstants.COL_SETTING_CURRENT_LOCATION_ERROR,
                    s.getCurrentLocationError()));
            s.setDefaultLocation(getString(c, WeatherDBConstants.COL_SETTING_DEFAULT_LOCATION, s.getDefaultLocation()));
            s.setThemeVersion(getString(c, WeatherDBConstants.COL_SETTING_THEME_VERSION, s.getThemeVersion()));
            s.setInitialCpType(getString(c, WeatherDBConstants.COL_SETTING_INITIAL_CP_TYPE, s.getInitialCpType()));
            s.setPinnedLocation(getInt(c, WeatherDBConstants.COL_SETTING_PINNED_LOCATION, s.getPinnedLocation()));
            s.setWidgetBackground(getInt(c, WeatherDBConstants.COL_SETTING_WIDGET_BACKGROUND, s.getWidgetBackground()));
            s.setShowMobilePopup(getInt(c, WeatherDBConstants.COL_SETTING_SHOW_MOBILE_POPUP, s.getShowMobilePopup()));
            s.setShowWlanPopup(getInt(c, WeatherDBConstants.COL_SETTING_SHOW_WLAN_POPUP, s.getShowWlanPopup()));
            return s;
        } finally {
            c.close();
        }
    }

    /**
     * Builds every setting column from s. setSettingInfo writes these values over all settings
     * rows.
     */
    static ContentValues getSettingValues(SettingInfo s) {
        ContentValues v = new ContentValues();
        v.put(WeatherDBConstants.COL_SETTING_TEMP_SCALE, s.getTempScale());
        v.put(WeatherDBConstants.COL_SETTING_AUTO_REFRESH_TIME, s.getAutoRefreshTime());
        v.put(WeatherDBConstants.COL_SETTING_AUTO_REF_NEXT_TIME, s.getAutoRefNextTime());
        v.put(WeatherDBConstants.COL_SETTING_AUTO_SCROLL, s.getAutoScroll());
        v.put(WeatherDBConstants.COL_SETTING_REFRESH_ENTERING, s.getRefreshEntering());
        v.put(WeatherDBConstants.COL_SETTING_CHECK_CURRENT_CITY_LOCATION, s.getCheckCurrentCityLocation());
        v.put(WeatherDBConstants.COL_SETTING_NOTIFICATION, s.getNotification());
        v.put(WeatherDBConstants.COL_SETTING_NOTIFICATION_SET_TIME, s.getNotificationSetTime());
        v.put(WeatherDBConstants.COL_SETTING_LAST_SEL_LOCATION, s.getLastSelLocation());
        v.put(WeatherDBConstants.COL_SETTING_REFRESH_ROAMING, s.getRefreshRoaming());
        v.put(WeatherDBConstants.COL_SETTING_SHOW_USE_LOCATION_POPUP, s.getShowUseLocationPopup());
        v.put(WeatherDBConstants.COL_SETTING_WIDGET_COUNT, s.getWidgetCount());
        v.put(WeatherDBConstants.COL_SETTING_LOCATION_SERVICES, s.getLocationServices());
        v.put(WeatherDBConstants.COL_SETTING_DAEMON_DIVISION_CHECK, s.getDaemonDivisionCheck());
        v.put(WeatherDBConstants.COL_SETTING_EDGE_SCREEN, s.getEdgeScreen());
        v.put(WeatherDBConstants.COL_SETTING_LOCKSCREEN_AND_S_VIEW_COVER, s.getLockscreenAndSViewCover());
        v.put(WeatherDBConstants.COL_SETTING_S_PLANNER, s.getSPlanner());
        v.put(WeatherDBConstants.COL_SETTING_LAST_UPDATED_VERSION_OF_NAME_LIST, s.getLastUpdatedVersionOfNameList());
        v.put(WeatherDBConstants.COL_SETTING_LAST_UPDATED_TIME_OF_NAME_LIST, s.getLastUpdatedTimeOfNameList());
        v.put(WeatherDBConstants.COL_SETTING_CURRENT_LOCATION_ERROR, s.getCurrentLocationError());
        v.put(WeatherDBConstants.COL_SETTING_DEFAULT_LOCATION, s.getDefaultLocation());
        v.put(WeatherDBConstants.COL_SETTING_THEME_VERSION, s.getThemeVersion());
        v.put(WeatherDBConstants.COL_SETTING_INITIAL_CP_TYPE, s.getInitialCpType());
        v.put(WeatherDBConstants.COL_SETTING_PINNED_LOCATION, s.getPinnedLocation());
        v.put(WeatherDBConstants.COL_SETTING_WIDGET_BACKGROUND, s.getWidgetBackground());
        v.put(WeatherDBConstants.COL_SETTING_SHOW_MOBILE_POPUP, s.getShowMobilePopup());
        v.put(WeatherDBConstants.COL_SETTING_SHOW_WLAN_POPUP, s.getShowWlanPopup());
        return v;
    }

    /**
     * Reads only the row the cursor points at and never moves the cursor; callers position it
     * first. The child lists are not filled here; readChildren does that.
     */
    static WeatherInfo readWeatherInfo(Cursor c) {
        WeatherInfo w = new WeatherInfo();
        w.setKey(getString(c, WeatherDBConstants.COL_WEATHER_KEY, w.getKey()));
        w.setLocation(getString(c, WeatherDBConstants.COL_WEATHER_LOCATION, w.getLocation()));
        w.setName(getString(c, WeatherDBConstants.COL_WEATHER_NAME, w.getName()));
        w.setNameEng(getString(c, WeatherDBConstants.COL_WEATHER_NAME_ENG, w.getNameEng()));
        w.setState(getString(c, WeatherDBConstants.COL_WEATHER_STATE, w.getState()));
        w.setStateEng(getString(c, WeatherDBConstants.COL_WEATHER_STATE_ENG, w.getStateEng()));
        w.setCountry(getString(c, WeatherDBConstants.COL_WEATHER_COUNTRY, w.getCountry()));
        w.setCountryEng(getString(c, WeatherDBConstants.COL_WEATHER_COUNTRY_ENG, w.getCountryEng()));
        w.setLatitude(getString(c, WeatherDBConstants.COL_WEATHER_LATITUDE, w.getLatitude()));
        w.setLongitude(getString(c, WeatherDBConstants.COL_WEATHER_LONGITUDE, w.getLongitude()));
        w.setThemeCode(getString(c, WeatherDBConstants.COL_WEATHER_THEME_CODE, w.getThemeCode()));
        w.setTime(getLong(c, WeatherDBConstants.COL_WEATHER_TIME, w.getTime()));
        w.setTimeZone(getString(c, WeatherDBConstants.COL_WEATHER_TIMEZONE, w.getTimeZone()));
        w.setIsDaylightSaving(getInt(c, WeatherDBConstants.COL_WEATHER_IS_DAYLIGHT_SAVING, w.getIsDaylightSaving()));
        w.setUpdateTime(getLong(c, WeatherDBConstants.COL_WEATHER_UPDATE_TIME, w.getUpdateTime()));
        w.setSunRiseTime(getLong(c, WeatherDBConstants.COL_WEATHER_SUNRISE_TIME, w.getSunRiseTime()));
        w.setSunSetTime(getLong(c, WeatherDBConstants.COL_WEATHER_SUNSET_TIME, w.getSunSetTime()));
        w.setIsDayOrNight(getInt(c, WeatherDBConstants.COL_WEATHER_IS_DAY_OR_NIGHT, w.getIsDayOrNight()));
        w.setCurrentTemp(getFloat(c, WeatherDBConstants.COL_WEATHER_CURRENT_TEMP, w.getCurrentTemp()));
        w.setFeelsLikeTemp(getFloat(c, WeatherDBConstants.COL_WEATHER_FEELSLIKE_TEMP, w.getFeelsLikeTemp()));
        w.setHighTemp(getFloat(c, WeatherDBConstants.COL_WEATHER_HIGH_TEMP, w.getHighTemp()));
        w.setLowTemp(getFloat(c, WeatherDBConstants.COL_WEATHER_LOW_TEMP, w.getLowTemp()));
        w.setYesterdayHighTemp(getFloat(c, WeatherDBConstants.COL_WEATHER_YESTERDAY_HIGH_TEMP, w.getYesterdayHighTemp()));
        w.setYesterdayLowTemp(getFloat(c, WeatherDBConstants.COL_WEATHER_YESTERDAY_LOW_TEMP, w.getYesterdayLowTemp()));
        w.setIconNum(getInt(c, WeatherDBConstants.COL_WEATHER_ICON_NUM, w.getIconNum()));
        w.setConvertedIconNum(getInt(c, WeatherDBConstants.COL_WEATHER_CONVERTED_ICON_NUM, w.getConvertedIconNum()));
        w.setWeatherText(getString(c, WeatherDBConstants.COL_WEATHER_WEATHER_TEXT, w.getWeatherText()));
        w.setAQIIndex(getInt(c, WeatherDBConstants.COL_WEATHER_AQI_INDEX, w.getAQIIndex()));
        w.setForecastText(getString(c, WeatherDBConstants.COL_WEATHER_FORECAST_TEXT, w.getForecastText()));
        w.setDayRainProbability(getInt(c, WeatherDBConstants.COL_WEATHER_DAY_RAIN_PROBABILITY,
                w.getDayRainProbability()));
        w.setDaySnowProbability(getInt(c, WeatherDBConstants.COL_WEATHER_DAY_SNOW_PROBABILITY,
                w.getDaySnowProbability()));
        w.setDayHailProbability(getInt(c, WeatherDBConstants.COL_WEATHER_DAY_HAIL_PROBABILITY,
                w.getDayHailProbability()));
        w.setDayPrecipitationProbability(getInt(c, WeatherDBConstants.COL_WEATHER_DAY_PRECIPITATION_PROBABILITY,
                w.getDayPrecipitationProbability()));
        w.setDayRainAmount(getFloat(c, WeatherDBConstants.COL_WEATHER_DAY_RAIN_AMOUNT, w.getDayRainAmount()));
        w.setDaySnowAmount(getFloat(c, WeatherDBConstants.COL_WEATHER_DAY_SNOW_AMOUNT, w.getDaySnowAmount()));
        w.setDayHailAmount(getFloat(c, WeatherDBConstants.COL_WEATHER_DAY_HAIL_AMOUNT, w.getDayHailAmount()));
        w.setDayPrecipitationAmount(getFloat(c, WeatherDBConstants.COL_WEATHER_DAY_PRECIPITATION_AMOUNT,
                w.getDayPrecipitationAmount()));
        w.setNightRainProbability(getInt(c, WeatherDBConstants.COL_WEATHER_NIGHT_RAIN_PROBABILITY,
                w.getNightRainProbability()));
        w.setNightSnowProbability(getInt(c, WeatherDBConstants.COL_WEATHER_NIGHT_SNOW_PROBABILITY,
                w.getNightSnowProbability()));
        w.setNightHailProbability(getInt(c, WeatherDBConstants.COL_WEATHER_NIGHT_HAIL_PROBABILITY,
                w.getNightHailProbability()));
        w.setNightPrecipitationProbability(getInt(c, WeatherDBConstants.COL_WEATHER_NIGHT_PRECIPITATION_PROBABILITY,
                w.getNightPrecipitationProbability()));
        w.setNightRainAmount(getFloat(c, WeatherDBConstants.COL_WEATHER_NIGHT_RAIN_AMOUNT, w.getNightRainAmount()));
        w.setNightSnowAmount(getFloat(c, WeatherDBConstants.COL_WEATHER_NIGHT_SNOW_AMOUNT, w.getNightSnowAmount()));
        w.setNightHailAmount(getFloat(c, WeatherDBConstants.COL_WEATHER_NIGHT_HAIL_AMOUNT, w.getNightHailAmount()));
        w.setNightPrecipitationAmount(getFloat(c, WeatherDBConstants.COL_WEATHER_NIGHT_PRECIPITATION_AMOUNT,
                w.getNightPrecipitationAmount()));
        w.setUrl(getString(c, WeatherDBConstants.COL_WEATHER_URL, w.getUrl()));
        // Order is read back here, but getWeatherValues never writes it. It is set only by
        // addCity's insert and by updateChangeOrder.
        w.setOrder(getInt(c, WeatherDBConstants.COL_WEATHER_ORDER, w.getOrder()));
        w.setHasIndex(getString(c, WeatherDBConstants.COL_WEATHER_HAS_INDEX, w.getHasIndex()));
        w.setPrivacy(getString(c, WeatherDBConstants.COL_WEATHER_PRIVACY, w.getPrivacy()));
        w.setBroadcastUrl(getString(c, WeatherDBConstants.COL_WEATHER_BROADCAST, w.getBroadcastUrl()));
        w.set10minUrl(getString(c, WeatherDBConstants.COL_WEATHER_TEN_MIN, w.get10minUrl()));
        return w;
    }

    /**
     * The city row's values, without its order.
     */
    static ContentValues getWeatherValues(WeatherInfo w) {
        // Leaving order out lets addCity's update keep an existing city's position; addCity puts
        // the order into these values only before inserting.
        ContentValues v = new ContentValues();
        // The key is included, so an update writes the same key value back and an insert stores
        // it.
        v.put(WeatherDBConstants.COL_WEATHER_KEY, w.getKey());
        v.put(WeatherDBConstants.COL_WEATHER_LOCATION, w.getLocation());
        v.put(WeatherDBConstants.COL_WEATHER_NAME, w.getName());
        v.put(WeatherDBConstants.COL_WEATHER_NAME_ENG, w.getNameEng());
        v.put(WeatherDBConstants.COL_WEATHER_STATE, w.getState());
        v.put(WeatherDBConstants.COL_WEATHER_STATE_ENG, w.getStateEng());
        v.put(WeatherDBConstants.COL_WEATHER_COUNTRY, w.getCountry());
        v.put(WeatherDBConstants.COL_WEATHER_COUNTRY_ENG, w.getCountryEng());
        v.put(WeatherDBConstants.COL_WEATHER_LATITUDE, w.getLatitude());
        v.put(WeatherDBConstants.COL_WEATHER_LONGITUDE, w.getLongitude());
        v.put(WeatherDBConstants.COL_WEATHER_THEME_CODE, w.getThemeCode());
        v.put(WeatherDBConstants.COL_WEATHER_TIME, w.getTime());
        v.put(WeatherDBConstants.COL_WEATHER_TIMEZONE, w.getTimeZone());
        v.put(WeatherDBConstants.COL_WEATHER_IS_DAYLIGHT_SAVING, w.getIsDaylightSaving());
        v.put(WeatherDBConstants.COL_WEATHER_UPDATE_TIME, w.getUpdateTime());
        v.put(WeatherDBConstants.COL_WEATHER_SUNRISE_TIME, w.getSunRiseTime());
        v.put(WeatherDBConstants.COL_WEATHER_SUNSET_TIME, w.getSunSetTime());
        v.put(WeatherDBConstants.COL_WEATHER_IS_DAY_OR_NIGHT, w.getIsDayOrNight());
        v.put(WeatherDBConstants.COL_WEATHER_CURRENT_TEMP, w.getCurrentTemp());
        v.put(WeatherDBConstants.COL_WEATHER_FEELSLIKE_TEMP, w.getFeelsLikeTemp());
        v.put(WeatherDBConstants.COL_WEATHER_HIGH_TEMP, w.getHighTemp());
        v.put(WeatherDBConstants.COL_WEATHER_LOW_TEMP, w.getLowTemp());
        v.put(WeatherDBConstants.COL_WEATHER_YESTERDAY_HIGH_TEMP, w.getYesterdayHighTemp());
        v.put(WeatherDBConstants.COL_WEATHER_YESTERDAY_LOW_TEMP, w.getYesterdayLowTemp());
        v.put(WeatherDBConstants.COL_WEATHER_ICON_NUM, w.getIconNum());
        v.put(WeatherDBConstants.COL_WEATHER_CONVERTED_ICON_NUM, w.getConvertedIconNum());
        v.put(WeatherDBConstants.COL_WEATHER_WEATHER_TEXT, w.getWeatherText());
        v.put(WeatherDBConstants.COL_WEATHER_AQI_INDEX, w.getAQIIndex());
        v.put(WeatherDBConstants.COL_WEATHER_FORECAST_TEXT, w.getForecastText());
        v.put(WeatherDBConstants.COL_WEATHER_DAY_RAIN_PROBABILITY, w.getDayRainProbability());
        v.put(WeatherDBConstants.COL_WEATHER_DAY_SNOW_PROBABILITY, w.getDaySnowProbability());
        v.put(WeatherDBConstants.COL_WEATHER_DAY_HAIL_PROBABILITY, w.getDayHailProbability());
        v.put(WeatherDBConstants.COL_WEATHER_DAY_PRECIPITATION_PROBABILITY, w.getDayPrecipitationProbability());
        v.put(WeatherDBConstants.COL_WEATHER_DAY_RAIN_AMOUNT, w.getDayRainAmount());
        v.put(WeatherDBConstants.COL_WEATHER_DAY_SNOW_AMOUNT, w.getDaySnowAmount());
        v.put(WeatherDBConstants.COL_WEATHER_DAY_HAIL_AMOUNT, w.getDayHailAmount());
        v.put(WeatherDBConstants.COL_WEATHER_DAY_PRECIPITATION_AMOUNT, w.getDayPrecipitationAmount());
        v.put(WeatherDBConstants.COL_WEATHER_NIGHT_RAIN_PROBABILITY, w.getNightRainProbability());
        v.put(WeatherDBConstants.COL_WEATHER_NIGHT_SNOW_PROBABILITY, w.getNightSnowProbability());
        v.put(WeatherDBConstants.COL_WEATHER_NIGHT_HAIL_PROBABILITY, w.getNightHailProbability());
        v.put(WeatherDBConstants.COL_WEATHER_NIGHT_PRECIPITATION_PROBABILITY, w.getNightPrecipitationProbability());
        v.put(WeatherDBConstants.COL_WEATHER_NIGHT_RAIN_AMOUNT, w.getNightRainAmount());
        v.put(WeatherDBConstants.COL_WEATHER_NIGHT_SNOW_AMOUNT, w.getNightSnowAmount());
        v.put(WeatherDBConstants.COL_WEATHER_NIGHT_HAIL_AMOUNT, w.getNightHailAmount());
        v.put(WeatherDBConstants.COL_WEATHER_NIGHT_PRECIPITATION_AMOUNT, w.getNightPrecipitationAmount());
        v.put(WeatherDBConstants.COL_WEATHER_URL, w.getUrl());
        v.put(WeatherDBConstants.COL_WEATHER_HAS_INDEX, w.getHasIndex());
        v.put(WeatherDBConstants.COL_WEATHER_PRIVACY, w.getPrivacy());
        v.put(WeatherDBConstants.COL_WEATHER_BROADCAST, w.getBroadcastUrl());
        v.put(WeatherDBConstants.COL_WEATHER_TEN_MIN, w.get10minUrl());
        return v;
    }

    /**
     * Clears the key's rows in all three child tables and leaves the city row alone. It runs
     * inside the caller's transaction, so a later failure restores these rows.
     */
    private static void deleteChildren(SQLiteDatabase db, String key) {
        String[] args = new String[]{key};
        db.delete(WeatherDBConstants.TABLE_HOURLY_INFO, WHERE_KEY, args);
        db.delete(WeatherDBConstants.TABLE_DAILY_INFO, WHERE_KEY, args);
        db.delete(WeatherDBConstants.TABLE_LIFE_INDEX_INFO, WHERE_KEY, args);
    }

    /**
     * Writes the city's hourly, daily and life index entries.
     */
    private static void insertChildren(SQLiteDatabase db, WeatherInfo w) {
        // A null hourly or daily list writes nothing for that table, just as an empty list does.
        if (w.getHourlyInfoList() != null) {
            for (HourlyInfo h : w.getHourlyInfoList()) {
                ContentValues v = new ContentValues();
                v.put(WeatherDBConstants.COL_WEATHER_KEY, w.getKey());
                v.put(WeatherDBConstants.COL_HOURLY_TIME, h.getTime());
                v.put(WeatherDBConstants.COL_HOURLY_IS_DAY_OR_NIGHT, h.getIsDayOrNight());
                v.put(WeatherDBConstants.COL_HOURLY_CURRENT_TEMP, h.getCurrentTemp());
                v.put(WeatherDBConstants.COL_HOURLY_HIGH_TEMP, h.getHighTemp());
                v.put(WeatherDBConstants.COL_HOURLY_LOW_TEMP, h.getLowTemp());
                v.put(WeatherDBConstants.COL_HOURLY_ICON_NUM, h.getIconNum());
                v.put(WeatherDBConstants.COL_HOURLY_CONVERTED_ICON_NUM, h.getConvertedIconNum());
                v.put(WeatherDBConstants.COL_HOURLY_RAIN_PROBABILITY, h.getRainProbability());
                v.put(WeatherDBConstants.COL_HOURLY_WIND_DIRECTION, h.getWindDirection());
                v.put(WeatherDBConstants.COL_HOURLY_WIND_SPEED, h.getWindSpeed());
                v.put(WeatherDBConstants.COL_HOURLY_HUMIDITY, h.getHumidity());
                v.put(WeatherDBConstants.COL_HOURLY_WEATHER_TEXT, h.getWeatherText());
                v.put(WeatherDBConstants.COL_HOURLY_URL, h.getUrl());
                v.put(WeatherDBConstants.COL_HOURLY_PM25F, h.getPm25f());
                v.put(WeatherDBConstants.COL_HOURLY_AQI, h.getAQI());
                v.put(WeatherDBConstants.COL_HOURLY_RAIN_PRECIPITATION, h.getRainPrecipitation());
                // A failed insert throws SQLException, which aborts the caller's transaction and
                // leaves the child rows it deleted in place.
                db.insertOrThrow(WeatherDBConstants.TABLE_HOURLY_INFO, null, v);
            }
        }
        if (w.getDailyInfoList() != null) {
            for (DailyInfo d : w.getDailyInfoList()) {
                ContentValues v = new ContentValues();
                v.put(WeatherDBConstants.COL_WEATHER_KEY, w.getKey());
                v.put(WeatherDBConstants.COL_DAILY_TIME, d.getTime());
                v.put(WeatherDBConstants.COL_DAILY_CURRENT_TEMP, d.getCurrentTemp());
                v.put(WeatherDBConstants.COL_DAILY_HIGH_TEMP, d.getHighTemp());
                v.put(WeatherDBConstants.COL_DAILY_LOW_TEMP, d.getLowTemp());
                v.put(WeatherDBConstants.COL_DAILY_ICON_NUM, d.getIconNum());
                v.put(WeatherDBConstants.COL_DAILY_CONVERTED_ICON_NUM, d.getConvertedIconNum());
                v.put(WeatherDBConstants.COL_DAILY_WEATHER_TEXT, d.getWeatherText());
                v.put(WeatherDBConstants.COL_DAILY_PROBABILITY, d.getProbability());
                v.put(WeatherDBConstants.COL_DAILY_URL, d.getUrl());
                db.insertOrThrow(WeatherDBConstants.TABLE_DAILY_INFO, null, v);
            }
        }
        // This list is iterated without a null check, so getLifeIndexInfoList must not return null
        // here.
        for (LifeIndexInfo l : w.getLifeIndexInfoList()) {
            ContentValues v = new ContentValues();
            v.put(WeatherDBConstants.COL_WEATHER_KEY, w.getKey());
            v.put(WeatherDBConstants.COL_LIFE_INDEX_TYPE, l.getType());
            v.put(WeatherDBConstants.COL_LIFE_INDEX_TEXT, l.getText());
            v.put(WeatherDBConstants.COL_LIFE_INDEX_VALUE, l.getValue());
            v.put(WeatherDBConstants.COL_LIFE_INDEX_PRIORITY, l.getPriority());
            v.put(WeatherDBConstants.COL_LIFE_INDEX_LEVEL, l.getLevel());
            v.put(WeatherDBConstants.COL_LIFE_INDEX_URL, l.getUrl());
            db.insertOrThrow(WeatherDBConstants.TABLE_LIFE_INDEX_INFO, null, v);
        }
    }

    /**
     * Reads the city's hourly and daily entries in time order and its life index entries in the
     * order they were stored.
     */
    private static void readChildren(SQLiteDatabase db, WeatherInfo w) {
        // The one key argument array is shared by all three child queries.
        String[] args = new String[]{w.getKey()};
        List<HourlyInfo> hourly = new ArrayList<>();
        // Sorted by the hourly time column, ascending, so entries come back in time order whatever
        // order they were inserted in.
        Cursor c = db.query(WeatherDBConstants.TABLE_HOURLY_INFO, null, WHERE_KEY, args, null, null,
                WeatherDBConstants.COL_HOURLY_TIME);
        try {
            while (c.moveToNext()) {
                HourlyInfo h = new HourlyInfo();
                h.setTime(getLong(c, WeatherDBConstants.COL_HOURLY_TIME, h.getTime()));
                h.setIsDayOrNight(getInt(c, WeatherDBConstants.COL_HOURLY_IS_DAY_OR_NIGHT, h.getIsDayOrNight()));
                h.setCurrentTemp(getFloat(c, WeatherDBConstants.COL_HOURLY_CURRENT_TEMP, h.getCurrentTemp()));
                h.setHighTemp(getFloat(c, WeatherDBConstants.COL_HOURLY_HIGH_TEMP, h.getHighTemp()));
                h.setLowTemp(getFloat(c, WeatherDBConstants.COL_HOURLY_LOW_TEMP, h.getLowTemp()));
                h.setIconNum(getInt(c, WeatherDBConstants.COL_HOURLY_ICON_NUM, h.getIconNum()));
                h.setConvertedIconNum(getInt(c, WeatherDBConstants.COL_HOURLY_CONVERTED_ICON_NUM,
                        h.getConvertedIconNum()));
                h.setRainProbability(getInt(c, WeatherDBConstants.COL_HOURLY_RAIN_PROBABILITY, h.getRainProbability()));
                h.setWindDirection(getString(c, WeatherDBConstants.COL_HOURLY_WIND_DIRECTION, h.getWindDirection()));
                h.setWindSpeed(getInt(c, WeatherDBConstants.COL_HOURLY_WIND_SPEED, h.getWindSpeed()));
                h.setHumidity(getInt(c, WeatherDBConstants.COL_HOURLY_HUMIDITY, h.getHumidity()));
                h.setWeatherText(getString(c, WeatherDBConstants.COL_HOURLY_WEATHER_TEXT, h.getWeatherText()));
                h.setUrl(getString(c, WeatherDBConstants.COL_HOURLY_URL, h.getUrl()));
                h.setPm25f(getInt(c, WeatherDBConstants.COL_HOURLY_PM25F, h.getPm25f()));
                h.setAQI(getInt(c, WeatherDBConstants.COL_HOURLY_AQI, h.getAQI()));
                h.setRainPrecipitation(getInt(c, WeatherDBConstants.COL_HOURLY_RAIN_PRECIPITATION,
                        h.getRainPrecipitation()));
                hourly.add(h);
            }
        } finally {
            c.close();
        }
        // The list is set even when it is empty, so after a full read a city with no stored rows
        // has an empty list, not its previous one.
        w.setHourlyInfoList(hourly);

        List<DailyInfo> daily = new ArrayList<>();
        // The cursor variable is reused for the next table only after the previous cursor was
        // closed in its finally.
        c = db.query(WeatherDBConstants.TABLE_DAILY_INFO, null, WHERE_KEY, args, null, null,
                WeatherDBConstants.COL_DAILY_TIME);
        try {
            while (c.moveToNext()) {
                DailyInfo d = new DailyInfo();
                d.setTime(getLong(c, WeatherDBConstants.COL_DAILY_TIME, d.getTime()));
                d.setCurrentTemp(getFloat(c, WeatherDBConstants.COL_DAILY_CURRENT_TEMP, d.getCurrentTemp()));
                d.setHighTemp(getFloat(c, WeatherDBConstants.COL_DAILY_HIGH_TEMP, d.getHighTemp()));
                d.setLowTemp(getFloat(c, WeatherDBConstants.COL_DAILY_LOW_TEMP, d.getLowTemp()));
                d.setIconNum(getInt(c, WeatherDBConstants.COL_DAILY_ICON_NUM, d.getIconNum()));
                d.setConvertedIconNum(getInt(c, WeatherDBConstants.COL_DAILY_CONVERTED_ICON_NUM, d.getConvertedIconNum()));
                d.setWeatherText(getString(c, WeatherDBConstants.COL_DAILY_WEATHER_TEXT, d.getWeatherText()));
                d.setProbability(getInt(c, WeatherDBConstants.COL_DAILY_PROBABILITY, d.getProbability()));
                d.setUrl(getString(c, WeatherDBConstants.COL_DAILY_URL, d.getUrl()));
                daily.add(d);
            }
        } finally {
            c.close();
        }
        w.setDailyInfoList(daily);

        List<LifeIndexInfo> lifeIndex = new ArrayList<>();
        // Sorts by SQLite's implicit rowid.
        c = db.query(WeatherDBConstants.TABLE_LIFE_INDEX_INFO, null, WHERE_KEY, args, null, null, "rowid");
        try {
            while (c.moveToNext()) {
                LifeIndexInfo l = new LifeIndexInfo();
                l.setType(getInt(c, WeatherDBConstants.COL_LIFE_INDEX_TYPE, l.getType()));
                l.setText(getString(c, WeatherDBConstants.COL_LIFE_INDEX_TEXT, l.getText()));
                l.setValue(getFloat(c, WeatherDBConstants.COL_LIFE_INDEX_VALUE, l.getValue()));
                l.setPriority(getInt(c, WeatherDBConstants.COL_LIFE_INDEX_PRIORITY, l.getPriority()));
                l.setLevel(getInt(c, WeatherDBConstants.COL_LIFE_INDEX_LEVEL, l.getLevel()));
                l.setUrl(getString(c, WeatherDBConstants.COL_LIFE_INDEX_URL, l.getUrl()));
                lifeIndex.add(l);
            }
        } finally {
            c.close();
        }
        w.setLifeIndexInfoList(lifeIndex);
    }

    /**
     * getColumnIndex gives -1 for a column the table lacks. For example, when reading a row
     * without the privacy column, i is -1 and def is returned; a present column holding NULL also
     * returns def.
     */
    private static String getString(Cursor c, String column, String def) {
        int i = c.getColumnIndex(column);
        return (i < 0 || c.isNull(i)) ? def : c.getString(i);
    }

    /**
     * Same fallback rule as getString, for int columns.
     */
    private static int getInt(Cursor c, String column, int def) {
        int i = c.getColumnIndex(column);
        return (i < 0 || c.isNull(i)) ? def : c.getInt(i);
    }

    /**
     * Same fallback rule as getString, for long columns such as the time fields.
     */
    private static long getLong(Cursor c, String column, long def) {
        int i = c.getColumnIndex(column);
        return (i < 0 || c.isNull(i)) ? def : c.getLong(i);
    }

    /**
     * Same fallback rule as getString, for float columns such as temperatures and amounts.
     */
    private static float getFloat(Cursor c, String column, float def) {
        int i = c.getColumnIndex(column);
        return (i < 0 || c.isNull(i)) ? def : c.getFloat(i);
    }
}
