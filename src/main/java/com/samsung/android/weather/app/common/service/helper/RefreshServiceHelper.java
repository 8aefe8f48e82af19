/*
 * Starts a weather data refresh through the data service and reports success or an error code to
 * an IRefreshListerner. The public doRefresh either asks EULAManager for agreement first or calls
 * the private doRefresh at once. The private doRefresh checks the network, registers mWDSCallback
 * and calls mFP.refresh, and it shows a loading dialog when that call returns true. REFRESH
 * replies come back through mWDSCallback, which calls the listener and closes the progress dialog
 * on the UI thread. The listener must be set through setListener to hear results, and destroy
 * clears it and unregisters the callback.
 */
package com.samsung.android.weather.app.common.service.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.samsung.android.weather.R;
import com.samsung.android.weather.common.WeatherDataServiceConstant;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.ToastUtil;
import com.samsung.android.weather.common.eula.EULAManager;
import com.samsung.android.weather.common.provider.ProviderUtil;
import com.samsung.android.weather.common.provider.service.aidl.IWeatherCallback;
import com.samsung.android.weather.common.provider.service.aidl.WeatherCallbackFilter;

public class RefreshServiceHelper extends ServiceHelper {
    /**
     * Null until setListener is called and after destroy; each use here checks for null.
     */
    private IRefreshListerner mListener;
    public interface IRefreshListerner {
        void onSuccess();
        void onErrorResponse(final int code);
    }

    /**
     * Receives the user's answer when doRefresh is called with needEULAPopup set.
     */
    EULAManager.EULAListener mEULAListener = new EULAManager.EULAListener() {
        @Override
        public void onUserAgrrement() {
            if (mHelperAnchor != null && mHelperAnchor.getUIContext() != null){
                mHelperAnchor.getUIContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        doRefresh();
                    }
                });
            }else{
                SLog.d("", "anchor invalid");
            }
        }

        @Override
        public void onUserRefusal(int error) {
            if (mHelperAnchor != null && mHelperAnchor.getUIContext() != null){
                // A refusal by the user writes 0 through ProviderUtil.updateLocationService and reports
                // 3001 without refreshing. Here the listener and dialog calls run on the calling
                // thread, not posted. Any other refusal code still refreshes.
                if (EULAManager.REFUSAL_USER == error) {
                    ProviderUtil.updateLocationService(mHelperAnchor.getUIContext(), 0);
                    if(mListener != null){
                        mListener.onErrorResponse(3001);
                    }
                    dismissProgressDialog();
                }else{
                    mHelperAnchor.getUIContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doRefresh();
                        }
                    });
                }
            }else{
                SLog.d("", "anchor invalid");
            }
        }

        @Override
        public Activity getUIContext() {
            Activity pActivity = null;
            if (mHelperAnchor == null || mHelperAnchor.getUIContext() == null){
                SLog.d("", "anchor invalid");
            }else{
                pActivity = mHelperAnchor.getUIContext();
            }
            return pActivity;
        }
    };

    public RefreshServiceHelper(Context context) {
        super(context, ServiceHelperContext.REFRESH_SERVICE);
        // The callback is registered at construction, and again by each private doRefresh call.
        if(mFP != null){
            mFP.registerCallback(mWDSCallback);
        }
    }

    IWeatherCallback.Stub mWDSCallback = new IWeatherCallback.Stub() {
        @Override
        public void onResponse(final Bundle bundle) throws RemoteException {
            if (mHelperAnchor != null && mHelperAnchor.getUIContext() != null){
                // Replies that arrive after the activity is finishing or destroyed are dropped.
                if(mHelperAnchor.getUIContext().isDestroyed()|| mHelperAnchor.getUIContext().isFinishing()) {
                    SLog.d("","activity has been destoryed");
                    return;
                }
                // The class loader is set before the bundle is read, so that parcelables inside it
                // can be unmarshalled.
                bundle.setClassLoader(WeatherInfo.class.getClassLoader());
                final int serviceType = bundle.getInt("request_type");
                // Only REFRESH replies count. Success carries no data, so nothing else in the
                // bundle is read.
                if (serviceType == WeatherDataServiceConstant.TYPE.REFRESH.ordinal()) {
                    mHelperAnchor.getUIContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mListener != null){
                                mListener.onSuccess();
                            }
                            dismissProgressDialog();
                        }
                    });
                }
            }else{
                SLog.d("", "anchor invalid");
            }
        }

        @Override
        public void onErrorResponse(final String error, final Bundle bundle) throws RemoteException {
            if (mHelperAnchor == null || mHelperAnchor.getUIContext() == null){
                SLog.d("", "anchor invalid");
            }else{
                if(mHelperAnchor.getUIContext().isDestroyed()|| mHelperAnchor.getUIContext().isFinishing()) {
                    SLog.d("","activity has been destoryed");
                    return;
                }
                final int serviceType = bundle.getInt("request_type");

                // The error string is parsed as an int code for the listener.
                if (serviceType == WeatherDataServiceConstant.TYPE.REFRESH.ordinal()) {
                    mHelperAnchor.getUIContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onErrorResponse(Integer.parseInt(error));
                            }
                            dismissProgressDialog();
                        }
                    });
                }
            }
        }

        @Override
        public WeatherCallbackFilter getFilter() throws RemoteException {
            final WeatherCallbackFilter filter = new WeatherCallbackFilter();
            filter.addType(WeatherDataServiceConstant.TYPE.REFRESH);
            return filter;
        }
    };

    public void setListener(IRefreshListerner listener) {
        mListener = listener;
    }

    /**
     * With needEULAPopup, the result is whatever getUserAgreement returns, and the refresh itself
     * runs later in mEULAListener. Otherwise it is the private doRefresh result. It returns false
     * when the anchor is invalid.
     */
    public boolean doRefresh(final boolean showWaitingText, final boolean needEULAPopup) {
        boolean ret = false;
        if (mHelperAnchor != null && mHelperAnchor.getUIContext() != null){
            setProgressVisibility(showWaitingText);
            if(needEULAPopup){
                ret = mEULAManager.getUserAgreement(mHelperAnchor.getUIContext(), mEULAListener);
            }else{
                ret = doRefresh();
            }
            return ret;
        }else{
            SLog.d("", "anchor invalid");
            return ret;
        }
    }

    @Override
    public void cancelRequest() {
        super.cancelRequest();
        mFP.cancelRequest(WeatherDataServiceConstant.TYPE.REFRESH.ordinal());
    }

    @Override
    public void destroy() {
        super.destroy();
        mListener = null;
        if(mFP != null){
            mFP.unregisterCallback(mWDSCallback);
            mFP = null;
        }
    }

    /**
     * Returns true only when mFP.refresh accepts the request. With no network it shows a toast,
     * closes the progress dialog and returns false, and a null mFP also gives false.
     */
    private boolean doRefresh() {
        if (mHelperAnchor == null || mHelperAnchor.getUIContext() == null){
            SLog.d("", "anchor invalid");
        }else{
            if (!DeviceUtil.checkNetworkConnected(mHelperAnchor.getUIContext().getApplicationContext())) {
                ToastUtil.makeText(mHelperAnchor.getUIContext().getApplicationContext(), R.string.message_network_unavailable);
                dismissProgressDialog();
                return false;
            }
            if (mFP != null) {
                mFP.registerCallback(mWDSCallback);
                if (mFP.refresh()) {
                    showProgressDialog(mHelperAnchor.getUIContext().getString(R.string.loading_message));
                    return true;
                }
            }
        }

        return false;
    }
}
