/*
 * Shows a settings screen with two radio rows that choose what the widget shows: only the current
 * location (pinned-location 1) or all added cities (pinned-location 0). Picking all cities saves
 * at once. Picking the current location saves at once only if the current-location city already
 * exists; otherwise it asks the location helper for a fix, and the listener saves once a location
 * arrives. Each save sends analytics, writes the setting through mCP and broadcasts a widget
 * update intent, which is broadcast again when the activity finishes.
 */
package com.samsung.android.weather.app.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.common.service.helper.IServiceHelperAnchor;
import com.samsung.android.weather.app.common.service.helper.LocationServiceHelper;
import com.samsung.android.weather.app.common.service.helper.ServiceHelperContext;
import com.samsung.android.weather.app.common.utils.Utils;
import com.samsung.android.weather.common.activity.WeatherActivity;
import com.samsung.android.weather.common.base.info.SettingInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.sa.SAHelper;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.Util;

public class WeatherSettingsViewInWidget extends WeatherActivity {
    private ActionBar actionbar;
    /**
     * Created in onCreate after the click listeners are set; clicks are not delivered before
     * onCreate returns, so the listeners always see it set.
     */
    private LocationServiceHelper mLocationHelper = null;
    private LinearLayout mSelectCurrentOnlyLayout;
    private LinearLayout mSelectAllCitiesBtnLayout;
    private RadioButton mOnlyButton;
    private RadioButton mAllButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menusettings_view_in_widget);

        setupActionbar(getResources().getConfiguration().orientation);

        mSelectCurrentOnlyLayout = (LinearLayout) findViewById(R.id.current_location_only_layout);
        mSelectAllCitiesBtnLayout = (LinearLayout) findViewById(R.id.all_added_cities_layout);
        mOnlyButton = (RadioButton) findViewById(R.id.current_location_only_btn);
        mAllButton = (RadioButton) findViewById(R.id.all_added_cities_btn);

        mSelectCurrentOnlyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no current-location city, only a fix is requested; the radios and the
                // setting change later, in mLocationListener.onResponse, and stay as they are if
                // no location arrives.
                if (!mCP.isExistCity("cityId:current")) {
                    mLocationHelper.findCurrentLocation(mLocationListener, true, true);
                } else {
                    Utils.setDefaultCity(getApplicationContext(), mCP, "cityId:current");
                    mOnlyButton.setChecked(true);
                    mAllButton.setChecked(false);
                    setValues();
                }
            }
        });

        mSelectAllCitiesBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing all cities needs no location, so the radios flip and the value is saved
                // immediately.
                mAllButton.setChecked(true);
                mOnlyButton.setChecked(false);
                setValues();
            }
        });

        mLocationHelper = (LocationServiceHelper) ServiceHelperContext.getHelperService(
                getApplicationContext(), ServiceHelperContext.LOCATION_SERVICE);
        mLocationHelper.setAnchor(new ServiceAnchor());

        initValue();

        if (DeviceUtil.isTablet()) {
            LinearLayout ll = (LinearLayout)findViewById(R.id.viewInWidget_parent);
            ll.setBackgroundColor(getResources().getColor(R.color.col_F5F5F5));

            RelativeLayout rl = (RelativeLayout)findViewById(R.id.view_in_widget_container);
            rl.setBackgroundColor(getResources().getColor(R.color.col_FAFAFA));
        }
    }

    /**
     * A stored value of 1 checks "current location only" and 0 checks "all cities"; any other
     * value leaves the radios as the layout defines them.
     */
    private void initValue() {
        SettingInfo setting = mCP.getSettingInfo();
        int value = setting.getPinnedLocation();

        if (1 == value) {
            mAllButton.setChecked(false);
            mOnlyButton.setChecked(true);
        } else if (value == 0){
            mAllButton.setChecked(true);
            mOnlyButton.setChecked(false);
        }
    }

    /**
     * Maps the checked radio to 0 (all cities) or 1 (current only), sends the event log and the
     * show-on-widget value, saves the setting and asks widgets to redraw. If neither radio is
     * checked, the setting is saved unchanged but the broadcast is still sent.
     */
    private void setValues() {
        SettingInfo setting = mCP.getSettingInfo();

        if (mAllButton.isChecked()) {
            SAHelper.sendEventLog("900", "9014", String.valueOf(0), 0L);

            SAHelper.sendShowOnWidget(getApplicationContext(), 0);
            setting.setPinnedLocation(0);
        } else if (mOnlyButton.isChecked()) {

            SAHelper.sendEventLog("900", "9014", String.valueOf(1), 0L);

            SAHelper.sendShowOnWidget(getApplicationContext(), 1);
            setting.setPinnedLocation(1);
        }

        mCP.setSettingInfo(setting);
        // Tells widgets to refresh so the new pinned-location value takes effect right away.
        sendBroadcast(new Intent("com.sec.android.widgetapp.ap.hero.accuweather.widget.action.APPWIDGET_UPDATE"));

    }

    /**
     * The intent extras are read into locals here; only a launch with neither a "PACKAGE" value
     * nor "from_settings" lets the orientation decide the fullscreen flag.
     */
    private void setupActionbar(int orientation) {
        if (actionbar == null){
            actionbar = getActionBar();
        }

        if (actionbar != null) {
            actionbar.setDisplayShowHomeEnabled(false);
            actionbar.setDisplayUseLogoEnabled(false);
            actionbar.setDisplayShowTitleEnabled(true);
            actionbar.setDisplayShowCustomEnabled(false);

            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setTitle(R.string.menusetting_view_in_widget);
        }

        Intent intent = getIntent();
        String settingvalue = intent.getStringExtra("PACKAGE");
        boolean globalsetting = intent.getBooleanExtra("from_settings", false);

        if (settingvalue == null && (globalsetting == false) ) {
            if(getResources().getBoolean(R.bool.support_rotation))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            showFullScreenOnEntering(orientation);
        } else {
            if(getResources().getBoolean(R.bool.support_rotation))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Portrait clears the fullscreen flag and landscape sets it; other orientation values leave
     * the window flags unchanged.
     */
    private void showFullScreenOnEntering(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
        // The action bar's Up arrow closes the screen; other items go to the superclass.
        case android.R.id.home:
            this.finish();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The resume is forwarded so the location helper can carry on any request it started.
        if (mLocationHelper != null) {
            mLocationHelper.onResume();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded to the location helper, which may have started an activity while
        // looking for a fix.
        if (mLocationHelper != null) {
            mLocationHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // When finishing, widgets are asked once more to refresh, even if nothing changed.
        if (isFinishing()){
            sendBroadcast(new Intent("com.sec.android.widgetapp.ap.hero.accuweather.widget.action.APPWIDGET_UPDATE"));
        }
    }

    @Override
    protected void onDestroy() {
        // Drops view references and destroys the location helper, so the listener callbacks below
        // rely on their isDestroyed checks.
        super.onDestroy();

        actionbar = null;
        mSelectCurrentOnlyLayout = null;
        mSelectAllCitiesBtnLayout = null;
        mOnlyButton = null;
        mAllButton = null;

        if (mLocationHelper != null) {
            mLocationHelper.destroy();
            mLocationHelper = null;
        }
    }

    /**
     * On a fix, it selects "current location only" and saves, but only while the app is in the
     * foreground and this activity is neither destroyed nor finishing; otherwise it just logs.
     * Errors are only logged, and only when the activity is gone.
     */
    private LocationServiceHelper.ILocationListerner mLocationListener= new LocationServiceHelper.ILocationListerner() {
        @Override
        public void onResponse(WeatherInfo cityInfo) {
            if (Util.isAppOnForeground(getApplicationContext()) && !isDestroyed() && !isFinishing()) {
                Utils.setDefaultCity(getApplicationContext(), mCP, "cityId:current");

                mOnlyButton.setChecked(true);
                mAllButton.setChecked(false);
                setValues();
            } else {
                SLog.d("", "mLocationListener] activity has been destoryed");
            }
        }

        @Override
        public void onErrorResponse(int errorCode) {
            if (!Util.isAppOnForeground(getApplicationContext()) || isDestroyed() || isFinishing()) {
                SLog.d("", "mLocationListener.onErrorResponse] activity has been destoryed");
            }
        }
    };

    /**
     * Gives the location helper this activity as its UI context; the progress callbacks do nothing
     * here.
     */
    private class ServiceAnchor implements IServiceHelperAnchor {
        @Override
        public Activity getUIContext() {
            return WeatherSettingsViewInWidget.this;
        }

        @Override
        public void showProgress(int type) {
        }

        @Override
        public void dismissProgress(int type) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the action bar and fullscreen rule for the new orientation, then adjusts the
        // landscape padding of the root layout.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setupActionbar(Configuration.ORIENTATION_LANDSCAPE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setupActionbar(Configuration.ORIENTATION_PORTRAIT);
        }

        Utils.setLandscapePadding(this, R.id.viewInWidget_parent, newConfig.orientation);
    }
}
