/*
 * Asks the forecast provider for the store version of each package in a list, one at a time, and
 * hands those with an update available to a listener. checkUpdateVersion stores the list and binds
 * the provider; on connection the callback is registered and the first package is queried. Each
 * MARKETVERSION response or error goes through checkNextPackage, which either posts CHECK_NEXT to
 * query the next package or, after the last one, unregisters and posts CHECK_END. CHECK_END
 * delivers the collected list, and clear() then unbinds and nulls all state, so each instance
 * serves a single check. isNeedToCheckUpdate separately decides whether a check is due.
 */
package com.samsung.android.weather.common.marketupdate;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.samsung.android.weather.common.WeatherDataServiceConstant;
import com.samsung.android.weather.common.base.preferences.WeatherSharedPreferences;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.network.response.gson.etc.UpdateCheckData;
import com.samsung.android.weather.common.provider.forecast.ForecastProvider;
import com.samsung.android.weather.common.provider.forecast.ForecastProviderFactory;
import com.samsung.android.weather.common.provider.service.IWeatherServiceConnection;
import com.samsung.android.weather.common.provider.service.aidl.IWeatherCallback;
import com.samsung.android.weather.common.provider.service.aidl.IWeatherDataService;
import com.samsung.android.weather.common.provider.service.aidl.WeatherCallbackFilter;

import java.util.ArrayList;
import java.util.List;

public class WeatherMarketUpdateServiceHelper {
    private static final int APPS_RESULTCODE_NO_EXIST = 0;
    private static final int APPS_RESULTCODE_NO_UPDATE = 1;
    private static final int APPS_RESULTCODE_UPDATE_AVAILABLE = 2;
    private static final int APPS_RESULTCODE_PROCESS_ERROR = 1000;
    private static final int APPS_RESULTCODE_SERVICE_ERROR = 2000;

    /**
     * What values for mVersionCheckHandler: CHECK_NEXT queries the current head of the queue, and
     * CHECK_END reports to the listener and tears down.
     */
    private static final int CHECK_NEXT = 0;
    private static final int CHECK_END = 1;

    private ForecastProvider mFP = null;
    private WeatherMarketUpdateService mSilentUpdater = null;
    /**
     * Collects responses whose result code equals APPS_RESULTCODE_UPDATE_AVAILABLE.
     */
    private List<UpdateCheckData> mUpdateDataList = null;
    /**
     * The caller's list, used as a work queue and consumed in place; index 0 is the package being
     * queried.
     */
    private List<String> mReqPkgNameList = null;
    private OnUpdateCheckListener mListener = null;

    public interface OnUpdateCheckListener {
        void onCheckDone(List<UpdateCheckData> updateDataList);
    }

    public WeatherMarketUpdateServiceHelper(Context context) {
        mFP = ForecastProviderFactory.getProvider(context);
        mUpdateDataList = new ArrayList<>();
        mSilentUpdater = new WeatherMarketUpdateService();
    }

