/*
 * Singleton decorator that binds one WeatherInfo to an already inflated current-weather card.
 * createView looks up the card's views and stores a ViewHolder as a tag under the current-layout
 * id. modifyView reads that holder back and fills in the city, icons, local clock, temperatures, a
 * region- or variant-dependent index line, the weather text and a click handler. createView must
 * run on the same parent first, or modifyView returns the parent unchanged. The scroll, action and
 * animation hooks do nothing. Because the instance is shared, its lifeIndexInfo field is shared
 * across every bound card.
 */
package com.samsung.android.weather.app.detail.viewdeco;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.common.utils.AppResourceUtil;
import com.samsung.android.weather.common.base.info.LifeIndexInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.Util;
import com.samsung.android.weather.common.base.utils.VariantState;
import com.samsung.android.weather.common.provider.content.ContentProvider;
import com.samsung.android.weather.common.provider.content.ContentProviderFactory;
import com.samsung.android.weather.common.view.WeatherTextClock;

public class BixbyWeatherInfoViewDeco implements IScrollableViewDeco<WeatherInfo> {

    /**
     * volatile makes a fully built instance visible to other threads in the double-checked
     * getInstance.
     */
    private static volatile BixbyWeatherInfoViewDeco mInstance;

    private BixbyWeatherInfoViewDeco() {
    }

    public static IScrollableViewDeco<WeatherInfo> getInstance() {
        // The first check avoids locking once the instance exists. The second, inside the lock,
        // stops two threads that both saw null from each creating one.
        if (mInstance == null) {
            synchronized (BixbyWeatherInfoViewDeco.class) {
                if (mInstance == null) {
                    mInstance = new BixbyWeatherInfoViewDeco();
                }
            }
        }
        return mInstance;
    }

