/*
 * Builds and fills an hourly forecast section: a horizontally scrolling temperature line graph
 * above a row of per-hour cells showing icon, time and optional rain data. The variant flag
 * isSupportCurrentTemp picks either one graph of current temperatures or a pair of high and low
 * graphs, and every method branches on it again, so it must not change between calls for the same
 * view. Calls run in order: addView inflates the section, createView finds its views and stores a
 * ViewHolder as a tag, then modifyView, doAction and setScrollState read that tag back. A single
 * shared instance serves every view.
 */
package com.samsung.android.weather.app.detail.viewdeco;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.common.utils.AppResourceUtil;
import com.samsung.android.weather.app.common.utils.TTSinfo;
import com.samsung.android.weather.common.base.info.HourlyInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.ResourceUtil;
import com.samsung.android.weather.common.base.utils.Util;
import com.samsung.android.weather.common.base.utils.VariantState;
import com.samsung.android.weather.common.view.LineGraphView;

import java.util.Formatter;
import java.util.List;

public class WeatherHourlyGraphViewDeco extends AbsWeatherGraphViewDeco<WeatherInfo>{

    /**
     * volatile makes a thread that sees a non-null value also see a fully constructed object,
     * which the unlocked first check in getInstance relies on.
     */
    private static volatile WeatherHourlyGraphViewDeco mInstance = null;

