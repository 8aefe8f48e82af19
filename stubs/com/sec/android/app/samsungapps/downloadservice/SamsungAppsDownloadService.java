package com.sec.android.app.samsungapps.downloadservice;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.samsung.android.weather.common.base.slog.SLog;
import com.sec.android.app.samsungapps.downloadservice.aidl.IDownloadResultCallback;
import com.sec.android.app.samsungapps.downloadservice.aidl.IDownloadService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app store's (com.sec.android.app.samsungapps) download service, which the
 * weather app binds to download and install the store's latest version of a package. The store's
 * catalog is the "apps" list of the data file that the daemon stand-in reads (package, versionCode).
 * A package in the catalog is installed at the catalog's version and reported as downloaded; any
 * other fails. Each answer comes later on the main thread. What it installed can be read back.
 */
public class SamsungAppsDownloadService extends Service {
    private static final String LOG_TAG = "StoreDownloadService";

    static final String DATA_FILE = "stubs/com/sec/android/daemonapp/service/weather_data.json";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mInstalled = new LinkedHashMap<>();

    private final IDownloadService.Stub mBinder = new IDownloadService.Stub() {
        @Override
        public void downloadByPackageName(final String packageName, final IDownloadResultCallback callback) {
            mHandler.post(() -> download(packageName, callback));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** The packages installed through this service, each with the version code it got. */
    public Map<String, String> getInstalled() {
        return mInstalled;
    }

    private void download(String packageName, IDownloadResultCallback callback) {
        try {
            JSONObject app = findApp(packageName);
            if (app == null) {
                SLog.d(LOG_TAG, "download] not in the store " + packageName);
                callback.onDownloadFailed();
                return;
            }
            mInstalled.put(packageName, app.optString("versionCode"));
            callback.onDownloadSuccess();
        } catch (RemoteException e) {
            SLog.e(LOG_TAG, "" + e.getLocalizedMessage());
        }
    }

    private JSONObject findApp(String packageName) {
        try {
            File file = new File(System.getProperty("user.dir"), DATA_FILE);
            JSONArray apps = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                    .optJSONArray("apps");
            for (int i = 0; apps != null && i < apps.length(); i++) {
                if (apps.optJSONObject(i).optString("package").equals(packageName)) {
                    return apps.optJSONObject(i);
                }
            }
            return null;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("store data file " + DATA_FILE, e);
        }
    }
}
