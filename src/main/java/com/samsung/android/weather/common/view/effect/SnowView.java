/*
 * Draws each flake as a circle whose fall fraction t is its random phase plus mTime, wrapped to
 * 0..1, so each flake crosses the view once per six-second cycle, staggered by its phase.
 */
package com.samsung.android.weather.common.view.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Snow: density flakes drifting down the view, swaying and carried sideways by the device's tilt.
 */
public class SnowView extends EffectView {
    private static final long FALL_DURATION = 6000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] mX;
    private final float[] mPhase;
    private final float[] mRadius;
    private final float mSway;

    public SnowView(Context context, int density) {
        super(context, FALL_DURATION);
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
            // Radii run from 1.5 to 4 dp.
            mRadius[i] = (1.5f + random.nextFloat() * 2.5f) * dp;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        for (int i = 0; i < mX.length; i++) {
            float t = (mPhase[i] + mTime) % 1f;
            // Adding twice the radius to the span and subtracting one radius lets a flake enter
            // fully above the top and leave fully below: with height 800 and radius 6, t = 0 gives
            // y = -6 and t = 1 gives 806.
            float y = t * (height + 2 * mRadius[i]) - mRadius[i];
            // The sine gives three full swings per fall, up to mSway to either side, and the tilt
            // term grows with t, so at full tilt a flake has drifted 4 * mSway by the bottom.
            float x = mX[i] * width + mSway * (float) Math.sin(2 * Math.PI * (t * 3 + mPhase[i])) + mShift * t * mSway * 4;
            canvas.drawCircle(x, y, mRadius[i], mPaint);
        }
    }
}
