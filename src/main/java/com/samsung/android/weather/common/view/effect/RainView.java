package com.samsung.android.weather.common.view.effect;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.samsung.android.weather.common.view.animation.IAnimation;

import java.util.Random;

/**
 * Rain: density streaks falling down the view, slanted by the device's tilt.
 */
public class RainView extends View implements IAnimation {
    private static final String LOG_TAG = "RainView";
    private static final long FALL_DURATION = 1000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] mX;
    private final float[] mPhase;
    private final float[] mSpeed;
    private final float mLength;
    private float mSlant;
    private float mTime;
    private ValueAnimator mAnimator;

    public RainView(Context context, int density) {
        super(context);
        float dp = getResources().getDisplayMetrics().density;
        mPaint.setColor(Color.argb(120, 255, 255, 255));
        mPaint.setStrokeWidth(1.5f * dp);
        mLength = 24 * dp;
        Random random = new Random();
        mX = new float[density];
        mPhase = new float[density];
        mSpeed = new float[density];
        for (int i = 0; i < density; i++) {
            mX[i] = random.nextFloat();
            mPhase[i] = random.nextFloat();
            mSpeed[i] = 0.8f + random.nextFloat() * 0.4f;
        }
    }

    @Override
    public void startAnimation() {
        stopAnimation();
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(FALL_DURATION);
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
        // x is the sideways pull of gravity (m/s^2): the rain slants with the tilt.
        mSlant = Math.max(-1f, Math.min(1f, -x / 9.8f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float span = height + mLength;
        for (int i = 0; i < mX.length; i++) {
            float y = ((mPhase[i] + mTime * mSpeed[i]) % 1f) * span - mLength;
            float x = mX[i] * width;
            canvas.drawLine(x, y, x + mSlant * mLength, y + mLength, mPaint);
        }
    }
}
