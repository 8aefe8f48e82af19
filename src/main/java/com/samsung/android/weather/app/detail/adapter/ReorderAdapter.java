/*
 * RecyclerView adapter for the screen where detail sections are reordered by dragging. Each
 * ScreenInfo's title picks a view type. That type picks both the inflated layout, with its
 * accessibility description, and the decorator that the ViewHolder obtains through getInstance. A
 * holder is filled once with the current WeatherInfo when it is created; binding only wires the
 * drag handle, so a touch down asks the IDragStartListener to start a drag. changeOrder then moves
 * the entry in the ScreenInfo list and tells the RecyclerView about the move.
 */
package com.samsung.android.weather.app.detail.adapter;

import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.common.utils.TTSinfo;
import com.samsung.android.weather.app.detail.viewdeco.IScrollableViewDeco;
import com.samsung.android.weather.app.detail.viewdeco.ViewDecoConstants;
import com.samsung.android.weather.app.detail.viewdeco.WeatherBroadCastViewDeco;
import com.samsung.android.weather.app.detail.viewdeco.WeatherDailyGraphViewDeco;
import com.samsung.android.weather.app.detail.viewdeco.WeatherDetailGraphViewDeco;
import com.samsung.android.weather.app.detail.viewdeco.WeatherHourlyGraphViewDeco;
import com.samsung.android.weather.app.detail.viewdeco.WeatherLifeIndexViewDeco;
import com.samsung.android.weather.common.base.info.ScreenInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReorderAdapter extends RecyclerView.Adapter<ReorderAdapter.ViewHolder> {

    /**
     * View type codes that choose both the row layout and the decorator. getItemViewType never
     * produces CONTENT_PROVIDER from a title, and only the ViewHolder maps it, to the hourly
     * decorator.
     */
    public static final int HOURLY_GRAPH = 0;
    public static final int DAILY_GRAPH = 1;
    public static final int DETAIL_GRAPH = 2;
    public static final int LIFE_INDEX = 3;
    public static final int CONTENT_PROVIDER = 4;
    public static final int WEATHER_BROADCAST = 5;


    /**
     * Section list in display order, held by reference, so changeOrder reorders the caller's list,
     * and getInfoList returns that same list.
     */
    private List<ScreenInfo> mInfoList = new ArrayList<>();
    private WeatherInfo mWeatherInfo;
    private IDragStartListener mDragStartListener;


    public ReorderAdapter(List<ScreenInfo> list, WeatherInfo info, IDragStartListener dragStartListener) {

        mInfoList = list;
        mWeatherInfo = info;
        mDragStartListener = dragStartListener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View convertView;

        switch (viewType) {
            // Default shares the hourly branch, so an unmapped type such as CONTENT_PROVIDER gets
            // the hourly layout and convertView is always assigned.
            default:
            case HOURLY_GRAPH:
                convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.reorder_item_hourly, null);
                convertView.setContentDescription(TTSinfo.getReorderSectionTTS(convertView.getContext(),convertView.getContext().getString(R.string.times_forecast)));
                break;

            case DAILY_GRAPH:
                convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.reorder_item_daily, null);
                convertView.setContentDescription(TTSinfo.getReorderSectionTTS(convertView.getContext(),convertView.getContext().getString(R.string.weekly_forecast)));
                break;
            case DETAIL_GRAPH:
                convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.reorder_item_detail, null);
                convertView.setContentDescription(TTSinfo.getReorderSectionTTS(convertView.getContext(),convertView.getContext().getString(R.string.Detail_Info)));
                break;
            case LIFE_INDEX:
                convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.reorder_item_lifeindex, null);
                convertView.setContentDescription(TTSinfo.getReorderSectionTTS(convertView.getContext(),convertView.getContext().getString(R.string.lifeIndex_forecast)));
                break;
            case WEATHER_BROADCAST:
                convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.reorder_item_broadcast, null);
                convertView.setContentDescription(TTSinfo.getReorderSectionTTS(convertView.getContext(),convertView.getContext().getString(R.string.tw_title_weather_broadcast)));
                break;
        }

        // setting handler
        convertView.findViewById(R.id.detail_info_frag_reorder_handle).setContentDescription(TTSinfo.getReorderHandleTTS(convertView.getContext()));
        // The handle lookup just above has no null check, so every reorder layout must contain the
        // handle view; the holder then picks its decorator from the same viewType.
        ViewHolder holder = new ViewHolder(convertView, viewType);

        // Content is filled here once from mWeatherInfo with animation aborted; onBindViewHolder
        // does not refill it, since a section's look depends on its type, not its position.
        holder.getViewDeco().createView(convertView, ViewDecoConstants.TYPE_REORDER_POPUP);
        holder.getViewDeco().modifyView(holder.getConvertView(), mWeatherInfo, null);
        holder.getViewDeco().doAction(holder.getConvertView(), ViewDecoConstants.ACTION_ABORT_ANIMATION);

        return holder;
    }

    /**
     * Pressing the handle (ACTION_DOWN, with pointer bits masked off) starts the drag through the
     * listener, and returning false lets the touch continue to other handlers.
     */
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // setting handler
        viewHolder.getConvertView().findViewById(R.id.detail_info_frag_reorder_handle).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    if (mDragStartListener != null) {
                        mDragStartListener.onStartDrag(viewHolder);
                    }
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {

        return mInfoList.size();
    }

    public List<ScreenInfo> getInfoList() {

        return mInfoList;
    }


    /**
     * Moves one item by swapping it step by step with its neighbour, so the items between shift by
     * one: moving 1 to 3 in A, B, C, D gives A, C, B, D and then A, C, D, B. Equal positions swap
     * nothing, and the result is always true.
     */
    public boolean changeOrder(int fromPosition, int toPosition) {

        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mInfoList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mInfoList, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public int getItemViewType(int position) {

        int type = HOURLY_GRAPH;

        // A switch on a String compares with equals and throws NullPointerException for a null
        // title; unknown titles keep the HOURLY_GRAPH default.
        switch (mInfoList.get(position).getTitle()) {
            case "HOURLY_GRAPH":
                type = HOURLY_GRAPH;
                break;
            case "DAILY_GRAPH":
                type = DAILY_GRAPH;
                break;
            case "DETAIL_GRAPH":
                type = DETAIL_GRAPH;
                break;
            case "LIFE_INDEX":
                type = LIFE_INDEX;
                break;
            case "WEATHER_BROADCAST":
                type = WEATHER_BROADCAST;
                break;


        }
        return type;
    }

    /**
     * Holds the row view, its view type and the decorator for that type; every switch branch
     * assigns viewDeco, with CONTENT_PROVIDER and unknown types falling back to the hourly
     * decorator.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View convertView;
        private final IScrollableViewDeco<WeatherInfo> viewDeco;
        private int type;

        public ViewHolder(View v, int viewType) {
            super(v);
            convertView = v;
            type = viewType;

            switch (viewType) {

                case HOURLY_GRAPH:
                    viewDeco = WeatherHourlyGraphViewDeco.getInstance();
                    break;
                case DAILY_GRAPH:
                    viewDeco = WeatherDailyGraphViewDeco.getInstance();
                    break;
                case DETAIL_GRAPH:
                    viewDeco = WeatherDetailGraphViewDeco.getInstance();
                    break;
                case LIFE_INDEX:
                    viewDeco = WeatherLifeIndexViewDeco.getInstance();
                    break;
                case CONTENT_PROVIDER:
                    viewDeco = WeatherHourlyGraphViewDeco.getInstance();
                    break;
                case WEATHER_BROADCAST:
                    viewDeco = WeatherBroadCastViewDeco.getInstance();
                    break;
                default:
                    viewDeco = WeatherHourlyGraphViewDeco.getInstance();
                    break;
            }

        }

        public View getConvertView() {

            return convertView;
        }

        public IScrollableViewDeco<WeatherInfo> getViewDeco() {

            return viewDeco;
        }

        /**
         * Dims the row to 70% opacity to mark it as picked up; onItemClear restores full opacity.
         */
        public void onItemSelected() {
            convertView.setAlpha(0.70f);
        }

        public void onItemClear() {
            convertView.setAlpha(1.0f);
        }

        public int getType() {
            return type;
        }
    }


    /**
     * Called from the handle's touch listener on ACTION_DOWN with the pressed row's holder; when
     * the adapter was given a null listener, no drag starts.
     */
    public interface IDragStartListener {
        /**
         * Called when a view is requesting a start of a drag.
         */
        public void onStartDrag(ViewHolder viewHolder);
    }


}
