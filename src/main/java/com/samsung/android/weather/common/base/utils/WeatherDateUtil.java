package com.samsung.android.weather.common.base.utils;

import android.content.Context;
import android.text.format.DateFormat;

import com.samsung.android.weather.common.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WeatherDateUtil {
    private WeatherDateUtil() {
    }

    /**
     * The full spoken date of the calendar in its own time zone, e.g. "Monday, March 4".
     */
    public static String makeTodayDate(Context context, Calendar cal) {
        String pattern = DateFormat.getBestDateTimePattern(DeviceUtil.getLocale(context), "EEEEMMMMd");
        SimpleDateFormat format = new SimpleDateFormat(pattern, DeviceUtil.getLocale(context));
        format.setTimeZone(cal.getTimeZone());
        return format.format(cal.getTime());
    }

    /**
     * The last-update line: the label, sep, then the date (when showDate) and the time in the
     * device's 12/24-hour format, e.g. "Updated  3/4 10:25 AM".
     */
    public static String makeUpdateTimeString(Context context, long time, boolean showDate, boolean showYear,
                                              String sep) {
        return context.getString(R.string.last_updated_text) + sep + formatTime(context, time, showDate, showYear);
    }

    /**
     * The spoken form of the same line.
     */
    public static String makeUpdateTimeDescription(Context context, long time, boolean showDate, boolean showYear) {
        return context.getString(R.string.last_updated_tts) + " " + formatTime(context, time, showDate, showYear);
    }

    private static String formatTime(Context context, long time, boolean showDate, boolean showYear) {
        Date date = new Date(time);
        String text = DateFormat.getTimeFormat(context).format(date);
        if (showDate) {
            String skeleton = showYear ? "yMd" : "Md";
            String pattern = DateFormat.getBestDateTimePattern(DeviceUtil.getLocale(context), skeleton);
            text = new SimpleDateFormat(pattern, DeviceUtil.getLocale(context)).format(date) + " " + text;
        }
        return text;
    }
}
