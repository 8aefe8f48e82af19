package com.samsung.android.weather.app.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.samsung.android.weather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Outside China the Google map never becomes ready here (no Play services app), and the
 * screen's cards do not wait for it.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherMapActivityTest {
    @Test
    public void cardsComeWithoutAReadyMap() {
        WeatherMapActivity activity = Robolectric.buildActivity(WeatherMapActivity.class,
                new Intent().putExtra("flags", 52100)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the city nearest the region's default point
        assertEquals("Paris", ((TextView) activity.findViewById(R.id.map_info_page_city_name)).getText().toString());
        assertEquals("1/1", ((TextView) activity.findViewById(R.id.map_info_viewpager_position)).getText().toString());
    }
}
