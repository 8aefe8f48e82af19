/*
 * Fills, animates and scrolls the current-weather header of a detail page. The header exists as a
 * normal copy, a collapse copy of the weather text and index line, and a sticky copy. createView
 * looks these views up once and stores them in a ViewHolder tagged on the parent view; every other
 * method reads that tag and skips its work when it is missing, so createView must run first.
 * modifyView writes one WeatherInfo into all copies and sets up clicks, spoken descriptions and a
 * touch listener. setScrollState pairs each header view with its sticky twin in the drag helper
 * and drives it from the scroll offset, while animate, abortAnimation and doAction run the
 * entrance animation and the animated icon.
 */
package com.samsung.android.weather.app.detail.viewdeco;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.common.utils.AppResourceUtil;
import com.samsung.android.weather.app.detail.DetailUtils;
import com.samsung.android.weather.app.detail.view.WeatherScrollView;
import com.samsung.android.weather.common.base.info.LifeIndexInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.Util;
import com.samsung.android.weather.common.base.utils.VariantState;
import com.samsung.android.weather.common.provider.content.ContentProvider;
import com.samsung.android.weather.common.provider.content.ContentProviderFactory;
import com.samsung.android.weather.common.view.WeatherTextClock;
import com.samsung.android.weather.common.view.vi.SineInOut80;

import java.lang.ref.WeakReference;

public class WeatherInfoViewDeco implements IScrollableViewDeco<WeatherInfo> {

    /**
     * Holds the one shared instance. It is volatile so that a thread passing the first null check
     * in getInstance sees a fully built object.
     */
    private static volatile WeatherInfoViewDeco mInstance;

    /**
     * The object keeps no per-page fields. All view state lives in the ViewHolder tagged on each
     * parent view, so this single instance can serve any number of pages at once.
     */
    private WeatherInfoViewDeco() {
    }

    /**
     * Double-checked creation: the outer check avoids taking the lock once the instance exists,
     * and the inner check under the class lock stops two racing threads from each building one.
     */
    public static IScrollableViewDeco<WeatherInfo> getInstance() {
        if (mInstance == null) {
            synchronized (WeatherInfoViewDeco.class) {
                if (mInstance == null) {
                    mInstance = new WeatherInfoViewDeco();
                }
            }
        }

        return mInstance;
    }

    @Override
    public View createView(View parentView, int type) {
        final ViewHolder holder = new ViewHolder();

        holder.weather_info_scrollview = (WeatherScrollView) parentView
                .findViewById(R.id.detail_info_frag_scrollview);
        // A non-focusable scroll view stays out of focus traversal. Focus on the header is instead
        // toggled on current_layout by modifyView and onConfigurationChanged.
        holder.weather_info_scrollview.setFocusable(false);

        holder.weather_info_scroll_content = (LinearLayout) parentView
                .findViewById(R.id.detail_info_frag_scrollview_content);

        holder.current_layout = parentView.findViewById(R.id.detail_info_frag_current_layout);
        holder.current_icon = (ImageView) parentView
                .findViewById(R.id.detail_info_frag_current_icon);
        holder.current_city_name = (TextView) parentView
                .findViewById(R.id.detail_info_frag_current_city);

        holder.date_info = (WeatherTextClock) parentView
                .findViewById(R.id.detail_info_frag_current_date);

        holder.dst_icon = (ImageView) parentView
                .findViewById(R.id.detail_info_frag_current_dst_icon);

        holder.current_weather_img = (ImageView) parentView
                .findViewById(R.id.detail_info_frag_current_weather_image);

        holder.current_temper = (TextView) parentView
                .findViewById(R.id.detail_info_frag_current_temper);

        //split high and low temperature
        holder.current_high_low_temper_layout = (LinearLayout) parentView
                .findViewById(R.id.detail_info_frag_current_high_low_temper_layout);
        holder.current_high_temper = (TextView) parentView
                .findViewById(R.id.detail_info_frag_current_high_temper);
        holder.current_low_temper = (TextView) parentView
                .findViewById(R.id.detail_info_frag_current_low_temper);

        holder.current_weather_text = (TextView) parentView
                .findViewById(R.id.detail_info_frag_current_weather_text);
        // collapse 상태에서 출력부가 동일 되게 하기 위해 전달.
        holder.current_weather_text_collapse = (TextView) parentView
                .findViewById(R.id.detail_info_frag_current_weather_text_collapse);

        holder.current_city_layout = (ViewGroup) parentView
                .findViewById(R.id.detail_info_frag_current_city_layout);
        holder.current_city_layout_inner = (LinearLayout) parentView
                .findViewById(R.id.detail_info_frag_current_city_layout_inner);
        holder.current_date_layout = (LinearLayout) parentView
                .findViewById(R.id.detail_info_frag_current_date_layout);
        holder.current_weather_layout = (LinearLayout) parentView
                .findViewById(R.id.detail_info_frag_current_weather_layout);
        holder.current_layout_scrollable = parentView.findViewById(R.id.detail_info_frag_current_layout_scrollable);

        // CurrentIndex container
        holder.current_highest_index_layout = (LinearLayout) parentView
                .findViewById(R.id.detail_info_frag_current_highest_index_layout);
        holder.current_highest_index_icon = (ImageView) parentView
                .findViewById(R.id.detail_info_frag_current_highest_index_icon);
        holder.current_highest_index_text = (TextView) parentView
                .findViewById(R.id.detail_info_frag_current_highest_index_text);

        // indices are shown above weather text normally and at the bottom of the address while scrolling.
        holder.current_highest_index_layout_collapse = (LinearLayout) parentView
                .findViewById(R.id.detail_info_frag_current_highest_index_layout_collapse);
        holder.current_highest_index_icon_collapse = (ImageView) parentView
                .findViewById(R.id.detail_info_frag_current_highest_index_icon_collapse);
        holder.current_highest_index_text_collapse = (TextView) parentView
                .findViewById(R.id.detail_info_frag_current_highest_index_text_collapse);

        // From here on the sticky copies are looked up. Each mirrors a normal header view above
        // it, and setScrollState pairs the two in the drag helper.
        holder.current_layout_sticky = (RelativeLayout) parentView
                .findViewById(R.id.detail_info_frag_current_layout_sticky);

        holder.current_city_layout_sticky = (ViewGroup) parentView
                .findViewById(R.id.detail_info_frag_current_city_layout_sticky);
        holder.current_city_layout_inner_sticky = (LinearLayout) parentView
                .findViewById(R.id.detail_info_frag_current_city_layout_inner_sticky);
        holder.current_icon_sticky = (ImageView) parentView
                .findViewById(R.id.detail_info_frag_current_icon_sticky);
        holder.current_city_name_sticky = (TextView) parentView
                .findViewById(R.id.detail_info_frag_current_city_sticky);

        holder.current_date_layout_sticky = (LinearLayout) parentView
                .findViewById(R.id.detail_info_frag_current_date_layout_sticky);
        holder.date_info_sticky = (WeatherTextClock) parentView
                .findViewById(R.id.detail_info_frag_current_date_sticky);

        holder.dst_icon_sticky = (ImageView) parentView
                .findViewById(R.id.detail_info_frag_current_dst_icon_sticky);

        holder.current_weather_layout_sticky = (LinearLayout) parentView
                .findViewById(R.id.detail_info_frag_current_weather_layout_sticky);
        holder.current_weather_img_sticky = (ImageView) parentView
                .findViewById(R.id.detail_info_frag_current_weather_image_sticky);
        holder.current_temper_sticky = (TextView) parentView
                .findViewById(R.id.detail_info_frag_current_temper_sticky);

        // split high and low temperature at sticky
        holder.current_high_low_temper_layout_sticky = (LinearLayout) parentView
                .findViewById(R.id.detail_info_frag_current_high_low_temper_layout_sticky);
        holder.current_high_temper_sticky = (TextView) parentView
                .findViewById(R.id.detail_info_frag_current_high_temper_sticky);
        holder.current_low_temper_sticky = (TextView) parentView
                .findViewById(R.id.detail_info_frag_current_low_temper_sticky);
        holder.current_weather_text_sticky = (TextView) parentView
                .findViewById(R.id.detail_info_frag_current_weather_text_sticky);

        // CurrentIndex container at sticky layout.
        holder.current_highest_index_layout_sticky = (LinearLayout) parentView
                .findViewById(R.id.detail_info_frag_current_highest_index_layout_sticky);
        holder.current_highest_index_icon_sticky = (ImageView) parentView
                .findViewById(R.id.detail_info_frag_current_highest_index_icon_sticky);
        holder.current_highest_index_text_sticky = (TextView) parentView
                .findViewById(R.id.detail_info_frag_current_highest_index_text_sticky);

        // The holder is stored under the current-layout id as the tag key, and every other method
        // fetches it with the same key. A parent view that never went through createView yields a
        // null holder, and those methods then do nothing.
        parentView.setTag(R.id.detail_info_frag_current_layout, holder);

        // No new view is inflated: the parent passed in is returned as is, now carrying the holder
        // tag.
        return parentView;
    }

