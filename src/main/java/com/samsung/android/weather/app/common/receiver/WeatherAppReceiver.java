/*
 * Reacts to package and launcher broadcasts. When one specific other package is removed outright,
 * it asks for this weather package to be removed too. When that package's data is cleared, it
 * refreshes the widgets, wipes this app's data and ends its own process. After this app is updated
 * it zeroes the badge and records the update time. A launcher easy-mode change sets the stored
 * widget mode. Any exception, such as a missing action or data URI, is only logged.
 */
package com.samsung.android.weather.app.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.weather.app.common.utils.Utils;
import com.samsung.android.weather.common.base.preferences.WeatherSharedPreferences;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.FileUtil;
import com.samsung.android.weather.common.broadcast.IntentUtil;

public class WeatherAppReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            final String action = intent.getAction();
            SLog.d("", "onReceive action:" + action);
            String packageName = null;

            // Switching on a null action throws a NullPointerException, which the catch below
            // logs.
            switch(action) {
                case Intent.ACTION_PACKAGE_REMOVED:
                    // The data URI has the form package:<name>, and its scheme-specific part is
                    // the bare package name.
                    packageName = intent.getData().getSchemeSpecificPart();
                    if ("com.sec.android.daemonapp".equals(packageName)) {
                        // EXTRA_REPLACING is true when the removal is part of an update, and in
                        // that case nothing is requested.
                        final boolean isUpdate = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                        if (!isUpdate) {
                            IntentUtil.requestRemovePackage(context, "com.samsung.android.weather");
                        }
                    }
                    break;

                case Intent.ACTION_MY_PACKAGE_REPLACED:
                    Utils.updateBadgeCount(context, 0);
                    WeatherSharedPreferences.putUpdateDatePreference(context, Utils.getTimestamp());
                    break;

                case Intent.ACTION_PACKAGE_DATA_CLEARED:
                    packageName = intent.getData().getSchemeSpecificPart();
                    if ("com.sec.android.daemonapp".equals(packageName)) {
                        Intent updateWidgetIntent = new Intent("com.sec.android.widgetapp.ap.hero.accuweather.widget.action.APPWIDGET_UPDATE");
                        // The widget update is sent and the data cleared before killProcess,
                        // because nothing after that call runs in this process.
                        context.sendBroadcast(updateWidgetIntent);
                        FileUtil.clearApplicationData(context, false);
                        int pid = android.os.Process.myPid();
                        android.os.Process.killProcess(pid);
                    }
                    break;

                case "com.samsung.launcher.action.EASY_MODE_CHANGE":
                    boolean isEasyMode = intent.getBooleanExtra("easymode", false);
                    // 4001 is the easy widget mode, 0 the standard one
                    WeatherSharedPreferences.setWidgetMode(context, (true == isEasyMode ? 4001 : 0));
                    break;
            }

        } catch (Exception e) {
            SLog.e("", "" + e.getLocalizedMessage());
        }

    }

}
