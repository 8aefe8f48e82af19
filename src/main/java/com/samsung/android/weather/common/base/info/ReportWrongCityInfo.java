/*
 * Carries the single code string of a wrong-city report answer through a Parcel; the constructor
 * and writeToParcel each move only that string.
 */
package com.samsung.android.weather.common.base.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The answer to a report of a wrong city; code "200" means it was taken.
 */
public class ReportWrongCityInfo implements Parcelable {
    private String mCode;

    public ReportWrongCityInfo() {
    }

    protected ReportWrongCityInfo(Parcel in) {
        // A null code is written as a null marker and read back as null, so comparing as
        // "200".equals(getCode()) works for a missing code too.
        mCode = in.readString();
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReportWrongCityInfo> CREATOR = new Creator<ReportWrongCityInfo>() {
        @Override
        public ReportWrongCityInfo createFromParcel(Parcel in) {
            return new ReportWrongCityInfo(in);
        }

        @Override
        public ReportWrongCityInfo[] newArray(int size) {
            return new ReportWrongCityInfo[size];
        }
    };
}
