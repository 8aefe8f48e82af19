/*
 * Asks LocationManager for fixes from the best enabled provider for coarse accuracy at low power,
 * and forwards each fix to the caller's listener on the main thread. A request first stores the
 * listener through the base class. It then clears this object's earlier registration, registers
 * with the chosen provider and starts the base timer. As a result the listener hears null after 40
 * seconds unless removeUpdates() comes first. Subclasses change only which provider is picked.
 */
package com.samsung.android.weather.common.location.requester;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.location.IWeatherLocationListener;

/**
 * Location requester on Android's LocationManager, asking the best enabled provider for the
 * criteria. With no such provider only the timeout answers (null).
 */
class CriteriaRequester extends LocationRequester implements LocationListener {
    private static final String LOG_TAG = "WeatherLocation";
    /**
     * Milliseconds before the base timer removes updates and reports null: 40000 ms, which is 40
     * seconds.
     */
    private static final long TIMEOUT = 40000L;

    private LocationManager mLocationManager;

    protected CriteriaRequester(Context context) {
        super(context);
        SLog.d(LOG_TAG, " * Criteria");
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void requestLocationUpdates(Context context, IWeatherLocationListener listener) {
        super.requestLocationUpdates(context, listener);
        // Drops any registration left from an earlier request, so a repeated request ends with one
        // registration, on the newly picked provider.
        mLocationManager.removeUpdates(this);
        String provider = getProvider();
        SLog.d(LOG_TAG, "provider : " + provider);
        if (provider != null) {
            // Zero interval and zero distance ask for every update; delivery on the main looper
            // puts fixes on the same thread as the timeout.
            mLocationManager.requestLocationUpdates(provider, 0L, 0.0F, this, Looper.getMainLooper());
        }
        // Started even when no provider was found, so the listener still gets its null answer.
        startTimer(TIMEOUT);
    }

    protected String getProvider() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        // With enabledOnly true this is null when no enabled provider fits the criteria.
        return mLocationManager.getBestProvider(criteria, true);
    }

    @Override
    public void removeUpdates() {
        mLocationManager.removeUpdates(this);
        super.removeUpdates();
    }

    @Override
    public void onLocationChanged(Location location) {
        // mListener stays null until the first request stores one.
        if (mListener != null) {
            mListener.onLocationChanged(location);
        }
    }

    @Override
    public TYPE getType() {
        return TYPE.REQUEST_CRITERIA;
    }
}
