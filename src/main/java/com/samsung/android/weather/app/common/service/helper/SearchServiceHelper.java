/*
 * Sends search and autocomplete requests to the forecast provider and delivers each reply to a
 * single listener on the activity's UI thread. search() stores the listener and the query key,
 * cancels pending search and autocomplete requests, registers the matching callback stub and
 * starts the request. The stubs route replies into the private onResponse/onErrorResponse
 * handlers, which check that the anchor activity is still alive, post the listener call and
 * progress dismissal to the UI thread, and then unregister the stub. setAnchor must be called
 * before a request, or search() only logs and returns; destroy() drops the listener and
 * unregisters both stubs.
 */
package com.samsung.android.weather.app.common.service.helper;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.samsung.android.weather.R;
import com.samsung.android.weather.common.WeatherDataServiceConstant;
import com.samsung.android.weather.common.base.info.SearchInfo;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.provider.service.aidl.IWeatherCallback;
import com.samsung.android.weather.common.provider.service.aidl.WeatherCallbackFilter;

import java.util.List;

public class SearchServiceHelper extends ServiceHelper {
	/**
	 * onResponse receives the parsed list, AUTOCOMPLETE or SEARCH, and the key stored for that
	 * kind; onErrorResponse receives that key and the error code parsed from the service's error
	 * message.
	 */
	public interface ISearchListerner {
		public void onResponse(List<SearchInfo> infoList, int type, String key);

		public void onErrorResponse(String key, int code);
	}

	/**
	 * These values are passed as callBackType and handed to the listener; they select which stored
	 * key is reported and which stub is unregistered.
	 */
	public static final int AUTOCOMPLETE = 0;

	public static final int SEARCH = 1;


	private ISearchListerner mListerner;
	/**
	 * The last key sent for each kind is kept in a separate field, so a reply reports the key of
	 * its own kind; a newer request of the same kind overwrites it, even if an older reply is
	 * still pending.
	 */
	private String mSerchKey;

	private String mAutoCompleteKey;

	public SearchServiceHelper(Context con) {
		super(con, ServiceHelperContext.SEARCH_SERVICE);
	}


	/**
	 * Its filter asks only for TYPE.SEARCH deliveries, and each reply it gets is tagged SEARCH
	 * before reaching the shared handlers.
	 */
	IWeatherCallback.Stub mSearchCallback = new IWeatherCallback.Stub() {
		public void onErrorResponse(String errMsg, Bundle data) throws RemoteException {
			SearchServiceHelper.this.onErrorResponse(data, SEARCH, errMsg);
		}

		public void onResponse(Bundle resultBundle) throws RemoteException {
			SearchServiceHelper.this.onResponse(resultBundle, SEARCH);
		}

		public WeatherCallbackFilter getFilter() throws RemoteException {
			WeatherCallbackFilter filter = new WeatherCallbackFilter();
			filter.addType(WeatherDataServiceConstant.TYPE.SEARCH);
			return filter;
		};
	};

	IWeatherCallback.Stub mAutoCompleteCallback = new IWeatherCallback.Stub() {
		public void onErrorResponse(String errMsg, Bundle data) throws RemoteException {
			SearchServiceHelper.this.onErrorResponse(data, AUTOCOMPLETE, errMsg);
		}

		public void onResponse(Bundle resultBundle) throws RemoteException {
			SearchServiceHelper.this.onResponse(resultBundle, AUTOCOMPLETE);
		}

		public WeatherCallbackFilter getFilter() throws RemoteException {
			WeatherCallbackFilter filter = new WeatherCallbackFilter();
			filter.addType(WeatherDataServiceConstant.TYPE.AUTOCOMPLETE);
			return filter;
		};
	};

