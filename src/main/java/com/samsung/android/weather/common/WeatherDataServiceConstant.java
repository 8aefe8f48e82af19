package com.samsung.android.weather.common;

/**
 * Shared with the data service. Requests and answers carry TYPE.ordinal() as "request_type", so
 * both sides must use this enum as it is; new values go at the end.
 */
public class WeatherDataServiceConstant {
    public enum TYPE {
        LOCAL, REMOVE, SETTING, REPORTWRONGCITY, THEMELIST, RECOMMEND, REFRESH, SEARCH, AUTOCOMPLETE,
        CURRENTLOC, PERMISSION, BRIEFDATA, MARKERDATA, GEOMARKERDATA, BROADCASTLIST, MARKETVERSION
    }

    /** The steps of the theme search, in this order. */
    public enum THEME_LIST_TYPE {
        CATEGORY, REGION, PLACE
    }

    private WeatherDataServiceConstant() {
    }
}
