/*
 * Shows the saved cities in a detail-style screen that hosts a CityListFragment. onCreate reads
 * the launching intent to choose the selected city, builds the views and fragment, then calls
 * onRefresh and runConditionRefresh; onResume repeats those two calls. onRefresh loads the stored
 * WeatherInfo list, keeps a selected city (falling back to the first entry), pushes the list to
 * the fragment and updates the last-update view. With no cities it finishes, in some cases after
 * opening search. The fragment reports selection, reordering, deletion and location requests
 * through the ICityListListener callbacks, which delegate to the base activity;
 * mUpdateViewEventHandler handles taps from the last-update view.
 */
package com.samsung.android.weather.app.detail;

import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.broadcast.WeatherBroadcastActivity;
import com.samsung.android.weather.app.common.utils.Utils;
import com.samsung.android.weather.app.detail.frag.CityListFragment;
import com.samsung.android.weather.app.detail.frag.ICityListListener;
import com.samsung.android.weather.app.detail.viewdeco.LastUpdateViewDeco;
import com.samsung.android.weather.app.search.WeatherSearchActivity;
import com.samsung.android.weather.app.setting.WeatherSettingsActivity;
import com.samsung.android.weather.common.base.features.WeatherFloatingFeature;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.preferences.WeatherSharedPreferences;
import com.samsung.android.weather.common.base.sa.SAHelper;
import com.samsung.android.weather.common.base.sa.SAUtil;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.SurveyUtil;
import com.samsung.android.weather.common.base.utils.Util;
import com.samsung.android.weather.common.broadcast.IntentUtil;
import com.samsung.android.weather.common.provider.content.ContentProvider;
import com.samsung.android.weather.common.provider.content.ContentProviderFactory;

import java.util.List;

public class CityListActivity extends BaseDetailActivity implements ICityListListener<WeatherInfo> {

    private static final String LOG_TAG = CityListActivity.class.getSimpleName();
    /**
     * Set in initFragment and cleared in onDestroy, so methods that may run outside that window
     * check it for null first.
     */
    private CityListFragment mCityListFragment;
    private String mCityToDelete = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set after super.onCreate but before setContentView, so it applies to the
        // inflated layout.
        super.onCreate(savedInstanceState);
        if(getResources().getBoolean(R.bool.support_rotation)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        if (DeviceUtil.getModelSCafeVersion() >= 2 || DeviceUtil.getModelSCafeVersion()>= 3) {
            setTheme(R.style.Theme_Weather_CityList_Grace);
        }
        setContentView(R.layout.detail_layout_a);
        // Must run before onRefresh, because initialize creates mCityListFragment and onRefresh
        // calls refresh on it whenever cities exist; the other order would throw a
        // NullPointerException.
        initialize();
        onRefresh();
        // Runs after onRefresh so it reads the selected city that onRefresh has just stored.
        runConditionRefresh();
    }


    /*
     * Class methods
     */
    private void initialize() {
        // get intent info (default city, location info)
        setIntentInfo();
        initViews();
    }

    @Override
    protected void setIntentInfo() {
        // check intent
        Intent intent = getIntent();
        if (intent != null) {
            // The origin code defaults to 0 when the extra is absent; with the mass feature on, 0
            // matches no branch and is only passed to the logging call.
            int from = intent.getIntExtra("where_from_to_details", 0);
            // clear notification
            if (WeatherFloatingFeature.getMassFeature()) {
                if (from == 258) {
                    NotificationManager mgr = (NotificationManager) getSystemService(
                            Context.NOTIFICATION_SERVICE);
                    mgr.cancel(4906);
                } else if (from == 260) {
                    WeatherSharedPreferences.setWidgetMode(getApplicationContext(), 4005);
                } else if (from == 263) {
                    WeatherSharedPreferences.setWidgetMode(getApplicationContext(), 4006);
                }
                DetailUtils.sendGotoDetailLogging(getApplicationContext(), from);
            }

            // get location name
            String city = intent.getStringExtra("searchlocation");
            // A missing "searchlocation" extra gives null here, and that result is still passed to
            // getInfo and stored as the last selected city.
            SLog.d("", "setIntentInfo] " + city);

            WeatherInfo info = getInfo(city);
            setLastSelectedInfo(info);
            // A broadcast is sent each time this runs with an intent, whatever the origin code.
            Intent updateIntent = new Intent("com.sec.android.widgetapp.ap.hero.accuweather.action.START_DETAILS");
            sendBroadcast(updateIntent);
        }
    }

