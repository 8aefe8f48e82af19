package com.samsung.android.weather.common.base.info;

import android.os.Parcel;

/**
 * A city found by a search (name, autocomplete, a point on the map); it carries only the
 * BaseInfo fields.
 */
public class SearchInfo extends BaseInfo {

    public SearchInfo() {
    }

    protected SearchInfo(Parcel in) {
        super(in);
    }

    public static final Creator<SearchInfo> CREATOR = new Creator<SearchInfo>() {
        @Override
        public SearchInfo createFromParcel(Parcel in) {
            return new SearchInfo(in);
        }

        @Override
        public SearchInfo[] newArray(int size) {
            return new SearchInfo[size];
        }
    };
}
