/*
 * Covers adding a city from the search activity: typed search on the search tab, category, region
 * and place steps on the theme tab under KOR, and the preset most-searched entries. It also checks
 * the rules for duplicates, the ten-city limit and empty results. The open helper starts the
 * activity with flags and fromDetail and stores it in a field that the type, selectTab, click and
 * fragment helpers read, so open comes first in each test. Fragments are found by type among the
 * support fragment manager's fragments, and list rows are built through the adapter's getView to
 * read their text.
 */
package com.samsung.android.weather.app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TextView;

import com.samsung.android.weather.R;
import com.samsung.android.weather.common.base.features.WeatherCscFeature;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.provider.content.ContentProvider;
import com.samsung.android.weather.common.provider.content.ContentProviderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Adding a city by search (search tab; theme tab on KOR), then the rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherSearchActivityTest {
    private Application mApp;
    private ContentProvider mCP;
    /**
     * Each open call replaces this field; the no-result test opens twice, and its checks read the
     * activity opened last.
     */
    private WeatherSearchActivity mActivity;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mCP = ContentProviderFactory.getProvider(mApp);
    }

    @After
    public void tearDown() {
        // Clears the fake provider type that the KOR, TWC and ACC tests set.
        WeatherCscFeature.setFakeCP(null);
    }

    @Test
    public void typedNameShowsMatchesAndPickAddsCityAndOpensDetail() {
        // Here a pick starts the detail activity; the theme test below, opened with 12000, returns
        // a result and starts nothing.
        open(1999);
        type("Lon");
        assertEquals(1, searchFragment().getListAdapter().getCount());
        assertEquals("London", rowText(searchFragment(), 0, R.id.search_list_item_city_name));

        click(searchFragment().getListView(), 0);
        assertTrue(mCP.isExistCity("cityId:GB328328"));
        Intent detail = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("com.samsung.android.weather.app.detail.DetailActivity", detail.getComponent().getClassName());
        assertEquals("cityId:GB328328", detail.getStringExtra("searchlocation"));
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void themeTabLeadsCategoryRegionPlaceAndAddsIt() {
        WeatherCscFeature.setFakeCP("KOR");
        open(12000);
        selectTab(1);
        ListView list = themeFragment().getListView();
        assertEquals("Beaches", rowText(themeFragment(), 0, R.id.search_list_item_theme_name));
        // Mountains is row 2 of the category list, which is why the later tests click position 2.
        assertEquals("Mountains", rowText(themeFragment(), 2, R.id.search_list_item_theme_name));

        click(list, 2);
        assertEquals("Mountains", headerTitle());
        assertEquals("Gangwon", rowText(themeFragment(), 0, R.id.search_list_item_theme_name));
        // List positions count the header, while rowText reads the fragment's adapter directly, so
        // adapter row 0 (Gangwon) is clicked as list position 1.
        click(list, 1);
        assertEquals("Gangwon", headerTitle());
        assertEquals("Seoraksan", rowText(themeFragment(), 0, R.id.search_list_item_theme_name));
        click(list, 1);

        // The theme place is stored with the bare key TM0101, without the cityId: prefix that
        // searched cities get.
        assertTrue(mCP.isExistCity("TM0101"));
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        assertEquals("TM0101", shadowOf(mActivity).getResultIntent().getStringExtra("searchlocation"));
        // No activity is started; the key goes back to the caller as the result.
        assertEquals(null, shadowOf(mActivity).getNextStartedActivity());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void themeBackWalksToCategoriesBeforeLeaving() {
        WeatherCscFeature.setFakeCP("KOR");
        open(12000);
        selectTab(1);
        ListView list = themeFragment().getListView();
        click(list, 2);
        assertEquals("Gangwon", rowText(themeFragment(), 0, R.id.search_list_item_theme_name));

        // The first back press leaves the region level and drops the header, returning to the
        // categories without finishing; only the second press leaves the screen.
        mActivity.onBackPressed();
        idle();
        assertEquals(0, list.getHeaderViewsCount());
        assertEquals("Beaches", rowText(themeFragment(), 0, R.id.search_list_item_theme_name));
        assertFalse(mActivity.isFinishing());
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void noResultShowsNoResultTextWhetherTheServerAnswersEmptyOr1404() {
        // The same query runs under both provider types, and the assertion message names the type
        // that failed.
        for (String cpType : new String[]{"TWC", "ACC"}) {
            WeatherCscFeature.setFakeCP(cpType);
            // Each pass of the loop opens a new activity and overwrites mActivity, so the checks
            // read the one just opened.
            open(12000);
            type("Atlantis");
            TextView notice = (TextView) mActivity.findViewById(R.id.search_notice_msg);
            assertEquals(cpType, mApp.getString(R.string.message_no_search_result_z), notice.getText().toString());
            assertEquals(View.VISIBLE, notice.getVisibility());
            assertEquals(View.GONE, searchFragment().getListView().getVisibility());
        }
    }

    @Test
    public void aSavedThemePlaceIsNotAddedAgainAndTheListStaysUsable() {
        WeatherCscFeature.setFakeCP("KOR");
        WeatherInfo seoraksan = city("TM0101");
        // The city helper adds the cityId: prefix, but theme places use the bare location as key,
        // so the key is set back to TM0101 to match what the theme pick looks up.
        seoraksan.setKey("TM0101");
        mCP.addCity(seoraksan);
        open(12000);
        selectTab(1);
        ListView list = themeFragment().getListView();
        click(list, 2);
        click(list, 1);
        // Same path as the theme add test: Mountains, then Gangwon at list position 1, then
        // Seoraksan at list position 1.
        click(list, 1);

        assertEquals(mApp.getString(R.string.already_registered_message), ShadowToast.getTextOfLatestToast());
        assertTrue(list.isEnabled());
        assertEquals(View.VISIBLE, list.getVisibility());
        // There is still one city, so the existing place was not added a second time.
        assertEquals(1, mCP.getCityCount());
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void addedOrTenthCityIsNotAddedAndScreenStays() {
        // GB328328 is London's location, so picking London below hits the already-registered rule.
        mCP.addCity(city("GB328328"));
        open(12000);
        type("Lon");
        click(searchFragment().getListView(), 0);
        assertEquals(mApp.getString(R.string.already_registered_message), ShadowToast.getTextOfLatestToast());
        assertFalse(mActivity.isFinishing());

        // Nine more cities plus London make ten, which is the limit, so the Paris pick is refused.
        for (int i = 0; i < 9; i++) {
            mCP.addCity(city("X" + i));
        }
        type("Par");
        click(searchFragment().getListView(), 0);
        // cityId:FR623 is the key this test checks for the Paris match.
        assertFalse(mCP.isExistCity("cityId:FR623"));
        assertEquals("You can add up to 10 cities.", ShadowToast.getTextOfLatestToast());
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void mostSearchedPresetAddsTheCity() {
        WeatherCscFeature.setFakeCP("KOR");
        open(12000);
        // Under KOR the second preset slot is Busan.
        TextView busan = (TextView) mActivity.findViewById(R.id.search_most_searched_item_name_second);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.search_most_searched_layout).getVisibility());
        assertEquals("Busan", busan.getText().toString());

        busan.performClick();
        idle();
        assertTrue(mCP.isExistCity("cityId:KR2601"));
        assertEquals("cityId:KR2601", shadowOf(mActivity).getResultIntent().getStringExtra("searchlocation"));
    }

    private void open(int flags) {
        Intent intent = new Intent(mApp, WeatherSearchActivity.class);
        intent.putExtra("flags", flags);
        intent.putExtra("fromDetail", true);
        mActivity = Robolectric.buildActivity(WeatherSearchActivity.class, intent).setup().get();
        idle();
    }

    private void type(String text) {
        // The search box is the action bar's custom view when that view is a SearchView, and
        // otherwise the one in the list header, so typing works with either layout.
        SearchView box = mActivity.getActionBar().getCustomView() instanceof SearchView
                ? (SearchView) mActivity.getActionBar().getCustomView()
                : (SearchView) mActivity.findViewById(R.id.search_list_header_search_view);
        box.setQuery(text, false);
        idle();
    }

    private void selectTab(int tab) {
        ((TabHost) mActivity.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        idle();
    }

    private void click(ListView list, int position) {
        // The row view comes from the list's own adapter, header included, so position is a list
        // position and not an adapter row.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        idle();
    }

    private String headerTitle() {
        return ((TextView) mActivity.findViewById(R.id.search_list_header_theme_title)).getText().toString();
    }

    private static String rowText(ListFragment fragment, int position, int id) {
        // Rows come from the fragment's adapter directly, so index 0 is the first data row even
        // when the list shows a header.
        View row = fragment.getListAdapter().getView(position, null, fragment.getListView());
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private WeatherSearchFragment searchFragment() {
        return (WeatherSearchFragment) fragment(WeatherSearchFragment.class);
    }

    private WeatherSearchThemeFragment themeFragment() {
        return (WeatherSearchThemeFragment) fragment(WeatherSearchThemeFragment.class);
    }

    private Fragment fragment(Class<?> cls) {
        // Returns the first fragment of the given type. When none exists, the AssertionError names
        // the missing type instead of a later cast or null error.
        for (Fragment f : mActivity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private static WeatherInfo city(String location) {
        WeatherInfo info = new WeatherInfo();
        // Keys get the cityId: prefix and the location doubles as the name, matching the keys the
        // assertions above look up.
        info.setKey("cityId:" + location);
        info.setLocation(location);
        info.setName(location);
        return info;
    }

    private static void idle() {
        // Drains the main looper so posted work settles before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
