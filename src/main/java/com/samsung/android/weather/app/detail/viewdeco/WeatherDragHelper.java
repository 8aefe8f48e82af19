/*
 * Drives scroll-linked transitions of registered views. Each view has a State with start and end
 * values for alpha, size, position and text size. setCurrent turns a scroll position into a ratio
 * from 0 to 1 and moves every enabled property that far between its start and end. Start geometry
 * comes from the view's first layout after the State is built, and target geometry from a target
 * view's first layout, both through one-shot layout listeners.
 */
package com.samsung.android.weather.app.detail.viewdeco;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.TextView;

import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.view.vi.SineIn33;

import java.util.Set;
import java.util.WeakHashMap;

public class WeatherDragHelper {

    /**
     * Weak keys let a registered view be collected without a call to clear; each view maps to at
     * most one State, and addState replaces any earlier one.
     */
    private WeakHashMap<View, State> mStateMap = new WeakHashMap<View, State>();
    /**
     * Curve applied to the ratio of every state that keeps useInterpolator on.
     */
    private Interpolator mInterpolator = new SineIn33();
    /**
     * Range used by states whose own totalRange is 0.
     */
    private int mTotalRange;
    /**
     * Current screen orientation, compared against each state's orientation in the translation
     * step.
     */
    private int mOrientation;

    /**
     * Bit flags combined into State.type; each set bit turns on one property in setCurrent.
     */
    public static final int TYPE_ALPHA = 1;
    public static final int TYPE_SCALE = 2;
    public static final int TYPE_MATRIX = 4;
    public static final int TYPE_TEXT_SCALE = 8;

    public void clear() {
        mStateMap.clear();
    }

    public State addState(View view) {
        State state = new State(view);
        mStateMap.put(view, state);
        return state;
    }

    /**
     * Returns a State that is not stored in the map, so setCurrent(int) never reaches it; the
     * caller drives it through the four-argument setCurrent.
     */
    public static State getState(View view) {
        return new State(view);
    }

    public void setTotalRange(int totalRange) {
        mTotalRange = totalRange;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    /**
     * Clamps to the global range, e.g. with mTotalRange 400: current 100 gives 0.25, 600 gives 1,
     * and -50 gives 0.
     */
    public void setCurrent(int current) {
        SLog.d("", "setCurrent ratio :" + current);
        float ratio = Math.max(0, (float) (Math.min(current, mTotalRange)) / mTotalRange);
        ratio = Math.min(1, ratio);

        Set<View> keys = mStateMap.keySet();
        for (View key : keys) {
            if (key == null) {
                continue;
            }

            State state = mStateMap.get(key);
            // A state with its own range ignores the global ratio, e.g. totalRange 200 at current
            // 100 gives 0.5.
            if (state.totalRange == 0) {
                setCurrent(key, state, ratio);
            } else {
                setCurrent(key, state, current, state.totalRange);
            }
        }
    }

    public void setCurrent(View view, State state, int current, int totalRange) {
        float ratio = Math.max(0, (float) (Math.min(current, totalRange)) / totalRange);
        setCurrent(view, state, ratio);
    }

    private void setCurrent(View view, State state, float ratio) {
        // Clamps, then applies the curve, then reverses, so a reversed state runs from 1 down to 0
        // along the mirrored curve.
        float ratioValue = Math.min(1, ratio);
        if (state.useInterpolator) {
            ratioValue = mInterpolator.getInterpolation(ratioValue);
        }

        if (state.isReverse) {
            ratioValue = 1f - ratioValue;
        }

        // Linear blend kept at 0 or above, e.g. alpha from 1 to 0 at ratio 0.25 gives 0.75.
        if ((state.type & TYPE_ALPHA) != 0) {
            view.setAlpha(Math.max(0, state.startAlpha
                    + (state.finalAlpha - state.startAlpha) * ratioValue));
        }

        // A final size of -1 leaves that axis alone; scale is the blended size over the start
        // size, e.g. 200 to 100 px at ratio 0.5 gives 150/200 = 0.75, around the state's pivot.
        if ((state.type & TYPE_SCALE) != 0) {
            if (state.finalSizeX != -1) {
                view.setPivotX(state.pivotX);
                view.setScaleX((state.startSizeX
                        + (state.finalSizeX - state.startSizeX) * ratioValue) / state.startSizeX);
            }

            if (state.finalSizeY != -1) {
                view.setPivotY(state.pivotY);
                view.setScaleY((state.startSizeY
                        + (state.finalSizeY - state.startSizeY) * ratioValue) / state.startSizeY);
            }
        }

        if ((state.type & TYPE_MATRIX) != 0) {
            // When the state's orientation is set and differs from the current one, the gap shifts
            // the X target. For example, start 0, final 100 and gap 20 in landscape give a
            // translation of 120 at ratio 1; in portrait the same state gives 80.
            if (state.orientation == 0 || state.orientation == mOrientation) {
                view.setTranslationX((state.finalPosX + state.deltaX - state.startPosX) * ratioValue);
            } else {
                int delta = state.deltaX;
                if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (state.finalPosX > state.startPosX) {
                        delta += state.orientationGap;
                    } else {
                        delta -= state.orientationGap;
                    }
                } else {
                    if (state.finalPosX > state.startPosX) {
                        delta -= state.orientationGap;
                    } else {
                        delta += state.orientationGap;
                    }
                }

                view.setTranslationX((state.finalPosX + delta - state.startPosX) * ratioValue);
            }

            // Vertical movement ignores orientation.
            view.setTranslationY((state.finalPosY + state.deltaY - state.startPosY) * ratioValue);
        }

        // Only TextViews are scaled, and only horizontally; e.g. text size 20 to 16 at ratio 1
        // gives scaleX 0.8.
        if (((state.type & TYPE_TEXT_SCALE) != 0) && view instanceof TextView) {
            float targetScale = ((state.startTextSize
                    + (state.finalTextSize - state.startTextSize) * ratioValue) / state.startTextSize);
            view.setScaleX(targetScale);
        }
    }