    private boolean showHomeAsUpButton() {
        // The up button is hidden only with the mass feature on a non-tablet. onRefresh reuses
        // this test to decide whether an empty list opens search before finishing.
        return !(WeatherFloatingFeature.getMassFeature()) || DeviceUtil.isTablet();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menus) {
        boolean result;
        super.onCreateOptionsMenu(menus);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setTitle(DetailUtils.getCityListTitle());
        getActionBar().setDisplayHomeAsUpEnabled(showHomeAsUpButton());

        // Clearing first means repeated calls do not inflate the menu resource twice. A null menu
        // returns false, which keeps the menu from showing.
        if (menus != null) {
            if (menus.size() != 0) {
                menus.clear();
            }
            getMenuInflater().inflate(R.menu.detailmenu_actionbar, menus);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after every invalidateOptionsMenu, which onRefresh calls, so the region and
        // package checks are re-evaluated on each refresh.
        if(isFull()) {
            menu.removeItem(R.id.menu_Add);
        }
        if (!DeviceUtil.isKOR()) {
            menu.removeItem(R.id.menu_BroadCast);
        }
        if (!DeviceUtil.isGlobal()) {
            menu.removeItem(R.id.menu_Report_wrong_city_name);
        }
        // These ids are removed on every pass, whatever the checks above decided, so they never
        // appear on this screen.
        menu.removeItem(R.id.menu_Add);
        menu.removeItem(R.id.menu_Delete);
        menu.removeItem(R.id.menu_Reorder);
        menu.removeItem(R.id.menu_CityList);
        menu.removeItem(R.id.menu_Map);

        menu.removeItem(R.id.menu_Report_wrong_city_name);
        if (!Utils.checkContacUsPackege(getApplicationContext())) {
            menu.removeItem(R.id.menu_ContactUs);
        }
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SLog.d(LOG_TAG, "onOptionsItemSelected is called, item :" + item.getTitle());

        switch (item.getItemId()) {
        // Up is routed through onBackPressed so the fragment gets the first chance to consume it.
        case android.R.id.home:
            onBackPressed();
            SAHelper.sendEventLog("300", "3001");
            break;
        case R.id.menu_Add:
            startSearch();
            break;
        case R.id.menu_BroadCast:
                Intent broadIntent = new Intent(this, WeatherBroadcastActivity.class);
                startActivity(broadIntent);
                break;
        case R.id.menu_Settings:
                Intent settingsIntent = new Intent(this, WeatherSettingsActivity.class);
                // Settings is started for a result with request code 21999.
                startActivityForResult(settingsIntent, 21999);
                break;
        case R.id.menu_ContactUs:
            Utils.launchContactUs(this);
            SAHelper.sendEventLog("300", "2013");
            break;
        default:
            // Only unhandled ids reach super; handled ones fall through to return true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the same padding that initViews sets, using the new orientation.
        Utils.setLandscapePadding(this, R.id.detail_layout, newConfig.orientation);
    }

    private void initViews() {
        // set title
        setTitle(DetailUtils.getCityListTitle());
        // The shared layout also holds a view pager that this screen does not use, so it is
        // hidden.
        findViewById(R.id.detail_layout_fragment_viewpager).setVisibility(View.GONE);
        LastUpdateViewDeco.getInstance().createView(getWindow().getDecorView(), 1);

        LastUpdateViewDeco.getInstance().doAction(getWindow().getDecorView(), LastUpdateViewDeco.ACTION_CHANGE_BG_ALPHA);
        initFragment();
        Utils.setLandscapePadding(this, R.id.detail_layout, getResources().getConfiguration().orientation);

    }

    private void initFragment() {
        // The fragment is created with an empty argument bundle.
        Bundle fragmentArg = new Bundle();
        mCityListFragment = CityListFragment.newInstance(fragmentArg);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.detail_layout_fragment, mCityListFragment);
        // The field already holds the instance when the transaction is queued, so later calls
        // reach the fragment directly. commitAllowingStateLoss does not throw if state was already
        // saved.
        transaction.commitAllowingStateLoss();
    }


    /*
     * implements CityListListener Method
     */
    @Override
    public void onCitySelected(WeatherInfo item) {
        setLastSelectedInfo(item);
        SAHelper.sendEventLog("300", "1002", "City List", 5L);
    }

    @Override
    public void onChangeOrder(List<WeatherInfo> list) {
        // The reorder is logged first, then the new order is saved through the base class.
        SurveyUtil.insertLogChangeOrder(getApplicationContext());
        updateOrder(list);
    }

    @Override
    public void onFindCurrentLocation() {
        findCurrentLocation();
        SAHelper.sendEventLog("300", "3002", "City list", 1L);
    }

    @Override
    public void onDeleteCities(List<WeatherInfo> deleteItems) {
        // deleteCity refreshes by itself on success, so a refresh here covers only the failure
        // path. An empty list, for example, returns false and gets exactly one refresh.
        if (!deleteCity(deleteItems)) {
            onRefresh();
        }
    }

    @Override
    public void onCancelService(int type) {
        cancelService(type);
    }

    /*
     * Override BaseDetailActivity method
     */
    @Override
    protected void onServiceConnected(boolean isRebind) {
        super.onServiceConnected(isRebind);
        // Skips the condition check when the service connects while the activity is not resumed;
        // onResume runs the check itself.
        if (isActivityResumed()) {
            runConditionRefresh();
        }
    }


    /*
     * Override WeatherActivity receiver method
     */
    @Override
    protected void onResume() {
        super.onResume();
        onRefresh();
        runConditionRefresh();
    }


    /*
     * implements refreshable method
     */
    @Override
    protected void onRefresh() {
        // Invalidating first makes the menu re-check isFull and the other conditions against the
        // data about to be shown.
        invalidateOptionsMenu();

        List<WeatherInfo> infoList = getInfo();
        if (infoList != null && infoList.size() > 0) {
            WeatherInfo selectedInfo = getLastSelectedInfo();
            if (selectedInfo == null) {
                selectedInfo = infoList.get(0);
            }

            setLastSelectedInfo(selectedInfo);
            // The fragment always receives the whole list; only the last-update view is tied to
            // the selected city.
            mCityListFragment.refresh(infoList);
            LastUpdateViewDeco.getInstance().modifyView(getWindow().getDecorView(), selectedInfo,
                    mUpdateViewEventHandler);
        } else if (WeatherSharedPreferences.getWIdgetMode(getApplicationContext()) != 4001
                && WeatherSharedPreferences.getWIdgetMode(getApplicationContext()) != 4005
                && WeatherSharedPreferences.getWIdgetMode(getApplicationContext()) != 4006
                ) {
            if (!showHomeAsUpButton()) {
                Intent intentAdd = new Intent(this, WeatherSearchActivity.class);
                intentAdd.putExtra("flags", 12000);
                intentAdd.putExtra("fromDetail", true);
                intentAdd.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intentAdd, 30999);
            }
            finish();
        } else {
            finish();
        }

    }

