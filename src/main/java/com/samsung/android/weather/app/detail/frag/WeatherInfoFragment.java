/*
 * Shows one page of detailed weather for a single location: a header section plus an ordered list
 * of sections chosen by the screen settings that the page listener supplies. onCreateView reads
 * the page index and weather data from the arguments, builds every section through the nested
 * controller, binds data and a main-thread handler, and applies the initial scroll offset.
 * Sections report clicks and scroll changes as messages on that handler, which logs them, opens
 * the matching screen or passes the offset to the listener. The listener must be set before
 * onCreateView, and later refresh, effect, animation and configuration calls all go through the
 * same controller to every section.
 */
package com.samsung.android.weather.app.detail.frag;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.detail.DetailUtils;
import com.samsung.android.weather.app.detail.viewdeco.IReorderableViewDeco;
import com.samsung.android.weather.app.detail.viewdeco.IScrollableViewDeco;
import com.samsung.android.weather.app.detail.viewdeco.ViewDecoConstants;
import com.samsung.android.weather.app.detail.viewdeco.WeatherBroadCastViewDeco;
import com.samsung.android.weather.app.detail.viewdeco.WeatherDailyGraphViewDeco;
import com.samsung.android.weather.app.detail.viewdeco.WeatherDetailGraphViewDeco;
import com.samsung.android.weather.app.detail.viewdeco.WeatherDragHelper;
import com.samsung.android.weather.app.detail.viewdeco.WeatherHourlyGraphViewDeco;
import com.samsung.android.weather.app.detail.viewdeco.WeatherInfoLandViewDeco;
import com.samsung.android.weather.app.detail.viewdeco.WeatherInfoViewDeco;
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

public class WeatherInfoFragment extends BaseWeatherFragment implements IWeatherInfoFragment<WeatherInfo> {

    /**
     * Created in onCreateView; every method here except onDestroy uses it without a null check, so
     * they need the view to have been created first.
     */
    private ViewDecoController mController;
    /**
     * Shared by the sections for scrolling; its orientation follows the configuration, and animate
     * and abort set its current offset first when the listener reports a positive offset.
     */
    private WeatherDragHelper mDragHelper;
    /**
     * Weather data last bound to the views; refresh compares new data against it by reference, not
     * by content.
     */
    private WeatherInfo mDetailInfo;

    private ViewGroup mRoot;
    /**
     * Set by resumeEffect and animate and cleared by pauseEffect and onConfigurationChanged.
     */
    private boolean mIsEffectResumed = false;
    private WeatherPagerManager.IWeatherFragmentEventListener mFragmentEventListener;
    /**
     * Read from ARG_INDEX; it picks this page's entry in refresh and tags the scroll offsets sent
     * to the listener.
     */
    private int mFragmentIndex;
    /**
     * Read only once, by initScroll in onCreateView, so it has to be set before the view is
     * created.
     */
    private int mInitScrollOffset;

