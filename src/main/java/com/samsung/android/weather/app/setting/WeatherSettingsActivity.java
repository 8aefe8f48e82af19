/*
 * Shows the weather settings screen: onCreate lays out the page, sets up the action bar from the
 * launching intent and places a WeatherSettingsFragment given the base class's mFP and mCP. Each
 * time the base class reports a service connection, a callback filtered to SETTING-type events is
 * registered on mFP. Its responses may come in off the UI thread, so they are posted with
 * runOnUiThread, and successes are handed to the fragment. onDestroy unregisters the callback.
 * Orientation changes rerun the action-bar setup and the landscape padding.
 */
package com.samsung.android.weather.app.setting;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.common.utils.Utils;
import com.samsung.android.weather.common.WeatherDataServiceConstant;
import com.samsung.android.weather.common.activity.WeatherFragmentActivity;
import com.samsung.android.weather.common.base.sa.SAHelper;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.SurveyUtil;
import com.samsung.android.weather.common.provider.service.aidl.IWeatherCallback;
import com.samsung.android.weather.common.provider.service.aidl.WeatherCallbackFilter;

/**
 * Displays the user's settings for the Weather application.
 */
public class WeatherSettingsActivity extends WeatherFragmentActivity {
	
    private static final String LOG_TAG = "SETTING";
    private WeatherSettingsFragment mSettingsFragment;
    
