/*
 * Holds a duplicate-free list of answer-type ordinals and carries it across processes as a
 * Parcelable. addType stores an enum constant's ordinal, while hasType checks a plain int. Both
 * sides must therefore agree on the enum's order.
 */
package com.samsung.android.weather.common.provider.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.weather.common.WeatherDataServiceConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer types a callback wants, as WeatherDataServiceConstant.TYPE ordinals. The service
 * gives an answer only to the callbacks whose filter holds its type.
 */
public class WeatherCallbackFilter implements Parcelable {
    /**
     * Boxed ordinals; contains compares them by value.
     */
    private List<Integer> mTypes = new ArrayList<>();

    public WeatherCallbackFilter() {
    }

    protected WeatherCallbackFilter(Parcel in) {
        // Fills the list in the order writeToParcel wrote it.
        in.readList(mTypes, Integer.class.getClassLoader());
    }

    public void addType(WeatherDataServiceConstant.TYPE type) {
        if (!mTypes.contains(type.ordinal())) {
            // A second addType of the same constant leaves the list unchanged.
            mTypes.add(type.ordinal());
        }
    }

    public boolean hasType(int type) {
        // The int is boxed here and matched by value against the stored ordinals.
        return mTypes.contains(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(mTypes);
    }

    /**
     * Required by Parcelable, to rebuild the filter on the receiving side.
     */
    public static final Creator<WeatherCallbackFilter> CREATOR = new Creator<WeatherCallbackFilter>() {
        @Override
        public WeatherCallbackFilter createFromParcel(Parcel in) {
            return new WeatherCallbackFilter(in);
        }

        @Override
        public WeatherCallbackFilter[] newArray(int size) {
            return new WeatherCallbackFilter[size];
        }
    };
}
