/*
 * Shows weather for a single location passed in the launching intent, using a weather service
 * reached through mFP. During onCreate the activity registers a service callback and requests
 * local weather for that location. It then sets up the views and adds a BixbyWeatherFragment to
 * the fragment container. When the reply arrives on a binder thread, the callback moves to the UI
 * thread, stores the WeatherInfo and calls onRefresh, which pushes the data into the fragment and
 * the shared LastUpdateViewDeco. Clicks on that view come back through a main-looper Handler, and
 * window insets set the bottom margins around the navigation bar.
 */
package com.samsung.android.weather.app.detail;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.detail.frag.BixbyWeatherFragment;
import com.samsung.android.weather.app.detail.viewdeco.LastUpdateViewDeco;
import com.samsung.android.weather.app.setting.WeatherSettingsActivity;
import com.samsung.android.weather.common.WeatherDataServiceConstant;
import com.samsung.android.weather.common.base.info.ScreenInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.preferences.WeatherSharedPreferences;
import com.samsung.android.weather.common.base.sa.SAHelper;
import com.samsung.android.weather.common.base.sa.SAUtil;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.Util;
import com.samsung.android.weather.common.broadcast.IntentUtil;
import com.samsung.android.weather.common.network.response.ParserUtil;
import com.samsung.android.weather.common.provider.service.aidl.IWeatherCallback;
import com.samsung.android.weather.common.provider.service.aidl.WeatherCallbackFilter;
import com.samsung.android.weather.common.view.vi.SineInOut80;

import java.util.List;
import com.samsung.android.sem.SemPlatform;

public class BixbyDetailActivity extends BaseDetailActivity {
    private static final String LOG_TAG = BixbyDetailActivity.class.getSimpleName();

    /**
     * Created in initFragment during onCreate, so dispatchTouchEvent and onConfigurationChanged
     * depend on that having run; it is set to null in onDestroy.
     */
    private BixbyWeatherFragment mWeatherCogFragment;
    /**
     * Stays null until a LOCAL-type service response is received; onRefresh and getCpHomeUri both
     * do nothing with it while it is null.
     */
    private WeatherInfo mWeatherInfo;

