/*
 * Maps weather conditions and display contexts to drawable resource IDs and to effect views.
 * getIconList picks one of several parallel 23-entry icon tables from an icon type code and
 * whether the device is a tablet. getWeatherInfoIcon hands that table, with the icon number and
 * day flag, to the inherited ResourceUtil lookup. getWindStateIcon turns a compass direction
 * string into an icon from one of two wind tables, and getWeatherVIView builds a fog, rain, snow
 * or thunder animation for a converted icon number. All tables are static final arrays that
 * nothing here writes, so calls share no changing state.
 */
package com.samsung.android.weather.app.common.utils;

import android.content.Context;

import com.samsung.android.weather.R;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.ResourceUtil;
import com.samsung.android.weather.common.view.animation.IAnimation;
import com.samsung.android.weather.common.view.effect.FogView;
import com.samsung.android.weather.common.view.effect.RainView;
import com.samsung.android.weather.common.view.effect.SnowView;
import com.samsung.android.weather.common.view.effect.ThunderView;

/**
 * Static-only helper that uses WEATHER_WIND_ICON_RES, WEATHER_ANIMATION_ICON_RES and the
 * three-argument getWeatherInfoIcon inherited from ResourceUtil.
 */
public class AppResourceUtil extends ResourceUtil {
    /**
     * Each of the six condition icon tables lists the same 23 conditions in the same order, so a
     * given index means the same condition in every table. A new condition must go into all six at
     * the same position, or the other tables will show the wrong icon for that index.
     */
    private static final int[] phoneIconSmall = {
            R.drawable.weather_ic_29_sunny_mtrl,
            R.drawable.weather_ic_29_clear_mtrl,
            R.drawable.weather_ic_29_partlysunny_mtrl,
            R.drawable.weather_ic_29_mostlyclear_mtrl,
            R.drawable.weather_ic_29_cloudy_mtrl,
            R.drawable.weather_ic_29_fog_mtrl,
            R.drawable.weather_ic_29_rain_mtrl,
            R.drawable.weather_ic_29_shower_mtrl,
            R.drawable.weather_ic_29_partlysunnywithshower_mtrl,
            R.drawable.weather_ic_29_thunderstorm_mtrl,
            R.drawable.weather_ic_29_partlysunnywiththundershower_mtrl,
            R.drawable.weather_ic_29_flurries_mtrl,
            R.drawable.weather_ic_29_partlysuunywithflurries_mtrl,
            R.drawable.weather_ic_29_snow_mtrl,
            R.drawable.weather_ic_29_rainandsnowmixed_mtrl,
            R.drawable.weather_ic_29_ice_mtrl,
            R.drawable.weather_ic_29_hot_mtrl,
            R.drawable.weather_ic_29_cold_mtrl,
            R.drawable.weather_ic_29_windy_mtrl,
            R.drawable.weather_ic_29_hail_mtrl,
            R.drawable.weather_ic_29_heavyrain_mtrl,
            R.drawable.weather_ic_29_sandstorm_mtrl,
            R.drawable.weather_ic_29_hurricane_mtrl,
    };
    /**
     * List-sized phone icons, chosen for icon types 3, 5 and 32; order matches phoneIconSmall.
     */
    private static final int[] phoneIconForList = {
            R.drawable.weather_citylist_ic_40_sunny_mtrl,
            R.drawable.weather_citylist_ic_40_clear_mtrl,
            R.drawable.weather_citylist_ic_40_partlysunny_mtrl,
            R.drawable.weather_citylist_ic_40_mostlyclear_mtrl,
            R.drawable.weather_citylist_ic_40_cloudy_mtrl,
            R.drawable.weather_citylist_ic_40_fog_mtrl,
            R.drawable.weather_citylist_ic_40_rain_mtrl,
            R.drawable.weather_citylist_ic_40_shower_mtrl,
            R.drawable.weather_citylist_ic_40_partlysunnywithshower_mtrl,
            R.drawable.weather_citylist_ic_40_thunderstorm_mtrl,
            R.drawable.weather_citylist_ic_40_partlysunnywiththundershower_mtrl,
            R.drawable.weather_citylist_ic_40_flurries_mtrl,
            R.drawable.weather_citylist_ic_40_partlysunnywithflurries_mtrl,
            R.drawable.weather_citylist_ic_40_snow_mtrl,
            R.drawable.weather_citylist_ic_40_rainandsnowmixed_mtrl,
            R.drawable.weather_citylist_ic_40_ice_mtrl,
            R.drawable.weather_citylist_ic_40_hot_mtrl,
            R.drawable.weather_citylist_ic_40_cold_mtrl,
            R.drawable.weather_citylist_ic_40_windy_mtrl,
            R.drawable.weather_citylist_ic_40_hail_mtrl,
            R.drawable.weather_citylist_ic_40_heavyrain_mtrl,
            R.drawable.weather_citylist_ic_40_sandstrom_mtrl,
            R.drawable.weather_citylist_ic_40_hurricane_mtrl,
    };
    /**
     * Detail-sized phone icons, chosen for icon type 1 and also for any icon type getIconList does
     * not recognise.
     */
    private static final int[] phoneIconForDetails = {
            R.drawable.weather_ic_63_sunny_mtrl,
            R.drawable.weather_ic_63_clear_mtrl,
            R.drawable.weather_ic_63_partlysunny_mtrl,
            R.drawable.weather_ic_63_mostlyclear_mtrl,
            R.drawable.weather_ic_63_cloudy_mtrl,
            R.drawable.weather_ic_63_fog_mtrl,
            R.drawable.weather_ic_63_rain_mtrl,
            R.drawable.weather_ic_63_shower_mtrl,
            R.drawable.weather_ic_63_partlysunnywithshower_mtrl,
            R.drawable.weather_ic_63_thunderstorm_mtrl,
            R.drawable.weather_ic_63_partlysunnywiththundershower_mtrl,
            R.drawable.weather_ic_63_flurries_mtrl,
            R.drawable.weather_ic_63_partlysuunywithflurries_mtrl,
            R.drawable.weather_ic_63_snow_mtrl,
            R.drawable.weather_ic_63_rainandsnowmixed_mtrl,
            R.drawable.weather_ic_63_ice_mtrl,
            R.drawable.weather_ic_63_hot_mtrl,
            R.drawable.weather_ic_63_cold_mtrl,
            R.drawable.weather_ic_63_windy_mtrl,
            R.drawable.weather_ic_63_hail_mtrl,
            R.drawable.weather_ic_63_heavyrain_mtrl,
            R.drawable.weather_ic_63_sandstorm_mtrl,
            R.drawable.weather_ic_63_hurricane_mtrl,
    };
    /**
     * Tablet counterpart of phoneIconSmall. Entries 19 to 21 (hail, heavy rain, sandstorm) reuse
     * the phone drawables from phoneIconSmall, so those three conditions draw the same image on
     * both device classes.
     */
    private static final int[] tabletIconSmall = {
            R.drawable.weather_ic_39_sunny_mtrl,
            R.drawable.weather_ic_39_clear_mtrl,
            R.drawable.weather_ic_39_partlysunny_mtrl,
            R.drawable.weather_ic_39_mostlyclear_mtrl,
            R.drawable.weather_ic_39_cloudy_mtrl,
            R.drawable.weather_ic_39_fog_mtrl,
            R.drawable.weather_ic_39_rain_mtrl,
            R.drawable.weather_ic_39_shower_mtrl,
            R.drawable.weather_ic_39_partlysunnywithshower_mtrl,
            R.drawable.weather_ic_39_thunderstorm_mtrl,
            R.drawable.weather_ic_39_partlysunnywiththundershower_mtrl,
            R.drawable.weather_ic_39_flurries_mtrl,
            R.drawable.weather_ic_39_partlysunnywithflurries_mtrl,
            R.drawable.weather_ic_39_snow_mtrl,
            R.drawable.weather_ic_39_rainandsnowmixed_mtrl,
            R.drawable.weather_ic_39_ice_mtrl,
            R.drawable.weather_ic_39_hot_mtrl,
            R.drawable.weather_ic_39_cold_mtrl,
            R.drawable.weather_ic_39_windy_mtrl,
            R.drawable.weather_ic_29_hail_mtrl,
            R.drawable.weather_ic_29_heavyrain_mtrl,
            R.drawable.weather_ic_29_sandstorm_mtrl,
            R.drawable.weather_ic_39_hurricane_mtrl,
    };
    /**
     * Tablet list icons. Entries 19 to 21 reuse the phone list drawables, as in tabletIconSmall.
     */
    private static final int[] tabletIconForList = {
            R.drawable.weather_citylist_ic_39_sunny_mtrl,
            R.drawable.weather_citylist_ic_39_clear_mtrl,
            R.drawable.weather_citylist_ic_39_partlysunny_mtrl,
            R.drawable.weather_citylist_ic_39_mostlyclear_mtrl,
            R.drawable.weather_citylist_ic_39_cloudy_mtrl,
            R.drawable.weather_citylist_ic_39_fog_mtrl,
            R.drawable.weather_citylist_ic_39_rain_mtrl,
            R.drawable.weather_citylist_ic_39_shower_mtrl,
            R.drawable.weather_citylist_ic_39_partlysunnywithshower_mtrl,
            R.drawable.weather_citylist_ic_39_thunderstorm_mtrl,
            R.drawable.weather_citylist_ic_39_partlysunnywiththundershower_mtrl,
            R.drawable.weather_citylist_ic_39_flurries_mtrl,
            R.drawable.weather_citylist_ic_39_partlysunnywithflurries_mtrl,
            R.drawable.weather_citylist_ic_39_snow_mtrl,
            R.drawable.weather_citylist_ic_39_rainandsnowmixed_mtrl,
            R.drawable.weather_citylist_ic_39_ice_mtrl,
            R.drawable.weather_citylist_ic_39_hot_mtrl,
            R.drawable.weather_citylist_ic_39_cold_mtrl,
            R.drawable.weather_citylist_ic_39_windy_mtrl,
            R.drawable.weather_citylist_ic_40_hail_mtrl,
            R.drawable.weather_citylist_ic_40_heavyrain_mtrl,
            R.drawable.weather_citylist_ic_40_sandstrom_mtrl,
            R.drawable.weather_citylist_ic_39_hurricane_mtrl,
    };
    /**
     * Tablet detail icons. The last four entries (hail, heavy rain, sandstorm, hurricane) reuse
     * the phone detail drawables from phoneIconForDetails.
     */
    private static final int[] tabletIconForDetails = {
            R.drawable.weather_ic_94_sunny_mtrl,
            R.drawable.weather_ic_94_clear_mtrl,
            R.drawable.weather_ic_94_partlysunny_mtrl,
            R.drawable.weather_ic_94_mostlyclear_mtrl,
            R.drawable.weather_ic_94_cloudy_mtrl,
            R.drawable.weather_ic_94_fog_mtrl,
            R.drawable.weather_ic_94_rain_mtrl,
            R.drawable.weather_ic_94_shower_mtrl,
            R.drawable.weather_ic_94_partlysunnywithshower_mtrl,
            R.drawable.weather_ic_94_thunderstorm_mtrl,
            R.drawable.weather_ic_94_partlysunnywiththundershower_mtrl,
            R.drawable.weather_ic_94_flurries_mtrl,
            R.drawable.weather_ic_94_partlysunnywithflurries_mtrl,
            R.drawable.weather_ic_94_snow_mtrl,
            R.drawable.weather_ic_94_rainandsnowmixed_mtrl,
            R.drawable.weather_ic_94_ice_mtrl,
            R.drawable.weather_ic_94_hot_mtrl,
            R.drawable.weather_ic_94_cold_mtrl,
            R.drawable.weather_ic_94_windy_mtrl,
            R.drawable.weather_ic_63_hail_mtrl,
            R.drawable.weather_ic_63_heavyrain_mtrl,
            R.drawable.weather_ic_63_sandstorm_mtrl,
            R.drawable.weather_ic_63_hurricane_mtrl,
    };
    /**
     * Indexed by getWindStateIcon for type 2, clockwise from NE at index 0 to N at index 7. The
     * drawable suffixes are rotated against that order, so NE maps to the drawable ending in 6 and
     * S to the one ending in 1.
     */
    private static final int[] windIconResGraph = {
            R.drawable.weather_wind_direction_ic_6,
            R.drawable.weather_wind_direction_ic_7,
            R.drawable.weather_wind_direction_ic_8,
            R.drawable.weather_wind_direction_ic_1,
            R.drawable.weather_wind_direction_ic_2,
            R.drawable.weather_wind_direction_ic_3,
            R.drawable.weather_wind_direction_ic_4,
            R.drawable.weather_wind_direction_ic_5
    };

