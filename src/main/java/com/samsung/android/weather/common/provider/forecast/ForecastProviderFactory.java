package com.samsung.android.weather.common.provider.forecast;

import android.content.Context;

/**
 * Hands out the one ForecastProvider of the application.
 */
public final class ForecastProviderFactory {
    private static ForecastProvider sProvider;
    private static Context sContext;

    private ForecastProviderFactory() {
    }

    public static synchronized ForecastProvider getProvider(Context context) {
        Context appContext = context.getApplicationContext();
        // One client per application: a new application object (a restarted app) gets its own.
        if (sProvider == null || sContext != appContext) {
            sContext = appContext;
            sProvider = new WeatherForecastProvider(appContext);
        }
        return sProvider;
    }
}
