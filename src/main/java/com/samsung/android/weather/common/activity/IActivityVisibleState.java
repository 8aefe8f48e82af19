package com.samsung.android.weather.common.activity;

/**
 * A screen that keeps its own visible flag, so late callbacks can tell whether to touch the UI.
 */
public interface IActivityVisibleState {
    boolean isActivityVisible();

    void setActivityVisibleState(boolean onoff);
}
