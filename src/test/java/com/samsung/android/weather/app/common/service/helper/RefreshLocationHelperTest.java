/*
 * Drives RefreshServiceHelper and LocationServiceHelper with a built activity as their UI anchor,
 * and records the listeners' callbacks in shared fields. Dialogs the helpers open are answered
 * through ShadowAlertDialog. The main looper is drained so that posted callbacks reach the
 * listeners before anything is asserted. Settings are read back through the content provider, and
 * tearDown resets the weather database so settings written by one test do not carry into the next.
 */
package com.samsung.android.weather.app.common.service.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.TestWeatherApplication;
import com.samsung.android.weather.common.base.info.SettingInfo;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The refresh and location helpers' rules: a refresh with a current-location city goes through the
 * consent gate; a refusal (code 3) turns location services off in the settings and is reported
 * (3001 by the refresh helper); without a network a refresh never reaches the daemon.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestWeatherApplication.class)
public class RefreshLocationHelperTest {
    private Application mApp;
    private ContentProvider mCP;
    /**
     * Error codes from both helpers land here in arrival order, so the first test reads index 0
     * for the refresh helper and index 1 for the location helper.
     */
    private final List<Integer> mErrors = new ArrayList<>();
    /**
     * Set only by the refresh listener's onSuccess.
     */
    private boolean mRefreshed = false;
    /**
     * The anchor ignores progress calls; getUIContext hands the helpers the built activity, which
     * serves as the context for their dialogs.
     */
    private IServiceHelperAnchor mAnchor;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mCP = ContentProviderFactory.getProvider(mApp);
        // setup takes the activity through create, start and resume, so it can host a dialog.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mAnchor = new IServiceHelperAnchor() {
            public void showProgress(int requestType) {
            }

            public void dismissProgress(int requestType) {
            }

            public Activity getUIContext() {
                return activity;
            }
        };
        // Flushes whatever the activity's setup posted, so each test starts with an empty queue.
        idle();
    }

    @After
    public void tearDown() throws Exception {
        // Clears the database after every test, so location-service and popup settings start
        // fresh.
        WeatherDBReset.reset();
    }

    @Test
    public void refusingTheGateTurnsLocationServicesOff() {
        // Location services start on (1), so the refusal's switch to 0 can be observed.
        ProviderUtil.updateLocationService(mApp, 1);
        RefreshServiceHelper refresh = newRefreshHelper();
        // The call returns true before the dialog is answered; the outcome arrives later through
        // the listener.
        assertTrue(refresh.doRefresh(false, true));
        // Pressing the negative button is the refusal.
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        idle();
        // The refresh helper reports the refusal as 3001 and never calls onSuccess.
        assertEquals(3001, (int) mErrors.get(0));
        assertFalse(mRefreshed);
        assertEquals(0, mCP.getSettingInfo().getLocationServices());

        // Location services are switched back on, so the location helper's refusal can be seen
        // turning them off again.
        ProviderUtil.updateLocationService(mApp, 1);
        LocationServiceHelper location = new LocationServiceHelper(mApp);
        location.setAnchor(mAnchor);
        location.findCurrentLocation(new LocationServiceHelper.ILocationListerner() {
            public void onResponse(WeatherInfo info) {
            }

            public void onErrorResponse(int code) {
                mErrors.add(code);
            }
        }, false, true);
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        idle();
        // The location helper reports the same refusal as code 3, and it lands second in mErrors.
        assertEquals(3, (int) mErrors.get(1));
        assertEquals(0, mCP.getSettingInfo().getLocationServices());
    }

    @Test
    public void refreshGoesOnOnceTheGatePasses() {
        SettingInfo setting = mCP.getSettingInfo();
        // The use-location popup is marked as already answered (1). Together with the granted
        // permission and enabled location, the gate is expected to pass without a dialog.
        setting.setShowUseLocationPopup(1);
        mCP.setSettingInfo(setting);
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);

        RefreshServiceHelper refresh = newRefreshHelper();
        assertTrue(refresh.doRefresh(false, true));
        idle();
        // No dialog was shown, and the refresh went straight through to onSuccess.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(mRefreshed);
    }

    @Test
    public void refreshWithoutNetworkShowsToastAndNeverReachesTheDaemon() {
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        RefreshServiceHelper refresh = newRefreshHelper();
        // Without a network, doRefresh returns false at once, and the toast carries the
        // network-unavailable message.
        assertFalse(refresh.doRefresh(false, false));
        idle();
        assertFalse(mRefreshed);
        assertEquals(mApp.getString(R.string.message_network_unavailable), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a refresh helper wired to the shared anchor and to a listener that writes mRefreshed
     * and mErrors.
     */
    private RefreshServiceHelper newRefreshHelper() {
        RefreshServiceHelper helper = new RefreshServiceHelper(mApp);
        helper.setAnchor(mAnchor);
        helper.setListener(new RefreshServiceHelper.IRefreshListerner() {
            public void onSuccess() {
                mRefreshed = true;
            }

            public void onErrorResponse(int code) {
                mErrors.add(code);
            }
        });
        return helper;
    }

    /**
     * If no dialog was shown, getLatestAlertDialog returns null and the button lookup throws, so a
     * missing gate fails the test.
     */
    private static void clickLatestDialog(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
    }

    private static void idle() {
        // Runs every task queued on the main looper, including callbacks the helpers posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