    /**
     * Sixteen background drawables: six day variants, then six night variants in the same
     * condition order, then fog day and fog night, then hot and cold.
     */
    private static final int[] weather2ndDepthBGGradient = {
            R.drawable.detail_bg_rain_day,
            R.drawable.detail_bg_snow_day,
            R.drawable.detail_bg_sunny_mostly_sunny,
            R.drawable.detail_bg_cloud_day,
            R.drawable.detail_bg_thunderstorm_day,
            R.drawable.detail_bg_sunny_mostly_sunny,
            R.drawable.detail_bg_rain_night,
            R.drawable.detail_bg_snow_night,
            R.drawable.detail_bg_clear_mostly_clear,
            R.drawable.detail_bg_cloud_night,
            R.drawable.detail_bg_thunderstorm_night,
            R.drawable.detail_bg_clear_mostly_clear,
            R.drawable.detail_bg_fog_day,
            R.drawable.detail_bg_fog_night,
            R.drawable.detail_bg_hot, // hot
            R.drawable.detail_bg_cold
    };

    /**
     * Frame drawables given to FogView when getWeatherVIView receives converted icon number 3.
     */
    private static final int[] fogRes = {
            R.drawable.fog_1_0,
            R.drawable.fog_1_1,
            R.drawable.fog_2_0,
            R.drawable.fog_2_1
    };

