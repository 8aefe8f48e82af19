/*
 * Runs a pager of per-city weather pages over a background view, keeping the gradient colour, the
 * weather effect and the previous/next buttons in step with the page the user is on. addFragment
 * builds the background, adapter, page listener and button view, and setCityList then fills both
 * the manager's list and the adapter. While the pager scrolls, the page listener blends the
 * background by the scroll offset. Once the intro animation has ended, through onEndAnimation or
 * abortAnimation in the inner event class, the listener also shows or hides the buttons and
 * rebuilds the effect whenever a page settles. Button clicks reach the pager as handler messages.
 * The parts share mCurrentIndex, mIsFirstAnimationEnd and mLastWeatherEffectIndex.
 */
package com.samsung.android.weather.app.detail.frag;

import android.app.FragmentManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.common.utils.AppResourceUtil;
import com.samsung.android.weather.app.detail.view.DetailBGViView;
import com.samsung.android.weather.app.detail.viewdeco.PagerBtnViewDeco;
import com.samsung.android.weather.app.detail.viewdeco.WeatherDragHelper;
import com.samsung.android.weather.common.base.info.ScreenInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.sa.SAHelper;
import com.samsung.android.weather.common.base.slog.SLog;

import java.util.ArrayList;
import java.util.List;

/**
 * setCityList, onConfigurationChanged and onActionBarSizeChanged dereference mViewPager or
 * mPagerBtnView without null checks, so addFragment must run before them.
 */
public class WeatherPagerManager {

    private FragmentManager mFragManager = null;

    private ViewPager mViewPager;
    private View mPagerBtnView;
    private DetailBGViView mBGView;
    
    private WeatherDragHelper mDragHelper;

    /**
     * Own copy of the city list. setCityList hands the adapter the same entries in the same order,
     * so an index here is also a pager position.
     */
    private List<WeatherInfo> mWeatherInfoList = new ArrayList<WeatherInfo>();
    private List<ScreenInfo> mScreenInfos = new ArrayList<ScreenInfo>();

    /**
     * Index of the selected page, starting at 0. It is written by onPageSelected and
     * selectCityInternal, and it is not reset when the list changes.
     */
    private int mCurrentIndex;
    /**
     * Stays false until the first onEndAnimation or abortAnimation. Until then onPageScrolled
     * leaves the buttons and the weather effect alone.
     */
    private boolean mIsFirstAnimationEnd;
    /**
     * Position whose effect was last built. A value of -1 means none, which forces the next
     * changeWeatherEffect call to build one.
     */
    private int mLastWeatherEffectIndex;
    
