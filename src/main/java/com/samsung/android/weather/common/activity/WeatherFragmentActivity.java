/*
 * Gives support-fragment hosts the same lifecycle as WeatherActivity, on FragmentActivity.
 * onCreate fetches the content and forecast providers, then binds the data service through the
 * forecast provider with one connection object. Service callbacks on that connection reach the
 * onServiceConnected(isRebind) and onServiceDisConnected hooks. onResume and onPause track whether
 * the screen is in front. Subclasses must call super.onCreate before using mCP or mFP, and
 * onDestroy unbinds the same connection.
 */
package com.samsung.android.weather.common.activity;

import android.support.v4.app.FragmentActivity;
import android.content.ComponentName;
import android.os.Bundle;

import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.provider.content.ContentProvider;
import com.samsung.android.weather.common.provider.content.ContentProviderFactory;
import com.samsung.android.weather.common.provider.forecast.ForecastProvider;
import com.samsung.android.weather.common.provider.forecast.ForecastProviderFactory;
import com.samsung.android.weather.common.provider.service.IWeatherServiceConnection;
import com.samsung.android.weather.common.provider.service.aidl.IWeatherDataService;

/**
 * Base of the screens that host support fragments: holds the content and forecast providers from
 * onCreate on, binds the data service, and reports each connection to the subclass (false on the
 * first one).
 */
public class WeatherFragmentActivity extends FragmentActivity {
    private static final String LOG_TAG = "WeatherFragmentActivity";

    protected ContentProvider mCP;
    protected ForecastProvider mFP;

    /**
     * False until the first connection; every later connection is reported as a rebind.
     */
    private boolean mConnectedBefore = false;
    private boolean mResumed = false;

    /**
     * Final, so unbind in onDestroy gets the same object that bind was given.
     */
    private final IWeatherServiceConnection mConnection = new IWeatherServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IWeatherDataService service) {
            SLog.d(LOG_TAG, "onServiceConnected] rebind=" + mConnectedBefore);
            // Read before it is set: the first connection passes false and later ones pass true.
            boolean rebind = mConnectedBefore;
            mConnectedBefore = true;
            WeatherFragmentActivity.this.onServiceConnected(rebind);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            SLog.d(LOG_TAG, "onServiceDisconnected]");
            onServiceDisConnected();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCP = ContentProviderFactory.getProvider(getApplicationContext());
        mFP = ForecastProviderFactory.getProvider(getApplicationContext());
        // Bound after both providers are set, because the hooks may use them.
        mFP.bind(mConnection);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so isActivityResumed is already false during the pause.
        mResumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mFP.unbind(mConnection);
        super.onDestroy();
    }

    protected void onServiceConnected(boolean isRebind) {
    }

    protected void onServiceDisConnected() {
    }

    protected boolean isActivityResumed() {
        return mResumed;
    }
}
