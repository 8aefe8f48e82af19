package com.sec.android.daemonapp.service;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.samsung.android.weather.common.WeatherDataServiceConstant.TYPE;
import com.samsung.android.weather.common.base.info.BaseInfo;
import com.samsung.android.weather.common.base.info.BriefInfo;
import com.samsung.android.weather.common.base.info.BroadCastInfo;
import com.samsung.android.weather.common.base.info.DailyInfo;
import com.samsung.android.weather.common.base.info.HourlyInfo;
import com.samsung.android.weather.common.base.info.LifeIndexInfo;
import com.samsung.android.weather.common.base.info.RecommendInfo;
import com.samsung.android.weather.common.base.info.ReportWrongCityInfo;
import com.samsung.android.weather.common.base.info.SearchInfo;
import com.samsung.android.weather.common.base.info.ThemeInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.location.IWeatherLocationListener;
import com.samsung.android.weather.common.location.requester.LocationRequester;
import com.samsung.android.weather.common.location.requester.LocationRequesterFactory;
import com.samsung.android.weather.common.network.response.gson.etc.UpdateCheckData;
import com.samsung.android.weather.common.provider.content.ContentProvider;
import com.samsung.android.weather.common.provider.content.ContentProviderFactory;
import com.samsung.android.weather.common.provider.service.aidl.IWeatherCallback;
import com.samsung.android.weather.common.provider.service.aidl.IWeatherDataService;
import com.samsung.android.weather.common.provider.service.aidl.WeatherCallbackFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for the daemon app's (com.sec.android.daemonapp) weather data service, the other app
 * that the weather app binds through ForecastProvider for everything that needs the weather
 * server. It answers from the small data file weather_data.json beside this file (cities per
 * region with their weather, KOR themes and broadcasts, recommended cities, store versions), writes
 * refreshed and detected cities into the database through the shared common code, and gives every
 * answer later on the main thread, to the registered callbacks whose filter holds its type.
 * Errors are numeric strings: 1404 nothing found, 1403 no location permission, 1408 no location
 * fix in time.
 */
public class WeatherDataService extends Service {
    private static final String LOG_TAG = "DaemonDataService";

    static final String DATA_FILE = "stubs/com/sec/android/daemonapp/service/weather_data.json";

    static final String ERROR_NOT_FOUND = "1404";
    static final String ERROR_NO_PERMISSION = "1403";
    static final String ERROR_NO_LOCATION = "1408";

    private static final String KEY_PREFIX = "cityId:";
    private static final String KEY_CURRENT = "cityId:current";
    private static final long HOUR = 60 * 60 * 1000L;

    private final RemoteCallbackList<IWeatherCallback> mCallbacks = new RemoteCallbackList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Bundle> mReports = new ArrayList<>();
    private JSONObject mData;
    private LocationRequester mRequester;