    // 100: move to the previous page, 101: move to the next page
    private Handler mPagerBtnHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The item is read when the message is handled, and the bounds checks keep it within
            // 0..size-1. With 3 cities on page 2, a NEXT click is ignored because 2 == 3 - 1, and
            // no event is logged.
            int current = mViewPager.getCurrentItem();
            switch (msg.what) {
                case PagerBtnViewDeco.EVENT_CLICK_PREVIOUS:
                    if (current != 0) {
                        mViewPager.setCurrentItem(current - 1);
                        SAHelper.sendEventLog("200", "2001", "TAP", 2L);
                    }
                    break;
                case PagerBtnViewDeco.EVENT_CLICK_NEXT:
                    if (current != mWeatherInfoList.size() - 1) {
                        mViewPager.setCurrentItem(current + 1);
                        SAHelper.sendEventLog("200", "2001", "TAP", 2L);
                    }
                    break;
            }
        }
    };
    
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        // Remembers whether the current gesture began as a user drag, so that only swipes log
        // FLICK and programmatic setCurrentItem calls do not.
        int mState = ViewPager.SCROLL_STATE_IDLE;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            if (mBGView != null) {
                if (mIsFirstAnimationEnd) {
                    // An offset of exactly 0 means the pager rests on a page; during any movement
                    // the buttons are hidden. With 3 cities, position 0 shows only the right
                    // button, 2 only the left, and 1 both.
                    if (positionOffset == 0f && mWeatherInfoList.size() > 1) {
                        if (position == 0) {
                            PagerBtnViewDeco.getInstance().doAction(mPagerBtnView, PagerBtnViewDeco.ACTION_MODE_RIGHT);
                        } else if (position == mWeatherInfoList.size() - 1) {
                            PagerBtnViewDeco.getInstance().doAction(mPagerBtnView, PagerBtnViewDeco.ACTION_MODE_LEFT);
                        } else {
                            PagerBtnViewDeco.getInstance().doAction(mPagerBtnView, PagerBtnViewDeco.ACTION_MODE_BOTH);
                        }
                        PagerBtnViewDeco.getInstance().doAction(mPagerBtnView, PagerBtnViewDeco.ACTION_SHOW_BTN);
                    } else {
                        PagerBtnViewDeco.getInstance().doAction(mPagerBtnView, PagerBtnViewDeco.ACTION_HIDE_BTN);
                    }
                    // The effect is built only when the pager rests on the selected page. A zero
                    // offset on some other position does not trigger it.
                    if (mCurrentIndex == position && positionOffset == 0f) {
                        changeWeatherEffect(position);
                    }
                }

                // On a backward swipe the pager reports the left page with the offset falling
                // toward 0, so offset 1 is the current colour and 0 the previous one. Going from 2
                // to 1 halfway gives position 1, offset 0.5 and effect alpha 0.5.
                boolean moveToLeft = mCurrentIndex > position;
                if (moveToLeft) {

                    WeatherInfo prevInfo = mWeatherInfoList.get(position);
                    WeatherInfo currentInfo = mWeatherInfoList.get(mCurrentIndex);

                    int prevColorIndex = AppResourceUtil.getGradientBGColorIndex(prevInfo);
                    int curColorIndex = AppResourceUtil.getGradientBGColorIndex(currentInfo);

                    mBGView.changeGradientBackground(prevColorIndex, curColorIndex, positionOffset);
                    mBGView.setWeatherEffectAlpha(positionOffset);

                } else {
                    // On the last page the next position is clamped to itself, so an overscroll
                    // blends a colour with itself instead of reading past the list.
                    int nextPosition = position == mWeatherInfoList.size() - 1 ? position : position + 1;

                    WeatherInfo currentInfo = mWeatherInfoList.get(position);
                    WeatherInfo nextInfo = mWeatherInfoList.get(nextPosition);

                    int curColorIndex = AppResourceUtil.getGradientBGColorIndex(currentInfo);
                    int nextColorIndex = AppResourceUtil.getGradientBGColorIndex(nextInfo);

                    mBGView.changeGradientBackground(curColorIndex, nextColorIndex, positionOffset);
                    mBGView.setWeatherEffectAlpha(1f - positionOffset);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {

            SLog.d("", "WeatherPagerManager onPageSelected = " + position);
            // Set as soon as the target page is chosen, possibly before scrolling ends, so the
            // settle check in onPageScrolled matches the new page.
            mCurrentIndex = position;
            mBGView.stopWeatherEffect();
            // The effect is gone, so the next settle rebuilds it even on the page it last showed.
            mLastWeatherEffectIndex = -1;

            if (mState == ViewPager.SCROLL_STATE_DRAGGING) {
                SAHelper.sendEventLog("200", "2001", "FLICK", 1L);
                mState = ViewPager.SCROLL_STATE_IDLE;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Only DRAGGING and IDLE are stored, so a drag that springs back to its page is
            // forgotten once the pager rests, and SETTLING leaves it for onPageSelected.
            if (state == ViewPager.SCROLL_STATE_DRAGGING || state == ViewPager.SCROLL_STATE_IDLE)
                mState = state;
        }
    };

    /**
     * Only keeps the fragment manager for the adapter; no view exists until addFragment.
     */
    public WeatherPagerManager(FragmentManager fragmentManager) {
        mFragManager = fragmentManager;
        mDragHelper = new WeatherDragHelper();
    }

    public void addFragment(FrameLayout container, IWeatherFragmentEventListener listener) {

        SLog.d("", "WeatherPagerManager addFragment");
        // Inserted at child index 0 so it draws beneath the pager and the buttons.
        mBGView = new DetailBGViView(container.getContext());
        container.addView(mBGView, 0);

        mViewPager = (ViewPager) container.findViewById(R.id.detail_layout_fragment_viewpager);
        mViewPager.setFocusable(false);

        FragPagerAdapter adapter = new FragPagerAdapter(mFragManager);
        adapter.setWeatherFragmentEventListener(listener);
        mViewPager.setAdapter(adapter);

        mViewPager.addOnPageChangeListener(mPageChangeListener);

        // Inflated without a parent and then added last, so the buttons draw above the pager.
        mPagerBtnView = LayoutInflater.from(container.getContext()).inflate(R.layout.detail_viewpager_btn, null);
        container.addView(mPagerBtnView);
        PagerBtnViewDeco.getInstance().createView(mPagerBtnView, 1);

        // The drag helper is shared with the button decoration; notifyScrollOffset,
        // setScrollOffset and abortAnimation keep its position current.
        PagerBtnViewDeco.getInstance().setScrollState(mPagerBtnView, null, mDragHelper);
        // Passing the handler routes button clicks back as EVENT_CLICK_PREVIOUS or
        // EVENT_CLICK_NEXT messages.
        PagerBtnViewDeco.getInstance().modifyView(mPagerBtnView, null, mPagerBtnHandler);
    }

    /**
     * list must be non-null. With zero or one city the buttons switch to no-arrow mode; with more,
     * onPageScrolled picks the mode later. mCurrentIndex is kept as it is, and getSelectedCity
     * guards the case where it is now out of range.
     */
    public void setCityList(List<WeatherInfo> list) {

        SLog.d("", "WeatherPagerManager setCityList count :" + list.size());

        mWeatherInfoList.clear();
        mWeatherInfoList.addAll(list);
        mLastWeatherEffectIndex = -1;
        ((FragPagerAdapter) mViewPager.getAdapter()).setDataList(list);
        if(list.size() <= 1){
            PagerBtnViewDeco.getInstance().doAction(mPagerBtnView, PagerBtnViewDeco.ACTION_MODE_NONE);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {

        SLog.d("", "WeatherPagerManager onConfigurationChanged newConfig :" + newConfig.orientation);

        // Before the intro animation has finished, the buttons are re-laid out through modifyView
        // with the click handler again; afterwards the decoration handles the new configuration
        // itself.
        if (mIsFirstAnimationEnd) {
            PagerBtnViewDeco.getInstance().onConfigurationChanged(mPagerBtnView, newConfig);
        } else {
            PagerBtnViewDeco.getInstance().modifyView(mPagerBtnView, null, mPagerBtnHandler);
        }
        mPagerBtnView.invalidate();
    }

    public void onActionBarSizeChanged(int actionBarHeight) {
        SLog.d("", "WeatherPagerManager onActionBarSizeChanged , actionBarHeight :" + actionBarHeight);
        
        // A negative height is ignored. The pager's top padding is replaced only if it already has
        // one, so a pager with no top inset keeps zero.
        if (actionBarHeight >= 0) {
            int l = mPagerBtnView.getPaddingLeft();
            int r = mPagerBtnView.getPaddingRight();
            int b = mPagerBtnView.getPaddingBottom();
            mPagerBtnView.setPadding(l, actionBarHeight, r, b);
            
            if(mViewPager != null && mViewPager.getPaddingTop() > 0 ) {
                l = mViewPager.getPaddingLeft();
                r = mViewPager.getPaddingRight();
                b = mViewPager.getPaddingBottom();
                mViewPager.setPadding(l, actionBarHeight, r, b);
            }
        }
    }

    /**
     * Only stops the background effect; the views and lists stay in place.
     */
    public void clear() {
        if(mBGView != null) {
            mBGView.stopWeatherEffect();
        }
    }

    public void selectCity(WeatherInfo info) {
        selectCityInternal(info, false);
    }

    public void setScreenInfos(List<ScreenInfo> infos) {
        SLog.d("", "WeatherInfoFragment setScreenInfos infos :" + infos.size());

        mScreenInfos.clear();
        mScreenInfos.addAll(infos);
    }

    /**
     * Stops at the first current-location entry and returns false for an empty list.
     */
    public boolean hasCurrentLocation() {
        boolean hasCurLoc = false;
        for (WeatherInfo info : mWeatherInfoList) {
            if (info.isCurrentLocation()) {
                hasCurLoc = true;
                break;
            }
        }
        return hasCurLoc;
    }

    public WeatherInfo getSelectedCity() {
        // Returns null when the list is empty or the index is past its end, for example after the
        // list shrinks from 5 to 2 while index 4 was selected.
        return mWeatherInfoList.isEmpty() || (mWeatherInfoList.size() <= mCurrentIndex) ? null : mWeatherInfoList.get(mCurrentIndex);
    }

    public boolean isCurrentCitySelected() {
        WeatherInfo info = getSelectedCity();
        return info == null ? false : info.isCurrentLocation();
    }

    /**
     * Matches by getKey equality, so info must be non-null. Without a match the index is unchanged
     * and the pager does not move; the pager is moved only when the index actually changes.
     */
    private void selectCityInternal(WeatherInfo info, boolean smoothScroll) {
        SLog.d("", "WeatherPagerManager selectCityInternal called");
        int oldIndex = mCurrentIndex;
        for (WeatherInfo i : mWeatherInfoList) {
            if (i.getKey().equals(info.getKey())) {
                mCurrentIndex = mWeatherInfoList.indexOf(i);
            }
        }

        if (oldIndex != mCurrentIndex) {
            if (mViewPager != null) {
                // Moving the pager also triggers onPageSelected, which stops the current effect
                // and records the same index again.
                mViewPager.setCurrentItem(mCurrentIndex, smoothScroll);
            }
            SLog.d("", "WeatherPagerManager selectCityInternal name :" + info.getName() + " loc :" + info.getLocation() + ", index :" + mCurrentIndex);
        }
    }

    private void changeWeatherEffect(int position) {
        // onPageScrolled calls this many times at offset 0, so the effect is only rebuilt when the
        // position changes or onPageSelected has stopped it.
        if (mLastWeatherEffectIndex != position) {
            mLastWeatherEffectIndex = position;
            // Skips the build when the position is past the list, as with an empty list, yet the
            // position is still recorded as last built.
            if (mWeatherInfoList.size() > position) {
                WeatherInfo info = mWeatherInfoList.get(position);
                mBGView.changeWeatherEffect(info);
            }
        }
    }

    /**
     * Inner, non-static class, so each instance reads and changes the enclosing manager's list,
     * index, views and flags directly.
     */
    public abstract class AbsWeatherFragmentEvent  implements IWeatherFragmentEventListener {

        /**
         * Last scroll offset reported for the page showing now. abortAnimation uses it to resync
         * the drag helper.
         */
        int currentOffset;

        @Override
        public void onSelectCity(WeatherInfo info, boolean smoothScroll) {
            SLog.d("", "WeatherPagerManager onSelectCity called");
            // A null city is ignored here, since selectCityInternal would dereference it.
            if (info != null) {
                selectCityInternal(info, smoothScroll);
            }
        }

        @Override
        public void onDeleteCities(List<WeatherInfo> deleteItems) {
            SLog.d("", "WeatherPagerManager onDeleteCities called. list count :" + deleteItems.size());

            for (WeatherInfo info : deleteItems) {
                SLog.d("", "WeatherPagerManager onDeleteCities name :" + info.getName() + " loc :" + info.getLocation());
            }

            if (deleteItems.isEmpty()) {
                return;
            }
        }

        @Override
        public void onPageSelected(int position) {
            SLog.d("", "WeatherPagerManager onPageSelected called");
        }

        /**
         * If the selection is being deleted, this picks the city after the last one in
         * deleteItems, wrapping to the first. From [A,B,C,D] with B selected, deleting [B,C] gives
         * index 2+1 = 3, which is D. Deleting [C,D] with D selected gives 4, which wraps to 0,
         * which is A.
         */
        protected WeatherInfo getNextSelectedInfo(List<WeatherInfo> deleteItems) {
            WeatherInfo tempInfo = null;
            if (deleteItems.contains(getSelectedCity())) {
                int nextIndex = mWeatherInfoList.indexOf(deleteItems.get(deleteItems.size() - 1)) + 1;
                if (nextIndex >= mWeatherInfoList.size())
                    nextIndex = 0;
                tempInfo = mWeatherInfoList.get(nextIndex);
            } else {
                tempInfo = getSelectedCity();
            }
            return tempInfo;
        }

        @Override
        public void onStartAnimation() {
        }

        @Override
        public void onEndAnimation() {

            SLog.d("", "WeatherPagerManager onEndAnimation called:" + mIsFirstAnimationEnd);

            // Runs only once. It animates the buttons in for the page's position, builds the first
            // effect, and then sets the flag so onPageScrolled starts managing the buttons.
            if (!mIsFirstAnimationEnd) {
                if (mWeatherInfoList.size() > 1) {
                    if (mCurrentIndex == 0) {
                        PagerBtnViewDeco.getInstance().animate(mPagerBtnView, 0L, PagerBtnViewDeco.ARG_FIRST_ITEM);
                    } else if (mCurrentIndex == mWeatherInfoList.size() - 1) {
                        PagerBtnViewDeco.getInstance().animate(mPagerBtnView, 0L, PagerBtnViewDeco.ARG_LAST_ITEM);
                    } else {
                        PagerBtnViewDeco.getInstance().animate(mPagerBtnView, 0L, PagerBtnViewDeco.ARG_NONE);
                    }
                }
                changeWeatherEffect(mCurrentIndex);
                
                mIsFirstAnimationEnd = true;
            }
        }

        @Override
        public final void notifyScrollOffset(int fromIndex, int offset) {
            // Offsets from pages other than the one showing are dropped. The one showing is passed
            // to every non-null fragment so all pages follow its scroll.
            if (mViewPager.getCurrentItem() == fromIndex) {
                currentOffset = offset;
                FragPagerAdapter adapter = ((FragPagerAdapter) mViewPager.getAdapter());
                List<IWeatherInfoFragment> frags = adapter.getFragments();

                for (IWeatherInfoFragment frag : frags) {
                    if (frag != null)
                        frag.onScroll(fromIndex, offset);
                }
                
                mDragHelper.setCurrent(offset);
            }
        }

        @Override
        public int getScrollOffset() {
            SLog.d("", "WeatherPagerManager getScrollOffset called:" + currentOffset);
            return currentOffset;
        }

        @Override
        public void setScrollOffset(int offset) {
            SLog.d("", "WeatherPagerManager setScrollOffset called:" + offset);
            currentOffset = offset;
            mDragHelper.setCurrent(currentOffset);
        }

        @Override
        public void abortAnimation() {
            
            SLog.d("", "WeatherPagerManager abortAnimation called:" + mIsFirstAnimationEnd);

            if (mWeatherInfoList.size() > 1) {
                // Same position-to-mode choice as onEndAnimation. The drag helper is resynced only
                // when the decoration reports that it cut an animation short.
                int mode = mCurrentIndex == 0 ? PagerBtnViewDeco.ARG_FIRST_ITEM : (
                        mCurrentIndex == mWeatherInfoList.size() - 1 ? PagerBtnViewDeco.ARG_LAST_ITEM : PagerBtnViewDeco.ARG_NONE);
                        
                if (PagerBtnViewDeco.getInstance().abortAnimation(mPagerBtnView, mode)) {
                    mDragHelper.setCurrent(getScrollOffset());
                }
            }

            // If the intro animation is cut short, this does onEndAnimation's closing work and
            // also aborts the current fragment; later calls touch only the buttons.
            if (!mIsFirstAnimationEnd) {
                mIsFirstAnimationEnd = true;
                IWeatherInfoFragment currentFragment = ((FragPagerAdapter) mViewPager.getAdapter()).getCurrentFragment();

                if (currentFragment != null) {
                    currentFragment.abort();
                }

                changeWeatherEffect(mCurrentIndex);
            }
        }
        
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        @Override
        public List<ScreenInfo> getScreenSettings() {
            // Returns the manager's own list, not a copy, so holders see later setScreenInfos
            // refills.
            return mScreenInfos;
        }
    }

    /**
     * The adapter receives this listener in addFragment. Pages use it to report city selection,
     * intro-animation progress and scroll offsets back to the manager. Because it extends
     * Parcelable, every implementation must also provide describeContents and writeToParcel.
     */
    public interface IWeatherFragmentEventListener extends Parcelable {
        void onSelectCity(WeatherInfo info, boolean smoothScroll);
        void onDeleteCities(List<WeatherInfo> deleteItems);
        void onStartAnimation();
        void onEndAnimation();
        void notifyScrollOffset(int fromIndex, int offset);
        int getScrollOffset();
        void setScrollOffset(int offset);
        void onPageSelected(int position);
        List<ScreenInfo> getScreenSettings();
        void abortAnimation();
    }

}
