/*
 * Paints a two-colour gradient background and can host one animated weather-effect child view that
 * is fed accelerometer readings. Gradient changes are posted to the view's message queue and reuse
 * one shared drawable. Styled attributes at index 0 and 1 set the effect and sensor switches.
 * Replacing an effect calls stopWeatherEffect before setWeatherEffect, so old children and the
 * sensor listener are removed before a new effect view is added. Pause, resume, alpha and sensor
 * updates act only on the first child.
 */
package com.samsung.android.weather.app.detail.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.common.utils.AppResourceUtil;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.view.animation.IAnimation;

public class DetailBGViView extends FrameLayout implements SensorEventListener {
    private SensorManager mSensorManager;
    private Sensor mSensor;
    /**
     * Read from styled attribute index 1. When true, the constructor fetches the accelerometer,
     * and the effect methods register or unregister this view as its listener.
     */
    private boolean mIsUseSensor;
    /**
     * Read from styled attribute index 0, then overwritten in the constructor. Every effect method
     * except onSensorChanged returns early or skips its work while this is false.
     */
    private boolean mIsWeatherEffectOn;
    /**
     * One drawable is reused across calls: each gradient change mutates it and applies it again as
     * the background.
     */
    private GradientDrawable mGradientDrawable = new GradientDrawable();
    /**
     * Fade-in length in milliseconds for a new effect view. The fade starts after a fixed 300 ms
     * delay.
     */
    private static final int FADE_IN_DURATION = 100;

    public DetailBGViView(Context context) {
        this(context, null);
    }

    public DetailBGViView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailBGViView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DetailBGViView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        Resources.Theme theme = context.getTheme();
        TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.ViEffect, defStyleAttr, defStyleRes);
        // The reads must come before recycle below, which returns the TypedArray to the framework
        // pool.
        mIsWeatherEffectOn = typedArray.getBoolean(0, false);
        mIsUseSensor = typedArray.getBoolean(1, false);
        if (mIsUseSensor) {
            // Sensor handles are set only here, so mSensorManager stays null unless the sensor
            // flag is true. Every later use checks the same flag first.
            mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        typedArray.recycle();

        // The weather effect is always turned off, regardless of the styled attribute.
        mIsWeatherEffectOn = false;
    }

    public void changeGradientBackground(int firstBGIndex, int secondBGIndex, float currentOffset) {
        // Passing null radii keeps whatever corner radii the shared drawable already has.
        changeGradientBackground(firstBGIndex, secondBGIndex, currentOffset, null);
    }

    public void changeGradientBackground(int firstBGIndex, int secondBGIndex, float currentOffset, @Nullable float[] cornerRadii) {
        // Posting defers the update to the UI thread, so callers on any thread may use this.
        // Colours come from AppResourceUtil for the two background indexes, blended by
        // currentOffset.
        post(new Runnable() {
            @Override
            public void run() {
                mGradientDrawable.setColors(AppResourceUtil.getGradientColor(firstBGIndex, secondBGIndex, currentOffset));
                if (cornerRadii != null) {
                    mGradientDrawable.setCornerRadii(cornerRadii);
                }
                // The background is set again on each call so the view redraws with the mutated
                // drawable.
                setBackground(mGradientDrawable);
            }
        });
    }

    public void changeWeatherEffect(WeatherInfo info) {
        // Delete current weather effect.
        stopWeatherEffect();
        // Stopping first means at most one effect child comes from this path at a time.
        if (mIsWeatherEffectOn) {
            setWeatherEffect(info);
        }
    }

    public void stopWeatherEffect() {
        if (mIsWeatherEffectOn) {
            int childCount = getChildCount();
            // Every child must implement IAnimation, or the cast throws ClassCastException.
            for (int i = 0; i < childCount; i++) {
                final View currentView = getChildAt(i);
                // Cancelling the view animator first keeps a pending fade-in's end action from
                // starting the animation after it has been stopped.
                currentView.animate().cancel();
                ((IAnimation) currentView).stopAnimation();
            }
            removeAllViews();
            if (mIsUseSensor) {
                // The listener is dropped only here, after the children are removed.
                mSensorManager.unregisterListener(this);
            }
        }
    }

    public void pauseWeatherEffect() {
        if (!mIsWeatherEffectOn || getChildCount() == 0) {
            return;
        }
        // Only the first child is targeted, since setWeatherEffect adds one view per change.
        final View targetView = getChildAt(0);
        if (targetView instanceof IAnimation) {
            ((IAnimation) targetView).pauseAnimation();
        }
    }

    public void resumeWeatherEffect() {
        if (!mIsWeatherEffectOn || getChildCount() == 0) {
            return;
        }
        final View targetView = getChildAt(0);
        if (targetView instanceof IAnimation) {
            ((IAnimation) targetView).resumeAnimation();
        }
    }

    public void setWeatherEffectAlpha(final float alpha) {
        if (!mIsWeatherEffectOn || getChildCount() == 0) {
            return;
        }
        final View targetView = getChildAt(0);
        if (targetView != null) {
            targetView.setAlpha(alpha);
        }
    }

    /**
     * Latest x, y and z accelerometer values. They are stored even when no effect view exists.
     */
    private float mSensorValue[] = new float[3];

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The filter keeps out events from any other sensor type delivered to this listener.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            mSensorValue[0] = event.values[0];
            mSensorValue[1] = event.values[1];
            mSensorValue[2] = event.values[2];

            if (getChildCount() == 0) {
                return;
            }
            final View targetView = getChildAt(0);
            if (targetView instanceof IAnimation) {
                ((IAnimation) targetView).setSensorValue(event.values[0], event.values[1], event.values[2]);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void setWeatherEffect(WeatherInfo info) {
        if (mIsWeatherEffectOn) {
            if (mIsUseSensor) {
                // SENSOR_DELAY_UI is a moderate event rate suited to UI updates rather than fast
                // sampling.
                mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
            }
            // The effect view is chosen by the converted icon number and day or night.
            final View targetView = (View) AppResourceUtil.getWeatherVIView(getContext(), info.getConvertedIconNum(), info.isDay());
            if (null == targetView) {
                SLog.e("", "targetView is null");
                return;
            }
            addView(targetView);
            // The view starts invisible, waits 300 ms, fades to opaque over FADE_IN_DURATION, and
            // only then starts its animation. A cancel from stopWeatherEffect stops the end action
            // from running.
            targetView.setAlpha(0f);
            targetView.animate().setStartDelay(300).alpha(1f).setDuration(FADE_IN_DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    ((IAnimation) targetView).startAnimation();
                }
            });
        }
    }
}