    /**
     * Drawables given to ThunderView for converted icon numbers 8, 9 and 20.
     */
    private static final int[] thunderRes = {
            R.drawable.thunder_l,
            R.drawable.thunder_r
    };


    /**
     * Chooses the table by icon type, then by device class. For example, type 32 on a phone
     * returns phoneIconForList, and on a tablet tabletIconForList. The result is never null,
     * because unknown types fall through to the detail tables.
     */
    private static int[] getIconList(Context context, int iconType) {
        int[] iconList;

        // Read on every call rather than cached, so the choice follows whatever DeviceUtil reports
        // at that moment.
        boolean isTablet = DeviceUtil.isTablet();
        switch (iconType) {
            case 2:
            case 31:
                iconList = isTablet ? tabletIconSmall : phoneIconSmall;
                break;

            case 3:
            case 5:
            case 32:
                iconList = isTablet ? tabletIconForList : phoneIconForList;
                break;

            case 1:
                iconList = isTablet ? tabletIconForDetails : phoneIconForDetails;
                break;

            // Type 45 returns the inherited animation table regardless of device class.
            case 45:
                iconList = ResourceUtil.WEATHER_ANIMATION_ICON_RES;
                break;

            default:
                iconList = isTablet ? tabletIconForDetails : phoneIconForDetails;
                break;

        }

        return iconList;
    }

