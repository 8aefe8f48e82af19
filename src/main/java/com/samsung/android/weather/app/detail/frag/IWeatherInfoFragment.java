/*
 * Extends IWeatherFragment for pages held by FragPagerAdapter, adding animation and effect control
 * with a resumed flag, menu and visibility hints, the pager event listener, scroll notifications
 * and an initial horizontal scroll offset.
 */
package com.samsung.android.weather.app.detail.frag;

public interface IWeatherInfoFragment<E> extends IWeatherFragment<E> {
    void animate();
    void pauseEffect();
    void resumeEffect();
    void abort();
    boolean isEffectResumed();
    void setIsEffectResumed(boolean isResumed);
    void setFragMenuVisibility(boolean visible);
    void setFragUserVisibleHint(boolean visible);
    void setWeatherFragmentEventListener(WeatherPagerManager.IWeatherFragmentEventListener listener);
    WeatherPagerManager.IWeatherFragmentEventListener getWeatherFragmentEventListener();
    void onScroll(int xOffset, int yOffset);
    void setInitScrollOffset(int xOffset);
    int getInitScrollOffset();
}
