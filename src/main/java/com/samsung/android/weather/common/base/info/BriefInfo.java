/*
 * Extends BaseInfo with current-weather values, parcelled after the base fields. The Parcel
 * constructor calls super(in) first and writeToParcel calls super first, so the base strings lead
 * and these ten values follow in a fixed order. Temperatures default to 999, so an object built
 * with the no-arg constructor reads as having no value until set.
 */
package com.samsung.android.weather.common.base.info;

import android.os.Parcel;

/**
 * A city with its current values only, as the map and the city search show it. Temperatures are
 * in Celsius; 999 means none was given. isDayOrNight: 1 = day, any other value = night (the map
 * works out 3, "not fixed", from sunrise and sunset before it sets the value here).
 */
public class BriefInfo extends BaseInfo {
    private float mCurrentTemp = 999.0f;
    private float mHighTemp = 999.0f;
    private float mLowTemp = 999.0f;
    private int mIconNum;
    private int mConvertedIconNum;
    /**
     * Starts at 0, so isDay() is false and a fresh object counts as night until set.
     */
    private int mIsDayOrNight;
    private boolean mIsCurrentLocation;
    private boolean mIsAddedLocation;
    private String mTimeZone;
    private String mUrl;

    public BriefInfo() {
    }

    /**
     * super(in) must run first, because the base strings lead the parcel.
     */
    protected BriefInfo(Parcel in) {
        super(in);
        mCurrentTemp = in.readFloat();
        mHighTemp = in.readFloat();
        mLowTemp = in.readFloat();
        mIconNum = in.readInt();
        mConvertedIconNum = in.readInt();
        mIsDayOrNight = in.readInt();
        // Booleans travel as ints, and any nonzero int reads back as true.
        mIsCurrentLocation = in.readInt() != 0;
        mIsAddedLocation = in.readInt() != 0;
        mTimeZone = in.readString();
        mUrl = in.readString();
    }

    /**
     * Only exactly 1 counts as day: 1 gives true, while 0, 2 or 3 give false.
     */
    public boolean isDay() {
        return mIsDayOrNight == 1;
    }

    public float getCurrentTemp() {
        return mCurrentTemp;
    }

    public void setCurrentTemp(float currentTemp) {
        mCurrentTemp = currentTemp;
    }

    public float getHighTemp() {
        return mHighTemp;
    }

    public void setHighTemp(float highTemp) {
        mHighTemp = highTemp;
    }

    public float getLowTemp() {
        return mLowTemp;
    }

    public void setLowTemp(float lowTemp) {
        mLowTemp = lowTemp;
    }

    public int getIconNum() {
        return mIconNum;
    }

    public void setIconNum(int iconNum) {
        mIconNum = iconNum;
    }

    public int getConvertedIconNum() {
        return mConvertedIconNum;
    }

    public void setConvertedIconNum(int convertedIconNum) {
        mConvertedIconNum = convertedIconNum;
    }

    public int getIsDayOrNight() {
        return mIsDayOrNight;
    }

    public void setIsDayOrNight(int isDayOrNight) {
        mIsDayOrNight = isDayOrNight;
    }

    public boolean isCurrentLocation() {
        return mIsCurrentLocation;
    }

    public void setIsCurrentLocation(boolean isCurrentLocation) {
        mIsCurrentLocation = isCurrentLocation;
    }

    public boolean isAddedLocation() {
        return mIsAddedLocation;
    }

    public void setIsAddedLocation(boolean isAddedLocation) {
        mIsAddedLocation = isAddedLocation;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

    public void setTimeZone(String timeZone) {
        mTimeZone = timeZone;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first to match the read order in the Parcel constructor; each field
        // that follows must keep its place and type.
        super.writeToParcel(dest, flags);
        dest.writeFloat(mCurrentTemp);
        dest.writeFloat(mHighTemp);
        dest.writeFloat(mLowTemp);
        dest.writeInt(mIconNum);
        dest.writeInt(mConvertedIconNum);
        dest.writeInt(mIsDayOrNight);
        // Written as 1 or 0 to match the nonzero test in the Parcel constructor.
        dest.writeInt(mIsCurrentLocation ? 1 : 0);
        dest.writeInt(mIsAddedLocation ? 1 : 0);
        dest.writeString(mTimeZone);
        dest.writeString(mUrl);
    }

    /**
     * Hides BaseInfo.CREATOR, so a parcel read through BriefInfo.CREATOR comes back with its
     * current values. describeContents is inherited and returns 0.
     */
    public static final Creator<BriefInfo> CREATOR = new Creator<BriefInfo>() {
        @Override
        public BriefInfo createFromParcel(Parcel in) {
            return new BriefInfo(in);
        }

        @Override
        public BriefInfo[] newArray(int size) {
            return new BriefInfo[size];
        }
    };
}
