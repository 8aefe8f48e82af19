/*
 * One forecast day as a Parcelable: a long time, three temperatures, two icon numbers, weather
 * text, probability and a URL. writeToParcel and the Parcel constructor handle them in that same
 * order. The temperature fields start at 999, so a record built with the no-arg constructor reads
 * as having no value until set; the other numbers start at 0 and the strings at null.
 */
package com.samsung.android.weather.common.base.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One day of a city's forecast: the columns of TABLE_DAILY_INFO. Temperatures are in Celsius; 999
 * means none was given.
 */
public class DailyInfo implements Parcelable {
    private long mTime;
    private float mCurrentTemp = 999.0f;
    private float mHighTemp = 999.0f;
    private float mLowTemp = 999.0f;
    private int mIconNum;
    private int mConvertedIconNum;
    private String mWeatherText;
    private int mProbability;
    private String mUrl;

    public DailyInfo() {
    }

    /**
     * The read types have to follow the written ones: a long, three floats, two ints, a string, an
     * int, then a string. A read of the wrong type shifts every later field.
     */
    protected DailyInfo(Parcel in) {
        mTime = in.readLong();
        mCurrentTemp = in.readFloat();
        mHighTemp = in.readFloat();
        mLowTemp = in.readFloat();
        mIconNum = in.readInt();
        mConvertedIconNum = in.readInt();
        mWeatherText = in.readString();
        mProbability = in.readInt();
        mUrl = in.readString();
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time;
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

    public String getWeatherText() {
        return mWeatherText;
    }

    public void setWeatherText(String weatherText) {
        mWeatherText = weatherText;
    }

    public int getProbability() {
        return mProbability;
    }

    public void setProbability(int probability) {
        mProbability = probability;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * Any new field must be added here and in the Parcel constructor at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mTime);
        dest.writeFloat(mCurrentTemp);
        dest.writeFloat(mHighTemp);
        dest.writeFloat(mLowTemp);
        dest.writeInt(mIconNum);
        dest.writeInt(mConvertedIconNum);
        dest.writeString(mWeatherText);
        dest.writeInt(mProbability);
        dest.writeString(mUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Creates a DailyInfo for each parcel; newArray returns a null-filled array of the requested
     * size.
     */
    public static final Creator<DailyInfo> CREATOR = new Creator<DailyInfo>() {
        @Override
        public DailyInfo createFromParcel(Parcel in) {
            return new DailyInfo(in);
        }

        @Override
        public DailyInfo[] newArray(int size) {
            return new DailyInfo[size];
        }
    };
}
