package com.samsung.android.weather.common.view.vi;

import android.view.animation.PathInterpolator;

/**
 * The sine-in-out, 80% easing: a cubic Bezier curve with control points (0.8, 0) and (0.2, 1), from (0, 0) to (1, 1).
 */
public class SineInOut80 extends PathInterpolator {
    public SineInOut80() {
        super(0.8f, 0f, 0.2f, 1f);
    }
}