	/**
	 * Binder callback shared by register and unregister; the same instance must be passed to both
	 * so the service can match it.
	 */
	IWeatherCallback.Stub mCallback = new IWeatherCallback.Stub() {
		@Override
		public WeatherCallbackFilter getFilter() {
			// A new filter holding only the SETTING type is built on every call, so this activity
			// asks for settings events only.
			WeatherCallbackFilter filter = new WeatherCallbackFilter();
			filter.addType(WeatherDataServiceConstant.TYPE.SETTING);
			return filter;
		}

		@Override
		public void onErrorResponse(final String error, final Bundle bundle) throws RemoteException {
			// Checked before posting and again in the handler, because the activity can start
			// finishing between posting and running.
			if(!isFinishing() && !isDestroyed()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						receiveErrorResponse(error, bundle);
					}
				});
			} else {
				SLog.d(LOG_TAG, "onErrorResponse] activity has been destoryed");
			}
		}

		@Override
		public void onResponse(final Bundle bundle) throws RemoteException {
			if(!isFinishing() && !isDestroyed()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						receiveSuccessResponse(bundle);
					}
				});
			} else {
				SLog.d(LOG_TAG, "onResponse] activity has been destoryed");
			}
		}
	};
	
	private void receiveSuccessResponse(Bundle bundle) {
		if(!isFinishing() && !isDestroyed()) {
			// mSettingsFragment is assigned in onCreate, before any callback can be registered.
			mSettingsFragment.receiveSuccessResponse(bundle);
		} else {
			SLog.d(LOG_TAG, "receiveSuccessResponse] activity has been destoryed");
		}
	}
	
	private void receiveErrorResponse(String error, Bundle bundle) {
		// The request type travels as an int and is compared with the SETTING enum's ordinal, so
		// the sender must store that ordinal; bundle must be non-null or getInt throws.
		int type = bundle.getInt("request_type");
		SLog.d(LOG_TAG, "receiveErrorResponse] type=" + type);
		if(type == WeatherDataServiceConstant.TYPE.SETTING.ordinal()) {
		}
	}

	@Override
	protected void onServiceConnected(boolean newConnect) {
		// Runs on every connection the base class reports, whatever the value of newConnect.
		mFP.registerCallback(mCallback);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		SLog.d("", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
		// Runs before the fragment is added, because it reads the launching intent and may change
		// window flags and orientation.
		setupActionBar(getResources().getConfiguration().orientation);
		
		mSettingsFragment = new WeatherSettingsFragment();
		mSettingsFragment.setWeatherDataService(mFP, mCP);
		// commitAllowingStateLoss commits even after state has been saved instead of throwing; the
		// cost is that this transaction may be lost if the activity is recreated.
		getFragmentManager().beginTransaction().replace(R.id.container, mSettingsFragment).commitAllowingStateLoss();
        Utils.setLandscapePadding(this, R.id.menusettings_parent, getResources().getConfiguration().orientation);
        // Tablets get separate background colours for the outer layout and the fragment container.
        if(DeviceUtil.isTablet()) {
        	RelativeLayout rl = (RelativeLayout)findViewById(R.id.menusettings_parent);
        	rl.setBackgroundColor(getResources().getColor(R.color.col_F5F5F5));
        	FrameLayout fl = (FrameLayout) findViewById(R.id.container);
			fl.setBackgroundColor(getResources().getColor(R.color.col_FAFAFA));
        }
    }
    
	protected void onPostResume() {
		super.onPostResume();
	}
	
	
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
	}
	
	protected void onPause(){
		
		super.onPause();
	}
	 /**
	  * Everything here, including the window flags, orientation request and survey log, is skipped
	  * when there is no action bar; it also runs again on each orientation change, so the survey
	  * entry is logged again too.
	  */
	 private void setupActionBar(int orientation) {
	        ActionBar actionbar = getActionBar();

	        if (actionbar != null) {
	            actionbar.setDisplayShowHomeEnabled(false);
	            actionbar.setDisplayUseLogoEnabled(false);
	            actionbar.setDisplayShowTitleEnabled(true);
	            actionbar.setDisplayShowCustomEnabled(false);
	            actionbar.setDisplayHomeAsUpEnabled(true);

	            Intent intent=getIntent();

	            String settingMode = getIntent().getStringExtra("SETTING_MODE");
	            String settingValue = intent.getStringExtra("PACKAGE");
	            boolean globalSetting = intent.getBooleanExtra("from_settings",false);

	            if (settingMode != null) {
	                // A SETTING_MODE of "3" or "6" makes the window dismiss the keyguard; other or
	                // missing values leave it as is.
	                if (settingMode.equals("3") || settingMode.equals("6")) {
	                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	                }
	            }
	            SLog.d(LOG_TAG, "setupActionBar] settingvalue: " + settingValue + ", globalSetting: " + globalSetting);

	            // Only a launch with neither a PACKAGE extra nor from_settings gets the
	            // full-screen handling; in both branches rotation is unlocked when
	            // support_rotation is true.
	            if( (settingValue == null) && !globalSetting ) {
	                if (getResources().getBoolean(R.bool.support_rotation))
	                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );
	                showFullScreenOnEntering(orientation);
	            }
	            else {
	                if (getResources().getBoolean(R.bool.support_rotation))
	                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );
	            }
	            // An empty PACKAGE string does not count as PACKAGE: with PACKAGE "" and
	            // from_settings true the entry is logged as GLOBALSETTING, and with neither it is
	            // logged as APP.
	            if((settingValue != null) && !settingValue.isEmpty()){
	                SurveyUtil.insertLogGoSetting(this, "PACKAGE");
	            }
	            else if(globalSetting){
	                SurveyUtil.insertLogGoSetting(this,"GLOBALSETTING");
	            }
	            else{
	                SurveyUtil.insertLogGoSetting(this,"APP");
	            }
	        }
	    }
	    private void showFullScreenOnEntering(int orientation) {
	        // Portrait clears full screen and landscape sets it; any other orientation value
	        // leaves the window flags unchanged.
	        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
	            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
	            getWindow().setFlags(
	                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        }
	    }
	    
	    @Override
	    protected void onDestroy() {
			SLog.d("", "onDestroy");
			// Guards against a null mFP before unregistering the callback registered in
			// onServiceConnected.
			if(mFP != null) {
				mFP.unregisterCallback(mCallback);
			}
	        super.onDestroy();
	    }

		@Override
		protected void onResume() {
			super.onResume();
			// Reinitialised on every resume, after the base class has resumed.
			SLog.init(this);
		}

	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // The base result is ignored; only the home button is handled here, sending event
	        // "900"/"3001" and closing the screen, and every other item returns false.
	        super.onOptionsItemSelected(item);
	        boolean result = false;
	        switch (item.getItemId()) {
	        case android.R.id.home:
	            SAHelper.sendEventLog("900", "3001");
	            finish();
	            result = true;
	            break;
	        }
	        return result;
	    }

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			// Only landscape and portrait redo the action-bar setup, while the padding is always
			// reapplied with the new orientation.
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setupActionBar(Configuration.ORIENTATION_LANDSCAPE);
			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				setupActionBar(Configuration.ORIENTATION_PORTRAIT);
			}
			Utils.setLandscapePadding(this, R.id.menusettings_parent, newConfig.orientation);
		}
	    
}
