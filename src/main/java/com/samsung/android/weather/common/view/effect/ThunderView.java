package com.samsung.android.weather.common.view.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Thunder: lightning flashing now on the left, now on the right. The drawables are the left and the right bolt;
 * each flashes once per cycle, the left one first. The device's tilt shifts the bolts sideways.
 */
public class ThunderView extends EffectView {
    private static final long CYCLE_DURATION = 4000;

    private final Drawable[] mBolts;

    public ThunderView(Context context, int[] drawables) {
        super(context, CYCLE_DURATION);
        mBolts = loadDrawables(context, drawables);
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
