/*
 * Checks that SurveyUtil.insertLogMap sends its survey broadcast only when the cached feature flag
 * sSurveyModeStatus holds 1. The test writes that private static field through reflection, and
 * counts the broadcasts Robolectric records on the application before and after each call. Static
 * fields keep their values from one test to the next, so the @After hook writes -99999 back into
 * the cache. Without that, a later test would start with the feature on.
 */
package com.samsung.android.weather.common.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The survey broadcast goes out only when the survey feature is on. SurveyUtil reads the
 * feature once and keeps it as sSurveyModeStatus (1 on, 0 off); a device with the feature on is
 * one where that cache holds 1.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyUtilTest {
    @After
    public void forgetFeature() throws Exception {
        // Writes -99999 back so that the 1 set below does not carry over into other tests.
        setSurveyModeStatus(-99999);
    }

    @Test
    public void broadcastsOnlyWhenSurveyFeatureIsOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The count is taken first, and later asserts compare against it, so any broadcasts sent
        // earlier do not affect the result.
        int before = shadowOf(app).getBroadcastIntents().size();
        setSurveyModeStatus(-99999);
        // With the cache not holding 1, the call returns false, and the size check that follows
        // proves nothing was sent.
        assertFalse("feature off on this device", SurveyUtil.insertLogMap(app));
        assertEquals(before, shadowOf(app).getBroadcastIntents().size());

        setSurveyModeStatus(1);
        assertTrue(SurveyUtil.insertLogMap(app));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Exactly one new intent is expected, at position before in the recorded list.
        assertEquals(before + 1, sent.size());
        Intent intent = sent.get(before);
        assertEquals("com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY", intent.getAction());
        assertEquals("com.samsung.android.providers.context", intent.getPackage());
        // The survey fields travel as a ContentValues extra under the key "data".
        ContentValues data = intent.getParcelableExtra("data");
        assertEquals("WW04", data.getAsString("feature"));
    }

    /**
     * The field is private and static, so it needs setAccessible, and setInt is called with a null
     * instance.
     */
    private static void setSurveyModeStatus(int status) throws Exception {
        Field field = SurveyUtil.class.getDeclaredField("sSurveyModeStatus");
        field.setAccessible(true);
        field.setInt(null, status);
    }
}