    /**
     * Bound to the main looper, so section messages are handled on the UI thread whichever thread
     * posts them.
     */
    private Handler mViewDecoEventHandler = new Handler(Looper.getMainLooper()) {
        @Override
            public void handleMessage(Message msg) {
            // A scroll offset change is the one message that is not a click
            if(msg.what != ViewDecoConstants.EVENT_SCROLL) {
                sendViewDecoLog(msg.what);
                SLog.d("","click event :" + msg.toString());
            }
            // Every handled click calls msg.obj.toString(), so those messages need a non-null obj.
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
                case ViewDecoConstants.EVENT_CLICK_DETAIL:
                    launchHourly(msg.obj.toString());
                    break;
                case ViewDecoConstants.EVENT_CLICK_LIFEINDEX:
                    launchHourly(msg.obj.toString());
                    // arg2 carries the chosen life index item and is used only to pick the logged
                    // title.
                    sendLifeIndexEvent(msg.arg2);
                    break;
                case ViewDecoConstants.EVENT_CLICK_10MINUTE:
                    launchBroadCast(msg.obj.toString());
                    break;
                case ViewDecoConstants.EVENT_CLICK_BROADCAST:
                    launchBroadCast(msg.obj.toString());
                    break;
                case ViewDecoConstants.EVENT_SCROLL:
                    if(getWeatherFragmentEventListener() != null) {
                        // arg1 holds this page's new scroll offset, which the listener can pass on
                        // to the other pages through their onScroll.
                        getWeatherFragmentEventListener().notifyScrollOffset(mFragmentIndex, msg.arg1);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * A null Bundle is replaced by an empty one so getArguments() is not null in onCreateView;
     * ARG_INDEX then defaults to 0 and ARG_INFO reads as null.
     */
    public static WeatherInfoFragment newInstance(Bundle arguments) {
        WeatherInfoFragment f = new WeatherInfoFragment();
        if (arguments == null) {
            arguments = new Bundle();
        }
        f.setArguments(arguments);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mFragmentIndex = getArguments().getInt(ARG_INDEX, 0);
        SLog.d("","WeatherInfoFragment onCreateView pos :" + mFragmentIndex);

        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself.
        View contentView = inflater.inflate(R.layout.detail_info_frag_layout, container, false);
        // mRoot is kept only when the layout root is a ViewGroup, and onDestroy uses it to remove
        // the children.
        if (contentView instanceof ViewGroup) {
            mRoot = (ViewGroup) contentView;
        }

        mDetailInfo = getArguments().getParcelable(ARG_INFO);

        mDragHelper = new WeatherDragHelper();
        mDragHelper.setOrientation(getActivity().getResources().getConfiguration().orientation);
        // The support_rotation resource decides whether a landscape header section is created next
        // to the portrait one.
        mController = new ViewDecoController(getResources().getBoolean(R.bool.support_rotation));
        // Sections are added in the listener's settings order, and modifyView later turns that
        // order into each section's position.
        List<ScreenInfo> screenInfos = getWeatherFragmentEventListener().getScreenSettings();
        for(ScreenInfo info : screenInfos) {
            mController.addViewDeco(getInstance(info.getTitle()));
        }

        // Order matters: views are created, then bound if data arrived, then wired to the handler
        // and drag helper, and finally moved to the initial offset.
        mController.createView(contentView);

        // Without data the sections stay unbound until refresh delivers a WeatherInfo object.
        if (mDetailInfo != null) {
            mController.modifyView(contentView, mDetailInfo, mViewDecoEventHandler);
        }

        mController.setScrollState(contentView, mViewDecoEventHandler, mDragHelper);
        mController.initScroll(contentView, getInitScrollOffset());

        return contentView;
    }

    /**
     * Maps a screen-setting title to its section through that section's getInstance; a title with
     * no case gives null.
     */
    private IReorderableViewDeco<WeatherInfo> getInstance(String title) {

        IReorderableViewDeco<WeatherInfo> viewDeco = null;
        switch (title) {
            case "HOURLY_GRAPH":
                viewDeco = WeatherHourlyGraphViewDeco.getInstance();
                break;
            case "DAILY_GRAPH":
                viewDeco = WeatherDailyGraphViewDeco.getInstance();
                break;
            case "DETAIL_GRAPH":
                viewDeco = WeatherDetailGraphViewDeco.getInstance();
                break;
            case "LIFE_INDEX":
                viewDeco = WeatherLifeIndexViewDeco.getInstance();
                break;
            case "CONTENT_PROVIDER":
                viewDeco = WeatherProviderViewDeco.getInstance();
                break;
            case "WEATHER_BROADCAST":
                viewDeco = WeatherBroadCastViewDeco.getInstance();
                break;
            default:
                break;
        }
        return viewDeco;
    }

    /**
     * Becoming invisible stops the animations, but becoming visible starts nothing here;
     * resumeEffect has to be called separately.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SLog.d("","setUserVisibleHint :" + isVisibleToUser);
        if (!isVisibleToUser) {
            pauseEffect();
        }
    }

    @Override
    public void refresh(List<WeatherInfo> infos) {
        SLog.d("","WeatherInfoFragment refresh pos :" + mFragmentIndex);
        // The entry is taken by page index, so the list needs more entries than mFragmentIndex;
        // index 2, for example, needs at least three.
        WeatherInfo info = infos.get(mFragmentIndex);
        if(!isAdded()) {
            return;
        }
        if (info != null) {
            // Compared by identity: only a different object rebuilds the views, but the start action
            // runs in either case.
            if (mDetailInfo != info) {
                mDetailInfo = info;
                mController.modifyView(getView(), mDetailInfo, mViewDecoEventHandler);
            }
            mController.doAction(getView(), ViewDecoConstants.ACTION_START_ANIMATION);
        }
    }

    @Override
    public void resumeEffect() {
        if (!isAdded())
            return;
        // Repeated resumes run the start action once until the flag is cleared by pause or a
        // configuration change.
        if (isEffectResumed()) {
            return;
        }
        SLog.d("","WeatherInfoFragment resumeEffect pos :" + mFragmentIndex);
        setIsEffectResumed(true);
        mController.doAction(getView(), ViewDecoConstants.ACTION_START_ANIMATION);
    }

    @Override
    public void pauseEffect() {
        if (!isAdded())
            return;
        // Unlike resume there is no flag check; the stop action runs on every call while added.
        SLog.d("","WeatherInfoFragment pauseEffect pos :" + mFragmentIndex);
        setIsEffectResumed(false);
        // The stop action goes to the header sections and to every list section in the controller.
        mController.doAction(getView(), ViewDecoConstants.ACTION_STOP_ANIMATION);
    }

    @Override
    public void onScroll(int index, int scrollOffset) {
        // Only offsets from other pages are applied. This page's own scroll is reported through
        // EVENT_SCROLL with its own index.
        if(mFragmentIndex!=index) {
            SLog.d("","WeatherInfoFragment onScroll called :" +scrollOffset + ", mFragmentIndex :" + mFragmentIndex);
            // The drag helper is shared, so the other page's offset moves this page's header and
            // list sections to the same position.
            mController.onScroll(getView(), scrollOffset, mDragHelper);
        }
    }

    @Override
    public void animate() {
        // The end callback is timed from a 100 ms start after onStartAnimation, plus the time the
        // controller reports.
        long delay = 0;
        getWeatherFragmentEventListener().onStartAnimation();
        delay += 100L;

        // 4 plays the detail animation, 5 restores it at the current scroll offset
        int mode = ViewDecoConstants.ACTION_MODE_CHANGE_EXPAND;
        // A positive shared offset means the pages are scrolled, so the drag helper is moved there
        // and the collapse mode is used instead of the expand mode.
        int scrollOffset = getWeatherFragmentEventListener().getScrollOffset();
        if(scrollOffset > 0) {
            mDragHelper.setCurrent(scrollOffset);
            mode = ViewDecoConstants.ACTION_MODE_CHANGE_COLLAPSE;
        }

        // The controller's return value already includes the delay passed in, so with no list
        // sections, a header that adds 300 ms and delay 100, it returns 100+300+666+600 = 1666 and
        // delay becomes 1766.
        delay+=mController.animate(getView(),delay,mode);

        // Marked resumed so a following resumeEffect does not run the start action again.
        setIsEffectResumed(true);
        // A new main-looper handler runs the end callback on the UI thread once the summed delay
        // has passed.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                getWeatherFragmentEventListener().onEndAnimation();
            }
        }, delay);
    }

    /**
     * Uses the same offset rule as animate to pick the mode, setting the drag helper's current
     * offset first when the page is scrolled.
     */
    @Override
    public void abort() {
        int scrollOffset = getWeatherFragmentEventListener().getScrollOffset();
        if(scrollOffset > 0) {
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
    public int getInitScrollOffset() {
        return mInitScrollOffset;
    }

    @Override
    public void setInitScrollOffset(int scrollOffset) {
        mInitScrollOffset = scrollOffset;
    }

    @Override
    public void setFragMenuVisibility(boolean visible) {
        setMenuVisibility(visible);
    }

    @Override
    public void setFragUserVisibleHint(boolean isVisibleToUser) {
        this.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void setWeatherFragmentEventListener(WeatherPagerManager.IWeatherFragmentEventListener listener) {
        mFragmentEventListener = listener;
    }

    @Override
    public WeatherPagerManager.IWeatherFragmentEventListener getWeatherFragmentEventListener() {

        return mFragmentEventListener;
    }

    @Override
    public boolean onBackPressed() {

        // Returns false, so back handling is left to the caller.
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SLog.d("","WeatherInfoFragment onConfigurationChanged");
        // Sections handle the new configuration first, then the drag helper takes the new
        // orientation before the snap below uses it.
        mController.onConfigurationChanged(getView(), newConfig);
        mDragHelper.setOrientation(newConfig.orientation);

        // The offset and the scroll length are read now, and the snap waits for the next layout
        // pass so that it acts on the new layout.
        final int scrollOffset = getWeatherFragmentEventListener().getScrollOffset();
        final int scrollMax = getActivity().getResources().getDimensionPixelSize(R.dimen.detail_scroll_length);

        getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // After relayout the offset snaps: with scrollMax 400, an offset of 150 goes to 0,
                // 250 goes to 400, and 400 or more goes to offset minus one, so 500 becomes 499.
                if(scrollOffset < scrollMax/2) {
                    mController.onScroll(getView(), 0, mDragHelper);
                } else if (scrollMax/2 <= scrollOffset && scrollOffset<scrollMax) {
                    mController.onScroll(getView(), scrollMax, mDragHelper);
                } else {
                    mController.onScroll(getView(), scrollOffset-1, mDragHelper);
                }

                // The listener removes itself after its first call, so the snap runs once per
                // configuration change; getView() is checked because it may be null by then.
                if(getView()!=null) {
                    getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        // Clearing the flag lets the next resumeEffect run the start action again instead of
        // returning early.
        setIsEffectResumed(false);
    }

    @Override
    public void onDestroy() {

        // Afterwards only the controller's list of reorderable sections and the root's children
        // are cleared; the header sections are left as they are.
        super.onDestroy();

        if (mController != null) {
            mController.clear();
        }

        if (mRoot != null) {
            mRoot.removeAllViews();
        }
    }

    /**
     * Logs one analytics event per click type; life index clicks are not logged here because
     * sendLifeIndexEvent logs them with their own title, and any other value logs nothing.
     */
    private void sendViewDecoLog(int action) {

        switch (action) {
            case ViewDecoConstants.EVENT_CLICK_CURRENT_CITY:
                SAHelper.sendEventLog("200", SAUtil.getGoToWebEvent(), "Forecast", 1L);
                break;
            case ViewDecoConstants.EVENT_CLICK_HOURLY:
                SAHelper.sendEventLog("200", SAUtil.getGoToWebEvent(), "Hourly", 1L);
                break;
            case ViewDecoConstants.EVENT_CLICK_DAILY:
                SAHelper.sendEventLog("200", SAUtil.getGoToWebEvent(), "Daily", 1L);
                break;
            case ViewDecoConstants.EVENT_CLICK_DETAIL:
                SAHelper.sendEventLog("200", SAUtil.getGoToWebEvent(), "Detail", 1L);
                break;
            case ViewDecoConstants.EVENT_CLICK_10MINUTE:
                SAHelper.sendEventLog("200", SAUtil.getGoToWebEvent(), "10min Forecast", 1L);
                break;
            case ViewDecoConstants.EVENT_CLICK_BROADCAST:
                SAHelper.sendEventLog("200", SAUtil.getGoToWebEvent(), "Broadcast", 1L);
                break;

            default:
                break;
        }
    }

    /**
     * Sends two events: the generic one titled Life Index, and a second one naming the item that
     * arg selects.
     */
    private void sendLifeIndexEvent(int arg) {

        SAHelper.sendEventLog("200", SAUtil.getGoToWebEvent(), "Life Index", 1L);
        SAHelper.sendEventLog("200", SAUtil.getLifeIndexEvent(), SAUtil.getLifeIndexTitle(arg), 1L);
    }

    /**
     * Sends each call to the portrait header, to the landscape header when rotation is supported,
     * and to the list sections in order; initScroll and onScroll skip the landscape header.
     */
    private static class ViewDecoController {

        final IScrollableViewDeco<WeatherInfo> mInfoViewDeco;
        final IScrollableViewDeco<WeatherInfo> mInfoLandViewDeco;
        /**
         * List order is the settings order, and modifyView turns it into positions.
         */
        final List<IReorderableViewDeco<WeatherInfo>> mViewDecoList;

        public ViewDecoController(boolean support_rotation) {
            super();
            mInfoViewDeco = WeatherInfoViewDeco.getInstance();
            if (support_rotation) {
                mInfoLandViewDeco = WeatherInfoLandViewDeco.getInstance();
            } else {
                // Null when rotation is not supported; every method that uses this header checks
                // it for null first.
                mInfoLandViewDeco = null;
            }
            mViewDecoList = new ArrayList<IReorderableViewDeco<WeatherInfo>>();

        }

        void addViewDeco(IReorderableViewDeco<WeatherInfo> deco) {
            mViewDecoList.add(deco);
        }

        void createView(View v) {

            // Headers only create their views, while each list section first adds its view into v
            // and then creates it, so sections must be added before this call.
            mInfoViewDeco.createView(v, ViewDecoConstants.TYPE_DETAIL);
            if (mInfoLandViewDeco != null) {
                mInfoLandViewDeco.createView(v, ViewDecoConstants.TYPE_DETAIL);
            }
            for (IReorderableViewDeco<WeatherInfo> deco : mViewDecoList) {
                deco.addView(v);
                deco.createView(v, ViewDecoConstants.TYPE_DETAIL);
            }
        }

        void modifyView(View v, WeatherInfo info, Handler handler) {

            mInfoViewDeco.modifyView(v, info, handler);
            if (mInfoLandViewDeco != null) {
                mInfoLandViewDeco.modifyView(v, info, handler);
            }

            // Positions are numbered from 0 again on every bind, so a section's position always
            // equals its index in the list.
            int position = 0;
            for (IReorderableViewDeco<WeatherInfo> deco : mViewDecoList) {
                deco.setPosition(v, position++);
                deco.modifyView(v, info, handler);
            }
        }

        void setScrollState(View v, Handler handler, WeatherDragHelper dragHelper) {

            // Only the header sections get the handler and drag helper here; the list sections
            // receive the handler only through modifyView.
            mInfoViewDeco.setScrollState(v, handler, dragHelper);
            if (mInfoLandViewDeco != null) {
                mInfoLandViewDeco.setScrollState(v, handler, dragHelper);
            }

            if ( DeviceUtil.isDesktopMode(v.getContext()) || !DeviceUtil.isTablet()) {
            }
        }

        void initScroll(View v, int scrollOffset) {

            // Only the portrait header and the list sections get the initial offset.
            mInfoViewDeco.initScroll(v, scrollOffset);
            for (IReorderableViewDeco<WeatherInfo> deco : mViewDecoList) {
                deco.initScroll(v, scrollOffset);
            }
        }

        void doAction(View v, int action) {

            mInfoViewDeco.doAction(v, action);
            if (mInfoLandViewDeco != null) {
                mInfoLandViewDeco.doAction(v, action);
            }
            for (IReorderableViewDeco<WeatherInfo> deco : mViewDecoList) {
                deco.doAction(v, action);
            }
        }

        void onConfigurationChanged(View v, Configuration newConfig) {

            mInfoViewDeco.onConfigurationChanged(v, newConfig);
            if (mInfoLandViewDeco != null) {
                mInfoLandViewDeco.onConfigurationChanged(v, newConfig);
            }
            for (IReorderableViewDeco<WeatherInfo> deco : mViewDecoList) {
                deco.onConfigurationChanged(v, newConfig);
            }
        }

        void onScroll(View v, int position, WeatherDragHelper dragHelper) {

            mInfoViewDeco.onScroll(v, position, dragHelper);
            for (IReorderableViewDeco<WeatherInfo> deco : mViewDecoList) {
                deco.onScroll(v, position, dragHelper);
            }

        }

        long animate(final View v, long delay,int mode) {

            // When a landscape header exists, both headers are animated, but only the delay of the
            // one matching the current orientation is counted.
            if (mInfoLandViewDeco != null) {
                long landDelay = mInfoLandViewDeco.animate(v, delay,mode);
                long portDelay = mInfoViewDeco.animate(v, delay,mode);
                if(DetailUtils.isLandscape(v.getContext())) {
                    delay+= landDelay;
                } else {
                    delay+= portDelay;
                }
            } else {
                delay+= mInfoViewDeco.animate(v, delay,mode);
            }
            // After the header a fixed 666 ms gap is added; each list section receives the running
            // delay and returns the next one, and 600 ms is added at the end.
            delay+= 666L;
            for (IReorderableViewDeco<WeatherInfo> deco : mViewDecoList) {
                delay = deco.animate(v, delay, mode);
            }
            return delay + 600L;
        }

        void abortAnimation(View v, int mode) {
            // Aborts in the same order as the other fan-out calls: landscape header, portrait
            // header, then the list sections.
            if (mInfoLandViewDeco != null) {
                mInfoLandViewDeco.abortAnimation(v,mode);
            }
            mInfoViewDeco.abortAnimation(v,mode);
            for (IReorderableViewDeco<WeatherInfo> deco : mViewDecoList) {
                deco.abortAnimation(v,mode);
            }
        }

        void clear() {
            // Empties only the list of reorderable sections; the header sections stay referenced
            // by the final fields.
            mViewDecoList.clear();
        }

    }

}
