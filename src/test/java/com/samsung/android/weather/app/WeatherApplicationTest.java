/*
 * Checks what the application asks the daemon for each time its data service connects. The test
 * takes the one ServiceConnection bound at startup and calls onServiceConnected itself with a
 * binder whose proxy records each IWeatherDataService method name and then forwards the call to a
 * real WeatherDataService binder. mReceived is shared by the proxy and the test and is cleared
 * before each connection. tearDown clears the fake CP and resets the database for the next test.
 */
package com.samsung.android.weather.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Looper;

import com.samsung.android.weather.common.base.features.WeatherCscFeature;
import com.samsung.android.weather.common.provider.service.aidl.IWeatherDataService;
import com.samsung.android.weather.common.weatherdb.WeatherDBReset;
import com.sec.android.daemonapp.service.WeatherDataService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The started application has bound the data service; each time it connects, the application
 * asks the daemon for the city cache and the recommended cities that the region calls for.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherApplicationTest {
    /**
     * Filled by the recording proxy in call order and read by connect.
     */
    private final List<String> mReceived = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        WeatherCscFeature.setFakeCP(null);
        WeatherDBReset.reset();
    }

    @Test
    public void onConnectionTheDaemonReceivesWhatTheRegionCallsFor() {
        Application app = RuntimeEnvironment.getApplication();
        List<ServiceConnection> bound = shadowOf(app).getBoundServiceConnections();
        // Application startup bound exactly one connection, and all three connections below reuse
        // it.
        assertEquals(1, bound.size());

        // No CP gives no requests, KOR gives only saveRecommendCities, and JPN gives both in this
        // order.
        assertEquals("[]", connect(bound.get(0), null));
        assertEquals("[saveRecommendCities]", connect(bound.get(0), "KOR"));
        assertEquals("[createWeatherCityCache, saveRecommendCities]", connect(bound.get(0), "JPN"));
    }

    /** The daemon's service connects (again) on the given CP; gives what reached the stand-in. */
    private String connect(ServiceConnection conn, String cp) {
        WeatherCscFeature.setFakeCP(cp);
        mReceived.clear();
        // Each call hands the same connection a new binder, as a reconnect would.
        conn.onServiceConnected(new ComponentName("com.sec.android.daemonapp", WeatherDataService.class.getName()),
                recordingDaemon());
        // Requests the application posts to the main looper reach the recorder only after this
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
        return mReceived.toString();
    }

    /** The stand-in's binder, noting the name of each request before the stand-in takes it. */
    private Binder recordingDaemon() {
        final IWeatherDataService daemon = IWeatherDataService.Stub.asInterface(
                Robolectric.setupService(WeatherDataService.class).onBind(null));
        final Binder binder = new Binder();
        // asBinder is answered with the wrapping binder and is not recorded, so the list holds
        // only real requests. Any other call is forwarded with the same arguments, and its result
        // is passed back.
        IWeatherDataService recorder = (IWeatherDataService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IWeatherDataService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("asBinder")) {
                        return binder;
                    }
                    mReceived.add(method.getName());
                    return method.invoke(daemon, args);
                });
        // attachInterface makes queryLocalInterface on this binder return the recorder, so
        // asInterface on the application's side gets the proxy itself and nothing is parcelled.
        binder.attachInterface(recorder, IWeatherDataService.class.getName());
        return binder;
    }
}
