/*
 * Draws each streak as a short line whose height comes from its own random phase plus mTime scaled
 * by its speed. That sum is wrapped to 0..1 and stretched over the view height plus one streak
 * length.
 */
package com.samsung.android.weather.common.view.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Rain: density streaks falling down the view, slanted by the device's tilt.
 */
public class RainView extends EffectView {
    private static final long FALL_DURATION = 1000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] mX;
    private final float[] mPhase;
    private final float[] mSpeed;
    private final float mLength;

    public RainView(Context context, int density) {
        super(context, FALL_DURATION);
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
            // Speeds between 0.8 and 1.2 keep the streaks from falling in step.
            mSpeed[i] = 0.8f + random.nextFloat() * 0.4f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float span = height + mLength;
        for (int i = 0; i < mX.length; i++) {
            // Spanning height plus length, then subtracting length, lets a streak start fully
            // above the top and leave fully below: with height 1000 and length 48, fraction 0
            // gives y = -48.
            float y = ((mPhase[i] + mTime * mSpeed[i]) % 1f) * span - mLength;
            float x = mX[i] * width;
            // The lower end moves sideways by mShift times the length, so at full tilt a streak
            // slants at 45 degrees.
            canvas.drawLine(x, y, x + mShift * mLength, y + mLength, mPaint);
        }
    }
}
