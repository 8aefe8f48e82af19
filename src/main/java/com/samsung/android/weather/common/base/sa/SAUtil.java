package com.samsung.android.weather.common.base.sa;

/**
 * Analytics event ids and details that depend on what was tapped.
 */
public class SAUtil {
    private static final String LOG_TAG = "SAUtil";

    private static final String EVENT_GO_TO_WEB = "1003";
    private static final String EVENT_LIFE_INDEX = "1005";

    /** Event details by life index type, in the order of ResourceUtil's life index tables. */
    private static final String[] LIFE_INDEX_TITLES = {
            "Precipitation", "UV", "Humidity", "Feels like", "Visibility", "Dust", "PM2.5", "Pollen",
            "Food poisoning", "Heat stroke", "Cold", "Car wash", "Laundry", "Sunrise", "Sunset", "Comfort",
            "Outdoor exercise", "Clothing", "Skin care", "Allergy", "AQI", "Frostbite", "Freezing burst",
            "Putrefaction", "Ultra fine dust"
    };

    private SAUtil() {
    }

    public static String getGoToWebEvent() {
        return EVENT_GO_TO_WEB;
    }

    public static String getLifeIndexEvent() {
        return EVENT_LIFE_INDEX;
    }

    public static String getLifeIndexTitle(int type) {
        if (type < 0 || type >= LIFE_INDEX_TITLES.length) {
            return "Other";
        }
        return LIFE_INDEX_TITLES[type];
    }
}