    @Override
    public View modifyView(final View parentView, final WeatherInfo item,
                           final Handler handler) {
        // The holder must come from an earlier createView on this same parent. Without it the
        // method returns the parent untouched.
        final ViewHolder holder = (ViewHolder) parentView
                .getTag(R.id.detail_info_frag_current_layout);

        if (holder != null) {
            final Context context = parentView.getContext();

            // Every text in this method goes to each of its copies, so the normal and sticky
            // headers show the same values when the drag helper swaps between them.
            String currentCityName = AppResourceUtil.getCityName(context, item);
            holder.current_city_name.setText(currentCityName);
            holder.current_city_name_sticky.setText(currentCityName);

            // Both images use the same icon number and day flag. They differ only in the second
            // argument passed to getWeatherInfoIcon.
            holder.current_weather_img.setImageResource(AppResourceUtil
                    .getWeatherInfoIcon(context, 45,
                            item.getIconNum(), item.isDay()));

            holder.current_weather_img_sticky.setImageResource(AppResourceUtil
                    .getWeatherInfoIcon(context, 1,
                            item.getIconNum(), item.isDay()));


            // The location marker appears only for the current-location item, and only when the
            // provider and its setting info exist. Other cities hide it in both copies.
            if (item.isCurrentLocation()) {
                ContentProvider cp = ContentProviderFactory.getProvider(context);
                if (cp != null && cp.getSettingInfo() != null) {
                    // A location-services value of 0 picks the "no" marker drawable; any other
                    // value picks the normal marker.
                    if (cp.getSettingInfo().getLocationServices() == 0) {
                        holder.current_icon.setBackgroundResource(R.drawable.weather_detail_ic_location_no_mtrl);
                        holder.current_icon_sticky
                            .setBackgroundResource(R.drawable.weather_detail_ic_location_no_mtrl);
                    } else {
                        holder.current_icon.setBackgroundResource(R.drawable.weather_detail_ic_location_mtrl);
                        holder.current_icon_sticky
                            .setBackgroundResource(R.drawable.weather_detail_ic_location_mtrl);
                    }
                    holder.current_icon.setVisibility(View.VISIBLE);
                    holder.current_icon_sticky.setVisibility(View.VISIBLE);
                } else {
                    // With no provider or setting info the marker cannot be chosen, so it is
                    // hidden instead of keeping a stale drawable.
                    SLog.d("","cp or setting info is null");
                    holder.current_icon.setVisibility(View.GONE);
                    holder.current_icon_sticky.setVisibility(View.GONE);
                }
            } else {
                holder.current_icon.setVisibility(View.GONE);
                holder.current_icon_sticky.setVisibility(View.GONE);
            }

            // Both clocks take the item's time zone, so the date shows the city's local time and
            // not the device's.
            holder.date_info.setTimeZone(item.getTimeZone());
            holder.date_info_sticky.setTimeZone(item.getTimeZone());
            // Any color filter left on the DST drawable is cleared before visibility is set. Both
            // copies follow the same Util.getDstIconVisiblility result.
            holder.dst_icon.getDrawable().setColorFilter(null);
            holder.dst_icon.setVisibility(Util.getDstIconVisiblility(item) ? View.VISIBLE : View.GONE);
            holder.dst_icon_sticky.setVisibility(Util.getDstIconVisiblility(item) ? View.VISIBLE : View.GONE);

            // Temperatures are converted from scale 1 to the user's scale. With no provider or
            // setting info, tempScale falls back to 1, so the conversion goes from 1 to 1.
            final ContentProvider provider = ContentProviderFactory.getProvider(context);
            int tempScale;
            if (provider != null && provider.getSettingInfo() != null) {
                tempScale = provider.getSettingInfo().getTempScale();
            } else {
                tempScale = 1;
            }

            // split high and low temperature

            final int currentTemp = Util.convertTempScaleRound(Util.SCALE_CELSIUS, tempScale, item.getCurrentTemp());
            // Current, high and low all pass through the same conversion and rounding, so the
            // single value and the split pair always share one scale.
            final int maxTemper = Util.convertTempScaleRound(Util.SCALE_CELSIUS, tempScale, item.getHighTemp());
            final int minTemper = Util.convertTempScaleRound(Util.SCALE_CELSIUS, tempScale, item.getLowTemp());
            // A missing current temperature switches the header to the split high/low pair
            // instead of a single value.
            if (currentTemp != Util.NO_TEMPERATURE) {

                // A current temperature is available, so only the single value is shown and both
                // split layouts are removed from layout.
                holder.current_high_low_temper_layout.setVisibility(View.GONE);
                holder.current_high_low_temper_layout_sticky.setVisibility(View.GONE);
                holder.current_temper.setVisibility(View.VISIBLE);
                holder.current_temper_sticky.setVisibility(View.VISIBLE);

                String currentTempStr = Util.getTempText(context, currentTemp, tempScale, true);
                holder.current_temper.setText(currentTempStr);
                holder.current_temper_sticky.setText(currentTempStr);

            } else {

                // The sticky split layout is made INVISIBLE rather than GONE, so it keeps its
                // place in the sticky header. setScrollState uses it as the drag target when
                // current_temper is hidden.
                holder.current_high_low_temper_layout.setVisibility(View.VISIBLE);
                holder.current_high_low_temper_layout_sticky.setVisibility(View.INVISIBLE);
                holder.current_temper.setVisibility(View.GONE);
                holder.current_temper_sticky.setVisibility(View.GONE);
                // For Persian the four split temperature texts are forced to left-to-right text
                // direction.
                if (DeviceUtil.checkLanguage(context,"fa")) {
                    holder.current_high_temper.setTextDirection(View.TEXT_DIRECTION_LTR);
                    holder.current_high_temper_sticky.setTextDirection(View.TEXT_DIRECTION_LTR);
                    holder.current_low_temper.setTextDirection(View.TEXT_DIRECTION_LTR);
                    holder.current_low_temper_sticky.setTextDirection(View.TEXT_DIRECTION_LTR);
                }

                // The high value is a bare integer from %d, while the low value goes through
                // getTempText with the scale. A high of 25 therefore reads "25", and the low
                // carries whatever getTempText adds.
                holder.current_high_temper.setText(String.format("%d", maxTemper));
                holder.current_high_temper_sticky.setText(String.format("%d", maxTemper));
                String minTempStr = Util.getTempText(context, minTemper, tempScale,true);
                holder.current_low_temper.setText(minTempStr);
                holder.current_low_temper_sticky.setText(minTempStr);

            }

            // highest index line: AQI, top life index or feels like temperature.
            if (VariantState.getVariant().isSupportAQIIndex()) {
                // A negative AQI means there is no value. All three index lines are hidden and the
                // weather text may take two lines in the freed space.
                if (item.getAQIIndex()<0) {
                    holder.current_highest_index_layout.setVisibility(View.GONE);
                    holder.current_highest_index_layout_collapse.setVisibility(View.GONE);
                    holder.current_highest_index_layout_sticky.setVisibility(View.GONE);

                    holder.current_weather_text.setMaxLines(2);
                    holder.current_weather_text_collapse.setMaxLines(2);
                    holder.current_weather_text_sticky.setMaxLines(2);

                } else {
                    holder.current_highest_index_layout.setVisibility(View.VISIBLE);
                    holder.current_highest_index_layout_collapse.setVisibility(View.VISIBLE);
                    holder.current_highest_index_layout_sticky.setVisibility(View.VISIBLE);

                    holder.current_highest_index_icon.setVisibility(View.GONE);
                    holder.current_highest_index_icon_collapse.setVisibility(View.GONE);
                    holder.current_highest_index_icon_sticky.setVisibility(View.GONE);

                    // Values above 300 are capped in the text. An AQI of 350 shows "300+", while
                    // 120 shows "120". Either is followed by the AQI label from getAQIText in
                    // parentheses.
                    String aqi_text = context.getString(R.string.life_aqi) + " "
                            + ( item.getAQIIndex() > 300 ? "300+" :  item.getAQIIndex() )
                            + "(" + AppResourceUtil.getAQIText(context, item.getAQIIndex(),false) + ")";
                    holder.current_highest_index_text.setText(aqi_text);
                    holder.current_highest_index_text_collapse.setText(aqi_text);
                    holder.current_highest_index_text_sticky.setText(aqi_text);

                    // While the index line is visible, the weather text is held to one line in all
                    // copies so the two lines fit the header.
                    holder.current_weather_text.setSingleLine(true);
                    holder.current_weather_text_collapse.setSingleLine(true);
                    holder.current_weather_text_sticky.setSingleLine(true);
                }
            } else {
                // For these two variant and language pairs no index line is shown, and the weather
                // text gets two lines, as in the missing-AQI case.
                if (DeviceUtil.isWCN() && DeviceUtil.checkLanguage(context, "zh")) {
                    holder.current_highest_index_layout.setVisibility(View.GONE);
                    holder.current_highest_index_layout_collapse.setVisibility(View.GONE);
                    holder.current_highest_index_layout_sticky.setVisibility(View.GONE);

                    holder.current_weather_text.setMaxLines(2);
                    holder.current_weather_text_collapse.setMaxLines(2);
                    holder.current_weather_text_sticky.setMaxLines(2);
                } else if (DeviceUtil.isKOR() && DeviceUtil.checkLanguage(context, "ko")) {
                    holder.current_highest_index_layout.setVisibility(View.GONE);
                    holder.current_highest_index_layout_collapse.setVisibility(View.GONE);
                    holder.current_highest_index_layout_sticky.setVisibility(View.GONE);

                    holder.current_weather_text.setMaxLines(2);
                    holder.current_weather_text_collapse.setMaxLines(2);
                    holder.current_weather_text_sticky.setMaxLines(2);
                } else if (DeviceUtil.isJPN()) {
                    // getTTSMainInfo takes the same top index to prefix the spoken index line with
                    // the life index title.
                    LifeIndexInfo lifeIndexInfo = item.getTopLifeIndexInfo();
                    // The life index line reads "title : value", using the same tempScale as the
                    // header. The three index icons are hidden.
                    if (lifeIndexInfo != null) {
                        holder.current_highest_index_icon.setVisibility(View.GONE);
                        holder.current_highest_index_icon_collapse.setVisibility(View.GONE);
                        holder.current_highest_index_icon_sticky.setVisibility(View.GONE);

                        // The value text comes from getLifeIndexValueText with the converted
                        // scale, so temperature-like indices match the header's unit.
                        String topText = AppResourceUtil.getLifeIndexTitle(context, lifeIndexInfo.getType(), item)
                                + " : " + AppResourceUtil.getLifeIndexValueText(context, item, lifeIndexInfo, tempScale, false);

                        holder.current_highest_index_text.setText(topText);
                        holder.current_highest_index_text_collapse.setText(topText);
                        holder.current_highest_index_text_sticky.setText(topText);
                    }

                    holder.current_weather_text.setSingleLine(true);
                    holder.current_weather_text_collapse.setSingleLine(true);
                    holder.current_weather_text_sticky.setSingleLine(true);
                } else if (VariantState.getVariant().isSupportFeelsLikeIndex()) {
                    // The feels-like value uses the same conversion as the header temperatures
                    // before it is formatted.
                    final int feelsLikeTemp = Util.convertTempScaleRound(Util.SCALE_CELSIUS, tempScale,  item.getFeelsLikeTemp());
                    String feelsLikeString = context.getString(R.string.life_index_s_temp);
                    String feelsLikeDispString = "";

                    // For Hebrew, Persian and Urdu under an RTL layout, the absolute value is
                    // formatted with any minus sign placed after it. For -5, Hebrew gets " 5°-"
                    // and Persian or Urdu get " °5-", while a positive 3 in Hebrew gives " 3°".
                    if (context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
                            && DeviceUtil.checkLanguage(context, "iw", "fa", "ur")) {
                        if (feelsLikeTemp < 0) {
                            if (DeviceUtil.checkLanguage(context, "iw")) {
                                feelsLikeDispString = feelsLikeString + String.format(" %d\u00B0-", Math.abs(feelsLikeTemp));
                            } else {
                                feelsLikeDispString = feelsLikeString + String.format(" \u00B0%d-", Math.abs(feelsLikeTemp));
                            }
                        } else {
                            if (DeviceUtil.checkLanguage(context, "iw")) {
                                feelsLikeDispString = feelsLikeString + String.format(" %d\u00B0", Math.abs(feelsLikeTemp));
                            } else {
                                feelsLikeDispString = feelsLikeString + String.format(" \u00B0%d", Math.abs(feelsLikeTemp));
                            }
                        }
                    } else {
                        // Every other locale, and RTL locales not in that list, use the signed
                        // value directly, so -5 becomes " -5°".
                        feelsLikeDispString = feelsLikeString + String.format(" %d\u00B0", feelsLikeTemp);
                    }

                    holder.current_highest_index_text.setText(feelsLikeDispString);
                    holder.current_highest_index_text_collapse.setText(feelsLikeDispString);
                    holder.current_highest_index_text_sticky.setText(feelsLikeDispString);

                    holder.current_highest_index_icon.setVisibility(View.GONE);
                    holder.current_highest_index_icon_collapse.setVisibility(View.GONE);
                    holder.current_highest_index_icon_sticky.setVisibility(View.GONE);

                    holder.current_weather_text.setSingleLine(true);
                    holder.current_weather_text_collapse.setSingleLine(true);
                    holder.current_weather_text_sticky.setSingleLine(true);
                } else {
                    // No variant rule matched, so the index line is hidden and the weather text
                    // may wrap to two lines.
                    holder.current_highest_index_layout.setVisibility(View.GONE);
                    holder.current_highest_index_layout_collapse.setVisibility(View.GONE);
                    holder.current_highest_index_layout_sticky.setVisibility(View.GONE);

                    holder.current_weather_text.setMaxLines(2);
                    holder.current_weather_text_collapse.setMaxLines(2);
                    holder.current_weather_text_sticky.setMaxLines(2);
                }
            }

            // The weather text is set after the index branch has fixed its line count. All of
            // these texts must be in place before getTTSMainInfo runs below, because it reads them
            // back from the views.
            String weatherText = AppResourceUtil.getWeatherInfoText(context, item);
            holder.current_weather_text.setText(weatherText);
            holder.current_weather_text_collapse.setText(weatherText);
            holder.current_weather_text_sticky.setText(weatherText);

            // In landscape the header is made INVISIBLE, so it keeps its layout size, and not
            // focusable, so focus skips it. Portrait restores both.
            if (DetailUtils.isLandscape(context)) {
                holder.current_layout.setFocusable(false);
                holder.current_layout.setVisibility(View.INVISIBLE);
            } else {
                holder.current_layout.setFocusable(true);
                holder.current_layout.setVisibility(View.VISIBLE);
            }

            // The header becomes a link only when there is both a handler to send to and a
            // non-empty URL.
            if (handler != null && !TextUtils.isEmpty(item.getUrl())) {
                // getTouchListener reads this tag to decide whether taps draw a pressed state. An
                // empty string turns that off.
                holder.current_layout_scrollable.setTag("clickable");
                // Both click listeners send EVENT_CLICK_CURRENT_CITY with the URL. arg1 tells the
                // receiver which one was tapped: 0 for the normal header, 1 for the sticky one.
                holder.current_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The pressed state drawn by the touch listener is cleared before the
                        // message goes out. Message.obtain takes a message from the shared pool.
                        view.setPressed(false);
                        Message msg = Message.obtain();
                        msg.what = ViewDecoConstants.EVENT_CLICK_CURRENT_CITY;
                        msg.arg1 = 0;
                        msg.obj = item.getUrl();

                        handler.sendMessage(msg);
                    }
                });

