/*
 * Defines names, flags and numbers used by the weather storage code as public static final
 * constants: the weather database name with its table and column names, two cache switches, a set
 * of integer version thresholds, and the world-city database name with its CMA and WJP table and
 * column names. Every field is a compile-time constant, so javac copies its value into each class
 * that reads it. After a value is edited here, every user must be recompiled, or it keeps the old
 * value. The class holds no state and runs no code.
 */
package com.samsung.android.weather.common;

/**
 * Declares no instance fields and no methods; callers read every constant through the class name.
 */
public class WeatherDBConstants
{
    //define DataBase name
    public static final String DB_NAME_WEATHER = "WeatherClock";

    /**
     * A compile-time constant true; an if statement that tests it is resolved by javac, so
     * flipping it changes which branch is compiled into callers rather than a check made at run
     * time.
     */
    public static final boolean L1_CACHE_ON = true;
    /**
     * Independent of the first cache flag, so either one can be switched off alone.
     */
    public static final boolean L2_CACHE_ON = true;

    //define Weather Data Base columns
    public static final String TABLE_WEATHER_INFO = "TABLE_WEATHER_INFO";

    /**
     * Most values in the weather-info group repeat the constant's own name as their text, so the
     * stored string matches the Java identifier; the one exception in this group is the ten-minute
     * entry below.
     */
    public static final String COL_WEATHER_KEY = "COL_WEATHER_KEY";
    public static final String COL_WEATHER_LOCATION = "COL_WEATHER_LOCATION";
    public static final String COL_WEATHER_TIME = "COL_WEATHER_TIME";
    public static final String COL_WEATHER_UPDATE_TIME = "COL_WEATHER_UPDATE_TIME";
    public static final String COL_WEATHER_THEME_CODE = "COL_WEATHER_THEME_CODE";
    public static final String COL_WEATHER_NAME = "COL_WEATHER_NAME";
    public static final String COL_WEATHER_NAME_ENG = "COL_WEATHER_NAME_ENG";
    public static final String COL_WEATHER_CURRENT_TEMP = "COL_WEATHER_CURRENT_TEMP";
    public static final String COL_WEATHER_HIGH_TEMP = "COL_WEATHER_HIGH_TEMP";
    public static final String COL_WEATHER_LOW_TEMP = "COL_WEATHER_LOW_TEMP";
    public static final String COL_WEATHER_YESTERDAY_HIGH_TEMP = "COL_WEATHER_YESTERDAY_HIGH_TEMP";
    public static final String COL_WEATHER_YESTERDAY_LOW_TEMP = "COL_WEATHER_YESTERDAY_LOW_TEMP";
    public static final String COL_WEATHER_ICON_NUM = "COL_WEATHER_ICON_NUM";
    public static final String COL_WEATHER_CONVERTED_ICON_NUM = "COL_WEATHER_CONVERTED_ICON_NUM";
    public static final String COL_WEATHER_BROADCAST = "COL_WEATHER_BROADCAST";
    public static final String COL_WEATHER_WEATHER_TEXT = "COL_WEATHER_WEATHER_TEXT";
    public static final String COL_WEATHER_STATE = "COL_WEATHER_STATE";
    public static final String COL_WEATHER_STATE_ENG = "COL_WEATHER_STATE_ENG";
    public static final String COL_WEATHER_COUNTRY = "COL_WEATHER_COUNTRY";
    public static final String COL_WEATHER_COUNTRY_ENG = "COL_WEATHER_COUNTRY_ENG";
    public static final String COL_WEATHER_LONGITUDE = "COL_WEATHER_LONGITUDE";
    public static final String COL_WEATHER_LATITUDE = "COL_WEATHER_LATITUDE";
    public static final String COL_WEATHER_HAS_INDEX = "COL_WEATHER_HAS_INDEX";
    public static final String COL_WEATHER_URL = "COL_WEATHER_URL";
    public static final String COL_WEATHER_PRIVACY= "COL_WEATHER_PRIVACY";
    public static final String COL_WEATHER_AQI_INDEX = "COL_WEATHER_AQI_INDEX";
    public static final String COL_WEATHER_FORECAST_TEXT = "COL_WEATHER_FORECAST_TEXT";
    public static final String COL_WEATHER_FEELSLIKE_TEMP = "COL_WEATHER_FEELSLIKE_TEMP";
    public static final String COL_WEATHER_SUNRISE_TIME  = "COL_WEATHER_SUNRISE_TIME";
    public static final String COL_WEATHER_SUNSET_TIME  = "COL_WEATHER_SUNSET_TIME";
    public static final String COL_WEATHER_TIMEZONE  = "COL_WEATHER_TIMEZONE";
    public static final String COL_WEATHER_IS_DAY_OR_NIGHT  = "COL_WEATHER_IS_DAY_OR_NIGHT";
    /**
     * The sixteen names from here through the night hail amount form a grid: four kinds
     * (precipitation, rain, snow, hail) times two measures (probability, amount) times two halves
     * (day, night).
     */
    public static final String COL_WEATHER_DAY_PRECIPITATION_PROBABILITY  = "COL_WEATHER_DAY_PRECIPITATION_PROBABILITY";
    public static final String COL_WEATHER_NIGHT_PRECIPITATION_PROBABILITY  = "COL_WEATHER_NIGHT_PRECIPITATION_PROBABILITY";
    public static final String COL_WEATHER_DAY_RAIN_PROBABILITY  = "COL_WEATHER_DAY_RAIN_PROBABILITY";
    public static final String COL_WEATHER_NIGHT_RAIN_PROBABILITY  = "COL_WEATHER_NIGHT_RAIN_PROBABILITY";
    public static final String COL_WEATHER_DAY_SNOW_PROBABILITY  = "COL_WEATHER_DAY_SNOW_PROBABILITY";
    public static final String COL_WEATHER_NIGHT_SNOW_PROBABILITY  = "COL_WEATHER_NIGHT_SNOW_PROBABILITY";
    public static final String COL_WEATHER_DAY_HAIL_PROBABILITY  = "COL_WEATHER_DAY_HAIL_PROBABILITY";
    public static final String COL_WEATHER_NIGHT_HAIL_PROBABILITY  = "COL_WEATHER_NIGHT_HAIL_PROBABILITY";
    public static final String COL_WEATHER_DAY_PRECIPITATION_AMOUNT  = "COL_WEATHER_DAY_PRECIPITATION_AMOUNT";
    public static final String COL_WEATHER_NIGHT_PRECIPITATION_AMOUNT  = "COL_WEATHER_NIGHT_PRECIPITATION_AMOUNT";
    public static final String COL_WEATHER_DAY_RAIN_AMOUNT  = "COL_WEATHER_DAY_RAIN_AMOUNT";
    public static final String COL_WEATHER_NIGHT_RAIN_AMOUNT  = "COL_WEATHER_NIGHT_RAIN_AMOUNT";
    public static final String COL_WEATHER_DAY_SNOW_AMOUNT  = "COL_WEATHER_DAY_SNOW_AMOUNT";
    public static final String COL_WEATHER_NIGHT_SNOW_AMOUNT  = "COL_WEATHER_NIGHT_SNOW_AMOUNT";
    public static final String COL_WEATHER_DAY_HAIL_AMOUNT  = "COL_WEATHER_DAY_HAIL_AMOUNT";
    public static final String COL_WEATHER_NIGHT_HAIL_AMOUNT  = "COL_WEATHER_NIGHT_HAIL_AMOUNT";
    public static final String COL_WEATHER_IS_DAYLIGHT_SAVING  = "COL_WEATHER_IS_DAYLIGHT_SAVING";
    /**
     * The text differs from the identifier: the constant is spelled TEN_MIN but its value is
     * COL_WEATHER_10MIN, so a search for one spelling will not find the other.
     */
    public static final String COL_WEATHER_TEN_MIN  = "COL_WEATHER_10MIN";
    public static final String COL_WEATHER_ORDER = "COL_WEATHER_ORDER";

