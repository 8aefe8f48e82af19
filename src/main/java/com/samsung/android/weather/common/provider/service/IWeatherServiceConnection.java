package com.samsung.android.weather.common.provider.service;

import android.content.ComponentName;

import com.samsung.android.weather.common.provider.service.aidl.IWeatherDataService;

/**
 * Told by the forecast provider when the weather data service is connected or lost.
 */
public interface IWeatherServiceConnection {
    void onServiceConnected(ComponentName name, IWeatherDataService service);

    void onServiceDisconnected(ComponentName name);
}
