/*
 * Runs ForecastProvider against the bound weather data service. Cities are stored through the
 * ContentProvider, refreshed through the service, and the answers go back to IWeatherCallback
 * objects that filter by request type. Recorder turns each answer into a string, so a whole
 * sequence can be compared in one assert. Work sent to the main looper runs only when the test
 * idles it, so asserts made before an idle see the state before any answer. tearDown resets the
 * shared database objects so the next test opens its own database.
 */
package com.samsung.android.weather.common.provider.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;

import com.samsung.android.weather.common.WeatherDataServiceConstant.TYPE;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.provider.content.ContentProvider;
import com.samsung.android.weather.common.provider.content.ContentProviderFactory;
import com.samsung.android.weather.common.provider.service.IWeatherServiceConnection;
import com.samsung.android.weather.common.provider.service.aidl.IWeatherCallback;
import com.samsung.android.weather.common.provider.service.aidl.IWeatherDataService;
import com.samsung.android.weather.common.provider.service.aidl.WeatherCallbackFilter;
import com.samsung.android.weather.common.weatherdb.WeatherDBReset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The data path through ForecastProvider to the daemon stand-in: the refresh, queued requests, errors. */
@RunWith(RobolectricTestRunner.class)
public class ForecastProviderTest {
    private Application mApp;
    private ForecastProvider mFP;

    /** Keeps what reaches it: answers as their request_type, errors as "type:code". */
    private static class Recorder extends IWeatherCallback.Stub {
        final List<String> got = new ArrayList<>();
        private final TYPE mType;

        /**
         * mType is the only request type that getFilter lets through to this recorder.
         */
        Recorder(TYPE type) {
            mType = type;
        }

        @Override
        public void onResponse(Bundle b) {
            // request_type is an ordinal into TYPE.values(). For example, the ordinal of REFRESH
            // is recorded as "REFRESH".
            got.add(TYPE.values()[b.getInt("request_type")].name());
        }

        @Override
        public void onErrorResponse(String error, Bundle b) {
            // The error string is appended after a colon, which gives entries such as
            // "LOCAL:1404".
            got.add(TYPE.values()[b.getInt("request_type")].name() + ":" + error);
        }

        @Override
        public WeatherCallbackFilter getFilter() {
            WeatherCallbackFilter filter = new WeatherCallbackFilter();
            filter.addType(mType);
            return filter;
        }
    }

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // The provider is fetched fresh for each test, after the previous test's tearDown has
        // dropped the shared ContentProvider.
        mFP = ForecastProviderFactory.getProvider(mApp);
    }

    @After
    public void tearDown() throws Exception {
        // Closes the shared open helper and drops it, so later tests do not reuse a database from
        // this test's data directory.
        WeatherDBReset.reset();
    }

    /**
     * The temperature -5 and update time 1000 are chosen so that the refresh asserts, temperature
     * above 0 and update time at least the test start, can pass only if the refresh replaced them.
     */
    private static WeatherInfo city(String key, String location) {
        WeatherInfo info = new WeatherInfo();
        info.setKey(key);
        info.setLocation(location);
        info.setName(location);
        info.setCurrentTemp(-5f);
        info.setUpdateTime(1000L);
        return info;
    }

    @Test
    public void refreshUpdatesEveryStoredCityAndAnswersOnlyRefreshCallbacks() {
        ContentProvider cp = ContentProviderFactory.getProvider(mApp);
        cp.addCity(city("cityId:GB328328", "GB328328"));
        cp.addCity(city("cityId:current", "FR623"));
        Recorder refresh = new Recorder(TYPE.REFRESH);
        Recorder search = new Recorder(TYPE.SEARCH);
        mFP.registerCallback(refresh);
        mFP.registerCallback(search);
        // The clock is read before refresh, so every refreshed update time must be at least this
        // value.
        long before = System.currentTimeMillis();

        // refresh only starts the work. The stored cities change only when the looper is idled
        // below.
        assertTrue(mFP.refresh());
        shadowOf(Looper.getMainLooper()).idle();

        // Passing true loads full city details, which includes the hourly lists checked below.
        List<WeatherInfo> cities = cp.getCities(true);
        assertEquals(2, cities.size());
        for (WeatherInfo info : cities) {
            assertTrue(info.getKey(), info.getUpdateTime() >= before);
            assertTrue(info.getKey(), info.getCurrentTemp() > 0);
            assertFalse(info.getKey(), info.getHourlyInfoList().isEmpty());
        }
        // The current-location city comes second, in the order the cities were added.
        assertEquals("cityId:current", cities.get(1).getKey());
        assertEquals("[REFRESH]", refresh.got.toString());
        // The search recorder's filter admits only SEARCH, so the refresh answer must not reach
        // it.
        assertEquals("[]", search.got.toString());
    }

    @Test
    public void aRequestBeforeTheConnectionIsSentOnceConnectedAndAnUnknownCityAnswers1404() {
        final List<String> connected = new ArrayList<>();
        mFP.bind(new IWeatherServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IWeatherDataService service) {
                connected.add(name.getPackageName());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
        Recorder local = new Recorder(TYPE.LOCAL);
        mFP.registerCallback(local);
        // The request is accepted even though the service is not connected yet, so it must be held
        // until the connection is made.
        assertTrue(mFP.getLocalWeather("XX000", "en"));
        // No connection callback has run before the looper is idled.
        assertEquals("[]", connected.toString());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[com.sec.android.daemonapp]", connected.toString());
        // The queued request went out after connecting, and the unknown location "XX000" came back
        // as error 1404.
        assertEquals("[LOCAL:1404]", local.got.toString());
    }
}
