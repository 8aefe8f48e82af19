package com.samsung.android.weather.app.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The detail screen's scroll view. Its content starts stickyBottom px down (the room of the expanded header), and the
 * first stickyBottom px of scrolling collapse the header into its sticky form, which stays stickyTop px high at the
 * top. A drag that is let go part way through that range does not leave the header half collapsed: the view
 * settles at the nearer end (0 or stickyBottom). A fling carries on as usual. topEffectOffset is where the content's
 * top edge sits below the view's top.
 */
public class WeatherScrollView extends ScrollView {
    private static final String LOG_TAG = "WeatherScrollView";

    private int mStickyTop;
    private int mStickyBottom;
    private int mTopEffectOffset;
    private boolean mFlinging;

    public WeatherScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStickyTop(int px) {
        mStickyTop = px;
    }

    public void setStickyBottom(int px) {
        mStickyBottom = px;
    }

    public void setTopEffectOffset(int px) {
        mTopEffectOffset = px;
    }

    @Override
    public void fling(int velocityY) {
        mFlinging = true;
        super.fling(velocityY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mFlinging = false;
        }
        boolean handled = super.onTouchEvent(ev);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !mFlinging) {
            int scrollY = getScrollY();
            if (scrollY > 0 && scrollY < mStickyBottom) {
                smoothScrollTo(getScrollX(), scrollY * 2 < mStickyBottom ? 0 : mStickyBottom);
            }
        }
        return handled;
    }
}
