/*
 * Base decorator contract: create a view per type, bind an item with a callback handler, and
 * handle actions, animation aborts, timed animation and configuration changes.
 */
package com.samsung.android.weather.app.detail.viewdeco;

import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;

public interface IWeatherViewDeco<E> {
    View createView(View child, int viewType);
    View modifyView(View child, E item, Handler callbackHandler);
    void doAction(View child, int action);
    boolean abortAnimation(View child, int action);
    long animate(View child, long itemCount, int type);
    void onConfigurationChanged(View child, Configuration newConfig);
}
