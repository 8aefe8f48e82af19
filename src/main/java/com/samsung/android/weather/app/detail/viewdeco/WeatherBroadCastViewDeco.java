/*
 * Builds and binds a two-entry broadcast section on the detail screen. addView inflates the
 * section into the scroll content. createView caches its child views and the reorder flag in a
 * holder, stored as a keyed tag on the container. modifyView reads that holder to set spoken
 * descriptions and the second entry's title and, outside reorder mode, to attach click listeners
 * that post messages to the caller's Handler. setPosition toggles a leading gap; the scroll,
 * configuration and action hooks do little or nothing.
 */
package com.samsung.android.weather.app.detail.viewdeco;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.common.utils.TTSinfo;
import com.samsung.android.weather.app.detail.DetailUtils;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.ToastUtil;

/**
 * Decorates the broadcast section of the detail screen. There is only one instance, so mIsReOrder
 * holds whatever the most recent createView call set; createView copies it into that container's
 * holder, which modifyView reads.
 */
public class WeatherBroadCastViewDeco extends AbsWeatherGraphViewDeco<WeatherInfo> {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a half-constructed object.
     */
    private static volatile WeatherBroadCastViewDeco mInstance;
    private boolean mIsReOrder = false;

    private WeatherBroadCastViewDeco() {
    }

    /**
     * Lazily creates the single instance. The outer null check skips the lock once it exists, and
     * the inner check stops two threads that both passed the outer check from each creating one.
     */
    public static IReorderableViewDeco<WeatherInfo> getInstance() {
        if (mInstance == null) {
            synchronized (WeatherBroadCastViewDeco.class) {
                if (mInstance == null) {
                    mInstance = new WeatherBroadCastViewDeco();
                }
            }
        }
        return mInstance;
    }

    @Override
    public View createView(View container, int viewType) {
        ViewHolder holder = new ViewHolder();

        holder.broadcast_layout = (LinearLayout)container.findViewById(R.id.detail_info_broadcast_content);

        holder.first_layout = (LinearLayout)container.findViewById(R.id.detail_broadcast_first_layout);
        holder.first_title = (TextView)container.findViewById(R.id.detail_broadcast_first_title);
        holder.v_divider = container.findViewById(R.id.detail_broadcast_index_v_divider);

        holder.second_layout = (LinearLayout)container.findViewById(R.id.detail_broadcast_second_layout);
        holder.second_title = (TextView)container.findViewById(R.id.detail_broadcast_second_title);

        // the reorder popup type means the view is shown in reorder mode
        switch (viewType) {
            case ViewDecoConstants.TYPE_REORDER_POPUP:
                mIsReOrder = true;
                break;
            default:
                mIsReOrder = false;
                break;
        }

        holder.is_reorder = mIsReOrder;

        container.setTag(R.id.detail_info_broadcast_content, holder);
        return container;
    }

    /**
     * Appends the inflated section as the last child of the scroll content, so the section's place
     * in the list follows the order in which decos call addView.
     */
    @Override
    public void addView(View container) {
        ViewGroup content = (ViewGroup)container.findViewById(R.id.detail_info_frag_scrollview_content);
        LayoutInflater inflater = LayoutInflater.from(container.getContext());

        View contentView = inflater.inflate(R.layout.detail_info_frag_broadcast, null);
        content.addView(contentView);
    }