    /**
     * @Brief: Get Weather Icon by using iconNum
     */
    public static int getWeatherInfoIcon(Context context, int iconType, int iconNum, boolean isDay) {
        // Logs at debug level with an empty tag, so the entry is found by its message prefix
        // rather than by tag.
        SLog.d("", "getWeatherInfoIcon] iconType=" + iconType);
        // Only the table choice happens here. Turning iconNum and isDay into an entry is left to
        // the inherited lookup, which receives the chosen table.
        return ResourceUtil.getWeatherInfoIcon(getIconList(context, iconType), iconNum, isDay);
    }

    /**
     * Returns 0 when windDir is null. Otherwise the result is always a drawable ID, either from a
     * matched direction or from the first entry of the type 1 table.
     */
    public static int getWindStateIcon(String windDir, int type) {
        int windIcon = 0;

        if (windDir != null) {
            // Unknown directions and types fall back to the first wind icon
            windIcon = WEATHER_WIND_ICON_RES[0];
            // Type 1 uses the ten-entry inherited table. Matching is exact and case-sensitive, so
            // "ne" or " NE" does not match and gets the fallback icon.
            if (type == 1) {
                // "NO" maps to index 0, the same entry as the fallback, so it cannot be told apart
                // from an unmatched string.
                if (windDir.equals("NO")) {
                    windIcon = WEATHER_WIND_ICON_RES[0];
                } else if (windDir.equals("NE")) {
                    windIcon = WEATHER_WIND_ICON_RES[1];
                } else if (windDir.equals("E")) {
                    windIcon = WEATHER_WIND_ICON_RES[2];
                } else if (windDir.equals("SE")) {
                    windIcon = WEATHER_WIND_ICON_RES[3];
                } else if (windDir.equals("S")) {
                    windIcon = WEATHER_WIND_ICON_RES[4];
                } else if (windDir.equals("SW")) {
                    windIcon = WEATHER_WIND_ICON_RES[5];
                } else if (windDir.equals("W")) {
                    windIcon = WEATHER_WIND_ICON_RES[6];
                } else if (windDir.equals("NW")) {
                    windIcon = WEATHER_WIND_ICON_RES[7];
                } else if (windDir.equals("N")) {
                    // "N" gets its own entry at index 8, separate from "NO" at index 0.
                    windIcon = WEATHER_WIND_ICON_RES[8];
                } else if (windDir.equals("WHIRL")) {
                    // "WHIRL" is accepted only for type 1.
                    windIcon = WEATHER_WIND_ICON_RES[9];
                }

            } else if (type == 2) {
                if (windDir.equals("NE")) {
                    windIcon = windIconResGraph[0];
                } else if (windDir.equals("E")) {
                    windIcon = windIconResGraph[1];
                } else if (windDir.equals("SE")) {
                    windIcon = windIconResGraph[2];
                } else if (windDir.equals("S")) {
                    windIcon = windIconResGraph[3];
                } else if (windDir.equals("SW")) {
                    windIcon = windIconResGraph[4];
                } else if (windDir.equals("W")) {
                    windIcon = windIconResGraph[5];
                } else if (windDir.equals("NW")) {
                    windIcon = windIconResGraph[6];
                } else if (windDir.equals("N")) {
                    windIcon = windIconResGraph[7];
                }
            }
        }
        return windIcon;
    }