    @Override
    public View modifyView(final View parent, final WeatherInfo item, final Handler handler) {
        // The key must match the one createView uses in setTag.
        ViewHolder viewHolder = (ViewHolder) parent.getTag(R.id.bixby_detail_info_frag_current_layout);

        // Without a holder nothing is bound, and the parent comes back untouched.
        if (viewHolder != null) {
            final Context context = parent.getContext();

            String currentCity = AppResourceUtil.getCityName(context, item);
            viewHolder.bixby_current_city_name.setText(currentCity);
            viewHolder.bixby_current_weather_img.setImageResource(AppResourceUtil.getWeatherInfoIcon(context, 1, item.getIconNum(), item.isDay()));


            // The location marker shows only for the current-location city. A location-services
            // setting of 0 picks the "no" drawable, and missing settings hide the marker.
            if (item.isCurrentLocation()) {
                ContentProvider cp = ContentProviderFactory.getProvider(context);

                if (cp != null && cp.getSettingInfo() != null) {
                    if (cp.getSettingInfo().getLocationServices() == 0) {
                        viewHolder.bixby_current_icon.setBackgroundResource(R.drawable.weather_detail_ic_location_no_mtrl);
                    } else {
                        viewHolder.bixby_current_icon.setBackgroundResource(R.drawable.weather_detail_ic_location_mtrl);
                    }
                    viewHolder.bixby_current_icon.setVisibility(View.VISIBLE);
                } else {
                    SLog.d("", "cp or setting info is null");
                    viewHolder.bixby_current_icon.setVisibility(View.GONE);
                }
            } else {
                viewHolder.bixby_current_icon.setVisibility(View.GONE);
            }

            // Setting the clock's time zone makes the date show the city's local time, not the
            // device's.
            viewHolder.bixby_date_info.setTimeZone(item.getTimeZone());
            viewHolder.bixby_dst_icon.setVisibility(Util.getDstIconVisiblility(item) ? View.VISIBLE : View.GONE);

            // Temperatures are stored in scale 1 and converted to the user's scale. If no provider
            // or setting info exists they stay in scale 1.
            ContentProvider cp = ContentProviderFactory.getProvider(context);
            int tempScale = 1;
            if (cp != null && cp.getSettingInfo() != null) {
                tempScale = cp.getSettingInfo().getTempScale();
            }

            // All three values are converted from Celsius to the user's scale and rounded.
            int todayCurrentTemp = Util.convertTempScaleRound(Util.SCALE_CELSIUS, tempScale, item.getCurrentTemp());
            int todayHighTemp = Util.convertTempScaleRound(Util.SCALE_CELSIUS, tempScale, item.getHighTemp());
            int todayLowTemp = Util.convertTempScaleRound(Util.SCALE_CELSIUS, tempScale, item.getLowTemp());
            String currentTemp;
            // A converted current temperature shows the single current value. A missing one
            // switches to the high/low pair in its place.
            if (todayCurrentTemp != Util.NO_TEMPERATURE) {
                viewHolder.bixby_current_high_low_temper_layout.setVisibility(View.GONE);
                viewHolder.bixby_current_temper.setVisibility(View.VISIBLE);
                currentTemp = Util.getTempText(context, todayCurrentTemp, tempScale, true /*isToday*/);
                viewHolder.bixby_current_temper.setText(currentTemp);
            } else {
                viewHolder.bixby_current_high_low_temper_layout.setVisibility(View.VISIBLE);
                viewHolder.bixby_current_temper.setVisibility(View.GONE);
                // For Persian, left-to-right direction keeps the digits and sign of each value in
                // order.
                if(DeviceUtil.checkLanguage(context, "fa"))
                {
                    viewHolder.bixby_current_high_temper.setTextDirection(View.TEXT_DIRECTION_LTR);
                    viewHolder.bixby_current_low_temper.setTextDirection(View.TEXT_DIRECTION_LTR);
                }
                // The high value is a bare number, while the low value goes through getTempText
                // like the single current temperature.
                viewHolder.bixby_current_high_temper.setText(String.format("%d", todayHighTemp));
                currentTemp = Util.getTempText(context, todayLowTemp, tempScale, true /*isToday*/);
                viewHolder.bixby_current_low_temper.setText(currentTemp);
            }

            String weatherInfo;
            // The branches are checked in order, and the first match decides: AQI support beats
            // every region or language test below.
            if (VariantState.getVariant().isSupportAQIIndex()) {
                // A negative AQI hides the index row and lets the weather text wrap to two lines.
                if (item.getAQIIndex() < 0) {
                    viewHolder.bixby_current_highest_index_layout.setVisibility(View.GONE);
                    viewHolder.bixby_current_weather_text.setMaxLines(2);
                } else {
                    viewHolder.bixby_current_highest_index_layout.setVisibility(View.VISIBLE);
                    viewHolder.bixby_current_highest_index_icon.setVisibility(View.GONE);

                    // AQI values above 300 are capped in the text. For example, 350 gives the
                    // label, then " 300+(", the AQI text for 350, and ")". A value of 42 gives "
                    // 42(" in the same place.
                    weatherInfo = context.getString(R.string.life_aqi)
                            + " " + (item.getAQIIndex() > 300 ? "300+" : item.getAQIIndex())
                            + "(" + AppResourceUtil.getAQIText(context, item.getAQIIndex(), false) + ")";

                    viewHolder.bixby_current_highest_index_text.setText(weatherInfo);
                    viewHolder.bixby_current_weather_text.setSingleLine(true);
                }
            } else if (DeviceUtil.isWCN() && DeviceUtil.checkLanguage(context, "zh")) {
                viewHolder.bixby_current_highest_index_layout.setVisibility(View.GONE);
                viewHolder.bixby_current_weather_text.setMaxLines(2);
            } else if(DeviceUtil.isKOR() && DeviceUtil.checkLanguage(context, "ko")) {
                viewHolder.bixby_current_highest_index_layout.setVisibility(View.GONE);
                viewHolder.bixby_current_weather_text.setMaxLines(2);
            } else if (DeviceUtil.isJPN()) {
                // The result is stored in the singleton's field rather than a local. When it is
                // null, the index text is not updated on this call.
                lifeIndexInfo = item.getTopLifeIndexInfo();
                if (lifeIndexInfo != null) {
                    viewHolder.bixby_current_highest_index_icon.setVisibility(View.GONE);
                    String lifeText = AppResourceUtil.getLifeIndexTitle(context, lifeIndexInfo.getType(), item);
                    String lifeValueText = AppResourceUtil.getLifeIndexValueText(context, item, lifeIndexInfo, tempScale, false);
                    // Text is joined as "title : value".
                    String allLifeIndexText = lifeText + " : " + lifeValueText;
                    viewHolder.bixby_current_highest_index_text.setText(allLifeIndexText);
                }
                viewHolder.bixby_current_weather_text.setSingleLine(true);
            } else if (VariantState.getVariant().isSupportFeelsLikeIndex()) {
                // The feels-like temperature is converted from Celsius like the others before
                // formatting.
                int feelsLikeTemp = Util.convertTempScaleRound(Util.SCALE_CELSIUS, tempScale, item.getFeelsLikeTemp());
                StringBuilder allLifeIndexText = new StringBuilder(context.getString(R.string.life_index_s_temp));
                // For right-to-left Hebrew, Persian or Urdu, the sign and degree mark are placed
                // by hand. For example, -5 gives " 5°-" in Hebrew and " °5-" in Persian or Urdu,
                // and 5 gives " 5°" or " °5". Other locales get the plain " -5°".
                if(context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL && DeviceUtil.checkLanguage(context, "iw", "fa", "ur")) {
                    if(feelsLikeTemp < 0)
                    {
                        if(DeviceUtil.checkLanguage(context, "iw"))
                        {
                            allLifeIndexText.append(String.format(" %d\u00B0-", Math.abs(feelsLikeTemp)));
                        }
                        else {
                            allLifeIndexText.append(String.format(" \u00B0%d-", Math.abs(feelsLikeTemp)));
                        }
                    }
                    else {
                        if(DeviceUtil.checkLanguage(context, "iw"))
                        {
                            allLifeIndexText.append(String.format(" %d\u00B0", Math.abs(feelsLikeTemp)));
                        } else {
                            allLifeIndexText.append(String.format(" \u00B0%d", Math.abs(feelsLikeTemp)));
                        }
                    }
                    }
                else {
                    allLifeIndexText.append(String.format(" %d\u00B0", feelsLikeTemp));
                }
                viewHolder.bixby_current_highest_index_text.setText(allLifeIndexText.toString());

                viewHolder.bixby_current_highest_index_icon.setVisibility(View.GONE);
                viewHolder.bixby_current_weather_text.setSingleLine(true);
            } else {
                viewHolder.bixby_current_highest_index_layout.setVisibility(View.GONE);
                viewHolder.bixby_current_weather_text.setMaxLines(2);
            }
            // The weather text is set after the branch in every case. Only its line limit differs
            // between branches.
            weatherInfo = AppResourceUtil.getWeatherInfoText(context, item);
            viewHolder.bixby_current_weather_text.setText(weatherInfo);
            // The click listener is set only when there is a handler and a non-empty URL. It sends
            // EVENT_CLICK_CURRENT_CITY with arg1 set to 1 and the URL as obj.
            if (handler != null && !TextUtils.isEmpty(item.getUrl())) {
                viewHolder.bixby_current_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Message.obtain reuses a pooled message instead of allocating a new one.
                        Message msg = Message.obtain();
                        msg.what = ViewDecoConstants.EVENT_CLICK_CURRENT_CITY;
                        msg.arg1 = 1;
                        msg.obj = item.getUrl();
                        handler.sendMessage(msg);
                    }
                });
            }
        }
        return parent;
    }

    @Override
    public void onConfigurationChanged(View parent, Configuration newConfig) {
    }

    @Override
    public View createView(View parent, int itemType) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.bixby_current_layout = (RelativeLayout) parent.findViewById(R.id.bixby_detail_info_frag_current_layout);
        viewHolder.bixby_current_city_layout = (ViewGroup) parent.findViewById(R.id.bixby_detail_info_frag_current_city_layout);
        viewHolder.bixby_current_city_layout_inner = (LinearLayout) parent.findViewById(R.id.bixby_detail_info_frag_current_city_layout_inner);
        viewHolder.bixby_current_icon = (ImageView) parent.findViewById(R.id.bixby_detail_info_frag_current_icon);
        viewHolder.bixby_current_city_name = (TextView) parent.findViewById(R.id.bixby_detail_info_frag_current_city);
        viewHolder.bixby_current_date_layout = (LinearLayout) parent.findViewById(R.id.bixby_detail_info_frag_current_date_layout);
        viewHolder.bixby_date_info = (WeatherTextClock) parent.findViewById(R.id.bixby_detail_info_frag_current_date);
        viewHolder.bixby_dst_icon = (ImageView) parent.findViewById(R.id.bixby_detail_info_frag_current_dst_icon);
        viewHolder.bixby_current_weather_layout = (LinearLayout) parent.findViewById(R.id.bixby_detail_info_frag_current_weather_layout);
        viewHolder.bixby_current_weather_img = (ImageView) parent.findViewById(R.id.bixby_detail_info_frag_current_weather_image);
        viewHolder.bixby_current_temper = (TextView) parent.findViewById(R.id.bixby_detail_info_frag_current_temper);
        viewHolder.bixby_current_high_low_temper_layout = (LinearLayout) parent.findViewById(R.id.bixby_detail_info_frag_current_high_low_temper_layout);
        viewHolder.bixby_current_high_temper = (TextView) parent.findViewById(R.id.bixby_detail_info_frag_current_high_temper);
        viewHolder.bixby_current_low_temper = (TextView) parent.findViewById(R.id.bixby_detail_info_frag_current_low_temper);
        viewHolder.bixby_current_weather_text = (TextView) parent.findViewById(R.id.bixby_detail_info_frag_current_weather_text);
        viewHolder.bixby_current_highest_index_layout = (LinearLayout) parent.findViewById(R.id.bixby_detail_info_frag_current_highest_index_layout);
        viewHolder.bixby_current_highest_index_icon = (ImageView) parent.findViewById(R.id.bixby_detail_info_frag_current_highest_index_icon);
        viewHolder.bixby_current_highest_index_text = (TextView) parent.findViewById(R.id.bixby_detail_info_frag_current_highest_index_text);
        parent.setTag(R.id.bixby_detail_info_frag_current_layout, viewHolder);
        return parent;
    }

    @Override
    public void doAction(View parent, int action) {
    }

    @Override
    public void initScroll(View parent, int offsetHeight) {
    }

    @Override
    public boolean abortAnimation(View parent, int type) {
        // No animation runs here, so there is never anything to abort.
        return false;
    }

    @Override
    public void onScroll(View parent, int offset, WeatherDragHelper helper) {
    }

    @Override
    public void setScrollState(View parent, Handler handler, WeatherDragHelper helper) {
    }

    @Override
    public long animate(View parent, long baseDelay, int state) {
        // Returning 0 adds no delay for callers that chain animations.
        return 0;
    }

    private static class ViewHolder {
        LinearLayout bixby_current_city_layout_inner;
        RelativeLayout bixby_current_layout;
        ViewGroup bixby_current_city_layout;
        ImageView bixby_current_icon;
        LinearLayout bixby_current_date_layout;
        WeatherTextClock bixby_date_info;
        ImageView bixby_dst_icon;
        LinearLayout bixby_current_weather_layout;
        ImageView bixby_current_weather_img;
        TextView bixby_current_city_name;
        TextView bixby_current_weather_text;
        TextView bixby_current_temper;
        LinearLayout bixby_current_high_low_temper_layout;
        TextView bixby_current_high_temper;
        TextView bixby_current_low_temper;
        LinearLayout bixby_current_highest_index_layout;
        TextView bixby_current_highest_index_text;
        ImageView bixby_current_highest_index_icon;
    }

    /**
     * Written only by modifyView's Japan branch. As an instance field of the singleton, it keeps
     * its value between bindings.
     */
    private LifeIndexInfo lifeIndexInfo = null;
}
