package com.samsung.android.weather.common.base.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.samsung.android.weather.common.R;
import com.samsung.android.weather.common.base.info.BaseInfo;
import com.samsung.android.weather.common.base.info.DailyInfo;
import com.samsung.android.weather.common.base.info.HourlyInfo;
import com.samsung.android.weather.common.base.info.LifeIndexInfo;
import com.samsung.android.weather.common.base.info.RecommendInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Texts, icons and colours for weather values. An icon number is an index into the 23-entry icon
 * tables, in this order: sunny, clear, partly sunny, mostly clear, cloudy, fog, rain, shower,
 * partly sunny with shower, thunderstorm, partly sunny with thundershower, flurries, partly sunny
 * with flurries, snow, rain and snow mixed, ice, hot, cold, windy, hail, heavy rain, sandstorm,
 * hurricane. A life index type is an index into the life index tables below (0 = precipitation,
 * 13 = sunrise, 14 = sunset).
 */
public class ResourceUtil {
    private static final String LOG_TAG = "ResourceUtil";

    private static final int ICON_SUNNY = 0;
    private static final int ICON_CLEAR = 1;
    private static final int ICON_PARTLY_SUNNY = 2;
    private static final int ICON_MOSTLY_CLEAR = 3;

    private static final int LIFE_INDEX_PRECIPITATION = 0;
    private static final int LIFE_INDEX_HUMIDITY = 2;
    private static final int LIFE_INDEX_FEELS_LIKE = 3;
    private static final int LIFE_INDEX_SUNRISE = 13;
    private static final int LIFE_INDEX_SUNSET = 14;

    public static final int[] WEATHER_ANIMATION_ICON_RES = {
            R.drawable.weather_icons_sunny,
            R.drawable.weather_icons_clear,
            R.drawable.weather_icons_partlysunny,
            R.drawable.weather_icons_mostlyclear,
            R.drawable.weather_icons_cloudy,
            R.drawable.weather_icons_fog,
            R.drawable.weather_icons_rain,
            R.drawable.weather_icons_shower,
            R.drawable.weather_icons_partlysunnywithshower,
            R.drawable.weather_icons_thunderstorm,
            R.drawable.weather_icons_partlysunnywiththundershower,
            R.drawable.weather_icons_flurries,
            R.drawable.weather_icons_partlysunnywithflurries,
            R.drawable.weather_icons_snow,
            R.drawable.weather_icons_rainsnow,
            R.drawable.weather_icons_ice,
            R.drawable.weather_icons_hot,
            R.drawable.weather_icons_cold,
            R.drawable.weather_icons_windy,
            R.drawable.weather_icons_hail,
            R.drawable.weather_icons_heavyrain,
            R.drawable.weather_icons_sandstorm,
            R.drawable.weather_icons_hurricane,
    };

    /** No wind, NE, E, SE, S, SW, W, NW, N, whirlwind. */
    public static final int[] WEATHER_WIND_ICON_RES = {
            R.drawable.weather_detail_ic_wind_nowind_mtrl,
            R.drawable.weather_detail_ic_wind_northeast_mtrl,
            R.drawable.weather_detail_ic_wind_east_mtrl,
            R.drawable.weather_detail_ic_wind_southeast_mtrl,
            R.drawable.weather_detail_ic_wind_south_mtrl,
            R.drawable.weather_detail_ic_wind_southwest_mtrl,
            R.drawable.weather_detail_ic_wind_west_mtrl,
            R.drawable.weather_detail_ic_wind_northwest_mtrl,
            R.drawable.weather_detail_ic_wind_north_mtrl,
            R.drawable.weather_detail_ic_wind_whirlwind_mtrl,
    };

    /** Life index titles by type; type 0 (precipitation) takes its title from getPrecipitationText. */
    private static final int[] LIFE_INDEX_TITLE_RES = {
            0,
            R.string.uv_index_text,
            R.string.life_index_hum,
            R.string.life_index_s_temp,
            R.string.life_index_visibility,
            R.string.life_index_air_dust,
            R.string.life_index_pm2_5,
            R.string.life_index_pollen,
            R.string.life_index_food_poisoning,
            R.string.life_index_heat_stroke,
            R.string.life_index_cold,
            R.string.car_washing,
            R.string.laundry,
            R.string.sunrise_text,
            R.string.senset_text,
            R.string.comfort,
            R.string.outdoor_exercise,
            R.string.clothing,
            R.string.skincare,
            R.string.allergy,
            R.string.life_aqi,
            R.string.life_index_fros,
            R.string.life_index_freez,
            R.string.life_index_putre,
            R.string.life_index_ultra_fine_dust,
    };

