/*
 * Checks that AutoRefreshUtil turns each auto-refresh settings index into an interval in
 * milliseconds, and that its alarm times are the current time plus that interval plus
 * SAFETY_TIME_AREA. The alarm checks read the clock just before and just after the call, so the
 * expected time is a range rather than one value.
 */
package com.samsung.android.weather.common.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The auto-refresh interval for each settings index and the alarm times computed from it. */
@RunWith(RobolectricTestRunner.class)
public class AutoRefreshUtilTest {
    /**
     * One hour in milliseconds: 60 × 60 × 1000.
     */
    private static final long HOUR = 3600000L;

    @Test
    public void eachIndexGivesItsInterval() {
        // Position i holds the expected interval for index i: 0 for index 0, then 1, 3, 6, 12 and
        // 24 hours.
        long[] expected = {0, HOUR, 3 * HOUR, 6 * HOUR, 12 * HOUR, 24 * HOUR};
        for (int index = 0; index < expected.length; index++) {
            assertEquals("index " + index, expected[index], AutoRefreshUtil.getInterval(index));
        }
        // Index 9 lies past the table, and the expected fallback is one hour.
        assertEquals("unknown index falls back to one hour", HOUR, AutoRefreshUtil.getInterval(9));
    }

    @Test
    public void alarmTimeIsNowPlusIntervalPlusMargin() {
        long before = System.currentTimeMillis();
        long alarm = AutoRefreshUtil.getAlarmTimeFromNow(3);
        long after = System.currentTimeMillis();
        long margin = AutoRefreshUtil.SAFETY_TIME_AREA;
        // Index 3 means 6 hours, so the alarm must fall between before and after, each shifted by
        // 6 hours plus the margin.
        assertTrue(alarm >= before + 6 * HOUR + margin && alarm <= after + 6 * HOUR + margin);
        assertEquals("off means no alarm", 0, AutoRefreshUtil.getAlarmTimeFromNow(0));

        long retry = AutoRefreshUtil.getRetryAlarmTimeFromNow();
        // Only a lower bound is checked here, taken from the clock read that came after the first
        // alarm call.
        assertTrue(retry >= after + AutoRefreshUtil.RETRY_TIME_THRESHOLD + margin);
    }
}
