/*
 * Builds the spoken text that screen readers use for weather screens: city rows, grid tiles,
 * hourly, daily and detail rows, and edit-mode controls. Static helpers join localized resource
 * strings and values into comma-separated phrases; some return the text and others set it straight
 * onto a View's content description. Temperatures are always spoken the same way: exactly 1 uses
 * the singular degree string, negatives use the minus string with the absolute value, and anything
 * else uses the plural string. Instance fields only hold per-city text through getters and
 * setters; makeTTSTimeText is the one method that reads instance state, falling back to mTimeZone.
 */
package com.samsung.android.weather.app.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;

import com.samsung.android.weather.R;
import com.samsung.android.weather.common.base.features.WeatherFloatingFeature;
import com.samsung.android.weather.common.base.info.HourlyInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.ResourceUtil;
import com.samsung.android.weather.common.base.utils.Util;

import java.util.Calendar;
import java.util.TimeZone;

public class TTSinfo
{
    /**
     * The flag values 0x01, 0x10, 0x20 and 0x40 each occupy a separate bit, so they can be OR-ed
     * together and tested with AND. They are public and non-final, so any caller can reassign
     * them.
     */
    public static int DESCRIPTION_TYPE_EMPTY_CITY = 0x01;//empty
    public static int DESCRIPTION_TYPE_LONG = 0x10;
    public static int DESCRIPTION_TYPE_SHORT = 0x20;
    public static int DESCRIPTION_TYPE_EASY = 0x40;

    /**
     * Text fields start as empty strings rather than null, so each getter returns "" until its
     * setter is called.
     */
    private String mTTScityname = "";
    private String mTTStemp = "";
    private String mTTSHighTemp = "";
    private String mTTSLowTemp = "";
    private String mTTSweatherText = "";
    private String mTTSUpdateTime = "";
    /**
     * Captured as the device default when the object is built. It is read only when
     * makeTTSTimeText receives a null Calendar.
     */
    private TimeZone mTimeZone = TimeZone.getDefault();
    /**
     * Starts at 1 and is only stored and returned here.
     */
    private int mTTStoScaleSetting = 1;

    public String getmTTSweatherText()
    {
        return mTTSweatherText;
    }

    public void setmTTSweatherText(String mWeatherText)
    {
        this.mTTSweatherText = mWeatherText;
    }

    public String getmTTStemp()
    {
        return mTTStemp;
    }

    public void setmTTStemp(String mTemp)
    {
        this.mTTStemp = mTemp;
    }

    public String getmTTSHighTemp()
    {
        return mTTSHighTemp;
    }

    public void setmTTSHighTemp(String mTTSHighTemp)
    {
        this.mTTSHighTemp = mTTSHighTemp;
    }

    public String getmTTSLowTemp()
    {
        return mTTSLowTemp;
    }

    public void setmTTSLowTemp(String mTTSLowTemp)
    {
        this.mTTSLowTemp = mTTSLowTemp;
    }

    public String getmTTScityname()
    {
        return mTTScityname;
    }

    public void setmTTScityname(String cityname)
    {
        this.mTTScityname = cityname;
    }

    public int getmTTStoScaleSetting()
    {
        return mTTStoScaleSetting;
    }

    public void setmTTStoScaleSetting(int mToScaleSetting)
    {
        this.mTTStoScaleSetting = mToScaleSetting;
    }

    public String getmTTSUpdateTime()
    {
        return mTTSUpdateTime;
    }

    public void setmTTSUpdateTime(String mUpdateTime)
    {
        this.mTTSUpdateTime = mUpdateTime;
    }

    /**
     * Affects only later makeTTSTimeText calls that pass a null Calendar; a Calendar passed in
     * keeps its own zone.
     */
    public void setTimeZone(TimeZone timezone)
    {
        mTimeZone = timezone;
    }