    //define Hourly Weather Information Table
    public static final String TABLE_HOURLY_INFO = "TABLE_HOURLY_INFO";
    /**
     * Every hourly value carries the COL_HOURLY_ prefix, so it cannot equal a weather-info or
     * daily name even where the suffix repeats, as with CURRENT_TEMP, ICON_NUM and URL.
     */
    public static final String COL_HOURLY_TIME = "COL_HOURLY_TIME";
    public static final String COL_HOURLY_CURRENT_TEMP = "COL_HOURLY_CURRENT_TEMP";
    public static final String COL_HOURLY_HIGH_TEMP = "COL_HOURLY_HIGH_TEMP";
    public static final String COL_HOURLY_LOW_TEMP = "COL_HOURLY_LOW_TEMP";
    public static final String COL_HOURLY_ICON_NUM = "COL_HOURLY_ICON_NUM";
    public static final String COL_HOURLY_CONVERTED_ICON_NUM = "COL_HOURLY_CONVERTED_ICON_NUM";
    public static final String COL_HOURLY_WEATHER_TEXT = "COL_HOURLY_WEATHER_TEXT";
    public static final String COL_HOURLY_RAIN_PROBABILITY = "COL_HOURLY_RAIN_PROBABILITY";
    public static final String COL_HOURLY_RAIN_PRECIPITATION = "COL_HOURLY_RAIN_PRECIPITATION";
    /**
     * The hourly group adds names the daily group lacks, such as PM25F, humidity, wind direction,
     * wind speed and AQI. The daily group has a single PROBABILITY entry in place of the hourly
     * rain probability and rain precipitation pair.
     */
    public static final String COL_HOURLY_PM25F = "COL_HOURLY_PM25F";
    public static final String COL_HOURLY_HUMIDITY = "COL_HOURLY_HUMIDITY";
    public static final String COL_HOURLY_WIND_DIRECTION = "COL_HOURLY_WIND_DIRECTION";
    public static final String COL_HOURLY_WIND_SPEED = "COL_HOURLY_WIND_SPEED";
    public static final String COL_HOURLY_AQI = "COL_HOURLY_AQI";
    public static final String COL_HOURLY_IS_DAY_OR_NIGHT  = "COL_HOURLY_IS_DAY_OR_NIGHT";
    public static final String COL_HOURLY_URL = "COL_HOURLY_URL";

