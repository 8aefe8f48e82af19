/*
 * Exercises the wrong-city report activity against a stored default city, Seoul, under fake
 * content provider types. Each test builds the activity through start and then drives its dialogs
 * with type and click. The click helper presses a button, idles and returns the AlertDialog shown
 * last, so chained calls follow the dialog flow step by step. Daemon answers are injected by
 * fetching the activity's callback field through reflection and calling onResponse with a bundle.
 * Outcomes are read from the latest toast, the dialog message and whether the activity is
 * finishing.
 */
package com.samsung.android.weather.app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.common.utils.Utils;
import com.samsung.android.weather.common.WeatherDataServiceConstant;
import com.samsung.android.weather.common.base.features.WeatherCscFeature;
import com.samsung.android.weather.common.base.info.ReportWrongCityInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.provider.content.ContentProvider;
import com.samsung.android.weather.common.provider.content.ContentProviderFactory;
import com.samsung.android.weather.common.provider.service.aidl.IWeatherCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The default city's wrong name is reported to the daemon from the report dialog, after a
 * confirmation; its "200" closes the screen with the thanks. The form's checks come first.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherReportWrongCityActivityTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Seoul is added and made the default before each test; the no-default test removes it to
        // reach the path where the screen closes.
        WeatherInfo city = new WeatherInfo();
        city.setKey("cityId:KR1101");
        city.setLocation("KR1101");
        city.setName("Seoul");
        city.setLatitude("37.5665");
        city.setLongitude("126.9780");
        ContentProvider cp = ContentProviderFactory.getProvider(mApp);
        cp.addCity(city);
        Utils.setDefaultCity(mApp, cp, city.getKey());
    }

    @After
    public void tearDown() {
        // Each test sets its own provider type, and clearing it here keeps it from carrying into
        // later tests.
        WeatherCscFeature.setFakeCP(null);
    }

    @Test
    public void aConfirmedReportReachesTheDaemonAndItsSuccessClosesTheScreen() {
        WeatherCscFeature.setFakeCP("KOR");
        WeatherReportWrongCityActivity activity = start();
        type(ShadowAlertDialog.getLatestAlertDialog(), "Seoul-si");
        AlertDialog confirm = click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Under KOR the confirmation uses the _chn string with one argument, the typed name only.
        assertEquals(String.format(mApp.getString(R.string.your_current_city_name_ps_chn), "Seoul-si"),
                shadowOf(confirm).getMessage().toString());

        // Confirming sends the report; the thanks toast and the finishing activity show that the
        // success path ran.
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        assertEquals(mApp.getString(R.string.as_possible_after_verification_chn), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyNameIsRefusedAndTheConfirmationNamesBothCities() {
        WeatherCscFeature.setFakeCP("JPN");
        WeatherReportWrongCityActivity activity = start();
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        // Pressing OK while the field is still empty brings up a refusal dialog instead of the
        // confirmation.
        AlertDialog refusal = click(report, DialogInterface.BUTTON_POSITIVE);
        assertEquals(mApp.getString(R.string.empty_correct_city_name), shadowOf(refusal).getMessage().toString());

        AlertDialog again = click(refusal, DialogInterface.BUTTON_POSITIVE);
        // Closing the refusal opens a new report dialog instance, so the name is typed into that
        // one, not into the first report dialog.
        assertNotSame(report, again);
        type(again, "Tokyo-to");
        AlertDialog confirm = click(again, DialogInterface.BUTTON_POSITIVE);
        // Under JPN the confirmation takes two arguments, the stored name Seoul and then the typed
        // name, unlike the KOR case above.
        assertEquals(String.format(mApp.getString(R.string.your_current_city_name_ps), "Seoul", "Tokyo-to"),
                shadowOf(confirm).getMessage().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutNetworkTheScreenTellsAndCloses() {
        WeatherCscFeature.setFakeCP("KOR");
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means the activity sees no connection when it starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        WeatherReportWrongCityActivity activity = start();
        assertEquals(mApp.getString(R.string.message_network_unavailable), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutADefaultCityTheScreenCloses() {
        WeatherCscFeature.setFakeCP("KOR");
        ContentProviderFactory.getProvider(mApp).removeCity("cityId:KR1101");
        // With no default city, setup alone leaves the activity finishing.
        assertTrue(start().isFinishing());
    }

    @Test
    public void aReportTheServerDoesNotTakeOffersTheRetry() throws Exception {
        WeatherCscFeature.setFakeCP("KOR");
        WeatherReportWrongCityActivity activity = start();
        ReportWrongCityInfo info = new ReportWrongCityInfo();
        info.setCode("500");
        Bundle answer = new Bundle();
        // The bundle stands for a daemon answer: its request type is the REPORTWRONGCITY ordinal
        // and its info carries code 500 instead of a success code.
        answer.putInt("request_type", WeatherDataServiceConstant.TYPE.REPORTWRONGCITY.ordinal());
        answer.putParcelable("info", info);
        ((IWeatherCallback) ReflectionHelpers.getField(activity, "mForecastCallBack")).onResponse(answer);
        // Idling lets any work the callback posted reach the screen before the dialog is read.
        idle();
        assertEquals(mApp.getString(R.string.failed_to_send_report),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A failed send offers the retry dialog and keeps the screen open.
        assertFalse(activity.isFinishing());
    }

    private WeatherReportWrongCityActivity start() {
        WeatherReportWrongCityActivity activity =
                Robolectric.buildActivity(WeatherReportWrongCityActivity.class).setup().get();
        // Idling after setup lets the work that runs at start, such as the network and
        // default-city checks, finish before the test reads any outcome.
        idle();
        return activity;
    }

    private static void type(AlertDialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.report_city)).setText(name);
    }

    /** Clicks the button and returns the dialog shown next. */
    private static AlertDialog click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
        // After idling, the latest dialog is the one the click led to; if the click showed nothing
        // new, the same dialog comes back.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
