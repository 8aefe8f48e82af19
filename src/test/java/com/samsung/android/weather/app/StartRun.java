/*
 * Drives the app from launcher to detail screen under Robolectric and prints each step instead of
 * asserting. First saveCities fills the database through the forecast provider's callback and sets
 * the last selected key. Then the splash is built, the main looper is drained, and the intent the
 * splash started is replayed into the next activity, whose visible tree is printed too. The cities
 * and the last selected key are stored before the launch intent is built, so the splash starts
 * against a filled database. The two screens share one StringBuilder, which describe appends to
 * and start clears between them.
 */
package com.samsung.android.weather.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.android.weather.common.WeatherDataServiceConstant.TYPE;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.provider.ProviderUtil;
import com.samsung.android.weather.common.provider.content.ContentProvider;
import com.samsung.android.weather.common.provider.content.ContentProviderFactory;
import com.samsung.android.weather.common.provider.forecast.ForecastProvider;
import com.samsung.android.weather.common.provider.forecast.ForecastProviderFactory;
import com.samsung.android.weather.common.provider.service.aidl.IWeatherCallback;
import com.samsung.android.weather.common.provider.service.aidl.WeatherCallbackFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.TreeSet;

/**
 * The start (not a test): runs the app in Robolectric as a launcher does. The device has the daemon
 * stand-in installed (TestWeatherApplication) and a few saved cities, got from the stand-in; the
 * launcher entry WeatherLauncher is started with ACTION_MAIN / CATEGORY_LAUNCHER; what the splash
 * shows, the activity it starts next with its extras, and what that detail screen shows are printed.
 * <p>
 * mvn -q test -Dtest=StartRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {
    /**
     * Location codes to request; the first also becomes the last selected city, keyed "cityId:"
     * plus its code, e.g. "cityId:GB328328".
     */
    private static final String[] SAVED_CITIES = {"GB328328", "US349727", "FR623"};

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        saveCities(app);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, WeatherLauncher.class.getName());
        System.out.println("launcher starts: " + launch);
        // setup() takes the activity through creation to resumed and visible, so its layout can be
        // read right away.
        Activity splash = Robolectric.buildActivity(WeatherLauncher.class, launch).setup().get();
        StringBuilder shown = new StringBuilder();
        // android.R.id.content is the frame holding the activity's own layout, so the window decor
        // is left out of the description.
        describe(splash.findViewById(android.R.id.content), shown);
        System.out.println("splash " + splash.getLocalClassName() + " shows:" + shown);

        // Runs the work the splash posted to the main looper, such as a toast or a startActivity,
        // before either is checked.
        idle();
        // Null when no toast was shown in this run, printed as "none".
        String toast = ShadowToast.getTextOfLatestToast();
        System.out.println("toast: " + (toast == null ? "none" : toast));
        System.out.println("splash finishing: " + splash.isFinishing());
        // This takes the intent off the shadow's queue of started activities, so a second call
        // would not return it again.
        Intent next = shadowOf(splash).getNextStartedActivity();
        // When the splash only shows a toast and finishes, there is no next screen to replay, so
        // the run ends here.
        if (next == null) {
            System.out.println("started next: nothing");
            return;
        }
        System.out.println("started next: " + next.getComponent().flattenToShortString());
        Bundle extras = next.getExtras();
        // Bundle keys have no defined order; sorting them through a TreeSet prints the extras the
        // same way on every run.
        for (String key : new TreeSet<>(extras.keySet())) {
            System.out.println("  extra " + key + " = " + extras.get(key));
        }

        // Robolectric only records the started intent and does not open the activity, so the same
        // intent, extras included, is replayed here into an activity of the named class.
        Activity detail = Robolectric.buildActivity(detailClass(next), next).setup().get();
        idle();
        shown.setLength(0);
        describe(detail.findViewById(android.R.id.content), shown);
        System.out.println(detail.getLocalClassName() + " shows:" + shown);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> detailClass(Intent next) {
        try {
            return (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Asks the stand-in for each city's weather and stores it, as adding a searched city does. */
    private static void saveCities(Application app) {
        final ContentProvider cp = ContentProviderFactory.getProvider(app);
        ForecastProvider fp = ForecastProviderFactory.getProvider(app);
        // Each response whose type the filter lets through carries a WeatherInfo parcelled under
        // "info", which is stored as a city. Errors are only printed, so a failed city is missing
        // from the list printed below.
        fp.registerCallback(new IWeatherCallback.Stub() {
            @Override
            public void onResponse(Bundle result) {
                cp.addCity((WeatherInfo) result.getParcelable("info"));
            }

            @Override
            public void onErrorResponse(String error, Bundle args) {
                System.out.println("daemon error " + error);
            }

            @Override
            public WeatherCallbackFilter getFilter() {
                WeatherCallbackFilter filter = new WeatherCallbackFilter();
                filter.addType(TYPE.LOCAL);
                return filter;
            }
        });
        for (String location : SAVED_CITIES) {
            fp.getLocalWeather(location, "en");
            // Draining the looper after each request lets its response arrive and its city be
            // added before the next request is sent.
            idle();
        }
        ProviderUtil.setLastSelectLocation(app, "cityId:" + SAVED_CITIES[0]);
        // Read back from the database, so only cities whose responses arrived are printed.
        for (WeatherInfo info : cp.getCities(false)) {
            System.out.println("saved city: " + info.getKey() + " " + info.getName() + " " + info.getCurrentTemp());
        }
        System.out.println("last selected: " + ProviderUtil.getLastSelectLocation(app));
    }

    /** The visible texts and progress bars of the view tree. */
    private static void describe(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text and progress views end the descent; a ViewGroup is walked depth first in child
        // order. For example, a visible frame holding a TextView "Hi" and a ProgressBar appends
        // [text "Hi"] [progress].
        if (view instanceof TextView) {
            out.append(" [text \"").append(((TextView) view).getText()).append("\"]");
        } else if (view instanceof ProgressBar) {
            out.append(" [progress]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void idle() {
        // Runs only tasks that are due now and leaves delayed ones queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