    //define Daily Weather Information Table
    public static final String TABLE_DAILY_INFO = "TABLE_DAILY_INFO";
    /**
     * Daily values use the COL_DAILY_ prefix, nine names in all.
     */
    public static final String COL_DAILY_TIME = "COL_DAILY_TIME";
    public static final String COL_DAILY_CURRENT_TEMP = "COL_DAILY_CURRENT_TEMP";
    public static final String COL_DAILY_HIGH_TEMP = "COL_DAILY_HIGH_TEMP";
    public static final String COL_DAILY_LOW_TEMP = "COL_DAILY_LOW_TEMP";
    public static final String COL_DAILY_PROBABILITY = "COL_DAILY_PROBABILITY";
    public static final String COL_DAILY_ICON_NUM = "COL_DAILY_ICON_NUM";
    public static final String COL_DAILY_CONVERTED_ICON_NUM = "COL_DAILY_CONVERTED_ICON_NUM";
    public static final String COL_DAILY_WEATHER_TEXT = "COL_DAILY_WEATHER_TEXT";
    public static final String COL_DAILY_URL = "COL_DAILY_URL";

    //define Life Index Table
    public static final String TABLE_LIFE_INDEX_INFO = "TABLE_LIFE_INDEX_INFO";
    public static final String COL_LIFE_INDEX_LEVEL = "COL_LIFE_INDEX_LEVEL";
    public static final String COL_LIFE_INDEX_VALUE = "COL_LIFE_INDEX_VALUE";
    public static final String COL_LIFE_INDEX_TYPE = "COL_LIFE_INDEX_TYPE";
    public static final String COL_LIFE_INDEX_PRIORITY = "COL_LIFE_INDEX_PRIORITY";
    public static final String COL_LIFE_INDEX_TEXT = "COL_LIFE_INDEX_TEXT";
    public static final String COL_LIFE_INDEX_URL = "COL_LIFE_INDEX_URL";
    //define Screen Table
    public static final String TABLE_SCREEN_INFO = "TABLE_SCREEN_INFO";

