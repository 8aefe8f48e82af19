/*
 * Extends the scrollable decorator contract with adding a child view and setting its position.
 */
package com.samsung.android.weather.app.detail.viewdeco;

import android.view.View;

public interface IReorderableViewDeco<E> extends IScrollableViewDeco<E> {
    void addView(View child);
    void setPosition(View child, int position);
}