    /**
     * Returns "time, date, " and always ends with a separator, so callers can append more phrases
     * directly.
     */
    public String makeTTSTimeText(Calendar cal, Context ctx, String dateString)
    {
        StringBuffer sb = new StringBuffer();

        // With no Calendar given, the current moment in mTimeZone is spoken.
        if (cal == null)
        {
            cal = Calendar.getInstance(mTimeZone);
        }

        // Follows the device's 12/24-hour setting. For example, 14:05 in 12-hour mode yields
        // "02:05" followed by the time_pm string, with no space between them, then ", ".
        if (!DateFormat.is24HourFormat(ctx))
        {
            if (cal.get(Calendar.AM_PM) == Calendar.AM)
            {
                sb.append(DateFormat.format("hh:mm", cal).toString()
                        + ctx.getResources().getString(R.string.time_am) + ", ");
            }
            else
            {
                sb.append(DateFormat.format("hh:mm", cal).toString()
                        + ctx.getResources().getString(R.string.time_pm) + ", ");
            }
        }
        else
        {
            sb.append(DateFormat.format("kk:mm", cal).toString() + ", ");
        }
        // dateString is appended as given; a null value becomes the text "null".
        sb.append(dateString + ", ");

        return sb.toString();
    }

    /**
     * Produces label, ", ", temperature phrase, ", ". For example, -3 formats degree_minus_tts
     * with 3, and 1 uses degree_tts with no number inserted. Both 0 and 25 go to the plural
     * format.
     */
    public static String getCurrentTempTTS(Context ctx, int scale, int currentTemp)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(ctx.getResources().getString(R.string.current_tmep_tts));
        sb.append(", ");
        if (currentTemp == 1)
        {
            sb.append(ctx.getResources().getString(R.string.degree_tts));
        }
        else if (currentTemp < 0)
        {
            sb.append(String.format(ctx.getResources().getString(R.string.degree_minus_tts), Math.abs(currentTemp)));
        }
        else
        {
            sb.append(String.format(ctx.getResources().getString(R.string.degree_plural_tts), currentTemp));
        }

        sb.append(", ");

