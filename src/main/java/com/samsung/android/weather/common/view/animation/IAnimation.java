package com.samsung.android.weather.common.view.animation;

/**
 * A weather effect view: its animation can be started, stopped, paused and resumed, and it may follow the device's
 * tilt (accelerometer values).
 */
public interface IAnimation {
    void startAnimation();

    void stopAnimation();

    void pauseAnimation();

    void resumeAnimation();

    void setSensorValue(float x, float y, float z);
}
