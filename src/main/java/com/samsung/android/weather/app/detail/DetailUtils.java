/*
 * Static helpers for the weather detail screen. They cover time checks against the system clock,
 * landscape detection gated by a rotation-support resource flag, region-dependent resources and
 * toasts, debug logging of a weather info, and analytics logging keyed by the entry point that
 * opened the detail view. No method keeps state, so they can be called in any order.
 */
package com.samsung.android.weather.app.detail;

import android.content.Context;
import android.content.res.Configuration;

import com.samsung.android.weather.R;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.sa.SAHelper;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.SurveyUtil;
import com.samsung.android.weather.common.base.utils.ToastUtil;

import java.util.Calendar;
import java.util.TimeZone;

public class DetailUtils {

    /**
     * Throwing here stops instances from being made, even through reflection.
     */
    private DetailUtils() {

        throw new UnsupportedOperationException();
    }

    /**
     * True only when now is after startTime and at or before endTime, so a time equal to startTime
     * counts as not yet started while one equal to endTime still counts.
     */
    public static boolean checkNow(long startTime, long endTime) {

        long now = System.currentTimeMillis();
        return (startTime < now && now <= endTime);
    }

    /**
     * Compares calendar days in the time zone named by id rather than the device zone; an
     * unrecognised id makes TimeZone.getTimeZone fall back to GMT.
     */
    public static boolean checkToday(long timeInMillis, String id) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone(id));

        // The year and the day of the year together name the date, not the day of the month alone.
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Day of year is at most 366, so multiplying the year by 1000 keeps the parts apart: day
        // 45 of year Y becomes Y*1000+45, which only the same year and day can match.
        int now = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);

        calendar.setTimeInMillis(timeInMillis);
        int target = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);

        return now == target;
    }


    /**
     * Returns a string resource id, not text; the locations label is chosen when either region
     * check passes.
     */
    public static int getCityListTitle() {


        if (!DeviceUtil.isKOR() && !DeviceUtil.isWCN())
            return R.string.cities_button;
        else
            return R.string.locations;
    }


    public static boolean isLandscape(Context context) {

        // Stays false when context is null or support_rotation is false, so devices that do not
        // rotate are always treated as portrait.
        boolean isLandscape = false;

        if (context == null) {
            SLog.d("","isLandscape is null");
        } else {
            if (!(context.getResources().getBoolean(R.bool.support_rotation))) {
                isLandscape = false;
            } else {
                isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return isLandscape;
    }

    /**
     * Same rule as the one-argument form, but tests the given orientation instead of reading the
     * current configuration.
     */
    public static boolean isLandscape(Context context, int orientation) {

        boolean isLandscape = false;

        if (context == null) {
            SLog.d("","isLandscape is null");
        } else {
            if (!(context.getResources().getBoolean(R.bool.support_rotation))) {
                isLandscape = false;
            } else {
                isLandscape = orientation  == Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return isLandscape;
    }


    public static void printInfo(WeatherInfo info) {

        if (info == null) {
            SLog.d("", "info is null");
        } else {
            SLog.d("", "info key :" + info.getKey() + " hourlysize :" + info.getHourlyInfoList().size()

                    + " dailysize :" + info.getDailyInfoList().size());
        }
    }

    /**
     * Only the notification and widget codes also write a survey log; any unrecognised code is
     * reported as Other.
     */
    public static void sendGotoDetailLogging(Context context, int from) {

        // 258: notification, 257: widget, 261: edge panel, 260: -1 page, 262: Bixby
        if (from == 258) {
            SurveyUtil.insertLogGoDetail(context, "NOTI");
            SAHelper.sendEventLog("200", "1002", "Notification", 4L);
        } else if (from == 257) {
            SurveyUtil.insertLogGoDetail(context, "WIDGET");
            SAHelper.sendEventLog("200", "1002", "Widget", 1L);
        } else if (from == 261) {
            SAHelper.sendEventLog("200", "1002", "Edge panel", 3L);
        } else if (from == 260) {
            SAHelper.sendEventLog("200", "1002", "-1page", 2L);
        } else if (from == 262) {
            SAHelper.sendEventLog("200", "1002", "Bixby", 6L);
        } else {
            SAHelper.sendEventLog("200", "1002", "Other", 5L);
        }
    }

    /**
     * On regions other than Korea and Japan nothing is shown.
     */
    public static void showNotSupportToast(Context context, String text) {

        if (DeviceUtil.isKOR()) {
            ToastUtil.makeText(context,
                    String.format(context.getString(R.string.only_support_in), context.getString(R.string.korea)));

        } else if (DeviceUtil.isJPN()) {
            ToastUtil.makeText(context,
                    String.format(context.getString(R.string.only_support_in), context.getString(R.string.japan)));

        }
    }
}
