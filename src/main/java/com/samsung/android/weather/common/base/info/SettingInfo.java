/*
 * Holds the whole settings row in memory and moves it through a Parcel; the Parcel constructor and
 * writeToParcel mirror each other field by field. clearChanges() resets the user-facing choices,
 * taking the temperature unit and refresh interval from WeatherCscFeature and the notification
 * default from a DeviceUtil check, while leaving everything else as loaded. Every other method is
 * a plain accessor with no validation, so out-of-range values are stored as given.
 */
package com.samsung.android.weather.common.base.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.weather.common.base.features.WeatherCscFeature;
import com.samsung.android.weather.common.base.utils.DeviceUtil;

/**
 * The app's settings: the one row of TABLE_SETTING_INFO. tempScale 1 = Celsius, 0 = Fahrenheit;
 * autoRefreshTime is the index of the chosen interval in the settings list (0 = off), and
 * autoRefNextTime the epoch milliseconds of the next refresh.
 */
public class SettingInfo implements Parcelable {
    /**
     * Nothing here converts temperatures; the value only records which unit to show.
     */
    private int mTempScale;
    /**
     * Being an index rather than a duration, a stored value means whatever entry sits at that
     * position of the settings list.
     */
    private int mAutoRefreshTime;
    /**
     * Not recalculated when mAutoRefreshTime changes, neither by the setter nor by clearChanges();
     * whoever schedules the refresh has to keep it in step.
     */
    private long mAutoRefNextTime;
    /**
     * The int flags like this one are set to 0 or 1 by clearChanges(); their setters accept any
     * int.
     */
    private int mAutoScroll;
    private int mRefreshEntering;
    private int mCheckCurrentCityLocation;
    private int mNotification;
    /**
     * A long like mAutoRefNextTime, so it moves with readLong/writeLong; handling it as an int
     * would misalign every later field.
     */
    private long mNotificationSetTime;
    private String mLastSelLocation;
    private int mRefreshRoaming;
    private int mShowUseLocationPopup;
    private int mWidgetCount;
    private int mLocationServices;
    private String mDaemonDivisionCheck;
    private int mEdgeScreen;
    private int mLockscreenAndSViewCover;
    private int mSPlanner;
    private int mLastUpdatedVersionOfNameList;
    /**
     * Kept as a String, unlike the long time fields, so no parsing or conversion happens in this
     * class.
     */
    private String mLastUpdatedTimeOfNameList;
    private int mCurrentLocationError;
    private String mDefaultLocation;
    private String mThemeVersion;
    private String mInitialCpType;
    private int mPinnedLocation;
    private int mWidgetBackground;
    private int mShowMobilePopup;
    private int mShowWlanPopup;

    public SettingInfo() {
    }

    /**
     * Reads follow writeToParcel exactly; mAutoRefNextTime and mNotificationSetTime are the only
     * 8-byte fields, and reading either as an int would shift all values after it.
     */
    protected SettingInfo(Parcel in) {
        mTempScale = in.readInt();
        mAutoRefreshTime = in.readInt();
        mAutoRefNextTime = in.readLong();
        mAutoScroll = in.readInt();
        mRefreshEntering = in.readInt();
        mCheckCurrentCityLocation = in.readInt();
        mNotification = in.readInt();
        mNotificationSetTime = in.readLong();
        mLastSelLocation = in.readString();
        mRefreshRoaming = in.readInt();
        mShowUseLocationPopup = in.readInt();
        mWidgetCount = in.readInt();
        mLocationServices = in.readInt();
        mDaemonDivisionCheck = in.readString();
        mEdgeScreen = in.readInt();
        mLockscreenAndSViewCover = in.readInt();
        mSPlanner = in.readInt();
        mLastUpdatedVersionOfNameList = in.readInt();
        mLastUpdatedTimeOfNameList = in.readString();
        mCurrentLocationError = in.readInt();
        mDefaultLocation = in.readString();
        mThemeVersion = in.readString();
        mInitialCpType = in.readString();
        mPinnedLocation = in.readInt();
        mWidgetBackground = in.readInt();
        mShowMobilePopup = in.readInt();
        mShowWlanPopup = in.readInt();
    }

