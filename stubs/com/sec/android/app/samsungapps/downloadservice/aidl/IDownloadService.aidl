package com.sec.android.app.samsungapps.downloadservice.aidl;

import com.sec.android.app.samsungapps.downloadservice.aidl.IDownloadResultCallback;

/**
 * Stands for the app store's (com.sec.android.app.samsungapps) download service interface, as the
 * weather app's market update calls it: download and install the store's latest version of a
 * package, telling the callback how it ended.
 */
interface IDownloadService {
    void downloadByPackageName(String packageName, IDownloadResultCallback callback);
}
