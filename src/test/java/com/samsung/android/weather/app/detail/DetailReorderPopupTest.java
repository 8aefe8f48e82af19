/*
 * Checks that reordering cards in the reorder popup is saved through the content provider and sets
 * the card order in the detail activity. The test adds one city, refreshes forecasts and checks
 * the default order of four screen entries. It then runs the popup, moves an item through its
 * adapter and pauses the popup. After the pause the new order must already be in the provider.
 * Finally it builds a new detail activity and reads the order of the children in the first page's
 * scroll content.
 */
package com.samsung.android.weather.app.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.detail.adapter.ReorderAdapter;
import com.samsung.android.weather.app.detail.frag.FragPagerAdapter;
import com.samsung.android.weather.common.base.info.ScreenInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.provider.ProviderUtil;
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
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** A card moved in the reorder screen is stored, and the detail screen shows the cards in that order. */
@RunWith(RobolectricTestRunner.class)
public class DetailReorderPopupTest {

    @After
    public void tearDown() throws Exception {
        // The reset runs after every test, so the added city and the reordered screen info do not
        // carry over into other tests that share the database.
        WeatherDBReset.reset();
    }

    private static void idle() {
        // Runs the work queued on the main looper, so posted work from refresh, setup or pause has
        // finished before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> titles(ContentProvider cp) {
        List<String> titles = new ArrayList<>();
        for (ScreenInfo info : cp.getScreenInfo()) {
            titles.add(info.getTitle());
        }
        return titles;
    }

    @Test
    public void aMovedCardChangesTheOrderOfTheDetailScreen() {
        Application app = RuntimeEnvironment.getApplication();
        ContentProvider cp = ContentProviderFactory.getProvider(app);
        WeatherInfo city = new WeatherInfo();
        city.setKey("cityId:GB328328");
        city.setLocation("GB328328");
        city.setName("London");
        cp.addCity(city);
        ForecastProviderFactory.getProvider(app).refresh();
        idle();
        ProviderUtil.setLastSelectLocation(app, "cityId:GB328328");
        // There are four screen entries, but only three of them appear as cards in the popup, as
        // checked below; CONTENT_PROVIDER stays last in both the old and new order.
        assertEquals("[HOURLY_GRAPH, LIFE_INDEX, DAILY_GRAPH, CONTENT_PROVIDER]", titles(cp).toString());

        ActivityController<DetailReorderPopup> reorder = Robolectric.buildActivity(DetailReorderPopup.class).setup();
        idle();
        RecyclerView list = reorder.get().findViewById(R.id.detail_reorder_listview);
        assertEquals(3, list.getAdapter().getItemCount());
        // what the drag's onMove does: the hourly card goes below the daily one
        ((ReorderAdapter) list.getAdapter()).changeOrder(0, 2);
        // The assertion that follows relies on the pause: the moved order must be in the provider
        // by then, before any detail activity reads it.
        reorder.pause();

        // Moving position 0 to position 2 shifts the other two up, so HOURLY, LIFE, DAILY becomes
        // LIFE, DAILY, HOURLY, and CONTENT_PROVIDER stays untouched at the end.
        assertEquals("[LIFE_INDEX, DAILY_GRAPH, HOURLY_GRAPH, CONTENT_PROVIDER]", titles(cp).toString());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class).setup().get();
        idle();
        ViewPager pager = detail.findViewById(R.id.detail_layout_fragment_viewpager);
        // Index 0 of the pager's fragment list is the page checked here; the cards are the direct
        // children of its scroll content, so a child's index is its display position.
        ViewGroup cards = ((Fragment) ((FragPagerAdapter) pager.getAdapter()).getFragments().get(0)).getView()
                .findViewById(R.id.detail_info_frag_scrollview_content);
        // Index, daily, hourly is the order LIFE_INDEX, DAILY_GRAPH, HOURLY_GRAPH that was stored
        // above.
        assertEquals(R.id.detail_info_frag_index_content, cards.getChildAt(0).getId());
        assertEquals(R.id.detail_info_frag_daily_content, cards.getChildAt(1).getId());
        assertEquals(R.id.detail_info_frag_hourly_content, cards.getChildAt(2).getId());
    }
}
