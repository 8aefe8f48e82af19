/*
 * An abstract base for detail screens that connects a location helper and a refresh helper to a
 * subclass's UI. onCreate obtains both helpers and gives each a ServiceAnchor, which routes their
 * progress requests to the subclass's showProgress and dismissProgress. Successful results from
 * the refresh listener, the location listener and the removal callback all end in the subclass's
 * onRefresh. City reads and writes go through mCP, and the widget mode stored in shared
 * preferences decides whether getInfo() returns only the current-location city or every city. The
 * time receiver is registered only between onResume and onPause, and onDestroy tears down both
 * helpers and stores widget mode 4002.
 */
package com.samsung.android.weather.app.detail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.Toast;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.common.service.helper.IServiceHelperAnchor;
import com.samsung.android.weather.app.common.service.helper.LocationServiceHelper;
import com.samsung.android.weather.app.common.service.helper.RefreshServiceHelper;
import com.samsung.android.weather.app.common.service.helper.ServiceHelperContext;
import com.samsung.android.weather.app.common.utils.Utils;
import com.samsung.android.weather.common.Constants;
import com.samsung.android.weather.common.WeatherDataServiceConstant;
import com.samsung.android.weather.common.activity.WeatherActivity;
import com.samsung.android.weather.common.base.info.ScreenInfo;
import com.samsung.android.weather.common.base.info.SettingInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.preferences.WeatherSharedPreferences;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.SurveyUtil;
import com.samsung.android.weather.common.base.utils.ToastUtil;
import com.samsung.android.weather.common.base.utils.Util;
import com.samsung.android.weather.common.eula.EULAManager;
import com.samsung.android.weather.common.provider.service.aidl.IWeatherCallback;
import com.samsung.android.weather.common.provider.service.aidl.WeatherCallbackFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the UI side through setIntentInfo, onRefresh, showProgress, dismissProgress
 * and refreshCityList, while this class drives the helpers and the lifecycle.
 */
public abstract class BaseDetailActivity extends WeatherActivity {

    /**
     * Both helpers are set in onCreate and set to null in onDestroy, so every later use checks for
     * null first.
     */
    private LocationServiceHelper mLocationHelper;
    private RefreshServiceHelper mRefreshHelper;

