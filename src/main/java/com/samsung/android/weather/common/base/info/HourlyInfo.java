/*
 * Holds one forecast hour as a plain bean that can be passed between components through Android's
 * Parcel. Values go in through the setters, and the Parcel constructor rebuilds an object from the
 * exact sequence writeToParcel produced, with CREATOR as the entry point the platform calls.
 * Nothing checks or converts values; isDay() is the only derived read.
 */
package com.samsung.android.weather.common.base.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One hour of a city's forecast: the columns of TABLE_HOURLY_INFO. Temperatures are in Celsius;
 * 999 means none was given. isDayOrNight: 1 = day, any other value = night.
 */
public class HourlyInfo implements Parcelable {
    /**
     * Stored exactly as given; this class does no time zone or unit conversion on it.
     */
    private long mTime;
    /**
     * Read only by isDay(), where just the value 1 means day; any other value, including the 0 of
     * a new object, reads as night.
     */
    private int mIsDayOrNight;
    /**
     * The 999 defaults hold only for objects made with the no-arg constructor; the Parcel
     * constructor overwrites them with whatever was written.
     */
    private float mCurrentTemp = 999.0f;
    private float mHighTemp = 999.0f;
    private float mLowTemp = 999.0f;
    /**
     * Both icon numbers are stored independently; nothing in this class derives the converted one
     * from the raw one.
     */
    private int mIconNum;
    private int mConvertedIconNum;
    private int mRainProbability;
    private String mWindDirection;
    private int mWindSpeed;
    private int mHumidity;
    private String mWeatherText;
    private String mUrl;
    private int mPm25f;
    private int mAQI;
    private int mRainPrecipitation;

    public HourlyInfo() {
    }

    protected HourlyInfo(Parcel in) {
        // Reads must follow writeToParcel field for field and type for type: a Parcel carries no
        // field names, so reading mIsDayOrNight before mTime, or a float as an int, would shift
        // every later value. A new field needs a matching line in both places.
        mTime = in.readLong();
        mIsDayOrNight = in.readInt();
        mCurrentTemp = in.readFloat();
        mHighTemp = in.readFloat();
        mLowTemp = in.readFloat();
        mIconNum = in.readInt();
        mConvertedIconNum = in.readInt();
        mRainProbability = in.readInt();
        // Strings may be null; Parcel writes a null marker for them and readString gives null
        // back.
        mWindDirection = in.readString();
        mWindSpeed = in.readInt();
        mHumidity = in.readInt();
        mWeatherText = in.readString();
        mUrl = in.readString();
        mPm25f = in.readInt();
        mAQI = in.readInt();
        mRainPrecipitation = in.readInt();
    }

    public boolean isDay() {
        return mIsDayOrNight == 1;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public int getIsDayOrNight() {
        return mIsDayOrNight;
    }

    public void setIsDayOrNight(int isDayOrNight) {
        mIsDayOrNight = isDayOrNight;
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

    public int getRainProbability() {
        return mRainProbability;
    }

    public void setRainProbability(int rainProbability) {
        mRainProbability = rainProbability;
    }

    public String getWindDirection() {
        return mWindDirection;
    }

    public void setWindDirection(String windDirection) {
        mWindDirection = windDirection;
    }

    public int getWindSpeed() {
        return mWindSpeed;
    }

    public void setWindSpeed(int windSpeed) {
        mWindSpeed = windSpeed;
    }

    public int getHumidity() {
        return mHumidity;
    }

    public void setHumidity(int humidity) {
        mHumidity = humidity;
    }

    public String getWeatherText() {
        return mWeatherText;
    }

    public void setWeatherText(String weatherText) {
        mWeatherText = weatherText;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public int getPm25f() {
        return mPm25f;
    }

    public void setPm25f(int pm25f) {
        mPm25f = pm25f;
    }

    public int getAQI() {
        return mAQI;
    }

    public void setAQI(int aqi) {
        mAQI = aqi;
    }

    public int getRainPrecipitation() {
        return mRainPrecipitation;
    }

    public void setRainPrecipitation(int rainPrecipitation) {
        mRainPrecipitation = rainPrecipitation;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the layout the Parcel constructor expects; keep both lists in step when
        // adding or removing a field.
        dest.writeLong(mTime);
        dest.writeInt(mIsDayOrNight);
        dest.writeFloat(mCurrentTemp);
        dest.writeFloat(mHighTemp);
        dest.writeFloat(mLowTemp);
        dest.writeInt(mIconNum);
        dest.writeInt(mConvertedIconNum);
        dest.writeInt(mRainProbability);
        dest.writeString(mWindDirection);
        dest.writeInt(mWindSpeed);
        dest.writeInt(mHumidity);
        dest.writeString(mWeatherText);
        dest.writeString(mUrl);
        dest.writeInt(mPm25f);
        dest.writeInt(mAQI);
        dest.writeInt(mRainPrecipitation);
    }

    @Override
    public int describeContents() {
        // 0 because every field is a primitive or a String, so the contents hold no file
        // descriptors.
        return 0;
    }

    /**
     * The platform looks this field up by the name CREATOR to unparcel an HourlyInfo; WeatherInfo
     * also passes it to createTypedArrayList for its hourly list.
     */
    public static final Creator<HourlyInfo> CREATOR = new Creator<HourlyInfo>() {
        @Override
        public HourlyInfo createFromParcel(Parcel in) {
            return new HourlyInfo(in);
        }

        @Override
        public HourlyInfo[] newArray(int size) {
            // Returns an array of nulls for the caller to fill; no HourlyInfo objects are created
            // here.
            return new HourlyInfo[size];
        }
    };
}