    /**
     * The screen group declares six names and, unlike the weather, hourly, daily and life-index
     * groups, no URL entry.
     */
    public static final String COL_SCREEN_INDEX = "COL_SCREEN_INDEX";
    public static final String COL_SCREEN_TYPE = "COL_SCREEN_TYPE";
    public static final String COL_SCREEN_FIXED = "COL_SCREEN_FIXED";
    public static final String COL_SCREEN_VISIBLE_STATE = "COL_SCREEN_VISIBLE_STATE";
    public static final String COL_SCREEN_TITLE = "COL_SCREEN_TITLE";
    public static final String COL_SCREEN_SUPPORT_CP = "COL_SCREEN_SUPPORT_CP";


    //Define Setting Table
    public static final String TABLE_SETTING_INFO = "TABLE_SETTING_INFO";

    /**
     * The setting group is the largest after weather info, with 27 names, and all but one repeat
     * the identifier as their text.
     */
    public static final String COL_SETTING_LAST_SEL_LOCATION = "COL_SETTING_LAST_SEL_LOCATION";
    public static final String COL_SETTING_DEFAULT_LOCATION = "COL_SETTING_DEFAULT_LOCATION";
    public static final String COL_SETTING_TEMP_SCALE = "COL_SETTING_TEMP_SCALE";
    public static final String COL_SETTING_S_PLANNER = "COL_SETTING_S_PLANNER";
    public static final String COL_SETTING_WIDGET_COUNT = "COL_SETTING_WIDGET_COUNT";
    public static final String COL_SETTING_REFRESH_ENTERING = "COL_SETTING_REFRESH_ENTERING";
    public static final String COL_SETTING_REFRESH_ROAMING = "COL_SETTING_REFRESH_ROAMING";
    public static final String COL_SETTING_NOTIFICATION = "COL_SETTING_NOTIFICATION";
    public static final String COL_SETTING_NOTIFICATION_SET_TIME = "COL_SETTING_NOTIFICATION_SET_TIME";
    public static final String COL_SETTING_WIDGET_BACKGROUND = "COL_SETTING_WIDGET_BACKGROUND";
    public static final String COL_SETTING_AUTO_SCROLL = "COL_SETTING_AUTO_SCROLL";
    public static final String COL_SETTING_AUTO_REFRESH_TIME = "COL_SETTING_AUTO_REFRESH_TIME";
    public static final String COL_SETTING_AUTO_REF_NEXT_TIME = "COL_SETTING_AUTO_REF_NEXT_TIME";
    /**
     * The value drops the COL_SETTING_ prefix that the identifier carries, so it is
     * DAEMON_DIVISION_CHECK; code that matches on the prefixed form would not find it.
     */
    public static final String COL_SETTING_DAEMON_DIVISION_CHECK = "DAEMON_DIVISION_CHECK";
    public static final String COL_SETTING_INITIAL_CP_TYPE = "COL_SETTING_INITIAL_CP_TYPE";
    public static final String COL_SETTING_CURRENT_LOCATION_ERROR = "COL_SETTING_CURRENT_LOCATION_ERROR";
    public static final String COL_SETTING_LOCATION_SERVICES = "COL_SETTING_LOCATION_SERVICES";
    public static final String COL_SETTING_SHOW_WLAN_POPUP = "COL_SETTING_SHOW_WLAN_POPUP";
    public static final String COL_SETTING_SHOW_MOBILE_POPUP = "COL_SETTING_SHOW_MOBILE_POPUP";
    public static final String COL_SETTING_SHOW_USE_LOCATION_POPUP = "COL_SETTING_SHOW_USE_LOCATION_POPUP";
    public static final String COL_SETTING_LAST_UPDATED_TIME_OF_NAME_LIST = "COL_SETTING_LAST_UPDATED_TIME_OF_NAME_LIST";
    public static final String COL_SETTING_PINNED_LOCATION = "COL_SETTING_PINNED_LOCATION";
    public static final String COL_SETTING_LAST_UPDATED_VERSION_OF_NAME_LIST = "COL_SETTING_LAST_UPDATED_VERSION_OF_NAME_LIST";
    public static final String COL_SETTING_CHECK_CURRENT_CITY_LOCATION = "COL_SETTING_CHECK_CURRENT_CITY_LOCATION";
    public static final String COL_SETTING_EDGE_SCREEN = "COL_SETTING_EDGE_SCREEN";
    public static final String COL_SETTING_LOCKSCREEN_AND_S_VIEW_COVER = "COL_SETTING_LOCKSCREEN_AND_S_VIEW_COVER";
    public static final String COL_SETTING_THEME_VERSION = "COL_SETTING_THEME_VERSION";

