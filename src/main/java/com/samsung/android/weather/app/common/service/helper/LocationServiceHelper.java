/*
 * Finds the device's current location through the weather data service once the user has agreed to
 * the EULA, and reports it to an ILocationListerner. findCurrentLocation resets the per-search
 * state and asks EULAManager for agreement. On agreement, mEULAListener shows a progress dialog,
 * registers mWDSCallback with mFP and requests the location. mWDSCallback handles CURRENTLOC and
 * PERMISSION replies on the UI thread, and a CURRENTLOC error opens a retry popup that can start
 * the whole flow again. The fields mListerner, mDetectedInfo, mAddAfterDetect and mRetryDialog
 * carry state between these steps, and destroy clears them and unregisters the callback.
 */
package com.samsung.android.weather.app.common.service.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.RemoteException;

import com.samsung.android.weather.R;
import com.samsung.android.weather.common.WeatherDataServiceConstant;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.eula.EULAManager;
import com.samsung.android.weather.common.provider.ProviderUtil;
import com.samsung.android.weather.common.provider.service.aidl.IWeatherCallback;
import com.samsung.android.weather.common.provider.service.aidl.WeatherCallbackFilter;
import com.samsung.android.weather.common.view.dialog.CommonDialog;
import com.samsung.android.weather.common.view.dialog.WeatherDialogInterface;

public class LocationServiceHelper extends ServiceHelper {
    /**
     * Set by findCurrentLocation and reused by the retry popup and the progress-cancel handler;
     * destroy sets it to null.
     */
    private ILocationListerner mListerner;
    /**
     * The retry popup on screen, or null when none is open; onDismiss resets it so a later error
     * can build a new one.
     */
    private AlertDialog mRetryDialog = null;
    /**
     * First location delivered since the last findCurrentLocation; later replies are passed on
     * only when their location differs from this one.
     */
    private WeatherInfo mDetectedInfo = null;
    /**
     * Passed unchanged to mFP.getCurrentLocation on each request, including the re-request after a
     * PERMISSION reply and retries.
     */
    private boolean mAddAfterDetect = false;

