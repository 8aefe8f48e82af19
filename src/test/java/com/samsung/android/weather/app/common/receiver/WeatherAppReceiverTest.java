/*
 * Checks the app's manifest-declared receivers by resolving each intent against the package
 * manager and calling every matching receiver directly, as the system would. After each delivery
 * the main looper is drained, so work the receivers post to the main thread has finished before
 * anything is checked. The tests then look at what the receivers left behind: the next started
 * activity, the broadcasts the application sent, the files directory, shared preferences, and
 * whether a kill was recorded for this process. The send and sent helpers are shared by all four
 * tests.
 */
package com.samsung.android.weather.app.common.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;

import com.samsung.android.weather.common.base.preferences.WeatherSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The system's broadcasts reach WeatherAppReceiver through its manifest filters. The daemon's removal
 * asks to remove this app; the daemon's data cleared updates the widgets, wipes this app's data and
 * ends the process; this app's update resets the badge; the launcher's easy mode sets the widget
 * mode. Anything else, a locale change among them, is left alone.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherAppReceiverTest {
    /**
     * Data URI of the package the receiver reacts to; the last test sends the same actions for
     * another package URI, and those must be ignored.
     */
    private static final String DAEMON = "package:com.sec.android.daemonapp";
    /**
     * The data-cleared test expects this action among the sent broadcasts, and the last test
     * expects it to be absent.
     */
    private static final String WIDGET_UPDATE = "com.sec.android.widgetapp.ap.hero.accuweather.widget.action.APPWIDGET_UPDATE";

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void theDaemonRemovedAsksToRemoveThisApp() throws Exception {
        // There is no EXTRA_REPLACING extra here, so this counts as a real removal rather than an
        // update; compare the first send in the last test.
        send(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse(DAEMON)));
        Intent started = shadowOf(mApp).getNextStartedActivity();
        // The started activity must be a delete request whose data is this app's own package URI,
        // built from getPackageName.
        assertEquals(Intent.ACTION_DELETE, started.getAction());
        assertEquals("package:" + mApp.getPackageName(), started.getDataString());
    }

    @Test
    public void theDaemonsDataClearedUpdatesWidgetsWipesDataAndEnds() throws Exception {
        // A file created before the broadcast; its disappearance afterwards is the evidence that
        // the app's data was wiped.
        File file = new File(mApp.getFilesDir(), "kept");
        // createNewFile returns false when the file already exists, so this also catches a file
        // left over from an earlier run.
        assertTrue(file.createNewFile());
        send(new Intent(Intent.ACTION_PACKAGE_DATA_CLEARED, Uri.parse(DAEMON)));
        assertTrue(sent().contains(WIDGET_UPDATE));
        assertFalse(file.exists());
        // ShadowProcess records the kill request instead of ending the JVM, so the test can check
        // it afterwards.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void anUpdateResetsTheBadgeAndEasyModeSetsTheWidgetMode() throws Exception {
        // A nonzero count is set first so that the reset to 0 can be observed.
        WeatherSharedPreferences.setMarketUpdateBadgeCount(mApp, 2);
        send(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals(0, WeatherSharedPreferences.getMarketUpdateBadgeCount(mApp));
        assertTrue(sent().contains("android.intent.action.BADGE_COUNT_UPDATE"));
        // The update date must have been stamped with a positive value.
        assertTrue(WeatherSharedPreferences.getUpdateDatePreference(mApp) > 0);

        send(new Intent("com.samsung.launcher.action.EASY_MODE_CHANGE").putExtra("easymode", true));
        // easymode true maps to widget mode 4001 and false maps back to 0, so the second send also
        // shows the mode does not stick.
        assertEquals(4001, WeatherSharedPreferences.getWIdgetMode(mApp));
        send(new Intent("com.samsung.launcher.action.EASY_MODE_CHANGE").putExtra("easymode", false));
        assertEquals(0, WeatherSharedPreferences.getWIdgetMode(mApp));
    }

    @Test
    public void anUpdatingDaemonOtherPackagesAndALocaleChangeAreLeftAlone() throws Exception {
        // A removal with EXTRA_REPLACING true belongs to an update of the package and must not
        // trigger the removal request.
        send(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse(DAEMON)).putExtra(Intent.EXTRA_REPLACING, true));
        send(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.other")));
        send(new Intent(Intent.ACTION_PACKAGE_DATA_CLEARED, Uri.parse("package:com.example.other")));
        send(new Intent(Intent.ACTION_LOCALE_CHANGED));
        // One set of checks covers all four sends: none of them may start an activity, send the
        // widget update or kill the process.
        assertNull(shadowOf(mApp).getNextStartedActivity());
        assertFalse(sent().contains(WIDGET_UPDATE));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Delivers the broadcast as the system does: to each receiver whose manifest filter matches. */
    private void send(Intent intent) throws Exception {
        // queryBroadcastReceivers matches the manifest filters, so a receiver whose filter lacks
        // the action never gets the intent; each match is created by reflection through its
        // no-argument constructor.
        for (ResolveInfo receiver : mApp.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(mApp, intent);
        }
        // Drains the main looper so that anything the receivers posted runs before control returns
        // to the test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects the actions of every broadcast the application has sent so far, in order. The list
     * accumulates within a test, so a check that an action is absent covers every earlier send in
     * that test.
     */
    private List<String> sent() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }
}
