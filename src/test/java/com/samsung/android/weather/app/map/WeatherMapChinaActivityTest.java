/*
 * Drives the China map activity under a fake CMA provider type and checks what its info card,
 * search, add and view actions do. The start helper builds and sets up the activity from an
 * intent, drains the main looper and stores the activity in a field that every other helper reads.
 * The search helper types into the action bar search view and then fires a search editor action on
 * its auto-complete view. Cards are read back by view id, for city name and pager position.
 * Results are checked through the activity's Robolectric shadow, the toasts and the content
 * provider.
 */
package com.samsung.android.weather.app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.samsung.android.sem.SemPlatform;
import com.samsung.android.weather.R;
import com.samsung.android.weather.app.common.utils.Utils;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * On CMA the AMap screen shows the daemon's cities as info cards; adding one stores it and
 * hands its key back to the detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherMapChinaActivityTest {
    /**
     * start() sets this field and the helpers below read it, so start must run before any of them.
     */
    private WeatherMapChinaActivity mActivity;

    @Before
    public void setUp() {
        // This is set before any activity is built, so the activity sees CMA when it is created.
        WeatherCscFeature.setFakeCP("CMA");
    }

    @After
    public void tearDown() {
        // Clearing the fake type keeps it from carrying into other test classes.
        WeatherCscFeature.setFakeCP(null);
    }

    @Test
    public void searchedCityShowsAsCardAndAddStoresIt() {
        // from the detail screen's Add menu
        start(new Intent().putExtra("flags", 52100));
        // no saved city: the card of the city nearest the region's default point
        assertCard("Beijing", "1/1");

        search("Shanghai");
        assertCard("Shanghai", "1/1");

        // Add stores the city on the shown card; Shanghai's key is cityId:CN101020100, with the
        // same cityId: prefix that the city helper adds.
        mActivity.findViewById(R.id.map_info_page_menu_add).performClick();
        idle();
        assertTrue(ContentProviderFactory.getProvider(mActivity).isExistCity("cityId:CN101020100"));
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        assertEquals("cityId:CN101020100", shadowOf(mActivity).getResultIntent().getStringExtra("searchlocation"));
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void savedCityOpensOnItsCardAndViewOpensTheDetail() {
        ContentProvider cp = ContentProviderFactory.getProvider(RuntimeEnvironment.getApplication());
        cp.addCity(city("CN101010100", "Beijing"));
        cp.addCity(city("CN101020100", "Shanghai"));
        // the detail screen names the city it shows
        start(new Intent().putExtra("flags", 52100).putExtra("selLocation", "cityId:CN101020100"));
        assertCard("Shanghai", "1/1");
        // Once the shown city is already saved, the same button reads View instead of Add and
        // opens the detail screen instead of adding.
        TextView view = mActivity.findViewById(R.id.map_info_page_menu_add);
        assertEquals("View", view.getText().toString());

        view.performClick();
        Intent detail = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("com.samsung.android.weather.app.detail.DetailActivity", detail.getComponent().getClassName());
        assertEquals("cityId:CN101020100", detail.getStringExtra("searchlocation"));
        // Viewing also makes the city the default, not only the extra that is passed on.
        assertEquals("cityId:CN101020100", Utils.getDefaultCity(mActivity));
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void suggestionAndLongPressShowTheirCity() {
        start(new Intent().putExtra("flags", 52100));
        // With submit set to false, setQuery only types. The suggestion list then replaces the
        // map, which is hidden but keeps its layout (INVISIBLE, not GONE).
        searchView().setQuery("Sha", false);
        idle();
        ListView suggestions = mActivity.findViewById(R.id.map_search_list);
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.map_view).getVisibility());
        assertEquals(1, suggestions.getAdapter().getCount());
        // A null view is enough here, because the click reaches the list's item click listener by
        // position.
        suggestions.performItemClick(null, 0, 0);
        idle();
        assertEquals(View.GONE, suggestions.getVisibility());
        assertCard("Shanghai", "1/1");

        // a long press near Beijing
        mActivity.onMapLongClick(new LatLng(40.1, 116.2));
        idle();
        assertCard("Beijing", "1/1");
    }

    @Test
    public void fullListAndSearchWithoutResultKeepTheMap() {
        start(new Intent().putExtra("flags", 52100));
        ContentProvider cp = ContentProviderFactory.getProvider(mActivity);
        // Ten cities fill the list, so the add that follows must be refused with the limit toast.
        for (int i = 0; i < 10; i++) {
            cp.addCity(city("X" + i, "X" + i));
        }
        mActivity.findViewById(R.id.map_info_page_menu_add).performClick();
        idle();
        assertEquals("You can add up to 10 cities.", ShadowToast.getTextOfLatestToast());
        // Beijing, the card shown when there is no saved city, is not stored, and the screen stays
        // open.
        assertFalse(cp.isExistCity("cityId:CN101010100"));
        assertFalse(mActivity.isFinishing());

        search("Atlantis");
        assertEquals("No results found.", ShadowToast.getTextOfLatestToast());
        // the search's loading cover is gone again
        assertEquals(View.GONE, mActivity.findViewById(R.id.map_loading_flipper).getVisibility());
    }

    @Test
    public void closingTheScreenReleasesItsMap() throws Exception {
        // the map SDK keeps each live map in a static observer list (its CancelAnimObserver)
        // until the map view is destroyed
        Object observers = ReflectionHelpers.callStaticMethod(Class.forName("com.amap.api.mapcore2d.n"), "a");
        // The list is read through reflection so that its size can be compared before and after
        // the activity's life cycle.
        List<?> maps = ReflectionHelpers.getField(observers, "b");
        // Counting relative to this starting size keeps the test independent of maps that earlier
        // tests left in the list.
        int before = maps.size();
        ActivityController<WeatherMapChinaActivity> controller =
                Robolectric.buildActivity(WeatherMapChinaActivity.class, new Intent().putExtra("flags", 52100)).setup();
        idle();
        assertEquals(before + 1, maps.size());

        // The full pause, stop, destroy chain must remove exactly the one map this activity added.
        controller.pause().stop().destroy();
        assertEquals(before, maps.size());
    }

    /**
     * Keys carry the cityId: prefix that the add and view assertions above compare against.
     */
    private static WeatherInfo city(String location, String name) {
        WeatherInfo info = new WeatherInfo();
        info.setKey("cityId:" + location);
        info.setLocation(location);
        info.setName(name);
        return info;
    }

    private void start(Intent intent) {
        mActivity = Robolectric.buildActivity(WeatherMapChinaActivity.class, intent).setup().get();
        idle();
    }

    private void search(String query) {
        searchView().setQuery(query, false);
        // The query alone does not search. The editor action on the search view's auto-complete
        // field submits it, and idling lets the result reach the card.
        SemPlatform.semGetAutoCompleteView(searchView()).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    private SearchView searchView() {
        // The search view sits in the action bar's custom view, so it is looked up there and not
        // in the activity layout.
        return mActivity.getActionBar().getCustomView().findViewById(R.id.search_view);
    }

    private void assertCard(String city, String position) {
        // The pager layout must be visible, so a hidden card that still holds stale text fails the
        // check.
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.map_info_viewpager_layout).getVisibility());
        assertEquals(city, text(R.id.map_info_page_city_name));
        assertEquals(position, text(R.id.map_info_viewpager_position));
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    /**
     * Drains the main looper so posted work settles before the assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
