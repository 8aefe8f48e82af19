package com.samsung.android.weather.common.location;

import android.location.Location;

/**
 * Told each location a requester finds, or null when none came in time.
 */
public interface IWeatherLocationListener {
    void onLocationChanged(Location location);
}
