/*
 * Exercises CityListActivity and its fragment over cities saved straight into the content
 * provider. Deletes and reorders are checked against the provider's stored order rather than
 * against the views. Events go through the ListView's own paths: item clicks, touch streams, a
 * mouse right-click and key events. The main looper is drained after each step so posted updates,
 * dialogs and popups exist before the next check. The row helper turns a list position into an
 * on-screen child by subtracting the first visible position.
 */
package com.samsung.android.weather.app.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.common.utils.Utils;
import com.samsung.android.weather.app.detail.adapter.CityListAdapter;
import com.samsung.android.weather.app.detail.frag.CityListFragment;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.provider.content.ContentProvider;
import com.samsung.android.weather.common.provider.content.ContentProviderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The city list through the real CityListActivity and CityListFragment: the rows show the saved
 * cities below the current-location header row, so list positions are adapter indices shifted by one.
 */
@RunWith(RobolectricTestRunner.class)
public class CityListActivityTest {
    private Application mApp;
    private ContentProvider mCP;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mCP = ContentProviderFactory.getProvider(mApp);
    }

    // The rows show the saved cities; a tap makes that city the selected one and goes back to detail.
    @Test
    public void listShowsSavedCitiesAndPickingOneSelectsIt() {
        String[] cities = {"GB328328", "FR623", "AU22889"};
        save(cities);
        CityListActivity activity = start();
        ListView list = list(activity);
        // With no current-location city saved, the header row is present.
        assertEquals(1, list.getHeaderViewsCount());
        for (int i = 0; i < cities.length; i++) {
            // City i sits at list position i + 1 because of the header.
            TextView name = row(list, i + 1).findViewById(R.id.detail_citylist_item_city_name);
            assertEquals(cities[i], name.getText().toString());
        }

        // Position 2 is the second saved city, FR623.
        click(list, 2);
        assertEquals("cityId:FR623", Utils.getDefaultCity(mApp));
        assertEquals("cityId:FR623", mCP.getSettingInfo().getLastSelLocation());
        // Picking a city finishes the list screen.
        assertTrue(activity.isFinishing());
    }

    // Edit, check two rows, the action mode's Delete: those cities leave the database.
    @Test
    public void deleteModeDeletesTheCheckedCities() {
        save("GB328328", "FR623", "AU22889");
        CityListActivity activity = start();
        ListView list = list(activity);
        // Edit enters delete mode, where item clicks toggle check marks instead of selecting.
        shadowOf(activity).clickMenuItem(R.id.menu_Edit);
        idle();
        // Positions 1 and 3 are GB328328 and AU22889, which leaves FR623 as the only survivor.
        click(list, 1);
        click(list, 3);
        idle();
        // The Delete control is found by its visible text, because it lives in the action mode's
        // views rather than in the list.
        findByText(activity.getWindow().getDecorView(), mApp.getString(R.string.detail_menu_delete)).performClick();
        idle();
        assertEquals(Arrays.asList("cityId:FR623"), savedKeys());
    }

    // In delete mode, a drag on a row's grab handle onto another row moves that city there in the database.
    @Test
    public void dragOnGrabHandleReordersTheCities() {
        save("GB328328", "FR623", "AU22889");
        CityListActivity activity = start();
        ListView list = list(activity);
        shadowOf(activity).clickMenuItem(R.id.menu_Edit);
        // idleFor advances the looper clock by a second rather than only draining, so delayed
        // tasks posted on entering delete mode also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View from = row(list, 1);
        View to = row(list, 3);
        // 4 pixels in from the row's right edge, where the grab handle is expected. The same x is
        // used for every event, so the drag is purely vertical.
        int x = from.getRight() - 4;
        // All three events share one down time, which makes them a single gesture.
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, x, center(from));
        touch(list, down, MotionEvent.ACTION_MOVE, x, center(to));
        touch(list, down, MotionEvent.ACTION_UP, x, center(to));
        idle();
        // GB328328, dragged from the first row onto the third, ends up last while the other two
        // move up.
        assertEquals(Arrays.asList("cityId:FR623", "cityId:AU22889", "cityId:GB328328"), savedKeys());
    }

    // The header row finds the current location (consent given, location granted) and adds it.
    @Test
    public void currentLocationHeaderAddsTheCurrentLocation() {
        save("GB328328");
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        // Permission, location and the GPS provider are all enabled, so the lookup can proceed
        // once consent is given.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        CityListActivity activity = start();
        ListView list = list(activity);

        // Position 0 is the header row.
        click(list, 0);
        // The positive button gives consent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A GPS location at 48.85, 2.35, which the lookup is expected to resolve to FR623.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        shadowOf(lm).simulateLocation(fix);
        idle();

        WeatherInfo current = mCP.getCity("cityId:current", true);
        assertNotNull(current);
        assertEquals("FR623", current.getLocation());
        // Once a current-location city exists, the header row is gone and the list holds 2 rows:
        // the current city and GB328328.
        assertEquals(0, list.getHeaderViewsCount());
        assertEquals(2, list.getCount());
    }

    // With the header shown and the list scrolled, a right-click's Delete removes the city under the pointer.
    @Test
    public void rightClickDeleteRemovesTheClickedCity() {
        // Five cities, so the list has room to scroll.
        save("GB328328", "FR623", "AU22889", "US349727", "JP130010");
        CityListActivity activity = start();
        ListView list = list(activity);
        // Position 5 is the fifth city, JP130010, and setSelection brings it into view; row then
        // subtracts the first visible position to find its child.
        list.setSelection(5);
        idle();
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties()};
        // A mouse pointer pressing the secondary button makes this a right-click, placed 20 pixels
        // in at the vertical center of row 5.
        props[0].toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].x = 20;
        coords[0].y = center(row(list, 5));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, props, coords, 0,
                MotionEvent.BUTTON_SECONDARY, 1, 1, 0, 0, 0, 0));
        idle();
        ((ListView) shadowOf(mApp).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        idle();
        // Item 0 of the popup is Delete; afterwards JP130010, the row under the pointer, is the
        // one gone.
        assertEquals(Arrays.asList("cityId:GB328328", "cityId:FR623", "cityId:AU22889", "cityId:US349727"),
                savedKeys());
    }

    // With the header shown, a shift-click in delete mode checks every row between it and the checked one.
    @Test
    public void shiftClickChecksTheWholeRange() {
        save("GB328328", "FR623", "AU22889");
        CityListActivity activity = start();
        ListView list = list(activity);
        shadowOf(activity).clickMenuItem(R.id.menu_Edit);
        idle();
        // Row 3, AU22889, is checked first.
        click(list, 3);
        list.requestFocus();
        // Shift is pressed and never released, so the next click extends the selection.
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
        // Clicking row 1 with shift held checks rows 1 through 3, so the counter reads 3.
        click(list, 1);
        TextView count = activity.getWindow().getDecorView().findViewById(R.id.selectedAllSelectedTextTop);
        assertEquals("3", count.getText().toString());
        // A DEL key-up deletes the checked cities; with all three checked, the store ends up
        // empty.
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        idle();
        assertEquals(new ArrayList<String>(), savedKeys());
    }

    // The current location cannot be deleted from the list: select-all leaves it out; an empty list closes.
    @Test
    public void selectAllLeavesTheCurrentLocationAndAnEmptyListCloses() {
        // Saving the location current gives the key cityId:current, which the list treats as the
        // current location, so no header row appears.
        save("current", "GB328328", "FR623");
        CityListActivity activity = start();
        ListView list = list(activity);
        assertEquals(0, list.getHeaderViewsCount());
        shadowOf(activity).clickMenuItem(R.id.menu_Edit);
        idle();
        // Select-all checks only the two other cities, so the current location survives the
        // delete.
        activity.getWindow().getDecorView().findViewById(R.id.selectAllCheckboxTopLayout).performClick();
        list.requestFocus();
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        idle();
        assertEquals(Arrays.asList("cityId:current"), savedKeys());

        mCP.removeCity("cityId:current");
        // With the current location removed the store is empty, and a freshly started list
        // finishes at once.
        assertTrue(start().isFinishing());
    }

    // With no settings row the rows still show their cities.
    @Test
    public void withoutTheSettingsRowTheListShowsTheCities() {
        save("GB328328", "FR623");
        // Empties the settings table; the rows must still show their names.
        mApp.openOrCreateDatabase("WeatherClock", 0, null).delete("TABLE_SETTING_INFO", null, null);
        ListView list = list(start());
        // Position 2 is FR623, the second city.
        TextView name = row(list, 2).findViewById(R.id.detail_citylist_item_city_name);
        assertEquals("FR623", name.getText().toString());
    }

    // A city moved to the adapter's count, as changeOrder allows, goes to the end of the list.
    @Test
    public void aCityMovedToTheCountGoesLast() {
        save("GB328328", "FR623", "AU22889");
        ListView list = list(start());
        // The ListView wraps the adapter in a HeaderViewListAdapter because of the header, so the
        // city adapter is unwrapped in order to call changeOrder directly.
        CityListAdapter<WeatherInfo> adapter =
                (CityListAdapter<WeatherInfo>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Moving index 0 to getCount(), here 3, puts GB328328 last, giving FR623, AU22889,
        // GB328328.
        adapter.changeOrder(0, adapter.getCount());
        assertEquals("AU22889", adapter.getItem(1).getLocation());
        assertEquals("GB328328", adapter.getItem(2).getLocation());
    }

    // Delete mode entered with saved selections checks those cities' rows, below the header row.
    @Test
    public void deleteModeWithSelectionsChecksTheirRows() {
        save("GB328328", "FR623", "AU22889");
        CityListActivity activity = start();
        ListView list = list(activity);
        CityListFragment fragment = (CityListFragment) activity.getFragmentManager().findFragmentById(R.id.detail_layout_fragment);
        // The selection holds FR623 only, so exactly one row is checked: position 2, after the
        // header.
        fragment.setDeleteMode(true, new ArrayList<>(Arrays.asList(mCP.getCity("cityId:FR623", false))));
        idle();
        assertEquals(1, list.getCheckedItemCount());
        assertTrue(list.isItemChecked(2));
    }

    /**
     * Saves each location as a city keyed cityId: plus the location and named after it, in
     * argument order.
     */
    private void save(String... locations) {
        for (String location : locations) {
            WeatherInfo info = new WeatherInfo();
            info.setKey("cityId:" + location);
            info.setLocation(location);
            info.setName(location);
            info.setUpdateTime(System.currentTimeMillis());
            mCP.addCity(info);
        }
    }

    /**
     * Keys in the provider's stored order, used to check deletes and reorders against the
     * database.
     */
    private List<String> savedKeys() {
        List<String> keys = new ArrayList<>();
        for (WeatherInfo info : mCP.getCities(false)) {
            keys.add(info.getKey());
        }
        return keys;
    }

    private static CityListActivity start() {
        // setup takes the activity through create, start and resume.
        CityListActivity activity = Robolectric.buildActivity(CityListActivity.class).setup().get();
        idle();
        return activity;
    }

    private static ListView list(CityListActivity activity) {
        return activity.findViewById(R.id.detail_citylist_listview);
    }

    /**
     * Clicks through the list's own item-click path with the row's view and id, as a tap would.
     */
    private static void click(ListView list, int position) {
        list.performItemClick(row(list, position), position,
                list.getItemIdAtPosition(position));
    }

    private static View row(ListView list, int position) {
        // getChildAt counts only the views on screen, so the position is offset by the first
        // visible one; for a row off screen it returns null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static int center(View row) {
        // Vertical midpoint of the row in list coordinates, used as the y of touch events.
        return (row.getTop() + row.getBottom()) / 2;
    }

    private static void touch(ListView list, long downTime, int action, int x, int y) {
        // Metastate 0 means no modifier keys are held.
        list.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * Depth-first search for the first TextView whose text equals the string; returns null when
     * nothing matches.
     */
    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