    /**
     * Private so that instances come only from getInstance.
     */
    private WeatherHourlyGraphViewDeco() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both passed the outer check from each creating one.
     */
    public static IReorderableViewDeco<WeatherInfo> getInstance() {
        if (mInstance == null) {
            synchronized (WeatherHourlyGraphViewDeco.class) {
                if (mInstance == null) {
                    mInstance = new WeatherHourlyGraphViewDeco();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void addView(View v) {
        ViewGroup root = (ViewGroup) v.findViewById(R.id.detail_info_frag_scrollview_content);
        // Inflating with a null parent ignores the layout_* attributes on the inflated root, so
        // root.addView gives the child the container's default layout params.
        View child = LayoutInflater.from(v.getContext()).inflate(R.layout.detail_info_frag_hourly, null);
        root.addView(child);
    }

    @Override
    public View createView(View v, int type) {

        ViewHolder holder = new ViewHolder();

        // graph
        holder.hourly_scrollview = v.findViewById(R.id.detail_info_frag_hourly_graph_scrollview);
        holder.hourly_content_layout = v.findViewById(R.id.detail_info_frag_hourly_content_layout);

        if (VariantState.getVariant().isSupportCurrentTemp()) {
            holder.hourly_graph = v.findViewById(R.id.detail_info_frag_hourly_graph);
            holder.hourly_graph.setVisibility(View.VISIBLE);

            // the reorder popup gets the reorder view
            switch (type) {
                case ViewDecoConstants.TYPE_REORDER_POPUP:
                    holder.hourly_info_view_id = R.layout.reorder_view_graph_1line;
                    break;
                default:
                    holder.hourly_info_view_id = R.layout.detail_info_view_graph_1line;
                    break;
            }
        } else {
            // In the two-graph mode the scroll view height comes from a dimension; a value of zero
            // or less keeps the height set in XML.
            int hourlyGraphLayoutHeight = v.getResources().getDimensionPixelSize(R.dimen.detail_graph_hourly_2line_height);
            if (hourlyGraphLayoutHeight > 0) {
                ViewGroup.LayoutParams param = holder.hourly_scrollview.getLayoutParams();
                param.height = hourlyGraphLayoutHeight;
                holder.hourly_scrollview.setLayoutParams(param);
            }
            holder.hourly_graph_high_low_layout = v.findViewById(R.id.detail_info_frag_hourly_high_low_graph_layout);
            holder.hourly_graph_high = v.findViewById(R.id.detail_info_frag_hourly_graph_high);
            holder.hourly_graph_low = v.findViewById(R.id.detail_info_frag_hourly_graph_low);
            holder.hourly_graph_high_low_layout.setVisibility(View.VISIBLE);

            switch (type) {
                case ViewDecoConstants.TYPE_REORDER_POPUP:
                    holder.hourly_info_view_id = R.layout.reorder_view_graph_2line;
                    break;
                default:
                    holder.hourly_info_view_id = R.layout.detail_info_view_graph_2line;
                    break;
            }
        }

        // The holder is stored under the hourly_content id key; modifyView,
        // onConfigurationChanged, doAction and setScrollState fetch it with the same key.
        holder.hourly_info_layout = v.findViewById(R.id.detail_info_frag_hourly_info_layout);

        v.setTag(R.id.detail_info_frag_hourly_content, holder);

        return v;
    }

    @Override
    public void setPosition(View v, int position) {
        if (position == 0) {
            v.findViewById(R.id.detail_info_frag_hourly_content_gap).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.detail_info_frag_hourly_content_gap).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View modifyView(View v, final WeatherInfo info, final Handler evtHandler) {
        if (info == null) {
            SLog.d("", "sFHI info invalid");
        } else {
            ViewHolder holder = (ViewHolder) v.getTag(R.id.detail_info_frag_hourly_content);
            SLog.d("", "holder :" + holder);
            Context context = v.getContext();
            int tempScale = getTempScale(context);
            setForecastHourlyInfo(context, holder, info, tempScale, evtHandler);
            setHourlyGraphData(holder, info, tempScale);
        }
        return v;
    }

    @Override
    public void onConfigurationChanged(View v, Configuration newConfig) {
        ViewHolder holder = (ViewHolder) v.getTag(R.id.detail_info_frag_hourly_content);
        if (holder == null) {
            SLog.d("", "ViewHolder is null!!");
        }
    }

    /**
     * Each hourly entry is converted from Celsius to the chosen scale and rounded, one value per
     * list index, so graph point i lines up with cell i built from the same list. The unit is the
     * degree sign.
     */
    private void setHourlyGraphData(ViewHolder holder, WeatherInfo info, int tempscale) {
        if (info != null) {
            int hourInfoSize = info.getHourlyInfoList().size();

            if (VariantState.getVariant().isSupportCurrentTemp()) {
                int[] temp = new int[hourInfoSize];
                for (int i = 0 ; i < hourInfoSize ; i++) {
                    temp[i] = Util.convertTempScaleRound(Util.SCALE_CELSIUS, tempscale ,info.getHourlyInfoList().get(i).getCurrentTemp());
                }
                holder.hourly_graph.setValues(temp);
                holder.hourly_graph.setUnit("\u00b0");
            } else {
                int[] tempHigh = new int[hourInfoSize];
                int[] tempLow = new int[hourInfoSize];
                for (int i = 0 ; i < hourInfoSize ; i++) {
                    tempHigh[i] = Util.convertTempScaleRound(Util.SCALE_CELSIUS, tempscale ,info.getHourlyInfoList().get(i).getHighTemp());
                    tempLow[i] = Util.convertTempScaleRound(Util.SCALE_CELSIUS, tempscale ,info.getHourlyInfoList().get(i).getLowTemp());
                }
                holder.hourly_graph_high.setValues(tempHigh);
                holder.hourly_graph_low.setValues(tempLow);
                holder.hourly_graph_high.setUnit("\u00b0");
                holder.hourly_graph_low.setUnit("\u00b0");
            }
        }
    }

    /**
     * Rebuilds the whole cell row from the hourly list; removeAllViews first keeps repeated calls
     * from appending a second set of cells. An empty list leaves the row empty.
     */
    private void setForecastHourlyInfo(Context context, ViewHolder holder, WeatherInfo info, int tempScale, Handler handler) {
        List<HourlyInfo> hourInfoList = info.getHourlyInfoList();
        int size = hourInfoList.size();

        holder.hourly_info_layout.removeAllViews();

        for (int index = 0; index < size; index++) {

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);

            // With a positive gap dimension, each cell is as wide as one graph gap minus a
            // divider, so cell plus divider spans one point spacing; for example a gap of 120 px
            // with a 2 px divider gives 118 px. Otherwise width 0 with weight 1 splits the row
            // evenly.
            if (context.getResources().getDimensionPixelSize(R.dimen.detail_graph_gap_width) > 0) {
                int gapWidth;
                if (VariantState.getVariant().isSupportCurrentTemp()) {
                    gapWidth = holder.hourly_graph.getGapWidth();
                } else {
                    gapWidth = holder.hourly_graph_high.getGapWidth();
                }
                int width = gapWidth - context.getResources().getDimensionPixelOffset(R.dimen.detail_graph_divider_width);
                layoutParams.width = width;
            } else {
                layoutParams.weight = 1f;
            }

            final View v;
            if (VariantState.getVariant().isSupportCurrentTemp()) {
                // The row is empty on the first pass after removeAllViews, so dividers go only
                // before the second and later cells: n cells get n - 1 dividers.
                if (holder.hourly_info_layout.getChildCount() != 0) {
                    holder.hourly_info_layout.addView(createDivider(context, 19, 17));
                }
                v = create1LineInfoView(context, holder.hourly_info_view_id);
                v.setLayoutParams(layoutParams);
            } else {
                if (holder.hourly_info_layout.getChildCount() != 0) {
                    holder.hourly_info_layout.addView(createDivider(context, 15, 11));
                }
                v = create2LineInfoView(context, holder.hourly_info_view_id);
                v.setLayoutParams(layoutParams);
            }
            // The cell view created above carries its InfoViewHolder as its plain tag.
            final InfoViewHolder infoHolder = (InfoViewHolder) v.getTag();

            final HourlyInfo hourlyInfo = hourInfoList.get(index);
            infoHolder.info_image.setImageResource(
                    AppResourceUtil.getWeatherInfoIcon(context, 2,
                            hourlyInfo.getIconNum(), hourlyInfo.isDay()));
            // Passing the same start and end with FORMAT_SHOW_TIME formats a single time of day,
            // in the forecast's own time zone rather than the device zone.
            String formatDate = DateUtils.formatDateRange(context, new Formatter(DeviceUtil.getDefaultLocale()),
                    hourlyInfo.getTime(), hourlyInfo.getTime(),
                    DateUtils.FORMAT_SHOW_TIME, info.getTimeZone()).toString();

            //for RTLLocale
            if (TextUtils.getLayoutDirectionFromLocale(DeviceUtil.getLocale(context)) == View.LAYOUT_DIRECTION_RTL) {
                // For these three languages under an RTL layout, the time text is laid out left to
                // right.
                if (DeviceUtil.checkLanguage(context, "iw", "fa", "ur")) {
                    infoHolder.info_text.setTextDirection(View.TEXT_DIRECTION_LTR);
                }
            }
            infoHolder.info_text.setText(formatDate);


            if (VariantState.getVariant().isSupportRainProbability()) {
                infoHolder.sub_info_layout.setVisibility(View.VISIBLE);
                // The drawable level is the probability plus one, so 0% gives level 1 and 40%
                // gives level 41. Alpha is 0.5 for a zero probability and 0.8 otherwise.
                infoHolder.sub_info_image.setImageLevel(hourlyInfo.getRainProbability() + 1);
                infoHolder.sub_info_layout.setAlpha(hourlyInfo.getRainProbability() == 0 ? 0.5f : 0.8f);
                infoHolder.sub_info_text.setText(String.format("%d", hourlyInfo.getRainProbability()) + "%");

                // The precipitation amount in mm appears only when the device check reports KOR or
                // JPN; elsewhere that text is hidden.
                if (DeviceUtil.isKOR() || DeviceUtil.isJPN()) {
                    infoHolder.sub_info_text_prec.setVisibility(View.VISIBLE);
                    infoHolder.sub_info_text_prec.setAlpha(hourlyInfo.getRainPrecipitation() == 0 ? 0.5f : 0.8f);
                    infoHolder.sub_info_text_prec.setText(String.format("%d", hourlyInfo.getRainPrecipitation()) + "mm");
                } else {
                    infoHolder.sub_info_text_prec.setVisibility(View.GONE);
                }
            }

            // A final copy of the loop index for the anonymous listener. A listener is attached
            // only when a handler exists and the hour has a non-empty URL.
            final int eventId = index;
            if (handler != null && !TextUtils.isEmpty(hourlyInfo.getUrl())) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setPressed(false);
                        // The handler receives EVENT_CLICK_HOURLY with the cell index in arg1 and
                        // the hour's URL in obj.
                        Message msg = Message.obtain();
                        msg.what = ViewDecoConstants.EVENT_CLICK_HOURLY;
                        msg.arg1 = eventId;
                        msg.obj = hourlyInfo.getUrl();
                        handler.sendMessage(msg);
                    }
                });
            }

            // If the current temperature converts to the NO_TEMPERATURE sentinel, the spoken
            // description uses the high and low temperatures instead. Setting a click listener
            // makes a view clickable, so cells with a URL report isClickable as true here.
            int temp = Util.convertTempScaleRound(Util.SCALE_CELSIUS, tempScale, hourlyInfo.getCurrentTemp());
            if (Util.NO_TEMPERATURE == temp) {
                int highTemp = Util.convertTempScaleRound(Util.SCALE_CELSIUS, tempScale, hourlyInfo.getHighTemp());
                int lowTemp = Util.convertTempScaleRound(Util.SCALE_CELSIUS, tempScale, hourlyInfo.getLowTemp());
                v.setContentDescription(TTSinfo.getHourlyListTTS(
                        context,
                        formatDate,
                        highTemp,
                        lowTemp,
                        ResourceUtil.getWeatherHourlyText(context, hourlyInfo),
                        "",
                        v.isClickable()));
            } else {
                // Reuses the rain text set on the cell above; when rain probability is not
                // supported, this is whatever text the cell layout already holds.
                CharSequence popInfoDescription = infoHolder.sub_info_text.getText();
                int rainPrecValue;
                if (DeviceUtil.isKOR() || DeviceUtil.isJPN()) {
                    rainPrecValue = hourlyInfo.getRainPrecipitation();
                } else {
                    // -1 is passed for the precipitation value outside the KOR and JPN device
                    // checks.
                    rainPrecValue = -1;
                }
                v.setContentDescription(TTSinfo.getHourlyListTTS(
                        context,
                        formatDate,
                        temp,
                        ResourceUtil.getWeatherHourlyText(context, hourlyInfo),
                        popInfoDescription,
                        rainPrecValue,
                        v.isClickable()));
            }
            // Added after its divider, so the row runs cell, divider, cell and so on.
            holder.hourly_info_layout.addView(v);
        }
    }

