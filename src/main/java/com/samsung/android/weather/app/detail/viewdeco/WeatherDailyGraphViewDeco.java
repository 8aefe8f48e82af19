/*
 * Builds and fills the daily forecast section of a detail screen: a row of day cells under two
 * line graphs, one for high and one for low temperatures. addView inflates the section into the
 * scroll content. createView looks up its child views and stores them in a ViewHolder tagged on
 * the parent. modifyView, doAction, animate and setScrollState read that tag back and skip their
 * work when it is missing, so createView must run before them. modifyView converts each day's
 * Celsius values to the user's scale, rebuilds the cells and gives the same values to both graphs.
 */
package com.samsung.android.weather.app.detail.viewdeco;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.common.utils.AppResourceUtil;
import com.samsung.android.weather.app.common.utils.TTSinfo;
import com.samsung.android.weather.app.detail.DetailUtils;
import com.samsung.android.weather.common.base.info.DailyInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.ResourceUtil;
import com.samsung.android.weather.common.base.utils.Util;
import com.samsung.android.weather.common.base.utils.VariantState;
import com.samsung.android.weather.common.base.utils.WeatherDateUtil;
import com.samsung.android.weather.common.view.LineGraphView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * One shared instance serves every parent view; per-screen state lives only in the ViewHolder tag
 * on each parent, never in fields.
 */
public class WeatherDailyGraphViewDeco extends AbsWeatherGraphViewDeco<WeatherInfo> {


    /**
     * The field is volatile so that a thread passing the unlocked null check in getInstance sees a
     * fully constructed object.
     */
    private static volatile WeatherDailyGraphViewDeco mInstance = null;

