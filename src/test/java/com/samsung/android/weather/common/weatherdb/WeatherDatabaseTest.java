/*
 * Tests WeatherContentOpenHelper and ContentProvider on a real SQLite database under Robolectric.
 * It covers a new database for each CP type, upgrades to version 45 from hand-built version 37 and
 * version 9 schemas, and the rules for city order, detail rows, capacity, settings and a change of
 * CP type. Each test starts and ends by clearing the fake CP and calling WeatherDBReset, so the
 * shared helper and provider are rebuilt on that test's data directory. The helper methods read
 * one column with raw SQL, or collect city keys and card titles, so results can be compared as
 * lists.
 */
package com.samsung.android.weather.common.weatherdb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Parcel;

import com.samsung.android.weather.app.common.utils.Utils;
import com.samsung.android.weather.common.base.features.WeatherCscFeature;
import com.samsung.android.weather.common.base.info.DailyInfo;
import com.samsung.android.weather.common.base.info.HourlyInfo;
import com.samsung.android.weather.common.base.info.LifeIndexInfo;
import com.samsung.android.weather.common.base.info.ScreenInfo;
import com.samsung.android.weather.common.base.info.SettingInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.utils.ConfigCpRectifier;
import com.samsung.android.weather.common.provider.ProviderUtil;
import com.samsung.android.weather.common.provider.content.ContentProvider;
import com.samsung.android.weather.common.provider.content.ContentProviderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Database create and upgrade, and the database rules the city and settings screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class WeatherDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Running the reset both before and after also protects against helper objects left behind by
     * other test classes.
     */
    @Before
    @After
    public void resetDatabase() throws Exception {
        WeatherCscFeature.setFakeCP(null);
        WeatherDBReset.reset();
    }

    /**
     * Going through the factory on every call returns the new provider once a reset has dropped
     * the old one.
     */
    private ContentProvider cp() {
        return ContentProviderFactory.getProvider(context);
    }

    /**
     * The first open runs the helper's create or upgrade on the file named "WeatherClock".
     */
    private SQLiteDatabase db() {
        return WeatherContentOpenHelper.getInstance(context).getReadableDatabase();
    }

    /**
     * Collects column 0 of every row as a string and closes the cursor before returning.
     */
    private List<String> column(String sql) {
        List<String> values = new ArrayList<>();
        Cursor c = db().rawQuery(sql, null);
        while (c.moveToNext()) {
            values.add(c.getString(0));
        }
        c.close();
        return values;
    }

    private static List<String> keys(List<WeatherInfo> cities) {
        List<String> keys = new ArrayList<>();
        for (WeatherInfo info : cities) {
            keys.add(info.getKey());
        }
        return keys;
    }

    private static List<String> titles(List<ScreenInfo> screens) {
        List<String> titles = new ArrayList<>();
        for (ScreenInfo info : screens) {
            titles.add(info.getTitle());
        }
        return titles;
    }

    /**
     * Gives each city one hourly, one daily and one life-index row, so tests can check that these
     * rows are replaced and removed along with the city.
     */
    private static WeatherInfo city(String key) {
        WeatherInfo info = new WeatherInfo();
        info.setKey(key);
        info.setLocation("loc" + key);
        info.getHourlyInfoList().add(new HourlyInfo());
        info.getDailyInfoList().add(new DailyInfo());
        info.getLifeIndexInfoList().add(new LifeIndexInfo());
        return info;
    }

    /**
     * Arguments come in pairs of column name and value. Each value is stored as text, and SQLite's
     * type affinity turns numeric text into a number in INTEGER columns.
     */
    private static void insert(SQLiteDatabase db, String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        db.insert(table, null, values);
    }

    @Test
    public void newDatabaseHasOneSettingsRowAndTheRegionsCards() throws Exception {
        String[][] regions = {
                {"ACC", "HOURLY_GRAPH", "LIFE_INDEX", "DETAIL_GRAPH", "DAILY_GRAPH", "CONTENT_PROVIDER", "WEATHER_BROADCAST"},
                {"KOR", "WEATHER_BROADCAST", "HOURLY_GRAPH", "DAILY_GRAPH", "DETAIL_GRAPH", "LIFE_INDEX", "CONTENT_PROVIDER"},
                {"CMA", "HOURLY_GRAPH", "DAILY_GRAPH", "DETAIL_GRAPH", "LIFE_INDEX", "CONTENT_PROVIDER", "WEATHER_BROADCAST"}};
        for (String[] region : regions) {
            WeatherCscFeature.setFakeCP(region[0]);
            // Resetting the helper and deleting the file together make each region build a new
            // database. Deleting alone would leave the old helper open, and resetting alone would
            // reopen the existing file.
            WeatherDBReset.reset();
            context.deleteDatabase("WeatherClock");

            assertEquals(1, DatabaseUtils.queryNumEntries(db(), "TABLE_SETTING_INFO"));
            assertEquals(region[0], cp().getSettingInfo().getInitialCpType());
            // For each region, the expected titles are region[1] to region[6] in COL_SCREEN_INDEX
            // order, and the region name serves as the failure message.
            assertEquals(region[0], Arrays.asList(region).subList(1, 7),
                    column("SELECT COL_SCREEN_TITLE FROM TABLE_SCREEN_INFO ORDER BY COL_SCREEN_INDEX"));
            assertEquals(0, cp().getCityCount());
        }
        // The cards shown are the visible ones the CP supports: CMA has no detail graph and no broadcasts.
        assertEquals(Arrays.asList("HOURLY_GRAPH", "DAILY_GRAPH", "LIFE_INDEX", "CONTENT_PROVIDER"),
                titles(cp().getScreenInfo()));
    }

    @Test
    public void upgradeKeepsCitiesSettingsAndCardOrder() {
        // Builds a version 37 database by hand. onUpgrade stays empty because this helper only
        // ever creates the file.
        SQLiteOpenHelper old = new SQLiteOpenHelper(context, "WeatherClock", null, 37) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE TABLE_SETTING_INFO (COL_SETTING_TEMP_SCALE INTEGER,"
                        + " COL_SETTING_AUTO_REFRESH_TIME INTEGER, COL_SETTING_LAST_SEL_LOCATION TEXT,"
                        + " COL_SETTING_SHOW_USE_LOCATION_POPUP INTEGER, COL_SETTING_INITIAL_CP_TYPE TEXT)");
                insert(db, "TABLE_SETTING_INFO", "COL_SETTING_TEMP_SCALE", 0, "COL_SETTING_AUTO_REFRESH_TIME", 3,
                        "COL_SETTING_LAST_SEL_LOCATION", "B", "COL_SETTING_SHOW_USE_LOCATION_POPUP", 1,
                        "COL_SETTING_INITIAL_CP_TYPE", "ACC");
                db.execSQL("CREATE TABLE TABLE_WEATHER_INFO (COL_WEATHER_KEY TEXT PRIMARY KEY,"
                        + " COL_WEATHER_LOCATION TEXT, COL_WEATHER_NAME TEXT, COL_WEATHER_ORDER INTEGER)");
                // The stored order values are B 0, A 1 and current 2, which is why B, A, current
                // is the expected list after the upgrade.
                String[][] cities = {{"A", "1"}, {"B", "0"}, {"cityId:current", "2"}};
                for (String[] c : cities) {
                    insert(db, "TABLE_WEATHER_INFO", "COL_WEATHER_KEY", c[0], "COL_WEATHER_LOCATION", "loc" + c[0],
                            "COL_WEATHER_NAME", "name" + c[0], "COL_WEATHER_ORDER", c[1]);
                }
                db.execSQL("CREATE TABLE TABLE_SCREEN_INFO (COL_SCREEN_TYPE TEXT, COL_SCREEN_INDEX INTEGER,"
                        + " COL_SCREEN_TITLE TEXT, COL_SCREEN_VISIBLE_STATE INTEGER, COL_SCREEN_FIXED INTEGER,"
                        + " COL_SCREEN_SUPPORT_CP TEXT)");
                // Five cards are stored at indexes 100 to 104. Only CONTENT_PROVIDER is fixed and
                // has an empty supported-CP string.
                String[] cards = {"DAILY_GRAPH", "LIFE_INDEX", "HOURLY_GRAPH", "DETAIL_GRAPH", "CONTENT_PROVIDER"};
                for (int i = 0; i < cards.length; i++) {
                    insert(db, "TABLE_SCREEN_INFO", "COL_SCREEN_TYPE", "DETAIL", "COL_SCREEN_INDEX", 100 + i,
                            "COL_SCREEN_TITLE", cards[i], "COL_SCREEN_VISIBLE_STATE", 1,
                            "COL_SCREEN_FIXED", i == 4 ? 1 : 0, "COL_SCREEN_SUPPORT_CP", i == 4 ? "" : "TWCACCCMAKORJPN");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Opening writes the file at version 37. Closing releases it so that the helper under test
        // can open the file and upgrade it.
        old.getWritableDatabase();
        old.close();

        assertEquals(Arrays.asList("B", "A", "cityId:current"), keys(cp().getCities(false)));
        assertEquals("nameA", cp().getCity("A", false).getName());
        SettingInfo setting = cp().getSettingInfo();
        assertEquals(0, setting.getTempScale());
        assertEquals(3, setting.getAutoRefreshTime());
        assertEquals("B", cp().getLastSelectLocation());
        assertEquals(1, setting.getShowUseLocationPopup());
        assertEquals("a column the old table lacked keeps the new default", 1, setting.getEdgeScreen());
        // The cards that remain keep their old relative order. DETAIL_GRAPH is not among the cards
        // returned.
        assertEquals(Arrays.asList("DAILY_GRAPH", "LIFE_INDEX", "HOURLY_GRAPH", "CONTENT_PROVIDER"),
                titles(cp().getScreenInfo()));
        // A successful upgrade leaves the database at version 45.
        assertEquals(45, db().getVersion());
    }

    @Test
    public void upgradeFromTheOldestSchemaKeysAKeylessCityAsEveryOther() {
        // The version 9 schema uses the MY_WEATHER_ table names and has no primary key on the city
        // key.
        SQLiteOpenHelper old = new SQLiteOpenHelper(context, "WeatherClock", null, 9) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE MY_WEATHER_SETTING_INFO (COL_SETTING_TEMP_SCALE INTEGER)");
                insert(db, "MY_WEATHER_SETTING_INFO", "COL_SETTING_TEMP_SCALE", 0);
                db.execSQL("CREATE TABLE MY_WEATHER_INFO (COL_WEATHER_KEY TEXT,"
                        + " COL_WEATHER_LOCATION TEXT, COL_WEATHER_NAME TEXT)");
                // This city is stored without a key, and after the upgrade it is expected under
                // "cityId:" followed by its location.
                insert(db, "MY_WEATHER_INFO", "COL_WEATHER_LOCATION", "AU22889", "COL_WEATHER_NAME", "Sydney");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        old.getWritableDatabase();
        old.close();

        assertEquals(Arrays.asList("cityId:AU22889"), keys(cp().getCities(false)));
        // The city must also be found under its new key through the app-level lookup.
        assertTrue(Utils.checkExistLocation(context, cp(), "cityId:AU22889", null));
        assertEquals(0, cp().getSettingInfo().getTempScale());
    }

    @Test
    public void citiesKeepTheStoredOrderAndLeaveWithTheirEntries() {
        for (String key : new String[]{"A", "B", "C"}) {
            // Each addCity is expected to return 1.
            assertEquals(1, cp().addCity(city(key)));
        }
        // The list passed in gives the new order, C, A, B, which getCities must return.
        assertEquals(1, cp().updateChangeOrder(Arrays.asList(city("C"), city("A"), city("B"))));
        assertEquals(Arrays.asList("C", "A", "B"), keys(cp().getCities(true)));
        WeatherInfo c = cp().getCity("C", true);
        assertEquals(1, c.getHourlyInfoList().size());
        assertEquals(1, c.getDailyInfoList().size());
        assertEquals(1, c.getLifeIndexInfoList().size());

        // Storing a city again replaces it in its place.
        assertEquals(1, cp().addCity(city("A")));
        assertEquals(Arrays.asList("C", "A", "B"), keys(cp().getCities(false)));
        // After the second add of A there is still one hourly row, not two, so the new rows
        // replaced the old ones.
        assertEquals(1, cp().getCity("A", true).getHourlyInfoList().size());

        assertEquals(1, cp().removeCities(Arrays.asList(c, city("A"))));
        assertEquals(Arrays.asList("B"), keys(cp().getCities(false)));
        // Only B's rows remain in each detail table, so the detail rows of C and A were removed
        // with those cities.
        for (String table : new String[]{"TABLE_HOURLY_INFO", "TABLE_DAILY_INFO", "TABLE_LIFE_INDEX_INFO"}) {
            assertEquals(table, Arrays.asList("B"), column("SELECT COL_WEATHER_KEY FROM " + table));
        }
    }

    @Test
    public void isFullAtTenCities() {
        // Nine cities do not make the list full, and the tenth one does.
        for (int i = 1; i < 10; i++) {
            cp().addCity(city("k" + i));
        }
        assertFalse(cp().isFull());
        cp().addCity(city("k10"));
        assertTrue(cp().isFull());
    }

    @Test
    public void settingsComeBackAsStored() throws Exception {
        SettingInfo written = cp().getSettingInfo();
        // n starts at 2 and goes up by one for each one-argument setter, so every field gets a
        // different value. An int field gets n, a long gets n × 1000, and any other type gets the
        // string "v" + n.
        int n = 2;
        for (Method m : SettingInfo.class.getMethods()) {
            if (m.getName().startsWith("set") && m.getParameterTypes().length == 1) {
                Class<?> type = m.getParameterTypes()[0];
                m.invoke(written, type == int.class ? (Object) n : type == long.class ? (Object) (n * 1000L) : "v" + n);
                n++;
            }
        }
        assertEquals(1, cp().setSettingInfo(written));
        // Comparing the two parcels byte by byte covers every field that writeToParcel writes,
        // without naming each one.
        assertArrayEquals(marshall(written), marshall(cp().getSettingInfo()));

        // Written under one name, read under another.
        ProviderUtil.setLastSelectLocation(context, "B");
        assertEquals("B", cp().getLastSelectLocation());
        assertEquals("B", cp().getSettingInfo().getLastSelLocation());
        ProviderUtil.updateLocationService(context, 0);
        assertEquals(0, cp().getSettingInfo().getLocationServices());
    }

    private static byte[] marshall(SettingInfo info) {
        // The parcel is recycled once its bytes have been copied out.
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    @Test
    public void changedCpTypeDropsAllCitiesButTheCurrentLocation() {
        // Three cities are stored under ACC, one of them the current location.
        WeatherCscFeature.setFakeCP("ACC");
        for (String key : new String[]{"A", "cityId:current", "B"}) {
            cp().addCity(city(key));
        }
        // amendCityList with the CP type unchanged must keep all three cities.
        ConfigCpRectifier.amendCityList(context);
        assertEquals("same CP type", 3, cp().getCityCount());

        // Changing to TWC and amending again should keep only the current location and record TWC
        // as the initial CP type.
        WeatherCscFeature.setFakeCP("TWC");
        ConfigCpRectifier.amendCityList(context);
        assertEquals(Arrays.asList("cityId:current"), keys(cp().getCities(false)));
        assertEquals("TWC", cp().getSettingInfo().getInitialCpType());
        // The current-location city must still load with full details after the amend.
        assertNotNull(cp().getCity("cityId:current", true));
    }
}
