/*
 * Drives the weather settings screens under Robolectric against the content provider and checks
 * that each preference, switch or radio choice writes the expected SettingInfo values, city rows
 * and last selected location. Every test starts from one stored city that setUp also selects.
 * openSettings must run before dropDown, click or openFrom, because those read the mSettings and
 * mFragment it assigns. Sub-screens are reached by clicking a preference and building the activity
 * from the intent the settings screen started. Dialogs, toasts, broadcasts, permissions, SIM state
 * and location fixes are set or read through the Robolectric shadows, and the main looper is idled
 * by hand after each step that posts work.
 */
package com.samsung.android.weather.app.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.SwitchPreference;
import android.telephony.TelephonyManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.samsung.android.weather.R;
import com.samsung.android.weather.common.base.info.SettingInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.provider.ProviderUtil;
import com.samsung.android.weather.common.provider.content.ContentProvider;
import com.samsung.android.weather.common.provider.content.ContentProviderFactory;
import com.samsung.android.weather.common.view.DropDownPreference;
import com.samsung.android.weather.common.weatherdb.WeatherDBReset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * Settings store the unit and the auto-refresh interval (dialog 1012 with a SIM), use current location stores the
 * agreement and finds / removes the current-location city, view in widget stores its choice; then the rules they rest
 * on.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherSettingsTest {
    /**
     * Key of the current-location city; city("current") produces the same key, so the helper and
     * the lookup agree.
     */
    private static final String CURRENT = "cityId:current";
    /**
     * Action of the broadcast the tests expect after any change that affects widgets.
     */
    private static final String WIDGET_UPDATE = "com.sec.android.widgetapp.ap.hero.accuweather.widget.action.APPWIDGET_UPDATE";
    /**
     * One hour in milliseconds (60 × 60 × 1000), the unit for the expected next auto-refresh
     * times.
     */
    private static final long HOUR = 3600000L;

    private Application mApp;
    private ContentProvider mCP;
    /**
     * Both fields stay null until openSettings runs; each test that needs them calls it first.
     */
    private ActivityController<WeatherSettingsActivity> mSettings;
    private WeatherSettingsFragment mFragment;

    /**
     * The seeded city gives turning current location off a selection to fall back to, as
     * useCurrentLocationOnFindsTheCityAndOffRemovesIt checks.
     */
    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mCP = ContentProviderFactory.getProvider(mApp);
        mCP.addCity(city("GB328328"));
        ProviderUtil.setLastSelectLocation(mApp, "cityId:GB328328");
    }

    @After
    public void tearDown() throws Exception {
        WeatherDBReset.reset();
    }

    /**
     * With a SIM ready, a unit choice is written at once, but an auto-refresh choice waits for the
     * background-data dialog.
     */
    @Test
    public void unitAndAutoRefreshAreStored() {
        setSim(TelephonyManager.SIM_STATE_READY);
        openSettings();
        DropDownPreference unit = dropDown("unit");
        unit.setSelectedItem(1, true);
        // Item 1 of the unit list is stored as temperature scale 0, so list position and stored
        // value differ.
        assertEquals(0, mCP.getSettingInfo().getTempScale());
        assertEquals(mApp.getString(R.string.farenheit), unit.getSummary());

        DropDownPreference refresh = dropDown("autorefresh");
        refresh.setSelectedItem(2, true);
        // Still 0 here: nothing is written until the dialog is answered.
        assertEquals(0, mCP.getSettingInfo().getAutoRefreshTime());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mApp.getString(R.string.data_will_be_transferred_int_the_back_ground), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        SettingInfo setting = mCP.getSettingInfo();
        assertEquals(2, setting.getAutoRefreshTime());
        // Item 2 is the three-hour interval: next time ≈ now + 3 × 3 600 000 + 1 000 = now + 10
        // 801 000 ms, with 5 000 ms of leeway for the test's own run time.
        assertEquals(3 * HOUR + 1000L, setting.getAutoRefNextTime() - System.currentTimeMillis(), 5000);
        assertEquals(mApp.getString(R.string.refresh_time_3h), refresh.getSummary());
    }

    /**
     * Declining leaves auto refresh at 0 with the "none" summary; with the SIM absent the same
     * list writes its choice without asking.
     */
    @Test
    public void autoRefreshDeclinedStaysOffAndWithoutSimIsStoredAtOnce() {
        setSim(TelephonyManager.SIM_STATE_READY);
        openSettings();
        DropDownPreference refresh = dropDown("autorefresh");
        refresh.setSelectedItem(5, true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, mCP.getSettingInfo().getAutoRefreshTime());
        assertEquals(mApp.getString(R.string.refresh_time_none), refresh.getSummary());

        setSim(TelephonyManager.SIM_STATE_ABSENT);
        refresh.setSelectedItem(1, true);
        // The latest dialog is still the declined one, which shows that no new dialog opened
        // without a SIM.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, mCP.getSettingInfo().getAutoRefreshTime());
        // Item 1 is the one-hour interval: next time ≈ now + 3 600 000 + 1 000 ms.
        assertEquals(HOUR + 1000L, mCP.getSettingInfo().getAutoRefNextTime() - System.currentTimeMillis(), 5000);

        // Item 0 turns auto refresh off and also clears the next refresh time to 0.
        refresh.setSelectedItem(0, true);
        assertEquals(0, mCP.getSettingInfo().getAutoRefreshTime());
        assertEquals(0L, mCP.getSettingInfo().getAutoRefNextTime());
    }

    /**
     * The edge package must be installed before openSettings, or the edgescreen switch is not
     * there to click. After one click each, notifications and edge screen are stored as 0 and
     * widget background as 1. The first broadcast sent is the widget update, and the splanner
     * preference is absent.
     */
    @Test
    public void switchesStoreTheirValueAndTheEdgeSwitchNeedsTheEdgePackage() {
        PackageInfo edge = new PackageInfo();
        edge.packageName = "com.samsung.android.app.edge.setting";
        shadowOf(mApp.getPackageManager()).installPackage(edge);
        openSettings();
        assertTrue("the launcher icon shows by default",
                ((SwitchPreference) mFragment.findPreference("setappsicon")).isChecked());
        click("setnotifications");
        click("widgetbackground");
        click("edgescreen");
        SettingInfo setting = mCP.getSettingInfo();
        assertEquals(0, setting.getNotification());
        assertEquals(1, setting.getWidgetBackground());
        assertEquals(0, setting.getEdgeScreen());
        assertEquals(WIDGET_UPDATE, shadowOf(mApp).getBroadcastIntents().get(0).getAction());
        assertNull(mFragment.findPreference("splanner"));
    }

    @Test
    public void useCurrentLocationOnFindsTheCityAndOffRemovesIt() {
        // an earlier refusal turned location services off in the settings
        ProviderUtil.updateLocationService(mApp, 0);
        // Pinned location 1 is seeded too, so switching off can be seen resetting it to 0.
        SettingInfo setting = mCP.getSettingInfo();
        setting.setPinnedLocation(1);
        mCP.setSettingInfo(setting);
        allowLocation();
        openSettings();
        Activity screen = openFrom("setcurrentcity", WeatherSettingsUseCurrentLocation.class);
        assertEquals(mApp.getString(R.string.use_current_location_agree_popup),
                ((TextView) screen.findViewById(R.id.use_current_text)).getText().toString());

        // Turning the switch on stores the agreement (1) at once; the city itself only appears
        // after locate lets the delay pass and delivers a fix.
        screen.findViewById(R.id.switchLayout).performClick();
        assertEquals(1, mCP.getSettingInfo().getShowUseLocationPopup());
        locate();
        assertTrue(mCP.isExistCity(CURRENT));
        assertEquals(CURRENT, mCP.getLastSelectLocation());
        assertEquals("the location icon is drawn as on", 1, mCP.getSettingInfo().getLocationServices());

        // Switching off clears the agreement and the pin, removes the current city, restores the
        // city selected in setUp, shows a toast and relabels the switch.
        screen.findViewById(R.id.switchLayout).performClick();
        setting = mCP.getSettingInfo();
        assertEquals(0, setting.getShowUseLocationPopup());
        assertEquals(0, setting.getPinnedLocation());
        assertFalse(mCP.isExistCity(CURRENT));
        assertEquals("cityId:GB328328", mCP.getLastSelectLocation());
        assertEquals(mApp.getString(R.string.use_current_location_off_alert_popup), ShadowToast.getTextOfLatestToast());
        assertEquals(mApp.getString(R.string.off_text), ((TextView) screen.findViewById(R.id.onoffText)).getText());
    }

    /**
     * Both clicks happen before the looper is advanced, so the pending lookup is dropped and the
     * fix that locate then delivers adds no city.
     */
    @Test
    public void switchingOffWithinTheDelayCancelsTheLookup() {
        allowLocation();
        Activity screen = Robolectric.buildActivity(WeatherSettingsUseCurrentLocation.class).setup().get();
        screen.findViewById(R.id.switchLayout).performClick();
        screen.findViewById(R.id.switchLayout).performClick();
        locate();
        assertFalse(mCP.isExistCity(CURRENT));
        assertEquals(0, mCP.getSettingInfo().getShowUseLocationPopup());
    }

    /**
     * The current-location city is stored up front, so this test chooses current-location-only
     * without calling locate.
     */
    @Test
    public void viewInWidgetStoresItsChoice() {
        WeatherInfo current = city("current");
        // Repeats the key city("current") already set; both are CURRENT.
        current.setKey(CURRENT);
        mCP.addCity(current);
        openSettings();
        Activity screen = openFrom("setviewinwidget", WeatherSettingsViewInWidget.class);

        // Choosing current location only pins it (1), selects CURRENT and sends the widget update.
        screen.findViewById(R.id.current_location_only_layout).performClick();
        assertEquals(1, mCP.getSettingInfo().getPinnedLocation());
        assertEquals(CURRENT, mCP.getLastSelectLocation());
        assertEquals(WIDGET_UPDATE, shadowOf(mApp).getBroadcastIntents().get(0).getAction());

        // Choosing all added cities stores 0 and swaps which radio button is checked.
        screen.findViewById(R.id.all_added_cities_layout).performClick();
        assertEquals(0, mCP.getSettingInfo().getPinnedLocation());
        assertTrue(((RadioButton) screen.findViewById(R.id.all_added_cities_btn)).isChecked());
        assertFalse(((RadioButton) screen.findViewById(R.id.current_location_only_btn)).isChecked());

        // The settings summary is checked after the settings screen goes through pause and resume.
        mSettings.pause().resume();
        assertEquals(mApp.getString(R.string.all_added_cities), mFragment.findPreference("setviewinwidget").getSummary());
    }

    @Test
    public void currentLocationOnlyTheFirstTimeAsksConsentAndPermissionThenLooksItUp() {
        allowLocation();
        // Revokes both permissions that allowLocation granted, while location and GPS stay
        // enabled.
        shadowOf(mApp).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<WeatherSettingsViewInWidget> controller =
                Robolectric.buildActivity(WeatherSettingsViewInWidget.class).setup();
        Activity screen = controller.get();
        screen.findViewById(R.id.current_location_only_layout).performClick();
        // Accepting the consent dialog leads to a permission request with fine location first, and
        // the pin stays 0 while permission is missing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, mCP.getSettingInfo().getPinnedLocation());

        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // After the grant, a pause/resume cycle lets the screen go on to the lookup; locate then
        // adds the city, sets the pin to 1 and sends the widget update as the latest broadcast.
        controller.pause().resume();
        locate();
        assertTrue(mCP.isExistCity(CURRENT));
        assertEquals(1, mCP.getSettingInfo().getPinnedLocation());
        assertTrue(((RadioButton) screen.findViewById(R.id.current_location_only_btn)).isChecked());
        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        assertEquals(WIDGET_UPDATE, sent.get(sent.size() - 1).getAction());
    }

    private void openSettings() {
        mSettings = Robolectric.buildActivity(WeatherSettingsActivity.class).setup();
        // Idles the main looper before the fragment is looked up in R.id.container.
        idle();
        mFragment = (WeatherSettingsFragment) mSettings.get().getFragmentManager().findFragmentById(R.id.container);
    }

    private DropDownPreference dropDown(String key) {
        return (DropDownPreference) mFragment.findPreference(key);
    }

    private void click(String key) {
        mFragment.findPreference(key).performClick(mFragment.getPreferenceScreen());
    }

    private <T extends Activity> T openFrom(String key, Class<T> screen) {
        click(key);
        Intent next = shadowOf(mSettings.get()).getNextStartedActivity();
        // Fails early if the preference started a different screen than the caller expects.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Building from the started intent passes its extras on to the new activity.
        T activity = Robolectric.buildActivity(screen, next).setup().get();
        idle();
        return activity;
    }

    /**
     * Grants both location permissions and enables location with the GPS provider, which is the
     * provider the fix in locate uses.
     */
    private void allowLocation() {
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The switch-on delay passes, the lookup starts and the device reports a fix near Paris. */
    private void locate() {
        // Advances the main looper 150 ms so the posted switch-on delay can run, then idles before
        // the fix arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
    }

    /**
     * The auto-refresh tests switch between READY, where a dialog is shown, and ABSENT, where the
     * choice is stored at once.
     */
    private void setSim(int state) {
        shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(state);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The key is "cityId:" plus the argument, and both location and name take the argument
     * unchanged.
     */
    private static WeatherInfo city(String location) {
        WeatherInfo info = new WeatherInfo();
        info.setKey("cityId:" + location);
        info.setLocation(location);
        info.setName(location);
        return info;
    }
}
