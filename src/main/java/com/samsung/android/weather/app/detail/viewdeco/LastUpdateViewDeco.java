/*
 * Drives the bottom strip of a weather detail screen: the last-update time, a refresh button with
 * its progress spinner, and the weather provider's logo or credit text. One shared instance serves
 * any parent view, and createView must run first, since it finds the child views and stores them
 * in a ViewHolder as the parent's tag that every later method reads back. modifyView fills in
 * branding and update time and wires clicks to post message codes to the caller's Handler.
 * doAction swaps button and spinner, and animate slides the strip in.
 */
package com.samsung.android.weather.app.detail.viewdeco;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.weather.R;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.WeatherDateUtil;
import com.samsung.android.weather.common.view.vi.SineInOut33;
import com.samsung.android.sem.SemPlatform;

public class LastUpdateViewDeco implements IWeatherViewDeco<WeatherInfo> {
    /**
     * Volatile so that a thread reading this field outside the lock in getInstance sees a fully
     * constructed object.
     */
    private static volatile LastUpdateViewDeco mInstance;
    /**
     * Caches the findViewById results so they are looked up once per parent view rather than on
     * every update.
     */
    private static class ViewHolder
    {
        public RelativeLayout bottom_layout;
        public TextView last_update_text;
        public ImageView update_button;
        public ImageView cp_logo;
        public TextView cp_text;
        public ProgressBar update_progress;
        public View last_update_area;
    }
    /**
     * Action codes accepted by doAction; any other value is ignored.
     */
    public static final int ACTION_SHOW_UPDATE_PROGRESS = 0;
    public static final int ACTION_HIDE_UPDATE_PROGRESS = 1;
    public static final int ACTION_CHANGE_BG_ALPHA = 2;

    /**
     * Message codes posted with sendEmptyMessage to the Handler given to modifyView; the caller
     * decides what each one does.
     */
    public static final int EVENT_CLICK_CP_LOGO = 100;
    public static final int EVENT_CLICK_UPDATE_BTN = 101;

    private LastUpdateViewDeco(){
    }

    public static LastUpdateViewDeco getInstance(){
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from each creating one.
        if(mInstance == null){
            synchronized (LastUpdateViewDeco.class){
                if(mInstance == null){
                    mInstance = new LastUpdateViewDeco();
                }
            }
        }

        return mInstance;
    }

    @Override
    public View createView(View parentView, int viewType) {
        ViewHolder holder = new ViewHolder();
        holder.bottom_layout = (RelativeLayout) parentView.findViewById(R.id.detail_layout_bottom_layout);
        holder.last_update_text = (TextView) parentView.findViewById(R.id.detail_layout_last_update_text);
        holder.update_progress = (ProgressBar) parentView.findViewById(R.id.detail_layout_update_progress);
        holder.update_button = (ImageView) parentView.findViewById(R.id.detail_layout_update_button);
        holder.cp_logo = (ImageView) parentView.findViewById(R.id.detail_layout_cp_logo);
        holder.cp_text = (TextView) parentView.findViewById(R.id.detail_layout_cp_text);
        holder.last_update_area = parentView.findViewById(R.id.detail_layout_last_update_area);
        // The tag is the only link between the parent view and its holder; modifyView and doAction
        // do nothing without it, while animate and abortAnimation read it with no check.
        parentView.setTag(holder);
        return parentView;
    }

    /**
     * Region checks run in order and the first match wins; if none match, the logo keeps whatever
     * the layout gave it. Logo descriptions read as the provider name, a comma, then the
     * double-tap hint.
     */
    private void setCPLogo(Context context, ViewHolder holder) {
        StringBuilder sb = new StringBuilder();
        if (DeviceUtil.isTWC()) {
            holder.cp_logo.setImageResource(R.drawable.weather_detail_ic_twc_mtrl);
            sb.append(context.getResources().getString(R.string.twc_logo));
            sb.append(", ");
            sb.append(context.getResources().getString(R.string.double_tap_to_go_to_website_tts));
            holder.cp_logo.setContentDescription(sb.toString());
        } else if (DeviceUtil.isACC()) {
            holder.cp_logo.setImageResource(R.drawable.weather_detail_ic_accuweather_mtrl);
            sb.append(context.getResources().getString(R.string.accu_logo));
            sb.append(", ");
            sb.append(context.getResources().getString(R.string.double_tap_to_go_to_website_tts));
            holder.cp_logo.setContentDescription(sb.toString());
        } else if (DeviceUtil.isWCN()) {
            holder.cp_logo.setImageResource(R.drawable.weather_detail_ic_china_logo);
            sb.append(context.getResources().getString(R.string.cma_logo));
            sb.append(", ");
            sb.append(context.getResources().getString(R.string.double_tap_to_go_to_website_tts));
            holder.cp_logo.setContentDescription(sb.toString());
        } else if (DeviceUtil.isKOR()) {
            // Resource id 0 clears the image, and the logo is hidden so the text credit stands in
            // its place.
            holder.cp_logo.setImageResource(0);
            holder.cp_logo.setVisibility(View.GONE);
            holder.cp_text.setVisibility(View.VISIBLE);
            holder.cp_text.setText(context.getString(R.string.source_weathernews_inc));
            holder.cp_text.setContentDescription(context.getString(R.string.source_weathernews_inc));
        } else if (DeviceUtil.isJPN()) {
            holder.cp_logo.setImageResource(R.drawable.weather_detail_ic_japan_logo);
            sb.append(context.getResources().getString(R.string.wjp_logo));
            sb.append(", ");
            sb.append(context.getResources().getString(R.string.double_tap_to_go_to_website_tts));
            holder.cp_logo.setContentDescription(sb.toString());
        }
    }

