/*
 * Obtains device location from Google Play services' fused location provider, connecting a
 * GoogleApiClient at construction and passing each fix to mListener. A request that arrives before
 * the client is connected is recorded in a flag and replayed from onConnected. Once connected,
 * updates are registered and startTimer(40000L) is called. removeUpdates cancels the pending
 * registration, removes the updates and disconnects the client, so a later request has to connect
 * again. A connection failure reaches the listener as a null location.
 */
package com.samsung.android.weather.common.location.requester;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.location.IWeatherLocationListener;

class FusedRequester extends LocationRequester implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    /**
     * Set when a request arrives while the client is not connected, so that onConnected replays
     * it; cleared once updates are registered or removed.
     */
    private boolean mRequestingLocationUpdates = false;
    private GoogleApiClient mClient;

    private LocationRequest mRequest;
    private PendingResult mPendingResult = null;

    protected FusedRequester(@NonNull Context context) {
        super(context);
        SLog.d("WeatherLocation", " * Fused");
        // An interval of 0 asks for high-accuracy fixes as often as the provider can deliver them.
        mRequest = new LocationRequest().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(0);

        // create GoogleApiClient
        mClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // connect is asynchronous; the result arrives later through onConnected or
        // onConnectionFailed.
        mClient.connect();
    }

    @RequiresPermission("android.permission.ACCESS_FINE_LOCATION")
    @Override
    public void requestLocationUpdates(@NonNull Context context, @NonNull IWeatherLocationListener listener) {
        // The base call runs first; onConnected later passes mContext and mListener back into this
        // method.
        super.requestLocationUpdates(context, listener);
        if (mClient.isConnected()) {
            // Any running timer is stopped before the new registration, and a 40000 ms (40 second)
            // timer is started after it.
            stopTimer();
            mRequestingLocationUpdates = false;
            mPendingResult = LocationServices.FusedLocationApi.requestLocationUpdates(mClient, mRequest, this);
            startTimer(40000L);
        } else {
            // enqueue request when connected
            mRequestingLocationUpdates = true;
            // Skips a second connect while one is already in progress; the flag alone is enough
            // for onConnected to issue the request.
            if (!mClient.isConnecting()) {
                mClient.connect();
            }
        }
    }


    @Override
    public void removeUpdates() {
        // Cancelling and removing are done only on a connected client; otherwise only the flag and
        // the base cleanup are reset.
        if (mClient.isConnected()) {
            if (mPendingResult != null) {
                mPendingResult.cancel();
                mPendingResult = null;
            }
            LocationServices.FusedLocationApi.removeLocationUpdates(mClient, this);
            // After this disconnect, the next requestLocationUpdates takes the else branch and
            // connects first.
            mClient.disconnect();
        }
        mRequestingLocationUpdates = false;
        super.removeUpdates();
    }

    //GoogleApiClient Connection callback
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (mRequestingLocationUpdates) {
            // The client is connected at this point, so the replayed call takes the branch that
            // registers updates.
            requestLocationUpdates(mContext, mListener);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        SLog.e("", "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        SLog.e("", "onConnectionFailed");
        if (mListener != null) {
            // A null location tells the listener that no fix will come from this requester.
            mListener.onLocationChanged(null);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fused fix is passed straight through, with no filtering by accuracy or age.
        mListener.onLocationChanged(location);
    }

    @Override
    public TYPE getType() {
        return TYPE.REQUEST_FUSED;
    }
}