    private static final int[] LIFE_INDEX_ICON_RES = {
            R.drawable.precipitation_icons,
            R.drawable.weather_detail_ic_uv_mtrl,
            R.drawable.weather_detail_ic_humidity_mtrl,
            R.drawable.weather_detail_ic_sensible_temperature_mtrl,
            R.drawable.weather_detail_ic_visual_range_mtrl,
            R.drawable.weather_detail_ic_pm10_mtrl,
            R.drawable.weather_detail_ic_pm25_mtrl,
            R.drawable.weather_detail_ic_pollen_mtrl,
            R.drawable.weather_detail_ic_food_poisoning_mtrl,
            R.drawable.weather_detail_ic_heat_stroke_mtrl,
            R.drawable.weather_detail_ic_cold_mtrl,
            R.drawable.weather_detail_ic_carwash_mtrl,
            R.drawable.weather_detail_ic_laundry_mtrl,
            R.drawable.weather_detail_ic_sun_rise_mtrl,
            R.drawable.weather_detail_ic_sunset_mtrl,
            R.drawable.weather_detail_ic_comfort_mtrl,
            R.drawable.weather_detail_ic_outdoor_mtrl,
            R.drawable.weather_detail_ic_clothing_mtrl,
            R.drawable.weather_detail_ic_skincare_mtrl,
            R.drawable.weather_detail_ic_allergy_mtrl,
            R.drawable.weather_detail_ic_air_pollution_mtrl,
            R.drawable.weather_detail_ic_frostbite_mtrl,
            R.drawable.weather_detail_ic_freezing_burst_mtrl,
            R.drawable.weather_detail_ic_spoil_mtrl,
            R.drawable.weather_detail_ic_ultrafine_dust_mtrl,
    };

    /** Upper limits of AQI levels good .. very unhealthy; above the last is hazardous. */
    private static final int[] AQI_LIMITS = { 50, 100, 150, 200, 300 };
    private static final int[] AQI_TEXT_RES = {
            R.string.life_dust_chn_good,
            R.string.life_dust_chn_moderate,
            R.string.life_dust_chn_unhealthy_for_sensitive_groups,
            R.string.life_dust_chn_unhealthy,
            R.string.life_dust_chn_very_unhealthy,
            R.string.life_dust_chn_hazardous,
    };

    /** Upper limits (µg/m³) of PM2.5 levels good .. bad; above the last is very bad. */
    private static final int[] PM25_LIMITS = { 15, 35, 75 };
    private static final int[] PM25_TEXT_RES = {
            R.string.index_state_good,
            R.string.index_state_normal,
            R.string.index_state_bad,
            R.string.index_state_very_bad,
    };

    /** Lower limits (m/s) of wind forces 1 .. 12 of the Beaufort scale. */
    private static final float[] WIND_FORCE_LIMITS = { 0.3f, 1.6f, 3.4f, 5.5f, 8.0f, 10.8f, 13.9f, 17.2f, 20.8f, 24.5f, 28.5f, 32.7f };

    /**
     * Top and bottom colours of the detail background, by getGradientBGColorIndex: rain, snow,
     * sunny, cloud, thunderstorm, other by day (0-5), the same by night (6-11), fog by day and
     * night, hot, cold.
     */
    private static final int[][] GRADIENT_COLORS = {
            { 0xFF5A7A99, 0xFF8BA3BA },
            { 0xFF7F9DB8, 0xFFB9CCDD },
            { 0xFF2E8BD8, 0xFF7CC1F0 },
            { 0xFF6D8298, 0xFFA3B3C4 },
            { 0xFF4B5A6E, 0xFF7D8A9B },
            { 0xFF3F93C9, 0xFF8AC3E6 },
            { 0xFF1F2E42, 0xFF3D5069 },
            { 0xFF2B3B52, 0xFF52657F },
            { 0xFF0F2345, 0xFF29446E },
            { 0xFF232C3A, 0xFF444F60 },
            { 0xFF1A1F2B, 0xFF383F4F },
            { 0xFF12294D, 0xFF2D4A75 },
            { 0xFF8C9399, 0xFFBEC3C7 },
            { 0xFF3A3F45, 0xFF62686F },
            { 0xFFD9702B, 0xFFF2A561 },
            { 0xFF4F86B8, 0xFFA6CBEA },
    };

    protected ResourceUtil() {
    }

