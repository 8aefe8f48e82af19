package com.samsung.android.weather.common.view.effect;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.samsung.android.weather.common.view.animation.IAnimation;

/**
 * Thunder: lightning flashing now on the left, now on the right. The drawables are the left and the right bolt;
 * each flashes once per cycle, the left one first. The device's tilt shifts the bolts sideways.
 */
public class ThunderView extends View implements IAnimation {
    private static final String LOG_TAG = "ThunderView";
    private static final long CYCLE_DURATION = 4000;

    private final Drawable[] mBolts;
    private float mShift;
    private float mTime;
    private ValueAnimator mAnimator;

    public ThunderView(Context context, int[] drawables) {
        super(context);
        mBolts = new Drawable[drawables.length];
        for (int i = 0; i < drawables.length; i++) {
            mBolts[i] = context.getDrawable(drawables[i]).mutate();
        }
    }

    @Override
    public void startAnimation() {
        stopAnimation();
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(CYCLE_DURATION);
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

    @Override
    public void setSensorValue(float x, float y, float z) {
        mShift = Math.max(-1f, Math.min(1f, -x / 9.8f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int count = mBolts.length;
        for (int i = 0; i < count; i++) {
            // Bolt i flashes in its own slot of the cycle: bright at once, then fading over the slot's first tenth.
            float slotStart = i / (float) count;
            float inSlot = (mTime - slotStart) * count;
            if (mAnimator == null || inSlot < 0f || inSlot >= 0.1f) {
                continue;
            }
            Drawable d = mBolts[i];
            int boltWidth = d.getIntrinsicWidth() > 0 ? Math.min(d.getIntrinsicWidth(), width / 2) : width / 2;
            int left = (i == 0 ? 0 : width - boltWidth) + (int) (mShift * width / 8f);
            d.setAlpha((int) (255 * (1f - inSlot / 0.1f)));
            d.setBounds(left, 0, left + boltWidth, height / 2);
            d.draw(canvas);
        }
    }
}
