/*
 * Shows the weather app's settings screen as a preference fragment: it loads one of two preference
 * XML layouts based on a stored widget mode, binds every preference it finds to this fragment as
 * listener or drop-down callback, and fills their values from a SettingInfo read through the
 * injected ContentProvider. Each user change mutates the shared mSettingsInfo, writes the whole
 * object back with setSettingInfo, and either finishes the host activity with a -1 result or
 * updates the control and sends an analytics event. The isCreating flag spans onCreate to the
 * first onResume, so values are not loaded twice and auto-refresh selections made during creation
 * are ignored. Preferences that do not apply to the launch extras or installed packages are
 * removed after binding.
 */
package com.samsung.android.weather.app.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.common.utils.Utils;
import com.samsung.android.weather.common.WeatherDataServiceConstant;
import com.samsung.android.weather.common.activity.IActivityVisibleState;
import com.samsung.android.weather.common.base.features.WeatherFloatingFeature;
import com.samsung.android.weather.common.base.info.SettingInfo;
import com.samsung.android.weather.common.base.preferences.WeatherSharedPreferences;
import com.samsung.android.weather.common.base.sa.SAHelper;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.AutoRefreshUtil;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.SurveyUtil;
import com.samsung.android.weather.common.base.utils.Util;
import com.samsung.android.weather.common.provider.content.ContentProvider;
import com.samsung.android.weather.common.provider.forecast.ForecastProvider;
import com.samsung.android.weather.common.view.DropDownPreference;
import com.samsung.android.weather.common.view.dialog.CommonDialog;
import com.samsung.android.weather.common.view.dialog.WeatherDialogInterface;

import java.text.DateFormat;
import java.util.Date;
import com.samsung.android.sem.SemPlatform;

/** 설정 화면의 Fragment
 */
