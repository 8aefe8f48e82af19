/*
 * Gives the effect subclasses a looping clock: startAnimation runs a linear ValueAnimator from 0
 * to 1 over the cycle duration, repeating without end, stores each value in mTime and invalidates,
 * so the subclass's onDraw redraws at the new time. Subclasses read mTime and mShift while
 * drawing, and mShift is set by setSensorValue. Stopping resets the time to 0, and pause and
 * resume do nothing until the animation has been started.
 */
package com.samsung.android.weather.common.view.effect;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.samsung.android.weather.common.view.animation.IAnimation;

/**
 * Base of the weather effect views: a clock running from 0 to 1 over each cycle, redrawing the view on every
 * tick, and the device's tilt as a sideways shift from -1 to 1.
 */
abstract class EffectView extends View implements IAnimation {
    private final long mCycleDuration;
    protected float mTime;
    protected float mShift;
    protected ValueAnimator mAnimator;

    EffectView(Context context, long cycleDuration) {
        super(context);
        mCycleDuration = cycleDuration;
    }

    static Drawable[] loadDrawables(Context context, int[] drawables) {
        Drawable[] result = new Drawable[drawables.length];
        for (int i = 0; i < drawables.length; i++) {
            // mutate gives each loaded drawable its own state, so the alpha and bounds one view
            // sets do not change other users of the same resource.
            result[i] = context.getDrawable(drawables[i]).mutate();
        }
        return result;
    }

    @Override
    public void startAnimation() {
        // Cancelling any running animator first means two animators never write mTime at once.
        stopAnimation();
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(mCycleDuration);
        // Repeating with a linear interpolator makes mTime climb evenly and go back from 1 to 0 at
        // each new cycle.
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
        // After a stop the view is redrawn at the cycle's start.
        mTime = 0f;
        invalidate();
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

    /**
     * Example: x = -4.9 gives a shift of 0.5, and any pull beyond ±9.8 is clamped to ±1.
     */
    @Override
    public void setSensorValue(float x, float y, float z) {
        // x is the sideways pull of gravity (m/s^2)
        mShift = Math.max(-1f, Math.min(1f, -x / 9.8f));
    }
}