    /**
     * Holds the same text, AREAID, as COL_CITY_CMA_AREAID further down, so the two constants are
     * equal as strings even though one is named for the map and the other for the city list.
     */
    public static final String COL_MAP_CMA_AREAID = "AREAID";

    /**
     * Six names in pairs by suffix, two each for text, int and float, with no table-specific
     * prefix.
     */
    public static final String COL_RESERVE_TXT_ONE = "COL_RESERVE_TXT_ONE";
    public static final String COL_RESERVE_TXT_TWO = "COL_RESERVE_TXT_TWO";
    public static final String COL_RESERVE_INT_ONE = "COL_RESERVE_INT_ONE";
    public static final String COL_RESERVE_INT_TWO = "COL_RESERVE_INT_TWO";
    public static final String COL_RESERVE_FLOAT_ONE = "COL_RESERVE_FLOAT_ONE";
    public static final String COL_RESERVE_FLOAT_TWO = "COL_RESERVE_FLOAT_TWO";

    /**
     * These thresholds ascend, so a version at or above a later threshold also passes every
     * earlier one; for example, 38 is at least 10, 31, 36 and 37 but below 40.
     */
    public static final int VERSION_CHANGE_TO_M = 10;
    public static final int VERSION_CHANGE_TO_TWC = 31;
    public static final int VERSION_CHANGE_TO_WCN = 36;
    public static final int VERSION_CHANGE_WARNING_POPUP = 37;
    public static final int VERSION_CHANGE_SHOW_POPUP = 38;
    public static final int VERSION_CHANGE_WNI_THEME_PARAM = 40;

    /**
     * Unlike DB_NAME_WEATHER, this value includes the .db extension, so the two database names
     * differ in form as well as in base name.
     */
    public static final String DB_NAME_WORLD_CITY = "WeatherWorldCity.db";

    /**
     * The CMA city-list values drop the COL_ prefix and use short upper-case words. Province, name
     * and country each come as a pair, one ending in CN and one in EN, for example PROVCN and
     * PROVEN.
     */
    public static final String TABLE_CITY_LIST_CMA            = "CMA_CITY_LIST";
    public static final String COL_CITY_CMA_AREAID         = "AREAID";
    public static final String COL_CITY_CMA_PROV_CN        = "PROVCN";
    public static final String COL_CITY_CMA_PROV_EN        = "PROVEN";
    public static final String COL_CITY_CMA_NAME_CN        = "NAMECN";
    public static final String COL_CITY_CMA_NAME_EN        = "NAMEEN";
    public static final String COL_CITY_CMA_COUNTRY_CN     = "COUNTRYCN";
    public static final String COL_CITY_CMA_COUNTRY_EN     = "COUNTRYEN";

    /**
     * No column constants carry this table's prefix; the only map-named column is
     * COL_MAP_CMA_AREAID, whose text equals the city list's AREAID.
     */
    public static final String TABLE_MAP_LIST_CMA             = "CMA_MAP_LIST";

    /**
     * Only the table name is declared for the WJP list; no column constants follow it in this
     * class.
     */
    public static final String TABLE_CITY_LIST_WJP            = "WJP_CITY_LIST";
}