    /**
     * Runs whenever the decor view receives new insets, for example after rotation or when the
     * navigation bar appears, and passes the bottom system inset on as the margin height.
     */
    private View.OnApplyWindowInsetsListener mInsetsListener = new View.OnApplyWindowInsetsListener() {
        @Override
        public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
            SLog.d("insets", "system bottom : " + insets.getSystemWindowInsetBottom());
            setNavigationBar(insets.getSystemWindowInsetBottom());
            return insets;
        }
    };

    /**
     * Bound to the main looper, so the view clicks it receives are handled on the UI thread;
     * onRefresh passes it to LastUpdateViewDeco.modifyView.
     */
    private Handler mUpdateViewEventHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LastUpdateViewDeco.EVENT_CLICK_CP_LOGO:
                    Uri uri;
                    try {
                        // Returns null when there is no weather info or no URL, and in that case
                        // nothing is opened or logged.
                        uri = getCpHomeUri();
                        if (uri != null) {
                            SAHelper.sendEventLog("300", SAUtil.getGoToWebEvent(), "Logo", 0L);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            // CLEAR_TOP together with SINGLE_TOP reuses an existing instance of
                            // the target activity if one is on the task stack, instead of stacking
                            // another copy.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            IntentUtil.startActivitySafe(BixbyDetailActivity.this, intent);
                        }
                    } catch (ActivityNotFoundException ex) {
                        // can't find activity
                    }
                    break;

                case LastUpdateViewDeco.EVENT_CLICK_UPDATE_BTN:
                    refreshCityList();
                    SAHelper.sendEventLog("200", "1004");
                    break;
            }
        }
    };

    /**
     * Called on a binder thread. Each callback unregisters itself after its first reply, so each
     * registration in setIntentInfo receives at most one reply.
     */
    private IWeatherCallback.Stub mServiceCallback = new IWeatherCallback.Stub() {
        @Override
        public void onErrorResponse(final String errorCode, final Bundle bundle)
                throws RemoteException {
            SLog.d("DHLTEST", "mServiceCallback onErrorResponse " + errorCode);
            // Once the activity is finishing or destroyed, the reply is dropped without touching
            // views.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (mFP != null) {
                mFP.unregisterCallback(mServiceCallback);
            }
            // Views may only be changed on the UI thread, so the progress indicator is hidden from
            // a posted Runnable.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int type = bundle.getInt("request_type");
                    if (type == WeatherDataServiceConstant.TYPE.LOCAL.ordinal()) {
                    }
                    dismissProgress();
                }
            });
        }

        @Override
        public void onResponse(final Bundle bundle) throws RemoteException {
            if (isFinishing() || isDestroyed()) {
                return;
            }

            if (mFP != null) {
                mFP.unregisterCallback(mServiceCallback);
            }

            // The bundle comes across process boundaries, so it needs the app's class loader
            // before getParcelable can rebuild a WeatherInfo from it.
            bundle.setClassLoader(WeatherInfo.class.getClassLoader());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int type = bundle.getInt("request_type");
                    if (type == WeatherDataServiceConstant.TYPE.LOCAL.ordinal()) {
                        // Only LOCAL replies replace the stored info and hide the progress
                        // indicator; onRefresh still runs for every reply and draws whatever info
                        // is already stored.
                        mWeatherInfo = bundle.getParcelable("info");
                        ParserUtil.sievedWeatherInfo(mWeatherInfo);
                        dismissProgress();
                    }
                    onRefresh();
                }
            });
        }

        @Override
        public WeatherCallbackFilter getFilter() throws RemoteException {
            // Restricts delivery to LOCAL-type requests, which matches the request made in
            // setIntentInfo.
            WeatherCallbackFilter filter = new WeatherCallbackFilter();
            filter.addType(WeatherDataServiceConstant.TYPE.LOCAL);
            return filter;
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SLog.d("", "onCreate");
        super.onCreate(savedInstanceState);
        // When the resource flag is set, the orientation request is cleared so the system can
        // rotate the screen.
        if (getResources().getBoolean(R.bool.support_rotation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        setContentView(R.layout.detail_layout_a);
        // Must come after setContentView, because initialize looks up views in detail_layout_a.
        initialize();
    }

    /**
     * Does nothing when checkNavigationBar reports no bar. Otherwise the fragment container and
     * the bottom layout both get the bar height as their bottom margin, so that neither is drawn
     * under the bar.
     */
    private void setNavigationBar(int navigationBarHeight) {
        if (checkNavigationBar())
        {
            // HIDE_NAVIGATION layout lets the content extend under the bar, and the bottom margins
            // set below then keep the two views above it.
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            // Update a color of NavigationBar
            DeviceUtil.setNavigationBarColor(getApplicationContext(), getWindow(), R.color.col_FAFAFA);
            //hides the additional spacing when an accessory keyboard is connected
            if (SemPlatform.semMobileKeyboardCovered(getResources().getConfiguration()) == 1)
                navigationBarHeight = 0;
            SLog.d("", "NavigationBar is visible, height : " + navigationBarHeight);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)findViewById(R.id.detail_layout_fragment).getLayoutParams();
            params.setMargins(0, 0, 0, navigationBarHeight);
            findViewById(R.id.detail_layout_fragment).setLayoutParams(params);
            params =  (FrameLayout.LayoutParams)findViewById(R.id.detail_layout_bottom_layout).getLayoutParams();
            params.setMargins(0, 0, 0, navigationBarHeight);
            findViewById(R.id.detail_layout_bottom_layout).setLayoutParams(params);
        }
    }

    /**
     * Returns false in desktop mode. Otherwise it reads the framework boolean
     * config_showNavigationBar by name; if that resource cannot be found, getIdentifier returns 0
     * and the result is false.
     */
    private boolean checkNavigationBar()
    {
        boolean hasNavigationBar = false;
        // no navigation bar in desktop mode
        if(!DeviceUtil.isDesktopMode(this)){
            Resources resources = getResources();
            int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
            if (id > 0) {
                hasNavigationBar = resources.getBoolean(id);
            }
        }
        return hasNavigationBar;
    }

    private void initialize() {
        // Order matters here: the service request is sent first, the views are set up next and the
        // fragment is added last, and only after that is the insets listener attached, since it
        // resizes views that must already exist.
        setIntentInfo();
        initViews();
        initFragment();

        getWindow().getDecorView().setOnApplyWindowInsetsListener(mInsetsListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch stops the fragment's running animation before the event is dispatched as
        // usual.
        mWeatherCogFragment.abortAnimation();
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void setIntentInfo() {
        Intent intent = getIntent();
        if (intent != null) {
            String location = getIntent().getStringExtra("searchlocation");
            SLog.d("", "setIntentInfo] " + location);

            // The callback is registered before the request is made, so that the reply cannot
            // arrive before anything is listening for it.
            mFP.registerCallback(mServiceCallback);
            mFP.getLocalWeather(location, DeviceUtil.getAPILanguage(this));

            sendBroadcast(new Intent("com.sec.android.widgetapp.ap.hero.accuweather.action.START_DETAILS"));
            DetailUtils.sendGotoDetailLogging(getApplicationContext(), 262);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menus) {

        ActionBar actionBar = getActionBar();
        // Runs on every menu creation, including the early-return path, so the action bar stays
        // transparent either way.
        actionBar.setBackgroundDrawable(getDrawable(android.R.color.transparent));

        super.onCreateOptionsMenu(menus);
        // When the caller extra equals 259 the method returns false and no options menu is shown;
        // onPrepareOptionsMenu makes the same check.
        if (259 == getIntent()
                .getIntExtra("where_from_to_details", 0)) {
            // hide all menus for this caller
            SLog.d(LOG_TAG, "onCreateOptionsMenu] hide all optionsMenu");
        } else {
            if (menus != null) {
                if (menus.size() != 0) {
                    // Clearing first keeps repeated calls, for example after invalidateOptionsMenu
                    // in onRefresh, from adding a second copy of the inflated items.
                    menus.clear();
                }

                getMenuInflater().inflate(R.menu.detailmenu_actionbar, menus);
                // The shared detail menu is inflated and then these entries are removed, so only
                // the items that are not listed here stay visible.
                menus.removeItem(R.id.menu_CityList);
                menus.removeItem(R.id.menu_Report_wrong_city_name);
                menus.removeItem(R.id.menu_BroadCast);
                menus.removeItem(R.id.menu_Add);
                menus.removeItem(R.id.menu_Reorder);
                menus.removeItem(R.id.menu_Settings);
                menus.removeItem(R.id.menu_ContactUs);
                menus.removeItem(R.id.menu_Edit);
                menus.removeItem(R.id.menu_Map);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menus) {
        if (259 == getIntent()
                .getIntExtra("where_from_to_details", 0)) {
            // hide all menus for this caller
            SLog.d(LOG_TAG, "onPrepareOptionsMenu] hide all optionsMenu");
        } else {
            return super.onPrepareOptionsMenu(menus);
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SLog.d("", "onOptionsItemSelected is called, item :" + item.getTitle());
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.menu_Settings:
                Intent settingIntent = new Intent(this,
                        WeatherSettingsActivity.class);
                // 21999 is the request code that the Settings result is returned with.
                startActivityForResult(settingIntent,
                        21999);
                break;

            default:
                return super.onOptionsItemSelected(item);

        }
        return true;
    }

    private void initViews() {
        // The ViewPager from the shared layout is hidden because this screen shows only a single
        // fragment.
        findViewById(R.id.detail_layout_fragment_viewpager).setVisibility(View.GONE);

        View frameLayout = findViewById(R.id.detail_layout_fragment);
        // Bottom padding equal to the bottom bar height keeps the fragment's content from sitting
        // behind detail_layout_bottom_layout.
        frameLayout.setPadding(0, 0, 0,
                getResources().getDimensionPixelOffset(R.dimen.detail_layout_bottom_layout_height));

        // set color on NavigationBar
        DeviceUtil.setNavigationBarColor(getApplicationContext(), getWindow(), R.color.col_FAFAFA);

        LastUpdateViewDeco lastUpdateViewDeco = LastUpdateViewDeco.getInstance();
        // LastUpdateViewDeco is a shared singleton that works on views found under the decor view
        // passed to each call, so every later call here passes the same decor view.
        lastUpdateViewDeco.createView(getWindow().getDecorView(), 1);

    }

    private void initFragment() {
        Bundle bundle = new Bundle();

        // Carries mWeatherInfo as it is at this moment; data that arrives later reaches the
        // fragment through onRefresh.
        bundle.putParcelable(BixbyWeatherFragment.ARG_INFO, mWeatherInfo);

        mWeatherCogFragment = BixbyWeatherFragment.newInstance(bundle);

        int scrollBottomHeight = getResources().getDimensionPixelSize(R.dimen.detail_scroll_length);
        // Portrait snaps to 0 or to the full scroll length, whichever is closer. For example, with
        // a length of 600, a saved offset of 250 (not above 300) gives 0 and 400 gives 600;
        // landscape always gives 0.
        int currentScrollHeight = WeatherSharedPreferences.getScrollOffset(this);

        // Restore the saved scroll position in portrait, snapped to top or bottom
        if (DetailUtils.isLandscape(this) || scrollBottomHeight / 2 >= currentScrollHeight)
            mWeatherCogFragment.setScrollOffset(0);
        else
            mWeatherCogFragment.setScrollOffset(scrollBottomHeight);

        // Only the animation hooks and getScreenSettings pass anything to the activity. The scroll
        // getter always returns 0, and the remaining methods have no effect.
        mWeatherCogFragment.setCogFragmentEventListener(new BixbyWeatherFragment.ICogFragmentEventListener() {
            @Override
            public int getScrollOffset() {
                return 0;
            }

            @Override
            public void setScrollOffset(int offset) {
            }

            @Override
            public void onStartAnimation() { BixbyDetailActivity.this.startAnimation(); }

            @Override
            public void onEndAnimation() {
                mWeatherCogFragment.resumeEffect();
            }

            @Override
            public void abortAnimation() {
            }

            @Override
            public List<ScreenInfo> getScreenSettings() {
                return getDetailScreenInfos();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
            }
        });

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.detail_layout_fragment, mWeatherCogFragment);
        // Allowing state loss lets the commit go through even if the activity state has already
        // been saved, at the cost of possibly losing this transaction when state is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onServiceConnected(boolean connected) {
        super.onServiceConnected(connected);
    }

    @Override
    protected void onResume() {
        SLog.d("", "onResume");

        super.onResume();
    }

    @Override
    protected void onRefresh() {
        SLog.d("", "onRefresh");

        // Causes onCreateOptionsMenu and onPrepareOptionsMenu to run again, so the menu rules are
        // applied again after every refresh.
        invalidateOptionsMenu();

        if (mWeatherInfo != null) {
            mWeatherCogFragment.refresh(mWeatherInfo);
            LastUpdateViewDeco lastUpdateViewDeco = LastUpdateViewDeco.getInstance();
            lastUpdateViewDeco.modifyView(getWindow().getDecorView(), mWeatherInfo, mUpdateViewEventHandler);
        }
    }

    /**
     * The action bar starts fully transparent and 200 px lower, then fades and slides into place
     * over 666 ms with the SineInOut80 curve. The bottom deco view gets its own animation.
     */
    private void startAnimation() {
        Interpolator interpolator = new SineInOut80();
        // The action bar container is a framework view, so its id has to be looked up by name in
        // the android package.
        int actionbarId = getResources().getIdentifier("action_bar_container", "id", "android");
        View actionBarView = getWindow().getDecorView().findViewById(actionbarId);
        actionBarView.setAlpha(0);
        actionBarView.setTranslationY(200);
        actionBarView.animate().alpha(1).translationY(0).setInterpolator(interpolator).setDuration(666);

        LastUpdateViewDeco lastUpdateViewDeco = LastUpdateViewDeco.getInstance();
        lastUpdateViewDeco.animate(getWindow().getDecorView(), 300L, 0);
    }

    @Override
    protected void refreshCityList() {
        if (mWeatherCogFragment!=null) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // cancelRequest only hides the update progress indicator; it does not unregister
        // mServiceCallback.
        cancelRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mWeatherCogFragment != null) {
            mWeatherCogFragment = null;
        }

        // Unregisters the callback in case no reply arrived, and clears the insets listener so the
        // decor view no longer holds on to this activity.
        mFP.unregisterCallback(mServiceCallback);
        getWindow().getDecorView().setOnApplyWindowInsetsListener(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getBoolean(R.bool.support_rotation)) {
            // The fragment is told about the new configuration only when rotation is supported;
            // the padding below is recalculated every time.
            mWeatherCogFragment.onConfigurationChanged(newConfig);
        }
        // The top padding is the action bar height in portrait and 0 in landscape; for example, a
        // 56 dp action bar at density 3 gives 168 px.
        int currentPaddingTop = 0;

        if (!DetailUtils.isLandscape(this)) {
            TypedValue tv = new TypedValue();
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
                currentPaddingTop = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        View frameLayout = findViewById(R.id.detail_layout_fragment);
        // The new top padding is applied only when the current top padding is already above 0, so
        // a container that starts with no top padding never gets any.
        if (frameLayout.getPaddingTop() > 0) {
            int paddingLeft = frameLayout.getPaddingLeft();
            int paddingRight = frameLayout.getPaddingRight();
            int paddingBottom = frameLayout.getPaddingBottom();
            frameLayout.setPadding(paddingLeft, currentPaddingTop, paddingRight, paddingBottom);
        }
    }

    private Uri getCpHomeUri() {
        Uri uri = null;
        WeatherInfo info = mWeatherInfo;
        // The URL must be non-null and non-empty; in every other case null is returned.
        if (info != null && info.getUrl()!=null && !info.getUrl().isEmpty()) {
            uri = Uri.parse(info.getUrl());
            Uri.Builder builder = uri.buildUpon();
            if (DeviceUtil.isACC()) {
                // A temperature scale of 1 adds unit=c and any other value adds unit=f. For
                // example, a page URL becomes that URL with ?unit=c appended.
                builder.appendQueryParameter("unit", getSettingInfo()
                        .getTempScale() == 1 ? "c" : "f");
            }
            String partnerCode = Util.getPartnerCode();
            // The partner parameter is added only when a partner code is present, after any unit
            // parameter.
            if (!partnerCode.isEmpty()) {
                builder.appendQueryParameter("partner", partnerCode);
            }
            uri = builder.build();
        }
        return uri;
    }

    @Override
    protected void cancelRequest()
    {
        dismissProgress();
    }

    @Override
    protected void showProgress(boolean refresh)
    {
        // Nothing is shown when refresh is false.
        if (refresh) {
            LastUpdateViewDeco lastUpdateViewDeco = LastUpdateViewDeco.getInstance();
            lastUpdateViewDeco.doAction(getWindow().getDecorView(), LastUpdateViewDeco.ACTION_SHOW_UPDATE_PROGRESS);
        }
    }

    @Override
    protected void dismissProgress()
    {
        LastUpdateViewDeco lastUpdateViewDeco = LastUpdateViewDeco.getInstance();
        lastUpdateViewDeco.doAction(getWindow().getDecorView(), LastUpdateViewDeco.ACTION_HIDE_UPDATE_PROGRESS);
    }
}
