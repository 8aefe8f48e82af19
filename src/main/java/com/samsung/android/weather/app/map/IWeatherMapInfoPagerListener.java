/*
 * Parcelable callbacks through which an info pager acts on a BriefInfo (move the map, save, open
 * the forecast link, share) and reads the temperature scale.
 */
package com.samsung.android.weather.app.map;

import android.os.Parcelable;

import com.samsung.android.weather.common.base.info.BriefInfo;

public interface IWeatherMapInfoPagerListener extends Parcelable {
    void moveMapPosition(BriefInfo info);

    void saveWeatherInfo(BriefInfo info);

    void performForecastLink(BriefInfo info);

    void performShare(BriefInfo info);

    int getTempScale();
}
