/*
 * Receives service results keyed by request type: a bare completion, a keyword with a list of
 * weather records or with one record, or an error code.
 */
package com.samsung.android.weather.app.common.service.helper;

import com.samsung.android.weather.common.base.info.WeatherInfo;

import java.util.List;

public interface IServiceHelperListener
{
	public void onResponse(int requestType);
	public void onResponse(int requestType, String keyword, List<WeatherInfo> infoList);
	public void onResponse(int requestType, String keyword, WeatherInfo weatherInfo);
	public void onErrorResponse(int requestType, int erroCode);
}
