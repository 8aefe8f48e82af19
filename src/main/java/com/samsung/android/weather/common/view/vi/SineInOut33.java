package com.samsung.android.weather.common.view.vi;

import android.view.animation.PathInterpolator;

/**
 * The sine-in-out, 33% easing: a cubic Bezier curve with control points (0.33, 0) and (0.67, 1), from (0, 0) to (1, 1).
 */
public class SineInOut33 extends PathInterpolator {
    public SineInOut33() {
        super(0.33f, 0f, 0.67f, 1f);
    }
}
