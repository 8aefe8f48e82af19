/*
 * Every test starts with two saved cities, GB328328 and FR623, each updated at 1000, with FR623
 * last selected. launch builds the splash with the optional extras "needForceRefresh" and
 * "searchlocation" and drains the main looper. The tests then read the splash's toast, its
 * finishing state and the intent it started next. tearDown resets the database so each test starts
 * from the same rows.
 */
package com.samsung.android.weather.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.samsung.android.weather.R;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.provider.ProviderUtil;
import com.samsung.android.weather.common.provider.content.ContentProvider;
import com.samsung.android.weather.common.provider.content.ContentProviderFactory;
import com.samsung.android.weather.common.weatherdb.WeatherDBReset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The launcher entry runs the splash: without the daemon a toast and the end; with it the detail
 * screen of the last selected or the named city, after a refresh when one is forced (which needs a
 * network).
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherLauncherTest {
    /**
     * Compared as a class name string, since the detail class is not imported here.
     */
    private static final String DETAIL = "com.samsung.android.weather.app.detail.DetailActivity";

    private Application mApp;
    private ContentProvider mCP;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mCP = ContentProviderFactory.getProvider(mApp);
        mCP.addCity(city("GB328328"));
        mCP.addCity(city("FR623"));
        // Uses the same "cityId:" plus location form that city() gives each key.
        ProviderUtil.setLastSelectLocation(mApp, "cityId:FR623");
    }

    @After
    public void tearDown() throws Exception {
        WeatherDBReset.reset();
    }

    @Test
    public void withoutTheDaemonTheSplashShowsItsToastAndFinishes() {
        // Removing the daemon's package from the shadow package manager makes the splash run as on
        // a device without the daemon.
        shadowOf(mApp.getPackageManager()).removePackage(TestWeatherApplication.DAEMON_PACKAGE);
        Activity splash = launch(false, null);
        assertEquals(mApp.getString(R.string.deleting_weather_apps_tpop_chn), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void opensTheDetailOfTheLastSelectedOrTheNamedCity() {
        assertDetailStarted("cityId:FR623", launch(false, null));
        // The "searchlocation" extra names GB328328 and takes precedence over the last selected
        // FR623.
        assertDetailStarted("cityId:GB328328", launch(false, "cityId:GB328328"));
    }

    @Test
    public void aForcedRefreshRefreshesFirstAndNeedsANetwork() {
        assertDetailStarted("cityId:FR623", launch(true, null));
        // city() set every update time to 1000, so a larger value shows the forced refresh rewrote
        // each city before the detail screen started.
        for (WeatherInfo info : mCP.getCities(false)) {
            assertTrue(info.getKey(), info.getUpdateTime() > 1000L);
        }

        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so the second forced launch must stop at the
        // network toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity splash = launch(true, null);
        assertEquals(mApp.getString(R.string.message_network_unavailable), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aClosedSplashReleasesTheDataService() {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(mApp, WeatherLauncher.class.getName());
        // setup and the idle let the splash bind the data service first.
        ActivityController<WeatherLauncher> splash = Robolectric.buildActivity(WeatherLauncher.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Terminating the application alone leaves the binding in place; only destroying the
        // splash releases it.
        mApp.onTerminate();
        assertFalse(shadowOf(mApp).getBoundServiceConnections().isEmpty());
        splash.destroy();
        assertTrue(shadowOf(mApp).getBoundServiceConnections().isEmpty());
    }

    private Activity launch(boolean needForceRefresh, String searchLocation) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(mApp, WeatherLauncher.class.getName());
        if (needForceRefresh) {
            intent.putExtra("needForceRefresh", true);
        }
        if (searchLocation != null) {
            intent.putExtra("searchlocation", searchLocation);
        }
        // Idling after setup runs what the splash posted, so the toast or the next started
        // activity is there when launch returns.
        Activity splash = Robolectric.buildActivity(WeatherLauncher.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    private static void assertDetailStarted(String key, Activity splash) {
        // Takes the intent off the splash's queue, so the next launch in the same test reads only
        // its own intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DETAIL, next.getComponent().getClassName());
        assertEquals(key, next.getStringExtra("searchlocation"));
        assertTrue(splash.isFinishing());
    }

    private static WeatherInfo city(String location) {
        WeatherInfo info = new WeatherInfo();
        info.setKey("cityId:" + location);
        info.setLocation(location);
        info.setName(location);
        // Baseline time that the forced refresh test compares against.
        info.setUpdateTime(1000L);
        return info;
    }
}
