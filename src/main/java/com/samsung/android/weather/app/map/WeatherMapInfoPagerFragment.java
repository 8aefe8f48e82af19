/*
 * Shows one BriefInfo as a pager page. The page holds the city, the state or country, the local
 * date and time in the info's time zone, a weather icon and temperatures, plus add/view and
 * forecast buttons. The info and the callback travel as Parcelable arguments that newInstance sets
 * and onCreate reads back. onCreateView fills the views only when both are present; otherwise the
 * bare layout is returned. Clicks forward the info to the callback and, for the menu buttons, send
 * an analytics event through SAHelper.
 */
package com.samsung.android.weather.app.map;

import android.content.Context;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.common.utils.AppResourceUtil;
import com.samsung.android.weather.app.common.utils.TTSinfo;
import com.samsung.android.weather.common.base.info.BriefInfo;
import com.samsung.android.weather.common.base.sa.SAHelper;
import com.samsung.android.weather.common.base.sa.SAUtil;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.Util;
import com.samsung.android.weather.common.base.utils.VariantState;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class WeatherMapInfoPagerFragment extends Fragment
{
    private final static String LOG_TAG = "MAP";

    private BriefInfo mInfo = null;
    private IWeatherMapInfoPagerListener mCallback = null;

    /**
     * Passing the callback through putParcelable means IWeatherMapInfoPagerListener has to be
     * Parcelable. It is kept in the arguments, just like the info, rather than only in a field.
     */
    static WeatherMapInfoPagerFragment newInstance(BriefInfo info, IWeatherMapInfoPagerListener callback)
    {
        WeatherMapInfoPagerFragment f = new WeatherMapInfoPagerFragment();

        Bundle args = new Bundle();
        args.putParcelable("info", info);
        args.putParcelable("callback", callback);
        f.setArguments(args);
        SLog.d(LOG_TAG, "newInstance] " + info);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            try
            {
                mInfo = getArguments().getParcelable("info");
                mCallback = getArguments().getParcelable("callback");
            }
            catch (BadParcelableException e)
            {
                // When unparcelling fails, mInfo and mCallback stay null, and onCreateView then
                // shows the layout without data.
                SLog.e("", "" + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.map_info_viewpager_fragment, container, false);

        ViewGroup infoLayout = (ViewGroup) view.findViewById(R.id.map_info_page_layout);
        ImageView currentIcon = (ImageView) view.findViewById(R.id.map_info_page_current_icon);
        TextView cityName = (TextView) view.findViewById(R.id.map_info_page_city_name);
        TextView countryName = (TextView) view.findViewById(R.id.map_info_page_country_name);
        TextView time = (TextView) view.findViewById(R.id.map_info_page_time);
        ImageView weatherIcon = (ImageView) view.findViewById(R.id.map_info_page_weather_icon);
        TextView currentTemp = (TextView) view.findViewById(R.id.map_info_page_weather_current_temper);
        TextView highLowTemp = (TextView) view.findViewById(R.id.map_info_page_weather_high_low_temper);
        ViewGroup highLowTempLayout = (ViewGroup) view.findViewById(R.id.map_info_page_weather_high_low_temper_layout);
        TextView highTemp = (TextView) view.findViewById(R.id.map_info_page_weather_high_temper);
        TextView lowTemp = (TextView) view.findViewById(R.id.map_info_page_weather_low_temper);

        // Every view filled below relies on both the info and the callback, and the click
        // listeners call mCallback without a check.
        if(mInfo != null && mCallback != null)
        {
            if(mInfo.isCurrentLocation())
            {
                currentIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                currentIcon.setVisibility(View.GONE);
            }

            Context context = getContext().getApplicationContext();
            cityName.setText(AppResourceUtil.getCityName(context, mInfo));
            String stateName = AppResourceUtil.getStateName(context, mInfo);

            boolean isKorean = DeviceUtil.checkLanguage(context, "ko");
            // With theme info, the second line becomes "country / state", in Korean or English
            // depending on the language. For example, country "X" and state "Y" give "X / Y". An
            // empty country leaves just the state.
            if(VariantState.getVariant().isSupportThemeInfo() && !TextUtils.isEmpty(mInfo.getThemeCode()))
            {
                String category = isKorean ? mInfo.getCountry() : mInfo.getCountryEng();
                String state = isKorean ? mInfo.getState() : mInfo.getStateEng();
                stateName = !TextUtils.isEmpty(category) ? category + " / " + state : state;
            }
            countryName.setText(stateName);

            Calendar cal = Calendar.getInstance();
            DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
            // An empty time zone falls back to the device default; otherwise the time is shown in
            // the place's own zone.
            timeFormat.setTimeZone(TextUtils.isEmpty(mInfo.getTimeZone()) ? TimeZone.getDefault() : TimeZone.getTimeZone(mInfo.getTimeZone()));

            // The calendar uses the same zone as the time formatter, so the date and the time
            // refer to the same local moment.
            cal.setTimeZone(timeFormat.getTimeZone());
            cal.setTimeInMillis(System.currentTimeMillis());
            String dateFormat;
            if(isKorean)
            {
                // Korean uses the resource pattern as written. Other languages use that same
                // string as a skeleton and get the best matching pattern for the default locale.
                dateFormat = context.getResources().getString(R.string.abbrev_wday_month_day_no_year);
            }
            else
            {
                dateFormat = android.text.format.DateFormat.getBestDateTimePattern(DeviceUtil.getDefaultLocale(), context.getResources().getString(R.string.abbrev_wday_month_day_no_year));
            }

            String date_time;
            // For the languages "iw", "fa" and "ur" the time is placed before the date; everywhere
            // else the date comes first.
            if(DeviceUtil.checkLanguage(context, "iw", "fa", "ur"))
            {
                date_time = timeFormat.format(cal.getTimeInMillis()) + " " + android.text.format.DateFormat.format(dateFormat, cal);
            }
            else
            {
                date_time = android.text.format.DateFormat.format(dateFormat, cal) + " " + timeFormat.format(cal.getTimeInMillis());
            }

            time.setText(date_time);

            // Temperatures in the info are converted from Celsius to the scale that the callback
            // reports. The value 1 is used only when no callback is set.
            int tempScale = 1;
            if(mCallback != null) {
                tempScale = mCallback.getTempScale();
            }
            weatherIcon.setImageResource(AppResourceUtil.getWeatherInfoIcon(context, 3, mInfo.getIconNum(), mInfo.isDay()));
            int currentTemper = Util.convertTempScaleRound(Util.SCALE_CELSIUS, tempScale, mInfo.getCurrentTemp());
            int currentHighTemp = Util.convertTempScaleRound(Util.SCALE_CELSIUS, tempScale, mInfo.getHighTemp());
            int currentLowTemp = Util.convertTempScaleRound(Util.SCALE_CELSIUS, tempScale, mInfo.getLowTemp());

            // When there is no current temperature, a single "high/low" text is shown instead,
            // followed by a unit sign chosen by whether the scale is SCALE_CELSIUS. For example, a
            // high of 20 and a low of 12 read "20/12" plus the sign.
            if(Util.NO_TEMPERATURE == currentTemper)
            {
                highLowTemp.setVisibility(View.VISIBLE);
                currentTemp.setVisibility(View.GONE);
                highLowTempLayout.setVisibility(View.GONE);
                Util.getTempText(context, currentLowTemp, tempScale, true);
                highLowTemp.setText(String.format("%d", Util.convertTempScaleRound(Util.SCALE_CELSIUS, tempScale, mInfo.getHighTemp()))
                        + "/" + String.format("%d", Util.convertTempScaleRound(Util.SCALE_CELSIUS, tempScale, mInfo.getLowTemp()))
                        + (tempScale == Util.SCALE_CELSIUS ? "\u2103" : "\u2109"));
            }
            else
            {
                highLowTemp.setVisibility(View.GONE);
                currentTemp.setVisibility(View.VISIBLE);
                highLowTempLayout.setVisibility(View.VISIBLE);
                currentTemp.setEllipsize(null); // remove text ellipsis('...')
                currentTemp.setText(Util.getTempText(context, currentTemper, tempScale, true));

                // For "iw" and "fa", the high and low texts are forced left-to-right so that the
                // numbers keep their order.
                if (DeviceUtil.checkLanguage(context, "iw", "fa"))
                {
                    highTemp.setTextDirection(View.TEXT_DIRECTION_LTR);
                    lowTemp.setTextDirection(View.TEXT_DIRECTION_LTR);
                }
                highTemp.setText(Util.getTempText(context, currentHighTemp, tempScale, false));
                lowTemp.setText(Util.getTempText(context, currentLowTemp, tempScale, false));
            }

            infoLayout.setOnClickListener(InfoLayoutClickListener);

            TextView menuAdd = (TextView) view.findViewById(R.id.map_info_page_menu_add);
            TextView menuShare = (TextView) view.findViewById(R.id.map_info_page_menu_share);
            TextView menuForecast = (TextView) view.findViewById(R.id.map_info_page_menu_forecast);

            // A location that is already added shows the "view" label in place of "add". The
            // spoken TTS label follows the same choice.
            if(mInfo.isAddedLocation())
            {
                menuAdd.setText(R.string.map_page_menu_view);
            }

            if(mInfo.isAddedLocation())
            {
                TTSinfo.getAddButtonStringTTS(context, menuAdd, getActivity().getString(R.string.map_page_menu_view));
            }
            else
            {
                TTSinfo.getAddButtonStringTTS(context, menuAdd, getActivity().getString(R.string.map_page_menu_add));
            }
            TTSinfo.getAddButtonStringTTS(context, menuForecast, getActivity().getString(R.string.map_page_menu_forecast));

            // Without a URL there is nothing to open, so the forecast button is hidden.
            if(TextUtils.isEmpty(mInfo.getUrl()))
            {
                menuForecast.setVisibility(View.GONE);
            }

            menuAdd.setOnClickListener(MenuAddClickListener);
            menuForecast.setOnClickListener(MenuForecastClickListener);
        }
        else
        {
            SLog.w(LOG_TAG, "onCreateView] info is null || callback is null");
        }

        return view;
    }

    /**
     * Releases the listeners, the info and the callback that the fragment holds before the base
     * class finishes destroying it.
     */
    @Override
    public void onDestroy()
    {
        MenuAddClickListener = null;
        MenuForecastClickListener = null;
        mInfo = null;
        mCallback = null;

        super.onDestroy();
    }

    /**
     * Saves the info through the callback, then logs one of three events depending on whether the
     * location is already added, is the current location, or is neither.
     */
    private View.OnClickListener MenuAddClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            mCallback.saveWeatherInfo(mInfo);
            if (mInfo.isAddedLocation())
            {
                SAHelper.sendEventLog("500", "1002", "Map", 1L);
            }
            else if (mInfo.isCurrentLocation())
            {
                SAHelper.sendEventLog("500", "3002", "Map", 1L);
            }
            else
            {
                SAHelper.sendEventLog("500", "5002", "Map", 1L);
            }
        }
    };

    /**
     * Hands the info to the callback to open its forecast link, then logs the event id that SAUtil
     * supplies.
     */
    private View.OnClickListener MenuForecastClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            mCallback.performForecastLink(mInfo);
            SAHelper.sendEventLog("500", SAUtil.getGoToWebEvent(), "Map", 1L);
        }
    };

    private View.OnClickListener MenuShareClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            mCallback.performShare(mInfo);
        }
    };

    /**
     * Tapping the info area asks the callback to move the map to this info's position.
     */
    private View.OnClickListener InfoLayoutClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            mCallback.moveMapPosition(mInfo);
        }
    };

}
