package com.samsung.android.weather.common.provider.content;

import com.samsung.android.weather.common.base.info.ScreenInfo;
import com.samsung.android.weather.common.base.info.SettingInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;

import java.util.List;

/**
 * The app's access to its weather database: the stored cities with their weather, the detail screen
 * cards and the settings. Not Android's ContentProvider; get the shared one from
 * {@link ContentProviderFactory#getProvider}. Methods that write return 1 on success and -1 on failure.
 */
public interface ContentProvider {

    /**
     * The stored city with this key, or null. With full, its hourly, daily and life index entries too.
     */
    WeatherInfo getCity(String key, boolean full);

    /**
     * Every stored city in the user's order; with full, each with its hourly, daily and life index entries.
     */
    List<WeatherInfo> getCities(boolean full);

    int getCityCount();

    boolean isExistCity(String key);

    /**
     * True once ten cities are stored.
     */
    boolean isFull();

    /**
     * Stores the city with its entries, replacing a stored city of the same key in its place; a new
     * city goes last.
     */
    int addCity(WeatherInfo info);

    int removeCity(String key);

    int removeCities(List<WeatherInfo> list);

    /**
     * Stores the order of the given cities as the list holds them.
     */
    int updateChangeOrder(List<WeatherInfo> list);

    /**
     * Stores the order of the given cards as the list holds them; the cards left out keep their places.
     */
    int updateScreenOrder(List<ScreenInfo> list);

    /**
     * The visible detail cards that the current CP supports, in their order.
     */
    List<ScreenInfo> getScreenInfo();

    /**
     * A new copy of the settings, or null when there are none.
     */
    SettingInfo getSettingInfo();

    int setSettingInfo(SettingInfo info);

    /**
     * The key of the city the user last selected.
     */
    String getLastSelectLocation();
}
