package com.samsung.android.weather.common.provider.service.aidl;

import com.samsung.android.weather.common.provider.service.aidl.WeatherCallbackFilter;

/**
 * An answer of the weather data service. Every answer Bundle carries the int "request_type"
 * (a WeatherDataServiceConstant.TYPE ordinal); the service gives it only to the callbacks whose
 * filter holds that type.
 */
interface IWeatherCallback {
    void onResponse(in Bundle response);
    void onErrorResponse(String error, in Bundle response);
    WeatherCallbackFilter getFilter();
}
