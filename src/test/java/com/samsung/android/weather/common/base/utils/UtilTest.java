/*
 * Checks Util.convertTempScaleRound in two cases: a call that converts Celsius to Fahrenheit, and
 * a call that keeps the scale. Both round to an int and pass 999 through unchanged.
 */
package com.samsung.android.weather.common.base.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The detail and list screens test the converted current temperature against 999 ("no value"). */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Test
    public void conversionRoundsAndKeeps999AsNoValue() {
        // Converting 999 would give 1830.2, so 999 must be kept as it is in both cases.
        assertEquals(999, Util.convertTempScaleRound(1, 0, 999f));
        assertEquals(999, Util.convertTempScaleRound(1, 1, 999f));
        // 20 × 9/5 + 32 gives 68. For -20 the same formula gives -36 + 32 = -4.
        assertEquals(68, Util.convertTempScaleRound(1, 0, 20f));
        assertEquals(-4, Util.convertTempScaleRound(1, 0, -20f));
        // When the scale is kept, 20.6 only rounds, to 21.
        assertEquals(21, Util.convertTempScaleRound(1, 1, 20.6f));
    }
}
