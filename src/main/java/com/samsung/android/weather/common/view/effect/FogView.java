package com.samsung.android.weather.common.view.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Fog: layers of fog drifting slowly sideways across the view. The drawables come in pairs (two frames of one
 * layer, e.g. fog_1_0 and fog_1_1), and each layer cross-fades between its two frames as it drifts; the device's
 * tilt shifts the layers.
 */
public class FogView extends EffectView {
    private static final long DRIFT_DURATION = 20000;

    private final Drawable[] mFrames;

    public FogView(Context context, int[] drawables) {
        super(context, DRIFT_DURATION);
        mFrames = loadDrawables(context, drawables);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        for (int layer = 0; layer * 2 < mFrames.length; layer++) {
            // Each layer drifts at its own speed, wrapping around; the first frame fades into the second and back.
            float drift = ((mTime * (layer + 1)) % 1f) * width + mShift * width / 8f;
            float fade = (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * mTime));
            for (int frame = 0; frame < 2 && layer * 2 + frame < mFrames.length; frame++) {
                Drawable d = mFrames[layer * 2 + frame];
                d.setAlpha((int) (255 * (frame == 0 ? 1f - fade : fade)));
                for (int copy = -1; copy <= 0; copy++) {
                    int left = (int) (drift + copy * width);
                    d.setBounds(left, 0, left + width, height);
                    d.draw(canvas);
                }
            }
        }
    }
}
