/*
 * Shows a list of weather broadcast videos with a refresh control, and plays a tapped item in a
 * video viewer. Each request registers mBroadcastCallback with the forecast provider and asks for
 * broadcast data. Responses are forwarded after 300 ms to a main-looper handler, which unregisters
 * the callback, refills the adapter and stamps the update time. doAction switches the header
 * between the in-progress state (update button hidden, progress bar shown) and the idle state.
 * Requests start when the base class reports a service connection, and again whenever the update
 * area is tapped.
 */
package com.samsung.android.weather.app.broadcast;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.common.utils.Utils;
import com.samsung.android.weather.common.WeatherDataServiceConstant;
import com.samsung.android.weather.common.activity.WeatherActivity;
import com.samsung.android.weather.common.base.info.BroadCastInfo;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.ToastUtil;
import com.samsung.android.weather.common.base.utils.Util;
import com.samsung.android.weather.common.base.utils.WeatherDateUtil;
import com.samsung.android.weather.common.broadcast.IntentUtil;
import com.samsung.android.weather.common.provider.service.aidl.IWeatherCallback;
import com.samsung.android.weather.common.provider.service.aidl.WeatherCallbackFilter;
import com.samsung.android.weather.common.view.dialog.CommonDialog;
import com.samsung.android.weather.common.view.dialog.WeatherDialogInterface;

import java.util.ArrayList;

public class WeatherBroadcastActivity extends WeatherActivity {
	private TextView mUpdateText = null;

	/**
	 * Progress bar shown in place of mUpdateBtn while a request is pending; doAction toggles the
	 * two.
	 */
	private ProgressBar mUpdateFlipper = null;

	private ImageView mUpdateBtn = null;

	/**
	 * Handed to the adapter at creation. The handler later replaces this field with the received
	 * list and refills the adapter item by item.
	 */
	private ArrayList<BroadCastInfo> mBroadCastDataList = new ArrayList<BroadCastInfo>();
	private ListView mBroadCastListView= null;
	private WeatherBroadcastListAdapter mListAdapter = null;

