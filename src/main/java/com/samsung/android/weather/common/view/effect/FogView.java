package com.samsung.android.weather.common.view.effect;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.samsung.android.weather.common.view.animation.IAnimation;

/**
 * Fog: layers of fog drifting slowly sideways across the view. The drawables come in pairs (two frames of one
 * layer, e.g. fog_1_0 and fog_1_1), and each layer cross-fades between its two frames as it drifts; the device's
 * tilt shifts the layers.
 */
public class FogView extends View implements IAnimation {
    private static final String LOG_TAG = "FogView";
    private static final long DRIFT_DURATION = 20000;

    private final Drawable[] mFrames;
    private float mShift;
    private float mTime;
    private ValueAnimator mAnimator;

    public FogView(Context context, int[] drawables) {
        super(context);
        mFrames = new Drawable[drawables.length];
        for (int i = 0; i < drawables.length; i++) {
            mFrames[i] = context.getDrawable(drawables[i]).mutate();
        }
    }

    @Override
    public void startAnimation() {
        stopAnimation();
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(DRIFT_DURATION);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mTime = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    public void stopAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    public void pauseAnimation() {
        if (mAnimator != null) {
            mAnimator.pause();
        }
    }

    @Override
    public void resumeAnimation() {
        if (mAnimator != null) {
            mAnimator.resume();
        }
    }

    @Override
    public void setSensorValue(float x, float y, float z) {
        mShift = Math.max(-1f, Math.min(1f, -x / 9.8f));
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
