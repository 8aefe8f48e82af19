package com.samsung.android.weather.common.view.vi;

import android.view.animation.PathInterpolator;

/**
 * The sine-in, 33% easing: a cubic Bezier curve with control points (0.33, 0) and (1, 1), from (0, 0) to (1, 1).
 */
public class SineIn33 extends PathInterpolator {
    public SineIn33() {
        super(0.33f, 0f, 1f, 1f);
    }
}
