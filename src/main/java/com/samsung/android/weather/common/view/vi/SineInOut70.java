package com.samsung.android.weather.common.view.vi;

import android.view.animation.PathInterpolator;

/**
 * The sine-in-out, 70% easing: a cubic Bezier curve with control points (0.7, 0) and (0.3, 1), from (0, 0) to (1, 1).
 */
public class SineInOut70 extends PathInterpolator {
    public SineInOut70() {
        super(0.7f, 0f, 0.3f, 1f);
    }
}
