/*
 * Runs the previous/next city buttons on a weather detail page. It binds the buttons into a
 * holder, wires their click, hover and accessibility handlers, plays an intro animation, and shows
 * or hides the buttons according to a stored mode. createView must run first, because every other
 * method reads the holder from the view's tag. modifyView makes the buttons transparent and
 * unfocusable and re-arms the animation flag. animate then starts a three-stage chain whose last
 * stage sets the mode and clears the flag, while abortAnimation cancels the chain and applies the
 * mode at once. The mode and the flag live on the one shared instance.
 */
package com.samsung.android.weather.app.detail.viewdeco;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.detail.DetailUtils;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.view.vi.SineInOut33;
import com.samsung.android.widget.SemHoverPopupWindow;
import com.samsung.android.sem.SemPlatform;

public class PagerBtnViewDeco implements IScrollableViewDeco<WeatherInfo> {

    /**
     * Message codes sent to the handler passed into modifyView; the handler's owner does the
     * actual paging.
     */
    public static final int EVENT_CLICK_PREVIOUS = 100;
    public static final int EVENT_CLICK_NEXT = 101;
    /**
     * The low nibble holds mode bits (LEFT and RIGHT combine into BOTH), while SHOW and HIDE sit
     * above the nibble so the mask can tell modes and commands apart.
     */
    public static final int ACTION_SHOW_BTN = 0x20;
    public static final int ACTION_HIDE_BTN = 0x40;
    public static final int ACTION_MODE_LEFT = 0x1;
    public static final int ACTION_MODE_RIGHT = 0x2;
    public static final int ACTION_MODE_BOTH = 0x3;
    public static final int ACTION_MODE_NONE = 0x4;
    /**
     * Any action with a bit inside this mask is stored as a mode. A value such as 0x21 would
     * therefore be stored whole and not run as a show command.
     */
    private static final int ACTION_MODE_MASK = 0x0F;
    /**
     * Passed as arg to animate and abortAnimation: FIRST has no previous city, so only next is
     * shown, and LAST has no next city, so only previous is shown.
     */
    public static final int ARG_FIRST_ITEM = 1;
    public static final int ARG_LAST_ITEM = 2;
    public static final int ARG_NONE = 3;

    /**
     * Starts as ACTION_MODE_NONE (0x4), which sets neither the LEFT nor the RIGHT bit, so
     * ACTION_SHOW_BTN changes nothing until a real mode is stored.
     */
    private int mCurrentMode = ACTION_MODE_NONE;
    /**
     * While true, each animation stage may run and abortAnimation has work to do. It is cleared by
     * the last stage or by abortAnimation.
     */
    private boolean mIsInAnimation = true;

    /**
     * volatile lets the unlocked first check in getInstance see a fully built instance.
     */
    private static volatile PagerBtnViewDeco mInstance = null;

    private PagerBtnViewDeco() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both passed the outer check from each creating one.
     */
    public static IScrollableViewDeco<WeatherInfo> getInstance() {
        if (mInstance == null) {
            synchronized (PagerBtnViewDeco.class) {
                if (mInstance == null) {
                    mInstance = new PagerBtnViewDeco();
                }
            }
        }

        return mInstance;
    }

