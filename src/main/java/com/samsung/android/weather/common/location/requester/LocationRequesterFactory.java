/*
 * Chooses the location requester for the device: SLocationRequester when DeviceUtil reports
 * SLocation support, otherwise CriteriaRequester.
 */
package com.samsung.android.weather.common.location.requester;

import android.content.Context;

import com.samsung.android.weather.common.base.utils.DeviceUtil;

public class LocationRequesterFactory {
    public static LocationRequester getInstance(Context context) {
        if(DeviceUtil.isSLocationSupport(context)) {
            return new SLocationRequester(context);
        }
        return new CriteriaRequester(context);
    }
}
