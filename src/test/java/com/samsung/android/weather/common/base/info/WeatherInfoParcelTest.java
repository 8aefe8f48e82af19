/*
 * Builds a WeatherInfo with hourly, daily and life index entries, sends it through a full Intent
 * write-and-read over a Parcel, and checks that each field and list entry comes back with the same
 * value and order.
 */
package com.samsung.android.weather.common.base.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The detail and search screens pass a WeatherInfo in Intents: it must come back whole. */
@RunWith(RobolectricTestRunner.class)
public class WeatherInfoParcelTest {

    @Test
    public void weatherInfoWithItsListsSurvivesAnIntentParcel() {
        WeatherInfo info = new WeatherInfo();
        // The "cityId:current" key is what makes isCurrentLocation true after the trip.
        info.setKey("cityId:current");
        info.setLocation("seoul");
        info.setName("Seoul");
        info.setLatitude("37.56");
        info.setThemeCode("T1");
        info.setCurrentTemp(21.5f);
        // Stored as 1, read back as isDay true; the hourly entry's 2 reads back as not day.
        info.setIsDayOrNight(1);
        info.setAQIIndex(42);
        info.setUpdateTime(1500000000000L);
        info.set10minUrl("http://m/10");
        // The string "true" is what hasLifeIndex reports as true.
        info.setHasIndex("true");
        HourlyInfo hour = new HourlyInfo();
        hour.setTime(1500003600000L);
        hour.setCurrentTemp(19f);
        hour.setWindDirection("NE");
        hour.setIsDayOrNight(2);
        info.getHourlyInfoList().add(hour);
        // An empty entry: its unset current temperature comes back as 999, like the never-set high
        // temperature of the WeatherInfo.
        info.getHourlyInfoList().add(new HourlyInfo());
        DailyInfo day = new DailyInfo();
        day.setHighTemp(25f);
        day.setProbability(60);
        info.getDailyInfoList().add(day);
        LifeIndexInfo uv = new LifeIndexInfo();
        uv.setType(13);
        uv.setPriority(2);
        LifeIndexInfo rain = new LifeIndexInfo();
        rain.setType(0);
        // Rain has priority 1 and is added after uv with priority 2, yet getTopLifeIndexInfo
        // returns rain, so the choice goes by priority, not by list order.
        rain.setPriority(1);
        rain.setUrl("http://m/rain");
        info.getLifeIndexInfoList().add(uv);
        info.getLifeIndexInfoList().add(rain);

        Intent sent = new Intent().putExtra("display_weatherinfo", info);
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // Reading must start from position 0 again after the write.
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        // The Intent has been read out by now, so the parcel can go back to its pool.
        parcel.recycle();
        // Without the app's class loader, the extra could not be rebuilt as a WeatherInfo.
        received.setExtrasClassLoader(WeatherInfo.class.getClassLoader());
        WeatherInfo back = received.getParcelableExtra("display_weatherinfo");

        assertTrue(back.isCurrentLocation());
        assertEquals("seoul", back.getLocation());
        assertEquals("Seoul", back.getName());
        assertEquals("37.56", back.getLatitude());
        assertEquals("T1", back.getThemeCode());
        assertEquals(21.5f, back.getCurrentTemp(), 0f);
        assertEquals(999f, back.getHighTemp(), 0f);
        assertTrue(back.isDay());
        assertEquals(42, back.getAQIIndex());
        assertEquals(1500000000000L, back.getUpdateTime());
        assertEquals("http://m/10", back.get10minUrl());
        assertTrue(back.hasLifeIndex());

        assertEquals(2, back.getHourlyInfoList().size());
        HourlyInfo backHour = back.getHourlyInfoList().get(0);
        assertEquals(1500003600000L, backHour.getTime());
        assertEquals(19f, backHour.getCurrentTemp(), 0f);
        assertEquals("NE", backHour.getWindDirection());
        assertFalse(backHour.isDay());
        assertEquals(999f, back.getHourlyInfoList().get(1).getCurrentTemp(), 0f);
        assertEquals(1, back.getDailyInfoList().size());
        assertEquals(25f, back.getDailyInfoList().get(0).getHighTemp(), 0f);
        assertEquals(60, back.getDailyInfoList().get(0).getProbability());
        assertEquals(2, back.getLifeIndexInfoList().size());
        assertEquals(13, back.getLifeIndexInfoList().get(0).getType());
        assertEquals("http://m/rain", back.getTopLifeIndexInfo().getUrl());
    }
}
