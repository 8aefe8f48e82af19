/*
 * Stand-in for the Samsung Analytics SDK's Configuration (com.samsung.context.sdk.samsunganalytics), which is not
 * published where this build can get it. It keeps the settings it is given so that SamsungAnalytics (the stand-in)
 * and a test can read them back.
 */
package com.samsung.context.sdk.samsunganalytics;

public class Configuration {
    private String mTrackingId;
    private String mVersion;
    private boolean mAutoDeviceId;
    private boolean mAlwaysRunningApp;

    public Configuration setTrackingId(String trackingId) {
        mTrackingId = trackingId;
        return this;
    }

    public Configuration setVersion(String version) {
        mVersion = version;
        return this;
    }

    public Configuration enableAutoDeviceId() {
        mAutoDeviceId = true;
        return this;
    }

    public Configuration setAlwaysRunningApp(boolean alwaysRunningApp) {
        mAlwaysRunningApp = alwaysRunningApp;
        return this;
    }

    public String getTrackingId() {
        return mTrackingId;
    }

    public String getVersion() {
        return mVersion;
    }

    public boolean isEnableAutoDeviceId() {
        return mAutoDeviceId;
    }

    public boolean isAlwaysRunningApp() {
        return mAlwaysRunningApp;
    }
}