    /**
     * Registered in onResume and unregistered in onPause, so it only receives broadcasts while the
     * activity is resumed; any exception in onReceive, including one from a null action, is caught
     * and logged.
     */
    private BroadcastReceiver mReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                SLog.d("", "onReceive : action = " + action);
                if (!action.equals(Intent.ACTION_TIME_TICK) && !action.equals(Intent.ACTION_TIME_CHANGED)
                        && action.equals("com.sec.android.widgetapp.ap.hero.accuweather.action.GET_CURRENT_LOCATION_OK")) {
                    // received actions are only logged
                }
            } catch (Exception e) {
                SLog.e("", "" + e.getLocalizedMessage());
            }
        }
    };

    /**
     * Its filter lets through only REMOVE results, and whichever of its two methods matches
     * unregisters it, so it handles a single removal result per registration.
     */
    private IWeatherCallback.Stub mRemoveCallBack = new IWeatherCallback.Stub() {

        @Override
        public WeatherCallbackFilter getFilter() {
            WeatherCallbackFilter filter = new WeatherCallbackFilter();
            filter.addType(WeatherDataServiceConstant.TYPE.REMOVE);
            return filter;
        }

        @Override
        public void onErrorResponse(String key, Bundle bundle) throws RemoteException {
            // Results of other request types are ignored, and the callback then stays registered.
            int requestType = bundle.getInt("request_type");
            if (requestType == WeatherDataServiceConstant.TYPE.REMOVE.ordinal()) {
                mFP.unregisterCallback(mRemoveCallBack);
                // Like onResponse, this arrives on a binder thread, so the progress is dismissed
                // on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                    }
                });
            }
        }

        @Override
        public void onResponse(Bundle data) throws RemoteException {
            // The class loader is set before reading so that WeatherInfo parcelables in the bundle
            // can be unmarshalled.
            data.setClassLoader(WeatherInfo.class.getClassLoader());
            int requestType = data.getInt("request_type");
            if (requestType == WeatherDataServiceConstant.TYPE.REMOVE.ordinal()) {
                // The unregister call below runs on the binder thread right after this is posted,
                // without waiting for the UI work to finish.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        onRefresh();
                    }
                });
                mFP.unregisterCallback(mRemoveCallBack);
            }
        }
    };

    /**
     * Both outcomes end in onRefresh, but nothing happens when the app is not in the foreground or
     * the activity is finishing or destroyed; the error path shows a toast first and then shows
     * cached data.
     */
    private RefreshServiceHelper.IRefreshListerner mRefreshListener = new RefreshServiceHelper.IRefreshListerner() {

        @Override
        public void onSuccess() {
            // Need to check if activity is destroyed
            if ((!Util.isAppOnForeground(getApplicationContext())) || (true == isDestroyed()) || (true == isFinishing())) {
                SLog.d("", "activity has been destoryed");
                return;
            }

            onRefresh();
        }

        @Override
        public void onErrorResponse(int resultCode) {
            // Need to check if activity is destroyed
            if ((!Util.isAppOnForeground(getApplicationContext())) || (true == isDestroyed()) || (true == isFinishing())) {
                SLog.d("", "activity has been destoryed");
                return;
            }

            Utils.showCommonErrorToast(getApplicationContext());

            // refresh data with cached data
            onRefresh();
        }

    };

    /**
     * A found location becomes the default city before the screen refreshes; location errors are
     * ignored here.
     */
    private LocationServiceHelper.ILocationListerner mLocationListener = new LocationServiceHelper.ILocationListerner() {

        @Override
        public void onResponse(WeatherInfo info) {
            SLog.d("", "ILocationListerner::onResponse");

            // Need to check if activity is destroyed
            if (true == isFinishing() || true == isDestroyed()) {
                SLog.d("", "city list activity already destroyed.");
                return;
            }

            Utils.showCityFullNotice(getApplicationContext(), mCP, 1);
            setLastSelectedInfo(info);
            onRefresh();
        }

        @Override
        public void onErrorResponse(int resultCode) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs first and may call finish(), but finish does not return, so the helpers below
        // are still set up.
        checkRestoreMode();

        // Each helper gets its own ServiceAnchor instance, and both point at this activity.
        mLocationHelper = (LocationServiceHelper) ServiceHelperContext.getHelperService(getApplicationContext(), ServiceHelperContext.LOCATION_SERVICE);
        mLocationHelper.setAnchor(new ServiceAnchor());
        mRefreshHelper = (RefreshServiceHelper) ServiceHelperContext.getHelperService(getApplicationContext(), ServiceHelperContext.REFRESH_SERVICE);
        mRefreshHelper.setAnchor(new ServiceAnchor());
        mRefreshHelper.setListener(mRefreshListener);


        // If mFP is still null at this point, the call returns at once and the same work is
        // retried in onServiceConnected.
        refreshCityListForDataMigration();
        setWidgetMode();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SLog.d("", "onNewIntent]");

        // The new intent replaces the stored one, so setIntentInfo and any later getIntent() calls
        // read its extras.
        setIntent(intent);
        setIntentInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerTimeReceiver();
        if (mRefreshHelper != null) {
            mRefreshHelper.onResume();
        }

        if (mLocationHelper != null) {
            mLocationHelper.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterTimeReceiver();

        // The widget update broadcast goes out here only when the activity is finishing;
        // onUserLeaveHint sends it on every home-key leave.
        if (isFinishing()) {
            sendBroadcast(new Intent("com.sec.android.widgetapp.ap.hero.accuweather.widget.action.APPWIDGET_UPDATE"));
        }
    }

    @Override
    protected void onDestroy() {
        SLog.d("", "onDestroy]");

        super.onDestroy();

        // The helpers are set to null after destroy so that listener callbacks and subclass calls
        // arriving later skip them.
        if (mRefreshHelper != null) {
            mRefreshHelper.destroy();
            mRefreshHelper = null;
        }

        if (mLocationHelper != null) {
            mLocationHelper.destroy();
            mLocationHelper = null;
        }

        // Stores the same 4002 value that setWidgetMode uses when the intent has no widget_mode
        // extra.
        WeatherSharedPreferences.setWidgetMode(BaseDetailActivity.this, 4002);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        SLog.d("", "Press hk");

        sendBroadcast(new Intent("com.sec.android.widgetapp.ap.hero.accuweather.widget.action.APPWIDGET_UPDATE"));
    }

    @Override
    protected void onServiceConnected(boolean rebind) {
        // On a rebind the superclass handler is skipped and only the city count is logged; the
        // first connection also retries the forced refresh from onCreate.
        if (rebind == false) {
            super.onServiceConnected(rebind);

            refreshCityListForDataMigration();
        }
        SurveyUtil.insertLogCityCount(getApplicationContext(), mCP.getCityCount());

    }

    @Override
    protected void onServiceDisConnected() {
        super.onServiceDisConnected();
    }

    private void registerTimeReceiver() {
        IntentFilter f = new IntentFilter();
        f.addAction(Intent.ACTION_TIME_TICK);
        f.addAction(Intent.ACTION_TIME_CHANGED);
        f.addAction("com.sec.android.widgetapp.ap.hero.accuweather.action.GET_CURRENT_LOCATION_OK");
        registerReceiver(mReceive, f);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is not registered, so
     * that case is only logged.
     */
    private void unregisterTimeReceiver() {
        try {
            unregisterReceiver(mReceive);
        } catch (IllegalArgumentException e) {
            SLog.e("", "" + e.getLocalizedMessage());
        }
    }

    protected void onReceiveTimeChanged() {
        onRefresh();
    }

    /**
     * A null or empty key returns null without querying mCP.
     */
    protected WeatherInfo getInfo(final String key) {
        WeatherInfo ci = null;

        if (null == key || key.isEmpty()) return ci;
        ci = mCP.getCity(key, true);
        SLog.d("", "getInfo key :"+key);
        DetailUtils.printInfo(ci);

        return ci;
    }

    protected SettingInfo getSettingInfo() {
        return mCP.getSettingInfo();
    }


    /**
     * A null info is ignored, and the stored default city stays as it was.
     */
    protected void setLastSelectedInfo(final WeatherInfo info) {

        if(null != info) {
            Utils.setDefaultCity(this, mCP, info.getKey());
        }
    }

    /**
     * Resolves the stored default-city key through getInfo(String), so a null or empty key gives
     * null.
     */
    protected WeatherInfo getLastSelectedInfo() {
        WeatherInfo info = getInfo(Utils.getDefaultCity(this));
        DetailUtils.printInfo(info);
        return info;
    }

    protected boolean isEmpty() {
        // The `<=` test also treats a negative count as empty.
        return (mCP.getCityCount() <= 0);
    }

    protected boolean isFull() {
        return mCP.isFull();
    }

    /**
     * Returns an empty list when mFP is null. In widget modes 4001, 4005 and 4006 only the
     * "cityId:current" entry is returned, if it exists; in other modes every city is returned. For
     * example, mode 4005 with no current city gives an empty list.
     */
    protected List<WeatherInfo> getInfo() {
        ArrayList<WeatherInfo> infoList = new ArrayList<WeatherInfo>();
        if (null != mFP) {
            if (WeatherSharedPreferences.getWIdgetMode(this) == 4001
                    || WeatherSharedPreferences.getWIdgetMode(this) == 4005
                    || WeatherSharedPreferences.getWIdgetMode(this) == 4006) {
                WeatherInfo weatherInfo = mCP.getCity("cityId:current", true);
                if (weatherInfo != null) {
                    infoList.add(weatherInfo);
                }
            } else
                infoList.addAll(mCP.getCities(true));
        }

        for (WeatherInfo info : infoList) {
            DetailUtils.printInfo(info);
        }


        return infoList;
    }

    protected void updateOrder(final List<WeatherInfo> infoList) {
        // A result of -1 is only logged, and the caller is not told.
        int codeResult = mCP.updateChangeOrder(infoList);
        if (-1 == codeResult) {
            SLog.d("", "doChangeOrder DB_FULL_EXCEPTION_ERR");
        }
    }

    protected void insertInfo(WeatherInfo info) {

        Utils.insertInfo(getApplicationContext(), mCP, info);
    }

    /**
     * The removal result is passed back unchanged, and the progress is dismissed on the UI thread,
     * so this can be called from a background thread.
     */
    protected int deleteInfo(List<WeatherInfo> infoList) {

        int codeResult = mCP.removeCities(infoList);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
            }
        });


        return codeResult;
    }


    protected List<ScreenInfo> getDetailScreenInfos() {
        return mCP.getScreenInfo();
    }

    /**
     * Returns false without touching the helpers when auto-capture-tool mode is on; otherwise the
     * cancelRequest hook runs before the refresh starts.
     */
    protected boolean refreshCityList(final boolean hasCurrent) {

        boolean isSuccess = false;
        if(!Constants.isAutoCaptureToolSupportMode) {
            cancelRequest();

            isSuccess = doRefresh(hasCurrent);
        }
        return isSuccess;
    }

    /**
     * Returns true only when the helper exists and accepts the request; in that case the progress
     * is shown with true, which marks a refresh rather than a location search.
     */
    protected boolean doRefresh(final boolean hasCurrent) {

        boolean isShowDialog = true;

        SLog.d("", "doRefresh : hasCurrent = " + hasCurrent);
        if (mRefreshHelper != null && mRefreshHelper.doRefresh(false, hasCurrent)) {
            SLog.d("", "doRefresh : showProgress");
            showProgress(true);
        } else {
            isShowDialog = false;
        }

        return isShowDialog;
    }

    protected abstract void refreshCityList();


    /**
     * An empty hook that subclasses can override to cancel their own pending work before a
     * refresh.
     */
    protected void cancelRequest() {
    }

    protected void findCurrentLocation() {
        if (mLocationHelper != null) {
            // Uses the same arguments as the retry in onActivityResult after the location settings
            // screen.
            mLocationHelper.findCurrentLocation(mLocationListener, false, true);
        }
    }

    protected void cancelService(final int serviceType) {

        // Service types other than these two are ignored.
        switch (serviceType) {
            case ServiceHelperContext.LOCATION_SERVICE:
                if (mLocationHelper != null) {
                    mLocationHelper.cancelRequest();
                }
                break;

            case ServiceHelperContext.REFRESH_SERVICE:
                if (mRefreshHelper != null) {
                    mRefreshHelper.cancelRequest();
                }
                break;
        }
    }

    protected abstract void setIntentInfo();

    protected abstract void onRefresh();

    protected abstract void showProgress(boolean progress);

    protected abstract void dismissProgress();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both helpers see every result before this class handles its own request codes.
        if (mRefreshHelper != null) {
            mRefreshHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (mLocationHelper != null) {
            mLocationHelper.onActivityResult(requestCode, resultCode, data);
        }

        switch (requestCode) {
            case 30999:
            case 52100:
                // A refresh happens only on RESULT_OK and only when the default city resolves to
                // stored data; otherwise the failure is logged.
                if (resultCode == Activity.RESULT_OK) {
                    WeatherInfo info = getLastSelectedInfo();
                    if (info != null) {


                        onRefresh();
                    } else {
                        SLog.e("", "Weather information of last selected city is null!");
                    }
                }
                break;

            case EULAManager.REQUEST_LOCATION_SETTINGS:

                // Retry finding the current location only when the location service is on.
                if (DeviceUtil.getLocationservice(this) == DeviceUtil.LOCATION_SERVICE_ON) {
                    SLog.d("", "[oAR] try to find CL");
                    if (mLocationHelper != null) {
                        mLocationHelper.findCurrentLocation(mLocationListener, false, true);
                    }
                }

                break;
        }
    }

    protected void setWidgetMode() {
        // A launching intent without the widget_mode extra stores 4002.
        int widgetMode = getIntent().getIntExtra("widget_mode", 4002);
        WeatherSharedPreferences.setWidgetMode(BaseDetailActivity.this, widgetMode);
    }


    protected void refreshCityListForDataMigration() {
        // Returns early until both mFP and the refresh helper exist, which is why
        // onServiceConnected calls this again after onCreate.
        if (null == mFP || null == mRefreshHelper) {
            return;
        }
        boolean toForceRefresh = getIntent().getBooleanExtra("needForceRefresh", false);
        // Only acts when the launching intent asks for a forced refresh; with no network it shows
        // a toast and closes the activity.
        if (toForceRefresh) {

            if (false == DeviceUtil.checkNetworkConnected(getApplicationContext())) {
                ToastUtil.makeText(getApplicationContext(),
                        getResources().getString(R.string.message_network_unavailable),
                        Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            // The refresh includes the current location only when a "cityId:current" city is
            // already stored.
            boolean hasCurrent = (mCP.getCity("cityId:current", true) != null);

            boolean isRefreshSuccess = refreshCityList(hasCurrent);
            if(true == isRefreshSuccess) {
                // Clearing the extra stops a later call, such as the one from onServiceConnected,
                // from refreshing again; if the refresh does not start, the activity finishes.
                getIntent().putExtra("needForceRefresh", false);
            } else {
                finish();
            }
        }
    }

    protected void checkRestoreMode() {
        SLog.d("", "checkRestoreMode]");
        if (null != mFP) {
            // When the restore file exists, the restore broadcast carries its path and the value
            // 4005, and the activity closes; when mFP is null, nothing happens.
            boolean isRestoreMode = mFP.isExistWeatherFile(mFP.getShowRestoreFilePath());
            if (true == isRestoreMode) {
                sendBroadcast(new Intent("com.samsung.android.weather.widget.action.REQUEST_RESTORE_WEATHER_WIDGET")
                        .putExtra("RESTORE_FILE_PATH", mFP.getShowRestoreFilePath())
                        .putExtra("RESTORE_WHERE_FROM ", 4005));

                SLog.d("", "onServiceConnected] mIsRestoreMode::RESTORE_WHERE_FROM - 4005");
                finish();
            }

        }
    }



    /**
     * Lets the helpers reach this activity for UI work and progress without holding a reference to
     * the subclass.
     */
    private class ServiceAnchor implements IServiceHelperAnchor {
        @Override
        public Activity getUIContext() {
            return BaseDetailActivity.this;
        }

        @Override
        public void showProgress(int serviceType) {
            SLog.d("", "showProgress : type :" + serviceType);
            switch (serviceType) {

                case ServiceHelperContext.LOCATION_SERVICE:
                case ServiceHelperContext.REFRESH_SERVICE:
                    // A refresh passes true and a location search passes false; any other service
                    // type shows no progress.
                    BaseDetailActivity.this.showProgress(serviceType == ServiceHelperContext.REFRESH_SERVICE);
                    break;
            }

        }

        @Override
        public void dismissProgress(int serviceType) {
            // The service type is ignored, so any helper's dismissal hides the single shared
            // progress.
            BaseDetailActivity.this.dismissProgress();
        }
    }
}
