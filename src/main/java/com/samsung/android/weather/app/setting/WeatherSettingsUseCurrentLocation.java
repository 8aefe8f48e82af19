/*
 * Shows a settings screen with one switch that turns the use-current-location preference on or
 * off. The preference is stored as the show-use-location-popup flag in the setting info, read and
 * written through mCP. Checking the switch sets the flag to 1, refreshes the switch and its on/off
 * label from storage, then posts a delayed message whose handler asks the location helper for a
 * fresh fix; when a location arrives, the current-location city becomes the default. Unchecking
 * sets the flag and the pinned-location value to 0, removes the current-location city and, if that
 * city was the last selected one, makes the first stored city the default. When finishing, the
 * activity sets a result from the switch state, or for the zero_page caller from whether the
 * current-location city exists.
 */
package com.samsung.android.weather.app.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.common.service.helper.IServiceHelperAnchor;
import com.samsung.android.weather.app.common.service.helper.LocationServiceHelper;
import com.samsung.android.weather.app.common.service.helper.ServiceHelperContext;
import com.samsung.android.weather.app.common.utils.AppResourceUtil;
import com.samsung.android.weather.app.common.utils.Utils;
import com.samsung.android.weather.common.activity.IActivityVisibleState;
import com.samsung.android.weather.common.activity.WeatherActivity;
import com.samsung.android.weather.common.base.info.SettingInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.sa.SAHelper;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.SurveyUtil;
import com.samsung.android.weather.common.base.utils.ToastUtil;

import java.util.List;

public class WeatherSettingsUseCurrentLocation extends WeatherActivity implements IActivityVisibleState {
    private static final String LOG_TAG = "SETTING";

    private ActionBar actionbar;
    /**
     * Set in initViews to the on/off label's text size in pixels divided by the display density;
     * for example, 42 px at density 3.0 gives 14.
     */
    private float defaultTextSize;

    private Context mContext = null;

    /**
     * True from onCreate and onResume until onPause; isActivityVisible reads it so that dialogs
     * are dismissed only while the screen is showing.
     */
    private boolean mIsVisible = false;
    private LocationServiceHelper mLocationHelper;

    private RelativeLayout mSwitchLayout = null;
    private TextView mOnOffText = null;

    private Switch mSwitchView = null;

    private TextView mUseCurrentTextBody = null;
    private ScrollView mUseCurrentTextBodyScroll = null;

    /**
     * Created lazily by showLocatingDialog and reset to null by its dismiss listener, by
     * hideAllDialog and by clearResource, so a null value means no dialog is up.
     */
    private Dialog mLoadingDialog = null;
    /**
     * Filled from the "PACKAGE" extra in setupActionbar; the value "zero_page" makes onDestroy set
     * the result from the current-location city instead of the switch.
     */
    private String settingvalue = null;
    private boolean globalsetting = false;
    private String mState = null;

    @Override
    protected void onServiceConnected(boolean newService) {
        SLog.d(LOG_TAG, "onServiceConnected");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SLog.d(LOG_TAG, "onServiceConnected");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menusettings_use_current_loc);
        setActivityVisibleState(true);
        mContext = this;

        SLog.d(LOG_TAG, "settingvalue:" + settingvalue + ", globaletting:" + globalsetting);

        // setupActionbar also loads settingvalue and globalsetting from the intent, so anything
        // that reads those fields depends on it running first.
        setupActionbar(getResources().getConfiguration().orientation);

        // The order matters: views must exist before setSwitchStatus checks the switch, and the
        // change listener is attached last so the initial setChecked does not write settings or
        // start a location request.
        initViews();
        setUpGetCurrentLocation();

        setSwitchStatus();

        setEventListener();