                holder.current_layout_sticky.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.setPressed(false);
                        Message msg = Message.obtain();
                        msg.what = ViewDecoConstants.EVENT_CLICK_CURRENT_CITY;
                        msg.arg1 = 1;
                        msg.obj = item.getUrl();

                        handler.sendMessage(msg);
                    }
                });

                // With a link, the spoken description ends with the double-tap hint. The same text
                // goes to both the normal and sticky header.
                String ttsDescription = getTTSMainInfo(context, holder, item, true);
                holder.current_layout.setContentDescription(ttsDescription);
                holder.current_layout_sticky.setContentDescription(ttsDescription);
                // The description includes the clock's own content description, so it is rebuilt
                // on each time change to keep the spoken date current. Only the normal clock gets
                // this listener.
                holder.date_info.setOnTimeChangedListener(new WeatherTextClock.OnTimeChangedListener() {

                    @Override
                    public void onTimeChanged() {
                        String ttsDescription = getTTSMainInfo(context, holder, item, true);
                        holder.current_layout.setContentDescription(ttsDescription);
                        holder.current_layout_sticky.setContentDescription(ttsDescription);
                    }
                });
            } else {
                // Without a link there are no click listeners and no pressed effect, and the
                // description leaves out the double-tap hint.
                holder.current_layout_scrollable.setTag("");

                String ttsDescription = getTTSMainInfo(context, holder, item, false);
                holder.current_layout.setContentDescription(ttsDescription);
                holder.current_layout_sticky.setContentDescription(ttsDescription);
                holder.date_info.setOnTimeChangedListener(new WeatherTextClock.OnTimeChangedListener() {

                    @Override
                    public void onTimeChanged() {
                        String ttsDescription = getTTSMainInfo(context, holder, item, false);
                        holder.current_layout.setContentDescription(ttsDescription);
                        holder.current_layout_sticky.setContentDescription(ttsDescription);
                    }
                });
            }

            // The touch listener is rebuilt on every modifyView call, so the clickable flag it
            // captures matches the tag just set. Landscape removes it together with the hidden
            // header.
            if (DetailUtils.isLandscape(context)) {
                holder.current_layout_scrollable.setOnTouchListener(null);
            } else {
                holder.current_layout_scrollable.setOnTouchListener(getTouchListener(parentView));
            }
        }

        return parentView;
    }

    /**
     * GestureDetector has no cancel callback, so this base adds an onCancel hook. The touch
     * listener calls it directly on ACTION_CANCEL, and the default returns false.
     */
    private static class WeatherScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        public boolean onCancel(MotionEvent e) {
            return false;
        }
    }

    /**
     * Returns null when the parent has no holder. Passing null to setOnTouchListener clears any
     * listener.
     */
    private View.OnTouchListener getTouchListener (final View parentView) {
        View.OnTouchListener result = null;
        final ViewHolder holder = (ViewHolder) parentView.getTag(R.id.detail_info_frag_current_layout);
        if (holder != null) {
            final View effectView = holder.current_layout;
            // The flag is captured once here. A later change of the tag has no effect until a new
            // listener is built. The tag must be set before this runs, which modifyView does
            // before calling it.
            final boolean clickable = holder.current_layout_scrollable.getTag().equals("clickable");
            final WeatherScrollGestureListener gestureListener = new WeatherScrollGestureListener() {
                // mIsDown records that onDown accepted the touch, so onCancel only clears state
                // for a gesture this listener started. mPendingCheckForTap is the single delayed
                // runnable that shows the pressed state.
                private boolean mIsDown;
                private CheckForTap mPendingCheckForTap;

                @Override
                public boolean onDown(MotionEvent e) {
                    SLog.d("","GestureDetector onDown x:" + e.getX() + ", y:" + e.getY());
                    // Only touches above the header's visible bottom edge are taken. The edge is
                    // its measured height plus its translation. With height 600 and translationY
                    // -200 the limit is 400, so a down at y 350 proceeds and one at y 450 returns
                    // false.
                    final float limitHeight = effectView.getMeasuredHeight() + effectView.getTranslationY();
                    SLog.d("","GestureDetector onDown limit:" + limitHeight);
                    boolean result = false;
                    if (limitHeight > e.getY()) {
                        SLog.d("","GestureDetector onDown proceed:");

                        // One runnable is reused. Any earlier pending post is removed before
                        // reposting, so only one pressed-state check is ever queued.
                        if (mPendingCheckForTap == null) {
                            mPendingCheckForTap = new CheckForTap();
                        }
                        effectView.removeCallbacks(mPendingCheckForTap);

                        mPendingCheckForTap.x = e.getX();
                        mPendingCheckForTap.y = e.getY();
                        // The pressed state waits for the tap timeout. A scroll or fling that
                        // starts sooner cancels it, so dragging the header never flashes a press.
                        effectView.postDelayed(mPendingCheckForTap, ViewConfiguration.getTapTimeout());

                        mIsDown = true;
                        result = true;
                    }
                    return result;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    SLog.d("","GestureDetector onScroll");
                    // Scrolling cancels the pending press and clears any pressed state. The
                    // hotspot is moved to the finger in the header's own coordinates by
                    // subtracting its translation.
                    mIsDown = false;
                    effectView.removeCallbacks(mPendingCheckForTap);
                    effectView.drawableHotspotChanged(e2.getX(), (e2.getY() - effectView.getTranslationY()));

                    effectView.setPressed(false);

                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    SLog.d("","GestureDetector onFling");
                    mIsDown = false;
                    effectView.removeCallbacks(mPendingCheckForTap);
                    effectView.drawableHotspotChanged(e2.getX(), (e2.getY() - effectView.getTranslationY()));

                    effectView.setPressed(false);

                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    SLog.d("","GestureDetector onSingleTapUp x:" + e.getX() + ", y:" + e.getY());
                    mIsDown = false;
                    effectView.removeCallbacks(mPendingCheckForTap);

                    // A quick tap can end before CheckForTap runs. The view is pressed here, when
                    // clickable, and released at once, so the effect still plays from the tap
                    // point.
                    if (!effectView.isPressed() && clickable) {
                        effectView.setPressed(true);
                    }
                    effectView.drawableHotspotChanged(e.getX(), (e.getY() - effectView.getTranslationY()));

                    effectView.setPressed(false);
                    // performClick runs whatever click listener current_layout holds. modifyView
                    // only installs one when the header is a link.
                    effectView.performClick();

                    return true;
                }

                @Override
                public boolean onCancel(MotionEvent e) {
                    SLog.d("","GestureDetector onCancel x:" + e.getX() + ", y:" + e.getY());
                    // A cancel only clears the press when this listener accepted the down.
                    // Otherwise nothing was posted or pressed.
                    if (mIsDown) {
                        effectView.removeCallbacks(mPendingCheckForTap);
                        effectView.drawableHotspotChanged(e.getX(), (e.getY() - effectView.getTranslationY()));
                        effectView.setPressed(false);
                    }

                    return true;
                }

                // Posted from onDown after the tap timeout. It places the hotspot at the down
                // point and presses the header, but only when clickable.
                final class CheckForTap implements Runnable {
                    public float x;
                    public float y;

                    @Override
                    public void run() {
                        if (clickable) {
                            effectView.drawableHotspotChanged(x, (y - holder.current_layout.getTranslationY()));

                            effectView.setPressed(true);
                        }
                    }
                }
            };
            // The detector reports taps and scrolls to the listener above.
            final GestureDetector gestureDetector = new GestureDetector(parentView.getContext(), gestureListener);
            // With long press off, a long hold still ends in onSingleTapUp or onScroll and is not
            // taken over by a long-press state.
            gestureDetector.setIsLongpressEnabled(false);
            // With no double-tap listener, a second quick tap is not turned into a double-tap
            // event. Each tap therefore reaches onSingleTapUp.
            gestureDetector.setOnDoubleTapListener(null);
            result = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Every event is first handed to the scroll view, so a drag that starts on the
                    // header still scrolls the content. The scroll view's return value is ignored;
                    // the result comes from the gesture detector.
                    holder.weather_info_scrollview.onTouchEvent(event);
                    int action = event.getAction();
                    SLog.d("","GestureDetector action :" + action);
                    // ACTION_CANCEL is routed to onCancel by hand, because the detector would drop
                    // it without notifying the listener.
                    switch (action & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_CANCEL:
                            gestureListener.onCancel(event);
                            break;
                    }
                    return gestureDetector.onTouchEvent(event);
                }
            };
        }

        return result;
    }

    /**
     * Builds the spoken header by reading back the views modifyView filled, so it must run after
     * them. For a current-location item with a temperature the order is the location title, city,
     * date description, the current-temperature label with its value, the weather text, then any
     * index part. Each part is followed by ", ". With hasMore the double-tap hint is appended
     * last, with no separator after it.
     */
    private String getTTSMainInfo(Context context, ViewHolder holder, WeatherInfo item, boolean hasMore) {
        StringBuffer ttsDescription = new StringBuffer();

        if (item.isCurrentLocation()) {
            ttsDescription.append(context.getString(R.string.dialog_title_gps_info ) + ", ");
        }
        // The city and date come from the views rather than the item, so they match exactly what
        // is displayed.
        ttsDescription.append(holder.current_city_name.getText() + ", ");
        ttsDescription.append(holder.date_info.getContentDescription() + ", ");

        // A hidden current temperature holds no value for this item, so it is not spoken.
        if (holder.current_temper.getVisibility() == View.VISIBLE) {
            ttsDescription.append(context.getResources().getString(R.string.current_tmep_tts));
            ttsDescription.append(holder.current_temper.getText() + ", ");
        }
        ttsDescription.append(holder.current_weather_text.getText() + ", ");

        // A top life index is taken on JPN, as the JPN branch of modifyView does. The feels-like
        // line is spoken only when there is none.
        LifeIndexInfo topIndex = DeviceUtil.isJPN() ? item.getTopLifeIndexInfo() : null;
        if (topIndex != null) {
            ttsDescription.append(AppResourceUtil.getLifeIndexTitle(context, topIndex.getType(), item) +
                holder.current_highest_index_text.getText() + ", ");
        } else if (VariantState.getVariant().isSupportFeelsLikeIndex()) {
            ttsDescription.append(holder.current_highest_index_text.getText() + ", ");
        }

        // The website hint is added only when the header is a link, which modifyView signals by
        // passing true.
        if (hasMore) {
            ttsDescription.append(context.getResources().getString(R.string.double_tap_to_go_to_website_tts));
        }

        return ttsDescription.toString();
    }

    @Override
    public void onConfigurationChanged(View parentView, Configuration configuration) {
        // Reapplies the scroll geometry for the new orientation. Left, right and bottom padding of
        // the content are kept, and only its top padding is replaced.
        final ViewHolder holder = (ViewHolder) parentView
                .getTag(R.id.detail_info_frag_current_layout);
        if (holder != null) {
            int paddingLeft = holder.weather_info_scroll_content.getPaddingLeft();
            int paddingRight = holder.weather_info_scroll_content.getPaddingRight();
            int paddingBottom = holder.weather_info_scroll_content.getPaddingBottom();
            int paddingTop = parentView.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.detail_weather_info_guide_height);
            int topEffectOffset = parentView.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.detail_scroll_length);

            // The scroll view's layout params must be MarginLayoutParams, or this cast fails.
            // Portrait starts from the guide height as top margin and a fixed end margin.
            ViewGroup.MarginLayoutParams marginLayoutParams
                    = (ViewGroup.MarginLayoutParams) holder.weather_info_scrollview.getLayoutParams();
            marginLayoutParams.topMargin = parentView.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.detail_weather_info_guide_height);
            marginLayoutParams.setMarginEnd(parentView.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.detail_scroll_end_margin));

            // Landscape hides the header, drops its touch listener and sets the top margin, sticky
            // top, sticky bottom, effect offset and content top padding to 0. Portrait keeps the
            // guide height for the margin and sticky top, and the scroll length for the other
            // three.
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                holder.current_layout.setFocusable(false);
                holder.current_layout.setVisibility(View.INVISIBLE);
                holder.current_layout_scrollable.setOnTouchListener(null);

                topEffectOffset = 0;
                marginLayoutParams.topMargin = topEffectOffset;
                paddingTop = topEffectOffset;
            } else {
                holder.current_layout.setFocusable(true);
                holder.current_layout.setVisibility(View.VISIBLE);
                holder.current_layout_scrollable.setOnTouchListener(getTouchListener(parentView));
            }
            // The edited params must be set back for the new margins to take effect on layout.
            holder.weather_info_scrollview.setLayoutParams(marginLayoutParams);

            // Matches the values setScrollState sets at its end for the same orientation, so a
            // rotation leaves the scroll view as a fresh setup would.
            holder.weather_info_scrollview.setStickyTop(paddingTop);
            holder.weather_info_scrollview.setStickyBottom(topEffectOffset);
            holder.weather_info_scrollview.setTopEffectOffset(topEffectOffset);
            holder.weather_info_scroll_content.setPadding(paddingLeft, topEffectOffset,
                    paddingRight, paddingBottom);
        }
    }

    @Override
    public void doAction(View parentView, int action) {
        // Works only on an AnimationDrawable weather icon. A plain drawable or a missing holder
        // makes every action a no-op.
        if (parentView != null) {
            ViewHolder holder = (ViewHolder) parentView
                    .getTag(R.id.detail_info_frag_current_layout);
            // Only an AnimationDrawable weather icon is animated. The start action starts it, the
            // stop action stops it, and other values are ignored.
            if (holder != null && holder.current_weather_img.getDrawable() instanceof AnimationDrawable) {
                switch (action) {
                    // Starts the frame animation. animate posts this action once the entrance
                    // animation has ended.
                    case ViewDecoConstants.ACTION_START_ANIMATION:
                        ((AnimationDrawable) holder.current_weather_img.getDrawable()).start();
                        break;
                    case ViewDecoConstants.ACTION_STOP_ANIMATION:
                        AnimationDrawable animationDrawable
                                = (AnimationDrawable) holder.current_weather_img.getDrawable();
                        animationDrawable.stop();
                        // After stopping, setVisible with restart true rewinds to the first frame
                        // without starting it again, so the icon rests on its opening frame.
                        animationDrawable.setVisible(true, true);
                        break;
                }
            }
        }
    }

    @Override
    public long animate(final View parentView, long startDelay, int from) {
        final ViewHolder holder = (ViewHolder) parentView
                .getTag(R.id.detail_info_frag_current_layout);

        if (holder != null) {
            // Views are staggered 100 ms apart, and each slides 200 px up while fading in over 666
            // ms. For a startDelay of 300 in expand mode, the city starts at 300, the weather
            // group at 400, and the scroll view at 500. The icon then starts at 1166, and 500 is
            // returned.
            final int DELAY_PER_VIEW = 100;
            final int DURATION_MAIN_VIEW = 666;

            Interpolator interpolator = new SineInOut80();

            // Expand mode animates the city and weather groups one by one. Any other mode moves
            // the whole header as one view.
            if (from == ViewDecoConstants.ACTION_MODE_CHANGE_EXPAND) {
                // Each view is first put in its start state of transparent and 200 px lower, then
                // animated back to alpha 1 and translation 0.
                holder.current_city_layout.setAlpha(0);
                holder.current_city_layout.setTranslationY(200);
                holder.current_city_layout.animate()
                        .setStartDelay(startDelay)
                        .alpha(1.f)
                        .translationY(0)
                        .setInterpolator(interpolator)
                        .setDuration(DURATION_MAIN_VIEW);

                startDelay += DELAY_PER_VIEW;

                holder.current_weather_layout.setAlpha(0);
                holder.current_weather_layout.setTranslationY(200);
                holder.current_weather_text.setAlpha(0);
                holder.current_weather_text.setTranslationY(200);

                // weather text animates together with the weather layout.
                holder.current_weather_layout.animate()
                        .setStartDelay(startDelay)
                        .alpha(1.f)
                        .translationY(0)
                        .setInterpolator(interpolator)
                        .setDuration(DURATION_MAIN_VIEW);
                holder.current_weather_text.animate()
                        .setStartDelay(startDelay)
                        .alpha(1.f)
                        .translationY(0)
                        .setInterpolator(interpolator)
                        .setDuration(DURATION_MAIN_VIEW);

                if (holder.current_highest_index_layout.getVisibility() == View.VISIBLE) {
                    holder.current_highest_index_layout.setAlpha(0);
                    holder.current_highest_index_layout.setTranslationY(200);
                    holder.current_highest_index_layout.animate()
                            .setStartDelay(startDelay)
                            .alpha(1.f)
                            .translationY(0)
                            .setInterpolator(interpolator)
                            .setDuration(DURATION_MAIN_VIEW);
                }

            } else {
                //main view animate
                holder.current_layout.setAlpha(0);
                // The header may already be translated by the drag helper, so it starts 200 px
                // below that offset and returns to it, not to 0.
                float initTR = holder.current_layout.getTranslationY();
                holder.current_layout.setTranslationY(initTR + 200);
                holder.current_layout.animate()
                        .setStartDelay(startDelay)
                        .alpha(1.f)
                        .translationY(initTR)
                        .setInterpolator(interpolator)
                        .setDuration(DURATION_MAIN_VIEW);

                // Paired with the step below, the scroll view starts 200 ms after the first view
                // in both modes.
                startDelay += DELAY_PER_VIEW;
            }

            startDelay += DELAY_PER_VIEW;

            //scroll enterance animation
            holder.weather_info_scrollview.setAlpha(0);
            // The scroll content enters last, with the same slide and fade as the header.
            holder.weather_info_scrollview.setTranslationY(200);
            holder.weather_info_scrollview.animate()
                    .setStartDelay(startDelay)
                    .alpha(1.f)
                    .translationY(0)
                    .setInterpolator(interpolator)
                    .setDuration(DURATION_MAIN_VIEW);

            //image animation
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main looper once the scroll view's animation ends, that is its
                    // delay plus its 666 ms duration. doAction then starts the icon if it is an
                    // AnimationDrawable.
                    doAction(parentView, ViewDecoConstants.ACTION_START_ANIMATION);
                }
            }, DURATION_MAIN_VIEW + startDelay);
        }

        // Returns the delay at which the scroll view starts, so a caller can chain further views
        // after this header.
        return startDelay;
    }

    @Override
    public boolean abortAnimation(View parentView, int from) {
        // Stops the entrance animation and puts the views in their end state of full alpha, with
        // translation 0 for the grouped views and the scroll view. Returns true only when a holder
        // was found.
        boolean ret = false;
        final ViewHolder holder = (ViewHolder) parentView
                .getTag(R.id.detail_info_frag_current_layout);
        if (holder != null) {
            // This must take the same branch as the animate call it cancels, so the same views are
            // reset.
            if (from == ViewDecoConstants.ACTION_MODE_CHANGE_EXPAND) {
                // cancel & reset city, weather layout and weather text animation
                holder.current_city_layout.animate().cancel();
                holder.current_city_layout.setTranslationY(0);
                holder.current_city_layout.setAlpha(1);

                holder.current_weather_layout.animate().cancel();
                holder.current_weather_layout.setTranslationY(0);
                holder.current_weather_layout.setAlpha(1);
                holder.current_weather_text.animate().cancel();
                holder.current_weather_text.setTranslationY(0);
                holder.current_weather_text.setAlpha(1);

                if (holder.current_highest_index_layout.getVisibility() == View.VISIBLE) {
                    holder.current_highest_index_layout.animate().cancel();
                    holder.current_highest_index_layout.setTranslationY(0);
                    holder.current_highest_index_layout.setAlpha(1);
                }
            } else {
                //main view animate
                holder.current_layout.animate().cancel();
                holder.current_layout.setAlpha(1);
                float initTR = holder.current_layout.getTranslationY();
                holder.current_layout.setTranslationY(initTR);
            }

            // The scroll view is reset in both modes, because animate moves it in both.
            holder.weather_info_scrollview.animate().cancel();
            holder.weather_info_scrollview.setTranslationY(0);
            holder.weather_info_scrollview.setAlpha(1);
            ret = true;
        }

        return ret;
    }

    /**
     * View.setOnScrollChangeListener used below needs API 23.
     */
    @TargetApi(23)
    @Override
    public void setScrollState(View parentView, final Handler handler, WeatherDragHelper drag) {

        final ViewHolder holder = (ViewHolder) parentView
                .getTag(R.id.detail_info_frag_current_layout);

        if (holder != null) {

            Context context = parentView.getContext();

            // guide_height becomes the portrait sticky top, and effectLength is both the drag
            // range and the sticky bottom and effect offset.
            int guide_height = parentView.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.detail_weather_info_guide_height);
            int effectLength = context.getResources().getDimensionPixelSize(R.dimen.detail_scroll_length);

            int orientation = context.getResources().getConfiguration().orientation;
            Resources res = context.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            // delta depends only on screen size, not orientation, since it uses the larger and
            // smaller side. On a 1080 by 2220 display it is 2220/3 - 1080/2 = 740 - 540 = 200,
            // using integer division.
            int delta = Math.max(width, height) / 3 - Math.min(width, height) / 2;

            // The scroll distance over which the drag helper runs equals effectLength.
            drag.setTotalRange(effectLength);
            
            // Each addState pairs a normal header view with the sticky view it moves toward, with
            // the offsets given in setDelta. The three inner groups also get the orientation and
            // delta computed above.
            drag.addState(holder.current_layout).setTarget(holder.current_layout_sticky, WeatherDragHelper.TYPE_MATRIX)
                .setDelta(0, -effectLength);

            drag.addState(holder.current_city_layout).setTarget(holder.current_city_layout_sticky, WeatherDragHelper.TYPE_MATRIX)
                .setDelta(0, effectLength);
            drag.addState(holder.current_city_layout_inner).setTarget(holder.current_city_layout_inner_sticky, WeatherDragHelper.TYPE_MATRIX)
                .setDelta(0, 0).setOrientation(orientation, delta);
            drag.addState(holder.current_date_layout).setTarget(holder.current_date_layout_sticky, WeatherDragHelper.TYPE_MATRIX)
                .setDelta(0, 0).setOrientation(orientation, delta);
            drag.addState(holder.current_weather_layout).setTarget(holder.current_weather_layout_sticky, WeatherDragHelper.TYPE_MATRIX)
                .setDelta(0, effectLength).setOrientation(orientation, delta);
                
            // The location marker and the weather image pivot on their left edge at half their
            // height. These heights are read now, so the views must already be laid out.
            drag.addState(holder.current_icon).setTarget(holder.current_icon_sticky)
                .setPivot(0, holder.current_icon.getHeight() / 2);
            drag.addState(holder.current_city_name).setTarget(holder.current_city_name_sticky);
            drag.addState(holder.date_info).setTarget(holder.date_info_sticky);

            // The DST icon is paired only while visible. Like the temperature choice below, this
            // depends on the visibilities modifyView set, so modifyView must run before this
            // method.
            if(holder.dst_icon.getVisibility() == View.VISIBLE){
                drag.addState(holder.dst_icon).setTarget(holder.dst_icon_sticky);
            }

            drag.addState(holder.current_weather_img).setTarget(holder.current_weather_img_sticky)
                .setPivot(0, holder.current_weather_img.getHeight() / 2);

            // Only the form shown is paired: the single current temperature, or else the split
            // high/low pair with its sticky twin.
            if (holder.current_temper.getVisibility() == View.VISIBLE) {
                drag.addState(holder.current_temper).setTarget(holder.current_temper_sticky);
            } else {
                drag.addState(holder.current_high_low_temper_layout)
                    .setTarget(holder.current_high_low_temper_layout_sticky);
            }

            // The weather text and a visible index line target themselves with an 18 dp vertical
            // offset, converted to pixels for this screen.
            int tempLengthPx = Util.convertPixelFromDP(context, 18f);
            drag.addState(holder.current_weather_text)
                .setTarget(holder.current_weather_text)
                .setDelta(0, tempLengthPx);

            if (holder.current_highest_index_layout.getVisibility() == View.VISIBLE) {
                drag.addState(holder.current_highest_index_layout)
                    .setTarget(holder.current_highest_index_layout)
                    .setDelta(0, tempLengthPx);
            }

            // The collapse copies move toward absolute sticky targets over the full effectLength,
            // with the alpha ranges passed to setAlpha.
            drag.addState(holder.current_weather_text_collapse)
                .setAbsoluteTarget(holder.current_weather_text_sticky)
                .setDelta(0, effectLength)
                .setAlpha(-6f, 1f);

            // The collapse index line is registered only when modifyView left it visible.
            if (holder.current_highest_index_layout_collapse.getVisibility() == View.VISIBLE) {
                drag.addState(holder.current_highest_index_layout_collapse).setAbsoluteTarget(holder.current_highest_index_layout_sticky)
                    .setDelta(0, effectLength)
                    .setAlpha(-4f, 1f);
            }

            // On each change, the weather text and any visible index line fade along alphaState
            // (alpha 1 to 0) over a 100 range. The drag helper is then moved to scrolly, and the
            // value is posted to the handler as EVENT_SCROLL. With the index line visible, the text
            // trails it by 50: at scrolly 80 the index is at 80 and the text at 30, and below 50
            // the text stays at 0.
            holder.weather_info_scrollview.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                // alphaState has no view of its own. It only supplies the 1 to 0 alpha range for
                // the setCurrent calls below.
                WeatherDragHelper.State alphaState =
                    WeatherDragHelper.getState(null).setAlpha(1f, 0f);

                @Override
                public void onScrollChange(View scrollView, int scrollx, int scrolly, int oldX, int oldY) {
                    SLog.d("","rotationtest effectLength :" + effectLength + " scrollY :" + scrolly);
                    if (holder.current_highest_index_layout.getVisibility() == View.VISIBLE) {
                        drag.setCurrent(holder.current_weather_text, alphaState, Math.max(0, scrolly - 50), 100);
                        drag.setCurrent(holder.current_highest_index_layout, alphaState, scrolly, 100);
                    } else {
                        drag.setCurrent(holder.current_weather_text, alphaState, scrolly, 100);
                    }
                    // The drag helper is moved after the two fades, so all registered states
                    // follow the new scroll offset.
                    drag.setCurrent(scrolly);

                    Message msg = Message.obtain();
                    msg.what = ViewDecoConstants.EVENT_SCROLL;
                    msg.arg1 = scrolly;
                    // handler is used here without a null check, so callers must pass one. The
                    // receiver gets each new scroll offset in arg1.
                    handler.sendMessage(msg);
                }
            });

            // Landscape clears the sticky bounds and effect offset, matching
            // onConfigurationChanged for that orientation.
            if (DetailUtils.isLandscape(context)) {
                holder.weather_info_scrollview.setStickyTop(0);
                holder.weather_info_scrollview.setStickyBottom(0);
                holder.weather_info_scrollview.setTopEffectOffset(0);
            } else {
                holder.weather_info_scrollview.setStickyTop(guide_height);
                holder.weather_info_scrollview.setStickyBottom(effectLength);
                holder.weather_info_scrollview.setTopEffectOffset(effectLength);
            }
        }
    }

    /**
     * Restores a scroll offset once the scroll view has been laid out. Setting it earlier could be
     * lost, since the content may not yet be tall enough.
     */
    @Override
    public void initScroll(View parentView, final int scrollOffset) {
        if (parentView != null) {
            final ViewHolder holder = (ViewHolder) parentView
                    .getTag(R.id.detail_info_frag_current_layout);
            if (holder != null) {
                // apply the scroll offset once, after the next layout pass
                final WeakReference<ViewHolder> ref = new WeakReference<>(holder);

                // The listener fires on the next global layout, applies the offset, then removes
                // itself so later layouts do not reset the user's scroll. The holder is reached
                // through a weak reference, so the listener does not keep it alive.
                holder.weather_info_scrollview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ViewHolder holder = ref.get();
                        if (holder != null) {
                            holder.weather_info_scrollview.setScrollY(scrollOffset);
                            holder.weather_info_scrollview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onScroll(View parentView, int offset, WeatherDragHelper drag) {
        if (parentView != null) {
            final ViewHolder holder = (ViewHolder) parentView
                    .getTag(R.id.detail_info_frag_current_layout);
            if (holder != null) {
                // Jumps the scroll view to the given offset. The scroll change listener from
                // setScrollState then updates the drag helper and the handler.
                holder.weather_info_scrollview.setScrollY(offset);
            }
        }
    }

    /**
     * Holds every view of the header in its three copies. The normal fields are shown while
     * expanded, the collapse fields stand in during scrolling, and the sticky fields are the drag
     * targets.
     */
    private static class ViewHolder {
        WeatherScrollView weather_info_scrollview;
        LinearLayout weather_info_scroll_content;

        View current_layout;
        ImageView current_icon;
        TextView current_city_name;
        WeatherTextClock date_info;
        ImageView dst_icon;
        ImageView current_weather_img;
        TextView current_temper;
        LinearLayout current_high_low_temper_layout;
        TextView current_high_temper;
        TextView current_low_temper;
        TextView current_weather_text;
        // weather text shown while the layout is collapsed.
        TextView current_weather_text_collapse;
        ViewGroup current_city_layout;
        LinearLayout current_city_layout_inner;
        LinearLayout current_date_layout;
        LinearLayout current_weather_layout;
        /**
         * Carries the "clickable" tag and the touch listener that turns taps and drags on the
         * header into presses and scrolling.
         */
        View current_layout_scrollable;

        // CurrentIndex container
        LinearLayout current_highest_index_layout;
        ImageView current_highest_index_icon;
        TextView current_highest_index_text;

        // indices are shown above weather text normally and at the bottom of the address while scrolling.
        LinearLayout current_highest_index_layout_collapse;
        ImageView current_highest_index_icon_collapse;
        TextView current_highest_index_text_collapse;

        /**
         * The sticky copies mirror the normal fields above one by one, and setScrollState pairs
         * each with its normal twin.
         */
        RelativeLayout current_layout_sticky;
        ViewGroup current_city_layout_sticky;
        LinearLayout current_city_layout_inner_sticky;
        ImageView current_icon_sticky;
        TextView current_city_name_sticky;
        LinearLayout current_date_layout_sticky;
        WeatherTextClock date_info_sticky;
        ImageView dst_icon_sticky;
        LinearLayout current_weather_layout_sticky;
        ImageView current_weather_img_sticky;
        TextView current_temper_sticky;
        LinearLayout current_high_low_temper_layout_sticky;
        TextView current_high_temper_sticky;
        TextView current_low_temper_sticky;
        TextView current_weather_text_sticky;

        // CurrentIndex container at sticky layout.
        LinearLayout current_highest_index_layout_sticky;
        ImageView current_highest_index_icon_sticky;
        TextView current_highest_index_text_sticky;
    }
}