    /**
     * Puts the user's choices back to the defaults of a new settings row, for the CP type now
     * configured. The location consent and services, the last selected city and the bookkeeping
     * values stay as they are.
     */
    public void clearChanges() {
        // Read from WeatherCscFeature on each call, so the default follows the device
        // configuration at that moment rather than anything stored in this object.
        mTempScale = WeatherCscFeature.getTemperatureUnit();
        // The interval default also comes from WeatherCscFeature; mAutoRefNextTime is left
        // untouched, so a next refresh time worked out for the old interval stays until it is
        // recomputed elsewhere.
        mAutoRefreshTime = WeatherCscFeature.getDefaultAutoRefreshInterval();
        // Only this object changes: nothing is written to the settings table here, so the caller
        // has to save it for the reset to last.
        mAutoScroll = 0;
        mRefreshEntering = 0;
        mRefreshRoaming = 0;
        // Off (0) when DeviceUtil's device check returns true, on (1) otherwise.
        mNotification = DeviceUtil.isVerizon() ? 0 : 1;
        mEdgeScreen = 1;
        mLockscreenAndSViewCover = 1;
        mSPlanner = 0;
        mPinnedLocation = 0;
        mWidgetBackground = 0;
    }

    public int getTempScale() {
        return mTempScale;
    }

    public void setTempScale(int tempScale) {
        mTempScale = tempScale;
    }

    public int getAutoRefreshTime() {
        return mAutoRefreshTime;
    }

    public void setAutoRefreshTime(int autoRefreshTime) {
        mAutoRefreshTime = autoRefreshTime;
    }

    public long getAutoRefNextTime() {
        return mAutoRefNextTime;
    }

    public void setAutoRefNextTime(long autoRefNextTime) {
        mAutoRefNextTime = autoRefNextTime;
    }

    public int getAutoScroll() {
        return mAutoScroll;
    }

    public void setAutoScroll(int autoScroll) {
        mAutoScroll = autoScroll;
    }

    public int getRefreshEntering() {
        return mRefreshEntering;
    }

    public void setRefreshEntering(int refreshEntering) {
        mRefreshEntering = refreshEntering;
    }

    public int getCheckCurrentCityLocation() {
        return mCheckCurrentCityLocation;
    }

    public void setCheckCurrentCityLocation(int checkCurrentCityLocation) {
        mCheckCurrentCityLocation = checkCurrentCityLocation;
    }

    public int getNotification() {
        return mNotification;
    }

    public void setNotification(int notification) {
        mNotification = notification;
    }

    public long getNotificationSetTime() {
        return mNotificationSetTime;
    }

    public void setNotificationSetTime(long notificationSetTime) {
        mNotificationSetTime = notificationSetTime;
    }

    public String getLastSelLocation() {
        return mLastSelLocation;
    }

    public void setLastSelLocation(String lastSelLocation) {
        mLastSelLocation = lastSelLocation;
    }

    public int getRefreshRoaming() {
        return mRefreshRoaming;
    }

    public void setRefreshRoaming(int refreshRoaming) {
        mRefreshRoaming = refreshRoaming;
    }

    public int getShowUseLocationPopup() {
        return mShowUseLocationPopup;
    }

    public void setShowUseLocationPopup(int showUseLocationPopup) {
        mShowUseLocationPopup = showUseLocationPopup;
    }

    public int getWidgetCount() {
        return mWidgetCount;
    }

    public void setWidgetCount(int widgetCount) {
        mWidgetCount = widgetCount;
    }

    public int getLocationServices() {
        return mLocationServices;
    }

    public void setLocationServices(int locationServices) {
        mLocationServices = locationServices;
    }

    public String getDaemonDivisionCheck() {
        return mDaemonDivisionCheck;
    }

    public void setDaemonDivisionCheck(String daemonDivisionCheck) {
        mDaemonDivisionCheck = daemonDivisionCheck;
    }

    public int getEdgeScreen() {
        return mEdgeScreen;
    }

    public void setEdgeScreen(int edgeScreen) {
        mEdgeScreen = edgeScreen;
    }

    public int getLockscreenAndSViewCover() {
        return mLockscreenAndSViewCover;
    }

    public void setLockscreenAndSViewCover(int lockscreenAndSViewCover) {
        mLockscreenAndSViewCover = lockscreenAndSViewCover;
    }

    public int getSPlanner() {
        return mSPlanner;
    }