    /**
     * The icon of iconNum in iconList; at night sunny becomes clear and partly sunny becomes
     * mostly clear, by day the other way round. 0 when iconNum is not in the table.
     */
    public static int getWeatherInfoIcon(int[] iconList, int iconNum, boolean isDay) {
        if (iconNum < 0 || iconNum >= iconList.length) {
            return 0;
        }
        int index = iconNum;
        if (isDay && iconNum == ICON_CLEAR) {
            index = ICON_SUNNY;
        } else if (isDay && iconNum == ICON_MOSTLY_CLEAR) {
            index = ICON_PARTLY_SUNNY;
        } else if (!isDay && iconNum == ICON_SUNNY) {
            index = ICON_CLEAR;
        } else if (!isDay && iconNum == ICON_PARTLY_SUNNY) {
            index = ICON_MOSTLY_CLEAR;
        }
        return iconList[index];
    }

    /**
     * The English name where the provider's names are in another language than the device's.
     */
    public static String getCityName(Context context, BaseInfo info) {
        if (Util.checkEngLocationName(context) && !TextUtils.isEmpty(info.getNameEng())) {
            return info.getNameEng();
        }
        return info.getName();
    }

    public static String getStateName(Context context, BaseInfo info) {
        if (Util.checkEngLocationName(context) && !TextUtils.isEmpty(info.getStateEng())) {
            return info.getStateEng();
        }
        return info.getState();
    }

    public static String getWeatherInfoText(Context context, WeatherInfo info) {
        return info.getWeatherText() == null ? "" : info.getWeatherText();
    }

    public static String getWeatherHourlyText(Context context, HourlyInfo info) {
        return info.getWeatherText() == null ? "" : info.getWeatherText();
    }

    public static String getWeatherDailyText(Context context, DailyInfo info) {
        return info.getWeatherText() == null ? "" : info.getWeatherText();
    }

    public static String getLifeIndexTitle(Context context, int type, WeatherInfo info) {
        if (type == LIFE_INDEX_PRECIPITATION) {
            return getPrecipitationText(context, info);
        }
        if (type < 0 || type >= LIFE_INDEX_TITLE_RES.length) {
            return "";
        }
        return context.getString(LIFE_INDEX_TITLE_RES[type]);
    }

    /**
     * The value shown beside a life index title. tempScale is the stored scale (1 Celsius,
     * 0 Fahrenheit) for the feels-like temperature.
     */
    public static String getLifeIndexValueText(Context context, WeatherInfo info, LifeIndexInfo lifeIndex,
                                               int tempScale, boolean isShort) {
        switch (lifeIndex.getType()) {
            case LIFE_INDEX_PRECIPITATION:
                return getPrecipitationValue(info) + "%";
            case LIFE_INDEX_HUMIDITY:
                return Math.round(lifeIndex.getValue()) + "%";
            case LIFE_INDEX_FEELS_LIKE:
                return Util.getTempText(context, Util.convertTempScaleRound(Util.SCALE_CELSIUS, tempScale, lifeIndex.getValue()),
                        tempScale, false);
            case LIFE_INDEX_SUNRISE:
                return getCityTimeText(context, info, info.getSunRiseTime());
            case LIFE_INDEX_SUNSET:
                return getCityTimeText(context, info, info.getSunSetTime());
            default:
                break;
        }
        if (!TextUtils.isEmpty(lifeIndex.getText())) {
            return lifeIndex.getText();
        }
        return String.valueOf(Math.round(lifeIndex.getValue()));
    }

    public static int getLifeIndexImageResId(LifeIndexInfo lifeIndex) {
        int type = lifeIndex.getType();
        if (type < 0 || type >= LIFE_INDEX_ICON_RES.length) {
            return 0;
        }
        return LIFE_INDEX_ICON_RES[type];
    }

    /**
     * The precipitation probability in percent, for the day or the night as the city is now.
     */
    public static int getPrecipitationValue(WeatherInfo info) {
        return info.isDay() ? info.getDayPrecipitationProbability() : info.getNightPrecipitationProbability();
    }

    /**
     * The label of getPrecipitationValue: snow or hail when that is likelier than rain, rain when
     * there is a chance of it, precipitation otherwise.
     */
    public static String getPrecipitationText(Context context, WeatherInfo info) {
        boolean day = info.isDay();
        int rain = day ? info.getDayRainProbability() : info.getNightRainProbability();
        int snow = day ? info.getDaySnowProbability() : info.getNightSnowProbability();
        int hail = day ? info.getDayHailProbability() : info.getNightHailProbability();
        int resId = R.string.notimsg_Precipitation_Probability;
        if (snow > rain && snow >= hail) {
            resId = R.string.notimsg_Snow_Probability;
        } else if (hail > rain && hail > snow) {
            resId = R.string.notimsg_Hail_Probability;
        } else if (rain > 0) {
            resId = R.string.notimsg_Rain_Probability;
        }
        return context.getString(resId);
    }