    /**
     * Carries on the search started by findCurrentLocation once EULAManager has the user's answer.
     */
    EULAManager.EULAListener mEULAListener = new EULAManager.EULAListener() {
        @Override
        public void onUserAgrrement() {
            if (mHelperAnchor != null && mHelperAnchor.getUIContext() != null){
                mHelperAnchor.getUIContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mFP != null){
                            showProgressDialog(mHelperAnchor.getUIContext().getString(R.string.dialog_gps_progressing));
                            // The callback is registered before getCurrentLocation so that the
                            // reply has a receiver.
                            mFP.registerCallback(mWDSCallback);
                            mFP.getCurrentLocation(mAddAfterDetect);
                        }
                    }
                });
            }else{
                SLog.d("", "anchor invalid");
            }
        }

        @Override
        public void onUserRefusal(int error) {
            if (mHelperAnchor != null && mHelperAnchor.getUIContext() != null){
                // A refusal by the user also writes 0 through ProviderUtil.updateLocationService before
                // the listener hears of it.
                if (EULAManager.REFUSAL_USER == error) {
                    ProviderUtil.updateLocationService(mHelperAnchor.getUIContext(), 0);
                }
                mHelperAnchor.getUIContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The EULAManager error code is passed to the listener unchanged.
                        mListerner.onErrorResponse(error);
                        dismissProgressDialog();
                    }
                });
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


    /**
     * Receives the data service's replies for the two request types named in getFilter.
     */
    IWeatherCallback.Stub mWDSCallback = new IWeatherCallback.Stub() {
        @Override
        public void onResponse(final Bundle bundle) throws RemoteException {
            SLog.d("", "CURRENTLOC onResponse");
            if (mHelperAnchor != null && mHelperAnchor.getUIContext() != null){
                // Replies that arrive after the activity is finishing or destroyed are dropped,
                // with no listener call and no dialog change.
                if(mHelperAnchor.getUIContext().isDestroyed()|| mHelperAnchor.getUIContext().isFinishing()) {
                    SLog.d("","activity has been destoryed");
                    return;
                }
                if(mRetryDialog != null){
                    mRetryDialog.dismiss();
                }

                // The class loader is set so that the WeatherInfo parcelable under "info" can be
                // read.
                bundle.setClassLoader(WeatherInfo.class.getClassLoader());
                // "request_type" holds the ordinal of a WeatherDataServiceConstant.TYPE value, so
                // it is compared against ordinal().
                final int serviceType = bundle.getInt("request_type");

                if (serviceType == WeatherDataServiceConstant.TYPE.CURRENTLOC.ordinal()) {
                    mHelperAnchor.getUIContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final WeatherInfo info = bundle.getParcelable("info");
                            // Example: reply A is stored and reported; a second A is ignored; B is
                            // reported, but mDetectedInfo stays A, so a later A is ignored and a
                            // later B is reported again.
                            if(mDetectedInfo == null){
                                mDetectedInfo = info;
                                if(mListerner != null){
                                    mListerner.onResponse(info);
                                }
                            }else if(mDetectedInfo != null){
                                if(!mDetectedInfo.getLocation().equals(info.getLocation())){
                                    if (mListerner != null) {
                                        mListerner.onResponse(info);
                                    }
                                }
                            }
                            // The progress dialog is closed whether or not the listener was
                            // called.
                            dismissProgressDialog();
                        }
                    });
                } else if(serviceType == WeatherDataServiceConstant.TYPE.PERMISSION.ordinal()){
                    if (mHelperAnchor == null || mHelperAnchor.getUIContext() == null || mHelperAnchor.getUIContext().isFinishing() || mHelperAnchor.getUIContext().isDestroyed() ) {
                        return;
                    } else {
                        final Bundle resultBundle = bundle.getParcelable("info");
                        final int permission = resultBundle.getInt("permission");
                        SLog.d("", "onResponse :: " + serviceType + " permission :: " + permission );
                        // A permission value of -1 requests the location again. Any other value
                        // only closes the progress dialog and leaves the listener uncalled.
                        if (-1 == permission) {
                            mFP.getCurrentLocation(mAddAfterDetect);
                        } else {
                            dismissProgressDialog();
                        }
                    }
                }
            }else{
                SLog.d("", "anchor invalid");
            }

        }

        @Override
        public void onErrorResponse(final String error, final Bundle bundle) throws RemoteException {
            SLog.d("", "CURRENTLOC onErrorResponse");
            if (mHelperAnchor == null || mHelperAnchor.getUIContext() == null) {
                SLog.d("", "anchor invalid");
            } else {
                if (mHelperAnchor.getUIContext().isDestroyed() || mHelperAnchor.getUIContext().isFinishing()) {
                    SLog.d("", "activity has been destoryed");
                } else {
                    final int serviceType = bundle.getInt("request_type");
                    // Only CURRENTLOC errors are handled. The error string is parsed as an int
                    // code for the retry popup.
                    if (serviceType == WeatherDataServiceConstant.TYPE.CURRENTLOC.ordinal()) {

                        mHelperAnchor.getUIContext().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again inside the runnable because the activity may
                                // finish between posting and running.
                                if (mHelperAnchor != null && mHelperAnchor.getUIContext() != null) {
                                    if (!mHelperAnchor.getUIContext().isFinishing() && !mHelperAnchor.getUIContext().isDestroyed()) {
                                        dismissProgressDialog();
                                        showRetryCurrentLocationPopup(Integer.parseInt(error));
                                    }
                                }

                            }
                        });
                    }
                }
            }
        }

        @Override
        public WeatherCallbackFilter getFilter() throws RemoteException {
            final WeatherCallbackFilter filter = new WeatherCallbackFilter();
            filter.addType(WeatherDataServiceConstant.TYPE.CURRENTLOC);
            filter.addType(WeatherDataServiceConstant.TYPE.PERMISSION);

            return filter;
        }
    };


    public LocationServiceHelper(Context context) {
        super(context, ServiceHelperContext.LOCATION_SERVICE);
    }

    /**
     * Nothing is requested when mEULAManager is null. mDetectedInfo is cleared so that the first
     * reply of this search is always reported.
     */
    public void findCurrentLocation(final ILocationListerner listerner, final boolean showProgress,final boolean addAfterUpdated) {
        if (mHelperAnchor != null && mHelperAnchor.getUIContext() != null){
            mListerner = listerner;
            mDetectedInfo = null;
            mAddAfterDetect = addAfterUpdated;
            // The progress choice is recorded here, before the agreement request, because the
            // agreement listener shows the dialog later.
            setProgressVisibility(showProgress);
            if(mEULAManager != null){
                mEULAManager.getUserAgreement(mHelperAnchor.getUIContext(), mEULAListener);
            }
        }else{
            SLog.d("", "anchor invalid");
        }


    }

    @Override
    public void cancelRequest() {
        super.cancelRequest();
        mFP.cancelRequest(WeatherDataServiceConstant.TYPE.CURRENTLOC.ordinal());
        mFP.unregisterCallback(mWDSCallback);
    }

    @Override
    public void destroy() {
        super.destroy();
        mListerner = null;
        mRetryDialog = null;
        mDetectedInfo = null;
        if(mFP != null){
            mFP.unregisterCallback(mWDSCallback);
            mFP = null;
        }
    }

    public interface ILocationListerner {
        public void onResponse(final WeatherInfo info);
        public void onErrorResponse(final int code);
    }

    /**
     * Returns true only when a new popup is built and shown; while one exists it returns false.
     * The positive button restarts findCurrentLocation with progress shown, and any other button
     * closes the progress dialog and reports the error code.
     */
    private boolean showRetryCurrentLocationPopup(final int error) {
        if(mRetryDialog == null){
            mRetryDialog = CommonDialog.createCurrentLocationRetryPopup(mHelperAnchor.getUIContext(), new WeatherDialogInterface() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(DialogInterface.BUTTON_POSITIVE == which){
                        findCurrentLocation(mListerner, true, mAddAfterDetect);
                    }else{
                        dismissProgressDialog();
                        mListerner.onErrorResponse(error);
                    }
                }

                @Override
                public void onCancel(DialogInterface dialog) {

                }

                @Override
                public void onDismiss(DialogInterface dialog) {
                    mRetryDialog = null;
                }

            });

            // The popup is built first and is shown only when the activity is not going away.
            if(mHelperAnchor.getUIContext().isDestroyed()|| mHelperAnchor.getUIContext().isFinishing()){
                SLog.d("","activity has been destoryed");
                return false;
            }else{
                mRetryDialog.show();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void showProgress(final String message) {
        super.showProgress(message);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelRequest();
                mListerner.onErrorResponse(202);
            }
        });
    }
}
