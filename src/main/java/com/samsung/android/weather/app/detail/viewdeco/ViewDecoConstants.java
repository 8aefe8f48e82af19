/*
 * Shared integer codes for detail views: the view-type value stored under the VIEW_DECO_TYPE key,
 * click and scroll event codes, and animation or mode-change action codes.
 */
package com.samsung.android.weather.app.detail.viewdeco;

public class ViewDecoConstants {

    public static final String VIEW_DECO_TYPE = "VIEW_DECO_TYPE";
    public static final int TYPE_DETAIL = 0x01;
    public static final int TYPE_REORDER_POPUP = 0x02;
    public static final int TYPE_COGVIEW = 0x03;

    public static final int EVENT_CLICK_CURRENT_CITY = 0;
    public static final int EVENT_CLICK_HOURLY = 1;
    public static final int EVENT_CLICK_DAILY = 2;
    public static final int EVENT_CLICK_DETAIL = 3;
    public static final int EVENT_CLICK_LIFEINDEX = 4;
    public static final int EVENT_CLICK_10MINUTE = 5;
    public static final int EVENT_CLICK_BROADCAST = 6;
    public static final int EVENT_SCROLL = 13;

    public static final int ACTION_INIT_ANIMATION = 1;
    public static final int ACTION_START_ANIMATION = 2;
    public static final int ACTION_STOP_ANIMATION = 3;
    public static final int ACTION_ABORT_ANIMATION = 4;
    /**
     * Same value as ACTION_ABORT_ANIMATION, so a receiver can tell the two apart only by which
     * call receives the value.
     */
    public static final int ACTION_MODE_CHANGE_EXPAND = 4;
    public static final int ACTION_MODE_CHANGE_COLLAPSE = 5;

    /**
     * A private constructor means the class only holds constants and is never instantiated.
     */
    private ViewDecoConstants() {
    }

}
