/*
 * Holds a city's stored weather on top of the BaseInfo city fields, together with its hourly,
 * daily and life index lists, and moves all of it through one Parcel. The Parcel constructor first
 * lets BaseInfo read its part, then reads this class's fields and finally the three lists,
 * mirroring writeToParcel step for step. A few methods derive values: isCurrentLocation() from the
 * key, isDay() from the day/night code or the sun times, hasLifeIndex() from the hasIndex text,
 * and getTopLifeIndexInfo() from the priorities. The rest are accessors that store what they are
 * given without checks.
 */
package com.samsung.android.weather.common.base.info;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * A stored city with its weather: the columns of TABLE_WEATHER_INFO, and the rows of the hourly,
 * daily and life index tables that belong to it. Temperatures are in Celsius; 999 means none was
 * given. isDayOrNight: 1 = day, 3 = not fixed (isDay() works it out from sunrise and sunset), any
 * other value = night. A negative AQI index means there is none. Times are epoch milliseconds.
 * hasIndex holds "true" when the city has life index data.
 */
public class WeatherInfo extends BaseInfo {
    /**
     * mTime and mUpdateTime are both stored as given; nothing here compares them or derives one
     * from the other.
     */
    private long mTime;
    /**
     * Kept as text with mIsDaylightSaving beside it; isDay() uses neither, since the sun times are
     * absolute epoch milliseconds already.
     */
    private String mTimeZone;
    private int mIsDaylightSaving;
    private long mUpdateTime;
    /**
     * Used by isDay() only when mIsDayOrNight is 3; 0 in both, as on a new object, makes that
     * range empty, so the city reads as night.
     */
    private long mSunRiseTime;
    private long mSunSetTime;
    private int mIsDayOrNight;
    /**
     * The 999 defaults hold only for the no-arg constructor; unparceling replaces them with the
     * written values.
     */
    private float mCurrentTemp = 999.0f;
    private float mFeelsLikeTemp = 999.0f;
    private float mHighTemp = 999.0f;
    private float mLowTemp = 999.0f;
    private float mYesterdayHighTemp = 999.0f;
    private float mYesterdayLowTemp = 999.0f;
    private int mIconNum;
    private int mConvertedIconNum;
    private String mWeatherText;
    /**
     * The -1 default makes a new object read as having no AQI; like the temperatures it is
     * overwritten when read from a Parcel.
     */
    private int mAQIIndex = -1;
    private String mForecastText;
    /**
     * Day and night each carry rain, snow, hail and precipitation as int probabilities and float
     * amounts; nothing here keeps probabilities in a range or relates the parts to the total.
     */
    private int mDayRainProbability;
    private int mDaySnowProbability;
    private int mDayHailProbability;
    private int mDayPrecipitationProbability;
    private float mDayRainAmount;
    private float mDaySnowAmount;
    private float mDayHailAmount;
    private float mDayPrecipitationAmount;
    private int mNightRainProbability;
    private int mNightSnowProbability;
    private int mNightHailProbability;
    private int mNightPrecipitationProbability;
    private float mNightRainAmount;
    private float mNightSnowAmount;
    private float mNightHailAmount;
    private float mNightPrecipitationAmount;
    private String mUrl;
    /**
     * Stored only; no sorting by it happens in this class.
     */
    private int mOrder;
    /**
     * Text rather than a boolean; hasLifeIndex() parses it.
     */
    private String mHasIndex;
    private String mPrivacy;
    private String mBroadcastUrl;
    private String mTenMinUrl;

    /**
     * The lists start empty on a new object, but unparceling can set them to null, and only the
     * life index getter replaces null.
     */
    private List<HourlyInfo> mHourlyInfoList = new ArrayList<HourlyInfo>();
    private List<DailyInfo> mDailyInfoList = new ArrayList<DailyInfo>();
    private List<LifeIndexInfo> mLifeIndexInfoList = new ArrayList<LifeIndexInfo>();

    public WeatherInfo() {
    }

