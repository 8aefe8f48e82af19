/*
 * Builds and fills one detail section of a weather screen: two line graphs of hourly values and a
 * row of per-hour items under them. The calls must come in order. addView inflates the section
 * into the scroll content. createView finds its child views and stores them in a ViewHolder tagged
 * on the parent. modifyView reads that tag to set the titles, the hourly row and the graph values.
 * doAction and animate drive the graph animation through the same tag. The first graph plots PM2.5
 * or AQI when a regional life index is available and humidity otherwise; the second always plots
 * wind speed.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.common.utils.AppResourceUtil;
import com.samsung.android.weather.app.common.utils.TTSinfo;
import com.samsung.android.weather.common.base.info.HourlyInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.ResourceUtil;
import com.samsung.android.weather.common.view.LineGraphView;

import java.util.Formatter;
import java.util.List;

public class WeatherDetailGraphViewDeco extends AbsWeatherGraphViewDeco<WeatherInfo> {

    /**
     * Caches the child views found once in createView so later calls reach them through the
     * parent's tag without repeated lookups; detail_info_view_id is the layout inflated for each
     * hourly item.
     */
    static class ViewHolder {
        TextView detail_graph_title;
        FrameLayout detail_graph_scrollview;
        LineGraphView detail_graph_first;
        ImageView detail_graph_first_image;
        TextView detail_graph_first_title;
        LineGraphView detail_graph_second;
        ImageView detail_graph_second_image;
        TextView detail_graph_second_title;
        LinearLayout detail_info_layout;
        int detail_info_view_id;
    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile WeatherDetailGraphViewDeco mInstance;

    private WeatherDetailGraphViewDeco() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances; one instance can serve several parents because all view state lives in each
     * parent's tag.
     */
    public static IReorderableViewDeco<WeatherInfo> getInstance() {
        if (mInstance == null) {
            synchronized (WeatherDetailGraphViewDeco.class) {
                if (mInstance == null) {
                    mInstance = new WeatherDetailGraphViewDeco();
                }
            }
        }

        return mInstance;
    }

    @Override
    public void addView(View parent) {
        // Inflates the section without attaching it to a root, then appends it to the content
        // container, so it lands after any sections already there.
        ViewGroup contentView = (ViewGroup) parent.findViewById(R.id.detail_info_frag_scrollview_content);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View content = inflater.inflate(R.layout.detail_info_frag_detail, null);
        contentView.addView(content);
    }

    @Override
    public View createView(View parent, int layoutType) {
        ViewHolder holder = new ViewHolder();
        holder.detail_graph_title = (TextView) parent.findViewById(R.id.detail_info_frag_detail_graph_title);
        holder.detail_graph_scrollview = (FrameLayout) parent.findViewById(R.id.detail_info_frag_detail_graph_scrollview);
        holder.detail_graph_first = (LineGraphView) parent.findViewById(R.id.detail_info_frag_detail_graph_first);
        holder.detail_graph_first_image = (ImageView) parent.findViewById(R.id.detail_info_frag_detail_graph_first_image);
        holder.detail_graph_first_title = (TextView) parent.findViewById(R.id.detail_info_frag_detail_graph_first_title);
        holder.detail_graph_second = (LineGraphView) parent.findViewById(R.id.detail_info_frag_detail_graph_second);
        holder.detail_graph_second_image = (ImageView) parent.findViewById(R.id.detail_info_frag_detail_graph_second_image);
        holder.detail_graph_second_title = (TextView) parent.findViewById(R.id.detail_info_frag_detail_graph_second_title);
        holder.detail_info_layout = (LinearLayout) parent.findViewById(R.id.detail_info_frag_detail_info_layout);

        // the reorder popup uses the reorder layout for the hourly detail items
        switch (layoutType) {
        case ViewDecoConstants.TYPE_REORDER_POPUP:
            holder.detail_info_view_id = R.layout.reorder_view_graph_detail;
            break;
        default:
            holder.detail_info_view_id = R.layout.detail_info_view_graph_detail;
            break;
        }

        // The holder is stored under a resource-id key, leaving the plain tag free; the other
        // methods return early when this keyed tag is missing.
        parent.setTag(R.id.detail_info_frag_detail_content, holder);
        return parent;
    }

    @Override
    public void setPosition(View view, int position) {
        // Only the first section hides the gap above it; every later position shows it to separate
        // it from the section before.
        if (position == 0) {
            view.findViewById(R.id.detail_info_frag_detail_content_gap).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.detail_info_frag_detail_content_gap).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View modifyView(View parent, WeatherInfo info, Handler handler) {
        ViewHolder holder = (ViewHolder) parent.getTag(R.id.detail_info_frag_detail_content);
        // Calling this before createView, or with no data, leaves the view as it is.
        if (holder == null || info == null) {
            SLog.d("", "sFHI info invalid");
            return parent;
        }

        boolean isJPLifeIndexEnable = false;
        boolean isCHNLifeIndexEnable;
        Context context = parent.getContext();

        // Japan is checked before China here and again in setDetailGraphData and
        // setForecastDetailInfo, so titles, graph values and per-hour labels always follow the
        // same case.
        isCHNLifeIndexEnable = DeviceUtil.isWCN() && info.hasLifeIndex();

        holder.detail_graph_scrollview.setVisibility(View.VISIBLE);
        parent.findViewById(R.id.detail_info_frag_detail_graph_title).setVisibility(View.VISIBLE);

        isJPLifeIndexEnable = DeviceUtil.isJPN() && info.hasLifeIndex();
        // For example, Japan with a life index gets the PM2.5 icon and a title with the unit
        // appended, China gets AQI, and any other case gets humidity; the extra graph space is
        // shown only in the two life-index cases.
        if (isJPLifeIndexEnable) {
            holder.detail_graph_first_image.setImageResource(R.drawable.weather_detail_ic_pm25_mtrl);
            String pm2_5Text = context.getResources().getString(R.string.life_index_pm2_5) + " (㎍/㎥)";
            holder.detail_graph_first_title.setText(pm2_5Text);
            parent.findViewById(R.id.detail_info_frag_detail_graph_space).setVisibility(View.VISIBLE);
        } else if (isCHNLifeIndexEnable) {
            holder.detail_graph_first_image.setImageResource(R.drawable.weather_detail_ic_environmental_index_mtrl);
            holder.detail_graph_first_title.setText(R.string.life_aqi);
            parent.findViewById(R.id.detail_info_frag_detail_graph_space).setVisibility(View.VISIBLE);
        } else {
            holder.detail_graph_first_image.setImageResource(R.drawable.weather_detail_ic_humidity_mtrl);
            holder.detail_graph_first_title.setText(R.string.humidity_text);
        }

        holder.detail_graph_second_image.setImageResource(R.drawable.weather_detail_ic_wind_mtrl);
        holder.detail_graph_second_title.setText(R.string.wind_speed);
        // Each hourly entry yields one row item and one point on each graph, since both steps read
        // the same hourly list.
        setForecastDetailInfo(context, holder, info, handler);
        setDetailGraphData(context, holder, info);

        return parent;
    }

    @Override
    public void onConfigurationChanged(View parent, Configuration newConfig) {
        ViewHolder holder = (ViewHolder) parent.getTag(R.id.detail_info_frag_detail_content);
        if (holder == null) {
            SLog.d("", "ViewHolder is null!!");
        }
    }

    /**
     * Builds one value per hourly entry for each graph; for example, 24 entries give 24 points on
     * both graphs, and an empty list gives empty arrays.
     */
    private void setDetailGraphData(Context context, ViewHolder holder, WeatherInfo info) {
        if (info != null) {
            int length = info.getHourlyInfoList().size();
            int[] firstInt = new int[length];
            int[] secondInt = new int[length];
            // Labels are filled only in the China case, where each wind point gets a wind-state
            // text; in every other case each entry stays null.
            String[] secondStr = new String[length];
            boolean isJPLifeIndexEnable = false;
            boolean isCHNLifeIndexEnable = false;

            isJPLifeIndexEnable = DeviceUtil.isJPN() && info.hasLifeIndex();
            isCHNLifeIndexEnable = DeviceUtil.isWCN() && info.hasLifeIndex();

            for (int i = 0; i < length; i++) {
                HourlyInfo hourly = info.getHourlyInfoList().get(i);
                if (isJPLifeIndexEnable) {
                    firstInt[i] = hourly.getPm25f();
                } else if (isCHNLifeIndexEnable) {
                    firstInt[i] = hourly.getAQI();
                } else {
                    firstInt[i] = hourly.getHumidity();
                }

                secondInt[i] = hourly.getWindSpeed();
                if (isCHNLifeIndexEnable) {
                    secondStr[i] = ResourceUtil.getWindStateChnText(context, hourly.getWindSpeed(), true);
                }
            }

            holder.detail_graph_first.setValues(firstInt);
            holder.detail_graph_second.setValues(secondInt, secondStr);

            // Units follow the same case choice: humidity gets "%" and wind "m/s", while in the
            // China case both are empty and the wind points carry text labels instead.
            if (isJPLifeIndexEnable) {
                holder.detail_graph_first.setUnit("");
                holder.detail_graph_second.setUnit("m/s");
            } else if (isCHNLifeIndexEnable) {
                holder.detail_graph_first.setUnit("");
                holder.detail_graph_second.setUnit("");
            } else {
                holder.detail_graph_first.setUnit("%");
                holder.detail_graph_second.setUnit("m/s");
            }

            holder.detail_graph_first.setValueAlign(LineGraphView.VALUE_ALIGN_BOTTOM);
            holder.detail_graph_second.setValueAlign(LineGraphView.VALUE_ALIGN_BOTTOM);
        }
    }

    /**
     * Rebuilds the hourly row from scratch; clearing it first keeps repeated modifyView calls from
     * stacking duplicate items.
     */
    private void setForecastDetailInfo(Context context, ViewHolder holder,
            final WeatherInfo info, final Handler handler) {
        List<HourlyInfo> list = info.getHourlyInfoList();
        int length = list.size();
        holder.detail_info_layout.removeAllViews();
        boolean isJPLifeIndexEnable = false;
        boolean isCHNLifeIndexEnable = false;

        isJPLifeIndexEnable = DeviceUtil.isJPN() && info.hasLifeIndex();
        isCHNLifeIndexEnable = DeviceUtil.isWCN() && info.hasLifeIndex();

        for (int i = 0; i < length; i++) {
            // A divider goes before every item except the first, so n hours give n items and n-1
            // dividers; alpha 0 keeps the divider's spacing without drawing it.
            if (holder.detail_info_layout.getChildCount() != 0) {
                View divider = createDivider(context, 19, 11);
                divider.setAlpha(0f);
                holder.detail_info_layout.addView(divider);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            // Final copy of the loop index so the click listener can report which item was tapped.
            final int eventId = i;

            // With a positive gap dimension, each item is one graph gap wide minus a divider, so
            // item plus divider spans one graph step; for example, a 120 px gap and a 4 px divider
            // give 116 px items. Otherwise the items share the width equally by weight.
            if (context.getResources().getDimensionPixelSize(R.dimen.detail_graph_gap_width) > 0) {
                int width = holder.detail_graph_first.getGapWidth();
                width = width - context.getResources().getDimensionPixelOffset(R.dimen.detail_graph_divider_width);
                params.width = width;
            } else {
                params.weight = 1;
            }
            View tempLayout = createForecastDetailInfoView(context, holder.detail_info_view_id);
            tempLayout.setLayoutParams(params);

            // The item view from createForecastDetailInfoView carries an InfoViewHolder as its
            // plain tag, giving access to its image and text views.
            AbsWeatherGraphViewDeco.InfoViewHolder imageHolder = (AbsWeatherGraphViewDeco.InfoViewHolder) tempLayout.getTag();
            final HourlyInfo hourlyInfo = list.get(eventId);
            imageHolder.info_image.setImageResource(
                    AppResourceUtil.getWindStateIcon(hourlyInfo.getWindDirection(), 2));
            // Start and end are the same instant, so this formats a single abbreviated time of
            // day, in the forecast's time zone rather than the device's.
            String dateText = DateUtils.formatDateRange(context, new Formatter(DeviceUtil.getDefaultLocale()),
                    hourlyInfo.getTime(), hourlyInfo.getTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_TIME, info.getTimeZone()).toString();

            // time text keeps left-to-right order in these RTL languages
            if (TextUtils.getLayoutDirectionFromLocale(DeviceUtil.getLocale(context)) == View.LAYOUT_DIRECTION_RTL &&
                    DeviceUtil.checkLanguage(context, "iw", "fa", "ur")) {
                imageHolder.info_text.setTextDirection(View.TEXT_DIRECTION_LTR);
            }

            imageHolder.info_text.setText(dateText);

            // Only the two life-index cases fill and show the second text line.
            if (isJPLifeIndexEnable) {
                imageHolder.sub_info_text.setVisibility(View.VISIBLE);
                imageHolder.sub_info_text.setText(ResourceUtil.getPm25fText(context, hourlyInfo.getPm25f()));
            } else if (isCHNLifeIndexEnable) {
                imageHolder.sub_info_text.setVisibility(View.VISIBLE);
                imageHolder.sub_info_text.setText(AppResourceUtil.getAQIText(context, hourlyInfo.getAQI(), true));
            }

            // An item becomes clickable only with a handler and a non-empty URL; a click sends
            // EVENT_CLICK_DETAIL with the item index in arg1 and the URL in obj.
            if (handler != null && !TextUtils.isEmpty(hourlyInfo.getUrl())) {
                tempLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setPressed(false);
                        Message clickUrl = Message.obtain();
                        clickUrl.what = ViewDecoConstants.EVENT_CLICK_DETAIL;
                        clickUrl.arg1 = eventId;
                        clickUrl.obj = hourlyInfo.getUrl();
                        handler.sendMessage(clickUrl);
                    }
                });
            }

            // Runs after the listener is attached, because setOnClickListener marks the view
            // clickable and the spoken description depends on that state.
            CharSequence tts = TTSinfo.getDetailListTTS(context, info, hourlyInfo, dateText, tempLayout.isClickable());
            tempLayout.setContentDescription(tts);

            holder.detail_info_layout.addView(tempLayout);
        }
    }

    @Override
    public void doAction(final View parent, int action) {
        if (parent == null) {
            return;
        }

        // Actions are ignored until createView has tagged this parent.
        ViewHolder holder = (ViewHolder) parent.getTag(R.id.detail_info_frag_detail_content);
        if (holder == null) {
            return;
        }

        // Each action is applied to both graphs together: stop hides them, and abort draws them
        // completely at once instead of animating.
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
        default:
            break;
        }
    }

    @Override
    public long animate(final View parent, long delay, int type) {
        // Posts the start action to the main looper after the delay so the graphs animate on the
        // UI thread; returns the delay unchanged and does not use the type.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                doAction(parent, ViewDecoConstants.ACTION_START_ANIMATION);
            }
        }, delay);
        return delay;
    }

    @Override
    public boolean abortAnimation(View parent, int type) {
        return true;
    }

    private void initGraph(final ViewHolder holder) {
        holder.detail_graph_first.initGraph();
        holder.detail_graph_second.initGraph();
    }

    private void startGraph(final ViewHolder holder) {
        holder.detail_graph_first.startGraph();
        holder.detail_graph_second.startGraph();
    }

    private void forceDrawGraph(final ViewHolder holder) {
        holder.detail_graph_first.forceDrawGraph();
        holder.detail_graph_second.forceDrawGraph();
    }

    private void stopGraph(final ViewHolder holder) {
        holder.detail_graph_first.hideGraph();
        holder.detail_graph_second.hideGraph();
    }

    @Override
    public void setScrollState(View view, Handler bindHandler, WeatherDragHelper helper) {
        ViewHolder holder = (ViewHolder) view.getTag(R.id.detail_info_frag_detail_content);
        if (holder == null) {
            return;
        }

        if (!DeviceUtil.isTablet()) {
        }
    }

    @Override
    public void onScroll(View view, int scrollY, WeatherDragHelper helper) {
    }

    @Override
    public void initScroll(View view, int scrollOffset) {
    }
}
