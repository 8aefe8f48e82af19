/*
 * Sets up process-wide services when the app starts: logging, the content and forecast providers
 * with their service binding, a provider-type correction, device-info and survey logging, and
 * analytics. Binding the forecast provider in onCreate lets the connection callback do
 * region-specific preparation once the weather data service is connected. onTerminate releases
 * that binding. The order in onCreate matters for sendStatusSurvey, which records its flag only
 * when setupDataService has already produced a forecast provider.
 */
package com.samsung.android.weather.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.samsung.android.weather.app.common.utils.Utils;
import com.samsung.android.weather.common.base.preferences.WeatherSharedPreferences;
import com.samsung.android.weather.common.base.sa.SAHelper;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.ConfigCpRectifier;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.SurveyUtil;
import com.samsung.android.weather.common.base.utils.Util;
import com.samsung.android.weather.common.provider.content.ContentProvider;
import com.samsung.android.weather.common.provider.content.ContentProviderFactory;
import com.samsung.android.weather.common.provider.forecast.ForecastProvider;
import com.samsung.android.weather.common.provider.forecast.ForecastProviderFactory;
import com.samsung.android.weather.common.provider.service.IWeatherServiceConnection;
import com.samsung.android.weather.common.provider.service.aidl.IWeatherDataService;

public class WeatherApplication extends Application {

	private static String LOG_TAG = WeatherApplication.class.getSimpleName();
	
	private ContentProvider mCP;
	private ForecastProvider mFP;
	/**
	 * Connection listener passed to both bind and unbind. On connect it prepares region data: CMA
	 * or JPN builds the city cache, and KOR, JPN or WCN saves recommended cities, so a JPN device
	 * does both.
	 */
	private IWeatherServiceConnection mConn = new IWeatherServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IWeatherDataService service) {
			SLog.d(LOG_TAG, "service connected");
			// onTerminate clears mFP, so a connection reported after termination does nothing.
			if (mFP != null) {
				if (DeviceUtil.isCMA() || DeviceUtil.isJPN()) {
					mFP.createWeatherCityCache();
				}
				if (DeviceUtil.isKOR() || DeviceUtil.isJPN() || DeviceUtil.isWCN()) {
					mFP.saveRecommendCities();
				}
			}
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		SLog.d(LOG_TAG, "onCreate() - SINGLETON : app");
		
		initSLog();
		setupDataService();
		
		// CP type rectification
		ConfigCpRectifier.amendConfigCpType();
		
		// Device details are printed only when the app is already in the foreground at process
		// start.
		if (Util.isAppOnForeground(getApplicationContext())) {
			DeviceUtil.printDeviceInfo();
		}

		sendStatusSurvey();

		// samsung analytics
		initSamsungAnaytics();
	}

    /**
     * initialize SLog for logging
     */
	private void initSLog() {
		SLog.init(this);
	}
	
	/**
     * initialize SAHelper for analytics logging
     */
	private void initSamsungAnaytics() {
		SAHelper.init(this);
		SAHelper.setAutoLogging(true);
		// Any icon state other than enabled is reported as 0.
		SAHelper.sendAppIcon(getApplicationContext(), Utils.getAppsIcon(getApplicationContext()) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                ? 1 : 0);
	}
	
	/**
	 * Records whether the detail screen was left folded. A stored scroll offset of 120 gives true;
	 * 0 or less gives false.
	 */
	private void sendStatusSurvey() {
		if (null != mFP) {
			SurveyUtil.insertDetailFolded(getApplicationContext(),
					WeatherSharedPreferences.getScrollOffset(getApplicationContext()) > 0);
		}
	}

    private void setupDataService() {
		mCP = ContentProviderFactory.getProvider(getApplicationContext());
		mFP = ForecastProviderFactory.getProvider(getApplicationContext());
		// Work that needs the service runs later in mConn.onServiceConnected, not here.
		mFP.bind(mConn);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		if (null != mFP) {
			// Unbinds with the same mConn instance that was bound. Clearing mFP afterwards makes a
			// repeated call a no-op.
			mFP.unbind(mConn);
			mFP = null;
		}
	}
}
