/*
 * Base page contract: refresh from a data list and handle back presses.
 */
package com.samsung.android.weather.app.detail.frag;

import java.util.List;

public interface IWeatherFragment<E> {
    void refresh(List<E> dataList);
    boolean onBackPressed();
}