    /**
     * One delegate shared by all four buttons.
     */
    private static View.AccessibilityDelegate sAccessibilityDelegate = new View.AccessibilityDelegate() {

        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            info.setClassName("");//for avoid announce as button
        }
    };

    /**
     * Looks up all six button views once and stores them in a holder on the tag, so later calls
     * read fields instead of searching the view tree.
     */
    @Override
    public View createView(View convertView, int viewType) {
        ViewHolder holder = new ViewHolder();
        holder.previous_btn = (ImageView) convertView.findViewById(R.id.detail_weather_pager_previous_btn);
        holder.next_btn = (ImageView) convertView.findViewById(R.id.detail_weather_pager_next_btn);
        holder.previous_btn_sticky = (ImageView) convertView.findViewById(R.id.detail_weather_pager_previous_btn_sticky);
        holder.next_btn_sticky = (ImageView) convertView.findViewById(R.id.detail_weather_pager_next_btn_sticky);
        holder.previous_btn_land = (ImageView) convertView.findViewById(R.id.detail_weather_pager_previous_btn_land);
        holder.next_btn_land = (ImageView) convertView.findViewById(R.id.detail_weather_pager_next_btn_land);

        convertView.setTag(holder);

        return convertView;
    }

    /**
     * Rebinds the handlers on every call, then resets the buttons to a hidden, unfocusable state
     * so only animate or abortAnimation makes them appear.
     */
    @Override
    public View modifyView(View view, WeatherInfo weatherInfo, final Handler handler) {
        ViewHolder holder = (ViewHolder) view.getTag();

        final Context context = view.getContext();

        // The click only posts a message; the handler decides what moving to the previous city
        // means.
        holder.previous_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(EVENT_CLICK_PREVIOUS);
            }
        });

        // Spoken text joins two strings with a comma, e.g. the word for previous followed by the
        // previous-city phrase.
        holder.previous_btn.setContentDescription(view.getContext().getString(R.string.previous)
                + "," + view.getContext().getString(R.string.previous_city));
        holder.previous_btn.setAccessibilityDelegate(sAccessibilityDelegate);

        // Returning false leaves the hover event unconsumed, so normal hover handling still runs;
        // the popup text is set only when the platform returns a popup.
        holder.previous_btn.setOnHoverListener(new View.OnHoverListener() {

            @Override
            public boolean onHover(View v, MotionEvent event) {
                SemHoverPopupWindow hoverPopupWindow = SemPlatform.semGetHoverPopup(v, true);
                if (hoverPopupWindow != null) {
                    hoverPopupWindow.setContent(context.getString(R.string.previous));
                }
                return false;
            }
        });

        holder.next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(EVENT_CLICK_NEXT);
            }
        });

        holder.next_btn.setContentDescription(view.getContext().getString(R.string.next)
                + "," + view.getContext().getString(R.string.next_city));
        holder.next_btn.setAccessibilityDelegate(sAccessibilityDelegate);

        holder.next_btn.setOnHoverListener(new View.OnHoverListener() {

            @Override
            public boolean onHover(View v, MotionEvent event) {
                SemHoverPopupWindow hoverPopupWindow = SemPlatform.semGetHoverPopup(v, true);
                if (hoverPopupWindow != null) {
                    hoverPopupWindow.setContent(context.getString(R.string.next));
                }
                return false;
            }
        });

        // The landscape pair gets the same wiring as the portrait pair, so both behave alike
        // whichever one is visible.
        holder.previous_btn_land.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(EVENT_CLICK_PREVIOUS);
            }
        });

        holder.previous_btn_land.setContentDescription(view.getContext().getString(R.string.previous)
                + "," + view.getContext().getString(R.string.previous_city));
        holder.previous_btn_land.setAccessibilityDelegate(sAccessibilityDelegate);

        holder.previous_btn_land.setOnHoverListener(new View.OnHoverListener() {

            @Override
            public boolean onHover(View v, MotionEvent event) {
                SemHoverPopupWindow hoverPopupWindow = SemPlatform.semGetHoverPopup(v, true);
                if (hoverPopupWindow != null) {
                    hoverPopupWindow.setContent(context.getString(R.string.previous));
                }
                return false;
            }
        });

        holder.next_btn_land.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(EVENT_CLICK_NEXT);
            }
        });

        holder.next_btn_land.setContentDescription(view.getContext().getString(R.string.next)
                + "," + view.getContext().getString(R.string.next_city));
        holder.next_btn_land.setAccessibilityDelegate(sAccessibilityDelegate);

        holder.next_btn_land.setOnHoverListener(new View.OnHoverListener() {

            @Override
            public boolean onHover(View v, MotionEvent event) {
                SemHoverPopupWindow hoverPopupWindow = SemPlatform.semGetHoverPopup(v, true);
                if (hoverPopupWindow != null) {
                    hoverPopupWindow.setContent(context.getString(R.string.next));
                }
                return false;
            }
        });

        // Only the pair for the current orientation is visible. INVISIBLE, not GONE, keeps both
        // pairs' layout space.
        if (DetailUtils.isLandscape(view.getContext())) {
            holder.previous_btn.setVisibility(View.INVISIBLE);
            holder.next_btn.setVisibility(View.INVISIBLE);

            holder.previous_btn_land.setVisibility(View.VISIBLE);
            holder.next_btn_land.setVisibility(View.VISIBLE);
        } else {
            holder.previous_btn.setVisibility(View.VISIBLE);
            holder.next_btn.setVisibility(View.VISIBLE);

            holder.previous_btn_land.setVisibility(View.INVISIBLE);
            holder.next_btn_land.setVisibility(View.INVISIBLE);
        }

        // Alpha 0 hides the visible pair without changing visibility, so the fade-in in
        // thirdAnimate or showButton can reveal it later.
        holder.previous_btn.setAlpha(0f);
        holder.next_btn.setAlpha(0f);

        holder.previous_btn.setFocusable(false);
        holder.next_btn.setFocusable(false);

        holder.previous_btn_land.setAlpha(0f);
        holder.next_btn_land.setAlpha(0f);

        holder.previous_btn_land.setFocusable(false);
        holder.next_btn_land.setFocusable(false);

        // Re-arms the chain so the next animate call plays and abortAnimation has something to
        // cancel.
        mIsInAnimation = true;

        return view;
    }

    /**
     * Swaps the visible pair by newConfig, then re-applies the stored mode to the pair for the new
     * orientation.
     */
    @Override
    public void onConfigurationChanged(View view, Configuration newConfig) {
        SLog.d("", "PagerBtnViewDeco onConfigurationChanged = " + newConfig);

        ViewHolder holder = (ViewHolder) view.getTag();

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            holder.previous_btn.setVisibility(View.INVISIBLE);
            holder.next_btn.setVisibility(View.INVISIBLE);

            holder.previous_btn_land.setVisibility(View.VISIBLE);
            holder.next_btn_land.setVisibility(View.VISIBLE);
        } else {
            holder.previous_btn.setVisibility(View.VISIBLE);
            holder.next_btn.setVisibility(View.VISIBLE);

            holder.previous_btn_land.setVisibility(View.INVISIBLE);
            holder.next_btn_land.setVisibility(View.INVISIBLE);
        }

        // The hide call takes its orientation from the resources' configuration, while the show
        // call passes newConfig.orientation, so the pair picked for showing is the one for the new
        // orientation.
        doAction(view, ACTION_HIDE_BTN);
        doAction(view, ACTION_SHOW_BTN, newConfig.orientation);
    }

    /**
     * Starts the chain on both pairs, including the invisible one, and returns startTime
     * unchanged.
     */
    @Override
    public long animate(View view, long startTime, final int arg) {
        SLog.d("", "PagerBtnViewDeco animate = " + arg);

        // One interpolator is shared by all three stages of both chains.
        final Interpolator interpolator = new SineInOut33();

        ViewHolder holder = (ViewHolder) view.getTag();

        firstAnimate(holder.previous_btn_land, holder.next_btn_land, interpolator, arg);
        firstAnimate(holder.previous_btn, holder.next_btn, interpolator, arg);

        return startTime;
    }


    /**
     * A null view is ignored; otherwise the orientation comes from the view's current resources.
     */
    @Override
    public void doAction(View view, int action) {
        SLog.d("", "PagerBtnViewDeco doAction = " + action);
        if (view == null) {
            return;
        }

        doAction(view, action, view.getResources().getConfiguration().orientation);
    }

    /**
     * Picks the portrait or landscape pair by orientation, then either stores a mode or applies
     * the stored one.
     */
    private void doAction(View view, int action, int orientation) {
        ViewHolder holder = (ViewHolder) view.getTag();

        View left = holder.previous_btn;
        View right = holder.next_btn;

        if (DetailUtils.isLandscape(view.getContext(), orientation)) {
            left = holder.previous_btn_land;
            right = holder.next_btn_land;
        }

        // Mode actions only store state. E.g. BOTH (3) is stored as 3, and NONE (4) is stored as 0
        // so that no SHOW branch matches afterwards.
        if ((action & ACTION_MODE_MASK) != 0) {
            mCurrentMode = action;
            if (mCurrentMode == ACTION_MODE_NONE) {
                mCurrentMode = 0;
            }
        } else if (action == ACTION_SHOW_BTN) {
            // With mode 3, both buttons show; with 2, only next; with 1, only previous; with 0,
            // nothing changes, and the buttons keep their current alpha.
            if (((mCurrentMode & ACTION_MODE_LEFT) != 0) && ((mCurrentMode & ACTION_MODE_RIGHT) != 0)) {
                showButton(left);
                showButton(right);
            } else if ((mCurrentMode & ACTION_MODE_RIGHT) != 0) {
                hideButton(left);
                showButton(right);
            } else if ((mCurrentMode & ACTION_MODE_LEFT) != 0) {
                showButton(left);
                hideButton(right);
            }
        } else if (action == ACTION_HIDE_BTN) {
            hideButton(left);
            hideButton(right);
        }
    }

    /**
     * Reverses hideButton: opaque, clickable, focusable, with hover popup type 1.
     */
    private void showButton(View button) {
        button.setAlpha(1f);
        button.setEnabled(true);
        button.setFocusable(true);
        SemPlatform.semSetHoverPopupType(button, 1);
    }

    /**
     * Besides hiding, this clears hover and dismisses any open popup, so a tooltip cannot stay
     * over a transparent, disabled button.
     */
    private void hideButton(View button) {
        button.setAlpha(0f);
        button.setEnabled(false);
        button.setFocusable(false);
        button.setHovered(false);
        SemPlatform.semSetHoverPopupType(button, 0);

        SemHoverPopupWindow hoverPopupWindow = SemPlatform.semGetHoverPopup(button, true);
        if (hoverPopupWindow != null) {
            hoverPopupWindow.dismiss();
        }
    }

    /**
     * Returns false when no chain is pending. Otherwise it stops the intro on the
     * current-orientation pair and shows the buttons at once for arg; e.g. ARG_LAST_ITEM stores
     * LEFT, so previous shows and next hides.
     */
    @Override
    public boolean abortAnimation(View view, int arg) {
        SLog.d("", "PagerBtnViewDeco abortAnimation = " + arg);

        if (!mIsInAnimation) {
            return false;
        }

        ViewHolder holder = (ViewHolder) view.getTag();

        View left = holder.previous_btn;
        View right = holder.next_btn;

        if (DetailUtils.isLandscape(view.getContext())) {
            left = holder.previous_btn_land;
            right = holder.next_btn_land;
        }

        // Only the current-orientation pair is cancelled. Clearing the flag next makes any later
        // stage on either pair return early.
        left.animate().cancel();
        right.animate().cancel();
        mIsInAnimation = false;

        if (arg == ARG_LAST_ITEM) {
            doAction(view, ACTION_MODE_LEFT, view.getResources().getConfiguration().orientation);
        } else if (arg == ARG_FIRST_ITEM) {
            doAction(view, ACTION_MODE_RIGHT, view.getResources().getConfiguration().orientation);
        } else {
            doAction(view, ACTION_MODE_BOTH, view.getResources().getConfiguration().orientation);
        }

        doAction(view, ACTION_SHOW_BTN, view.getResources().getConfiguration().orientation);

        return true;
    }

    /**
     * Stage one: over 333 ms the button fades out while sliding outward by a tenth of its width.
     * E.g. at a width of 100 px, previous moves -10 px and next +10 px. The end action shifts them
     * back, waits 166 ms and starts stage two.
     */
    private void firstAnimate(final View previous, final View next, final Interpolator interpolator, final int arg) {
        if (!mIsInAnimation) {
            return;
        }

        SLog.d("", "PagerBtnViewDeco firstAnimate = " + arg);
        Runnable end = new Runnable() {
            @Override
            public void run() {
                SLog.d("", "PagerBtnViewDeco firstAnimate finished");
                // Moves previous right and next left by a tenth of their measured widths, the
                // reverse of the outward slide.
                previous.setTranslationX(previous.getTranslationX() + (float) previous.getMeasuredWidth() / 10);
                next.setTranslationX(next.getTranslationX() - (float) next.getMeasuredWidth() / 10);

                try {
                    // Blocks the thread running the end action for 166 ms between stages. If
                    // interrupted, the chain stops and both buttons are left fully opaque.
                    Thread.sleep(166);
                    secondAnimate(previous, next, interpolator, arg);
                } catch (InterruptedException e) {
                    SLog.d("", "PagerBtnViewDeco firstAnimate InterruptedException\n" + e.getLocalizedMessage());
                    previous.setAlpha(1f);
                    next.setAlpha(1f);
                }
            }
        };

        // For the last item only previous animates, and for the first item only next, matching the
        // buttons that will end up shown.
        if (arg == ARG_LAST_ITEM) {
            previous.setAlpha(1f);
            // Each button is made opaque first so the fade to 0 is visible; ViewPropertyAnimator
            // starts on its own without an explicit start().
            previous.animate()
                    .alpha(0)
                    .translationXBy(-(float) previous.getMeasuredWidth() / 10)
                    .setInterpolator(interpolator)
                    .setDuration(333)
                    .withEndAction(end);

        } else if (arg == ARG_FIRST_ITEM) {
            next.setAlpha(1f);
            next.animate()
                    .alpha(0)
                    .translationXBy((float) next.getMeasuredWidth() / 10)
                    .setInterpolator(interpolator)
                    .setDuration(333)
                    .withEndAction(end);
        } else {
            // When both buttons animate, only next carries the end action, so stage two starts
            // once and not twice.
            previous.setAlpha(1f);
            next.setAlpha(1f);
            previous.animate()
                    .alpha(0)
                    .translationXBy(-(float) previous.getMeasuredWidth() / 10)
                    .setInterpolator(interpolator)
                    .setDuration(333);
            next.animate()
                    .alpha(0)
                    .translationXBy((float) next.getMeasuredWidth() / 10)
                    .setInterpolator(interpolator)
                    .setDuration(333)
                    .withEndAction(end);
        }
    }

    /**
     * Stage two repeats stage one with a longer 500 ms fade and slide, then pauses and hands off
     * to thirdAnimate.
     */
    private void secondAnimate(final View previous, final View next, final Interpolator interpolator, final int arg) {
        if (!mIsInAnimation) {
            return;
        }

        SLog.d("", "PagerBtnViewDeco secondAnimate = " + arg);
        Runnable end = new Runnable() {
            @Override
            public void run() {
                SLog.d("", "PagerBtnViewDeco firstAnimate finished");
                previous.setTranslationX(previous.getTranslationX() + (float) previous.getMeasuredWidth() / 10);
                next.setTranslationX(next.getTranslationX() - (float) next.getMeasuredWidth() / 10);
                try {
                    Thread.sleep(166);
                    thirdAnimate(previous, next, interpolator, arg);
                } catch (InterruptedException e) {
                    SLog.d("", "PagerBtnViewDeco firstAnimate InterruptedException.\n" + e.getLocalizedMessage());
                    previous.setAlpha(1f);
                    next.setAlpha(1f);
                }
            }
        };

        if (arg == ARG_LAST_ITEM) {
            previous.setAlpha(1f);
            previous.animate()
                    .alpha(0)
                    .translationXBy(-(float) previous.getMeasuredWidth() / 10)
                    .setInterpolator(interpolator)
                    .setDuration(500)
                    .withEndAction(end);

        } else if (arg == ARG_FIRST_ITEM) {
            next.setAlpha(1f);
            next.animate()
                    .alpha(0)
                    .translationXBy((float) next.getMeasuredWidth() / 10)
                    .setInterpolator(interpolator)
                    .setDuration(500).withEndAction(end);
        } else {
            previous.setAlpha(1f);
            next.setAlpha(1f);
            previous.animate()
                    .alpha(0)
                    .translationXBy(-(float) previous.getMeasuredWidth() / 10)
                    .setInterpolator(interpolator)
                    .setDuration(500);
            next.animate()
                    .alpha(0)
                    .translationXBy((float) next.getMeasuredWidth() / 10)
                    .setInterpolator(interpolator)
                    .setDuration(500)
                    .withEndAction(end);
        }
    }

    /**
     * Last stage: fades the chosen buttons back to opaque over 333 ms. It enables them and stores
     * the matching mode right away, so a later SHOW action restores the same set.
     */
    private void thirdAnimate(final View previous, final View next, final Interpolator interpolator, final int arg) {
        if (!mIsInAnimation) {
            return;
        }

        SLog.d("", "PagerBtnViewDeco thirdAnimate = " + arg);
        Runnable end = new Runnable() {
            @Override
            public void run() {
                SLog.d("", "PagerBtnViewDeco firstAnimate finished");
                // Clearing the flag ends the intro; after this, abortAnimation returns false.
                mIsInAnimation = false;
            }
        };

        if (arg == ARG_LAST_ITEM) {
            previous.animate()
                    .alpha(1f)
                    .setInterpolator(interpolator)
                    .setDuration(333)
                    .withEndAction(end);
            previous.setEnabled(true);
            previous.setFocusable(true);
            SemPlatform.semSetHoverPopupType(previous, 1);

            mCurrentMode = ACTION_MODE_LEFT;
        } else if (arg == ARG_FIRST_ITEM) {
            next.animate()
                    .alpha(1f)
                    .setInterpolator(interpolator)
                    .setDuration(333)
                    .withEndAction(end);
            next.setEnabled(true);
            next.setFocusable(true);
            SemPlatform.semSetHoverPopupType(next, 1);

            mCurrentMode = ACTION_MODE_RIGHT;
        } else {
            // Both animations carry the end action here; each one only clears the flag, so running
            // it twice does no harm.
            previous.animate()
                    .alpha(1f)
                    .setInterpolator(interpolator)
                    .setDuration(333)
                    .withEndAction(end);
            next.animate()
                    .alpha(1f)
                    .setInterpolator(interpolator)
                    .setDuration(333)
                    .withEndAction(end);
            previous.setEnabled(true);
            previous.setFocusable(true);
            SemPlatform.semSetHoverPopupType(previous, 1);
            next.setEnabled(true);
            next.setFocusable(true);
            SemPlatform.semSetHoverPopupType(next, 1);

            mCurrentMode = ACTION_MODE_BOTH;
        }
        SLog.d("", "PagerBtnViewDeco animation end , mCurrentMode :" + mCurrentMode);
    }

    /**
     * The buttons do not react to scroll position.
     */
    @Override
    public void initScroll(View view, int scrollY) {

    }

    @Override
    public void onScroll(View view, int scrollY, WeatherDragHelper helper) {

    }

    /**
     * Sets the drag helper's total range from a dimension resource, then registers each portrait
     * button with its sticky counterpart as target and a zero delta. The landscape buttons are not
     * registered.
     */
    @Override
    public void setScrollState(View view, Handler handler, WeatherDragHelper helper) {
        SLog.d("", "PagerBtnViewDeco setScrollState");
        ViewHolder vh = (ViewHolder) view.getTag();
        int height = view.getContext().getResources().getDimensionPixelSize(R.dimen.detail_scroll_length);

        //Total range
        helper.setTotalRange(height);

        //Item init
        helper.addState(vh.previous_btn)
                .setTarget(vh.previous_btn_sticky)
                .setDelta(0, 0);

        helper.addState(vh.next_btn)
                .setTarget(vh.next_btn_sticky)
                .setDelta(0, 0);
    }

    /**
     * Three left/right pairs: portrait, sticky (scroll targets only) and landscape.
     */
    private static class ViewHolder {
        ImageView previous_btn;
        ImageView next_btn;
        ImageView previous_btn_sticky;
        ImageView next_btn_sticky;
        ImageView previous_btn_land;
        ImageView next_btn_land;
    }
}
