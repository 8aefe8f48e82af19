package com.samsung.android.weather.common.provider.forecast;

import com.samsung.android.weather.common.provider.service.IWeatherServiceConnection;
import com.samsung.android.weather.common.provider.service.aidl.IWeatherCallback;

import java.util.List;

/**
 * The process's client of the daemon's weather data service. Requests return whether they were
 * accepted; their answers come on the registered IWeatherCallbacks whose filter holds the type.
 * Callbacks and requests given before the service is connected are kept and sent once it is.
 */
public interface ForecastProvider {
    void bind(IWeatherServiceConnection conn);

    void unbind(IWeatherServiceConnection conn);

    void registerCallback(IWeatherCallback callback);

    void unregisterCallback(IWeatherCallback callback);

    void cancelRequest(int type);

    boolean refresh();

    boolean getSearch(String key, String lang);

    boolean getAutoComplete(String key, String lang);

    boolean getLocalWeather(String location, String lang);

    boolean getCurrentLocation(boolean addAfterDetect);

    boolean getBriefData(int dbIndex, String lang, List<String> locations);

    boolean getMarkerData(List<String> locations, String lang);

    boolean getGeoMarkerData(String lat, String lon, String lang);

    boolean getBroadcastData();

    boolean getThemeList(String category, String region, String place);

    boolean getRecommendCities();

    boolean saveRecommendCities();

    boolean createWeatherCityCache();

    boolean sendReportWrongCity(String location, String lat, String lon, String cityName, String correctName,
            String comment);

    boolean getMarketVersion(String packageName);

    String getShowRestoreFilePath();

    boolean isExistWeatherFile(String path);
}
