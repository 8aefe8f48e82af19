/*
 * Fetches brief weather for several city ids, marker data for a list of search results, or marker
 * data for one coordinate pair through the shared provider mFP. The results go to a single
 * IBriefListerner. Each request method checks that the anchor still has an activity, stores the
 * listener, shows the progress dialog, registers mWDSCallback and then issues the call. The
 * callback accepts only the three brief request types. It reposts its work to the UI thread,
 * passes on the result or error, dismisses the dialog and unregisters itself. mListerner and
 * mBaseList are single fields, so a newer request replaces the listener of one still in flight.
 */
package com.samsung.android.weather.app.common.service.helper;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.samsung.android.weather.R;
import com.samsung.android.weather.common.WeatherDataServiceConstant;
import com.samsung.android.weather.common.base.info.BriefInfo;
import com.samsung.android.weather.common.base.info.SearchInfo;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.network.response.ParserUtil;
import com.samsung.android.weather.common.provider.service.aidl.IWeatherCallback;
import com.samsung.android.weather.common.provider.service.aidl.WeatherCallbackFilter;

import java.util.ArrayList;
import java.util.List;

public class BriefServiceHelper extends ServiceHelper {

	/**
	 * Holds the listener of the latest request. It is read on the UI thread when a reply arrives
	 * and cleared by destroy.
	 */
	private IBriefListerner mListerner;
    /**
     * Holds the search results given to getMarkerData, kept so marker replies can be paired with
     * them by index when DeviceUtil.isJPN() holds.
     */
    List<SearchInfo> mBaseList = null;
	
	public BriefServiceHelper(Context context) {
		super(context, 5);
	}

	/**
	 * Returns mFP.getBriefData's own result. It returns false with no side effects when no
	 * activity is attached. The callback is registered before the call so the reply can reach it.
	 */
	public boolean getBriefForecast(List<String> cityId, boolean progress, int DB_index, IBriefListerner listener) {
		boolean result = false;
        if (mHelperAnchor != null && mHelperAnchor.getUIContext() != null)
        {
    		mListerner = listener;
    		setProgressVisibility(progress);
    		showProgressDialog(mHelperAnchor.getUIContext().getString(R.string.loading_message));
    		mFP.registerCallback(mWDSCallback);
    		result = mFP.getBriefData(DB_index, DeviceUtil.getAPILanguage(mHelperAnchor.getUIContext().getApplicationContext()), cityId);            
        }
        else
        {
            SLog.d("", "anchor invalid");
        }

		return result;
	}
    /**
     * Returns true as soon as an activity is attached, whatever mFP.getMarkerData reports. It
     * returns false, sending nothing, otherwise.
     */
    public boolean getMarkerData(ArrayList<SearchInfo> list, boolean progress,IBriefListerner listener) {
        boolean result = false;

        
        if (mHelperAnchor != null && mHelperAnchor.getUIContext() != null)
        {            
            result = true;
            mListerner = listener;
            mBaseList = list;
            ArrayList<String> list_id = new ArrayList<String>();
            // list_id keeps the order of list, and the index pairing in onResponse relies on that
            // order.
            for(SearchInfo info : list)
            {
                list_id.add(info.getLocation());
            }


            {
                setProgressVisibility(progress);
                showProgressDialog(mHelperAnchor.getUIContext().getString(R.string.loading_message));
            }
            
            mFP.registerCallback(mWDSCallback);
            mFP.getMarkerData(list_id, DeviceUtil.getAPILanguage(mHelperAnchor.getUIContext().getApplicationContext()));
        }
        else
        {
            SLog.d("", "anchor invalid");            
        }
        
        return result;
    }

