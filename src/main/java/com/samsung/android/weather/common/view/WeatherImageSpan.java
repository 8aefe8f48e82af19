package com.samsung.android.weather.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.widget.TextView;

/**
 * An image in a line of text. Once anchored to the TextView that shows it, the image is as high as that view's
 * text and takes its text colour.
 */
public class WeatherImageSpan extends ImageSpan {
    private static final String LOG_TAG = "WeatherImageSpan";

    private TextView mAnchor;
    private Drawable mDrawable;

    public WeatherImageSpan(Context context, int drawableRes, int verticalAlignment) {
        super(context, drawableRes, verticalAlignment);
    }

    public void setAnchor(TextView anchor) {
        mAnchor = anchor;
        mDrawable = null;
    }

    @Override
    public Drawable getDrawable() {
        if (mDrawable == null) {
            Drawable drawable = super.getDrawable();
            if (mAnchor != null && drawable != null) {
                drawable = drawable.mutate();
                int height = Math.round(mAnchor.getTextSize());
                int intrinsicWidth = drawable.getIntrinsicWidth();
                int intrinsicHeight = drawable.getIntrinsicHeight();
                int width = (intrinsicWidth > 0 && intrinsicHeight > 0)
                        ? Math.round(height * intrinsicWidth / (float) intrinsicHeight) : height;
                drawable.setBounds(0, 0, width, height);
                drawable.setTint(mAnchor.getCurrentTextColor());
            }
            mDrawable = drawable;
        }
        return mDrawable;
    }
}
