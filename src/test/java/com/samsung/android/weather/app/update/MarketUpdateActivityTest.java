package com.samsung.android.weather.app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import com.samsung.android.weather.app.common.utils.Utils;
import com.samsung.android.weather.common.marketupdate.WeatherMarketUpdateServiceHelper;
import com.samsung.android.weather.common.network.response.gson.etc.UpdateCheckData;
import com.sec.android.app.samsungapps.downloadservice.SamsungAppsDownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * J22: with the store app present, the check asks the daemon for the store's version of each
 * package; those with a newer one go to the update screen, whose "Update" installs them one after
 * the other through the store's download service. No code of the app starts the check or the
 * screen: the tests do, as that caller would.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketUpdateActivityTest {
    private static final String STORE = "com.sec.android.app.samsungapps";
    private static final String DAEMON = "com.sec.android.daemonapp";

    private Application mApp;
    private WeatherMarketUpdateServiceHelper mHelper;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mHelper = new WeatherMarketUpdateServiceHelper(mApp);
    }

    @Test
    public void newerVersionsInTheStoreAreOfferedAndInstalledThroughIt() {
        SamsungAppsDownloadService store = installStore();
        assertTrue(mHelper.isNeedToCheckUpdate(mApp, false));
        final ArrayList<UpdateCheckData> updates = new ArrayList<>();
        assertTrue(mHelper.checkUpdateVersion(new ArrayList<>(Arrays.asList(mApp.getPackageName(), "com.example.none", DAEMON)),
                list -> updates.addAll(list)));
        idle();
        assertEquals(2, updates.size());
        assertEquals(mApp.getPackageName(), updates.get(0).getAppId());
        assertEquals(DAEMON, updates.get(1).getAppId());

        Activity screen = showUpdateScreen(updates);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1100000", store.getInstalled().get(mApp.getPackageName()));
        assertEquals("1100000", store.getInstalled().get(DAEMON));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void laterWaitsADayUnlessForcedOrBadged() {
        assertFalse(mHelper.isNeedToCheckUpdate(mApp, true));
        installStore();
        Activity screen = showUpdateScreen(new ArrayList<UpdateCheckData>());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());
        assertFalse(mHelper.isNeedToCheckUpdate(mApp, false));
        assertTrue(mHelper.isNeedToCheckUpdate(mApp, true));
        Utils.updateBadgeCount(mApp, 1);
        assertTrue(mHelper.isNeedToCheckUpdate(mApp, false));
    }

    /** The device's part: the store app installed, and binding its download service reaches the stand-in. */
    private SamsungAppsDownloadService installStore() {
        PackageInfo info = new PackageInfo();
        info.packageName = STORE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = STORE;
        shadowOf(mApp.getPackageManager()).installPackage(info);

        ComponentName component = new ComponentName(STORE, STORE + ".downloadservice.SamsungAppsDownloadService");
        Intent intent = new Intent().setComponent(component);
        SamsungAppsDownloadService store = Robolectric.setupService(SamsungAppsDownloadService.class);
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(intent, component, store.onBind(intent));
        return store;
    }

    private Activity showUpdateScreen(ArrayList<UpdateCheckData> updates) {
        Intent intent = new Intent(mApp, MarketUpdateActivity.class).putParcelableArrayListExtra("update_list", updates);
        return Robolectric.buildActivity(MarketUpdateActivity.class, intent).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
