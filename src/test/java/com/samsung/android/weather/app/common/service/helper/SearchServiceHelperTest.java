/*
 * Checks that SearchServiceHelper drops a search reply once destroy has been called, even when the
 * reply arrived before destroy. The test calls the helper's mSearchCallback from a separate
 * thread, joins that thread, destroys the helper, and only then drains the main looper. Any work
 * the callback posted therefore runs after destroy, and the listener must not be reached.
 */
package com.samsung.android.weather.app.common.service.helper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.samsung.android.weather.common.WeatherDataServiceConstant;
import com.samsung.android.weather.common.base.info.SearchInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The search helper's rule: a reply that reaches the screen after it closed is dropped. */
@RunWith(RobolectricTestRunner.class)
public class SearchServiceHelperTest {

    @Test
    public void aReplyPostedBeforeTheScreenClosedIsDropped() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final SearchServiceHelper helper = new SearchServiceHelper(RuntimeEnvironment.getApplication());
        helper.setAnchor(new IServiceHelperAnchor() {
            public void showProgress(int requestType) {
            }

            public void dismissProgress(int requestType) {
            }

            public Activity getUIContext() {
                return activity;
            }
        });
        final List<String> answered = new ArrayList<>();
        // Both listener methods record the key, so any delivery, whether success or error, makes
        // the list non-empty.
        helper.requestSearch(new SearchServiceHelper.ISearchListerner() {
            public void onResponse(List<SearchInfo> infoList, int type, String key) {
                answered.add(key);
            }

            public void onErrorResponse(String key, int code) {
                answered.add(key);
            }
        }, false, "London");

        final Bundle reply = new Bundle();
        // A minimal reply: the SEARCH request type by ordinal and an empty info list.
        reply.putInt("request_type", WeatherDataServiceConstant.TYPE.SEARCH.ordinal());
        reply.putParcelableArrayList("infolist", new ArrayList<SearchInfo>());
        // the reply comes in on a binder thread, so it is posted to the screen's thread
        Thread binder = new Thread(() -> {
            try {
                helper.mSearchCallback.onResponse(reply);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        binder.start();
        // join ensures the callback has finished posting before destroy runs.
        binder.join();
        helper.destroy();
        // Draining after destroy is the point of the test: the posted reply runs only now, once
        // the screen is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answered.isEmpty());
    }
}
