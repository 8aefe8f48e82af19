/*
 * Plain city record: getters and setters over eleven text fields, all null until set. The object
 * is written to and read from a Parcel in one fixed order, so it can be passed in an Intent or
 * across a Binder. writeToParcel and the Parcel constructor must list the fields in the same
 * order. BriefInfo extends this class by appending its own fields after these.
 */
package com.samsung.android.weather.common.base.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A city as the data service and the database know it: the columns of TABLE_WEATHER_INFO that
 * name and place it. The key is the primary key of the city rows ("cityId:current" for the
 * current location); latitude and longitude are kept as the text the table holds.
 */
public class BaseInfo implements Parcelable {
    private String mKey;
    private String mLocation;
    private String mName;
    private String mNameEng;
    private String mState;
    private String mStateEng;
    private String mCountry;
    private String mCountryEng;
    private String mLatitude;
    private String mLongitude;
    private String mThemeCode;

    /**
     * Leaves every field null; callers fill it in with the setters.
     */
    public BaseInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; swapping two lines would, for example, put
     * the state into the name. Protected so a subclass reads these fields first and then its own.
     */
    protected BaseInfo(Parcel in) {
        mKey = in.readString();
        mLocation = in.readString();
        mName = in.readString();
        mNameEng = in.readString();
        mState = in.readString();
        mStateEng = in.readString();
        mCountry = in.readString();
        mCountryEng = in.readString();
        mLatitude = in.readString();
        mLongitude = in.readString();
        mThemeCode = in.readString();
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getNameEng() {
        return mNameEng;
    }

    public void setNameEng(String nameEng) {
        mNameEng = nameEng;
    }

    public String getState() {
        return mState;
    }

    public void setState(String state) {
        mState = state;
    }

    public String getStateEng() {
        return mStateEng;
    }

    public void setStateEng(String stateEng) {
        mStateEng = stateEng;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public String getCountryEng() {
        return mCountryEng;
    }

    public void setCountryEng(String countryEng) {
        mCountryEng = countryEng;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public void setLatitude(String latitude) {
        mLatitude = latitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public void setLongitude(String longitude) {
        mLongitude = longitude;
    }

    public String getThemeCode() {
        return mThemeCode;
    }

    public void setThemeCode(String themeCode) {
        mThemeCode = themeCode;
    }

    /**
     * Subclasses call this first and then write their own fields, so a subclass parcel always
     * starts with these eleven strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mKey);
        dest.writeString(mLocation);
        dest.writeString(mName);
        dest.writeString(mNameEng);
        dest.writeString(mState);
        dest.writeString(mStateEng);
        dest.writeString(mCountry);
        dest.writeString(mCountryEng);
        dest.writeString(mLatitude);
        dest.writeString(mLongitude);
        dest.writeString(mThemeCode);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * Always builds a plain BaseInfo; a subclass needs its own CREATOR to come back as itself.
     */
    public static final Creator<BaseInfo> CREATOR = new Creator<BaseInfo>() {
        @Override
        public BaseInfo createFromParcel(Parcel in) {
            return new BaseInfo(in);
        }

        @Override
        public BaseInfo[] newArray(int size) {
            return new BaseInfo[size];
        }
    };
}
