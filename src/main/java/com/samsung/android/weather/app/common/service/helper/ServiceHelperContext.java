/*
 * Integer codes naming each kind of service helper, plus a factory that builds the ServiceHelper
 * subclass for a code.
 */
package com.samsung.android.weather.app.common.service.helper;

import android.content.Context;

public class ServiceHelperContext {
	public static final int DUMMY_SERVICE = 0;

	public static final int LOCATION_SERVICE = 1;

	public static final int REFRESH_SERVICE = 2;

	public static final int SEARCH_SERVICE = 3;

	public static final int AUTOCOMPLETE_SERVICE = 4;

	public static final int FORECAST_SERVICE = 5;

	public static final int BRIEF_SERVICE = 6;



	/**
	 * DUMMY_SERVICE, AUTOCOMPLETE_SERVICE and unknown codes return null; autocomplete goes through
	 * SearchServiceHelper.requestAutoComplete, which only uses this code as mServiceType.
	 */
	public static ServiceHelper getHelperService(Context baseContext, int type) {
		ServiceHelper service = null;
		switch (type) {
			case LOCATION_SERVICE:
				service = new LocationServiceHelper(baseContext);
				break;
			case REFRESH_SERVICE:
				service = new RefreshServiceHelper(baseContext);
				break;
			case SEARCH_SERVICE:
				service = new SearchServiceHelper(baseContext);
				break;
			case AUTOCOMPLETE_SERVICE:
				service = null;
				break;
			case FORECAST_SERVICE:
				service = new ForecastServiceHelper(baseContext);
				break;
			case BRIEF_SERVICE:
				service = new BriefServiceHelper(baseContext);
				break;
			default:
				break;
		}

		return service;
	}
}
