package com.samsung.android.weather.common.provider.service.aidl;

parcelable WeatherCallbackFilter;
