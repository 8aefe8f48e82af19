/*
 * Callbacks for city list actions: select, delete, reorder, cancel service by index, and locate
 * the current position.
 */
package com.samsung.android.weather.app.detail.frag;

import java.util.List;

public interface ICityListListener<T> {
    //city 관련 조작 이벤트
    void onCitySelected(T city);
    void onDeleteCities(List<T> cities);
    void onChangeOrder(List<T> cities);
    void onCancelService(int index);
    void onFindCurrentLocation();
}
