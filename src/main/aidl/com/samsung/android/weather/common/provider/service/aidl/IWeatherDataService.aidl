package com.samsung.android.weather.common.provider.service.aidl;

import com.samsung.android.weather.common.provider.service.aidl.IWeatherCallback;

/**
 * The daemon's weather data service. Each request returns whether it was accepted; its answer
 * comes later on the registered callbacks.
 */
interface IWeatherDataService {
    void registerCallback(IWeatherCallback callback);
    void unregisterCallback(IWeatherCallback callback);
    void cancelRequest(int type);

    boolean refresh();
    boolean getSearch(String key, String lang);
    boolean getAutoComplete(String key, String lang);
    boolean getLocalWeather(String location, String lang);
    boolean getCurrentLocation(boolean addAfterDetect);
    boolean getBriefData(int dbIndex, String lang, in List<String> locations);
    boolean getMarkerData(in List<String> locations, String lang);
    boolean getGeoMarkerData(String lat, String lon, String lang);
    boolean getBroadcastData();
    boolean getThemeList(String category, String region, String place);
    boolean getRecommendCities();
    boolean saveRecommendCities();
    boolean createWeatherCityCache();
    boolean sendReportWrongCity(String location, String lat, String lon, String cityName, String correctName, String comment);
    boolean getMarketVersion(String packageName);
}