public class WeatherSettingsFragment extends PreferenceFragment
                                     implements IActivityVisibleState,
                                                Preference.OnPreferenceChangeListener,
                                                Preference.OnPreferenceClickListener{

    /**
     * Tag passed to every SLog call in this fragment.
     */
    private final static String LOG_TAG = "SETTING";

    /**
     * Keys must match the preference keys in the XML layouts; findPreference returns null for a
     * key absent from the loaded layout, and every lookup in setView checks for that.
     */
    private final static String KEY_UNIT                 = "unit";
    private final static String KEY_AUTOREFRESH          = "autorefresh";
    private final static String KEY_SET_CURRENT_CITY     = "setcurrentcity";
    private final static String KEY_VIEW_WIDGET          = "setviewinwidget";
    private final static String KEY_SET_EDGE_SCREEN      = "edgescreen";
    private final static String KEY_SET_SPLANNER         = "splanner";
    private final static String KEY_NOTIFICATION         = "setnotifications";
    private final static String KEY_SET_APPS_ICON        = "setappsicon";
    private final static String KEY_SET_WIDGET_BACKGROUND = "widgetbackground";
    private final static String KEY_LONGSHADOW = "longshadow";
    private final static String KEY_LONGSHADOWFPS = "longshadowfps";

    /**
     * Stored by setWeatherDataService together with mCP.
     */
    private ForecastProvider    mFP;
    /**
     * Source and sink of SettingInfo; setValues reloads only when this is set, and getSettingInfo
     * and setSettingInfo call it directly.
     */
    private ContentProvider     mCP;

    /**
     * Preference references bound in setView; cleanResource nulls them, and the calendar and edge
     * switches are also nulled when removed from the screen, so every use checks for null first.
     */
    private DropDownPreference  unit_preferences;
    private DropDownPreference  autorefresh_preferences;
    private Preference  useCurrentCity_preferences;
    private SwitchPreference    edge_preferences;
    private SwitchPreference    splanner_preferences;
    private Preference viewInWidget_preferences;
    private SwitchPreference    mNotificationPreferences;
    private SwitchPreference    appsicon_preferences;
    private SwitchPreference    widgetBackground_preferences;

    /**
     * The "Category2" group that holds the calendar and edge switches; it is looked up again
     * before each removal.
     */
    private PreferenceCategory category2;

    boolean mIsVisible;
    /**
     * 99 means no location change is recorded; onPause reports only a value other than 99 that
     * also differs from location.
     */
    int ch_location = 99;

    /**
     * Shared settings object that every listener mutates and writes back whole; while it is null,
     * each listener returns false without doing anything.
     */
    SettingInfo mSettingsInfo;

    /**
     * Last dialog button id from the auto-refresh confirmation dialog, recorded by
     * setButtenTypeCheck.
     */
    private int CheckType = 0;

    /**
     * Set to 1 by setValues when the location popup flag is 1 and a city with id "cityId:current"
     * exists, otherwise 0.
     */
    int location;

    /**
     * True from onCreate until the first onResume finishes.
     */
    boolean isCreating = false;

    /**
     * Launch intent extras read in init: PACKAGE, SETTING_MODE and from_settings.
     */
    String settingvalue = null;
    String settingMode = null;
    boolean globalSetting = false;

    /**
     * Must run before onCreate for init to load values, because setValues reads settings only when
     * mCP is set.
     */
    public void setWeatherDataService(ForecastProvider forecastProvider,
                                      ContentProvider contentProvider) {
        mFP = forecastProvider;
        mCP = contentProvider;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored widget mode of 4001 selects the easy-remote layout; any other value uses the
        // standard action-bar layout.
        if (WeatherSharedPreferences.getWIdgetMode(getActivity()) == 4001) {
            addPreferencesFromResource(R.xml.menusettings_actionbar_easy_remote);
        } else {
            addPreferencesFromResource(R.xml.menusettings_actionbar);
        }

        // Set before init so that mAutorefreshCallBack returns early for any selection made while
        // setValues(true) builds the screen.
        this.isCreating = true;

        this.setActivityVisibleState(true);

        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the preference references after the framework has torn down the fragment.
        this.cleanResource();
    }

    @Override
    public void onResume() {
        SLog.d(LOG_TAG, "onResume] " + isCreating);
        super.onResume();

        // The first resume after onCreate skips the reload because init has just loaded the
        // values; each later resume reloads them from the provider.
        if(!isCreating) {
            this.setValues(false);
        }
        // Clearing the flag here enables mAutorefreshCallBack from the first resume onward.
        this.isCreating = false;

        this.setActivityVisibleState(true);
    }

    /**
     * Nulls the preference fields so later null checks skip them.
     */
    public void cleanResource() {
        SLog.d(LOG_TAG, "cleanResource is called");
        unit_preferences = null;
        autorefresh_preferences = null;
        useCurrentCity_preferences = null;
        edge_preferences = null;
        splanner_preferences = null;
        appsicon_preferences = null;
        widgetBackground_preferences = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean isActivityVisible() {
        // True after onCreate and onResume, false after onPause.
        return mIsVisible;
    }

    @Override
    public void setActivityVisibleState(boolean onoff) {
        mIsVisible = onoff;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from a launched activity closes this screen as well and passes the same
        // result code to its caller.
        if(resultCode == Activity.RESULT_OK) {
            this.getActivity().setResult(resultCode);
            this.getActivity().finish();
        }

        // Request code 0 rebuilds the screen through init, even when finish was requested just
        // above.
        if (requestCode == 0) {
            init();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Reports the location setting to the host only when a change was recorded (not 99) and it
        // differs from the value loaded in setValues.
        if (ch_location != 99 && location != ch_location) {
            SLog.i(LOG_TAG, "onPause] location setting changed in menusettings");
            Intent intent = new Intent();
            intent.putExtra("flags", ch_location);
            // The host receives result code 19200 with ch_location in the "flags" extra.
            int CURRENT_LOCATION_SETTING_CHANGED = 19200;
            getActivity().setResult(CURRENT_LOCATION_SETTING_CHANGED, intent);
        }
        setActivityVisibleState(false);
    }

    /**
     * The order is required: setView binds the preferences, setValues fills them, and the two
     * removal methods run last because they rely on the fields set by setView and null the ones
     * they remove.
     */
    public void init() {
        settingMode = this.getActivity().getIntent().getStringExtra("SETTING_MODE");
        settingvalue = this.getActivity().getIntent().getStringExtra("PACKAGE");
        globalSetting = this.getActivity().getIntent().getBooleanExtra("from_settings", false);

        setView();
        setValues(true);
        removePreferenceMenu();
        removeShowWeatherInfo();
    }

    /**
     * Category2 stays only when the screen was launched with neither PACKAGE nor SETTING_MODE and
     * the mass feature is off or the device is a tablet; in every other launch the whole category
     * is removed.
     */
    private void removeShowWeatherInfo() {
        PreferenceScreen root = getPreferenceScreen();
        category2 = (PreferenceCategory)findPreference("Category2");

        if (settingvalue == null &&
           settingMode == null &&
           (!WeatherFloatingFeature.getMassFeature() ||
           DeviceUtil.isTablet())) {

           // Under widget mode 4001, the category is dropped if the edge settings package does not
           // cooperate; otherwise only the calendar switch is removed from it.
           if(WeatherSharedPreferences.getWIdgetMode(getActivity()) == 4001) {
               if (!Util.isCooperatePackage(getActivity().getApplicationContext(),
                       "com.samsung.android.app.edge.setting")) {
                   root.removePreference(category2);
               } else if(splanner_preferences != null) {
                   SLog.d(LOG_TAG, "splanner_preferences : " + splanner_preferences);
                   category2 = (PreferenceCategory)findPreference("Category2");
                   category2.removePreference(splanner_preferences);
                   splanner_preferences = null;
               }
           }
        } else {
          // category2 is null when the loaded layout has no "Category2" group, and removal is then
          // skipped.
          if(root != null && category2 != null) {
              root.removePreference(category2);
          }
        }
    }

    /**
     * Every lookup is null-checked so the same method serves both layouts; any
     * NullPointerException is logged, keeping the preferences already bound and skipping the rest.
     */
    private void setView() {
        try{
            appsicon_preferences = (SwitchPreference)findPreference(KEY_SET_APPS_ICON);
            if (appsicon_preferences != null) {
                appsicon_preferences.setTitle(getString(R.string.add_icon_to_app_list));
                getPreferenceScreen().addPreference(appsicon_preferences);
                appsicon_preferences.setOnPreferenceChangeListener(this);
            }

            splanner_preferences = (SwitchPreference)findPreference(KEY_SET_SPLANNER);
            if (splanner_preferences != null) {
                String splanner_name = DeviceUtil.getApplicationLabel(getActivity(), WeatherFloatingFeature.getSamsungCalendarPackageName());
                // Uses the calendar app's label as the title, falling back to a string resource
                // when the label lookup returns null.
                splanner_preferences.setTitle(splanner_name == null ? getString(R.string.menu_settings_calendar) : splanner_name);
                splanner_preferences.setOnPreferenceChangeListener(this);
            }

            unit_preferences = (DropDownPreference)findPreference(KEY_UNIT);
            if(unit_preferences != null) {
                // clearItems keeps items from doubling when init runs again from onActivityResult.
                unit_preferences.clearItems();
                // Position 0 is centigrade and position 1 Fahrenheit; setValues shows position 0
                // when the stored scale equals Util.SCALE_CELSIUS.
                unit_preferences.addItem(getString(R.string.centigrade), 0);
                unit_preferences.addItem(getString(R.string.farenheit), 1);
                unit_preferences.setCallback(mUnitCallBack);
                unit_preferences.setDropDownVerticalOffset(8);
                SemPlatform.semSetSummaryColorToColorPrimaryDark(unit_preferences, true);
            }

            autorefresh_preferences = (DropDownPreference)findPreference(KEY_AUTOREFRESH);
            if (autorefresh_preferences != null) {
                autorefresh_preferences.clearItems();
                // Each item's value equals its position, 0 to 5, and setValues passes the stored
                // auto-refresh time straight in as the position; for example, a stored 2 selects
                // the 3-hour item.
                autorefresh_preferences.addItem(getString(R.string.refresh_time_none), 0);
                autorefresh_preferences.addItem(getString(R.string.refresh_time_hour), 1);
                autorefresh_preferences.addItem(getString(R.string.refresh_time_3h), 2);
                autorefresh_preferences.addItem(getString(R.string.refresh_time_6h), 3);
                autorefresh_preferences.addItem(getString(R.string.refresh_time_12h), 4);
                autorefresh_preferences.addItem(getString(R.string.refresh_time_24h), 5);
                autorefresh_preferences.setCallback(mAutorefreshCallBack);
                autorefresh_preferences.setDropDownVerticalOffset(8);
                SemPlatform.semSetSummaryColorToColorPrimaryDark(autorefresh_preferences, true);
            }

            mNotificationPreferences = (SwitchPreference)findPreference(KEY_NOTIFICATION);

            if (mNotificationPreferences != null) {
                mNotificationPreferences.setOnPreferenceChangeListener(this);
            }

            edge_preferences = (SwitchPreference)findPreference(KEY_SET_EDGE_SCREEN);
            if (edge_preferences != null) {
                edge_preferences.setOnPreferenceChangeListener(this);
            }

            useCurrentCity_preferences = findPreference(KEY_SET_CURRENT_CITY);
            if (useCurrentCity_preferences != null) {
                useCurrentCity_preferences.setOnPreferenceClickListener(this);
                SemPlatform.semSetSummaryColorToColorPrimaryDark(useCurrentCity_preferences, true);
            }

            viewInWidget_preferences = findPreference(KEY_VIEW_WIDGET);
            if (viewInWidget_preferences != null) {
                viewInWidget_preferences.setOnPreferenceClickListener(this);
                SemPlatform.semSetSummaryColorToColorPrimaryDark(viewInWidget_preferences, true);
            }

            widgetBackground_preferences = (SwitchPreference)findPreference(KEY_SET_WIDGET_BACKGROUND);
            if (widgetBackground_preferences != null) {
                widgetBackground_preferences.setOnPreferenceChangeListener(this);
                SemPlatform.semSetSummaryColorToColorPrimaryDark(widgetBackground_preferences, true);
            }
        } catch (NullPointerException e) {
            SLog.e(LOG_TAG, "setView : preference is null\n" + e.getLocalizedMessage());
        }
    }

    /**
     * Reloads mSettingsInfo from mCP when it is set, otherwise keeps the current object, then
     * pushes each field into its preference; isInit is forwarded to the drop-downs'
     * setSelectedPos.
     */
    public void setValues(boolean isInit) {
        SLog.i(LOG_TAG, "setValues - isInit : " + isInit);
        if (mCP != null) {
            mSettingsInfo = this.getSettingInfo();
        }

        if (mSettingsInfo == null) {
            SLog.e(LOG_TAG, "setValues] settingInfo is null");
        } else {
            // Reset on every load, so a city removed since the last load gives 0.
            location = 0;

            if(1 == mSettingsInfo.getShowUseLocationPopup()) {
                location = (mCP.isExistCity("cityId:current") ? 1 : 0);
            }
            int unit = mSettingsInfo.getTempScale();
            int autorefresh = mSettingsInfo.getAutoRefreshTime();

            if (unit_preferences != null) {
                // Any stored scale other than Util.SCALE_CELSIUS shows position 1.
                unit_preferences.setSelectedPos(Util.SCALE_CELSIUS == unit ? 0 : 1, isInit);
            }

            if(autorefresh_preferences != null) {
                autorefresh_preferences.setSelectedPos(autorefresh, isInit);
            }

            // notification
            if(mNotificationPreferences != null) {
                // Flags in SettingInfo are ints where 1 means on; any other value shows the switch
                // off.
                mNotificationPreferences.setChecked(1 == mSettingsInfo.getNotification());
                mNotificationPreferences.setEnabled(true);
            }

            if(appsicon_preferences != null) {
                // The apps-icon state comes from the component's enabled state in the package
                // manager, not from SettingInfo.
                appsicon_preferences.setChecked((Utils.getAppsIcon(getActivity()) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED));
                appsicon_preferences.setEnabled(true);
                appsicon_preferences.setSummary(R.string.dialog_apps_icon_message);
            }

            if(edge_preferences != null) {
                edge_preferences.setChecked(1 == mSettingsInfo.getEdgeScreen());
                edge_preferences.setEnabled(true);
            }

            if(splanner_preferences != null) {
                splanner_preferences.setChecked(1 == mSettingsInfo.getSPlanner());
                splanner_preferences.setEnabled(true);
            }

            if(useCurrentCity_preferences != null) {
                // Only the summary is set here; tapping opens a separate screen through
                // onPreferenceClick.
                if(1 == mSettingsInfo.getShowUseLocationPopup()) {
                    useCurrentCity_preferences.setSummary(R.string.on_text);
                } else {
                    useCurrentCity_preferences.setSummary(R.string.off_text);
                }
            }

            if(viewInWidget_preferences != null) {
                // A pinned-location flag of 1 shows "current location only"; any other value shows
                // "all added cities".
                if(1 == mSettingsInfo.getPinnedLocation()) {
                    viewInWidget_preferences.setSummary(R.string.current_location_only);
                } else {
                    viewInWidget_preferences.setSummary(R.string.all_added_cities);
                }
            }

            if(widgetBackground_preferences != null) {
                // Sets both the summary and the checked state from the same flag.
                if(1 == mSettingsInfo.getWidgetBackground()) {
                    widgetBackground_preferences.setSummary(R.string.on_text);
                    widgetBackground_preferences.setChecked(true);
                } else {
                    widgetBackground_preferences.setSummary(R.string.off_text);
                    widgetBackground_preferences.setChecked(false);
                }
            }
        }
    }

    // Menu setting
    private void removePreferenceMenu() {

        // Removes the calendar switch when the calendar package does not cooperate and the edge
        // switch when the edge settings package does not; nulling each field makes later setValues
        // and removeShowWeatherInfo calls skip it.
        if (!Util.isCooperatePackage(getActivity().getApplicationContext(),
                WeatherFloatingFeature.getSamsungCalendarPackageName())) {
            if(splanner_preferences != null) {
                SLog.d(LOG_TAG, "splanner_preferences : " + splanner_preferences);
                category2 = (PreferenceCategory)findPreference("Category2");
                category2.removePreference(splanner_preferences);
                splanner_preferences = null;
            }
        }

        if (!Util.isCooperatePackage(getActivity().getApplicationContext(), "com.samsung.android.app.edge.setting")) {
            if(edge_preferences != null) {
                SLog.d(LOG_TAG, "edge_preferences : " + edge_preferences);
                category2 = (PreferenceCategory)findPreference("Category2");
                category2.removePreference(edge_preferences);
                edge_preferences = null;
            }
        }

    }

    ///////////////////////////////////////
    // listener
    ///////////////////////////////////////

    /**
     * @category OnPreferenceChangeListener
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returns false in every branch, so the framework neither persists nor applies the new
        // value; each branch sets the checked state itself after a successful write.
        SLog.i(LOG_TAG, "onPreferenceChange");

        // Without loaded settings the change is refused and the switch keeps its state.
        if (mSettingsInfo == null) {
            SLog.d(LOG_TAG, "onPreferenceChange] SettingInfo is null");
            return false;
        }

        if (preference.getKey().equals(KEY_SET_EDGE_SCREEN)) {
            if(preference instanceof SwitchPreference) {
                // The value is computed from the state before the tap: checked gives 0 (turning
                // off), unchecked gives 1; for example, an unchecked switch tapped stores 1 and is
                // then set checked.
                int value = (((SwitchPreference)preference).isChecked()) ? 0 : 1;
                SLog.d(LOG_TAG, "KEY_SET_EDGE_SCREEN value:" + value);

                mSettingsInfo.setEdgeScreen(value);

                // A result of -1 closes the screen with that result, and the switch is left
                // unchanged.
                int result = this.setSettingInfo();
                if(result == -1) {
                    this.getActivity().setResult(result);
                    this.getActivity().finish();
                } else if(value == 1) {
                    ((SwitchPreference)preference).setChecked(true);
                } else {
                    ((SwitchPreference)preference).setChecked(false);
                }

                // The analytics event is sent with the new value even when the write returned -1.
                SAHelper.sendEventLog("900", "9016", "edgescreen", value);
                SAHelper.sendEdgeApp(this.getContext(), (1 == value ? 1 : 0));
            }
        } else if (preference.getKey().equals(KEY_SET_SPLANNER)) {
            if(preference instanceof SwitchPreference) {
                int value = (((SwitchPreference)preference).isChecked()) ? 0 : 1;
                SLog.d(LOG_TAG, "KEY_SET_SPLANNER value:" + value);

                mSettingsInfo.setSPlanner(value);

                int result = this.setSettingInfo();
                if(result == -1) {
                    this.getActivity().setResult(result);
                    this.getActivity().finish();
                } else if(value == 1) {
                    ((SwitchPreference)preference).setChecked(true);
                } else {
                    ((SwitchPreference)preference).setChecked(false);
                }

                SAHelper.sendEventLog("900", "9016", "splanner", value);
                SAHelper.sendSplanner(this.getContext(), (1 == value ? 1 : 0));
            }
        } else if (preference.getKey().equals(KEY_NOTIFICATION)) {
            if(preference instanceof SwitchPreference) {
                int value = (((SwitchPreference)preference).isChecked()) ? 0 : 1;
                // The survey log records the requested value before it is written.
                SurveyUtil.insertLoagWeatherNotfication(this.getActivity().getApplicationContext(), value);
                SLog.d(LOG_TAG, "KEY_NOTIFICATION value:" + value);

                mSettingsInfo.setNotification(value);

                int result = this.setSettingInfo();
                if(result == -1) {
                    this.getActivity().setResult(result);
                    this.getActivity().finish();
                } else if(value == 1) {
                    ((SwitchPreference)preference).setChecked(true);
                } else {
                    ((SwitchPreference)preference).setChecked(false);
                }
            }

            // Reads the stored flag after the branch, so the event runs even when the preference
            // is not a SwitchPreference.
            int saValue = (1 == mSettingsInfo.getNotification() ? 1 : 0);
            SAHelper.sendEventLog("900", "9013", String.valueOf(saValue), 0L);
            SAHelper.sendNotification(this.getContext(), saValue);
        } else if (preference.getKey().equals(KEY_SET_APPS_ICON)) {
            if(preference instanceof SwitchPreference) {
                // The apps icon is not part of SettingInfo; the switch toggles the component's
                // enabled state with DONT_KILL_APP and no write result is checked.
                if(((SwitchPreference)preference).isChecked()) {
                    Utils.setAppsIcon(getActivity(), false, PackageManager.DONT_KILL_APP);
                    ((SwitchPreference)preference).setChecked(false);
                    SAHelper.sendEventLog("900", "9015", String.valueOf(0), 0L);
                    SAHelper.sendAppIcon(this.getContext(), 0);
                } else {
                    Utils.setAppsIcon(getActivity(), true, PackageManager.DONT_KILL_APP);
                    ((SwitchPreference)preference).setChecked(true);
                    SAHelper.sendEventLog("900", "9015", String.valueOf(1), 0L);
                    SAHelper.sendAppIcon(this.getContext(), 1);
                }
            }
        } else if (preference.getKey().equals(KEY_SET_WIDGET_BACKGROUND)) {
            if(preference instanceof SwitchPreference) {
                int value = (((SwitchPreference)preference).isChecked()) ? 0 : 1;
                SLog.d(LOG_TAG, "KEY_SET_WIDGET_BACKGROUND value:" + value);

                mSettingsInfo.setWidgetBackground(value);

                int result = this.setSettingInfo();
                if(result == -1) {
                    this.getActivity().setResult(result);
                    this.getActivity().finish();
                } else {
                    if(value == 1) {
                        ((SwitchPreference)preference).setChecked(true);
                        preference.setSummary(R.string.on_text);
                    } else {
                        ((SwitchPreference)preference).setChecked(false);
                        preference.setSummary(R.string.off_text);
                    }
                    // Widgets are told to refresh only after a successful write.
                    this.getContext().sendBroadcast(new Intent("com.sec.android.widgetapp.ap.hero.accuweather.widget.action.APPWIDGET_UPDATE"));
                }
            }
            int saValue = (1 == mSettingsInfo.getWidgetBackground() ? 1 : 0);
            SAHelper.sendEventLog("900", "9017", String.valueOf(saValue), 0L);
            SAHelper.sendWidgetBackground(this.getContext(), saValue);
        }

        // Always false, as explained at the top of this method.
        return false;
    }

    /**
     * @category OnPreferenceClickListener
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Opens the sub-screen for the tapped preference and returns false; the summaries refresh
        // through setValues on the next resume.
        SLog.d(LOG_TAG, "onPreferenceClick : " + preference.getKey());
        Intent intent;
        if (preference.getKey().equals(KEY_SET_CURRENT_CITY)) {
            intent = new Intent(getActivity(), WeatherSettingsUseCurrentLocation.class);
            // PACKAGE and from_settings are forwarded only when this screen was launched with
            // either of them.
            if (settingvalue != null || globalSetting) {
                intent.putExtra("PACKAGE", settingvalue);
                intent.putExtra("from_settings", globalSetting);
            }
            // SINGLE_TOP with CLEAR_TOP brings an existing instance of the sub-screen forward
            // instead of stacking another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        if (preference.getKey().equals(KEY_VIEW_WIDGET)) {
            intent = new Intent(getActivity(), WeatherSettingsViewInWidget.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        return false;
    }

    /**
     * Writes the selected unit and reselects the item only after a successful write; a -1 result
     * closes the screen.
     */
    DropDownPreference.Callback mUnitCallBack = new DropDownPreference.Callback() {
        @Override
        public boolean onItemSelected(int pos, Object value) {
            if(mSettingsInfo == null) {
                SLog.d(LOG_TAG, "onItemSelected] SettingInfo is null");
                return false;
            }

            int fromScale = mSettingsInfo.getTempScale();
            // The mapping is inverted: item value 0 (centigrade) is stored as scale 1 and value 1
            // as scale 0, matching setValues, which shows position 0 when the stored scale equals
            // Util.SCALE_CELSIUS.
            int toScale   = ((Integer.parseInt(value.toString()) == 0) ? 1 : 0);

            mSettingsInfo.setTempScale(toScale);

            int result = setSettingInfo();
            SLog.d(LOG_TAG, "onItemSelected] from="+fromScale+ " > to="+toScale+", Update Result="+result);
            if(result == -1) {
                getActivity().setResult(result);
                getActivity().finish();
            } else {
                unit_preferences.setSelectedItem(pos, false);
            }

            // Analytics code 1 means Celsius and 2 means any other scale.
            int saValue = (Util.SCALE_CELSIUS == toScale ? 1 : 2);
            SAHelper.sendEventLog("900", "9010", String.valueOf(saValue), 0L);
            SAHelper.sendUnit(getContext(), saValue);

            return false;
        }
    };

    /**
     * Has three paths. With a SIM enabled, switching from off to any interval shows a confirmation
     * dialog and defers the write. Choosing off writes at once. Any other choice also writes at
     * once. For example, stored 0, SIM on, user picks item 3: the dialog appears, and positive
     * stores 3 with the next alarm time, while any other outcome shows position 0 again.
     */
    DropDownPreference.Callback mAutorefreshCallBack = new DropDownPreference.Callback() {
        @Override
        public boolean onItemSelected(final int pos, final Object value) {
            // Selections made while isCreating is true, before the first resume, are ignored.
            if(mSettingsInfo == null || isCreating) {
                SLog.d(LOG_TAG, "mAutorefreshCallBack] " + isCreating + " || SettingInfo is null");
                return false;
            }

            final int refreshTime = Integer.parseInt(value.toString());

            if(DeviceUtil.isSimEnabled(getActivity()) && Integer.parseInt(value.toString()) != 0 && 
                    mSettingsInfo.getAutoRefreshTime() == 0) {
                CommonDialog.showDialog(getActivity(), CommonDialog.DIALOG_AUTO_REFRESH_CHARGING, new WeatherDialogInterface() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SLog.d(LOG_TAG, "mAutorefreshCallBack] " + which);
                        // Records the pressed button before acting on it.
                        setButtenTypeCheck(which);
                        switch (which) {
                        case DialogInterface.BUTTON_POSITIVE :
                            mSettingsInfo.setAutoRefreshTime(refreshTime);
                            // The next refresh moment is computed from the current time and the
                            // chosen interval, and stored together with the interval.
                            long time =  AutoRefreshUtil.getAlarmTimeFromNow(refreshTime);
                            mSettingsInfo.setAutoRefNextTime(time);
                            
                            int result = setSettingInfo();
                            SLog.d(LOG_TAG, "mAutorefreshCallBack] #1 RefreshTime=" + refreshTime + ", Result=" + result);
                            if(result == -1) {
                                getActivity().setResult(result);
                                getActivity().finish();
                            } else {
                                autorefresh_preferences.setSelectedItem(pos, false);
                            }
                            break;
                        case DialogInterface.BUTTON_NEGATIVE :
                        // Declining keeps refresh off and shows position 0 again.
                        case DialogInterface.BUTTON_NEUTRAL :
                            if(autorefresh_preferences != null) {
                                autorefresh_preferences.setSelectedPos(0, false);
                            }
                            break;
                        default :
                            break;
                        }
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if(autorefresh_preferences != null) {
                            autorefresh_preferences.setSelectedPos(0, false);
                        }
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(autorefresh_preferences != null) {
                            autorefresh_preferences.setSelectedPos(0, false);
                        }
                    }

                });
            } else if (refreshTime == 0) { // off
                // Off is stored with the alarm time that getAlarmTimeFromNow returns for 0.
                mSettingsInfo.setAutoRefreshTime(refreshTime);
                long time =  AutoRefreshUtil.getAlarmTimeFromNow(refreshTime);
                mSettingsInfo.setAutoRefNextTime(time);
                
                int result = setSettingInfo();
                SLog.d(LOG_TAG, "mAutorefreshCallBack] #2 RefreshTime=" + refreshTime + ", Result=" + result);
                if(result == -1) {
                    getActivity().setResult(result);
                    getActivity().finish();
                } else {
                    autorefresh_preferences.setSelectedItem(pos, false);
                }
            } else {
                mSettingsInfo.setAutoRefreshTime(refreshTime);
                long time =  AutoRefreshUtil.getAlarmTimeFromNow(refreshTime);
                mSettingsInfo.setAutoRefNextTime(time);
                
                int result = setSettingInfo();
                SLog.d(LOG_TAG, "mAutorefreshCallBack] #3 RefreshTime=" + refreshTime + ", Result=" + result);
                if(result == -1) {
                    getActivity().setResult(result);
                    getActivity().finish();
                } else {
                    autorefresh_preferences.setSelectedItem(pos, false);
                }
            }

            // In the dialog path this runs before the user answers, so it reports the value stored
            // before the change.
            int saValue = mSettingsInfo.getAutoRefreshTime();
            SAHelper.sendEventLog("900", "9011", String.valueOf(saValue), 0L);
            SAHelper.sendAutoRefresh(getContext(), saValue);

            return false;
        }
    };

    /**
     * Called from the auto-refresh dialog with the pressed button id.
     */
    public void setButtenTypeCheck (int check){
        CheckType = check;
    }

    public int getButtenTypeCheck() {
        return CheckType;
    }

    /**
     * Formats epoch milliseconds as a time string using the device's locale and 12- or 24-hour
     * preference from android.text.format.DateFormat.getTimeFormat.
     */
    public String checkDateFormat(long setTime){
        DateFormat timeformat = android.text.format.DateFormat.getTimeFormat(getActivity());
        Date date=new Date(setTime);
        return timeformat.format(date);
    }

    /**
     * @category data
     */
    public void receiveSuccessResponse(Bundle bundle) {
        // The class loader must be set before getParcelable so the bundle can unmarshal
        // SettingInfo.
        bundle.setClassLoader(SettingInfo.class.getClassLoader());

        int type = bundle.getInt("request_type");
        SLog.d(LOG_TAG, "receiveSuccessResponse] type="+type);
        // Responses of any other request type are ignored, as is a SETTING response without an
        // "info" parcelable.
        if (type == WeatherDataServiceConstant.TYPE.SETTING.ordinal()) {
            SettingInfo tmpInfo = bundle.getParcelable("info");
            if (tmpInfo != null) {
                SLog.d(LOG_TAG, "receiveSuccessResponse] SettingInfo is not null, " + isCreating);
                mSettingsInfo = tmpInfo;
                // setValues reloads from mCP when it is set, so the received object is displayed
                // as is only when mCP is null.
                this.setValues(false);
            }
        }
    }

    /**
     * Calls mCP directly, so mCP must be set; setValues checks this before calling.
     */
    public SettingInfo getSettingInfo() {
        SLog.d(LOG_TAG, "getSettingInfo]");
        return mCP.getSettingInfo();
    }

    /**
     * Writes the whole shared object; each caller treats a result of -1 as a failure and finishes
     * the host activity with it.
     */
    public int setSettingInfo() {
        SLog.d(LOG_TAG, "setSettingInfo]");
        return mCP.setSettingInfo(mSettingsInfo);
    }

}
