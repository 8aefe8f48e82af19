/*
 * Binds a weather item to the landscape current-conditions panel of a detail screen, and runs that
 * panel's entrance animation. createView looks up the child views under a root once and stores
 * them in a ViewHolder, which it tags on the root under the current_land_layout id. Every later
 * call reads that tag back and returns early, or returns false, when it is absent, so createView
 * must run first on the same root. modifyView fills the views and builds the spoken description.
 * onConfigurationChanged moves the panel and the scroll view between the two orientations. animate
 * stages a fade-and-slide entrance and then starts the weather icon through doAction, and
 * abortAnimation snaps views to their final state.
 */
package com.samsung.android.weather.app.detail.viewdeco;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * The class keeps no per-view state of its own. All view references live in the ViewHolder tagged
 * on each root, so one shared instance can serve any number of roots.
 */
public class WeatherInfoLandViewDeco implements IScrollableViewDeco<WeatherInfo> {
    /**
     * volatile is what makes the double-checked locking in getInstance sound: without it another
     * thread could see a non-null reference before the constructor has finished.
     */
    private static volatile WeatherInfoLandViewDeco mInstance = null;

    private WeatherInfoLandViewDeco() {
    }

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each building an instance.
     */
    public static IScrollableViewDeco<WeatherInfo> getInstance() {
        if (mInstance == null) {
            synchronized (WeatherInfoLandViewDeco.class) {
                if (mInstance == null) {
                    mInstance = new WeatherInfoLandViewDeco();
                }
            }
        }
        return mInstance;
    }

    @Override
    public View createView(View root, int type) {
        ViewHolder holder = new ViewHolder();

        holder.weather_info_scrollview = (WeatherScrollView) root.findViewById(R.id.detail_info_frag_scrollview);
        // The scroll view itself is made non-focusable, so focus goes to the panel and the scroll
        // content rather than the container.
        holder.weather_info_scrollview.setFocusable(false);
        holder.weather_info_scroll_content = (LinearLayout) root.findViewById(R.id.detail_info_frag_scrollview_content);
        holder.current_layout = root.findViewById(R.id.detail_info_frag_current_land_layout);

        holder.current_icon = (ImageView) root.findViewById(R.id.detail_info_frag_current_land_icon);

        holder.current_city_name = (TextView) root.findViewById(R.id.detail_info_frag_current_land_city);
        holder.date_info = (WeatherTextClock) root.findViewById(R.id.detail_info_frag_current_land_date);
        holder.dst_icon = (ImageView) root.findViewById(R.id.detail_info_frag_current_land_dst_icon);
        holder.current_weather_img = (ImageView) root.findViewById(R.id.detail_info_frag_current_land_weather_image);
        holder.current_temper = (TextView) root.findViewById(R.id.detail_info_frag_current_land_temper);
        holder.current_high_low_temper_layout = (LinearLayout) root.findViewById(R.id.detail_info_frag_current_land_high_low_temper_layout);
        holder.current_high_temper = (TextView) root.findViewById(R.id.detail_info_frag_current_land_high_temper);
        holder.current_low_temper = (TextView) root.findViewById(R.id.detail_info_frag_current_land_low_temper);
        holder.current_weather_text = (TextView) root.findViewById(R.id.detail_info_frag_current_land_weather_text);

        holder.current_city_layout = (ViewGroup) root.findViewById(R.id.detail_info_frag_current_land_city_layout);
        holder.current_city_layout_inner = (LinearLayout) root.findViewById(R.id.detail_info_frag_current_land_city_layout_inner);
        holder.current_date_layout = (LinearLayout) root.findViewById(R.id.detail_info_frag_current_land_date_layout);
        holder.current_weather_layout = (LinearLayout) root.findViewById(R.id.detail_info_frag_current_land_weather_layout);
        holder.current_highest_index_layout = (LinearLayout) root.findViewById(R.id.detail_info_frag_current_land_highest_index_layout);
        holder.current_highest_index_icon = (ImageView) root.findViewById(R.id.detail_info_frag_current_land_highest_index_icon);
        holder.current_highest_index_text = (TextView) root.findViewById(R.id.detail_info_frag_current_land_highest_index_text);

        // The holder is stored under a view id key rather than with plain setTag, so it does not
        // collide with other tags set on the same root. Every other method looks it up with this
        // same key.
        root.setTag(R.id.detail_info_frag_current_land_layout, holder);

        return root;
    }