    /**
     * Follows the same flow for one coordinate pair. The reply carries a single BriefInfo, which
     * onResponse wraps in a list of one.
     */
    public boolean getGeoMarkerData(String lat, String lon, boolean progress,IBriefListerner listener) {
        boolean result = false;

        if (mHelperAnchor != null && mHelperAnchor.getUIContext() != null)
        {            
            result = true;
            mListerner = listener;
            setProgressVisibility(progress);
            showProgressDialog(mHelperAnchor.getUIContext().getString(R.string.loading_message));
            mFP.registerCallback(mWDSCallback);
            mFP.getGeoMarkerData(lat, lon, DeviceUtil.getAPILanguage(mHelperAnchor.getUIContext().getApplicationContext()));
        }
        else
        {
            SLog.d("", "anchor invalid");            
        }
        
        return result;
    }


	
	/**
	 * A single binder callback serves all three requests. Each outcome is reposted with
	 * runOnUiThread before it touches the listener or the dialog.
	 */
	IWeatherCallback.Stub mWDSCallback = new IWeatherCallback.Stub()
	{
        @Override
        public void onErrorResponse(String error, Bundle bundle) throws RemoteException
        {
            if(mHelperAnchor != null && mHelperAnchor.getUIContext() != null)
            {
                // When the activity is finishing or destroyed, nothing is delivered and the
                // callback stays registered until destroy.
                if (mHelperAnchor.getUIContext().isDestroyed() || mHelperAnchor.getUIContext().isFinishing()) 
    			{
    				SLog.d("", "activity has been destoryed");
    			} 
    			else
    			{
    			    // Only the three brief types reach the listener. An error of any other type is
    			    // not reported, but it still unregisters the callback below.
    			    int requestType = bundle.getInt("request_type");
    			    
    			    if(requestType == WeatherDataServiceConstant.TYPE.BRIEFDATA.ordinal()
                    || requestType == WeatherDataServiceConstant.TYPE.MARKERDATA.ordinal()
                    || requestType == WeatherDataServiceConstant.TYPE.GEOMARKERDATA.ordinal())
                    {

                        mHelperAnchor.getUIContext().runOnUiThread(new Runnable() {
        				    public void run() {
        				        if(mListerner!=null)
        				        {
        				            // The error arrives as a string and is handed to the listener
        				            // as an int code.
        				            mListerner.onErrorResponse(Integer.parseInt(error));
        				        }
        				        
        				        dismissProgressDialog();
        				    }
        				});
                    }
    				// Runs for every error type once the activity is alive, unlike onResponse,
    				// which unregisters only after one of its own types.
    				mFP.unregisterCallback(mWDSCallback);
    			}
            }
            else
            {
                SLog.d("", "anchor invalid");
            }

        }
        
        @Override
        public void onResponse(final Bundle bundle) throws RemoteException
        {
            if(mHelperAnchor != null && mHelperAnchor.getUIContext() != null)
            { 
                if (mHelperAnchor.getUIContext().isDestroyed() || mHelperAnchor.getUIContext().isFinishing()) 
    			{
    				SLog.d("", "activity has been destoryed");
    			} 
    			else
    			{
    			    // The class loader must be set before the BriefInfo parcelables are read.
    			    // Otherwise the bundle may not find the class while unparcelling.
    			    bundle.setClassLoader(BriefInfo.class.getClassLoader());    				
    			    int requestType = bundle.getInt("request_type");

    			    if(requestType == WeatherDataServiceConstant.TYPE.BRIEFDATA.ordinal())
    			    {
    			        mHelperAnchor.getUIContext().runOnUiThread(new Runnable() {
                        public void run() {
                            List<BriefInfo> weatherList = bundle.getParcelableArrayList("infolist");
                                    
                            if(mListerner!=null)
                            {
                                mListerner.onResponse(weatherList);
                            }
                            
                            dismissProgressDialog();
                        }
                        }); 
                        mFP.unregisterCallback(mWDSCallback); 
    			    }
                    else if(requestType == WeatherDataServiceConstant.TYPE.MARKERDATA.ordinal())
                    {
                        mHelperAnchor.getUIContext().runOnUiThread(new Runnable() {
                            public void run() {
                                List<BriefInfo> weatherList = bundle.getParcelableArrayList("infolist");                              
                                // Under isJPN, base entry i is paired with reply entry i through
                                // ParserUtil.replaceWeatherInfo. The reply must therefore hold at
                                // least mBaseList.size() items in the same order.
                                if(DeviceUtil.isJPN() && mBaseList!=null)
                                {
                                    for(int i=0; i<mBaseList.size(); i++)
                                    {
                                        ParserUtil.replaceWeatherInfo(mBaseList.get(i), weatherList.get(i));
                                    }
                                }
                                if(mListerner!=null)
                                {
                                    mListerner.onResponse(weatherList);
                                }
                                
                                dismissProgressDialog();
                            }
                        });
                        
                        mFP.unregisterCallback(mWDSCallback);                                   
                    }
                    else if(requestType == WeatherDataServiceConstant.TYPE.GEOMARKERDATA.ordinal())
                    {
                        mHelperAnchor.getUIContext().runOnUiThread(new Runnable() {
                        public void run() {
                            // Wrapped in a one-element list so the listener keeps a single List
                            // signature for all three request types.
                            BriefInfo weatherInfo  = bundle.getParcelable("info");
                            List<BriefInfo> weatherListInfo = new ArrayList<>();
                            weatherListInfo.add(weatherInfo);                        
                            if(mListerner!=null)
                            {
                                mListerner.onResponse(weatherListInfo);
                            }
                            dismissProgressDialog();
                        }
                        });
                        mFP.unregisterCallback(mWDSCallback);
                    }
    			}
            }
            else
            {
                SLog.d("", "anchor invalid");
            }
        }
        
        // Limits delivery to the three brief types. The request_type checks above still select the
        // branch for each reply.
        @Override
        public WeatherCallbackFilter getFilter() throws RemoteException
        {
            WeatherCallbackFilter filter = new WeatherCallbackFilter();

            filter.addType(WeatherDataServiceConstant.TYPE.BRIEFDATA);
            filter.addType(WeatherDataServiceConstant.TYPE.MARKERDATA);
            filter.addType(WeatherDataServiceConstant.TYPE.GEOMARKERDATA);

            return filter;
        }
	};

    /**
     * Cancels all three brief types at mFP, whichever one is pending. It dereferences mFP, which
     * destroy sets to null, so it must run before destroy.
     */
    @Override
    public void cancelRequest() {
        super.cancelRequest();
        
        mFP.cancelRequest(WeatherDataServiceConstant.TYPE.BRIEFDATA.ordinal());
        mFP.cancelRequest(WeatherDataServiceConstant.TYPE.MARKERDATA.ordinal());
        mFP.cancelRequest(WeatherDataServiceConstant.TYPE.GEOMARKERDATA.ordinal());
    }
	
	/**
	 * Clearing mBaseList empties the list the caller passed in, because only its reference was
	 * stored.
	 */
	@Override
	public void destroy() {
		super.destroy();

		if(mFP != null)
		{
			mFP.unregisterCallback(mWDSCallback);
			mFP = null;
		}
		mListerner = null;

        if(mBaseList != null)
        {
            mBaseList.clear();
            mBaseList = null;
        }
	}

	/**
	 * Results of every request arrive as a list, with one item for a geo marker reply. Errors
	 * arrive as the parsed code.
	 */
	public interface IBriefListerner
	{
        public void onResponse(List<BriefInfo> info);
        public void onErrorResponse(int errorCode);
	}
}