    private final IWeatherDataService.Stub mBinder = new IWeatherDataService.Stub() {
        @Override
        public void registerCallback(IWeatherCallback callback) {
            mCallbacks.register(callback);
        }

        @Override
        public void unregisterCallback(IWeatherCallback callback) {
            mCallbacks.unregister(callback);
        }

        @Override
        public void cancelRequest(int type) {
            mHandler.removeMessages(type);
            if (type == TYPE.CURRENTLOC.ordinal() && mRequester != null) {
                mRequester.removeUpdates();
                mRequester = null;
            }
        }

        @Override
        public boolean refresh() {
            return post(TYPE.REFRESH, () -> doRefresh());
        }

        @Override
        public boolean getSearch(final String key, String lang) {
            return post(TYPE.SEARCH, () -> doSearch(TYPE.SEARCH, key, false));
        }

        @Override
        public boolean getAutoComplete(final String key, String lang) {
            return post(TYPE.AUTOCOMPLETE, () -> doSearch(TYPE.AUTOCOMPLETE, key, true));
        }

        @Override
        public boolean getLocalWeather(final String location, String lang) {
            return post(TYPE.LOCAL, () -> {
                JSONObject city = findCity(location);
                if (city == null) {
                    error(TYPE.LOCAL, ERROR_NOT_FOUND);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("info", toWeatherInfo(city));
                    answer(TYPE.LOCAL, bundle);
                }
            });
        }

        @Override
        public boolean getCurrentLocation(final boolean addAfterDetect) {
            return post(TYPE.CURRENTLOC, () -> doCurrentLocation(addAfterDetect));
        }

        @Override
        public boolean getBriefData(int dbIndex, String lang, List<String> locations) {
            return postBriefList(TYPE.BRIEFDATA, locations);
        }

        @Override
        public boolean getMarkerData(List<String> locations, String lang) {
            return postBriefList(TYPE.MARKERDATA, locations);
        }

        @Override
        public boolean getGeoMarkerData(final String lat, final String lon, String lang) {
            return post(TYPE.GEOMARKERDATA, () -> {
                Bundle bundle = new Bundle();
                bundle.putParcelable("info", toBriefInfo(nearestCity(Double.parseDouble(lat), Double.parseDouble(lon))));
                answer(TYPE.GEOMARKERDATA, bundle);
            });
        }

        @Override
        public boolean getBroadcastData() {
            return post(TYPE.BROADCASTLIST, () -> {
                ArrayList<BroadCastInfo> list = new ArrayList<>();
                JSONArray broadcasts = data().optJSONArray("broadcasts");
                for (int i = 0; i < broadcasts.length(); i++) {
                    JSONObject item = broadcasts.optJSONObject(i);
                    if (region().equals(item.optString("region"))) {
                        BroadCastInfo info = new BroadCastInfo();
                        info.setTitle(item.optString("title"));
                        info.setCategory(item.optString("category"));
                        info.setImage(item.optString("image"));
                        info.setVodUrl(item.optString("vodUrl"));
                        list.add(info);
                    }
                }
                if (list.isEmpty()) {
                    error(TYPE.BROADCASTLIST, ERROR_NOT_FOUND);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("broadcast_infolist", list);
                    answer(TYPE.BROADCASTLIST, bundle);
                }
            });
        }

        @Override
        public boolean getThemeList(final String category, final String region, String place) {
            return post(TYPE.THEMELIST, () -> doThemeList(category, region));
        }

        @Override
        public boolean getRecommendCities() {
            return post(TYPE.RECOMMEND, () -> {
                ArrayList<RecommendInfo> list = new ArrayList<>();
                JSONArray locations = data().optJSONObject("recommend").optJSONArray(region());
                for (int i = 0; locations != null && i < locations.length(); i++) {
                    JSONObject city = findCity(locations.optString(i));
                    if (city != null) {
                        list.add(fillBase(new RecommendInfo(), city));
                    }
                }
                if (list.isEmpty()) {
                    error(TYPE.RECOMMEND, ERROR_NOT_FOUND);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("infolist", list);
                    answer(TYPE.RECOMMEND, bundle);
                }
            });
        }

        /** The cities of the region are kept in memory once read; this reads them ahead. */
        @Override
        public boolean saveRecommendCities() {
            return mHandler.post(() -> data());
        }

        @Override
        public boolean createWeatherCityCache() {
            return mHandler.post(() -> data());
        }

        @Override
        public boolean sendReportWrongCity(String location, String lat, String lon, String cityName,
                String correctName, String comment) {
            final Bundle report = new Bundle();
            report.putString("location", location);
            report.putString("lat", lat);
            report.putString("lon", lon);
            report.putString("cityName", cityName);
            report.putString("correctName", correctName);
            report.putString("comment", comment);
            return post(TYPE.REPORTWRONGCITY, () -> {
                mReports.add(report);
                ReportWrongCityInfo info = new ReportWrongCityInfo();
                info.setCode("200");
                Bundle bundle = new Bundle();
                bundle.putParcelable("info", info);
                answer(TYPE.REPORTWRONGCITY, bundle);
            });
        }

        @Override
        public boolean getMarketVersion(final String packageName) {
            return post(TYPE.MARKETVERSION, () -> doMarketVersion(packageName));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    // ---- requests

    private void doRefresh() {
        ContentProvider cp = ContentProviderFactory.getProvider(this);
        long now = System.currentTimeMillis();
        for (WeatherInfo stored : cp.getCities(false)) {
            JSONObject city = findCity(stored.getLocation());
            if (city == null) {
                SLog.d(LOG_TAG, "refresh] no data for " + stored.getLocation());
                continue;
            }
            WeatherInfo info = toWeatherInfo(city);
            // the stored city keeps its identity; only its weather is new
            info.setKey(stored.getKey());
            info.setThemeCode(stored.getThemeCode());
            info.setName(stored.getName());
            info.setNameEng(stored.getNameEng());
            info.setState(stored.getState());
            info.setStateEng(stored.getStateEng());
            info.setCountry(stored.getCountry());
            info.setCountryEng(stored.getCountryEng());
            info.setLatitude(stored.getLatitude());
            info.setLongitude(stored.getLongitude());
            info.setUpdateTime(now);
            cp.addCity(info);
        }
        answer(TYPE.REFRESH, new Bundle());
    }

    private void doSearch(TYPE type, String key, boolean prefix) {
        ArrayList<SearchInfo> list = new ArrayList<>();
        String word = key == null ? "" : key.trim().toLowerCase(Locale.ROOT);
        JSONArray cities = data().optJSONArray("cities");
        for (int i = 0; !word.isEmpty() && i < cities.length(); i++) {
            JSONObject city = cities.optJSONObject(i);
            if (!region().equals(city.optString("region"))) {
                continue;
            }
            for (String name : new String[] {city.optString("name"), city.optString("nameEng")}) {
                String n = name.toLowerCase(Locale.ROOT);
                if (prefix ? n.startsWith(word) : n.contains(word)) {
                    list.add(fillBase(new SearchInfo(), city));
                    break;
                }
            }
        }
        // TWC's server reports "nothing found" as error 1404; the others answer an empty list
        if (list.isEmpty() && DeviceUtil.isTWC()) {
            error(type, ERROR_NOT_FOUND);
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("infolist", list);
            answer(type, bundle);
        }
    }

    private void doCurrentLocation(final boolean addAfterDetect) {
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            error(TYPE.CURRENTLOC, ERROR_NO_PERMISSION);
            return;
        }
        if (mRequester != null) {
            mRequester.removeUpdates();
        }
        final LocationRequester requester = LocationRequesterFactory.getInstance(this);
        mRequester = requester;
        requester.requestLocationUpdates(this, new IWeatherLocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (mRequester != requester) {
                    return;
                }
                requester.removeUpdates();
                mRequester = null;
                if (location == null) {
                    error(TYPE.CURRENTLOC, ERROR_NO_LOCATION);
                    return;
                }
                WeatherInfo info = toWeatherInfo(nearestCity(location.getLatitude(), location.getLongitude()));
                info.setKey(KEY_CURRENT);
                info.setLatitude(String.valueOf(location.getLatitude()));
                info.setLongitude(String.valueOf(location.getLongitude()));
                if (addAfterDetect) {
                    ContentProviderFactory.getProvider(WeatherDataService.this).addCity(info);
                }
                Bundle bundle = new Bundle();
                bundle.putParcelable("info", info);
                answer(TYPE.CURRENTLOC, bundle);
            }
        });
    }

    private boolean postBriefList(final TYPE type, final List<String> locations) {
        return post(type, () -> {
            ArrayList<BriefInfo> list = new ArrayList<>();
            for (String location : locations) {
                JSONObject city = findCity(location);
                if (city == null) {
                    error(type, ERROR_NOT_FOUND);
                    return;
                }
                list.add(toBriefInfo(city));
            }
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("infolist", list);
            answer(type, bundle);
        });
    }

    /** Categories; with a category, its regions; with a region too, its places. */
    private void doThemeList(String category, String region) {
        ArrayList<ThemeInfo> list = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        JSONArray themes = data().optJSONArray("themes");
        for (int i = 0; DeviceUtil.isKOR() && i < themes.length(); i++) {
            JSONObject item = themes.optJSONObject(i);
            if (category != null && !category.equals(item.optString("category"))
                    || region != null && !region.equals(item.optString("region"))) {
                continue;
            }
            String step = category == null ? item.optString("category")
                    : region == null ? item.optString("region") : item.optString("themeCode");
            if (seen.contains(step)) {
                continue;
            }
            seen.add(step);
            ThemeInfo info = new ThemeInfo();
            info.setCategory(item.optString("category"));
            info.setCategoryEng(item.optString("categoryEng"));
            if (category != null) {
                info.setRegion(item.optString("region"));
                info.setRegionEng(item.optString("regionEng"));
            }
            if (region != null) {
                info.setPlace(item.optString("place"));
                info.setPlaceEng(item.optString("placeEng"));
                info.setThemeCode(item.optString("themeCode"));
                info.setLocationId(item.optString("location"));
                info.setLatitude(item.optString("lat"));
                info.setLongitude(item.optString("lon"));
            }
            list.add(info);
        }
        if (list.isEmpty()) {
            error(TYPE.THEMELIST, ERROR_NOT_FOUND);
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("theme_infolist", list);
            answer(TYPE.THEMELIST, bundle);
        }
    }

    /** Result code 0: the store has no such app; 1: no newer version; 2: update available. */
    private void doMarketVersion(String packageName) {
        JSONObject app = null;
        JSONArray apps = data().optJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            if (apps.optJSONObject(i).optString("package").equals(packageName)) {
                app = apps.optJSONObject(i);
            }
        }
        String code = "0";
        if (app != null) {
            long installed = 0;
            try {
                installed = getPackageManager().getPackageInfo(packageName, 0).getLongVersionCode();
            } catch (PackageManager.NameNotFoundException e) {
                SLog.d(LOG_TAG, "market] not installed " + packageName);
            }
            code = Long.parseLong(app.optString("versionCode")) > installed ? "2" : "1";
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("version", new UpdateCheckData(packageName, code, app == null ? "no such app" : "ok",
                app == null ? "" : app.optString("versionCode"), app == null ? "" : app.optString("versionName")));
        answer(TYPE.MARKETVERSION, bundle);
    }

    // ---- answers

    private boolean post(TYPE type, Runnable work) {
        Message msg = Message.obtain(mHandler, work);
        msg.what = type.ordinal();
        return mHandler.sendMessage(msg);
    }

    private void answer(TYPE type, Bundle bundle) {
        bundle.putInt("request_type", type.ordinal());
        deliver(type, null, bundle);
    }

    private void error(TYPE type, String code) {
        Bundle bundle = new Bundle();
        bundle.putInt("request_type", type.ordinal());
        deliver(type, code, bundle);
    }

    private void deliver(TYPE type, String error, Bundle bundle) {
        int count = mCallbacks.beginBroadcast();
        try {
            for (int i = 0; i < count; i++) {
                IWeatherCallback callback = mCallbacks.getBroadcastItem(i);
                try {
                    WeatherCallbackFilter filter = callback.getFilter();
                    if (filter == null || !filter.hasType(type.ordinal())) {
                        continue;
                    }
                    // each callback gets its own copy, as each would across processes
                    if (error == null) {
                        callback.onResponse(new Bundle(bundle));
                    } else {
                        callback.onErrorResponse(error, new Bundle(bundle));
                    }
                } catch (RemoteException e) {
                    SLog.e(LOG_TAG, "" + e.getLocalizedMessage());
                }
            }
        } finally {
            mCallbacks.finishBroadcast();
        }
    }

    // ---- data

    private JSONObject data() {
        if (mData == null) {
            try {
                File file = new File(System.getProperty("user.dir"), DATA_FILE);
                mData = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("daemon data file " + DATA_FILE, e);
            }
        }
        return mData;
    }

    /** The data file's region for the device's CP. */
    private static String region() {
        if (DeviceUtil.isKOR()) {
            return "KOR";
        } else if (DeviceUtil.isJPN()) {
            return "JPN";
        } else if (DeviceUtil.isCHN()) {
            return "CHN";
        }
        return "GLOBAL";
    }

    private JSONObject findCity(String location) {
        JSONArray cities = data().optJSONArray("cities");
        for (int i = 0; i < cities.length(); i++) {
            if (cities.optJSONObject(i).optString("location").equals(location)) {
                return cities.optJSONObject(i);
            }
        }
        return null;
    }

    /** The city of the device's region nearest to the point. */
    private JSONObject nearestCity(double lat, double lon) {
        JSONObject nearest = null;
        float best = Float.MAX_VALUE;
        float[] distance = new float[1];
        JSONArray cities = data().optJSONArray("cities");
        for (int i = 0; i < cities.length(); i++) {
            JSONObject city = cities.optJSONObject(i);
            if (!region().equals(city.optString("region"))) {
                continue;
            }
            Location.distanceBetween(lat, lon, city.optDouble("lat"), city.optDouble("lon"), distance);
            if (distance[0] < best) {
                best = distance[0];
                nearest = city;
            }
        }
        return nearest;
    }

    private <T extends BaseInfo> T fillBase(T info, JSONObject city) {
        info.setKey(KEY_PREFIX + city.optString("location"));
        info.setLocation(city.optString("location"));
        info.setName(city.optString("name"));
        info.setNameEng(city.optString("nameEng"));
        info.setState(city.optString("state"));
        info.setStateEng(city.optString("stateEng"));
        info.setCountry(city.optString("country"));
        info.setCountryEng(city.optString("countryEng"));
        info.setLatitude(city.optString("lat"));
        info.setLongitude(city.optString("lon"));
        return info;
    }

    private BriefInfo toBriefInfo(JSONObject city) {
        BriefInfo info = fillBase(new BriefInfo(), city);
        JSONObject current = city.optJSONObject("current");
        TimeZone zone = TimeZone.getTimeZone(city.optString("timeZone"));
        long now = System.currentTimeMillis();
        info.setTimeZone(city.optString("timeZone"));
        info.setUrl(data().optString("webUrl") + city.optString("location"));
        info.setCurrentTemp((float) current.optDouble("temp"));
        info.setHighTemp((float) current.optDouble("high"));
        info.setLowTemp((float) current.optDouble("low"));
        info.setIconNum(current.optInt("icon"));
        info.setConvertedIconNum(current.optInt("icon"));
        info.setIsDayOrNight(isDay(now, timeOfDay(zone, now, current.optString("sunrise")),
                timeOfDay(zone, now, current.optString("sunset"))) ? 1 : 0);
        info.setIsAddedLocation(ContentProviderFactory.getProvider(this).isExistCity(info.getKey()));
        return info;
    }

    /** The city's weather now: hourly entries from the current hour, daily ones from today. */
    private WeatherInfo toWeatherInfo(JSONObject city) {
        WeatherInfo info = fillBase(new WeatherInfo(), city);
        JSONObject current = city.optJSONObject("current");
        String url = data().optString("webUrl") + city.optString("location");
        TimeZone zone = TimeZone.getTimeZone(city.optString("timeZone"));
        long now = System.currentTimeMillis();
        long sunrise = timeOfDay(zone, now, current.optString("sunrise"));
        long sunset = timeOfDay(zone, now, current.optString("sunset"));

        info.setTime(now);
        info.setUpdateTime(now);
        info.setTimeZone(city.optString("timeZone"));
        info.setIsDaylightSaving(zone.inDaylightTime(new java.util.Date(now)) ? 1 : 0);
        info.setSunRiseTime(sunrise);
        info.setSunSetTime(sunset);
        info.setIsDayOrNight(3);
        info.setCurrentTemp((float) current.optDouble("temp"));
        info.setFeelsLikeTemp((float) current.optDouble("feelsLike"));
        info.setHighTemp((float) current.optDouble("high"));
        info.setLowTemp((float) current.optDouble("low"));
        info.setYesterdayHighTemp((float) current.optDouble("yesterdayHigh"));
        info.setYesterdayLowTemp((float) current.optDouble("yesterdayLow"));
        info.setIconNum(current.optInt("icon"));
        info.setConvertedIconNum(current.optInt("icon"));
        info.setWeatherText(current.optString("text"));
        info.setAQIIndex(current.optInt("aqi", -1));
        info.setDayRainProbability(current.optInt("rain"));
        info.setDayPrecipitationProbability(current.optInt("rain"));
        info.setNightRainProbability(current.optInt("rain"));
        info.setNightPrecipitationProbability(current.optInt("rain"));
        info.setUrl(url);
        info.setBroadcastUrl(city.optString("broadcastUrl", null));
        info.set10minUrl(city.optString("tenMinUrl", null));

        long hour = now - now % HOUR;
        JSONArray hourly = city.optJSONArray("hourly");
        for (int i = 0; i < hourly.length(); i++) {
            JSONArray h = hourly.optJSONArray(i);
            HourlyInfo item = new HourlyInfo();
            long time = hour + i * HOUR;
            item.setTime(time);
            item.setIsDayOrNight(isDay(time, sunrise, sunset) ? 1 : 0);
            item.setCurrentTemp((float) h.optDouble(0));
            item.setHighTemp((float) h.optDouble(0));
            item.setLowTemp((float) h.optDouble(0));
            item.setIconNum(h.optInt(1));
            item.setConvertedIconNum(h.optInt(1));
            item.setRainProbability(h.optInt(2));
            item.setHumidity(h.optInt(3));
            item.setWindSpeed(h.optInt(4));
            item.setWindDirection(h.optString(5));
            item.setAQI(current.optInt("aqi", -1));
            item.setUrl(url);
            info.getHourlyInfoList().add(item);
        }

        Calendar day = Calendar.getInstance(zone);
        day.setTimeInMillis(now);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        JSONArray daily = city.optJSONArray("daily");
        for (int i = 0; i < daily.length(); i++) {
            JSONArray d = daily.optJSONArray(i);
            DailyInfo item = new DailyInfo();
            item.setTime(day.getTimeInMillis());
            item.setHighTemp((float) d.optDouble(0));
            item.setLowTemp((float) d.optDouble(1));
            item.setIconNum(d.optInt(2));
            item.setConvertedIconNum(d.optInt(2));
            item.setProbability(d.optInt(3));
            item.setUrl(url);
            info.getDailyInfoList().add(item);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }

        JSONArray lifeIndex = city.optJSONArray("lifeIndex");
        for (int i = 0; i < lifeIndex.length(); i++) {
            JSONArray l = lifeIndex.optJSONArray(i);
            LifeIndexInfo item = new LifeIndexInfo();
            item.setType(l.optInt(0));
            item.setValue((float) l.optDouble(1));
            item.setLevel(l.optInt(2));
            item.setText(l.optString(3));
            item.setPriority(l.optInt(4));
            item.setUrl(url);
            info.getLifeIndexInfoList().add(item);
        }
        info.setHasIndex(String.valueOf(!info.getLifeIndexInfoList().isEmpty()));
        return info;
    }

    /** "HH:mm" on the day of time in the zone, as epoch milliseconds. */
    private static long timeOfDay(TimeZone zone, long time, String hhmm) {
        Calendar c = Calendar.getInstance(zone);
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hhmm.substring(0, 2)));
        c.set(Calendar.MINUTE, Integer.parseInt(hhmm.substring(3, 5)));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Whether time falls between a day's sunrise and sunset (compared by time of day). */
    private static boolean isDay(long time, long sunrise, long sunset) {
        long day = 24 * HOUR;
        long t = Math.floorMod(time - sunrise, day);
        return t < Math.floorMod(sunset - sunrise, day);
    }
}
