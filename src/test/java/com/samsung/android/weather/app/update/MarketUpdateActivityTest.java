/*
 * Runs the app start path under Robolectric: the launcher activity, then the detail screen it
 * starts, which offers MarketUpdateActivity with an "update_list" of UpdateCheckData once the
 * store package and its download service binding are registered. The tests build the update screen
 * from that intent, press its dialog buttons, and then read the installs recorded by the bound
 * download service or ask WeatherMarketUpdateServiceHelper whether a check is due. installStore
 * has to run before launchApp for an offer to appear. setUp stores one city with an update time of
 * 1000.
 */
package com.samsung.android.weather.app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.WeatherLauncher;
import com.samsung.android.weather.app.common.utils.Utils;
import com.samsung.android.weather.app.detail.DetailActivity;
import com.samsung.android.weather.app.setting.WeatherSettingsActivity;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.marketupdate.WeatherMarketUpdateServiceHelper;
import com.samsung.android.weather.common.network.response.gson.etc.UpdateCheckData;
import com.samsung.android.weather.common.provider.content.ContentProvider;
import com.samsung.android.weather.common.provider.content.ContentProviderFactory;
import com.samsung.android.weather.common.weatherdb.WeatherDBReset;
import com.sec.android.app.samsungapps.downloadservice.SamsungAppsDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/**
 * When the app starts (launcher, splash, detail screen) with the store app present, the detail
 * screen asks the daemon for the store's version of this app and the daemon; those with a newer one
 * go to the update screen, whose "Update" installs them one after the other through the store's
 * download service, and whose "Later" keeps the check quiet for a day.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketUpdateActivityTest {
    /**
     * Package of the store app whose download service the update screen binds; DAEMON is the
     * second entry the offer lists.
     */
    private static final String STORE = "com.sec.android.app.samsungapps";
    private static final String DAEMON = "com.sec.android.daemonapp";

    private Application mApp;
    private ContentProvider mCP;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mCP = ContentProviderFactory.getProvider(mApp);
        WeatherInfo info = new WeatherInfo();
        info.setKey("cityId:GB328328");
        info.setLocation("GB328328");
        info.setName("London");
        info.setUpdateTime(1000L);
        mCP.addCity(info);
    }

    @After
    public void tearDown() throws Exception {
        WeatherDBReset.reset();
    }

    /**
     * The offer lists this app first and the daemon second; "Update" installs both in that order,
     * each recorded by the download service with the value "1100000", and the screen then
     * finishes.
     */
    @Test
    public void theAppStartOffersNewerVersionsInTheStoreAndInstallsThemThroughIt() {
        SamsungAppsDownloadService store = installStore();
        Intent offer = shadowOf(launchApp()).getNextStartedActivity();
        assertEquals(MarketUpdateActivity.class.getName(), offer.getComponent().getClassName());
        ArrayList<UpdateCheckData> updates = offer.getParcelableArrayListExtra("update_list");
        assertEquals(2, updates.size());
        assertEquals(mApp.getPackageName(), updates.get(0).getAppId());
        assertEquals(DAEMON, updates.get(1).getAppId());

        Activity screen = Robolectric.buildActivity(MarketUpdateActivity.class, offer).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1100000", store.getInstalled().get(mApp.getPackageName()));
        assertEquals("1100000", store.getInstalled().get(DAEMON));
        assertTrue(screen.isFinishing());
    }

    /**
     * Without the store package, even a forced check is not due. After "Later", an unforced check
     * is not due and a relaunch starts no offer. A forced check, or a badge count of 1, still
     * makes it due.
     */
    @Test
    public void laterWaitsADayUnlessForcedOrBadgedAndTheAppKeepsItsDataService() {
        WeatherMarketUpdateServiceHelper helper = new WeatherMarketUpdateServiceHelper(mApp);
        assertFalse(helper.isNeedToCheckUpdate(mApp, true));
        installStore();
        DetailActivity detail = launchApp();
        Intent offer = shadowOf(detail).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(MarketUpdateActivity.class, offer).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());
        assertFalse(helper.isNeedToCheckUpdate(mApp, false));
        assertNull(shadowOf(launchApp()).getNextStartedActivity());
        assertTrue(helper.isNeedToCheckUpdate(mApp, true));
        Utils.updateBadgeCount(mApp, 1);
        assertTrue(helper.isNeedToCheckUpdate(mApp, false));

        // the finished checks leave the screens' binding alone: open and close another screen, then refresh
        Robolectric.buildActivity(WeatherSettingsActivity.class).setup().destroy();
        // 30 × 60 × 1000 = 1 800 000 ms ago; the refresh button must then write a newer update
        // time for the city.
        long halfAnHourAgo = System.currentTimeMillis() - 30 * 60 * 1000L;
        WeatherInfo info = mCP.getCity("cityId:GB328328", true);
        info.setUpdateTime(halfAnHourAgo);
        mCP.addCity(info);
        detail.findViewById(R.id.detail_layout_update_button).performClick();
        idle();
        assertTrue(mCP.getCity("cityId:GB328328", true).getUpdateTime() > halfAnHourAgo);
    }

    /** The launcher entry, then the detail screen that the splash starts. */
    private DetailActivity launchApp() {
        // An explicit MAIN/LAUNCHER intent is used so the launcher activity sees a normal app
        // start.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(mApp, WeatherLauncher.class.getName());
        Activity splash = Robolectric.buildActivity(WeatherLauncher.class, launch).setup().get();
        // Idling lets the launcher start the detail screen before the started intent is read.
        idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, next).setup().get();
        // Idling here lets the detail screen run its update check before the caller reads what it
        // started.
        idle();
        return detail;
    }

    /** The device's part: the store app installed, and binding its download service reaches the stand-in. */
    private SamsungAppsDownloadService installStore() {
        PackageInfo info = new PackageInfo();
        info.packageName = STORE;
        // The package is given an ApplicationInfo with the same package name as well as the
        // PackageInfo name.
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = STORE;
        shadowOf(mApp.getPackageManager()).installPackage(info);

        ComponentName component = new ComponentName(STORE, STORE + ".downloadservice.SamsungAppsDownloadService");
        Intent intent = new Intent().setComponent(component);
        SamsungAppsDownloadService store = Robolectric.setupService(SamsungAppsDownloadService.class);
        // Binding this component now yields the binder of the service built above, whose
        // getInstalled map the tests read.
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(intent, component, store.onBind(intent));
        return store;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
