/*
 * Turns an auto-refresh setting code into a millisecond interval and an absolute wall-clock alarm
 * time. getAlarmTimeFromNow gets the interval length from getInterval, and both alarm methods add
 * the shared one-second safety margin to the current time.
 */
package com.samsung.android.weather.common.base.utils;

import com.samsung.android.weather.common.base.slog.SLog;

public class AutoRefreshUtil {
    private AutoRefreshUtil() {
    }

    /**
     * Extra 1000 ms added to each computed alarm time.
     */
    public static final long SAFETY_TIME_AREA = 1000L;
    public static final long RETRY_TIME_THRESHOLD = 1800000L;

    private static final String LOG_TAG = AutoRefreshUtil.class.getSimpleName();


    /**
     * Codes 0 to 5 map to 0, 1, 3, 6, 12 and 24 hours in milliseconds; any other code logs an
     * error and falls back to one hour.
     */
    public static long getInterval(final int refreshsetting) {
        long result;
        switch (refreshsetting) {
            case 0:
                result = 0;
                break;
            case 1:
                result = 3600000L;
                break;
            case 2:
                result = 10800000L;
                break;
            case 3:
                result = 21600000L;
                break;
            case 4:
                result = 43200000L;
                break;
            case 5:
                result = 86400000L;
                break;
            default:
                result = 3600000L;
                SLog.e(LOG_TAG, "invalid AutoRefresh interval : " + refreshsetting);
                break;
        }

        return result;
    }

    public static long getRetryAlarmTimeFromNow() {
        // Example: current time + 1800000 + 1000, which is 30 minutes and one second ahead.
        long alarmTime = System.currentTimeMillis() + (RETRY_TIME_THRESHOLD + SAFETY_TIME_AREA);

        SLog.d("", "getRetryAlarmTime : " + alarmTime);

        return alarmTime;
    }

    public static long getAlarmTimeFromNow(int autorefreshInterval) {
        long alarmTime;
        // Setting 0 returns 0 instead of a time; for setting 2 the result is current time +
        // 10800000 + 1000.
        if (autorefreshInterval == 0) {
            alarmTime = 0;
        } else {

            alarmTime = System.currentTimeMillis()
                    + AutoRefreshUtil.getInterval(autorefreshInterval) + SAFETY_TIME_AREA;
            SLog.d("", "next alarm time from now : " + alarmTime);
        }

        return alarmTime;
    }
}