	/**
	 * Integer.parseInt in the posted runnable turns errMsg into the listener's code, so a
	 * non-numeric message throws on the UI thread.
	 */
	private void onErrorResponse(Bundle data, final int callBackType, final String errMsg) {
		if ((mHelperAnchor == null) || (mHelperAnchor.getUIContext() == null)) {
			SLog.d("", "anchor invalid");
			return;
		}

		if (mHelperAnchor.getUIContext().isDestroyed() || mHelperAnchor.getUIContext().isFinishing()) {
			SLog.d("", "activity has been destoryed");
			return;
		}

		// Only bundles whose request_type equals the SEARCH or AUTOCOMPLETE ordinal are acted on;
		// any other reply is ignored and the stub stays registered.
		int requestType = data.getInt("request_type");
		if ((requestType == WeatherDataServiceConstant.TYPE.SEARCH.ordinal()) || (requestType == WeatherDataServiceConstant.TYPE.AUTOCOMPLETE.ordinal())) {
			mHelperAnchor.getUIContext().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The activity may finish between posting and running, so the liveness check
					// is repeated here.
					if ((mHelperAnchor == null) || (mHelperAnchor.getUIContext() == null)
							|| mHelperAnchor.getUIContext().isFinishing() || mHelperAnchor.getUIContext().isDestroyed()) {
						return;
					}
					mListerner.onErrorResponse((callBackType == AUTOCOMPLETE) ? mAutoCompleteKey : mSerchKey,
							Integer.parseInt(errMsg));
					dismissProgressDialog();
				}
			});

			// Unregistering right after posting leaves each registration answering one reply;
			// search() registers again for the next request.
			mFP.unregisterCallback((callBackType == AUTOCOMPLETE) ? mAutoCompleteCallback : mSearchCallback);
		}
	}

	private void onResponse(final Bundle bundle, final int callBackType) {
		if ((mHelperAnchor == null) || (mHelperAnchor.getUIContext() == null)) {
			SLog.d("", "anchor invalid");
			return;
		}

		if (mHelperAnchor.getUIContext().isDestroyed() || mHelperAnchor.getUIContext().isFinishing()) {
			SLog.d("", "activity has been destoryed");
			return;
		}

		// Without this class loader the SearchInfo parcelables in "infolist" could not be
		// unmarshalled from the bundle.
		bundle.setClassLoader(SearchInfo.class.getClassLoader());


		int requestType = bundle.getInt("request_type");
		if ((requestType == WeatherDataServiceConstant.TYPE.SEARCH.ordinal()) || (requestType == WeatherDataServiceConstant.TYPE.AUTOCOMPLETE.ordinal())) {
			mHelperAnchor.getUIContext().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if ((mHelperAnchor == null) || (mHelperAnchor.getUIContext() == null)
							|| mHelperAnchor.getUIContext().isFinishing() || mHelperAnchor.getUIContext().isDestroyed()) {
						return;
					}
					// If the bundle has no "infolist" entry this is null and is passed to the
					// listener as is.
					List<SearchInfo> infoList = bundle.getParcelableArrayList("infolist");
					mListerner.onResponse(infoList, callBackType, (callBackType == AUTOCOMPLETE) ? mAutoCompleteKey : mSerchKey);
					dismissProgressDialog();
				}
			});

			mFP.unregisterCallback((callBackType == AUTOCOMPLETE) ? mAutoCompleteCallback : mSearchCallback);
		}
	}

	public void search(ISearchListerner listerner, boolean show, String key, boolean isSearch) {
		if ((mHelperAnchor == null) || (mHelperAnchor.getUIContext() == null)) {
			SLog.d("", "anchor invalid");
			return;
		}

		mListerner = listerner;
		// This dismisses any progress UI and cancels both request types at the provider before the
		// new request is registered.
		cancelRequest();

		if (isSearch) {
			mSerchKey = key;
			// Only a full search shows a progress message; autocomplete requests show none.
			showProgressDialog(mHelperAnchor.getUIContext().getString(R.string.searching_ing));

			mFP.registerCallback(mSearchCallback);
			mFP.getSearch(key, DeviceUtil.getAPILanguage(mHelperAnchor.getUIContext().getApplicationContext()));
		} else {
			mAutoCompleteKey = key;
			mFP.registerCallback(mAutoCompleteCallback);
			mFP.getAutoComplete(key, DeviceUtil.getAPILanguage(mHelperAnchor.getUIContext().getApplicationContext()));
		}

		setProgressVisibility(show);
	}


	/**
	 * mServiceType is set first so that the anchor's showProgress/dismissProgress receive
	 * SEARCH_SERVICE for this request.
	 */
	public void requestSearch(ISearchListerner listerner, boolean show, String key) {
		mServiceType = ServiceHelperContext.SEARCH_SERVICE;
		search(listerner, show, key, true);
	}

	public void requestAutoComplete(ISearchListerner listerner, boolean show, String key) {
		mServiceType = ServiceHelperContext.AUTOCOMPLETE_SERVICE;
		search(listerner, show, key, false);
	}


	/**
	 * Cancels both request types by ordinal but leaves the callback stubs registered.
	 */
	@Override
	public void cancelRequest() {
		super.cancelRequest();
		mFP.cancelRequest(WeatherDataServiceConstant.TYPE.SEARCH.ordinal());
		mFP.cancelRequest(WeatherDataServiceConstant.TYPE.AUTOCOMPLETE.ordinal());
	}

	/**
	 * super.destroy() clears the anchor, so a late reply stops at the anchor check; mFP is nulled
	 * only after both stubs are unregistered.
	 */
	@Override
	public void destroy() {
		super.destroy();
		mListerner = null;

		if (mFP != null) {
			mFP.unregisterCallback(mSearchCallback);
			mFP.unregisterCallback(mAutoCompleteCallback);
			mFP = null;
		}
	}
}
