/*
 * With the CP forced to KOR, setUp builds the broadcast activity and advances the main looper
 * clock by 300 ms so the list is filled before any test reads it. The tests read the adapter's
 * rows, the progress view and the intents that taps start. network replaces the active network
 * with a connected one of the given type before a tap. tearDown clears the fake CP so later tests
 * see the default region.
 */
package com.samsung.android.weather.app.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.android.weather.R;
import com.samsung.android.weather.common.base.features.WeatherCscFeature;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/**
 * On KOR the broadcast screen lists the daemon's broadcasts; a tap plays the broadcast's
 * video, asking first on mobile data.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherBroadcastActivityTest {
    private WeatherBroadcastActivity mActivity;
    private ListView mList;

    @Before
    public void setUp() {
        WeatherCscFeature.setFakeCP("KOR");
        mActivity = Robolectric.buildActivity(WeatherBroadcastActivity.class).setup().get();
        // the answer is handed to the list 300 ms after it came
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Looked up after the delay, once the adapter holds the daemon's answer.
        mList = mActivity.findViewById(R.id.broadcast_listview);
    }

    @After
    public void tearDown() {
        WeatherCscFeature.setFakeCP(null);
    }

    @Test
    public void theListShowsTheDaemonsBroadcasts() {
        // The daemon answers with three broadcasts, one row each.
        assertEquals(3, mList.getAdapter().getCount());
        // Passing null as convertView inflates a new row for position 1, so its texts can be read
        // without a layout pass.
        View row = mList.getAdapter().getView(1, null, mList);
        assertEquals("주간 날씨", ((TextView) row.findViewById(R.id.brodcast_subject)).getText().toString());
        assertEquals("날씨 예보", ((TextView) row.findViewById(R.id.list_item_section_text)).getText().toString());
        // The update progress is hidden once the list is filled.
        assertEquals(View.GONE, mActivity.findViewById(R.id.detail_layout_update_progress).getVisibility());
    }

    @Test
    public void aTapPlaysTheVideoAskingFirstOnMobileData() {
        network(ConnectivityManager.TYPE_WIFI);
        // On Wi-Fi the first row's video starts at once, with no question.
        tap(0);
        assertVideo("https://broadcast.example.com/kr/today.mp4");

        network(ConnectivityManager.TYPE_MOBILE);
        tap(2);
        // On mobile data nothing starts until the dialog is answered.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button confirms. The dialog delivers the click through the main looper, so
        // the idle below is needed before the video intent exists.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertVideo("https://broadcast.example.com/kr/dust.mp4");
    }

    private void tap(int position) {
        // Calls the list's item click listener with no row view and the position passed as the id
        // too.
        mList.performItemClick(null, position, position);
    }

    private void assertVideo(String url) {
        // Takes the next intent off the application's queue, so each video is read once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
        assertEquals("video/*", intent.getType());
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Subtype 0, available and connected, so only the given type differs between the Wi-Fi and
        // mobile cases.
        shadowOf(cm).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
    }
}