    WeatherDailyGraphViewDeco() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from creating two instances.
     */
    public static IReorderableViewDeco<WeatherInfo> getInstance() {
        if (mInstance == null) {
            synchronized (WeatherDailyGraphViewDeco.class) {
                if (mInstance == null) {
                    mInstance = new WeatherDailyGraphViewDeco();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void addView(View parentView) {

        ViewGroup parent = (ViewGroup) parentView.findViewById(R.id.detail_info_frag_scrollview_content);
        // Inflating with a null root ignores the layout's root layout_ attributes, and addView
        // then appends the section as the last child of the scroll content.
        View content = LayoutInflater.from(parentView.getContext()).inflate(R.layout.detail_info_frag_daily, null);
        parent.addView(content);
    }

    @Override
    public View createView(View parent, int templateType) {

        // Views are looked up once here and cached, so later updates avoid repeated findViewById
        // calls.
        ViewHolder holder = new ViewHolder();
        holder.daily_scrollview = (FrameLayout) parent.findViewById(R.id.detail_info_frag_daily_graph_scrollview);
        holder.daily_content_layout = (FrameLayout) parent.findViewById(R.id.detail_info_frag_daily_content_layout);
        holder.daily_graph_layout = (FrameLayout) parent.findViewById(R.id.detail_info_frag_daily_graph_layout);
        holder.daily_graph_high = (LineGraphView) parent.findViewById(R.id.detail_info_frag_daily_graph_high);
        holder.daily_graph_low = (LineGraphView) parent.findViewById(R.id.detail_info_frag_daily_graph_low);
        holder.daily_info_layout = (LinearLayout) parent.findViewById(R.id.detail_info_frag_daily_info_layout);
        holder.yesterday_temp = (TextView) parent.findViewById(R.id.detail_info_frag_daily_graph_title_yesterday);

        // The reorder popup uses its own cell layout and every other template uses the detail one;
        // the chosen id is what setForecastDailyInfo inflates for each day.
        switch (templateType) {
            case ViewDecoConstants.TYPE_REORDER_POPUP:
                holder.daily_info_view_id = R.layout.reorder_view_graph_2line;
                break;
            default:
                holder.daily_info_view_id = R.layout.detail_info_view_graph_2line;
                break;
        }

        // The tag key is specific to this section, so holders that other sections store on the
        // same parent do not collide with it.
        parent.setTag(R.id.detail_info_frag_daily_content, holder);

        return parent;
    }

    @Override
    public void setPosition(View parent, int position) {

        // The first section shows no top gap, and any later position shows the gap that separates
        // it from the section above.
        if (position == 0) {
            parent.findViewById(R.id.detail_info_frag_daily_content_gap)
                    .setVisibility(View.GONE);
        } else {
            parent.findViewById(R.id.detail_info_frag_daily_content_gap)
                    .setVisibility(View.VISIBLE);
        }
    }


    @Override
    public View modifyView(View parent, WeatherInfo info, Handler handler) {

        if (info == null) {
            // Null info is only logged, and the parent is returned unchanged.
            SLog.d("", "sFHI info invalid");
        } else {
            ViewHolder holder = (ViewHolder) parent.getTag(R.id.detail_info_frag_daily_content);
            if (holder != null) {
                Context context = parent.getContext();
                // Every temperature in the info is stored in Celsius and is converted to this
                // scale before it is shown or spoken.
                int tempscale = super.getTempScale(context);

                // The yesterday line is only updated on these two variants. It is shown only when
                // both values are there.
                if (DeviceUtil.isCMA() || DeviceUtil.isWCN()) {

                    if (info.getYesterdayHighTemp() != Util.NO_TEMPERATURE && info.getYesterdayLowTemp() != Util.NO_TEMPERATURE) {

                        holder.yesterday_temp.setVisibility(View.VISIBLE);

                        int high = Util.convertTempScaleRound(Util.SCALE_CELSIUS, tempscale, info.getYesterdayHighTemp());
                        int low = Util.convertTempScaleRound(Util.SCALE_CELSIUS, tempscale, info.getYesterdayLowTemp());

                        // For example, a high of 21 and a low of 14 produce the yesterday string
                        // followed by ": 21°/14°".
                        holder.yesterday_temp.setText(context.getString(R.string.yesterday) + ": " + high + "\u00B0/" + low + "\u00B0");
                    } else {
                        holder.yesterday_temp.setVisibility(View.GONE);
                    }
                }
                // Both calls read the same daily list, so cell f and point f of each graph
                // describe the same day.
                setForecastDailyInfo(context, holder, info, tempscale, handler);
                setDailyGraphData(holder, info, tempscale);
            }
        }
        return parent;
    }


    @Override
    public void onConfigurationChanged(View parent, Configuration newConfig) {

        // Apart from checking for the holder, a configuration change does nothing here.
        ViewHolder holder = (ViewHolder) parent.getTag(R.id.detail_info_frag_daily_content);
        if (holder == null) {
            SLog.d("", "ViewHolder is null!!");
            return;
        }


    }


    private void setDailyGraphData(ViewHolder holder, WeatherInfo info, int tempscale) {

        if (info != null) {
            // The arrays match the daily list in length, so an empty list gives both graphs empty
            // value arrays.
            final int FORECAST_LIST_SIZE = info.getDailyInfoList().size();
            int[] high = new int[FORECAST_LIST_SIZE];
            int[] low = new int[FORECAST_LIST_SIZE];

            for (int f = 0; f < FORECAST_LIST_SIZE; f++) {
                high[f] = Util.convertTempScaleRound(Util.SCALE_CELSIUS, tempscale, info.getDailyInfoList().get(f).getHighTemp());
                low[f] = Util.convertTempScaleRound(Util.SCALE_CELSIUS, tempscale, info.getDailyInfoList().get(f).getLowTemp());
            }

            holder.daily_graph_high.setValues(high);
            holder.daily_graph_low.setValues(low);

            // Only the degree sign is used as the unit, with no scale letter.
            holder.daily_graph_high.setUnit("\u00B0");
            holder.daily_graph_low.setUnit("\u00B0");
        }
    }

    /**
     * Rebuilds one cell per day, each holding a label, an icon, an optional rain probability, a
     * click handler and a spoken description.
     */
    private void setForecastDailyInfo(Context context, ViewHolder holder, WeatherInfo info, int tempscale, final Handler handler) {

        // The "E" pattern gives the short weekday name. The location's time zone is applied when
        // one is given; otherwise the device default is kept.
        SimpleDateFormat sdf = new SimpleDateFormat("E");
        if (!TextUtils.isEmpty(info.getTimeZone())) {
            sdf.setTimeZone(TimeZone.getTimeZone(info.getTimeZone()));
        }

        List<DailyInfo> dailyList = info.getDailyInfoList();

        final int FORECAST_LIST_SIZE = dailyList.size();

        // Clearing first means that repeated modifyView calls replace the cells instead of adding
        // a second set.
        holder.daily_info_layout.removeAllViews();

        Calendar cal;
        // The calendar uses the same zone choice as the formatter, so the spoken date and the
        // shown weekday agree.
        if (TextUtils.isEmpty(info.getTimeZone())) {
            cal = Calendar.getInstance();
        } else {
            cal = Calendar.getInstance(TimeZone.getTimeZone(info.getTimeZone()));
        }


        for (int f = 0; f < FORECAST_LIST_SIZE; f++) {

            final int eventId = f;

            // A divider goes before every cell except the first, so n days give n-1 dividers.
            if (holder.daily_info_layout.getChildCount() != 0) {
                holder.daily_info_layout.addView(createDivider(context, 15, 11));
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (LinearLayout.LayoutParams.MATCH_PARENT));

            // With a positive gap dimension, a cell plus its divider spans one graph gap; for
            // example, a 100 px gap and a 2 px divider give a 98 px cell. Otherwise weight 1
            // splits the row equally.
            if (context.getResources().getDimensionPixelSize(R.dimen.detail_graph_gap_width) > 0) {
                int width = holder.daily_graph_high.getGapWidth();
                width -= context.getResources().getDimensionPixelOffset(R.dimen.detail_graph_divider_width);
                lp.width = width;
            } else {
                lp.weight = 1;
            }

            View tempChild = create2LineInfoView(context, holder.daily_info_view_id);

            tempChild.setLayoutParams(lp);

            // The InfoViewHolder comes from the tag that create2LineInfoView sets on the view it
            // inflates.
            InfoViewHolder infoViewHolder = (InfoViewHolder) tempChild.getTag();
            final DailyInfo daily_info = dailyList.get(f);

            final String tts_date_string;

            // The calendar is moved to this day before the label is chosen, because makeTodayDate
            // reads it.
            cal.setTimeInMillis(daily_info.getTime());

            // Today's cell shows and speaks the today string; every other cell shows its weekday
            // abbreviation and speaks a date built from the calendar.
            if (DetailUtils.checkToday(daily_info.getTime(), info.getTimeZone())) {
                infoViewHolder.info_text.setText(R.string.today);
                tts_date_string = context.getString(R.string.today);
            } else {
                infoViewHolder.info_text.setText(sdf.format(daily_info.getTime()));
                tts_date_string = WeatherDateUtil.makeTodayDate(context, cal);
            }

            if (VariantState.getVariant().isSupportRainProbability()) {
                // precip.
                infoViewHolder.sub_info_layout.setVisibility(View.VISIBLE);
                // The image level is the probability plus one: 0% gives level 1 and 40% gives
                // level 41. A 0% day is drawn at alpha 0.5, and any other value at 0.8.
                infoViewHolder.sub_info_image.setImageLevel(daily_info.getProbability() + 1);
                infoViewHolder.sub_info_layout.setAlpha(daily_info.getProbability() == 0 ? 0.5f : 0.8f);
                infoViewHolder.sub_info_text.setText(String.format("%d", daily_info.getProbability()) + "%");
            }

            infoViewHolder.info_image.setImageResource(AppResourceUtil.getWeatherInfoIcon(context,
                    2, daily_info.getIconNum(), true));

            // These converted values feed only the spoken description, and they match what the
            // graphs plot.
            final int temphigh = Util.convertTempScaleRound(Util.SCALE_CELSIUS, tempscale, daily_info.getHighTemp());
            final int templow = Util.convertTempScaleRound(Util.SCALE_CELSIUS, tempscale, daily_info.getLowTemp());


            // A cell is clickable only with a handler and a non-empty url. Clicking sends
            // EVENT_CLICK_DAILY, with the day index as arg1 and the url as obj.
            if (handler != null && !TextUtils.isEmpty(daily_info.getUrl())) {
                tempChild.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // eventId and daily_info are final copies so the listener can capture
                        // them; the url is read again at click time.
                        view.setPressed(false);
                        Message msg = Message.obtain();
                        msg.what = ViewDecoConstants.EVENT_CLICK_DAILY;
                        msg.arg1 = eventId;
                        msg.obj = daily_info.getUrl();
                        handler.sendMessage(msg);
                    }
                });
            }

            // setOnClickListener marks the view clickable, so this call must stay after it for the
            // description to report a clickable cell.
            tempChild.setContentDescription(TTSinfo.getDailyListTTS(context, tts_date_string, temphigh, templow, ResourceUtil
                    .getWeatherDailyText(context, daily_info), tempChild.isClickable()));

            holder.daily_info_layout.addView(tempChild);
        }
    }

    /**
     * Each action code is applied to both graphs so they stay in step. A null parent, a missing
     * holder or an unknown code does nothing.
     */
    @Override
    public void doAction(View parent, int action) {

        if (parent != null) {

            ViewHolder holder = (ViewHolder) parent.getTag(R.id.detail_info_frag_daily_content);
            if (holder == null) {
                return;
            }

            switch (action) {
                case ViewDecoConstants.ACTION_INIT_ANIMATION:
                    initGraph(holder);
                    break;
                case ViewDecoConstants.ACTION_START_ANIMATION:
                    startGraph(holder);
                    break;
                case ViewDecoConstants.ACTION_STOP_ANIMATION:
                    stopGraph(holder);
                    break;
                case ViewDecoConstants.ACTION_ABORT_ANIMATION:
                    forceDrawGraph(holder);
                    break;
            }
        }
    }

    /**
     * The type argument is not used.
     */
    @Override
    public long animate(final View parent, long startDelayTime, int type) {

        // The start action is posted on the main looper after startDelayTime. The return value
        // is that same delay.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Going through doAction means that a parent without a holder at run time is
                // ignored.
                doAction(parent, ViewDecoConstants.ACTION_START_ANIMATION);
            }
        }, startDelayTime);

        return startDelayTime;
    }

    /**
     * Returns true and changes nothing; graphs are aborted only through ACTION_ABORT_ANIMATION in
     * doAction.
     */
    @Override
    public boolean abortAnimation(View parent, int action) {
        return true;
    }


    private void initGraph(ViewHolder holder) {
        holder.daily_graph_high.initGraph();
        holder.daily_graph_low.initGraph();
    }

    private void startGraph(ViewHolder holder) {
        holder.daily_graph_high.startGraph();
        holder.daily_graph_low.startGraph();
    }

    private void forceDrawGraph(ViewHolder holder) {
        holder.daily_graph_high.forceDrawGraph();
        holder.daily_graph_low.forceDrawGraph();
    }

    /**
     * The stop action hides both graphs rather than pausing them.
     */
    private void stopGraph(ViewHolder holder) {
        holder.daily_graph_high.hideGraph();
        holder.daily_graph_low.hideGraph();
    }

    @Override
    public void setScrollState(final View parent, final Handler handler, WeatherDragHelper dragHelper) {
        ViewHolder holder = (ViewHolder) parent.getTag(R.id.detail_info_frag_daily_content);
        if (holder != null) {
            // On tablets nothing is registered and the content keeps its normal position.
            if (!DeviceUtil.isTablet()) {
                int range = parent.getResources().getDimensionPixelSize(R.dimen.detail_graph_daily_scroll_length);

                // The drag helper moves the content layout over a vertical range of range pixels,
                // without an interpolator and in reverse.
                dragHelper.addState(holder.daily_content_layout)
                        .setTarget(holder.daily_content_layout)
                        .setDelta(0, -range)
                        .setUseInterpolator(false)
                        .setReverse(true)
                        .setTotalRange(range);
                // The content starts shifted up by the full range, so with a range of 120 px it
                // begins at translationY -120 before any drag.
                holder.daily_content_layout.setTranslationY(-range);
            }
        }
    }

    /**
     * Does nothing; the only scroll behaviour this section sets up is the drag-helper state from
     * setScrollState.
     */
    @Override
    public void initScroll(View parent, int scrollOffset) {
    }

    /**
     * Does nothing, for the same reason as initScroll.
     */
    @Override
    public void onScroll(View parent, int scrollY, WeatherDragHelper helper) {
    }

    /**
     * Holds the views found in createView; daily_info_view_id is the cell layout chosen by
     * template type.
     */
    static class ViewHolder {

        FrameLayout daily_scrollview;
        FrameLayout daily_content_layout;

        FrameLayout daily_graph_layout;
        LineGraphView daily_graph_high;
        LineGraphView daily_graph_low;
        LinearLayout daily_info_layout;
        TextView yesterday_temp;

        int daily_info_view_id;
    }
}
