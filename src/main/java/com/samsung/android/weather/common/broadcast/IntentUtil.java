package com.samsung.android.weather.common.broadcast;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.samsung.android.weather.common.base.slog.SLog;

public class IntentUtil {
    private static final String LOG_TAG = "IntentUtil";
    private static final String APP_PACKAGE = "com.samsung.android.weather";
    private static final String DETAIL_ACTIVITY = "com.samsung.android.weather.app.detail.DetailActivity";

    private IntentUtil() {
    }

    /**
     * Starts the intent, logging instead of throwing when nothing handles it. A context that is not
     * an Activity starts it in a new task.
     */
    public static void startActivitySafe(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            SLog.e(LOG_TAG, "startActivitySafe] " + e.getLocalizedMessage());
        }
    }

    /**
     * The intent of the app's detail screen showing the city with the given key. It carries no
     * task flag, so it serves startActivity and startActivityForResult alike.
     */
    public static Intent makeAppDetailIntent(Context context, String key) {
        Intent intent = new Intent();
        intent.setClassName(APP_PACKAGE, DETAIL_ACTIVITY);
        intent.putExtra("searchlocation", key);
        return intent;
    }

    /**
     * Asks the user to uninstall the package.
     */
    public static void requestRemovePackage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        startActivitySafe(context, intent);
    }
}