        if (DeviceUtil.isTablet()) {
            RelativeLayout rl = (RelativeLayout) findViewById(R.id.useCurrentLocation_parent);
            rl.setBackgroundColor(getResources().getColor(R.color.col_F5F5F5));

            RelativeLayout rlc = (RelativeLayout) findViewById(R.id.useCurrentLocation_container);
            rlc.setBackgroundColor(getResources().getColor(R.color.col_FAFAFA));
        }
    }

    @Override
    public void setActivityVisibleState(boolean onoff) {
        mIsVisible = onoff;
    }

    @Override
    public boolean isActivityVisible() {
        return mIsVisible;
    }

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
            actionbar.setTitle(R.string.menu_current_city_show);
        }

        Intent intent = getIntent();
        settingvalue = intent.getStringExtra("PACKAGE");
        globalsetting = intent.getBooleanExtra("from_settings", false);

        if (settingvalue == null && (globalsetting == false) ) {
            // Both branches unlock rotation when the resource allows it; only a launch with
            // neither extra also lets the orientation decide the fullscreen flag.
            if(getResources().getBoolean(R.bool.support_rotation))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            showFullScreenOnEntering(orientation);
        } else {
            if(getResources().getBoolean(R.bool.support_rotation))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Portrait clears the fullscreen flag and landscape sets it; any other orientation value
     * leaves the window flags as they are.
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
        // The action bar's Up arrow closes this screen; every other item is left to the
        // superclass.
        case android.R.id.home:
            this.finish();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * The helper comes from the shared ServiceHelperContext, and the anchor gives it this activity
     * as its UI context.
     */
    private void setUpGetCurrentLocation() {
        mLocationHelper = (LocationServiceHelper) ServiceHelperContext.getHelperService(
                getApplicationContext(), ServiceHelperContext.LOCATION_SERVICE);
        mLocationHelper.setAnchor(new ServiceAnchor());
    }

    private void initViews() {
        mSwitchLayout = (RelativeLayout) findViewById(R.id.switchLayout);

        mOnOffText = (TextView) findViewById(R.id.onoffText);
        // Dividing by density turns the pixel size into density-independent units, e.g. 48 px /
        // 3.0 = 16.
        defaultTextSize = mOnOffText.getTextSize() / getApplicationContext().getResources().getDisplayMetrics().density;

        mSwitchView = (Switch) findViewById(R.id.switchView);

        mUseCurrentTextBody = (TextView) findViewById(R.id.use_current_text);
        mUseCurrentTextBodyScroll = (ScrollView) findViewById(R.id.use_current_text_scroll);

        // Any focus change on the scroll view, whether gained or lost, moves focus to the switch,
        // so key navigation does not stop on the text body.
        mUseCurrentTextBodyScroll.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasfocus) {
                mSwitchView.requestFocus();
            }
        });

        Spanned description = AppResourceUtil.getEULADescription(getApplicationContext());

        mUseCurrentTextBody.setText(description);
        mUseCurrentTextBody.setMovementMethod(LinkMovementMethod.getInstance());//to make hyperlinked text clickable
    }

    /**
     * Saves flag 1, then re-syncs the switch and label from storage. Removing message 0 before
     * posting it again leaves at most one fix request pending, even after rapid toggles.
     */
    private void setEnableUseCurrentLocation() {
        SettingInfo setting = mCP.getSettingInfo();

        setting.setShowUseLocationPopup(1);
        mCP.setSettingInfo(setting);
        setSwitchStatus();
        // If Location Agreement is ON, Automatically turn on the current location info;
        mSwitchOnHandler.removeMessages(0);
        mSwitchOnHandler.sendEmptyMessageDelayed(0, 150);
    }

    /**
     * Runs on the main looper 150 ms after the switch turns on. It checks again that the switch is
     * still checked and the stored flag is still 1, so a switch turned off inside that window
     * starts nothing. It cancels any running request before starting a new one.
     */
    Handler mSwitchOnHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            SettingInfo setting = mCP.getSettingInfo();
            if (mSwitchView.isChecked() && setting != null && setting.getShowUseLocationPopup() == 1) {
                mLocationHelper.cancelRequest();
                mLocationHelper.findCurrentLocation(mLocationListener, true, true);
            }
        }
    };

    /**
     * Makes the current-location city the default only while the activity is neither finishing nor
     * destroyed; an error response has no effect here.
     */
    private LocationServiceHelper.ILocationListerner mLocationListener= new LocationServiceHelper.ILocationListerner() {
        @Override
        public void onResponse(WeatherInfo cityInfo) {
            if (!WeatherSettingsUseCurrentLocation.this.isFinishing() && !isDestroyed()) {
                Utils.setDefaultCity(getApplicationContext(), mCP, "cityId:current");
            }
        }

        @Override
        public void onErrorResponse(int errorCode) {
        }
    };

    private void setEventListener() {
        if (mSwitchLayout != null) {
            // Tapping anywhere on the row toggles the switch, so row taps and direct switch taps
            // both go through the same onCheckedChanged.
            mSwitchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSwitchView.toggle();
                }
            });
        }

        mSwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton view, boolean value) {
                SettingInfo setting = mCP.getSettingInfo();
                // With no setting info the callback stops here, before any write and before the
                // analytics event.
                if (setting == null) {
                    SLog.e(LOG_TAG, "Setting information is null!");
                    return;
                }

                if (value) {
                    setEnableUseCurrentLocation();
                } else {
                    // When turning off, a toast is shown if the current-location city exists;
                    // otherwise an open dialog is dismissed, but only while the screen is visible.
                    boolean existCurrentlocation = mCP.isExistCity("cityId:current");

                    if (existCurrentlocation) {
                        ToastUtil.makeText(mContext, R.string.use_current_location_off_alert_popup);
                    } else {
                        if (isActivityVisible()) {
                            hideAllDialog();
                        }
                    }

                    // Drops any pending enable message so that no fix request follows the
                    // switch-off.
                    mSwitchOnHandler.removeMessages(0);
                    setSwitchOff();
                }
                // Sent for both directions: flag 1 maps to 1, and any other value maps to 0.
                SAHelper.sendAgreeToUseCurrentLocation(
                        getApplicationContext(),
                        (1 == setting.getShowUseLocationPopup()) ? 1 : 0);
            }
        });
    }

    /**
     * Clears the use-location flag and the pinned-location value (0, so the widget shows all
     * cities), saves them, removes the current-location city, cancels any location request and
     * re-syncs the switch. If the last selected location was the current-location city, the first
     * city from getCities(true) becomes the default; with a null or empty list, the default is
     * left as it is.
     */
    private void setSwitchOff() {
        SLog.d(LOG_TAG, "setSwitchOff");

        SettingInfo setting = mCP.getSettingInfo();

        if (setting == null) {
            SLog.e(LOG_TAG, "Setting information is null!");
            return;
        }

        String location = mCP.getLastSelectLocation();
        setting.setShowUseLocationPopup(0);
        setting.setPinnedLocation(0);
        mCP.setSettingInfo(setting);
        mCP.removeCity("cityId:current");
        mLocationHelper.cancelRequest();
        setSwitchStatus();

        if (location != null && location.equals("cityId:current")) {
            List<WeatherInfo> cityList = mCP.getCities(true);
            if (cityList != null && cityList.size() > 0) {
                Utils.setDefaultCity(this, mCP, cityList.get(0).getKey());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A zero_page caller gets RESULT_OK only if the current-location city still exists; this
        // runs before clearResource destroys the helper.
        if ("zero_page".equals(settingvalue)) {
            boolean existCurrentlocation = mCP.isExistCity("cityId:current");
            setResult((existCurrentlocation) ? RESULT_OK : RESULT_CANCELED);
        }

        clearResource();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        setActivityVisibleState(false);

        // When leaving for good, the result mirrors the switch: checked gives RESULT_OK, unchecked
        // gives RESULT_CANCELED.
        if (isFinishing()) {
            setResult(mSwitchView.isChecked() ? RESULT_OK : RESULT_CANCELED);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setActivityVisibleState(true);

        if (mLocationHelper != null) {
            mLocationHelper.onResume();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setupActionbar(Configuration.ORIENTATION_LANDSCAPE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setupActionbar(Configuration.ORIENTATION_PORTRAIT);
        }

        Utils.setLandscapePadding(this, R.id.useCurrentLocation_parent, newConfig.orientation);

        // After a rotation, the description scroll is reset to its top.
        mUseCurrentTextBodyScroll.setScrollY(0);
    }

    /**
     * Reads the stored flag (1 means on) into the label and the switch. When it is called from
     * inside the change listener, the switch already matches the value just saved, so setChecked
     * changes nothing and does not re-enter the listener.
     */
    public void setSwitchStatus() {
        if (mSwitchView != null) {
            boolean value = false;

            SettingInfo setting = mCP.getSettingInfo();
            if (setting != null) {
                value = 1 == setting.getShowUseLocationPopup();
                setOnOffTextStatus(value);
                mSwitchView.setChecked(value);
                SurveyUtil.insertLogCurrentLocation(getApplicationContext(), setting.getShowUseLocationPopup());
            } else {
                SLog.e(LOG_TAG, "Setting information is null!");
            }
        }
    }

    private void setOnOffTextStatus(boolean isChecked) {
        if (mOnOffText == null) {
            SLog.d(LOG_TAG, "setOnOffTextStatus] OnOffText is null");
            return;
        }

        if (isChecked) {
            mOnOffText.setText(getResources().getString(R.string.on_text));
        } else {
            mOnOffText.setText(getResources().getString(R.string.off_text));
        }
    }

    /**
     * Results go to the location helper first; request code 0 then re-syncs the switch from
     * storage.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mLocationHelper != null) {
            mLocationHelper.onActivityResult(requestCode, resultCode, data);
        }

        switch (requestCode){
        case 0:
            setSwitchStatus();
            break;
        }
    }

    /**
     * Gives the location helper this activity as its UI context; the progress callbacks do nothing
     * on this screen.
     */
    private class ServiceAnchor implements IServiceHelperAnchor {
        @Override
        public Activity getUIContext() {
            return WeatherSettingsUseCurrentLocation.this;
        }

        @Override
        public void showProgress(int type) {
        }

        @Override
        public void dismissProgress(int type) {
        }
    }

    /**
     * A failed dismiss is only logged, and the reference is cleared in either case so a later show
     * creates a new dialog.
     */
    private void hideAllDialog() {
        if (null != mLoadingDialog) {
            try {
                mLoadingDialog.dismiss();
            } catch (Exception e) {
                Utils.debug("AddCityActivity.hideLoadingDialog() "+e.getLocalizedMessage());
            }
            mLoadingDialog = null;
        }
    }

    /**
     * Keeps the screen on while the cancelable, indeterminate progress dialog is up. An existing
     * dialog is reused, and the dismiss listener clears both the reference and the keep-screen-on
     * flag.
     */
    private void showLocatingDialog() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mLoadingDialog == null) {
            mLoadingDialog = ProgressDialog.show(this, null, getString(R.string.dialog_gps_progressing), true, true);
            mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mLoadingDialog = null;
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        }
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.show();
    }

    private void clearResource() {
        // The pending message is removed first so that the handler cannot run after mSwitchView is
        // set to null below.
        mSwitchOnHandler.removeMessages(0);
        mContext = null;
        actionbar = null;
        mSwitchLayout = null;
        mOnOffText = null;
        mUseCurrentTextBody = null;
        mSwitchView = null;
        mLoadingDialog = null;

        if (mLocationHelper != null) {
            mLocationHelper.destroy();
            mLocationHelper = null;
        }
    }
}
