package com.samsung.android.weather.common.location.requester;

import android.content.Context;
import android.location.LocationManager;

/**
 * Requester for the vendor's location service, where DeviceUtil.isSLocationSupport says there is
 * one. That service is a GPS front end: here it asks the LocationManager's GPS provider, when
 * enabled, the same way as CriteriaRequester.
 */
class SLocationRequester extends CriteriaRequester {
    private LocationManager mLocationManager;

    protected SLocationRequester(Context context) {
        super(context);
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    protected String getProvider() {
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
    }

    @Override
    public TYPE getType() {
        return TYPE.REQUEST_SLOCATION;
    }
}