    @Override
    public void doAction(View v, int action) {
        if (v != null) {
            ViewHolder vh = (ViewHolder) v.getTag(R.id.detail_info_frag_hourly_content);
            if (vh != null) {
                // 1: init, 2: start, 3: stop, 4: force draw
                switch (action) {
                    case ViewDecoConstants.ACTION_INIT_ANIMATION:
                        initGraph(vh);
                        break;
                    case ViewDecoConstants.ACTION_START_ANIMATION:
                        startGraph(vh);
                        break;
                    case ViewDecoConstants.ACTION_STOP_ANIMATION:
                        stopGraph(vh);
                        break;
                    case ViewDecoConstants.ACTION_ABORT_ANIMATION:
                        forceDrawGraph(vh);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public long animate(final View v, long delay, int type) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                doAction(v, ViewDecoConstants.ACTION_START_ANIMATION);
            }
        }, delay);
        return delay;
    }

    @Override
    public boolean abortAnimation(View v, int type) {
        return true;
    }

    @Override
    public void initScroll(View v, int scroll) {

    }

    @Override
    public void onScroll(View v, int newScroll, WeatherDragHelper helper) {

    }

    @Override
    public void setScrollState(View v, Handler handler, WeatherDragHelper helper) {
        ViewHolder holder = (ViewHolder) v.getTag(R.id.detail_info_frag_hourly_content);
        if (holder != null && !DeviceUtil.isTablet()) {
            int scrollRange = v.getResources().getDimensionPixelSize(R.dimen.detail_graph_hourly_scroll_length);
            if (!VariantState.getVariant().isSupportCurrentTemp()) {
                scrollRange = v.getResources().getDimensionPixelSize(R.dimen.detail_graph_daily_scroll_length);
            }
            helper.addState(holder.hourly_content_layout)
                    .setTarget(holder.hourly_content_layout)
                    .setDelta(0, -scrollRange)
                    .setUseInterpolator(false)
                    .setReverse(true)
                    .setTotalRange(scrollRange);
            holder.hourly_content_layout.setTranslationY(-scrollRange);
        }
    }

