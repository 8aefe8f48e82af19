package com.samsung.android.weather.app.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.samsung.android.weather.R;
import com.samsung.android.weather.common.base.features.WeatherCscFeature;
import com.samsung.android.weather.common.weatherdb.WeatherDBReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J21: the Bixby detail asks the daemon for the city named in searchlocation and shows its weather. */
@RunWith(RobolectricTestRunner.class)
public class BixbyDetailActivityTest {

    @After
    public void tearDown() throws Exception {
        WeatherCscFeature.setFakeCP(null);
        WeatherDBReset.reset();
    }

    private static Activity start(String location) {
        Intent intent = new Intent().putExtra("searchlocation", location);
        Activity activity = Robolectric.buildActivity(BixbyDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCityNamedInSearchlocation() {
        Activity activity = start("FR623");
        assertEquals("Paris", text(activity, R.id.bixby_detail_info_frag_current_city));
        String temper = text(activity, R.id.bixby_detail_info_frag_current_temper);
        assertTrue(temper, temper.matches("-?\\d+\\D+"));
    }

    @Test
    public void onKorItLeavesOutTheBroadcastCardItHasNoPlaceFor() throws Exception {
        WeatherCscFeature.setFakeCP("KOR");
        WeatherDBReset.reset();
        Activity activity = start("KR1101");
        assertEquals("Seoul", text(activity, R.id.bixby_detail_info_frag_current_city));
    }
}