    /**
     * Builds a new effect view on each call from the converted icon number. Numbers with no case,
     * such as 1, 2 or 17, return null, so callers must handle a null result.
     */
    public static IAnimation getWeatherVIView(Context context, int convertedIconNum, boolean isDay) {
        IAnimation tView = null;
        // Case labels are grouped by the view class and constructor argument they produce. The
        // order of the groups does not matter, since each number appears in only one group.
        switch (convertedIconNum) {
            case 3:
                tView = new FogView(context, fogRes);
                break;
            // Numbers 6 and 7 build a RainView with 70, while 4, 5 and 21 build the same class
            // with 100. What that argument controls is defined by RainView.
            case 6:
            case 7:
                tView = new RainView(context, 70);
                break;
            // Numbers 10 and 13 build a SnowView with 100, while 11, 12 and 14 to 16 pass 70 to
            // the same class.
            case 10:
            case 13:
                tView = new SnowView(context, 100);
                break;
            case 11:
            case 12:
            case 14:
            case 15:
            case 16:
                tView = new SnowView(context, 70);
                break;
            // Numbers 8, 9 and 20 share one ThunderView setup using the two thunder drawables.
            case 20:
            case 8:
            case 9:
                tView = new ThunderView(context, thunderRes);
                break;
            case 21:
            case 4:
            case 5:
                tView = new RainView(context, 100);
                break;
        }
        return tView;
    }
}
