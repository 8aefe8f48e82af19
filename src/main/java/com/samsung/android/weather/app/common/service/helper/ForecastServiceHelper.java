/*
 * Requests local weather for one city id through mFP. It returns the weather to a single
 * IForecastListerner together with the BaseInfo and city id given at request time. getForecast
 * stores those values, shows the progress dialog, registers mWDSCallback and calls
 * getLocalWeather. The callback reacts only to the LOCAL type and posts its work to the UI thread.
 * There it reports the result or error, dismisses the dialog and unregisters itself.
 */
package com.samsung.android.weather.app.common.service.helper;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.samsung.android.weather.R;
import com.samsung.android.weather.common.WeatherDataServiceConstant;
import com.samsung.android.weather.common.base.info.BaseInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.network.response.ParserUtil;
import com.samsung.android.weather.common.provider.service.aidl.IWeatherCallback;
import com.samsung.android.weather.common.provider.service.aidl.WeatherCallbackFilter;

public class ForecastServiceHelper extends ServiceHelper {

	private IForecastListerner mListerner;
	/**
	 * Handed back to the listener with the reply, and paired with it through ParserUtil when
	 * DeviceUtil.isJPN() holds.
	 */
	private BaseInfo mBaseInfo;
    private String mCityId;
	
	public ForecastServiceHelper(Context context) {
		super(context, ServiceHelperContext.FORECAST_SERVICE);
	}

	/**
	 * Returns getLocalWeather's own result. It returns false with no side effects when no activity
	 * is attached.
	 */
	public boolean getForecast(IForecastListerner listener, BaseInfo info, boolean progress, String city_id) {
		boolean result = false;

        if (mHelperAnchor != null && mHelperAnchor.getUIContext() != null)
        {
            mCityId = city_id;
            mBaseInfo = info;
    		mListerner = listener;
    		setProgressVisibility(progress);
    		showProgressDialog(mHelperAnchor.getUIContext().getString(R.string.loading_message));
    		mFP.registerCallback(mWDSCallback);
            result = mFP.getLocalWeather(city_id, DeviceUtil.getAPILanguage(mHelperAnchor.getUIContext().getApplicationContext()));            
        }
        else
        {
            SLog.d("", "anchor invalid");
        }

        return result;
	}
	
	IWeatherCallback.Stub mWDSCallback = new IWeatherCallback.Stub()
	{
        @Override
        public void onErrorResponse(String error, Bundle bundle) throws RemoteException
        {
            if(mHelperAnchor != null && mHelperAnchor.getUIContext() != null)
            {
                // When the activity is finishing or destroyed, nothing is reported and the
                // callback stays registered until destroy.
                if (mHelperAnchor.getUIContext().isDestroyed() || mHelperAnchor.getUIContext().isFinishing()) 
    			{
    				SLog.d("", "activity has been destoryed");
    			} 
    			else
    			{
    			    int requestType = bundle.getInt("request_type");
    			    
    			    if(requestType == WeatherDataServiceConstant.TYPE.LOCAL.ordinal())
                    {
                        mHelperAnchor.getUIContext().runOnUiThread(new Runnable() {
        				    public void run() {
        				        if(mListerner!=null)
        				        {                        
                                    mListerner.onErrorResponse(Integer.parseInt(error), mCityId);
                                    // mCityId is cleared only when a listener exists. With no
                                    // listener, the id stays until the next getForecast overwrites
                                    // it.
                                    mCityId = null;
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
    			    // The class loader must be set before getParcelable reads the WeatherInfo.
    			    bundle.setClassLoader(WeatherInfo.class.getClassLoader());    				
    			    int requestType = bundle.getInt("request_type");

                    if(requestType == WeatherDataServiceConstant.TYPE.LOCAL.ordinal())
                    {
                        mHelperAnchor.getUIContext().runOnUiThread(new Runnable() {
        				public void run() {
        					WeatherInfo weatherInfo  = bundle.getParcelable("info");
                            // The merge runs before the listener sees the info, and it runs even
                            // when no listener is set.
                            if(DeviceUtil.isJPN() && mBaseInfo!=null)
                                ParserUtil.replaceWeatherInfo(mBaseInfo, weatherInfo);
        					if(mListerner!=null)
        					{
                                mListerner.onResponse(weatherInfo, mBaseInfo, mCityId);
                                mCityId = null;		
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
        
        @Override
        public WeatherCallbackFilter getFilter() throws RemoteException
        {
            WeatherCallbackFilter filter = new WeatherCallbackFilter();

            filter.addType(WeatherDataServiceConstant.TYPE.LOCAL);

            return filter;
        }
	};

    /**
     * Dereferences mFP, which destroy sets to null, so it must run before destroy.
     */
    @Override
    public void cancelRequest() {
        super.cancelRequest();

        mFP.cancelRequest(WeatherDataServiceConstant.TYPE.LOCAL.ordinal());
    }
	
	@Override
	public void destroy() {
		super.destroy();

		mBaseInfo = null;
		mListerner = null;

        if(mFP != null)
		{
			mFP.unregisterCallback(mWDSCallback);
            mFP = null;
		}

		// Also destroys the inherited mEULAManager when present, after the callback has been
		// unregistered.
		if(mEULAManager != null)
			mEULAManager.destroy();

	}

	/**
	 * onResponse returns the reply with the BaseInfo and city id that getForecast stored.
	 * onErrorResponse returns the parsed error code with that city id.
	 */
	public interface IForecastListerner
	{
        public void onResponse(WeatherInfo weatherInfo, BaseInfo baseInfo, String city_id);
        public void onErrorResponse(int errorCode, String city_id);
	}
}