    protected WeatherInfo(Parcel in) {
        // BaseInfo's fields come first in the Parcel because writeToParcel calls
        // super.writeToParcel first; moving either call shifts every field below it.
        super(in);
        mTime = in.readLong();
        mTimeZone = in.readString();
        mIsDaylightSaving = in.readInt();
        mUpdateTime = in.readLong();
        mSunRiseTime = in.readLong();
        mSunSetTime = in.readLong();
        mIsDayOrNight = in.readInt();
        mCurrentTemp = in.readFloat();
        mFeelsLikeTemp = in.readFloat();
        mHighTemp = in.readFloat();
        mLowTemp = in.readFloat();
        mYesterdayHighTemp = in.readFloat();
        mYesterdayLowTemp = in.readFloat();
        mIconNum = in.readInt();
        mConvertedIconNum = in.readInt();
        mWeatherText = in.readString();
        mAQIIndex = in.readInt();
        mForecastText = in.readString();
        mDayRainProbability = in.readInt();
        mDaySnowProbability = in.readInt();
        mDayHailProbability = in.readInt();
        mDayPrecipitationProbability = in.readInt();
        mDayRainAmount = in.readFloat();
        mDaySnowAmount = in.readFloat();
        mDayHailAmount = in.readFloat();
        mDayPrecipitationAmount = in.readFloat();
        mNightRainProbability = in.readInt();
        mNightSnowProbability = in.readInt();
        mNightHailProbability = in.readInt();
        mNightPrecipitationProbability = in.readInt();
        mNightRainAmount = in.readFloat();
        mNightSnowAmount = in.readFloat();
        mNightHailAmount = in.readFloat();
        mNightPrecipitationAmount = in.readFloat();
        mUrl = in.readString();
        mOrder = in.readInt();
        mHasIndex = in.readString();
        mPrivacy = in.readString();
        mBroadcastUrl = in.readString();
        mTenMinUrl = in.readString();
        // createTypedArrayList gives null when a null list was written, so these lists may be null
        // after unparceling; each element is rebuilt through its own class's CREATOR.
        mHourlyInfoList = in.createTypedArrayList(HourlyInfo.CREATOR);
        mDailyInfoList = in.createTypedArrayList(DailyInfo.CREATOR);
        mLifeIndexInfoList = in.createTypedArrayList(LifeIndexInfo.CREATOR);
    }

    public boolean isCurrentLocation() {
        // Constant first, so a null key gives false instead of a NullPointerException; only a key
        // exactly equal to this string counts.
        return "cityId:current".equals(getKey());
    }

    public boolean isDay() {
        // With 3 the device clock decides. Example: sunrise 06:00 and sunset 18:00 of the same day
        // give day at 12:00 and night at exactly 18:00, as the upper bound is exclusive; once both
        // times are a day old, every later moment reads as night.
        if (mIsDayOrNight == 3) {
            long now = System.currentTimeMillis();
            return mSunRiseTime <= now && now < mSunSetTime;
        }
        // Outside the 3 case only the exact value 1 means day.
        return mIsDayOrNight == 1;
    }

    public boolean hasLifeIndex() {
        // parseBoolean ignores case and gives false for null or any other text: "TRUE" gives true,
        // "yes" gives false.
        return Boolean.parseBoolean(mHasIndex);
    }

