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
 * Snow: density flakes drifting down the view, swaying and carried sideways by the device's tilt.
 */
public class SnowView extends View implements IAnimation {
    private static final String LOG_TAG = "SnowView";
    private static final long FALL_DURATION = 6000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] mX;
    private final float[] mPhase;
    private final float[] mRadius;
    private final float mSway;
    private float mDrift;
    private float mTime;
    private ValueAnimator mAnimator;

    public SnowView(Context context, int density) {
        super(context);
        float dp = getResources().getDisplayMetrics().density;
        mPaint.setColor(Color.argb(200, 255, 255, 255));
        mSway = 12 * dp;
        Random random = new Random();
        mX = new float[density];
        mPhase = new float[density];
        mRadius = new float[density];
        for (int i = 0; i < density; i++) {
            mX[i] = random.nextFloat();
            mPhase[i] = random.nextFloat();
            mRadius[i] = (1.5f + random.nextFloat() * 2.5f) * dp;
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
        // x is the sideways pull of gravity (m/s^2): the flakes drift with the tilt.
        mDrift = Math.max(-1f, Math.min(1f, -x / 9.8f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        for (int i = 0; i < mX.length; i++) {
            float t = (mPhase[i] + mTime) % 1f;
            float y = t * (height + 2 * mRadius[i]) - mRadius[i];
            float x = mX[i] * width + mSway * (float) Math.sin(2 * Math.PI * (t * 3 + mPhase[i])) + mDrift * t * mSway * 4;
            canvas.drawCircle(x, y, mRadius[i], mPaint);
        }
    }
}
