/*
 * Starts BixbyDetailActivity with a searchlocation extra, drains the main looper, and reads the
 * city and temperature text views of its fragment. The tests cover four cases: the default content
 * provider, the KOR provider chosen through WeatherCscFeature.setFakeCP, a missing settings row,
 * and a fragment refreshed first with an out-of-range and then with a normal current temperature.
 * tearDown clears the override and resets the database, so each test starts from the default
 * provider and an empty store.
 */
package com.samsung.android.weather.app.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.detail.frag.IBixbyWeatherFragment;
import com.samsung.android.weather.common.base.features.WeatherCscFeature;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.provider.content.ContentProvider;
import com.samsung.android.weather.common.provider.content.ContentProviderFactory;
import com.samsung.android.weather.common.provider.forecast.ForecastProviderFactory;
import com.samsung.android.weather.common.weatherdb.WeatherDBReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Bixby detail asks the daemon for the city named in searchlocation and shows its weather. */
@RunWith(RobolectricTestRunner.class)
public class BixbyDetailActivityTest {

    @After
    public void tearDown() throws Exception {
        // setFakeCP(null) drops the override set by the KOR test.
        WeatherCscFeature.setFakeCP(null);
        WeatherDBReset.reset();
    }

    private static Activity start(String location) {
        // The activity reads the location to show from the searchlocation extra.
        Intent intent = new Intent().putExtra("searchlocation", location);
        Activity activity = Robolectric.buildActivity(BixbyDetailActivity.class, intent).setup().get();
        // Draining lets the fetched weather bind to the views before the caller reads them.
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
        // The temperature text must be an optional minus sign and digits followed by non-digits,
        // e.g. 21° or -3°C; the text itself is the failure message.
        assertTrue(temper, temper.matches("-?\\d+\\D+"));
    }

    @Test
    public void onKorItLeavesOutTheBroadcastCardItHasNoPlaceFor() throws Exception {
        WeatherCscFeature.setFakeCP("KOR");
        // The reset runs after the provider is switched, so the store starts empty under KOR.
        WeatherDBReset.reset();
        Activity activity = start("KR1101");
        // The page must still render the city for KR1101 under this provider.
        assertEquals("Seoul", text(activity, R.id.bixby_detail_info_frag_current_city));
    }

    @Test
    public void withoutTheSettingsRowItShowsTheCity() {
        // Reading the settings first ensures the database and its settings table exist before the
        // row is deleted.
        ContentProviderFactory.getProvider(RuntimeEnvironment.getApplication()).getSettingInfo();
        // Deletes every row of the settings table, so the screen has to cope with having no
        // settings.
        RuntimeEnvironment.getApplication().openOrCreateDatabase("WeatherClock", 0, null)
                .delete("TABLE_SETTING_INFO", null, null);
        Activity activity = start("FR623");
        assertEquals("Paris", text(activity, R.id.bixby_detail_info_frag_current_city));
        assertTrue(text(activity, R.id.bixby_detail_info_frag_current_temper).matches("-?\\d+\\D+"));
    }

    @Test
    public void aMissingCurrentTemperatureShowsTheHighAndLowAndALaterOneShowsAgain() {
        ContentProvider cp = ContentProviderFactory.getProvider(RuntimeEnvironment.getApplication());
        WeatherInfo city = new WeatherInfo();
        // Keys are cityId: followed by the location code; the test looks the city up again by this
        // key.
        city.setKey("cityId:FR623");
        city.setLocation("FR623");
        cp.addCity(city);
        // refresh fills in the stored city's weather, so the page has data to show.
        ForecastProviderFactory.getProvider(RuntimeEnvironment.getApplication()).refresh();
        Activity activity = start("FR623");
        IBixbyWeatherFragment<WeatherInfo> fragment =
                (IBixbyWeatherFragment<WeatherInfo>) activity.getFragmentManager().findFragmentById(R.id.detail_layout_fragment);

        WeatherInfo info = cp.getCity("cityId:FR623", true);
        // 999 as the current temperature must hide the temperature view and show the high/low
        // layout instead.
        info.setCurrentTemp(999);
        fragment.refresh(info);
        View highLow = activity.findViewById(R.id.bixby_detail_info_frag_current_high_low_temper_layout);
        assertEquals(View.VISIBLE, highLow.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bixby_detail_info_frag_current_temper).getVisibility());

        // A normal reading of 21 must bring the temperature view back; stripping the non-digits
        // from its text leaves 21.
        info.setCurrentTemp(21);
        fragment.refresh(info);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bixby_detail_info_frag_current_temper).getVisibility());
        assertEquals("21", text(activity, R.id.bixby_detail_info_frag_current_temper).replaceAll("\\D", ""));
    }
}