    /**
     * The first life index in their natural order (the highest priority), or null when there is
     * none.
     */
    public LifeIndexInfo getTopLifeIndexInfo() {
        // One pass keeps the lowest priority; the strict < keeps the first of equal ones, so
        // priorities 2, 1, 1 give the element at index 1. The getter turns a null list into an
        // empty one, so no data gives null instead of an exception.
        LifeIndexInfo top = null;
        for (LifeIndexInfo info : getLifeIndexInfoList()) {
            if (top == null || info.compareTo(top) < 0) {
                top = info;
            }
        }
        return top;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

    public void setTimeZone(String timeZone) {
        mTimeZone = timeZone;
    }

    public int getIsDaylightSaving() {
        return mIsDaylightSaving;
    }

    public void setIsDaylightSaving(int isDaylightSaving) {
        mIsDaylightSaving = isDaylightSaving;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(long updateTime) {
        mUpdateTime = updateTime;
    }

    public long getSunRiseTime() {
        return mSunRiseTime;
    }

    public void setSunRiseTime(long sunRiseTime) {
        mSunRiseTime = sunRiseTime;
    }

    public long getSunSetTime() {
        return mSunSetTime;
    }

    public void setSunSetTime(long sunSetTime) {
        mSunSetTime = sunSetTime;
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

    public float getFeelsLikeTemp() {
        return mFeelsLikeTemp;
    }

    public void setFeelsLikeTemp(float feelsLikeTemp) {
        mFeelsLikeTemp = feelsLikeTemp;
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

    public float getYesterdayHighTemp() {
        return mYesterdayHighTemp;
    }

    public void setYesterdayHighTemp(float yesterdayHighTemp) {
        mYesterdayHighTemp = yesterdayHighTemp;
    }

    public float getYesterdayLowTemp() {
        return mYesterdayLowTemp;
    }

    public void setYesterdayLowTemp(float yesterdayLowTemp) {
        mYesterdayLowTemp = yesterdayLowTemp;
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

    public int getAQIIndex() {
        return mAQIIndex;
    }

    public void setAQIIndex(int aqiIndex) {
        mAQIIndex = aqiIndex;
    }

    public String getForecastText() {
        return mForecastText;
    }

    public void setForecastText(String forecastText) {
        mForecastText = forecastText;
    }

    public int getDayRainProbability() {
        return mDayRainProbability;
    }

    public void setDayRainProbability(int dayRainProbability) {
        mDayRainProbability = dayRainProbability;
    }

    public int getDaySnowProbability() {
        return mDaySnowProbability;
    }

    public void setDaySnowProbability(int daySnowProbability) {
        mDaySnowProbability = daySnowProbability;
    }

    public int getDayHailProbability() {
        return mDayHailProbability;
    }

    public void setDayHailProbability(int dayHailProbability) {
        mDayHailProbability = dayHailProbability;
    }

    public int getDayPrecipitationProbability() {
        return mDayPrecipitationProbability;
    }

    public void setDayPrecipitationProbability(int dayPrecipitationProbability) {
        mDayPrecipitationProbability = dayPrecipitationProbability;
    }

    public float getDayRainAmount() {
        return mDayRainAmount;
    }

    public void setDayRainAmount(float dayRainAmount) {
        mDayRainAmount = dayRainAmount;
    }

    public float getDaySnowAmount() {
        return mDaySnowAmount;
    }

    public void setDaySnowAmount(float daySnowAmount) {
        mDaySnowAmount = daySnowAmount;
    }

    public float getDayHailAmount() {
        return mDayHailAmount;
    }

    public void setDayHailAmount(float dayHailAmount) {
        mDayHailAmount = dayHailAmount;
    }

    public float getDayPrecipitationAmount() {
        return mDayPrecipitationAmount;
    }

    public void setDayPrecipitationAmount(float dayPrecipitationAmount) {
        mDayPrecipitationAmount = dayPrecipitationAmount;
    }

    public int getNightRainProbability() {
        return mNightRainProbability;
    }

    public void setNightRainProbability(int nightRainProbability) {
        mNightRainProbability = nightRainProbability;
    }

    public int getNightSnowProbability() {
        return mNightSnowProbability;
    }

    public void setNightSnowProbability(int nightSnowProbability) {
        mNightSnowProbability = nightSnowProbability;
    }

    public int getNightHailProbability() {
        return mNightHailProbability;
    }

    public void setNightHailProbability(int nightHailProbability) {
        mNightHailProbability = nightHailProbability;
    }

    public int getNightPrecipitationProbability() {
        return mNightPrecipitationProbability;
    }

    public void setNightPrecipitationProbability(int nightPrecipitationProbability) {
        mNightPrecipitationProbability = nightPrecipitationProbability;
    }

    public float getNightRainAmount() {
        return mNightRainAmount;
    }

    public void setNightRainAmount(float nightRainAmount) {
        mNightRainAmount = nightRainAmount;
    }

    public float getNightSnowAmount() {
        return mNightSnowAmount;
    }

    public void setNightSnowAmount(float nightSnowAmount) {
        mNightSnowAmount = nightSnowAmount;
    }

    public float getNightHailAmount() {
        return mNightHailAmount;
    }

    public void setNightHailAmount(float nightHailAmount) {
        mNightHailAmount = nightHailAmount;
    }

    public float getNightPrecipitationAmount() {
        return mNightPrecipitationAmount;
    }

    public void setNightPrecipitationAmount(float nightPrecipitationAmount) {
        mNightPrecipitationAmount = nightPrecipitationAmount;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public int getOrder() {
        return mOrder;
    }

    public void setOrder(int order) {
        mOrder = order;
    }

    public String getHasIndex() {
        return mHasIndex;
    }

    public void setHasIndex(String hasIndex) {
        mHasIndex = hasIndex;
    }

    public String getPrivacy() {
        return mPrivacy;
    }

    public void setPrivacy(String privacy) {
        mPrivacy = privacy;
    }

    public String getBroadcastUrl() {
        return mBroadcastUrl;
    }

    public void setBroadcastUrl(String broadcastUrl) {
        mBroadcastUrl = broadcastUrl;
    }

    public String get10minUrl() {
        return mTenMinUrl;
    }

    public void set10minUrl(String tenMinUrl) {
        mTenMinUrl = tenMinUrl;
    }

    /**
     * Returns the stored list itself, so adding to it changes this object.
     */
    public List<HourlyInfo> getHourlyInfoList() {
        return mHourlyInfoList;
    }

    /**
     * Keeps the given reference without copying it, and accepts null.
     */
    public void setHourlyInfoList(List<HourlyInfo> hourlyInfoList) {
        mHourlyInfoList = hourlyInfoList;
    }

    public List<DailyInfo> getDailyInfoList() {
        return mDailyInfoList;
    }

    public void setDailyInfoList(List<DailyInfo> dailyInfoList) {
        mDailyInfoList = dailyInfoList;
    }

    /**
     * Never null: the life index card tests isEmpty() on it directly.
     */
    public List<LifeIndexInfo> getLifeIndexInfoList() {
        // The new empty list is stored as well as returned, so later calls and writeToParcel see
        // the same instance.
        if (mLifeIndexInfoList == null) {
            mLifeIndexInfoList = new ArrayList<LifeIndexInfo>();
        }
        return mLifeIndexInfoList;
    }

    public void setLifeIndexInfoList(List<LifeIndexInfo> lifeIndexInfoList) {
        // Null is accepted; the next getLifeIndexInfoList() call replaces it with an empty list.
        mLifeIndexInfoList = lifeIndexInfoList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay first, mirroring super(in) at the top of the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeLong(mTime);
        dest.writeString(mTimeZone);
        dest.writeInt(mIsDaylightSaving);
        dest.writeLong(mUpdateTime);
        dest.writeLong(mSunRiseTime);
        dest.writeLong(mSunSetTime);
        dest.writeInt(mIsDayOrNight);
        dest.writeFloat(mCurrentTemp);
        dest.writeFloat(mFeelsLikeTemp);
        dest.writeFloat(mHighTemp);
        dest.writeFloat(mLowTemp);
        dest.writeFloat(mYesterdayHighTemp);
        dest.writeFloat(mYesterdayLowTemp);
        dest.writeInt(mIconNum);
        dest.writeInt(mConvertedIconNum);
        dest.writeString(mWeatherText);
        dest.writeInt(mAQIIndex);
        dest.writeString(mForecastText);
        dest.writeInt(mDayRainProbability);
        dest.writeInt(mDaySnowProbability);
        dest.writeInt(mDayHailProbability);
        dest.writeInt(mDayPrecipitationProbability);
        dest.writeFloat(mDayRainAmount);
        dest.writeFloat(mDaySnowAmount);
        dest.writeFloat(mDayHailAmount);
        dest.writeFloat(mDayPrecipitationAmount);
        dest.writeInt(mNightRainProbability);
        dest.writeInt(mNightSnowProbability);
        dest.writeInt(mNightHailProbability);
        dest.writeInt(mNightPrecipitationProbability);
        dest.writeFloat(mNightRainAmount);
        dest.writeFloat(mNightSnowAmount);
        dest.writeFloat(mNightHailAmount);
        dest.writeFloat(mNightPrecipitationAmount);
        dest.writeString(mUrl);
        dest.writeInt(mOrder);
        dest.writeString(mHasIndex);
        dest.writeString(mPrivacy);
        dest.writeString(mBroadcastUrl);
        dest.writeString(mTenMinUrl);
        // writeTypedList writes the element count and then each element through its own
        // writeToParcel; a null list is written as a null marker and comes back as null.
        dest.writeTypedList(mHourlyInfoList);
        dest.writeTypedList(mDailyInfoList);
        dest.writeTypedList(mLifeIndexInfoList);
    }

    /**
     * Declared on WeatherInfo itself so unparceling yields a WeatherInfo, read through the
     * protected Parcel constructor above.
     */
    public static final Creator<WeatherInfo> CREATOR = new Creator<WeatherInfo>() {
        @Override
        public WeatherInfo createFromParcel(Parcel in) {
            return new WeatherInfo(in);
        }

        @Override
        public WeatherInfo[] newArray(int size) {
            // Returns an array of nulls; no WeatherInfo objects are created.
            return new WeatherInfo[size];
        }
    };
}