    /**
     * The AQI level; "" when there is no AQI (negative).
     */
    public static String getAQIText(Context context, int aqi, boolean isDetail) {
        if (aqi < 0) {
            return "";
        }
        return context.getString(AQI_TEXT_RES[getLevel(AQI_LIMITS, aqi)]);
    }

    public static String getPm25fText(Context context, int pm25) {
        if (pm25 < 0) {
            return "";
        }
        return context.getString(PM25_TEXT_RES[getLevel(PM25_LIMITS, pm25)]);
    }

    /**
     * The wind force label of the Beaufort scale for a speed in m/s.
     */
    public static String getWindStateChnText(Context context, int windSpeed, boolean isDetail) {
        int force = 0;
        while (force < WIND_FORCE_LIMITS.length && windSpeed >= WIND_FORCE_LIMITS[force]) {
            force++;
        }
        if (force == 0) {
            return context.getString(R.string.wind_force_chn_0);
        }
        return String.format(context.getString(R.string.wind_force), force);
    }

    /**
     * The background of the city's weather: 0-5 by day (rain, snow, sunny, cloud, thunderstorm,
     * other), 6-11 the same by night, 12/13 fog by day/night, 14 hot, 15 cold.
     */
    public static int getGradientBGColorIndex(WeatherInfo info) {
        int index;
        switch (info.getIconNum()) {
            case 5:
                return info.isDay() ? 12 : 13;
            case 16:
                return 14;
            case 17:
                return 15;
            case 6:
            case 7:
            case 8:
            case 20:
                index = 0;
                break;
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 19:
                index = 1;
                break;
            case 0:
            case 1:
            case 2:
            case 3:
                index = 2;
                break;
            case 4:
                index = 3;
                break;
            case 9:
            case 10:
                index = 4;
                break;
            default:
                index = 5;
                break;
        }
        return info.isDay() ? index : index + 6;
    }

    /**
     * The top and bottom colours between two backgrounds; offset 0 gives the first, 1 the second.
     */
    public static int[] getGradientColor(int firstIdx, int secondIdx, float offset) {
        int[] first = GRADIENT_COLORS[firstIdx];
        int[] second = GRADIENT_COLORS[secondIdx];
        int[] colors = new int[first.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = blend(first[i], second[i], offset);
        }
        return colors;
    }

    /**
     * The bundled "most searched" cities of the provider, used when the service has none. Each
     * array item is "key|location|name|English name".
     */
    public static ArrayList<RecommendInfo> getRecommendBaseInfo(Context context) {
        int arrayId = R.array.wni_most_searched;
        if (DeviceUtil.isCHN()) {
            arrayId = R.array.cma_most_searched;
        } else if (DeviceUtil.isJPN()) {
            arrayId = R.array.wjp_most_searched;
        }
        ArrayList<RecommendInfo> list = new ArrayList<RecommendInfo>();
        for (String item : context.getResources().getStringArray(arrayId)) {
            String[] fields = item.split("\\|");
            RecommendInfo info = new RecommendInfo();
            info.setKey(fields[0]);
            info.setLocation(fields[1]);
            info.setName(fields[2]);
            info.setNameEng(fields[3]);
            list.add(info);
        }
        return list;
    }

    /**
     * The text of the use-current-location screen.
     */
    public static Spanned getEULADescription(Context context) {
        int resId = DeviceUtil.isVerizon() ? R.string.use_current_location_agree_popup_vzw
                : R.string.use_current_location_agree_popup;
        return Html.fromHtml(context.getString(resId), Html.FROM_HTML_MODE_LEGACY);
    }

    private static int getLevel(int[] limits, int value) {
        int level = 0;
        while (level < limits.length && value > limits[level]) {
            level++;
        }
        return level;
    }

    private static String getCityTimeText(Context context, WeatherInfo info, long time) {
        DateFormat format = android.text.format.DateFormat.getTimeFormat(context);
        if (!TextUtils.isEmpty(info.getTimeZone())) {
            format.setTimeZone(TimeZone.getTimeZone(info.getTimeZone()));
        }
        return format.format(new Date(time));
    }

    private static int blend(int from, int to, float offset) {
        float keep = 1f - offset;
        return Color.argb(Math.round(Color.alpha(from) * keep + Color.alpha(to) * offset),
                Math.round(Color.red(from) * keep + Color.red(to) * offset),
                Math.round(Color.green(from) * keep + Color.green(to) * offset),
                Math.round(Color.blue(from) * keep + Color.blue(to) * offset));
    }
}
