/*
 * Checks GearUtil's naming in both directions. setSAPCpType takes a Gear name and stores the CP
 * type, which WeatherCscFeature.getConfigCpType reads back. getSAPCpType derives the Gear name
 * from the current CP type. The @After hook removes the CP type these calls leave behind.
 */
package com.samsung.android.weather.common.base.utils;

import static org.junit.Assert.assertEquals;

import com.samsung.android.weather.common.base.features.WeatherCscFeature;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Gear names of the CP types, both ways. */
@RunWith(RobolectricTestRunner.class)
public class GearUtilTest {
    @After
    public void dropFakeCp() {
        WeatherCscFeature.setFakeCP(null);
    }

    @Test
    public void mapsCpTypesToAndFromGearNames() {
        // With no override, the default CP type maps to "ACCU_WEATHER".
        assertEquals("ACCU_WEATHER", GearUtil.getSAPCpType());
        String[][] pairs = {{"JPN", "JP_WEATHER"}, {"KOR", "K_WEATHER"}, {"CMA", "CMA_WEATHER"}, {"ACC", "ACCU_WEATHER"}};
        // Each pair has to work both ways: the Gear name sets the CP type, and the CP type gives
        // back the same Gear name.
        for (String[] pair : pairs) {
            GearUtil.setSAPCpType(pair[1]);
            assertEquals(pair[0], WeatherCscFeature.getConfigCpType());
            assertEquals(pair[1], GearUtil.getSAPCpType());
        }
        // A CP type passed where a Gear name is expected still leads to "K_WEATHER".
        GearUtil.setSAPCpType("KOR");
        assertEquals("K_WEATHER", GearUtil.getSAPCpType());
        // "TWC_WEATHER" sets TWC, but TWC has no Gear name of its own and reads back as
        // "ACCU_WEATHER".
        GearUtil.setSAPCpType("TWC_WEATHER");
        assertEquals("TWC", WeatherCscFeature.getConfigCpType());
        assertEquals("ACCU_WEATHER", GearUtil.getSAPCpType());
        // A name that is not recognised falls back to the "ACC" CP type.
        GearUtil.setSAPCpType("OTHER");
        assertEquals("ACC", WeatherCscFeature.getConfigCpType());
    }
}
