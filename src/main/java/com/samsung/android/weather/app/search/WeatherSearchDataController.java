/*
 * Connects the search UI to the data providers. Auto-complete and search requests go through
 * SearchServiceHelper using the single listener set by registerSearchListener. Theme-list and
 * recommended-city requests go through ForecastProvider: a one-shot IWeatherCallback stub is
 * registered, and the result Bundle is passed to the queued IResponse responders. City lookups and
 * settings read from ContentProvider directly. Both stubs drain the same responseCallbacks list,
 * so whichever response arrives first is handed to every responder queued at that moment.
 */
package com.samsung.android.weather.app.search;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.samsung.android.weather.app.common.service.helper.SearchServiceHelper;
import com.samsung.android.weather.app.common.utils.Utils;
import com.samsung.android.weather.common.WeatherDataServiceConstant;
import com.samsung.android.weather.common.base.info.RecommendInfo;
import com.samsung.android.weather.common.base.info.SearchInfo;
import com.samsung.android.weather.common.base.info.SettingInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.provider.content.ContentProvider;
import com.samsung.android.weather.common.provider.forecast.ForecastProvider;
import com.samsung.android.weather.common.provider.service.aidl.IWeatherCallback;
import com.samsung.android.weather.common.provider.service.aidl.WeatherCallbackFilter;

import java.util.ArrayList;

public class WeatherSearchDataController {
    private static final String LOG_TAG = "SEARCH";

    private ForecastProvider mFP;
    private ContentProvider  mCP;

    private SearchServiceHelper.ISearchListerner mSearchListener = null;
    private SearchServiceHelper mSearchHelper = null;

    /**
     * Responders waiting for a provider reply; each is removed right after it is called.
     */
    private ArrayList<IResponse> responseCallbacks = new ArrayList<>();

    public interface IResponse {
        void onResponse(Bundle b);
    }

    public WeatherSearchDataController(ForecastProvider fp, ContentProvider cp) {
        mFP = fp;
        mCP = cp;
    }

    public void setSearchHelper(SearchServiceHelper helper) {
        mSearchHelper = helper;
    }

    private void setServiceCallback(IResponse response) {
        responseCallbacks.add(response);
    }

    /**
     * Bundle key under which the error paths store the message, so a responder can tell an error
     * from a success by checking for it.
     */
    public static final String EXTRA_ERROR = "error";
    IWeatherCallback.Stub mServiceCallback = new IWeatherCallback.Stub() {

        @Override
        public WeatherCallbackFilter getFilter() {
            // The filter declares that this stub handles only THEMELIST responses.
            WeatherCallbackFilter filter = new WeatherCallbackFilter();
            filter.addType(WeatherDataServiceConstant.TYPE.THEMELIST);
            return filter;
        }

        @Override
        public void onResponse(Bundle b) throws RemoteException {
            // The class loader is set before reading the bundle so that the SearchInfo parcelables
            // can be unmarshalled by the responders.
            b.setClassLoader(SearchInfo.class.getClassLoader());
            int serviceType = b.getInt("request_type");
            SLog.d(LOG_TAG, "setServiceCallback] onResponse > " + serviceType);

            // Responses of any other request type are ignored, and the stub stays registered.
            if (serviceType == WeatherDataServiceConstant.TYPE.THEMELIST.ordinal()) {
                // Unregistering before dispatch makes one request produce one delivery.
                mFP.unregisterCallback(mServiceCallback);
                // The loop runs over a clone because responders are removed from the live list
                // inside it, which would otherwise throw ConcurrentModificationException.
                // Responders queued during the loop wait for the next response.
                ArrayList<IResponse> callbacks = (ArrayList<IResponse>) responseCallbacks.clone();
                for (IResponse response : callbacks) {
                    response.onResponse(b);
                    responseCallbacks.remove(response);
                }
            }
        }

        @Override
        public void onErrorResponse(String msg, Bundle b) throws RemoteException {
            int serviceType = b.getInt("request_type");
            SLog.d(LOG_TAG, "setServiceCallback] onErrorResponse > " + msg);

            if (serviceType == WeatherDataServiceConstant.TYPE.THEMELIST.ordinal()) {
                mFP.unregisterCallback(mServiceCallback);
                // Same delivery as the success path, but the message is added under EXTRA_ERROR,
                // so responders receive a single bundle shape for both outcomes.
                b.putString(EXTRA_ERROR, msg);
                ArrayList<IResponse> callbacks = (ArrayList<IResponse>) responseCallbacks.clone();
                for (IResponse response : callbacks) {
                    response.onResponse(b);
                    responseCallbacks.remove(response);
                }
            }
        }
    };

