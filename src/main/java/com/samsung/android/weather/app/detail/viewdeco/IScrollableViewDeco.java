/*
 * Adds scroll hooks to the base contract: setup with an offset height, per-delta scroll updates,
 * and drag-state registration.
 */
package com.samsung.android.weather.app.detail.viewdeco;

import android.os.Handler;
import android.view.View;

public interface IScrollableViewDeco<E> extends IWeatherViewDeco<E> {
    void initScroll(View child, int offsetHeight);
    void onScroll(View child, int dy, WeatherDragHelper weatherDragHelper);
    void setScrollState(View child, Handler callbackHandler, WeatherDragHelper weatherDragHelper);
}
