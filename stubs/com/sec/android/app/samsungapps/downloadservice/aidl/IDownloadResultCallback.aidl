package com.sec.android.app.samsungapps.downloadservice.aidl;

/**
 * Stands for the app store's (com.sec.android.app.samsungapps) download result callback: the
 * progress of one download and how it ended.
 */
interface IDownloadResultCallback {
    void onProgress(long downloadedSize, long totalSize);
    void onInstallFailed(String errorCode);
    void onDownloadSuccess();
    void onDownloadFailed();
    void onDownloadCanceled();
}
