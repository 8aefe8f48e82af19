/*
 * Picks one of four fixed, immutable feature sets for the running device and answers feature
 * questions from it. getVariant() tries the Korea, Japan and China checks in that order, so the
 * first one that matches wins, and a device matching none of them gets the global set. The getters
 * only read fields set once in the private constructor, so callers can hold on to a returned
 * instance.
 */
package com.samsung.android.weather.common.base.utils;

/**
 * What the current provider's data and screens support. getVariant() follows the CP type, so a
 * changed CP type (setFakeCP) gives the other provider's variant.
 */
public class VariantState {
    /**
     * Arguments run currentTemp, rainProbability, aqiIndex, feelsLikeIndex, lifeIndexTitle,
     * themeInfo, mostSearched, searchNotice. For example, CHINA is the only set with the AQI index
     * and without current temperature, rain probability and feels-like; KOREA is the only one with
     * theme info; search notice is on in all four.
     */
    private static final VariantState GLOBAL = new VariantState(true, true, false, true, false, false, false, true);
    private static final VariantState KOREA = new VariantState(true, true, false, true, true, true, true, true);
    private static final VariantState JAPAN = new VariantState(true, true, false, true, true, false, true, true);
    private static final VariantState CHINA = new VariantState(false, false, true, false, true, false, true, true);

    private final boolean mCurrentTemp;
    private final boolean mRainProbability;
    private final boolean mAQIIndex;
    private final boolean mFeelsLikeIndex;
    private final boolean mLifeIndexTitle;
    private final boolean mThemeInfo;
    private final boolean mMostSearched;
    private final boolean mSearchNotice;

    /**
     * Private, so these four shared instances are the only ones there are.
     */
    private VariantState(boolean currentTemp, boolean rainProbability, boolean aqiIndex, boolean feelsLikeIndex,
                         boolean lifeIndexTitle, boolean themeInfo, boolean mostSearched, boolean searchNotice) {
        mCurrentTemp = currentTemp;
        mRainProbability = rainProbability;
        mAQIIndex = aqiIndex;
        mFeelsLikeIndex = feelsLikeIndex;
        mLifeIndexTitle = lifeIndexTitle;
        mThemeInfo = themeInfo;
        mMostSearched = mostSearched;
        mSearchNotice = searchNotice;
    }

    /**
     * Returns one of the shared constants rather than a new object, so identity comparison between
     * two results works.
     */
    public static VariantState getVariant() {
        if (DeviceUtil.isKOR()) {
            return KOREA;
        } else if (DeviceUtil.isJPN()) {
            return JAPAN;
        } else if (DeviceUtil.isCHN()) {
            return CHINA;
        }
        return GLOBAL;
    }

    /** A single current-temperature hourly graph instead of a high/low pair. */
    public boolean isSupportCurrentTemp() {
        return mCurrentTemp;
    }

    public boolean isSupportRainProbability() {
        return mRainProbability;
    }

    public boolean isSupportAQIIndex() {
        return mAQIIndex;
    }

    public boolean isSupportFeelsLikeIndex() {
        return mFeelsLikeIndex;
    }

    public boolean isSupportLifeIndexTitle() {
        return mLifeIndexTitle;
    }

    /** Theme search (category / region / place) and "country / state" city lines. */
    public boolean isSupportThemeInfo() {
        return mThemeInfo;
    }

    public boolean isSupportMostSearched() {
        return mMostSearched;
    }

    public boolean isSupportSearchNotice() {
        return mSearchNotice;
    }
}