    /**
     * Only the first section drops its gap: pos 0 sets the gap GONE, while pos 1 or pos 5 leaves
     * it VISIBLE between this section and the one above.
     */
    @Override
    public void setPosition(View container, int pos) {

        if (pos == 0) {
            container.findViewById(R.id.detail_info_frag_broadcast_content_gap).setVisibility(View.GONE);
        } else {
            container.findViewById(R.id.detail_info_frag_broadcast_content_gap).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public View modifyView(final View container, final WeatherInfo info, final Handler handler) {

        // Without a prior createView on this container the holder is null, and the container is
        // returned with nothing bound.
        ViewHolder holder = (ViewHolder)container.getTag(R.id.detail_info_broadcast_content);

        if (holder != null) {
            holder.first_layout.setContentDescription(TTSinfo.addClickableTTS(container.getContext(), true, holder.first_title.getText().toString()));
            // The title must be set before the next line, because the second entry's spoken
            // description is built from this text.
            holder.second_title.setText(DeviceUtil.isKOR() ? container.getContext().getString(R.string.weather_tip) : container.getContext().getString(R.string.ten_minute_forecast));
            holder.second_layout.setContentDescription(TTSinfo.addClickableTTS(container.getContext(), true, holder.second_title.getText().toString()));

            // Rows shown in the reorder popup get no click listeners, so tapping them there cannot
            // open a URL.
            if (!holder.is_reorder) {
                holder.first_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the pressed state at once so the row does not stay highlighted
                        // while the handler opens the page.
                        v.setPressed(false);
                        // Without a life index the entry is treated as unsupported, and a toast
                        // names the broadcast feature whatever URLs the info holds.
                        if (info.hasLifeIndex()) {
                            // Sends EVENT_CLICK_BROADCAST with the broadcast URL. A null handler or
                            // an empty URL shows the restricted toast instead.
                            if (handler != null && !TextUtils.isEmpty(info.getBroadcastUrl())) {
                                Message msg = Message.obtain();
                                msg.what = ViewDecoConstants.EVENT_CLICK_BROADCAST;
                                msg.arg1 = 0;
                                msg.obj = info.getBroadcastUrl();
                                handler.sendMessage(msg);
                            } else {
                                ToastUtil.makeText(container.getContext().getApplicationContext(), R.string.application_not_support_restricted);
                            }
                        } else {
                            DetailUtils.showNotSupportToast(container.getContext().getApplicationContext(),
                                    container.getContext().getString(R.string.tw_title_weather_broadcast));
                        }
                    }
                });
                // Same flow as the first entry, but it sends EVENT_CLICK_10MINUTE with the
                // ten-minute URL. The not-supported toast still uses the broadcast title.
                holder.second_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setPressed(false);
                        if (info.hasLifeIndex()) {
                            if (handler != null && !TextUtils.isEmpty(info.get10minUrl())) {
                                Message msg = Message.obtain();
                                msg.what = ViewDecoConstants.EVENT_CLICK_10MINUTE;
                                msg.arg1 = 0;
                                msg.obj = info.get10minUrl();
                                handler.sendMessage(msg);
                            } else {
                                ToastUtil.makeText(container.getContext().getApplicationContext(), R.string.application_not_support_restricted);
                            }
                        } else {
                            DetailUtils.showNotSupportToast(container.getContext().getApplicationContext(),
                                    container.getContext().getString(R.string.tw_title_weather_broadcast));
                        }
                    }
                });
            }
        }
        return container;
    }

    /**
     * The scroll hooks are empty; this section does not react to drag or scroll position.
     */
    @Override
    public void setScrollState(View container, Handler handler, WeatherDragHelper dragger) {

    }

    @Override
    public void initScroll(View container, int transY) {

    }

    @Override
    public void onScroll(View container, int scrollY, WeatherDragHelper dragger) {

    }

    /**
     * Only checks that the holder exists and logs when it does not; no view is changed on a
     * configuration change.
     */
    @Override
    public void onConfigurationChanged(View container, Configuration newConfig) {
        ViewHolder holder = (ViewHolder)container.getTag(R.id.detail_info_broadcast_content);

        if (holder == null) {
            SLog.d("", "ViewHolder is null!!");
            return;
        }
    }

    /**
     * No actions are handled, so the delayed start-animation call from animate has no visible
     * effect.
     */
    @Override
    public void doAction(View container, int action) {

    }

    @Override
    public long animate(final View container, long delay, int flag) {
        // After the delay, the start action runs on the main thread. doAction does nothing in this
        // class, and the delay is returned unchanged.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                WeatherBroadCastViewDeco.this.doAction(container, ViewDecoConstants.ACTION_START_ANIMATION);
            }
        }, delay);
        return delay;
    }

    /**
     * Always reports success, since no animation state is ever started that would need stopping.
     */
    @Override
    public boolean abortAnimation(View container, int flag) {
        return true;
    }

    /**
     * Static, so a holder keeps no reference to the deco; the views it caches are those of one
     * container only.
     */
    private static class ViewHolder {
        LinearLayout broadcast_layout;

        LinearLayout first_layout;
        TextView first_title;
        View v_divider;

        LinearLayout second_layout;
        TextView second_title;

        boolean is_reorder;
    }
}
