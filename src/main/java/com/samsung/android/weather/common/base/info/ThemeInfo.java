/*
 * Holds one theme-search entry as Parcelable strings and turns a chosen place into a BaseInfo
 * through convert2Base(), so it can be handled like any other city. Every field, latitude and
 * longitude included, is a String that is stored and parcelled without parsing or checks. The
 * Parcel constructor reads the ten strings in the order writeToParcel writes them.
 */
package com.samsung.android.weather.common.base.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the theme search (category, then region, then place), with the location id whose
 * weather a place has.
 */
public class ThemeInfo implements Parcelable {
    private String mThemeCode;
    /**
     * Passed by convert2Base() to setLocation, separate from the key, which is the theme code.
     */
    private String mLocationId;
    private String mCategory;
    private String mCategoryEng;
    private String mRegion;
    private String mRegionEng;
    private String mPlace;
    private String mPlaceEng;
    /**
     * Kept as text; convert2Base() hands the string over unchanged, so any parsing happens outside
     * this class.
     */
    private String mLatitude;
    private String mLongitude;

    public ThemeInfo() {
    }

    protected ThemeInfo(Parcel in) {
        // Same order as writeToParcel; since every field is a String, a swapped pair would not
        // fail but would silently put one value into the other field.
        mThemeCode = in.readString();
        mLocationId = in.readString();
        mCategory = in.readString();
        mCategoryEng = in.readString();
        mRegion = in.readString();
        mRegionEng = in.readString();
        mPlace = in.readString();
        mPlaceEng = in.readString();
        mLatitude = in.readString();
        mLongitude = in.readString();
    }

    /**
     * The place as a city: keyed by its theme code, with the place, region and category as its
     * name, state and country.
     */
    public BaseInfo convert2Base() {
        // A plain BaseInfo, not a SearchInfo or WeatherInfo; fields not set below keep whatever
        // BaseInfo's no-arg constructor leaves.
        BaseInfo info = new BaseInfo();
        // The theme code becomes both key and theme code, so two entries with the same code give
        // cities with the same key. Null fields are copied over as null.
        info.setKey(mThemeCode);
        info.setThemeCode(mThemeCode);
        info.setLocation(mLocationId);
        info.setName(mPlace);
        info.setNameEng(mPlaceEng);
        // Region and category fill state and country: for example category "Beaches", region
        // "East", place "Harbor" become country "Beaches", state "East", name "Harbor".
        info.setState(mRegion);
        info.setStateEng(mRegionEng);
        info.setCountry(mCategory);
        info.setCountryEng(mCategoryEng);
        info.setLatitude(mLatitude);
        info.setLongitude(mLongitude);
        return info;
    }

    public String getThemeCode() {
        return mThemeCode;
    }

    public void setThemeCode(String themeCode) {
        mThemeCode = themeCode;
    }

    public String getLocationId() {
        return mLocationId;
    }

    public void setLocationId(String locationId) {
        mLocationId = locationId;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public String getCategoryEng() {
        return mCategoryEng;
    }

    public void setCategoryEng(String categoryEng) {
        mCategoryEng = categoryEng;
    }

    public String getRegion() {
        return mRegion;
    }

    public void setRegion(String region) {
        mRegion = region;
    }

    public String getRegionEng() {
        return mRegionEng;
    }

    public void setRegionEng(String regionEng) {
        mRegionEng = regionEng;
    }

    public String getPlace() {
        return mPlace;
    }

    public void setPlace(String place) {
        mPlace = place;
    }

    public String getPlaceEng() {
        return mPlaceEng;
    }

    public void setPlaceEng(String placeEng) {
        mPlaceEng = placeEng;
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mThemeCode);
        dest.writeString(mLocationId);
        dest.writeString(mCategory);
        dest.writeString(mCategoryEng);
        dest.writeString(mRegion);
        dest.writeString(mRegionEng);
        dest.writeString(mPlace);
        dest.writeString(mPlaceEng);
        dest.writeString(mLatitude);
        dest.writeString(mLongitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ThemeInfo> CREATOR = new Creator<ThemeInfo>() {
        @Override
        public ThemeInfo createFromParcel(Parcel in) {
            return new ThemeInfo(in);
        }

        @Override
        public ThemeInfo[] newArray(int size) {
            return new ThemeInfo[size];
        }
    };
}
