/*
 * Calls SAHelper.init on the test application and then checks the analytics configuration, the
 * newest logged event map, and the widget values SAHelper stores in the "sa_status_preferences"
 * shared preferences.
 */
package com.samsung.android.weather.common.base.sa;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.samsung.context.sdk.samsunganalytics.LogBuilders;
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** Analytics is configured by SAHelper.init, and SAHelper's events reach it. */
@RunWith(RobolectricTestRunner.class)
public class SAHelperTest {

    @Test
    public void initConfiguresAnalyticsAndAnEventReachesIt() {
        Application app = RuntimeEnvironment.getApplication();
        SAHelper.init(app);
        SamsungAnalytics analytics = SamsungAnalytics.getInstance();
        // The tracking id comes from the configuration that SAHelper.init set.
        assertEquals("YOUR_TRACKING_ID", analytics.getConfiguration().getTrackingId());

        // The arguments land under screen view, event name, detail and value, and the long 3 is
        // logged as the string "3".
        SAHelper.sendEventLog("200", "2021", "Hourly", 3L);

        List<Map<String, String>> logs = analytics.getLogs();
        // The newest log entry is the last in the list, so only that one is checked.
        Map<String, String> last = logs.get(logs.size() - 1);
        assertEquals("200", last.get(LogBuilders.KEY_SCREEN_VIEW));
        assertEquals("2021", last.get(LogBuilders.KEY_EVENT_NAME));
        assertEquals("Hourly", last.get(LogBuilders.KEY_EVENT_DETAIL));
        assertEquals("3", last.get(LogBuilders.KEY_EVENT_VALUE));
    }

    @Test
    public void widgetCountAndCityKeepTheStoredWidgetSize() {
        Application app = RuntimeEnvironment.getApplication();
        SAHelper.init(app);
        // Each send stores its argument under its own key; the -1 defaults in the reads would show
        // a key that was never written.
        SAHelper.sendWidgetSize(app, 2);
        SAHelper.sendWidgetCount(app, 5);
        SAHelper.sendWidgetCity(app, 7);

        SharedPreferences prefs = app.getSharedPreferences("sa_status_preferences", Context.MODE_PRIVATE);
        assertEquals(2, prefs.getInt("widget_size", -1));
        assertEquals(5, prefs.getInt("widget_count", -1));
        assertEquals(7, prefs.getInt("widget_city", -1));
    }
}
