package com.samsung.android.weather.common.base.info;

import android.os.Parcel;

/**
 * A recommended ("most searched") city offered on the search screen; it carries only the
 * BaseInfo fields.
 */
public class RecommendInfo extends BaseInfo {

    public RecommendInfo() {
    }

    protected RecommendInfo(Parcel in) {
        super(in);
    }

    public static final Creator<RecommendInfo> CREATOR = new Creator<RecommendInfo>() {
        @Override
        public RecommendInfo createFromParcel(Parcel in) {
            return new RecommendInfo(in);
        }

        @Override
        public RecommendInfo[] newArray(int size) {
            return new RecommendInfo[size];
        }
    };
}