    /**
     * Resets one graph or both, following the same variant flag as createView.
     */
    private void initGraph(ViewHolder holder) {
        if (VariantState.getVariant().isSupportCurrentTemp()) {
            holder.hourly_graph.initGraph();
        } else {
            holder.hourly_graph_high.initGraph();
            holder.hourly_graph_low.initGraph();
        }
    }

    /**
     * Starts drawing on one graph or on both the high and low graphs.
     */
    private void startGraph(ViewHolder holder) {
        if (VariantState.getVariant().isSupportCurrentTemp()) {
            holder.hourly_graph.startGraph();
        } else {
            holder.hourly_graph_high.startGraph();
            holder.hourly_graph_low.startGraph();
        }
    }

    /**
     * Draws one graph or both right away through forceDrawGraph.
     */
    private void forceDrawGraph(ViewHolder holder) {
        if (VariantState.getVariant().isSupportCurrentTemp()) {
            holder.hourly_graph.forceDrawGraph();
        } else {
            holder.hourly_graph_high.forceDrawGraph();
            holder.hourly_graph_low.forceDrawGraph();
        }
    }

    /**
     * Hides one graph or both through hideGraph.
     */
    private void stopGraph(ViewHolder holder) {
        if (VariantState.getVariant().isSupportCurrentTemp()) {
            holder.hourly_graph.hideGraph();
        } else {
            holder.hourly_graph_high.hideGraph();
            holder.hourly_graph_low.hideGraph();
        }
    }

    /**
     * With one graph only hourly_graph is set; with two, the high, low and high_low_layout fields
     * are set instead, and the fields of the other mode stay null.
     */
    static class ViewHolder {
        public FrameLayout hourly_scrollview;
        public FrameLayout hourly_content_layout;
        public LineGraphView hourly_graph;
        public LineGraphView hourly_graph_high;
        public LineGraphView hourly_graph_low;
        public LinearLayout hourly_info_layout;
        public FrameLayout hourly_graph_high_low_layout;
        /**
         * Layout resource id inflated for each hourly cell, chosen in createView by variant and
         * view type.
         */
        public int hourly_info_view_id;

    }

}
