/*
 * Contract for a Bixby weather fragment: it refreshes from one data item, holds a listener, starts
 * or aborts animation, pauses and resumes an effect with a resumed flag, and takes visibility
 * hints and a scroll offset.
 */
package com.samsung.android.weather.app.detail.frag;

public interface IBixbyWeatherFragment<E> {
    void refresh(E data);
    void setCogFragmentEventListener(BixbyWeatherFragment.ICogFragmentEventListener listener);
    BixbyWeatherFragment.ICogFragmentEventListener getWeatherFragmentEventListener();
    void startAnimation();
    void pauseEffect();
    void resumeEffect();
    void abortAnimation();
    boolean isEffectResumed();
    void setIsEffectResumed(boolean isResumed);
    void setFragMenuVisibility(boolean visible);
    void setFragUserVisibleHint(boolean visible);
    void setScrollOffset(int scrollOffset);
    int getScrollOffset();
}
