/*
 * Stand-in for the Samsung Analytics SDK's SamsungAnalytics (com.samsung.context.sdk.samsunganalytics), which is not
 * published where this build can get it. Instead of sending logs to the analytics server it keeps what it is sent:
 * the configuration, the logs, the registered setting preferences and the auto-logging switches, so that they can
 * be read back. Like the SDK, it drops logs while no configuration has been set. Auto activity tracking logs a
 * screen view for each resumed activity; uncaught-exception logging logs a crash before the previous handler runs.
 */
package com.samsung.context.sdk.samsunganalytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SamsungAnalytics {
    private static final String LOG_TAG = "SamsungAnalytics";

    private static SamsungAnalytics sInstance;

    private Application mApplication;
    private Configuration mConfiguration;
    private final List<Map<String, String>> mLogs = new ArrayList<>();
    private final Map<String, Set<String>> mSettingPrefs = new LinkedHashMap<>();
    private boolean mAutoActivityTracking;
    private boolean mUncaughtExceptionLogging;
    private boolean mExceptionHandlerInstalled;

    private final Application.ActivityLifecycleCallbacks mActivityTracker = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            sendLog(new LogBuilders.ScreenViewBuilder().setScreenView(activity).build());
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public static synchronized SamsungAnalytics getInstance() {
        if (sInstance == null) {
            sInstance = new SamsungAnalytics();
        }
        return sInstance;
    }

    public static void setConfiguration(Application application, Configuration configuration) {
        SamsungAnalytics analytics = getInstance();
        synchronized (analytics) {
            if (analytics.mApplication != null && analytics.mAutoActivityTracking) {
                analytics.mApplication.unregisterActivityLifecycleCallbacks(analytics.mActivityTracker);
                analytics.mAutoActivityTracking = false;
            }
            analytics.mApplication = application;
            analytics.mConfiguration = configuration;
        }
    }

    public synchronized Configuration getConfiguration() {
        return mConfiguration;
    }

    /**
     * Keeps the log; returns 0, or -1 (and drops it) while no configuration is set.
     */
    public synchronized int sendLog(Map<String, String> log) {
        if (mConfiguration == null) {
            Log.w(LOG_TAG, "sendLog before setConfiguration: dropped");
            return -1;
        }
        mLogs.add(log);
        return 0;
    }

    public synchronized void registerSettingPref(Map<String, Set<String>> settingPref) {
        if (mConfiguration == null) {
            Log.w(LOG_TAG, "registerSettingPref before setConfiguration: dropped");
            return;
        }
        mSettingPrefs.putAll(settingPref);
    }

    public synchronized List<Map<String, String>> getLogs() {
        return new ArrayList<>(mLogs);
    }

    public synchronized Map<String, Set<String>> getSettingPrefs() {
        return new LinkedHashMap<>(mSettingPrefs);
    }

    public synchronized void enableAutoActivityTracking() {
        if (!mAutoActivityTracking && mApplication != null) {
            mApplication.registerActivityLifecycleCallbacks(mActivityTracker);
            mAutoActivityTracking = true;
        }
    }

    public synchronized void disableAutoActivityTracking() {
        if (mAutoActivityTracking) {
            mApplication.unregisterActivityLifecycleCallbacks(mActivityTracker);
            mAutoActivityTracking = false;
        }
    }

    public synchronized boolean isAutoActivityTracking() {
        return mAutoActivityTracking;
    }

    public synchronized void enableUncaughtExceptionLogging() {
        mUncaughtExceptionLogging = true;
        if (!mExceptionHandlerInstalled) {
            mExceptionHandlerInstalled = true;
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    if (isUncaughtExceptionLogging()) {
                        sendLog(new LogBuilders.ExceptionBuilder()
                                .setScreenView(thread.getName())
                                .setMessage(String.valueOf(throwable))
                                .isCrash(true)
                                .build());
                    }
                    if (previous != null) {
                        previous.uncaughtException(thread, throwable);
                    }
                }
            });
        }
    }

    public synchronized void disableUncaughtExceptionLogging() {
        mUncaughtExceptionLogging = false;
    }

    public synchronized boolean isUncaughtExceptionLogging() {
        return mUncaughtExceptionLogging;
    }
}
