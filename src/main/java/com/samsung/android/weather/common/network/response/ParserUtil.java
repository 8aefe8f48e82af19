package com.samsung.android.weather.common.network.response;

import com.samsung.android.weather.common.base.info.BaseInfo;
import com.samsung.android.weather.common.base.info.DailyInfo;
import com.samsung.android.weather.common.base.info.HourlyInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;

import java.util.Iterator;

/**
 * Helpers over parsed weather infos.
 */
public class ParserUtil {
    private static final long HOUR = 60 * 60 * 1000L;
    private static final long DAY = 24 * HOUR;

    /**
     * Gives "to" the names of "from" (city, state, country, native and English), as the search
     * or map entry the user picked names the place.
     */
    public static void replaceWeatherInfo(BaseInfo from, BaseInfo to) {
        if (from == null || to == null) {
            return;
        }
        to.setName(from.getName());
        to.setNameEng(from.getNameEng());
        to.setState(from.getState());
        to.setStateEng(from.getStateEng());
        to.setCountry(from.getCountry());
        to.setCountryEng(from.getCountryEng());
    }

    /**
     * Drops the forecast entries that are already over: hours that ended and days that ended, so
     * that an info handed over some time ago starts at the present.
     */
    public static void sievedWeatherInfo(WeatherInfo info) {
        if (info == null) {
            return;
        }
        long now = System.currentTimeMillis();
        Iterator<HourlyInfo> hours = info.getHourlyInfoList().iterator();
        while (hours.hasNext()) {
            if (hours.next().getTime() + HOUR <= now) {
                hours.remove();
            }
        }
        Iterator<DailyInfo> days = info.getDailyInfoList().iterator();
        while (days.hasNext()) {
            if (days.next().getTime() + DAY <= now) {
                days.remove();
            }
        }
    }
}
