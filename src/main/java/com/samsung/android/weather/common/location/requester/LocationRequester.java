/*
 * Shared request lifecycle for the location requesters. A subclass stores the listener through
 * requestLocationUpdates, registers with its source and calls startTimer. Its overridden
 * removeUpdates stops the source and then stops the timer through super. The timeout runs on the
 * main looper and calls that overridden removeUpdates before telling the listener null.
 */
package com.samsung.android.weather.common.location.requester;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.location.IWeatherLocationListener;

/**
 * Base of the location requesters. Each fix goes to the listener until removeUpdates(); when the
 * timer started by a request runs out, updates are removed and the listener gets null.
 */
public abstract class LocationRequester {
    private static final String LOG_TAG = "WeatherLocation";

    public enum TYPE {
        REQUEST_FUSED, REQUEST_CRITERIA, REQUEST_SLOCATION
    }

    protected Context mContext;
    protected IWeatherLocationListener mListener;

    /**
     * Main-looper handler, so the timeout runs on the main thread.
     */
    private final Handler mTimerHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            SLog.d(LOG_TAG, "timeout : " + getType());
            // Virtual call: the subclass stops its own source as well as this timer.
            removeUpdates();
            if (mListener != null) {
                mListener.onLocationChanged(null);
            }
        }
    };

    protected LocationRequester(Context context) {
        mContext = context;
    }

    public void requestLocationUpdates(Context context, IWeatherLocationListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void removeUpdates() {
        stopTimer();
    }

    protected void startTimer(long timeout) {
        // Cancels a pending timeout first, so a new request restarts the countdown and only one
        // timeout is ever pending.
        stopTimer();
        mTimerHandler.postDelayed(mTimeout, timeout);
    }

    protected void stopTimer() {
        // A no-op when no timeout is pending.
        mTimerHandler.removeCallbacks(mTimeout);
    }

    public abstract TYPE getType();
}