    public void setSPlanner(int sPlanner) {
        mSPlanner = sPlanner;
    }

    public int getLastUpdatedVersionOfNameList() {
        return mLastUpdatedVersionOfNameList;
    }

    public void setLastUpdatedVersionOfNameList(int lastUpdatedVersionOfNameList) {
        mLastUpdatedVersionOfNameList = lastUpdatedVersionOfNameList;
    }

    public String getLastUpdatedTimeOfNameList() {
        return mLastUpdatedTimeOfNameList;
    }

    public void setLastUpdatedTimeOfNameList(String lastUpdatedTimeOfNameList) {
        mLastUpdatedTimeOfNameList = lastUpdatedTimeOfNameList;
    }

    public int getCurrentLocationError() {
        return mCurrentLocationError;
    }

    public void setCurrentLocationError(int currentLocationError) {
        mCurrentLocationError = currentLocationError;
    }

    public String getDefaultLocation() {
        return mDefaultLocation;
    }

    public void setDefaultLocation(String defaultLocation) {
        mDefaultLocation = defaultLocation;
    }

    public String getThemeVersion() {
        return mThemeVersion;
    }

    public void setThemeVersion(String themeVersion) {
        mThemeVersion = themeVersion;
    }

    public String getInitialCpType() {
        return mInitialCpType;
    }

    public void setInitialCpType(String initialCpType) {
        mInitialCpType = initialCpType;
    }

    public int getPinnedLocation() {
        return mPinnedLocation;
    }

    public void setPinnedLocation(int pinnedLocation) {
        mPinnedLocation = pinnedLocation;
    }

    public int getWidgetBackground() {
        return mWidgetBackground;
    }

    public void setWidgetBackground(int widgetBackground) {
        mWidgetBackground = widgetBackground;
    }

    public int getShowMobilePopup() {
        return mShowMobilePopup;
    }

    public void setShowMobilePopup(int showMobilePopup) {
        mShowMobilePopup = showMobilePopup;
    }

    public int getShowWlanPopup() {
        return mShowWlanPopup;
    }

    public void setShowWlanPopup(int showWlanPopup) {
        mShowWlanPopup = showWlanPopup;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the layout the Parcel constructor reads; the Parcel holds no version
        // or field names, so both ends must use the same field list.
        dest.writeInt(mTempScale);
        dest.writeInt(mAutoRefreshTime);
        dest.writeLong(mAutoRefNextTime);
        dest.writeInt(mAutoScroll);
        dest.writeInt(mRefreshEntering);
        dest.writeInt(mCheckCurrentCityLocation);
        dest.writeInt(mNotification);
        dest.writeLong(mNotificationSetTime);
        dest.writeString(mLastSelLocation);
        dest.writeInt(mRefreshRoaming);
        dest.writeInt(mShowUseLocationPopup);
        dest.writeInt(mWidgetCount);
        dest.writeInt(mLocationServices);
        dest.writeString(mDaemonDivisionCheck);
        dest.writeInt(mEdgeScreen);
        dest.writeInt(mLockscreenAndSViewCover);
        dest.writeInt(mSPlanner);
        dest.writeInt(mLastUpdatedVersionOfNameList);
        dest.writeString(mLastUpdatedTimeOfNameList);
        dest.writeInt(mCurrentLocationError);
        dest.writeString(mDefaultLocation);
        dest.writeString(mThemeVersion);
        dest.writeString(mInitialCpType);
        dest.writeInt(mPinnedLocation);
        dest.writeInt(mWidgetBackground);
        dest.writeInt(mShowMobilePopup);
        dest.writeInt(mShowWlanPopup);
    }

    @Override
    public int describeContents() {
        // 0 because every field is a primitive or a String, so there are no file descriptors.
        return 0;
    }

    /**
     * The platform finds this field by the name CREATOR to rebuild a SettingInfo through the
     * protected Parcel constructor.
     */
    public static final Creator<SettingInfo> CREATOR = new Creator<SettingInfo>() {
        @Override
        public SettingInfo createFromParcel(Parcel in) {
            return new SettingInfo(in);
        }

        @Override
        public SettingInfo[] newArray(int size) {
            // Returns an array of nulls; no SettingInfo objects are created.
            return new SettingInfo[size];
        }
    };
}