    @Override
    public View modifyView(View root, WeatherInfo item, Handler handler) {
        // A root that never went through createView has no holder, so it is returned untouched.
        final ViewHolder holder = (ViewHolder) root.getTag(R.id.detail_info_frag_current_land_layout);
        if (holder == null) {
            return root;
        }

        // The context, the holder and the item are captured by the click and time-change listeners
        // created below, so they outlive this call.
        final Context context = root.getContext();

        String temp;

        // city
        String city = AppResourceUtil.getCityName(context, item);
        holder.current_city_name.setText(city);

        // weather image
        holder.current_weather_img.setImageResource(AppResourceUtil.getWeatherInfoIcon(context, 45,
                item.getIconNum(), item.isDay()));

        // The location icon appears only for the current-location item. A location-services
        // setting of 0 selects the "no" drawable, and any other value selects the normal one. The
        // icon is hidden when the provider or its settings are missing.
        if (item.isCurrentLocation()) {
            ContentProvider cp = ContentProviderFactory.getProvider(context);
            if (cp != null && cp.getSettingInfo() != null) {
                if (cp.getSettingInfo().getLocationServices() == 0) {
                    holder.current_icon.setBackgroundResource(R.drawable.weather_detail_ic_location_no_mtrl);
                } else {
                    holder.current_icon.setBackgroundResource(R.drawable.weather_detail_ic_location_mtrl);
                }
                holder.current_icon.setVisibility(View.VISIBLE);
            } else {
                SLog.d("", "cp or setting info is null");
                holder.current_icon.setVisibility(View.GONE);
            }
        } else {
            holder.current_icon.setVisibility(View.GONE);
        }

        holder.date_info.setTimeZone(item.getTimeZone());
        // Any color filter on the DST drawable is cleared before its visibility is chosen from the
        // item.
        holder.dst_icon.getDrawable().setColorFilter(null);
        holder.dst_icon.setVisibility(Util.getDstIconVisiblility(item) ? View.VISIBLE : View.GONE);

        // The value 1 is used as the target scale only when no provider or settings are available.
        // Otherwise the user's chosen scale replaces it.
        int temp_unit = 1;
        ContentProvider cp = ContentProviderFactory.getProvider(context);
        if (cp != null && cp.getSettingInfo() != null) {
            temp_unit = cp.getSettingInfo().getTempScale();
        }

        // The item's temperatures are treated as Celsius and converted to the chosen scale with
        // rounding. Util.NO_TEMPERATURE marks a missing value, which the check below relies on.
        int todayCurrentTemp = Util.convertTempScaleRound(Util.SCALE_CELSIUS, temp_unit, item.getCurrentTemp());
        int todayHighTemp = Util.convertTempScaleRound(Util.SCALE_CELSIUS, temp_unit, item.getHighTemp());
        int todayLowTemp = Util.convertTempScaleRound(Util.SCALE_CELSIUS, temp_unit, item.getLowTemp());

        // When the current temperature exists, only that single value is shown. Otherwise the
        // high/low pair takes its place: the high as a bare number through "%d", the low through
        // getTempText with its unit.
        if (todayCurrentTemp != Util.NO_TEMPERATURE) {
            holder.current_high_low_temper_layout.setVisibility(View.GONE);
            holder.current_temper.setVisibility(View.VISIBLE);
            temp = Util.getTempText(context, todayCurrentTemp, temp_unit, true);
            holder.current_temper.setText(temp);
        } else {
            holder.current_high_low_temper_layout.setVisibility(View.VISIBLE);
            holder.current_temper.setVisibility(View.GONE);

            // In Persian the high and low texts are forced to left-to-right, so the digits and
            // minus signs keep their order inside an RTL layout.
            if (DeviceUtil.checkLanguage(context, "fa")) {
                holder.current_high_temper.setTextDirection(View.TEXT_DIRECTION_LTR);
                holder.current_low_temper.setTextDirection(View.TEXT_DIRECTION_LTR);
            }
            holder.current_high_temper.setText(String.format("%d", todayHighTemp));
            temp = Util.getTempText(context, todayLowTemp, temp_unit, true);
            holder.current_low_temper.setText(temp);
        }

        // Exactly one branch of this chain fills the extra index line under the weather text.
        // Where the line is hidden, the weather text may use two lines; where it is shown, the
        // weather text is kept to one line.
        if (VariantState.getVariant().isSupportAQIIndex()) {
            // A negative AQI means there is no value, so the line is hidden. Otherwise it reads
            // "label value(text)", and any value above 300 is shown as "300+": for 350 the number
            // reads "300+", while getAQIText still receives 350.
            if (item.getAQIIndex() < 0) {
                holder.current_highest_index_layout.setVisibility(View.GONE);
                holder.current_weather_text.setMaxLines(2);
            } else {
                holder.current_highest_index_layout.setVisibility(View.VISIBLE);
                holder.current_highest_index_icon.setVisibility(View.GONE);
                String aqi_text = new StringBuilder()
                        .append(context.getString(R.string.life_aqi))
                        .append(" ")
                        .append(item.getAQIIndex() > 300 ? "300+" : item.getAQIIndex())
                        .append("(")
                        .append(AppResourceUtil.getAQIText(context, item.getAQIIndex(), false))
                        .append(")")
                        .toString();
                holder.current_highest_index_text.setText(aqi_text);
                holder.current_weather_text.setSingleLine(true);
            }
        } else if (DeviceUtil.isWCN() && DeviceUtil.checkLanguage(context, "zh")) {
            holder.current_highest_index_layout.setVisibility(View.GONE);
            holder.current_weather_text.setMaxLines(2);
        } else if (DeviceUtil.isKOR() && DeviceUtil.checkLanguage(context, "ko")) {
            holder.current_highest_index_layout.setVisibility(View.GONE);
            holder.current_weather_text.setMaxLines(2);
        } else if (DeviceUtil.isJPN()) {
            // On Japanese devices the line shows the top life index as "title : status", with the
            // status formatted in the chosen temperature scale.
            LifeIndexInfo lifeIndexInfo = item.getTopLifeIndexInfo();
            if (lifeIndexInfo != null) {
                holder.current_highest_index_icon.setVisibility(View.GONE);

                String title = AppResourceUtil.getLifeIndexTitle(context, lifeIndexInfo.getType(), item);
                String status = AppResourceUtil.getLifeIndexValueText(context, item, lifeIndexInfo, temp_unit, false);

                String indexString = new StringBuilder()
                        .append(title)
                        .append(" : ")
                        .append(status)
                        .toString();

                holder.current_highest_index_text.setText(indexString);
            }
            holder.current_weather_text.setSingleLine(true);
        } else if (VariantState.getVariant().isSupportFeelsLikeIndex()) {
            int feelsLike = Util.convertTempScaleRound(Util.SCALE_CELSIUS, temp_unit, item.getFeelsLikeTemp());

            String feelsLikeDispString = context.getString(R.string.life_index_s_temp);

            // For RTL layouts in Hebrew, Persian or Urdu, the number is written without its sign
            // and any minus is appended at the end. Hebrew puts the degree sign after the digits,
            // Persian and Urdu before them: -5 gives " 5°-" in Hebrew and " °5-" in Persian. Every
            // other case gives " -5°".
            if (context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL &&
                    DeviceUtil.checkLanguage(context, "iw", "fa", "ur")) {
                if (feelsLike < 0) {
                    if (DeviceUtil.checkLanguage(context, "iw")) {
                        feelsLikeDispString += String.format(" %d\u00B0-", Math.abs(feelsLike));
                    } else {
                        feelsLikeDispString += String.format(" \u00B0%d-", Math.abs(feelsLike));
                    }
                } else {
                    if (DeviceUtil.checkLanguage(context, "iw")) {
                        feelsLikeDispString += String.format(" %d\u00B0", Math.abs(feelsLike));
                    } else {
                        feelsLikeDispString += String.format(" \u00B0%d", Math.abs(feelsLike));
                    }
                }
            } else {
                feelsLikeDispString += String.format(" %d\u00B0", feelsLike);
            }

            holder.current_highest_index_text.setText(feelsLikeDispString);
            holder.current_highest_index_icon.setVisibility(View.GONE);
            holder.current_weather_text.setSingleLine(true);
        } else {
            holder.current_highest_index_layout.setVisibility(View.GONE);
            holder.current_weather_text.setMaxLines(2);
        }

        final String weatherText = AppResourceUtil.getWeatherInfoText(context, item);
        holder.current_weather_text.setText(weatherText);

        // Set display mode
        if (DetailUtils.isLandscape(context)) {
            holder.current_layout.setFocusable(true);
            holder.current_layout.setVisibility(View.VISIBLE);
        } else {
            holder.current_layout.setFocusable(true);
            holder.current_layout.setVisibility(View.GONE);
        }

        // The panel is made clickable only when there is a handler to notify and the item has a
        // URL. Only in that case does the spoken text end with the double-tap hint.
        if (handler != null && !TextUtils.isEmpty(item.getUrl())) {
            holder.current_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pressed state is cleared before sending. The message carries
                    // EVENT_CLICK_CURRENT_CITY with arg1 0 and the item URL as obj, for the
                    // handler to act on.
                    v.setPressed(false);
                    Message msg = Message.obtain();
                    msg.what = ViewDecoConstants.EVENT_CLICK_CURRENT_CITY;
                    msg.arg1 = 0;
                    msg.obj = item.getUrl();
                    handler.sendMessage(msg);
                }
            });

            String cityVoice = getTTSMainInfo(context, holder, item, true);
            holder.current_layout.setContentDescription(cityVoice);

            // The clock's content description changes as time passes, so the spoken text is
            // rebuilt on every time change to stay in step with the shown time.
            holder.date_info.setOnTimeChangedListener(new WeatherTextClock.OnTimeChangedListener() {
                @Override
                public void onTimeChanged() {
                    String cityVoice = getTTSMainInfo(context, holder, item, true);
                    holder.current_layout.setContentDescription(cityVoice);
                }
            });
        } else {
            String cityVoice = getTTSMainInfo(context, holder, item, false);
            holder.current_layout.setContentDescription(cityVoice);

            holder.date_info.setOnTimeChangedListener(new WeatherTextClock.OnTimeChangedListener() {
                @Override
                public void onTimeChanged() {
                    String cityVoice = getTTSMainInfo(context, holder, item, false);
                    holder.current_layout.setContentDescription(cityVoice);
                }
            });
        }
        return root;
    }

    /**
     * Builds the spoken text from what modifyView has already put into the views, so it must run
     * after those views are filled. Each part ends with ", ": the location label for the current
     * location, then the city, the date, the current temperature, the weather text, the index
     * text, and finally the double-tap hint when clickable.
     */
    private String getTTSMainInfo(Context context, ViewHolder holder, WeatherInfo item, boolean isClickable) {
        StringBuffer cityVoice = new StringBuffer();

        if (item.isCurrentLocation()) {
            cityVoice.append(context.getString(R.string.dialog_title_gps_info) + ", ");
        }

        cityVoice.append(holder.current_city_name.getText() + ", ");
        cityVoice.append(holder.date_info.getContentDescription() + ", ");
        // A hidden current temperature holds no value for this item, so it is not spoken.
        if (holder.current_temper.getVisibility() == View.VISIBLE) {
            cityVoice.append(context.getResources().getString(R.string.current_tmep_tts));
            cityVoice.append(holder.current_temper.getText() + ", ");
        }
        cityVoice.append(holder.current_weather_text.getText() + ", ");

        // On Japanese devices with a top life index, its title is spoken before the index line's
        // text. For the feels-like variant, the line's text is spoken as it is. In every other
        // case the index line is left out.
        LifeIndexInfo topIndex = DeviceUtil.isJPN() ? item.getTopLifeIndexInfo() : null;
        if (topIndex != null) {
            String lifeIndexTitle = AppResourceUtil.getLifeIndexTitle(context, topIndex.getType(), item);
            cityVoice.append(lifeIndexTitle + holder.current_highest_index_text.getText() + ", ");
        } else if (VariantState.getVariant().isSupportFeelsLikeIndex()) {
            cityVoice.append(holder.current_highest_index_text.getText() + ", ");
        }

        if (isClickable) {
            cityVoice.append(context.getResources().getString(R.string.double_tap_to_go_to_website_tts));
        }

        return cityVoice.toString();
    }

    /**
     * Keeps the scroll content's current left, right and bottom padding and recomputes only the
     * top-side offsets. In portrait the top padding and sticky bottom come from
     * detail_scroll_length, and the sticky top and scroll-view top margin from
     * detail_weather_info_guide_height. In landscape all four are zero and the panel is shown.
     */
    @Override
    public void onConfigurationChanged(View root, Configuration newConfig) {
        final ViewHolder holder = (ViewHolder) root.getTag(R.id.detail_info_frag_current_land_layout);
        if (holder == null) {
            return;
        }

        int paddingLeft = holder.weather_info_scroll_content.getPaddingLeft();
        int paddingRight = holder.weather_info_scroll_content.getPaddingRight();
        int paddingBottom = holder.weather_info_scroll_content.getPaddingBottom();

        int paddingTop = root.getContext().getResources().getDimensionPixelSize(R.dimen.detail_scroll_length);
        int stickyTop = root.getContext().getResources().getDimensionPixelSize(R.dimen.detail_weather_info_guide_height);
        int stickyBottom = root.getContext().getResources().getDimensionPixelSize(R.dimen.detail_scroll_length);

        // The cast relies on the scroll view's parent supplying margin-capable layout params. The
        // top margin is changed in place and takes effect through setLayoutParams below.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.weather_info_scrollview.getLayoutParams();
        params.topMargin = root.getContext().getResources().getDimensionPixelSize(R.dimen.detail_weather_info_guide_height);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            holder.current_layout.setFocusable(true);
            holder.current_layout.setVisibility(View.VISIBLE);
            paddingTop = 0;
            stickyTop = 0;
            stickyBottom = 0;
            params.topMargin = 0;
        } else {
            // In portrait the panel is both hidden and non-focusable, so keyboard and
            // accessibility focus skip it.
            holder.current_layout.setFocusable(false);
            holder.current_layout.setVisibility(View.GONE);
        }

        holder.weather_info_scrollview.setLayoutParams(params);
        holder.weather_info_scrollview.setStickyTop(stickyTop);
        holder.weather_info_scrollview.setStickyBottom(stickyBottom);
        // The top effect offset always follows the sticky bottom value, so it too becomes zero in
        // landscape.
        holder.weather_info_scrollview.setTopEffectOffset(stickyBottom);
        holder.weather_info_scroll_content.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    @Override
    public void initScroll(View root, int scrollOffset) {
        // Do Nothing.
    }

    @Override
    public void onScroll(View root, int offset, WeatherDragHelper helper) {
        // Do Nothing.
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void setScrollState(View root, Handler handler, WeatherDragHelper helper) {
        // Do Nothing.
    }

    /**
     * Acts only when the weather image currently holds an AnimationDrawable; static icons and
     * unknown action values are ignored. Called from animate after the entrance and usable
     * directly from outside.
     */
    @Override
    public void doAction(View root, int action) {
        if (root != null) {
            ViewHolder holder = (ViewHolder) root.getTag(R.id.detail_info_frag_current_land_layout);
            if (holder != null && holder.current_weather_img.getDrawable() instanceof AnimationDrawable) {
                switch (action) {
                    case ViewDecoConstants.ACTION_START_ANIMATION: {
                        AnimationDrawable animationDrawable = (AnimationDrawable) holder.current_weather_img.getDrawable();
                        animationDrawable.start();
                        break;
                    }
                    case ViewDecoConstants.ACTION_STOP_ANIMATION: {
                        AnimationDrawable animationDrawable = (AnimationDrawable) holder.current_weather_img.getDrawable();
                        animationDrawable.stop();
                        // After stop, setVisible with restart true rewinds the drawable to its
                        // first frame, so the icon rests on frame one rather than wherever it
                        // stopped.
                        animationDrawable.setVisible(true, true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Animates three groups one after another, 100 ms apart. Each starts transparent and 200 px
     * lower, then fades in and slides up over 666 ms with the SineInOut80 curve. The city goes
     * first, then the weather block with its text, then the scroll view. The index line joins the
     * second group only when it is visible.
     */
    @Override
    public long animate(final View root, long delay, int event) {
        ViewHolder holder = (ViewHolder) root.getTag(R.id.detail_info_frag_current_land_layout);
        if (holder != null) {
            Interpolator interpolator = new SineInOut80();

            holder.current_city_layout.setAlpha(0.0f);
            holder.current_city_layout.setTranslationY(200f);
            holder.current_city_layout.animate().setStartDelay(delay)
                    .alpha(1.0f)
                    .translationY(0f)
                    .setInterpolator(interpolator)
                    .setDuration(666);

            // Adding 100 to the passed-in delay staggers the next group after the city. The
            // running delay is what the method returns.
            delay += 100;
            holder.current_weather_layout.setAlpha(0.0f);
            holder.current_weather_layout.setTranslationY(200f);
            holder.current_weather_text.setAlpha(0.0f);
            holder.current_weather_text.setTranslationY(200f);
            holder.current_weather_layout.animate().setStartDelay(delay)
                    .alpha(1.0f)
                    .translationY(0f)
                    .setInterpolator(interpolator)
                    .setDuration(666);
            holder.current_weather_text.animate().setStartDelay(delay)
                    .alpha(1.0f)
                    .translationY(0f)
                    .setInterpolator(interpolator)
                    .setDuration(666);

            if (holder.current_highest_index_layout.getVisibility() == View.VISIBLE) {
                holder.current_highest_index_layout.setAlpha(0.0f);
                holder.current_highest_index_layout.setTranslationY(200f);
                holder.current_highest_index_layout.animate().setStartDelay(delay)
                        .alpha(1.0f)
                        .translationY(0f)
                        .setInterpolator(interpolator)
                        .setDuration(666);
            }

            delay += 100;
            holder.weather_info_scrollview.setAlpha(0.0f);
            holder.weather_info_scrollview.setTranslationY(200f);
            holder.weather_info_scrollview.animate().setStartDelay(delay)
                    .alpha(1.0f)
                    .translationY(0f)
                    .setInterpolator(interpolator)
                    .setDuration(666);

            // Start the weather icon animation once the entrance animation has finished
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    doAction(root, ViewDecoConstants.ACTION_START_ANIMATION);
                }
            }, 666 + delay);
        }

        // Returns the start delay of the last group. With a starting delay of 0 the groups begin
        // at 0, 100 and 200 ms, 200 is returned, and the icon animation is posted for 866 ms, when
        // the scroll view finishes.
        return delay;
    }

    /**
     * Cancels running entrance animations and puts views in their final state. It returns false
     * only when the root has no holder.
     */
    @Override
    public boolean abortAnimation(View root, int event) {
        ViewHolder holder = (ViewHolder) root.getTag(R.id.detail_info_frag_current_land_layout);
        if (holder == null) {
            return false;
        }

        // For the expand event, each group animate moved is snapped to full alpha and zero
        // translation; the index line is included only when visible.
        if (event == ViewDecoConstants.ACTION_MODE_CHANGE_EXPAND) {
            holder.current_city_layout.animate().cancel();
            holder.current_city_layout.setTranslationY(0f);
            holder.current_city_layout.setAlpha(1.0f);
            holder.current_weather_layout.animate().cancel();
            holder.current_weather_layout.setTranslationY(0f);
            holder.current_weather_layout.setAlpha(1.0f);
            holder.current_weather_text.animate().cancel();
            holder.current_weather_text.setTranslationY(0f);
            holder.current_weather_text.setAlpha(1.0f);

            if (holder.current_highest_index_layout.getVisibility() == View.VISIBLE) {
                holder.current_highest_index_layout.animate().cancel();
                holder.current_highest_index_layout.setTranslationY(0f);
                holder.current_highest_index_layout.setAlpha(1.0f);
            }
        } else {
            // For any other event, only the whole panel is canceled and made opaque. Reading its
            // translation back and setting it again keeps the panel where the cancel left it
            // rather than resetting it to zero.
            holder.current_layout.animate().cancel();
            holder.current_layout.setAlpha(1.0f);
            float translationY = holder.current_layout.getTranslationY();
            holder.current_layout.setTranslationY(translationY);
        }

        // The scroll view is snapped back for every event, since animate always moves it.
        holder.weather_info_scrollview.animate().cancel();
        holder.weather_info_scrollview.setTranslationY(0f);
        holder.weather_info_scrollview.setAlpha(1.0f);

        return true;
    }

    /**
     * Holds the view references resolved once in createView, so modifyView,
     * onConfigurationChanged, doAction, animate and abortAnimation can use them without repeated
     * view lookups.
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

        LinearLayout current_city_layout_inner;
        ViewGroup current_city_layout;
        LinearLayout current_date_layout;
        LinearLayout current_weather_layout;
        LinearLayout current_highest_index_layout;
        ImageView current_highest_index_icon;
        TextView current_highest_index_text;
    }
}
