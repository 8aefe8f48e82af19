/*
 * Runs DetailActivity over cities written to the content provider and then filled in by the
 * forecast provider's refresh. It checks what the pages show, which intents the screen starts, and
 * what it writes back to the provider. Pages are reached through the fragments held by the pager's
 * FragPagerAdapter, so a page can be read by its pager position. Tests that switch the content
 * provider with WeatherCscFeature.setFakeCP reset the database right after. tearDown undoes both,
 * so later tests see the default provider and an empty store.
 */
package com.samsung.android.weather.app.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.detail.frag.FragPagerAdapter;
import com.samsung.android.weather.app.map.WeatherMapChinaActivity;
import com.samsung.android.weather.app.search.WeatherSearchActivity;
import com.samsung.android.weather.common.base.features.WeatherCscFeature;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.provider.content.ContentProvider;
import com.samsung.android.weather.common.provider.content.ContentProviderFactory;
import com.samsung.android.weather.common.provider.forecast.ForecastProviderFactory;
import com.samsung.android.weather.common.weatherdb.WeatherDBReset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/**
 * The detail screen (view, refresh, provider pages, switch city, delete, contact us) through the
 * real DetailActivity over cities stored and refreshed through the daemon stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    /**
     * Prefix that provider page links must start with; the city's location code follows it.
     */
    private static final String WEB = "https://weather.example.com/forecast/";

    private Application mApp;
    private ContentProvider mCP;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mCP = ContentProviderFactory.getProvider(mApp);
    }

    @After
    public void tearDown() throws Exception {
        WeatherCscFeature.setFakeCP(null);
        WeatherDBReset.reset();
    }

    /** Stores the cities in this order and has the stand-in fill in their weather. */
    private void store(String... locationAndName) {
        // Arguments come in pairs: even indexes are locations and odd ones are display names. An
        // odd count fails on the missing name.
        for (int i = 0; i < locationAndName.length; i += 2) {
            WeatherInfo info = new WeatherInfo();
            info.setKey("cityId:" + locationAndName[i]);
            info.setLocation(locationAndName[i]);
            info.setName(locationAndName[i + 1]);
            // A fixed old update time; tests that need a particular age overwrite it afterwards.
            info.setUpdateTime(1000L);
            mCP.addCity(info);
        }
        // One refresh after all the cities are added fills in their weather, and idle drains its
        // callbacks.
        ForecastProviderFactory.getProvider(mApp).refresh();
        idle();
    }

    private DetailActivity start(Intent intent) {
        // A null intent starts the screen without a searchlocation extra.
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ViewPager pager(Activity activity) {
        return activity.findViewById(R.id.detail_layout_fragment_viewpager);
    }

    /** The page at the given pager position. */
    private static View page(Activity activity, int position) {
        // The page's view comes from the fragment the adapter holds at that position, not from the
        // pager's children.
        FragPagerAdapter adapter = (FragPagerAdapter) pager(activity).getAdapter();
        return ((Fragment) adapter.getFragments().get(position)).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String shownCity(Activity activity) {
        // Reads the city name on the pager's current page.
        return text(page(activity, pager(activity).getCurrentItem()), R.id.detail_info_frag_current_city);
    }

    @Test
    public void showsTheSavedCitiesWeatherInStoredOrder() {
        store("GB328328", "London", "FR623", "Paris", "US349727", "New York");
        DetailActivity activity = start(null);

        String[] names = {"London", "Paris", "New York"};
        // Stored order supplies the expected temperatures and matches the order the cities were
        // stored in.
        List<WeatherInfo> stored = mCP.getCities(true);
        assertEquals(names.length, pager(activity).getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            // setCurrentItem without smooth scrolling, then a drain, so the page is bound before
            // it is read.
            pager(activity).setCurrentItem(i, false);
            idle();
            View page = page(activity, i);
            assertEquals(names[i], text(page, R.id.detail_info_frag_current_city));
            // The temperature text must start with the stored value rounded, e.g. 17.6 shows as
            // 18.
            String temp = String.valueOf(Math.round(stored.get(i).getCurrentTemp()));
            assertTrue(text(page, R.id.detail_info_frag_current_temper).startsWith(temp));
            ViewGroup hours = page.findViewById(R.id.detail_info_frag_hourly_info_layout);
            String hour = text(hours.getChildAt(0), R.id.detail_graph_1line_info_text);
            // The first hourly cell's text begins with a time of day such as 9:00 or 14:00.
            assertTrue("an hourly cell shows its time of day: " + hour, hour.matches("\\d{1,2}:\\d{2}.*"));
        }
    }

    @Test
    public void onChinasProviderTheForecastCardsShowAndAddOpensItsMap() throws Exception {
        WeatherCscFeature.setFakeCP("CMA");
        // The reset runs after CMA is selected, so the store starts empty under that provider.
        WeatherDBReset.reset();
        store("CN101010100", "Beijing");
        DetailActivity activity = start(null);

        View page = page(activity, 0);
        assertEquals("Beijing", text(page, R.id.detail_info_frag_current_city));
        // Each of the hourly, daily and index cards must have at least one child.
        for (int id : new int[]{R.id.detail_info_frag_hourly_info_layout, R.id.detail_info_frag_daily_info_layout,
                R.id.detail_info_frag_index_layout}) {
            assertTrue(((ViewGroup) page.findViewById(id)).getChildCount() > 0);
        }
        // Under this provider the Add menu opens WeatherMapChinaActivity.
        shadowOf(activity).clickMenuItem(R.id.menu_Add);
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeatherMapChinaActivity.class.getName(), map.getComponent().getClassName());
    }

    @Test
    public void onKorTheBroadcastCardOpensTheCitysBroadcastAndTenMinutePages() throws Exception {
        WeatherCscFeature.setFakeCP("KOR");
        WeatherDBReset.reset();
        store("KR1101", "Seoul");
        DetailActivity activity = start(null);

        View page = page(activity, 0);
        // The first broadcast layout opens a view intent on KR1101's broadcast page; the second
        // opens its ten-minute page.
        page.findViewById(R.id.detail_broadcast_first_layout).performClick();
        idle();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://broadcast.example.com/kr/KR1101", web.getDataString());
        page.findViewById(R.id.detail_broadcast_second_layout).performClick();
        idle();
        assertEquals("https://weather.example.com/10min/KR1101", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theRefreshButtonUpdatesTheCitiesThroughTheDaemon() {
        store("GB328328", "London");
        WeatherInfo info = mCP.getCity("cityId:GB328328", true);
        // Half an hour is 1,800,000 ms. That is younger than the hour after which opening the
        // screen refreshes on its own, so a newer time afterwards must come from the button.
        long halfAnHourAgo = System.currentTimeMillis() - 30 * 60 * 1000L;
        info.setUpdateTime(halfAnHourAgo);
        // Saved again under the same key, so the stored city carries the stale time.
        mCP.addCity(info);
        DetailActivity activity = start(null);
        // The last-update text before the click, kept to compare with afterwards.
        String before = text(activity.findViewById(R.id.detail_layout), R.id.detail_layout_last_update_text);

        activity.findViewById(R.id.detail_layout_update_button).performClick();
        idle();

        assertTrue(mCP.getCity("cityId:GB328328", true).getUpdateTime() > halfAnHourAgo);
        assertNotEquals(before, text(activity.findViewById(R.id.detail_layout), R.id.detail_layout_last_update_text));
    }

    @Test
    public void theProviderLogoAndAForecastCellOpenTheProvidersPages() {
        store("GB328328", "London");
        DetailActivity activity = start(null);

        // The provider logo opens a view intent whose link starts with the prefix and the city's
        // location code.
        activity.findViewById(R.id.detail_layout_cp_logo).performClick();
        idle();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString(), web.getDataString().startsWith(WEB + "GB328328"));

        ViewGroup cells = page(activity, 0).findViewById(R.id.detail_info_frag_hourly_info_layout);
        // The first hourly cell opens the same kind of link.
        cells.getChildAt(0).performClick();
        idle();
        web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString(), web.getDataString().startsWith(WEB + "GB328328"));
    }

    @Test
    public void theNextButtonShowsTheNextCityAndRecordsItAsLastSelected() {
        store("GB328328", "London", "FR623", "Paris");
        DetailActivity activity = start(null);
        assertEquals("London", shownCity(activity));

        // The next button is looked up from the page's root view, because it sits outside the page
        // itself.
        View next = page(activity, 0).getRootView().findViewById(R.id.detail_weather_pager_next_btn);
        next.performClick();
        idle();

        assertEquals(1, pager(activity).getCurrentItem());
        assertEquals("Paris", shownCity(activity));
        // Moving to a city records it as the last selected location.
        assertEquals("cityId:FR623", mCP.getLastSelectLocation());
    }

    @Test
    public void deletingTheShownCityRemovesItAndShowsTheNext() {
        store("GB328328", "London", "FR623", "Paris", "US349727", "New York");
        // searchlocation with the city key opens the screen on Paris, the middle city.
        DetailActivity activity = start(new Intent().putExtra("searchlocation", "cityId:FR623"));
        assertEquals("Paris", shownCity(activity));

        shadowOf(activity).clickMenuItem(R.id.menu_Delete);
        idle();

        assertNull(mCP.getCity("cityId:FR623", false));
        assertEquals(2, mCP.getCityCount());
        // After the middle city is deleted, the screen shows the city that followed it and records
        // that one as last selected.
        assertEquals("New York", shownCity(activity));
        assertEquals("cityId:US349727", mCP.getLastSelectLocation());
    }

    @Test
    public void contactUsStartsItsIntentWhenTheVocPackageIsPresent() {
        store("GB328328", "London");
        DetailActivity activity = start(null);
        Menu menu = shadowOf(activity).getOptionsMenu();
        // Without the voc package installed, the Contact us item is absent from the menu.
        assertNull(menu.findItem(R.id.menu_ContactUs));

        PackageInfo voc = new PackageInfo();
        voc.packageName = "com.samsung.android.voc";
        voc.versionCode = 170001000;
        shadowOf(mApp.getPackageManager()).installPackage(voc);
        // invalidateOptionsMenu rebuilds the menu, so the newly installed package is taken into
        // account.
        activity.invalidateOptionsMenu();
        idle();
        menu = shadowOf(activity).getOptionsMenu();
        assertTrue(menu.findItem(R.id.menu_ContactUs).isVisible());

        shadowOf(activity).clickMenuItem(R.id.menu_ContactUs);
        Intent contact = shadowOf(activity).getNextStartedActivity();
        assertEquals("voc://view/contactUs", contact.getDataString());
        // The intent carries this app's package name as the packageName extra.
        assertEquals(mApp.getPackageName(), contact.getStringExtra("packageName"));
    }

    @Test
    public void anEmptyCityListOpensTheSearchScreen() {
        // a device never shows an activity that finishes in onCreate
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class).create().get();
        // With no cities stored, the activity starts search and finishes inside onCreate, so only
        // create is run.
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeatherSearchActivity.class.getName(), search.getComponent().getClassName());
        // The search intent must carry flags 1999 and fromDetail set to true.
        assertEquals(1999, search.getIntExtra("flags", 0));
        assertTrue(search.getBooleanExtra("fromDetail", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCityOlderThanAnHourIsRefreshedWhenTheScreenOpens() {
        store("GB328328", "London");
        WeatherInfo info = mCP.getCity("cityId:GB328328", true);
        // 1000 ms after the epoch is far older than an hour, so opening the screen must refresh
        // the city.
        info.setUpdateTime(1000L);
        mCP.addCity(info);

        start(null);

        assertTrue(mCP.getCity("cityId:GB328328", true).getUpdateTime() > 1000L);
    }

    @Test
    public void deletingTheLastCityWrapsToTheFirstAndTheCurrentLocationCannotBeDeleted() {
        store("GB328328", "London", "FR623", "Paris");
        DetailActivity activity = start(new Intent().putExtra("searchlocation", "cityId:FR623"));
        // Deleting the last city, Paris, wraps the screen to the first city, London.
        shadowOf(activity).clickMenuItem(R.id.menu_Delete);
        idle();
        assertEquals("London", shownCity(activity));

        WeatherInfo current = mCP.getCity("cityId:GB328328", true);
        // Saving the city's data under the key cityId:current adds a current-location city, and
        // its screen hides Delete.
        current.setKey("cityId:current");
        mCP.addCity(current);
        activity = start(new Intent().putExtra("searchlocation", "cityId:current"));
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_Delete).isVisible());
    }

    @Test
    public void withoutTheSettingsRowThePageShowsTheWeatherInCelsius() {
        store("GB328328", "London");
        // Empties the settings table; the temperature text must still start with the stored value
        // rounded, which the test takes as Celsius.
        mApp.openOrCreateDatabase("WeatherClock", 0, null).delete("TABLE_SETTING_INFO", null, null);
        DetailActivity activity = start(null);

        assertEquals("London", shownCity(activity));
        String temp = String.valueOf(Math.round(mCP.getCity("cityId:GB328328", true).getCurrentTemp()));
        assertTrue(text(page(activity, 0), R.id.detail_info_frag_current_temper).startsWith(temp));
    }

    @Test
    public void aPageRefreshedAfterAMissingTemperatureShowsItAndNoIndexShowsOneRow() {
        store("GB328328", "London");
        WeatherInfo info = mCP.getCity("cityId:GB328328", true);
        // 999 stored as the current temperature must hide the temperature view.
        info.setCurrentTemp(999);
        mCP.addCity(info);
        DetailActivity activity = start(null);
        View page = page(activity, 0);
        assertEquals(View.GONE, page.findViewById(R.id.detail_info_frag_current_temper).getVisibility());

        info = mCP.getCity("cityId:GB328328", true);
        info.setCurrentTemp(17);
        // Clearing the life index list must leave the index card with exactly one child.
        info.getLifeIndexInfoList().clear();
        ((FragPagerAdapter) pager(activity).getAdapter()).getFragments().get(0).refresh(Collections.singletonList(info));

        // After a refresh with 17, the view is shown again and its text starts with 17.
        assertEquals(View.VISIBLE, page.findViewById(R.id.detail_info_frag_current_temper).getVisibility());
        assertTrue(text(page, R.id.detail_info_frag_current_temper).startsWith("17"));
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.detail_info_frag_index_layout)).getChildCount());
    }
}
