/*
 * Gives helpers the hosting activity and hooks to show or hide per-request progress.
 */
package com.samsung.android.weather.app.common.service.helper;

import android.app.Activity;

public interface IServiceHelperAnchor
{
	public void showProgress(int requestType);
	public void dismissProgress(int requestType);
	public Activity getUIContext();
}