	private Handler mResponseHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// A what of -1 marks a forwarded service response, as set in
			// mBroadcastCallback.onResponse.
			if (-1 == msg.what) {
				Bundle b = msg.getData();
				// The class loader is set before reading the parcelable list so the BroadCastInfo
				// items can be unmarshalled.
				b.setClassLoader(BroadCastInfo.class.getClassLoader());
				int serviceType = b.getInt("request_type");
				// Only BROADCASTLIST results are handled. The callback is unregistered here, so
				// every refresh has to register it again in doUpdate.
				if (serviceType == WeatherDataServiceConstant.TYPE.BROADCASTLIST.ordinal()) {
					mFP.unregisterCallback(mBroadcastCallback);
					mBroadCastDataList = b.getParcelableArrayList("broadcast_infolist");
					// Only a non-empty list clears and refills the adapter and brings back the
					// update button. A null or empty result leaves the shown list and the header
					// state as they were.
					if (mBroadCastDataList != null && mBroadCastDataList.size() > 0) {
						SLog.d("", "mCallbcak onResponses List size : "
								+ mBroadCastDataList.size());

						if (mBroadCastDataList != null) {
							doAction(RESPONSE_RESULT_SUCCESS);
							
							mListAdapter.clear();
							for (BroadCastInfo item : mBroadCastDataList) {
								mListAdapter.addItem(item);
							}
							mListAdapter.notifyDataSetChanged();
							
							setUpdateDate();
						}
					}
				}
			}
		}
	};

	@Override
	protected void onServiceConnected(boolean isRebind) {
		doUpdate();
	}

	/**
	 * Registration comes first so the callback is in place when the data request is answered.
	 */
	public void doUpdate() {
		if (mFP != null) {
			mFP.registerCallback(mBroadcastCallback);
			mFP.getBroadcastData();
		}
	}

	/**
	 * Header states for doAction: 0 shows the spinner, 1 shows the update button again.
	 */
	private final static int UPDATE_START = 0;
	private final static int RESPONSE_RESULT_SUCCESS = 1;

	public void doAction(int action) {
		switch (action) {
		case UPDATE_START:
			mUpdateBtn.setEnabled(false);
			mUpdateBtn.setVisibility(ImageView.INVISIBLE);
			mUpdateFlipper.setVisibility(View.VISIBLE);
			mUpdateFlipper.setFocusable(true);
			mUpdateFlipper.requestFocus();
			break;

		case RESPONSE_RESULT_SUCCESS:
			mUpdateBtn.setEnabled(true);
			mUpdateBtn.setVisibility(ImageView.VISIBLE);
			mUpdateFlipper.setVisibility(View.GONE);
			mUpdateFlipper.setFocusable(true);
			mUpdateFlipper.requestFocus();
			break;
		}
	}

	IWeatherCallback.Stub mBroadcastCallback = new IWeatherCallback.Stub() {
		@Override
		public WeatherCallbackFilter getFilter() {
			WeatherCallbackFilter f = new WeatherCallbackFilter();
			f.addType(WeatherDataServiceConstant.TYPE.BROADCASTLIST);
			return f;
		}

		@Override
		public void onErrorResponse(String aError, Bundle aArgs)
				throws RemoteException {
			aArgs.getInt("request_type");
			// Only a lost network is reported. The toast and the button reset go through
			// runOnUiThread because view changes must run on the main thread.
			boolean isNetworkConnected = DeviceUtil.checkNetworkConnected(getApplicationContext());
			
			if( !isNetworkConnected )
			{
				runOnUiThread(new Runnable(){
		
					@Override
					public void run() {
						ToastUtil.makeText(getApplicationContext(), R.string.message_network_unavailable, Toast.LENGTH_SHORT).show();
						doAction(RESPONSE_RESULT_SUCCESS);
					}
					
				});			
			}
		}

		@Override
		public void onResponse(Bundle aResult) throws RemoteException {
			// Responses after finish or destroy are ignored, so nothing is queued for a closed
			// screen.
			if (isFinishing() || isDestroyed()) {
				SLog.d("", "activity has been destoryed");
				return;
			}

			// The bundle travels as the message data and is handled on the main looper after 300
			// ms.
			Message msg = Message.obtain();
			msg.what = -1;
			msg.setData(aResult);
			mResponseHandler.sendMessageDelayed(msg, 300);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SLog.d("", "onCreate");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.broadcast_a);

		initViews();

		if (getResources().getBoolean(R.bool.support_rotation)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}

		// The spinner is shown from the start, because the first request is sent later, when the
		// service connects.
		doAction(UPDATE_START);
		
		//Check Network connection
		if( !DeviceUtil.checkNetworkConnected(getApplicationContext()) )
		{
			// Without a network the screen closes after a generic error toast.
			Utils.showCommonErrorToast(getApplicationContext());
			finish();
		}
		
		// Tablets get separate background colors for the outer layout and the list container.
		if( DeviceUtil.isTablet() )
		{
			FrameLayout fl= (FrameLayout)findViewById(R.id.broadcast_layout);
			fl.setBackgroundColor(getResources().getColor(R.color.col_F5F5F5));
			
			RelativeLayout rlc= (RelativeLayout)findViewById(R.id.broadcast_container);
			rlc.setBackgroundColor(getResources().getColor(R.color.col_FAFAFA));
		}
	}

	private void initViews() {
		mUpdateText = (TextView) findViewById(R.id.detail_layout_last_update_text);
		mUpdateBtn = (ImageView) findViewById(R.id.detail_layout_update_button);
		ImageView updateArea = (ImageView)findViewById(R.id.detail_layout_last_update_area);
		// Tapping the update area shows the spinner and sends a fresh request.
		updateArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doAction(UPDATE_START);

				doUpdate();
			}
		});
		mUpdateFlipper = (ProgressBar) findViewById(R.id.detail_layout_update_progress);

		mBroadCastListView = (ListView)findViewById(R.id.broadcast_listview);
		mListAdapter = new WeatherBroadcastListAdapter(this, mBroadCastDataList);
		mBroadCastListView.setAdapter(mListAdapter);
		mBroadCastListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only rows of view type 0 are playable; taps on other row types do nothing.
				if (mListAdapter.getItemViewType(position) == 0) {
					int connType = DeviceUtil.getNetworkType(getApplicationContext());
					// ask before playing video over a mobile connection
					if (connType == ConnectivityManager.TYPE_MOBILE) {
						// On a mobile connection, playback waits for the positive button of the
						// charging dialog.
						CommonDialog.showDialog(WeatherBroadcastActivity.this,
								CommonDialog.DIALOG_MOBILE_NETWORK_CHARGING, new WeatherDialogInterface() {
									public void onClick(DialogInterface dialog, int which) {
										if (which == DialogInterface.BUTTON_POSITIVE) {
											BroadCastInfo info = mListAdapter.getItem(position);
											runVod(info.getVodUrl());
										}
									}

									public void onDismiss(DialogInterface dialog) {
									}

									public void onCancel(DialogInterface dialog) {
									}
								});
					} else {
						BroadCastInfo info = mListAdapter.getItem(position);
						runVod(info.getVodUrl());
					}
				}
			}
		});		

		findViewById(R.id.broadcast_layout_bottom_layout).setBackgroundResource(R.color.col_20_000000);
		findViewById(R.id.detail_layout_cp_logo).setVisibility(View.GONE);

		getActionBar().setDisplayUseLogoEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowCustomEnabled(false);
		getActionBar().setTitle(R.string.tw_title_weather_broadcast);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// set framework design elevation
		if( (1 == DeviceUtil.getModelSCafeVersion()) )
			getActionBar().setElevation(Util.convertPixelFromDP(this, 1.0F));
		
		// Padding is applied for the current orientation here and reapplied in
		// onConfigurationChanged when the orientation changes.
		Utils.setLandscapePadding(this, R.id.broadcast_layout, getResources().getConfiguration().orientation);
	}

	@Override
	protected void onResume() {
		SLog.d("", "onResume");

		super.onResume();
	}

	@Override
	protected void onPause() {
		SLog.d("", "onPause");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SLog.d("", "onDestroy");
		
		cleanResource();
	}

	private void cleanResource() {
		if (mBroadCastDataList != null) {
			mBroadCastDataList.clear();
			mBroadCastDataList = null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Utils.setLandscapePadding(this, R.id.broadcast_layout, newConfig.orientation);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menus) {
		super.onCreateOptionsMenu(menus);

		// Returning false keeps the options menu from being shown, so only the action bar's up
		// button acts.
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	private void runVod(String strVodUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(strVodUrl), "video/*");
		IntentUtil.startActivitySafe(this, intent);
	}
	
	private void setUpdateDate() {
		// The time shown is the moment the response was handled, not a time taken from the data.
		String lastUpdateString = WeatherDateUtil.makeUpdateTimeString(getApplicationContext(), System.currentTimeMillis(),
				true, false, "  ");

		// On screens whose resolution value is 76800 or 153600, in portrait, only the text is set.
		// Every other case also uses the same string as the content description.
		if ((DeviceUtil.getSystemResolution(getApplicationContext()) == 76800 || DeviceUtil
				.getSystemResolution(getApplicationContext()) == 153600)
				&& DeviceUtil.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			mUpdateText.setText(lastUpdateString);
		} else {
			mUpdateText.setText(lastUpdateString);
			mUpdateText.setContentDescription(lastUpdateString);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem) {
		super.onOptionsItemSelected(menuitem);

		boolean result = false;
		switch (menuitem.getItemId()) {
		// The action bar's up button just closes this screen.
		case android.R.id.home: {
			finish();

			result = true;
		}
			break;
		}

		return result;
	}

}
