/*
 * Acts as a splash screen that binds the forecast provider and, once the service connects, takes
 * one of three paths. If a restore file exists, it broadcasts a widget restore request and closes.
 * If the intent asks for a forced refresh, it shows progress, registers mRefreshListener and waits
 * for the result. Otherwise it opens the detail screen at once. The refresh callback either
 * launches the detail screen or shows a service-unavailable toast, and finishes in both cases.
 * onCreate returns early when a required package is absent, which leaves mConn null so onDestroy
 * skips unbinding.
 */
package com.samsung.android.weather.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.samsung.android.weather.R;
import com.samsung.android.weather.common.WeatherDataServiceConstant;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.ToastUtil;
import com.samsung.android.weather.common.broadcast.IntentUtil;
import com.samsung.android.weather.common.provider.ProviderUtil;
import com.samsung.android.weather.common.provider.content.ContentProvider;
import com.samsung.android.weather.common.provider.content.ContentProviderFactory;
import com.samsung.android.weather.common.provider.forecast.ForecastProvider;
import com.samsung.android.weather.common.provider.forecast.ForecastProviderFactory;
import com.samsung.android.weather.common.provider.service.IWeatherServiceConnection;
import com.samsung.android.weather.common.provider.service.aidl.IWeatherCallback;
import com.samsung.android.weather.common.provider.service.aidl.IWeatherDataService;
import com.samsung.android.weather.common.provider.service.aidl.WeatherCallbackFilter;

/**
 * Splash activity of Weather that refreshes weather if requested and launches the detail screen.<br>
 * 
 */
public class WeatherBaseActivity extends Activity {

	private ForecastProvider mFP = null;
	private ContentProvider mCP = null;
	private IWeatherServiceConnection mConn = null;

	/**
	 * One-shot listener that, per its filter, receives only REFRESH results. Each response
	 * unregisters it before acting, so a later refresh cannot fire it again.
	 */
	private IWeatherCallback.Stub mRefreshListener = new IWeatherCallback.Stub() {

		@Override
		public WeatherCallbackFilter getFilter() {
			WeatherCallbackFilter f = new WeatherCallbackFilter();
			f.addType(WeatherDataServiceConstant.TYPE.REFRESH);
			return f;
		}

		@Override
		public void onResponse(Bundle aResult) throws RemoteException {
			SLog.d("", "startRefreshWeatherInfo] refresh onComplete > ");

			// A result that arrives after the user left or the activity was destroyed is dropped,
			// so no detail screen opens behind a closed splash.
			if (isFinishing() || isDestroyed()) {
				return;
			}

			if (mFP != null) {
				mFP.unregisterCallback(mRefreshListener);
			}

			Intent i = getLaunchIntent();
			startActivity(i);
			finish();
		}

		@Override
		public void onErrorResponse(String aError, Bundle aArgs) throws RemoteException {
			SLog.d("", "startRefreshWeatherInfo] refresh onError > " + aError);

			if (isFinishing() || isDestroyed()) {
				return;
			}

			if (mFP != null) {
				mFP.unregisterCallback(mRefreshListener);
			}

			ToastUtil.makeText(getApplicationContext(), getResources().getString(R.string.message_service_not_available), Toast.LENGTH_SHORT).show();
			finish();
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SLog.d("", "onCreate");

		super.onCreate(savedInstanceState);
		
		try {
			// getApplicationInfo throws NameNotFoundException for a missing package, which lands
			// in the catch. Both paths skip the layout and the binding.
			if(getApplicationContext().getPackageManager().getApplicationInfo("com.sec.android.daemonapp", 0) == null)  {
				finishWhenDaemonAbsent();
				return;
			}
		} catch (PackageManager.NameNotFoundException e) {
			finishWhenDaemonAbsent();
			return;
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.splash_activity);

		mCP = ContentProviderFactory.getProvider(getApplicationContext());
		mFP = ForecastProviderFactory.getProvider(getApplicationContext());

		mConn = new IWeatherServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IWeatherDataService service) {
				SLog.d("", "onServiceConnected]");

				startRefreshWeatherInfo();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				SLog.d("", "onServiceDisconnected]");
			}

		};
		// startRefreshWeatherInfo runs from this connection callback, so no path is chosen until
		// the service is connected.
		mFP.bind(mConn);
	}
	
	private void finishWhenDaemonAbsent() {
		ToastUtil.makeText(getApplicationContext(), R.string.deleting_weather_apps_tpop_chn);
		finish();
	}

	/**
	 * Restores the widget if a restore file exists.<br>
	 * Otherwise refreshes weather when requested and launches the detail activity.<br>
	 * 
	 */
	public void startRefreshWeatherInfo() {
		// needForceRefresh defaults to false, so a plain launch goes straight to the detail screen
		// unless a restore file is found.
		boolean needRefresh = getIntent().getBooleanExtra("needForceRefresh", false);

		// Restore Weather
		boolean isRestoreMode = false;
		if (mFP != null) {
			isRestoreMode = mFP.isExistWeatherFile(mFP.getShowRestoreFilePath());
		}
		SLog.d("", "startRefreshWeatherInfo] mIsRestoreMode > " + isRestoreMode);
		// Restore takes precedence over a forced refresh. In that case the activity finishes
		// without opening the detail screen.
		if (isRestoreMode) {
			sendBroadcast((new Intent("com.samsung.android.weather.widget.action.REQUEST_RESTORE_WEATHER_WIDGET")
					.putExtra("RESTORE_FILE_PATH", mFP.getShowRestoreFilePath()).putExtra(
							"RESTORE_WHERE_FROM ", 4005)));

			SLog.d("", "onServiceConnected] mIsRestoreMode::RESTORE_WHERE_FROM - 4005");

			finish();
		} else if (needRefresh) {
			// Without a network the refresh is not attempted; the user gets a toast and the splash
			// closes.
			if (!DeviceUtil.checkNetworkConnected(getApplicationContext())) {
				ToastUtil.makeText(getApplicationContext(), getResources().getString(R.string.message_network_unavailable), Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			ProgressBar progress = (ProgressBar) findViewById(R.id.splash_notice_progress);
			progress.setVisibility(View.VISIBLE);

			// The detail screen is opened later, by mRefreshListener.onResponse, not here.
			if (mFP != null) {
				mFP.registerCallback(mRefreshListener);
				mFP.refresh();
			}
		} else {
			Intent i = getLaunchIntent();
			startActivity(i);
			finish();
		}
	}

	/**
	 * Get intent to launch the detail activity.<br>
	 * 
	 * @return Intent to launch the detail activity.<br>
	 */
	private Intent getLaunchIntent() {
		// TextUtils.isEmpty covers both a missing extra and an empty string. For example, a null
		// searchlocation falls back to the last selected location.
		String location = getIntent().getStringExtra("searchlocation");
		if (TextUtils.isEmpty(location)) {
			location = ProviderUtil.getLastSelectLocation(getApplicationContext());
		}

		return IntentUtil.makeAppDetailIntent(getApplicationContext(), location);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A pending refresh result has nobody left to launch for, so the callback and the binding go.
		if (mFP != null && mConn != null) {
			mFP.unregisterCallback(mRefreshListener);
			mFP.unbind(mConn);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
