package com.samsung.android.weather.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextClock;

/**
 * A TextClock that tells a listener each time it shows a new time (every tick, and on a time, time zone or format
 * change). By then its content description, the spoken date and time, is the new one too.
 */
public class WeatherTextClock extends TextClock {
    private static final String LOG_TAG = "WeatherTextClock";

    private OnTimeChangedListener mOnTimeChangedListener;

    public interface OnTimeChangedListener {
        void onTimeChanged();
    }

    public WeatherTextClock(Context context) {
        super(context);
    }

    public WeatherTextClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        mOnTimeChangedListener = listener;
    }

    /**
     * TextClock sets the spoken time right after the shown one on every update.
     */
    @Override
    public void setContentDescription(CharSequence contentDescription) {
        super.setContentDescription(contentDescription);
        if (mOnTimeChangedListener != null) {
            mOnTimeChangedListener.onTimeChanged();
        }
    }
}