    private void runConditionRefresh() {
        WeatherInfo info = getLastSelectedInfo();
        // The update time is passed as a string. No refresh happens when there is no selected city
        // or the condition check returns false.
        if (info != null && Utils.checkRefreshCondition("" + info.getUpdateTime())) {
            refreshCityList();
        }
    }

    @Override
    protected void refreshCityList() {
        // The handler and service callback can call this after onDestroy has cleared the fragment,
        // so the null test skips the refresh then.
        if (mCityListFragment != null) {
            refreshCityList(isSetCurrentLocation());
        }
    }

    /*
     * Class private methods
     */
    private boolean isSetCurrentLocation() {
        // Returns true only when a provider and its setting exist, ShowUseLocationPopup equals 1,
        // and the "cityId:current" entry exists. A flag of 1 with no current-location city gives
        // false.
        boolean result = true;
        ContentProvider cp = ContentProviderFactory.getProvider(this);
        if (cp != null && cp.getSettingInfo() != null
                && cp.getSettingInfo().getShowUseLocationPopup() == 1) {
            WeatherInfo cInfo = cp.getCity("cityId:current", true);
            if (cInfo == null) {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }


    /*
     * Override WeatherActivity Receiver method
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Here cancelling a request only hides any progress indicators.
        cancelRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCityListFragment = null;
    }

    @Override
    public void onBackPressed() {
        // The fragment consumes back first, for example to leave one of its own modes. The
        // activity handles back when the fragment is gone or returns false.
        if (mCityListFragment == null || !mCityListFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /*
     * class utils
     */
    private Uri getCpHomeUri() {
        // Returns null when there is no selected city or its URL is empty.
        Uri cpUri = null;
        WeatherInfo info = getLastSelectedInfo();
        if (info != null && !TextUtils.isEmpty(info.getUrl())) {
            Uri url = Uri.parse(info.getUrl());
            if (url != null) {
                Uri.Builder builder = url.buildUpon();
                if (DeviceUtil.isACC()) {
                    // On ACC devices the unit follows the temperature scale: 1 appends unit=c and
                    // any other value appends unit=f.
                    builder.appendQueryParameter("unit",
                            (getSettingInfo().getTempScale() == 1 ? "c" : "f"));
                }
                String partnerCode = Util.getPartnerCode();
                // The partner parameter is added only for a non-empty code.
                if (!partnerCode.isEmpty()) {
                    builder.appendQueryParameter("partner", partnerCode);
                }
                cpUri = builder.build();
            }
        }
        return cpUri;
    }

    private boolean deleteCity(List<WeatherInfo> deleteItems) {
        boolean result = false;
        SLog.d("", "Delete city");
        if (!deleteItems.isEmpty()) {
            // Returns true only for a non-empty list where deleteInfo returns 1; the list is
            // refreshed before returning.
            if (1 == deleteInfo(deleteItems)) {
                onRefresh();
                result = true;
            }
        }
        return result;
    }

    /*
     * Override BaseDetailActivity method
     */
    @Override
    protected void cancelRequest() {
        dismissProgress();
    }


    @Override
    protected void showProgress(boolean isRefresh) {
        // A refresh shows the spinner in the last-update view. Otherwise the request is a
        // current-location lookup, and the fragment's spinner is shown.
        if (isRefresh) {
            // show last update view progress
            LastUpdateViewDeco.getInstance().doAction(getWindow().getDecorView(), LastUpdateViewDeco.ACTION_SHOW_UPDATE_PROGRESS);
        } else {
            if (mCityListFragment != null) {
                mCityListFragment.showCurrentLocationProgress();
            }
        }
    }

    @Override
    protected void dismissProgress() {
        // Both indicators are hidden because the caller does not say which one was shown.
        if (mCityListFragment != null) {
            mCityListFragment.hideCurrentLocationProgress();
        }
        LastUpdateViewDeco.getInstance().doAction(getWindow().getDecorView(), LastUpdateViewDeco.ACTION_HIDE_UPDATE_PROGRESS);
    }

    /**
     * Nothing is written here and super is not called, so no instance state is saved for this
     * activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The search key, or Ctrl+F, opens search and consumes the key event.
        if (keyCode == KeyEvent.KEYCODE_SEARCH ||
                (event.isCtrlPressed() && keyCode == KeyEvent.KEYCODE_F)) {
            startSearch();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
    private void startSearch(){
        // Builds the same intent as the empty-list branch of onRefresh. CLEAR_TOP with SINGLE_TOP
        // reuses an existing search activity, which is started for a result with request code
        // 30999.
        Intent intentAdd = new Intent(this, WeatherSearchActivity.class);
        intentAdd.putExtra("flags", 12000);
        intentAdd.putExtra("fromDetail", true);
        intentAdd.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intentAdd, 30999);
    }

    /*
     * Variable.
     */

    private Handler mUpdateViewEventHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LastUpdateViewDeco.EVENT_CLICK_UPDATE_BTN:
                    SAHelper.sendEventLog("300", "1004");
                    // A tap on the update button triggers the same refresh path as the automatic
                    // check.
                    CityListActivity.this.refreshCityList();
                    break;
                case LastUpdateViewDeco.EVENT_CLICK_CP_LOGO:
                    try {
                        // The logo opens the provider page built by getCpHomeUri and does nothing
                        // when it returns null. ActivityNotFoundException is caught, so a device
                        // without a viewer for the URI does not crash.
                        Uri uri = getCpHomeUri();
                        if (uri != null) {
                            SAHelper.sendEventLog("300", SAUtil.getGoToWebEvent(), "Logo", 0L);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            IntentUtil.startActivitySafe(CityListActivity.this, intent);
                        }
                    } catch (ActivityNotFoundException anf) {
                    }
                    break;
            }
        }
    };
}
