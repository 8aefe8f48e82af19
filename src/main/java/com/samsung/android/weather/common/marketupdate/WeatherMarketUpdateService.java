/*
 * Installs a list of packages one at a time through the app store's download service, which
 * startSilentInstall binds by explicit class name. When the service connects, the first package is
 * passed to downloadByPackageName. Each download success, failure or cancel posts a message to
 * mNextUpdateHandler, which drops the head of the list and starts the next download. When the list
 * runs out, the service is unbound and mContext is cleared. The caller's list is consumed in
 * place, so it must be mutable.
 */
package com.samsung.android.weather.common.marketupdate;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.samsung.android.weather.common.base.preferences.WeatherSharedPreferences;
import com.samsung.android.weather.common.base.slog.SLog;
import com.sec.android.app.samsungapps.downloadservice.aidl.IDownloadResultCallback;
import com.sec.android.app.samsungapps.downloadservice.aidl.IDownloadService;

import java.util.List;

public class WeatherMarketUpdateService implements ServiceConnection {
    private Context mContext;
    private List<String> mUpdateList;
    private IDownloadService mDownloadService;

    /**
     * A Handler built without a Looper uses the creating thread's Looper, so this object must be
     * created on a thread that has one.
     */
    private Handler mNextUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (mUpdateList != null) {
                // Index 0 is always the package whose download just ended, so removing it advances
                // the queue; for example [a, b] becomes [b], and b is downloaded next.
                mUpdateList.remove(0);
                if (mUpdateList.size() > 0) {
                    try {
                        mDownloadService.downloadByPackageName(mUpdateList.get(0), mUpdateCallback);
                    } catch (RemoteException e) {
                        SLog.e("", "" + e.getLocalizedMessage());
                        // A failed remote call skips that package by posting another message,
                        // which removes it and moves on.
                        sendEmptyMessage(0);
                    }
                } else {
                    // mContext is the application context, the same object bindService was called
                    // on, so this unbind matches that bind.
                    mContext.unbindService(WeatherMarketUpdateService.this);
                    mContext = null;
                }
            }
        }
    };

    private IDownloadResultCallback mUpdateCallback = new IDownloadResultCallback.Stub() {
        @Override
        public void onProgress(long downloadedSize, long totalSize)
                throws RemoteException {
            SLog.d("", "UPDATE::onProgress downloadedSize : " + downloadedSize + " totalSize : " + totalSize);
        }

        @Override
        public void onInstallFailed(String errorCode)
                throws RemoteException {
            // An install failure is only logged and does not advance the queue.
            SLog.d("", "UPDATE::onInstallFailed errorCode : " + errorCode);
        }

        @Override
        public void onDownloadSuccess()
                throws RemoteException {
            SLog.d("", "UPDATE::onDownloadSuccess");
            mNextUpdateHandler.sendEmptyMessage(0);
        }

        @Override
        public void onDownloadFailed()
                throws RemoteException {
            SLog.d("", "UPDATE::onDownloadFailed");
            // Stores "0" as the update date; isNeedToCheckUpdate in the helper treats a stored
            // time of 0 as meaning a check is due.
            WeatherSharedPreferences.putUpdateDatePreference(mContext, "0");
            mNextUpdateHandler.sendEmptyMessage(0);
        }

        @Override
        public void onDownloadCanceled()
                throws RemoteException {
            SLog.d("", "UPDATE::onDownloadCanceled");
            mNextUpdateHandler.sendEmptyMessage(0);
        }
    };

    private void bindService(Context context) {
        SLog.d("", "---bind Service---");
        Intent it = new Intent();
        it.setClassName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.downloadservice.SamsungAppsDownloadService");
        try {
            context.getApplicationContext().bindService(it, this, Context.BIND_AUTO_CREATE);
        } catch (SecurityException se) {
            SLog.e("", "" + se.getLocalizedMessage());
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mDownloadService = IDownloadService.Stub.asInterface(service);
        if (mDownloadService != null) {
            try {
                if (mUpdateList != null && mUpdateList.size() > 0) {
                    mDownloadService.downloadByPackageName(mUpdateList.get(0), mUpdateCallback);
                }
            } catch (RemoteException e) {
                SLog.e("", "" + e.getLocalizedMessage());
                // As in the handler, a failed first call is skipped by posting the message that
                // advances the queue.
                mNextUpdateHandler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    public void startSilentInstall(Context context, List<String> updateList) {
        // The application context is kept so that the handler can unbind later and the failure
        // callback can write preferences.
        mContext = context.getApplicationContext();
        mUpdateList = updateList;
        bindService(context);
    }
}
