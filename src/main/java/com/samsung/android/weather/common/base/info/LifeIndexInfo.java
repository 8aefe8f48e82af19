/*
 * Holds one life index value as a Parcelable bean whose natural order is by priority, and
 * WeatherInfo.getTopLifeIndexInfo() relies on that order to pick the index with the lowest
 * priority number. The Parcel constructor reads fields in the same order writeToParcel writes
 * them.
 */
package com.samsung.android.weather.common.base.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One life index of a city: the columns of TABLE_LIFE_INDEX_INFO. The natural order is by
 * priority, the lowest number first.
 */
public class LifeIndexInfo implements Parcelable, Comparable<LifeIndexInfo> {
    private int mType;
    private String mText;
    private float mValue;
    private int mPriority;
    private int mLevel;
    private String mUrl;

    public LifeIndexInfo() {
    }

    protected LifeIndexInfo(Parcel in) {
        // Same order as writeToParcel: type, text, value, priority, level, url; any mismatch
        // shifts every later read.
        mType = in.readInt();
        mText = in.readString();
        mValue = in.readFloat();
        mPriority = in.readInt();
        mLevel = in.readInt();
        mUrl = in.readString();
    }

    @Override
    public int compareTo(LifeIndexInfo another) {
        // Integer.compare instead of subtraction, so extreme priorities cannot overflow;
        // priorities 1 and 3 give a negative result, so 1 sorts first. Equal priorities compare as
        // 0 even when type and text differ, so only priority decides the order.
        return Integer.compare(mPriority, another.mPriority);
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public float getValue() {
        return mValue;
    }

    public void setValue(float value) {
        mValue = value;
    }

    public int getPriority() {
        return mPriority;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeString(mText);
        dest.writeFloat(mValue);
        dest.writeInt(mPriority);
        dest.writeInt(mLevel);
        dest.writeString(mUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LifeIndexInfo> CREATOR = new Creator<LifeIndexInfo>() {
        @Override
        public LifeIndexInfo createFromParcel(Parcel in) {
            return new LifeIndexInfo(in);
        }

        @Override
        public LifeIndexInfo[] newArray(int size) {
            return new LifeIndexInfo[size];
        }
    };
}
