/*
 * Shows one weather detail page built from a list of card view decos, fills them with weather data
 * from arguments or refresh, and turns their click messages into browser launches plus analytics
 * events. The card set and its order come from the screen settings returned by the event listener,
 * mapped by title in getInstance. ViewDecoController passes each step (create, fill, scroll,
 * animate, actions, configuration change) to the info deco first, then to the cards in list order.
 * The listener must be set before onCreateView, startAnimation, abortAnimation and
 * onConfigurationChanged, which use it directly. mIsEffectResumed records whether animations are
 * running, so resumeEffect starts them only once.
 */
package com.samsung.android.weather.app.detail.frag;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.detail.viewdeco.BixbyWeatherInfoViewDeco;
import com.samsung.android.weather.app.detail.viewdeco.IReorderableViewDeco;
import com.samsung.android.weather.app.detail.viewdeco.IScrollableViewDeco;
import com.samsung.android.weather.app.detail.viewdeco.ViewDecoConstants;
import com.samsung.android.weather.app.detail.viewdeco.WeatherDailyGraphViewDeco;
import com.samsung.android.weather.app.detail.viewdeco.WeatherDetailGraphViewDeco;
import com.samsung.android.weather.app.detail.viewdeco.WeatherDragHelper;
import com.samsung.android.weather.app.detail.viewdeco.WeatherHourlyGraphViewDeco;
import com.samsung.android.weather.app.detail.viewdeco.WeatherLifeIndexViewDeco;
import com.samsung.android.weather.app.detail.viewdeco.WeatherProviderViewDeco;
import com.samsung.android.weather.common.base.info.ScreenInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.sa.SAHelper;
import com.samsung.android.weather.common.base.sa.SAUtil;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class BixbyWeatherFragment extends BaseWeatherFragment
        implements IBixbyWeatherFragment<WeatherInfo> {
    /**
     * Supplied by the host through setCogFragmentEventListener; it is told when the entry
     * animation starts and ends, and it provides the live scroll offset and the screens to show.
     */
    public interface ICogFragmentEventListener extends Parcelable {
        void onStartAnimation();
        void onEndAnimation();
        int getScrollOffset();
        void setScrollOffset(int scrollOffset);
        void abortAnimation();
        List<ScreenInfo> getScreenSettings();
    }

    private ViewDecoController mController;
    /**
     * Set only from the arguments in onCreateView; refresh draws its own data without storing it
     * here.
     */
    private WeatherInfo mDetailInfo;
    private int mFragmentIndex;
    /**
     * Carries screen orientation and, before animations, the current scroll position for the
     * decos.
     */
    private WeatherDragHelper mDragHelper;
    /**
     * Kept so that onDestroy can detach the children; it stays null when the inflated root is not
     * a ViewGroup.
     */
    private ViewGroup mRoot;
    private boolean mIsEffectResumed = false;
    private ICogFragmentEventListener mFragmentEventListener;
    /**
     * The fragment's own offset, set by setScrollOffset and passed to initScroll. It is separate
     * from the listener's offset, which drives the animations.
     */
    private int mInitScrollOffset;
    @SuppressLint("HandlerLeak")
    private Handler mViewDecoEventHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A scroll offset change is not a click event
            if (msg.what != ViewDecoConstants.EVENT_SCROLL) {
                sendViewDecoLog(msg.what);
                SLog.d("", "click event :" + msg.toString());
            }

            // The life-index click also sends a life-index event, with arg2 as its type.
            switch (msg.what) {
                case ViewDecoConstants.EVENT_CLICK_CURRENT_CITY:
                    launchHome(msg.obj.toString());
                    break;

                case ViewDecoConstants.EVENT_CLICK_HOURLY:
                    launchHourly(msg.obj.toString());
                    break;

                case ViewDecoConstants.EVENT_CLICK_DAILY:
                    launchDaily(msg.obj.toString());
                    break;

                // Detail and life-index clicks go through launchHourly, so their addresses get the
                // raw-string unit rewrite rather than an appended unit.
                case ViewDecoConstants.EVENT_CLICK_DETAIL:
                    launchHourly(msg.obj.toString());
                    break;

                case ViewDecoConstants.EVENT_CLICK_LIFEINDEX:
                    launchHourly(msg.obj.toString());
                    sendLifeIndexEvent(msg.arg2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A null bundle is replaced by an empty one; onCreateView then reads index 0 and no weather
     * data, so the cards are created but left unfilled.
     */
    public static BixbyWeatherFragment newInstance(Bundle dataBundle) {
        BixbyWeatherFragment frag = new BixbyWeatherFragment();
        Bundle args = dataBundle == null ? new Bundle() : dataBundle;
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentIndex = getArguments().getInt(ARG_INDEX, 0);
        SLog.d("", "WeatherInfoFragment onCreateView pos :" + mFragmentIndex);
        // Inflated without attaching; the framework adds the returned view to the container.
        View contentView = inflater.inflate(R.layout.bixby_detail_info_frag_layout, container, false);

        if (contentView instanceof ViewGroup) {
            mRoot = (ViewGroup) contentView;
        }
        mDetailInfo = getArguments().getParcelable(ARG_INFO);

        mDragHelper = new WeatherDragHelper();
        mDragHelper.setOrientation(getActivity().getResources().getConfiguration().orientation);

        mController = new ViewDecoController();
        // List order decides card order. Titles that getInstance does not recognise give null, and
        // addViewDeco drops them.
        List<ScreenInfo> screenInfos = getWeatherFragmentEventListener().getScreenSettings();
        for (ScreenInfo info: screenInfos){
            mController.addViewDeco(getInstance(info.getTitle()));
        }

        // Views must exist before modifyView and initScroll can bind data and scroll state to
        // them.
        mController.createView(contentView);

        if (mDetailInfo != null) {
            mController.modifyView(contentView, mDetailInfo, mViewDecoEventHandler);
            mController.setScrollState(contentView, mViewDecoEventHandler, mDragHelper);
            // Uses the fragment's own stored offset, not the listener's.
            mController.initScroll(contentView, getScrollOffset());
        }
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment starts, so the entry animation replays after returning to
        // the page.
        startAnimation();
    }

    /**
     * Maps the five known screen titles to card decos. Any other title returns null.
     */
    private IReorderableViewDeco<WeatherInfo> getInstance(final String key){
        IReorderableViewDeco<WeatherInfo> instance = null;
        switch (key){
            case "HOURLY_GRAPH":
                instance = WeatherHourlyGraphViewDeco.getInstance();
                break;
            case "DAILY_GRAPH":
                instance = WeatherDailyGraphViewDeco.getInstance();
                break;
            case "DETAIL_GRAPH":
                instance = WeatherDetailGraphViewDeco.getInstance();
                break;
            case "LIFE_INDEX":
                instance = WeatherLifeIndexViewDeco.getInstance();
                break;
            case "CONTENT_PROVIDER":
                instance = WeatherProviderViewDeco.getInstance();
                break;
        }

        return instance;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SLog.d("", "setUserVisibleHint :" + isVisibleToUser);

        // Only hiding pauses here; becoming visible does not resume, so the host has to call
        // resumeEffect itself.
        if (!isVisibleToUser) {
            pauseEffect();
        }
    }

    @Override
    public void refresh(WeatherInfo info) {
        SLog.d("DHLTEST", "WeatherInfoFragment refresh pos :" + info);

        // isAdded ensures getView returns the created layout. It repeats the fill, scroll-state
        // and initScroll sequence from onCreateView.
        if (isAdded() && info != null) {
            mController.modifyView(getView(), info, mViewDecoEventHandler);
            mController.setScrollState(getView(), mViewDecoEventHandler, mDragHelper);
            mController.initScroll(getView(), getScrollOffset());
        }
    }

    @Override
    public void resumeEffect() {
        if (!isAdded()) {
            return;
        }

        // Prevents sending the start action twice while animations are already running.
        if (!isEffectResumed()) {
            SLog.d("", "WeatherInfoFragment resumeEffect pos :" + mFragmentIndex);
            setIsEffectResumed(true);
            // 2: resume
            mController.doAction(getView(), ViewDecoConstants.ACTION_START_ANIMATION);
        }
    }

    @Override
    public void pauseEffect() {
        if (!isAdded()) {
            return;
        }
        SLog.d("", "WeatherInfoFragment pauseEffect pos :" + mFragmentIndex);
        // Sends the stop action even when already paused.
        setIsEffectResumed(false);
        // 3: pause
        mController.doAction(getView(), ViewDecoConstants.ACTION_STOP_ANIMATION);
    }

    @Override
    public void startAnimation() {
        // The animation timeline starts 100 ms out. The controller returns an end time that
        // already includes this delay, and the result is added to 100 again. With an info deco
        // returning 0 and no cards: 100+666+600 = 1366, then 100+1366 = 1466 ms before
        // onEndAnimation.
        long offset = 100;
        getWeatherFragmentEventListener().onStartAnimation();

        int scrollOffset = getWeatherFragmentEventListener().getScrollOffset();

        // 4: start from the top, 5: start from the current scroll position
        int mode = ViewDecoConstants.ACTION_MODE_CHANGE_EXPAND;
        // A page already scrolled down animates in collapse mode from that position; otherwise it
        // expands from the top.
        if (scrollOffset > 0) {
            mDragHelper.setCurrent(scrollOffset);
            mode = ViewDecoConstants.ACTION_MODE_CHANGE_COLLAPSE;
        }
        offset += mController.animate(getView(), offset, mode);

        // Marking the effects resumed keeps a following resumeEffect from restarting the
        // animation.
        setIsEffectResumed(true);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                getWeatherFragmentEventListener().onEndAnimation();
            }
        }, offset);
    }

    @Override
    public void abortAnimation() {
        // Chooses the same mode as startAnimation, so aborted views settle in the state the
        // animation was heading to.
        int scrollOffset = getWeatherFragmentEventListener().getScrollOffset();
        if (scrollOffset > 0) {
            mDragHelper.setCurrent(scrollOffset);
            mController.abortAnimation(getView(), ViewDecoConstants.ACTION_MODE_CHANGE_COLLAPSE);
        } else {
            mController.abortAnimation(getView(), ViewDecoConstants.ACTION_MODE_CHANGE_EXPAND);
        }
    }

    @Override
    public boolean isEffectResumed() {
        return mIsEffectResumed;
    }

    @Override
    public void setIsEffectResumed(boolean isEffectResumed) {
        this.mIsEffectResumed = isEffectResumed;
    }

    @Override
    public int getScrollOffset() {
        return mInitScrollOffset;
    }

    @Override
    public void setScrollOffset(int initScrollOffset) {
        this.mInitScrollOffset = initScrollOffset;
    }

    @Override
    public void setFragMenuVisibility(boolean menuVisible) {
        setMenuVisibility(menuVisible);
    }

    @Override
    public void setFragUserVisibleHint(boolean isVisibleToUser) {
        setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void setCogFragmentEventListener(
            ICogFragmentEventListener listener) {
        mFragmentEventListener = listener;
    }

    @Override
    public ICogFragmentEventListener getWeatherFragmentEventListener() {
        return mFragmentEventListener;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SLog.d("", "WeatherInfoFragment onConfigurationChanged");

        mController.onConfigurationChanged(getView(), newConfig);
        mDragHelper.setOrientation(newConfig.orientation);

        final int scrollOffset = getWeatherFragmentEventListener().getScrollOffset();
        // Snaps the restored scroll after rotation. With limit 400: 150 goes to 0, 250 goes to
        // 400, 500 goes to 499.
        final int limit = getActivity().getResources().getDimensionPixelSize(R.dimen.detail_scroll_length);

        // Waits for the layout in the new configuration before scrolling. The listener removes
        // itself after its first pass, so it runs once.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (scrollOffset < limit / 2) {
                    mController.onScroll(getView(), 0, mDragHelper);
                } else if (limit / 2 <= scrollOffset && scrollOffset < limit) {
                    mController.onScroll(getView(), limit, mDragHelper);
                } else {
                    mController.onScroll(getView(), scrollOffset - 1, mDragHelper);
                }

                if (getView() != null) {
                    getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        // Cleared so that the next resumeEffect restarts animations after the configuration
        // change.
        setIsEffectResumed(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the card list is cleared; the info deco stays with the controller.
        if (mController != null) {
            mController.clear();
        }
        if (mRoot != null) {
            mRoot.removeAllViews();
        }
    }

    private static class ViewDecoController {
        final List<IReorderableViewDeco<WeatherInfo>> mViewDecoList =
                new ArrayList<>();
        /**
         * The info deco comes first in every step and takes no part in reordering or addView.
         */
        final IScrollableViewDeco<WeatherInfo> mInfoViewDeco =
                BixbyWeatherInfoViewDeco.getInstance();

        void addViewDeco(IReorderableViewDeco<WeatherInfo> viewDeco) {
            // getInstance gives null for a card this screen does not show (the KOR/JPN broadcast card)
            if (viewDeco != null) {
                mViewDecoList.add(viewDeco);
            }
        }

        void createView(View parent) {
            mInfoViewDeco.createView(parent, ViewDecoConstants.TYPE_DETAIL);
            for (IReorderableViewDeco<WeatherInfo> viewDeco : mViewDecoList) {
                // Each card is attached to the parent before its contents are created.
                viewDeco.addView(parent);
                viewDeco.createView(parent, ViewDecoConstants.TYPE_DETAIL);
            }
        }

        void modifyView(View parent, WeatherInfo item, Handler handler) {
            mInfoViewDeco.modifyView(parent, item, handler);
            int order = 0;
            for (IReorderableViewDeco<WeatherInfo> viewDeco : mViewDecoList) {
                // Positions are assigned 0, 1, 2... in list order on every fill, so cards follow
                // the screen settings order.
                viewDeco.setPosition(parent, order++);
                viewDeco.modifyView(parent, item, handler);
            }
        }

        /**
         * Only the info deco receives the handler and drag helper here; cards get no scroll state.
         */
        void setScrollState(View parent, Handler handler, WeatherDragHelper helper) {
            mInfoViewDeco.setScrollState(parent, handler, helper);
            if (DeviceUtil.isDesktopMode(parent.getContext()) || !DeviceUtil.isTablet()) {
                // Nothing to do
            }
        }

        void initScroll(View parent, int scrollOffset) {
            mInfoViewDeco.initScroll(parent, scrollOffset);
            for (IReorderableViewDeco<WeatherInfo> viewDeco : mViewDecoList) {
                viewDeco.initScroll(parent, scrollOffset);
            }
        }

        void doAction(View parent, int action) {
            mInfoViewDeco.doAction(parent, action);
            for (IReorderableViewDeco<WeatherInfo> viewDeco : mViewDecoList) {
                viewDeco.doAction(parent, action);
            }
        }

        void onConfigurationChanged(View parent, Configuration newConfig) {
            mInfoViewDeco.onConfigurationChanged(parent, newConfig);
            for (IReorderableViewDeco<WeatherInfo> viewDeco : mViewDecoList) {
                viewDeco.onConfigurationChanged(parent, newConfig);
            }
        }

        void onScroll(View parent, int scrollOffset, WeatherDragHelper helper) {
            mInfoViewDeco.onScroll(parent, scrollOffset, helper);
            for (IReorderableViewDeco<WeatherInfo> viewDeco : mViewDecoList) {
                viewDeco.onScroll(parent, scrollOffset, helper);
            }
        }

        /**
         * Starts at the caller's delay and adds the info deco's duration, then a 666 ms gap. Each
         * card is then chained from the previous card's end time, and a 600 ms tail is added.
         */
        long animate(View parent, long delay, int mode) {
            long offset = delay;
            offset += mInfoViewDeco.animate(parent, offset, mode);
            offset += 666L;
            // each view deco returns the time its animation ends
            for (IReorderableViewDeco<WeatherInfo> viewDeco : mViewDecoList) {
                offset = viewDeco.animate(parent, offset, mode);
            }
            offset += 600L;
            return offset;
        }

        void abortAnimation(View parent, int mode) {
            mInfoViewDeco.abortAnimation(parent, mode);
            for (IReorderableViewDeco<WeatherInfo> viewDeco : mViewDecoList) {
                viewDeco.abortAnimation(parent, mode);
            }
        }

        void clear() {
            mViewDecoList.clear();
        }
    }

    /**
     * Reports a go-to-web event with screen id "200", a label for the clicked card and value 1.
     * Other event codes, including life index, log nothing here.
     */
    private void sendViewDecoLog(int analyticsEventPosition) {
        switch (analyticsEventPosition) {
            case ViewDecoConstants.EVENT_CLICK_CURRENT_CITY:
                SAHelper.sendEventLog("200", SAUtil.getGoToWebEvent(),
                        "Forecast", 1L);
                break;
            case ViewDecoConstants.EVENT_CLICK_HOURLY:
                SAHelper.sendEventLog("200", SAUtil.getGoToWebEvent(),
                        "Hourly", 1L);
                break;
            case ViewDecoConstants.EVENT_CLICK_DAILY:
                SAHelper.sendEventLog("200", SAUtil.getGoToWebEvent(),
                        "Daily", 1L);
                break;
            case ViewDecoConstants.EVENT_CLICK_DETAIL:
                SAHelper.sendEventLog("200", SAUtil.getGoToWebEvent(),
                        "Detail", 1L);
                break;
        }
    }

    /**
     * Sends the shared go-to-web event with the "Life Index" label, then a life-index event titled
     * by the type from msg.arg2.
     */
    private void sendLifeIndexEvent(int type) {
        SAHelper.sendEventLog("200", SAUtil.getGoToWebEvent(), "Life Index", 1L);
        SAHelper.sendEventLog("200", SAUtil.getLifeIndexEvent(), SAUtil.getLifeIndexTitle(type), 1L);
    }
}