    IWeatherCallback.Stub mRecommendCallback = new IWeatherCallback.Stub() {

        @Override
        public WeatherCallbackFilter getFilter() {
            WeatherCallbackFilter filter = new WeatherCallbackFilter();
            filter.addType(WeatherDataServiceConstant.TYPE.RECOMMEND);
            return filter;
        }

        @Override
        public void onResponse(Bundle b) throws RemoteException {
            // Mirrors the theme stub for RECOMMEND responses, using the RecommendInfo class
            // loader.
            b.setClassLoader(RecommendInfo.class.getClassLoader());
            int serviceType = b.getInt("request_type");
            SLog.d(LOG_TAG, "setServiceCallback] onResponse > " + serviceType);
            if (serviceType == WeatherDataServiceConstant.TYPE.RECOMMEND.ordinal()) {
                mFP.unregisterCallback(mRecommendCallback);
                ArrayList<IResponse> callbacks = (ArrayList<IResponse>) responseCallbacks.clone();
                for (IResponse response : callbacks) {
                    response.onResponse(b);
                    responseCallbacks.remove(response);
                }
            }
        }

        @Override
        public void onErrorResponse(String msg, Bundle b) throws RemoteException {
            int serviceType = b.getInt("request_type");
            SLog.d(LOG_TAG, "setServiceCallback] onErrorResponse > " + msg);

            if (serviceType == WeatherDataServiceConstant.TYPE.RECOMMEND.ordinal()) {
                mFP.unregisterCallback(mRecommendCallback);
                b.putString(EXTRA_ERROR, msg);
                ArrayList<IResponse> callbacks = (ArrayList<IResponse>) responseCallbacks.clone();
                for (IResponse response : callbacks) {
                    response.onResponse(b);
                    responseCallbacks.remove(response);
                }
            }
        }
    };

    public void registerSearchListener(SearchServiceHelper.ISearchListerner response) {
        mSearchListener = response;
    }

    public void unregisterSearchListener() {
        // The listener is cleared only when a helper exists; the destroyed helper's reference is
        // kept.
        if (mSearchHelper != null) {
            mSearchHelper.destroy();
            mSearchListener = null;
        }
    }

    public void getAutoComplete(String location) {
        // Without a registered listener this call does nothing; with one, setSearchHelper must
        // already have been called.
        if (mSearchListener != null) {
            mSearchHelper.requestAutoComplete(mSearchListener, false, location);
        }
    }

    public void getSearch(String location) {
        if (mSearchListener != null) {
            mSearchHelper.requestSearch(mSearchListener, false, location);
        }
    }

    public void getThemeList(String category, String region, String place, IResponse response) {
        // The responder is queued and the stub registered before the request is sent, so a reply
        // that arrives immediately is still delivered.
        setServiceCallback(response);
        mFP.registerCallback(mServiceCallback);
        mFP.getThemeList(category, region, place);
    }

    public boolean getRecommendList(IResponse response) {
        setServiceCallback(response);
        mFP.registerCallback(mRecommendCallback);
        // Returns the provider's result; a request it refused leaves no responder or callback.
        boolean result = mFP.getRecommendCities();
        if (!result) {
            responseCallbacks.remove(response);
            mFP.unregisterCallback(mRecommendCallback);
        }
        return result;
    }

    public WeatherInfo getInfo(String locationKey) {
        return mCP.getCity(locationKey, true);
    }

    public int getCityCount() {
        return mCP.getCityCount();
    }

    public boolean isExistCity(String cityKey) {
        return mCP.isExistCity(cityKey);
    }

    public void setDefaultCity(Context ctx, String key) {
        Utils.setDefaultCity(ctx, mCP, key);
    }

    public SettingInfo getSettingInfo() {
        return mCP.getSettingInfo();
    }

    /**
     * Cancels the search helper's request and removes only the theme stub. The recommend stub and
     * any queued responders stay as they are.
     */
    public void cancelServiceRequest() {
        SLog.d(LOG_TAG, "cancelServiceRequest]");
        if (mSearchHelper != null) {
            mSearchHelper.cancelRequest();
        }
        mFP.unregisterCallback(mServiceCallback);
    }
}