    /**
     * Per-view transition settings. start* geometry is filled in from layout, while final* comes
     * from the setters or a target view; the setters return this so calls can be chained.
     */
    static class State {
        float startAlpha;
        float finalAlpha;
        int startSizeX;
        int finalSizeX;
        int startSizeY;
        int finalSizeY;
        float startTextSize;
        float finalTextSize;
        int startPosX;
        int finalPosX;
        int startPosY;
        int finalPosY;
        int pivotX;
        int pivotY;
        int deltaX;
        int deltaY;
        int type;
        int totalRange;
        boolean isReverse;
        boolean useInterpolator;
        int orientation;
        int orientationGap;

        /**
         * Defaults: alpha stays at 1, the curve is on, and orientation 0 applies the same
         * translation in every orientation.
         */
        public State(View view) {
            this.startAlpha = 1f;
            this.finalAlpha = 1f;
            this.useInterpolator = true;
            this.orientation = 0;

            if (view != null) {
                view.addOnLayoutChangeListener(new WeatherLayoutChangeListener() {

                    @Override
                    public void onSize(View v, int left, int top, int right, int bottom, int width, int height) {
                        startPosX = left;
                        startPosY = top;
                        startSizeX = width;
                        startSizeY = height;
                    }
                });
            }
        }

        public State setAlpha(float startAlpha, float finalAlpha) {
            this.type = this.type | TYPE_ALPHA;
            this.startAlpha = startAlpha;
            this.finalAlpha = finalAlpha;
            return this;
        }

        /**
         * Pass -1 for an axis that should not scale.
         */
        public State setScale(int finalSizeX, int finalSizeY) {
            this.type = this.type | TYPE_SCALE;
            this.finalSizeX = finalSizeX;
            this.finalSizeY = finalSizeY;
            return this;
        }

        public State setTextScale(float startTextSize, float finalTextSize) {
            this.type = this.type | TYPE_TEXT_SCALE;
            this.startTextSize = startTextSize;
            this.finalTextSize = finalTextSize;
            return this;
        }

        public State setTranslation(int finalPosX, int finalPosY) {
            this.type = this.type | TYPE_MATRIX;
            this.finalPosX = finalPosX;
            this.finalPosY = finalPosY;

            return this;
        }

        /**
         * Reads startPos at the time of the call, so a layout that lands later does not move the
         * target.
         */
        public State setTranslationBy(int deltaX, int deltaY) {
            this.type = this.type | TYPE_MATRIX;
            this.finalPosX = startPosX + deltaX;
            this.finalPosY = startPosY + deltaY;

            return this;
        }

        /**
         * Takes the target's first layout as the end geometry, in the target's parent coordinates.
         */
        public State setTarget(final View view, int type) {
            this.type = this.type | type;

            view.addOnLayoutChangeListener(new WeatherLayoutChangeListener() {

                @Override
                public void onSize(View v, int left, int top, int right, int bottom, int width, int height) {
                    finalPosX = left;
                    finalPosY = top;
                    finalSizeX = width;
                    finalSizeY = height;
                }
            });

            return this;
        }

        public State setAbsoluteTarget(final View view, int type) {
            this.type = this.type | type;

            view.addOnLayoutChangeListener(new WeatherLayoutChangeListener() {

                @Override
                public void onSize(View v, int left, int top, int right, int bottom, int width, int height) {
                    // Adds the parent's offset, moving the end position one level up in the view
                    // tree.
                    finalPosX = left;
                    finalPosY = top;
                    finalSizeX = width;
                    finalSizeY = height;

                    if (view.getParent() != null && (view.getParent() instanceof ViewGroup)) {
                        ViewGroup parent = (ViewGroup) view.getParent();
                        finalPosX += parent.getLeft();
                        finalPosY += parent.getTop();
                    }
                }
            });

            return this;
        }

        public State setTarget(final View view) {
            return setTarget(view, TYPE_SCALE | TYPE_MATRIX);
        }

        public State setAbsoluteTarget(final View view) {
            return setAbsoluteTarget(view, TYPE_SCALE | TYPE_MATRIX);
        }

        public State setPivot(int pivotX, int pivotY) {
            this.pivotX = pivotX;
            this.pivotY = pivotY;
            return this;
        }

        public State setDelta(int deltaX, int deltaY) {
            this.deltaX = deltaX;
            this.deltaY = deltaY;
            return this;
        }

        public State setReverse(boolean isReverse) {
            this.isReverse = isReverse;
            return this;
        }

        public State setUseInterpolator(boolean useInterpolator) {
            this.useInterpolator = useInterpolator;
            return this;
        }

        public State setTotalRange(int totalRange) {
            this.totalRange = totalRange;
            return this;
        }

        /**
         * orientation is the one in which no gap applies; gap is the extra X shift used in the
         * other orientation.
         */
        public State setOrientation(int orientation, int gap) {
            this.orientation = orientation;
            this.orientationGap = gap;
            return this;
        }
    }

    /**
     * One-shot listener: it reports the first layout with the measured size and then unregisters
     * itself, so later layouts do not change the captured values.
     */
    private abstract static class WeatherLayoutChangeListener implements android.view.View.OnLayoutChangeListener {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                int oldRight, int oldBottom) {
            onSize(v, left, top, right, bottom, v.getMeasuredWidth(), v.getMeasuredHeight());
            v.removeOnLayoutChangeListener(this);
        }

        public abstract void onSize(View v, int left, int top, int right, int bottom, int width, int height);
    }
}