    @Override
    public View modifyView(View parentView, WeatherInfo detailInfo, Handler handler) {
        ViewHolder holder = (ViewHolder)parentView.getTag();
        if(holder != null){
            Context context = parentView.getContext();

            setCPLogo(context, holder);

            // Click target follows what setCPLogo showed: the text credit in the KOR branch, the
            // logo otherwise, and nothing in the WCN branch. Setting a listener replaces any
            // earlier one, so repeated calls do not stack listeners.
            if (DeviceUtil.isKOR()) {
                holder.cp_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handler.sendEmptyMessage(EVENT_CLICK_CP_LOGO);
                    }
                });
            } else if (!DeviceUtil.isWCN()) {
                holder.cp_logo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handler.sendEmptyMessage(EVENT_CLICK_CP_LOGO);
                    }
                });
            }

            // With no weather data the refresh button is hidden; the update text and any listeners
            // from an earlier call are left as they were.
            if(detailInfo != null) {
                // Visible text and spoken description are built separately from the same update
                // time, so screen readers get a description rather than the display string.
                String text_update = WeatherDateUtil.makeUpdateTimeString(context,
                        detailInfo.getUpdateTime(), true, false, "  ");

                holder.last_update_text.setContentDescription(WeatherDateUtil.
                        makeUpdateTimeDescription(context, detailInfo.getUpdateTime(),
                                true, false));

                holder.last_update_text.setText(text_update);

                // hover popup type 1
                SemPlatform.semSetHoverPopupType(holder.update_button, 1);
                // The button and the whole update area post the same code, so a tap anywhere in
                // the area requests a refresh.
                holder.update_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handler.sendEmptyMessage(EVENT_CLICK_UPDATE_BTN);
                    }
                });
                holder.last_update_area.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.sendEmptyMessage(EVENT_CLICK_UPDATE_BTN);
                    }
                });
            } else {
                holder.update_button.setVisibility(View.GONE);
            }
        }
        return parentView;
    }

    @Override
    public void onConfigurationChanged(View parentView, Configuration newConfig) {
    }

    @Override
    public void doAction(View parentView, int action) {
        ViewHolder holder = (ViewHolder)parentView.getTag();
        if(holder != null){
            switch (action){
                case ACTION_SHOW_UPDATE_PROGRESS:
                    holder.update_progress.setVisibility(View.VISIBLE);
                    // Focus is handed to the spinner before the button is disabled and hidden, so
                    // keyboard or accessibility focus moves with the control instead of being
                    // dropped.
                    if (holder.update_button.isFocused()) {
                        holder.update_progress.setFocusable(true);
                        holder.update_progress.requestFocus();
                    }
                    holder.update_button.setEnabled(false);
                    holder.update_button.setVisibility(View.INVISIBLE);
                    break;
                case ACTION_HIDE_UPDATE_PROGRESS:
                    // Reverse order of the show case: the button is enabled and visible before it
                    // takes focus, since a disabled or invisible view cannot take focus, and the
                    // spinner is hidden last.
                    holder.update_button.setEnabled(true);
                    holder.update_button.setVisibility(View.VISIBLE);
                    if (holder.update_progress.isFocused()) {
                        holder.update_button.setFocusable(true);
                        holder.update_button.requestFocus();
                    }
                    holder.update_progress.setVisibility(View.GONE);
                    break;
                case ACTION_CHANGE_BG_ALPHA:
                    // Replaces the strip background with a color resource; no action here restores
                    // the earlier background.
                    holder.bottom_layout.setBackgroundResource(R.color.col_22_000000);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public long animate(View parentView, long startDelay, int type) {
        Interpolator interpolator  = new SineInOut33();
        ViewHolder holder = (ViewHolder)parentView.getTag();
        // Starts the strip 100 pixels below its place and slides it to 0 over 666 ms after
        // startDelay, eased by SineInOut33. The delay is returned unchanged, without adding the
        // duration, so a startDelay of 200 returns 200.
        holder.bottom_layout.setTranslationY(100);
        holder.bottom_layout.animate().setStartDelay(startDelay).translationY(0).setInterpolator(interpolator).setDuration(666);
        return startDelay;
    }

    @Override
    public boolean abortAnimation(View parentView, int type) {
        ViewHolder holder = (ViewHolder)parentView.getTag();
        // Cancelling stops the strip wherever it is; the translation keeps its current value. The
        // result is true in every case.
        holder.bottom_layout.animate().cancel();
        return true;
    }
}
