package com.samsung.android.weather.common.base.info;

/**
 * One card of the detail screen: the columns of TABLE_SCREEN_INFO. The title names the card
 * (HOURLY_GRAPH, DAILY_GRAPH, DETAIL_GRAPH, LIFE_INDEX, CONTENT_PROVIDER, WEATHER_BROADCAST); a
 * fixed card (fixed = 1) cannot be moved.
 */
public class ScreenInfo {
    private String mType;
    private int mIndex;
    private String mTitle;
    private int mVisibleState;
    private int mFixed;
    private String mSupportCp;

    public ScreenInfo() {
    }

    public boolean isFixed() {
        return mFixed == 1;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getVisibleState() {
        return mVisibleState;
    }

    public void setVisibleState(int visibleState) {
        mVisibleState = visibleState;
    }

    public int getFixed() {
        return mFixed;
    }

    public void setFixed(int fixed) {
        mFixed = fixed;
    }

    public String getSupportCp() {
        return mSupportCp;
    }

    public void setSupportCp(String supportCp) {
        mSupportCp = supportCp;
    }
}