    public boolean checkUpdateVersion(List<String> pkgList, OnUpdateCheckListener listener) {
        boolean result;
        // A null or empty list returns false without binding, and the listener is never called.
        if (pkgList != null && pkgList.size() > 0) {
            mReqPkgNameList = pkgList;
            mListener = listener;
            // Binding is asynchronous; querying starts in mConn.onServiceConnected.
            mFP.bind(mConn);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public boolean isNeedToCheckUpdate(Context context, boolean isForceUpdate){
        boolean isNeed = false;
        if(context != null) {
            boolean appsExist = false;
            try {
                PackageManager manager = context.getPackageManager();
                // Throws NameNotFoundException when the store app is not installed, which leaves
                // appsExist false.
                manager.getApplicationInfo("com.sec.android.app.samsungapps", 0);
                appsExist = true;
            } catch (PackageManager.NameNotFoundException ex) {
                SLog.d("", "There is no samsung apps : " + ex);
            }

            if(appsExist) {
                int badgeCount = WeatherSharedPreferences.getMarketUpdateBadgeCount(context);
                // A pending badge count makes a check due regardless of isForceUpdate and the
                // 24-hour rule.
                if (badgeCount >= 1) {
                    isNeed = true;
                } else {
                    if (!isForceUpdate) {
                        long prevTime = WeatherSharedPreferences.getUpdateDatePreference(context);
                        long curTime = System.currentTimeMillis();
                        long timeGap = curTime - prevTime;
                        // The limit is 86,400,000 ms. For example, a last check at 1,000,000 with
                        // the current time at 87,500,000 gives a gap of 86,500,000, so a check is
                        // due. A stored 0 counts as never checked.
                        if (prevTime == 0 || timeGap > 24 * 60 * 60 * 1000){
                            isNeed = true;
                        }else{
                            SLog.d("", "It has been less than 24 hours since the update check.");
                        }
                    } else {
                        SLog.d("", "force update");
                        isNeed = true;
                    }
                }
            }
        }
        return isNeed;
    }

    /**
     * Callbacks post here so that the next query and the listener run on this handler's Looper
     * thread instead of the thread that delivered the callback.
     */
    private Handler mVersionCheckHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHECK_NEXT:
                    if(mReqPkgNameList.size() > 0){
                        mFP.getMarketVersion(mReqPkgNameList.get(0));
                    }
                    break;
                case CHECK_END:
                    if(mListener != null) {
                        // The listener receives mUpdateDataList itself, and clear() empties it
                        // right afterwards, so a listener that keeps the results must copy them
                        // inside onCheckDone.
                        mListener.onCheckDone(mUpdateDataList);
                    }
                    clear();
                    break;
                default:
                    break;
            }
        }
    };

    private IWeatherCallback.Stub mCallback = new IWeatherCallback.Stub() {
        @Override
        public WeatherCallbackFilter getFilter() throws RemoteException {
            WeatherCallbackFilter filter = new WeatherCallbackFilter();
            filter.addType(WeatherDataServiceConstant.TYPE.MARKETVERSION);
            return filter;
        }

        @Override
        public void onResponse(Bundle response) throws RemoteException {
            // Sets the class loader so that getParcelable can unmarshal UpdateCheckData.
            response.setClassLoader(UpdateCheckData.class.getClassLoader());
            if (response.getInt("request_type") == WeatherDataServiceConstant.TYPE.MARKETVERSION.ordinal()) {
                UpdateCheckData myApp = response.getParcelable("version");
                SLog.d("", "onResponse::MARKETVERSION result code : " + myApp.getResultCode() + "result msg : " + myApp.getResultMsg()
                + "apps id : " +myApp.getAppId() + "version name : "+myApp.getVersionName() + "version code : " +myApp.getVersionCode());
                // A response without an app id is ignored and does not advance the queue.
                if(myApp.getAppId() != null && !myApp.getAppId().isEmpty()){
                    // A result code of "2" keeps the package; "1" (no update) or "0" (not in the
                    // store) only moves on to the next package.
                    if (APPS_RESULTCODE_UPDATE_AVAILABLE == Integer.parseInt(myApp.getResultCode())) {
                        mUpdateDataList.add(myApp);
                    }
                    checkNextPackage();
                }
            }
        }

        @Override
        public void onErrorResponse(String errorcode, Bundle response) throws RemoteException {
            // A package the provider could not answer counts as one without an update.
            if (response.getInt("request_type") == WeatherDataServiceConstant.TYPE.MARKETVERSION.ordinal()) {
                checkNextPackage();
            }
        }
    };

    /**
     * Takes the answered package off the queue and asks for the next one, or ends the check after
     * the last.
     */
    private void checkNextPackage() {
        // Runs once for each answered query; removing index 0 drops the package just answered, so
        // [a, b] becomes [b] and CHECK_NEXT then queries b.
        mReqPkgNameList.remove(0);
        if (mReqPkgNameList.size() == 0) {
            // Unregistering before CHECK_END stops further MARKETVERSION callbacks from reaching
            // state that clear() is about to null.
            mFP.unregisterCallback(mCallback);
            mVersionCheckHandler.sendEmptyMessage(CHECK_END);
        } else {
            mVersionCheckHandler.sendEmptyMessage(CHECK_NEXT);
        }
    }

    private IWeatherServiceConnection mConn = new IWeatherServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IWeatherDataService service) {
            // The callback is registered before the first query so that the response is delivered
            // to it.
            mFP.registerCallback(mCallback);
            mFP.getMarketVersion(mReqPkgNameList.get(0));
        }
    };

    /**
     * Ends the single check by unbinding and nulling mFP and the lists; afterwards
     * checkUpdateVersion cannot run on this instance because mFP is null.
     */
    private void clear() {
        if(mFP != null) {
            mFP.unbind(mConn);
            mFP = null;
        }
        if(mUpdateDataList != null){
            mUpdateDataList.clear();
            mUpdateDataList = null;
        }
        if(mReqPkgNameList != null){
            mReqPkgNameList.clear();
            mReqPkgNameList = null;
        }

        mListener = null;
    }
}
