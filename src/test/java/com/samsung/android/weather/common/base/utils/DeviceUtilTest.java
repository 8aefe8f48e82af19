/*
 * Sets each CP type through WeatherCscFeature.setFakeCP and reads all eight DeviceUtil region
 * predicates as a string of '1' and '0'. Each string is checked against one row of the table. The
 * @After hook clears the override so that later tests see the default CP type.
 */
package com.samsung.android.weather.common.base.utils;

import static org.junit.Assert.assertEquals;

import com.samsung.android.weather.common.base.features.WeatherCscFeature;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The region predicates follow the CP type: "ACC" by default, any other through setFakeCP. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {
    @After
    public void dropFakeCp() {
        // Null removes the override, so the next test starts from the default CP type.
        WeatherCscFeature.setFakeCP(null);
    }

    @Test
    public void regionPredicatesFollowTheCpType() {
        // CP type set (null = none) -> ACC TWC CMA KOR JPN WCN CHN Global
        Object[][] table = {
                {null, "10000001"},
                {"TWC", "01000001"},
                {"CMA", "00100010"},
                {"KOR", "00010000"},
                {"JPN", "00001000"},
                {"WCN", "00000110"},
                {"", "10000001"},
        };
        for (Object[] row : table) {
            WeatherCscFeature.setFakeCP((String) row[0]);
            // The order of this array must match the table header. For example, "CMA" expects
            // "00100010", which means only isCMA and isCHN return true.
            boolean[] flags = {DeviceUtil.isACC(), DeviceUtil.isTWC(), DeviceUtil.isCMA(), DeviceUtil.isKOR(),
                    DeviceUtil.isJPN(), DeviceUtil.isWCN(), DeviceUtil.isCHN(), DeviceUtil.isGlobal()};
            StringBuilder actual = new StringBuilder();
            for (boolean flag : flags) {
                actual.append(flag ? '1' : '0');
            }
            // The CP value in the message shows which table row failed.
            assertEquals("CP " + row[0], row[1], actual.toString());
        }
    }
}