        return sb.toString();
    }
    
    /**
     * Gives the same temperature phrase as getCurrentTempTTS without the leading label, for use
     * inside hourly rows.
     */
    public static String getHourlyTempTTS(Context ctx, int currentTemp)
    {
        StringBuilder sb = new StringBuilder();
        if (currentTemp == 1)
        {
            sb.append(ctx.getResources().getString(R.string.degree_tts));
        }
        else if (currentTemp < 0)
        {
            sb.append(String.format(ctx.getResources().getString(R.string.degree_minus_tts), Math.abs(currentTemp)));
        }
        else
        {
            sb.append(String.format(ctx.getResources().getString(R.string.degree_plural_tts), currentTemp));
        }

        sb.append(", ");

        return sb.toString();
    }

    /**
     * Speaks the high value and then the low value, each with its own label. Each value goes
     * through the same singular, minus or plural choice separately, so high 1 and low -1 give
     * degree_tts and then degree_minus_tts formatted with 1.
     */
    public static String getHighLowTempTTS(Context ctx, int scale, int highTemp, int lowTemp)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(ctx.getResources().getString(R.string.highest_tmep_tts));
        sb.append(", ");
        if (highTemp == 1)
        {
            sb.append(ctx.getResources().getString(R.string.degree_tts));
        }
        else if (highTemp < 0)
        {
            sb.append(String.format(ctx.getResources().getString(R.string.degree_minus_tts), Math.abs(highTemp)));
        }
        else
        {
            sb.append(String.format(ctx.getResources().getString(R.string.degree_plural_tts), highTemp));
        }

        sb.append(", ");

        sb.append(ctx.getResources().getString(R.string.lowest_tmep_tts));
        sb.append(", ");
        if (lowTemp == 1)
        {
            sb.append(ctx.getResources().getString(R.string.degree_tts));
        }
        else if (lowTemp < 0)
        {
            sb.append(String.format(ctx.getResources().getString(R.string.degree_minus_tts), Math.abs(lowTemp)));
        }
        else
        {
            sb.append(String.format(ctx.getResources().getString(R.string.degree_plural_tts), lowTemp));
        }

        sb.append(", ");

        return sb.toString();
    }

    /**
     * Uses the same structure as the current-temperature phrase but with the realfeel label.
     */
    public static String getRealfeelTempTTS(Context ctx, int scale, int realfeelTemp)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(ctx.getResources().getString(R.string.realfeel_tts));
        sb.append(", ");
        if (realfeelTemp == 1)
        {
            sb.append(ctx.getResources().getString(R.string.degree_tts));
        }
        else if (realfeelTemp < 0)
        {
            sb.append(String.format(ctx.getResources().getString(R.string.degree_minus_tts), Math.abs(realfeelTemp)));
        }
        else
        {
            sb.append(String.format(ctx.getResources().getString(R.string.degree_plural_tts), realfeelTemp));
        }

        sb.append(", ");

        return sb.toString();
    }

    /**
     * The order of the spoken parts depends on orientation. In portrait, the order
     * is time, date, temperatures, then weather text. Otherwise it is date, time, weather text,
     * then temperatures. Changing either branch changes what users hear for that orientation only.
     */
    public static String getCityListTTS(Context ctx, int scale, String cityName, String time, String date,
            String weatherText, int currentTemp, int highTemp, int lowTemp)
    {
        StringBuilder sb = new StringBuilder();

        // Each segment adds its own separators on both sides, so consecutive commas appear between
        // parts. The helper results already end with ", " before the next leading ", " is added.
        sb.append(cityName + ", ");
        if (DeviceUtil.getOrientation() == Configuration.ORIENTATION_PORTRAIT)
        {
            sb.append(", " + time + ", ");
            sb.append(", " + date + ", ");
            sb.append(", " + getCurrentTempTTS(ctx, scale, currentTemp));
            sb.append(", " + getHighLowTempTTS(ctx, scale, highTemp, lowTemp));
            sb.append(", " + weatherText);
        }
        else
        {
            sb.append(", " + date + ", ");
            sb.append(", " + time + ", ");
            sb.append(", " + weatherText + ", ");
            sb.append(", " + getCurrentTempTTS(ctx, scale, currentTemp));
            sb.append(", " + getHighLowTempTTS(ctx, scale, highTemp, lowTemp));
        }

        return sb.toString();
    }

    public static String getGridCityListTTS(Context ctx, int scale, String cityName, String cityState, String time,
            int currentTemp, int highTemp, int lowTemp, String weatherText, String probability)
    {
        StringBuilder sb = new StringBuilder();

        sb.append(cityName);
        // The state is spoken only when it is non-empty and differs from the city name. With a
        // non-empty state, cityName must be non-null because equals is called on it.
        if (!TextUtils.isEmpty(cityState) && !cityName.equals(cityState) )
        {
            sb.append(", " + cityState);
        }
        sb.append(", " + time);

        // Without a current temperature, the current-temperature phrase is
        // left out entirely.
        if (Util.NO_TEMPERATURE != currentTemp)
        {
            sb.append(", " + getCurrentTempTTS(ctx, scale, currentTemp));
        }

        // High and low are always included, even when the current temperature was left out above.
        sb.append(", " + getHighLowTempTTS(ctx, scale, highTemp, lowTemp));

        if (!TextUtils.isEmpty(weatherText))
        {
            // This is appended right after the ", " that ends the high/low phrase; no extra
            // separator is added.
            sb.append(weatherText);
        }

        // Only on devices where the mass feature is on and which are not tablets. probability is
        // appended raw, so any separator must already be part of it.
        if (WeatherFloatingFeature.getMassFeature() && !DeviceUtil.isTablet())
        {
            // for POPs
            sb.append(probability);
        }

        return sb.toString();
    }

    /**
     * Hourly row in the order time, temperature, condition text. Then come optional rain chance,
     * precipitation and the website hint.
     */
    public static String getHourlyListTTS(Context ctx, String time, int temp, String text, CharSequence pop, int pre, boolean isClickable)
    {
        StringBuilder sb = new StringBuilder();

        sb.append(time + ", ");
        // getHourlyTempTTS already ends with ", ", so another ", " follows it before the text.
        sb.append(TTSinfo.getHourlyTempTTS(ctx, temp) + ", ");
        sb.append(text);

        // Rain chance is skipped when pop is null or empty. The label and pop are joined with no
        // separator.
        if (!TextUtils.isEmpty(pop))
        {
            sb.append(", " + ctx.getString(R.string.probability_of_rain_text) + pop);
        }

        //for PCP
        if (pre >= 0)
        {
            sb.append(", " + String.format(ctx.getString(R.string.precipitation), pre));
        }

        if (isClickable)
        {
            sb.append(", " + ctx.getString(R.string.double_tap_to_go_to_website_tts));
        }

        return sb.toString();
    }

    /**
     * Overload for rows that show a high/low pair instead of a single temperature. It passes scale
     * 0 and has no precipitation phrase.
     */
    public static String getHourlyListTTS(Context ctx, String time, int highTemp, int lowTemp, String text, CharSequence pop, boolean isClickable)
    {
        StringBuilder sb = new StringBuilder();

        sb.append(time + ", ");
        sb.append(TTSinfo.getHighLowTempTTS(ctx, 0, highTemp, lowTemp) + ", ");
        sb.append(text);

        if (!TextUtils.isEmpty(pop))
        {
            sb.append(", " + ctx.getString(R.string.probability_of_rain_text) + pop);
        }

        if (isClickable)
        {
            sb.append(", " + ctx.getString(R.string.double_tap_to_go_to_website_tts));
        }

        return sb.toString();
    }

    /**
     * Daily row: date, high/low phrase, condition text, then the website hint when the row can be
     * tapped.
     */
    public static String getDailyListTTS(Context ctx, String date, int highTemp, int lowTemp, String text, boolean isClickable)
    {
        StringBuilder sb = new StringBuilder();

        sb.append(date + ", ");
        sb.append(TTSinfo.getHighLowTempTTS(ctx, 0, highTemp, lowTemp) + ", ");
        sb.append(text);

        if (isClickable)
        {
            sb.append(", " + ctx.getString(R.string.double_tap_to_go_to_website_tts));
        }

        return sb.toString();
    }

    /**
     * Detail row: time, then one air or humidity reading, wind speed, wind direction and an
     * optional website hint.
     */
    public static String getDetailListTTS(Context ctx, WeatherInfo info, HourlyInfo hourlyInfo, String time, boolean isClickable)
    {
        StringBuilder sb = new StringBuilder();

        sb.append(time + ", ");

        // The branches are checked in order, and the first one that matches wins. PM2.5 is used
        // for JPN devices whose info has a life index, AQI for WCN devices with a life index, and
        // humidity for every other case.
        boolean isFineDustEnable = DeviceUtil.isJPN() && info.hasLifeIndex();

        if (isFineDustEnable)
        {
            sb.append(ctx.getResources().getString(R.string.life_index_pm2_5));
            // The raw PM2.5 value is followed directly by its text level from ResourceUtil, with
            // no space.
            sb.append(hourlyInfo.getPm25f() + ResourceUtil.getPm25fText(ctx, hourlyInfo.getPm25f()) + ", ");
        }
        else if (DeviceUtil.isWCN() && info.hasLifeIndex())
        {
            // fine dust and air quality
            sb.append(ctx.getResources().getString(R.string.life_aqi));
            // The AQI value is followed directly by its descriptive text, obtained with the true
            // flag.
            sb.append(hourlyInfo.getAQI() + ResourceUtil.getAQIText(ctx, hourlyInfo.getAQI(), true) + ", ");
        }
        else
        {
            sb.append(ctx.getResources().getString(R.string.humidity_text));
            sb.append(hourlyInfo.getHumidity() + ctx.getResources().getString(R.string.percent_tts) + ", ");
        }

        sb.append(ctx.getResources().getString(R.string.wind_speed));
        // The unit is the literal "m/s", not a localized string.
        sb.append(hourlyInfo.getWindSpeed() + "m/s" + ", ");

        sb.append(ctx.getResources().getString(R.string.wind_direction));
        // A switch on a null String throws, so the check is needed. With a null direction, the
        // wind-direction label is spoken with nothing after it.
        if (hourlyInfo.getWindDirection() != null)
        {
            // Only the eight codes below are mapped. Any other code, such as "NNE" or a lowercase
            // value, appends nothing.
            switch (hourlyInfo.getWindDirection())
            {
                case "NE":
                    sb.append(ctx.getResources().getString(R.string.wind_direction_northeast));
                    break;
                case "E":
                    sb.append(ctx.getResources().getString(R.string.wind_direction_east));
                    break;
                case "SE":
                    sb.append(ctx.getResources().getString(R.string.wind_direction_southeast));
                    break;
                case "S":
                    sb.append(ctx.getResources().getString(R.string.wind_direction_south));
                    break;
                case "SW":
                    sb.append(ctx.getResources().getString(R.string.wind_direction_southwest));
                    break;
                case "W":
                    sb.append(ctx.getResources().getString(R.string.wind_direction_west));
                    break;
                case "NW":
                    sb.append(ctx.getResources().getString(R.string.wind_direction_northwest));
                    break;
                case "N":
                    sb.append(ctx.getResources().getString(R.string.wind_direction_north));
                    break;
            }
        }

        if (isClickable)
        {
            sb.append(", " + ctx.getString(R.string.double_tap_to_go_to_website_tts));
        }
        
        return sb.toString();
    }
    
    /**
     * Sets the view's content description to the given text, a space and the button suffix, and
     * returns nothing.
     */
    public static void getAddButtonStringTTS(Context ctx, View view, String string)
    {
        StringBuilder sb = new StringBuilder();

        sb.append(string);
        sb.append(" ");
        sb.append(ctx.getString(R.string.button_tts));
        view.setContentDescription(sb);
    }

    /**
     * Sets the view's description to the last-updated label, ", ", the date and a trailing space.
     */
    public static void getRefreshDateStringTTS(Context ctx, View view, String date) 
    {
        StringBuilder sb = new StringBuilder();
        sb.append(ctx.getString(R.string.last_updated_tts) + ", ");
        sb.append(date + " ");
        view.setContentDescription(sb);        
    }

    /**
     * Has three states, and a count of 0 takes priority over the all flag. With all true, the
     * deselect hint and "selected" are used; otherwise the select-all hint and "not selected" are
     * used.
     */
    public static void getSelectAllCheckBoxTTS(Context ctx, View view, boolean all, int count) 
    {
        StringBuilder sb = new StringBuilder();
        // Formatted even when count is 0, though that branch speaks nothing_selected instead. For
        // example, count 3 formats n_selected with 3.
        String nSelected = String.format(ctx.getString(R.string.n_selected), count);
        
        if (count == 0)
        {
            sb.append(ctx.getString(R.string.nothing_selected) + ", ");
            sb.append(ctx.getString(R.string.double_tab_to_select_all_tts) + ", ");
            sb.append(ctx.getString(R.string.tick_box_tts) + ", ");
            sb.append(ctx.getString(R.string.not_selected) + " ");
        }
        else if (all)
        {
            sb.append(nSelected + ", ");
            sb.append(ctx.getString(R.string.double_tab_to_deselect_all_tts) + ", ");
            sb.append(ctx.getString(R.string.tick_box_tts) + ", ");
            sb.append(ctx.getString(R.string.selected) + " ");
        }
        else 
        {
            sb.append(nSelected + ", ");
            sb.append(ctx.getString(R.string.double_tab_to_select_all_tts) + ", ");
            sb.append(ctx.getString(R.string.tick_box_tts) + ", ");
            sb.append(ctx.getString(R.string.not_selected) + " ");
        }
        view.setContentDescription(sb);  
    }

    /**
     * The result starts with ", ", so it is meant to be joined onto existing row text rather than
     * used alone.
     */
    public static String getCityListEditModeTTS(Context context, boolean isChecked) 
    {
        StringBuilder sb = new StringBuilder();
        sb.append(", " + (isChecked ? context.getString(R.string.selected) : context.getString(R.string.not_selected)));
        sb.append(", " + context.getString(R.string.reorder_tts));
        sb.append(", " + context.getString(R.string.button_tts));

        return sb.toString();
    }

    /**
     * Reorder handle: label, button role, then the drag instruction.
     */
    public static String getReorderHandleTTS(Context context) 
    {
        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.reorder_tts));
        sb.append(", " + context.getString(R.string.button_tts));
        sb.append(", " + context.getString(R.string.double_tap_and_hold_then_drag_to_reorder));

        return sb.toString();
    }
    
    /**
     * The section text is followed by the drag instruction.
     */
    public static String getReorderSectionTTS(Context context, String section) 
    {
        StringBuilder sb = new StringBuilder();
        sb.append(section);
        sb.append(", " + context.getString(R.string.double_tap_and_hold_then_drag_to_reorder));

        return sb.toString();
    }
    
    /**
     * Returns the description unchanged when isClickable is false. Otherwise it adds the same
     * website hint used by the list rows.
     */
    public static String addClickableTTS(Context context, boolean isClickable, String description)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(description);
        if (isClickable)
        {
            sb.append(", " + context.getResources().getString(R.string.double_tap_to_go_to_website_tts));
        }

        return sb.toString();
    }
}
