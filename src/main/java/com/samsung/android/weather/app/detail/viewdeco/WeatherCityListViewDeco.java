/*
 * Binds one row of the city list: location marker, city and region names, local date and time,
 * optional forecast and rain text, weather icon, temperatures and a spoken description. createView
 * must run on each row first; it caches the row's child views in a holder set as the row's plain
 * tag, which modifyView and doAction both read back. modifyView takes the location-services and
 * temperature-scale settings from the content provider, while doAction switches the row into or
 * out of delete mode by showing the checkbox, shifting padding and adjusting focus. One shared
 * instance serves every row and keeps no per-row state of its own.
 */
package com.samsung.android.weather.app.detail.viewdeco;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.common.utils.AppResourceUtil;
import com.samsung.android.weather.app.common.utils.TTSinfo;
import com.samsung.android.weather.app.detail.frag.CityListFragment;
import com.samsung.android.weather.common.base.features.WeatherFloatingFeature;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.sa.SAHelper;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.Util;
import com.samsung.android.weather.common.base.utils.VariantState;
import com.samsung.android.weather.common.base.utils.WeatherDateUtil;
import com.samsung.android.weather.common.provider.content.ContentProvider;
import com.samsung.android.weather.common.provider.content.ContentProviderFactory;
import com.samsung.android.weather.common.view.WeatherImageSpan;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class WeatherCityListViewDeco implements IWeatherViewDeco<WeatherInfo> {

    /**
     * Action codes for doAction: 0 turns delete mode on and 1 turns it off; any other value is
     * ignored.
     */
    public static final int ACTION_DELETE_MODE_OFF = 1;
    public static final int ACTION_DELETE_MODE_ON = 0;
    /**
     * Volatile for the double-checked locking in getInstance, which creates the one instance on
     * first use.
     */
    private static volatile WeatherCityListViewDeco mInstance;

    /**
     * Inner class holding the row's child views. createView fills it once per row, and modifyView
     * and doAction read it back without a null check, so calling either on a row that never went
     * through createView throws.
     */
    private class ViewHolder {

        ViewGroup city_item_container;
        CheckBox delete_checkbox;

        View location_info;
        ImageView current_location_icon;
        TextView city_name;
        TextView city_long_name;
        ImageView city_summer_time;
        TextView current_time;
        TextView forecast;
        TextView rain_prob;

        View weather_info;
        ImageView weather_icon;
        TextView weather_current_temper;

        LinearLayout weather_high_low_temper_layout;
        TextView weather_high_low_temper;
        TextView weather_high_temper;
        TextView weather_low_temper;
    }

    private WeatherCityListViewDeco() {
    }

    public static IWeatherViewDeco<WeatherInfo> getInstance() {
        if (mInstance == null) {
            synchronized (WeatherCityListViewDeco.class) {
                if (mInstance == null) {
                    mInstance = new WeatherCityListViewDeco();
                }
            }
        }
        return mInstance;
    }

    @Override
    public View createView(View container, int viewType) {
        ViewHolder holder = new ViewHolder();

        holder.city_item_container = (ViewGroup)container.findViewById(R.id.detail_citylist_item_container);
        holder.delete_checkbox = (CheckBox)container.findViewById(R.id.detail_citylist_item_delete_checkbox);
        // These child tags are separate from the holder, which is set as the row's own tag at the
        // end of this method.
        holder.delete_checkbox.setTag(CityListFragment.CHECKBOX_TAG);

        holder.location_info = container.findViewById(R.id.detail_citylist_item_location_info_layout);
        holder.location_info.setTag(CityListFragment.LOCATION_INFO_TAG);
        holder.current_location_icon = (ImageView)container.findViewById(R.id.detail_citylist_item_current_loation_icon);
        holder.city_name = (TextView)container.findViewById(R.id.detail_citylist_item_city_name);
        holder.city_long_name = (TextView)container.findViewById(R.id.detail_citylist_item_city_long_name);
        holder.city_summer_time = (ImageView)container.findViewById(R.id.detail_citylist_item_summer_time_icon);
        holder.current_time = (TextView)container.findViewById(R.id.detail_citylist_item_time);
        holder.forecast = (TextView)container.findViewById(R.id.detail_citylist_item_forecast);
        holder.rain_prob = (TextView)container.findViewById(R.id.detail_citylist_item_rain_probability);

        holder.weather_info = container.findViewById(R.id.detail_citylist_item_weather_info_layout);
        holder.weather_info.setTag(CityListFragment.WEATHER_INFO_TAG);
        holder.weather_icon = (ImageView)container.findViewById(R.id.detail_citylist_item_weather_icon);
        holder.weather_current_temper = (TextView)container.findViewById(R.id.detail_citylist_item_weather_current_temper);

        holder.weather_high_low_temper_layout = (LinearLayout)container.findViewById(R.id.detail_citylist_item_weather_high_low_temper_layout);
        holder.weather_high_low_temper = (TextView)container.findViewById(R.id.detail_citylist_item_weather_high_low_temper);
        holder.weather_high_temper = (TextView)container.findViewById(R.id.detail_citylist_item_weather_high_temper);
        holder.weather_low_temper = (TextView)container.findViewById(R.id.detail_citylist_item_weather_low_temper);

        container.setTag(holder);
        return container;
    }

    @Override
    public View modifyView(View container, WeatherInfo info, Handler handler) {
        ViewHolder holder = (ViewHolder)container.getTag();

        final Context context = container.getContext();
        ContentProvider cp = ContentProviderFactory.getProvider(context);

        // Only the current-location row shows the marker. It picks the crossed-out icon when
        // location services are set to 0 and the normal icon for any other value; without settings
        // the marker is hidden.
        if (info.isCurrentLocation()) {
            if (cp != null && cp.getSettingInfo() != null) {
                if (cp.getSettingInfo().getLocationServices() == 0) {
                    holder.current_location_icon.setImageResource(R.drawable.weather_detail_ic_location_no_mtrl);
                } else {
                    holder.current_location_icon.setImageResource(R.drawable.weather_detail_ic_location_mtrl);
                }
                holder.current_location_icon.setVisibility(View.VISIBLE);
            } else {
                SLog.d("", "cp or setting info is null");
                holder.current_location_icon.setVisibility(View.GONE);
            }
        } else {
            holder.current_location_icon.setVisibility(View.GONE);
        }

        String city_name = AppResourceUtil.getCityName(context, info);
        String city_state = AppResourceUtil.getStateName(context, info);

        final boolean isKorean = DeviceUtil.checkLanguage(context, "ko");

        // With a theme code, the region line is replaced by country and state, in Korean or
        // English to match the device. Country "C" with state "S" gives "C / S"; an empty country
        // leaves only "S".
        if (VariantState.getVariant().isSupportThemeInfo()) {
            if (!TextUtils.isEmpty(info.getThemeCode())) {
                String s_country = isKorean ? info.getCountry() : info.getCountryEng();
                String s_state = isKorean ? info.getState() : info.getStateEng();
                city_state = !TextUtils.isEmpty(s_country) ? s_country + " / " + s_state : s_state;
            }
        }
        holder.city_name.setText(city_name);
        holder.city_long_name.setText(city_state);

        Calendar cal = Calendar.getInstance();
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);

        TimeZone tz;
        // An empty zone id falls back to the device's own zone, so the row then shows local device
        // time instead of the city's time.
        if (TextUtils.isEmpty(info.getTimeZone())) {
            tz = TimeZone.getDefault();
        } else {
            tz = TimeZone.getTimeZone(info.getTimeZone());
        }

        // The formatter and the calendar must share the city's zone, or the date part and the time
        // part could come from different zones near midnight.
        timeFormat.setTimeZone(tz);
        cal.setTimeZone(tz);
        cal.setTimeInMillis(System.currentTimeMillis());

        String date_time_pattern = "";

        // Korean uses the resource pattern as written; other languages let the platform reorder
        // that skeleton for the default locale. This same pattern is reused later for the spoken
        // date.
        if (isKorean) {
            date_time_pattern = context.getResources()
                    .getString(R.string.abbrev_wday_month_day_no_year);
        } else {
            date_time_pattern = android.text.format.DateFormat.getBestDateTimePattern(DeviceUtil.getDefaultLocale(), context.getResources().getString(R.string.abbrev_wday_month_day_no_year));
        }

        // right-to-left languages put the time before the date
        String date_time = "";
        if (DeviceUtil.checkLanguage(context, "iw", "fa", "ur")) {
            date_time = timeFormat.format(Long.valueOf(cal.getTimeInMillis())) + " "
                    + android.text.format.DateFormat.format(date_time_pattern, cal);
        } else {
            date_time = android.text.format.DateFormat.format(date_time_pattern, cal) + " "
                    + timeFormat.format(Long.valueOf(cal.getTimeInMillis()));
        }

        // Appends one space and puts the summer-time image span over exactly that space. If
        // date_time has 12 characters, the span covers index 12 to 13, so the icon sits right
        // after the time.
        if (Util.getDstIconVisiblility(info)) {
            WeatherImageSpan dstSpan =
                    new WeatherImageSpan(
                            context, R.drawable.weather_citylist_ic_summertime_mtrl, 2);
            dstSpan.setAnchor(holder.current_time);
            final SpannableStringBuilder dst_widget_build = new SpannableStringBuilder(date_time + " ");
            dst_widget_build.setSpan(dstSpan, date_time.length(), date_time.length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            holder.current_time.setText(dst_widget_build, TextView.BufferType.SPANNABLE);
        } else {
            holder.current_time.setText(date_time);
        }

        // Builds text such as "T: 30%" from label T and value 30; the doubled percent sign prints
        // a literal "%". The string is also passed into the spoken description below.
        String weather_rain_probability = String.format("%s: %d%%",
                AppResourceUtil.getPrecipitationText(context, info),
                AppResourceUtil.getPrecipitationValue(info));

        // Forecast and rain text are shown only when the feature flag is on and the device is not
        // a tablet. Otherwise their visibility is left as the layout set it, and they are not
        // filled in.
        if (WeatherFloatingFeature.getMassFeature() && !DeviceUtil.isTablet()) {
            holder.forecast.setVisibility(View.VISIBLE);
            holder.rain_prob.setVisibility(View.VISIBLE);
            holder.forecast.setText(AppResourceUtil.getWeatherInfoText(context, info));
            holder.rain_prob.setText(weather_rain_probability);
        }

        // Scale 1 is the fallback when there is no provider or setting info. Temperatures are
        // converted from scale 1, and scale 1 picks ℃ in the high/low text below.
        int temper_scale = 1;

        if (cp != null && cp.getSettingInfo() != null) {
            temper_scale = cp.getSettingInfo().getTempScale();
        }

        // The icon is chosen from the info's icon number and its day or night flag.
        holder.weather_icon.setImageResource(AppResourceUtil.getWeatherInfoIcon(
                context, 3, info.getIconNum(), info.isDay()));

        // All three values are converted from Celsius into the selected scale and rounded to whole
        // degrees. They feed both the visible text and the spoken description.
        int current_temper = Util.convertTempScaleRound(
                Util.SCALE_CELSIUS, temper_scale, info.getCurrentTemp());
        int high_temper = Util.convertTempScaleRound(
                Util.SCALE_CELSIUS, temper_scale, info.getHighTemp());
        int low_temper = Util.convertTempScaleRound(
                Util.SCALE_CELSIUS, temper_scale, info.getLowTemp());

        // Without a current temperature, show only high/low
        if (Util.NO_TEMPERATURE == current_temper) {
            holder.weather_high_low_temper.setVisibility(View.VISIBLE);
            holder.weather_current_temper.setVisibility(View.GONE);
            holder.weather_high_low_temper_layout.setVisibility(View.GONE);
            Util.getTempText(context, low_temper, temper_scale, true);
            // Produces text such as "25/18℃" with high first, using ℉ whenever the scale is not
            // Celsius.
            holder.weather_high_low_temper.setText(
                    String.format("%d",
                            Util.convertTempScaleRound(
                                    Util.SCALE_CELSIUS, temper_scale,
                                    info.getHighTemp()))
                            + "/"
                            + String.format("%d",
                            Util.convertTempScaleRound(
                                    Util.SCALE_CELSIUS, temper_scale,
                                    info.getLowTemp()))
                            + (temper_scale == Util.SCALE_CELSIUS ? "\u2103"
                            : "\u2109")
            );
        } else {
            holder.weather_high_low_temper.setVisibility(View.GONE);
            holder.weather_current_temper.setVisibility(View.VISIBLE);
            holder.weather_high_low_temper_layout.setVisibility(View.VISIBLE);

            // Turns off ellipsizing so the current temperature is never cut short with an
            // ellipsis.
            holder.weather_current_temper.setEllipsize(null);
            holder.weather_current_temper.setText(Util.getTempText(context, current_temper, temper_scale, true));
            // For Hebrew and Persian, the high and low views are forced left-to-right so the
            // degree text keeps its order. Views left in another direction by an earlier bind are
            // not reset here.
            if (DeviceUtil.checkLanguage(context, "iw", "fa")) {
                holder.weather_high_temper.setTextDirection(View.TEXT_DIRECTION_LTR);
                holder.weather_low_temper.setTextDirection(View.TEXT_DIRECTION_LTR);
            }
            holder.weather_high_temper.setText(Util.getTempText(context, high_temper, temper_scale, false));
            holder.weather_low_temper.setText(Util.getTempText(context, low_temper, temper_scale, false));
        }

        // Snaps the checkbox drawable to its current state, so a rebound row does not replay the
        // check animation.
        holder.delete_checkbox.jumpDrawablesToCurrentState();

        String weather_info = AppResourceUtil.getWeatherInfoText(context, info);

        String date_time_tts = "";

        // For these languages the spoken date swaps "EEE" for "EEEE", so the weekday is read out
        // in full instead of abbreviated. Other languages use a separately built date string.
        if (DeviceUtil.checkLanguage(context, "ko", "en", "zh", "pt", "es")) {
            date_time_pattern = date_time_pattern.replaceFirst("EEE", "EEEE");
            date_time_tts = String.valueOf(
                    android.text.format.DateFormat.format(date_time_pattern, cal));
        } else {
            date_time_tts = WeatherDateUtil.makeTodayDate(context, cal);
        }

        String content_description = TTSinfo.getGridCityListTTS(context, temper_scale, info.getName(),
                city_state, date_time_tts, current_temper, high_temper, low_temper, weather_info,
                weather_rain_probability);

        // The current-location row always ends with the location label. Only other rows, and only
        // while the checkbox is visible, end with their checked state for edit mode.
        if (info.isCurrentLocation()) {
            content_description += ", " + context.getResources().getString(R.string.dialog_title_gps_info);
        } else if (holder.delete_checkbox.getVisibility() == View.VISIBLE) {
            content_description += ", " + TTSinfo.getCityListEditModeTTS(container.getContext(), holder.delete_checkbox.isChecked());
        }
        container.setContentDescription(content_description);

        return container;
    }

    @Override
    public void onConfigurationChanged(View container, Configuration newConfig) {
    }

    /**
     * Delete mode only changes this row's views. ON shows the checkbox and moves the weather block
     * inward; OFF hides the checkbox and restores one-to-two line time text and zero end padding.
     */
    @Override
    public void doAction(View container, final int action) {
        ViewHolder holder = ((ViewHolder)container.getTag());
        int offset = 0;

        switch (action) {
            case ACTION_DELETE_MODE_OFF:

                holder.delete_checkbox.setVisibility(View.GONE);
                holder.current_time.setMaxLines(2);
                holder.delete_checkbox.setAlpha(1f);
                holder.weather_info.setPaddingRelative(0, 0, offset, 0);
                // Undoes the focus change ON made for the current-location row. The focus listener
                // set in ON is not removed here.
                if (holder.current_location_icon.getVisibility() == View.VISIBLE) {
                    container.setFocusable(false);
                    container.setEnabled(true);
                }
                break;
            case ACTION_DELETE_MODE_ON:
                holder.delete_checkbox.setVisibility(View.VISIBLE);
                // The listener is attached each time delete mode turns on, replacing any earlier
                // one. Checking tints the row and unchecking clears its background; each change is
                // logged with "ON"/1 or "OFF"/0.
                holder.delete_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            holder.city_item_container.setBackgroundColor(container.getResources().getColor(R.color.col_3_252525, null));
                        } else {
                            holder.city_item_container.setBackground(null);
                        }
                        SAHelper.sendEventLog("301",
                                "3012",
                                buttonView.isChecked() ? "ON" : "OFF",
                                buttonView.isChecked() ? 1L : 0L);
                    }
                });
                holder.current_time.setMaxLines(1);
                int endPadding = container.getResources().getDimensionPixelSize(
                        R.dimen.detail_citylist_animation_offset);
                float listPreferredItemPaddingEnd = 0;
                final int[] ATTRS = new int[]{
                        android.R.attr.listPreferredItemPaddingEnd
                };
                final TypedArray ta = container.getContext().obtainStyledAttributes(ATTRS);
                listPreferredItemPaddingEnd = ta.getDimension(0, 0);
                // The shift is the animation offset minus the theme's end padding. For example,
                // 40px minus 24px gives 16px of extra end padding on the weather block.
                offset = (int)(endPadding - listPreferredItemPaddingEnd);
                // The TypedArray is recycled only after its dimension has been read into a local.
                ta.recycle();

                holder.weather_info.setPaddingRelative(0, 0, offset, 0);
                // the current location item cannot be deleted, so it hands focus to its parent
                if (holder.current_location_icon.getVisibility() == View.VISIBLE) {
                    container.setFocusable(true);
                    container.setEnabled(false);
                    container.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            ((View)v.getParent()).requestFocus();
                        }
                    });
                } else {
                    // Deletable rows stay enabled and clear any focus forwarding left from an
                    // earlier bind of this view.
                    container.setFocusable(false);
                    container.setEnabled(true);
                    container.setOnFocusChangeListener(null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * No animation is run; the delay is returned unchanged so callers can chain timings.
     */
    @Override
    public long animate(final View container, long delay, int flag) {
        return delay;
    }

    /**
     * Always reports success, since this row never starts an animation that could need stopping.
     */
    @Override
    public boolean abortAnimation(View container, int flag) {
        return true;
    }
}
