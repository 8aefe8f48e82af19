/*
 * Shows the weather detail pager for the saved cities, or for the single city carried in the
 * intent when where_from_to_details is 259. onCreate reads the intent, builds the pager manager
 * and its event listener, fills the pager through onRefresh and registers a receiver for widget
 * fling broadcasts. onResume runs onRefresh again, so the city list, the selection and the
 * last-update bar are rebuilt each time the screen comes back. The listener passes pager events
 * back to the activity: a selected city is stored as last selected, and deleted cities are removed
 * before a refresh. The pager's scroll offset is saved to shared preferences in onPause and
 * restored in initFragment, and the options menu is trimmed by launch source, region and stored
 * widget mode.
 */
package com.samsung.android.weather.app.detail;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.broadcast.WeatherBroadcastActivity;
import com.samsung.android.weather.app.common.utils.Utils;
import com.samsung.android.weather.app.detail.frag.WeatherPagerManager;
import com.samsung.android.weather.app.detail.viewdeco.LastUpdateViewDeco;
import com.samsung.android.weather.app.map.WeatherMapActivity;
import com.samsung.android.weather.app.map.WeatherMapChinaActivity;
import com.samsung.android.weather.app.report.WeatherReportWrongCityActivity;
import com.samsung.android.weather.app.search.WeatherSearchActivity;
import com.samsung.android.weather.app.setting.WeatherSettingsActivity;
import com.samsung.android.weather.app.update.MarketUpdateActivity;
import com.samsung.android.weather.common.base.info.ScreenInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.preferences.WeatherSharedPreferences;
import com.samsung.android.weather.common.base.sa.SAHelper;
import com.samsung.android.weather.common.base.sa.SAUtil;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.ToastUtil;
import com.samsung.android.weather.common.base.utils.Util;
import com.samsung.android.weather.common.broadcast.IntentUtil;
import com.samsung.android.weather.common.marketupdate.WeatherMarketUpdateServiceHelper;
import com.samsung.android.weather.common.network.response.ParserUtil;
import com.samsung.android.weather.common.view.vi.SineInOut80;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import com.samsung.android.sem.SemPlatform;

public class DetailActivity extends BaseDetailActivity {
    private static final String LOG_TAG = DetailActivity.class.getSimpleName();

    /**
     * Pager event callback. It is created once in initFragment during onCreate and read by
     * onRefresh, onPause, dispatchTouchEvent and the delete menu item.
     */
    private WeatherPagerManager.IWeatherFragmentEventListener mListener;
    /**
     * Owns the pager fragments. A new one is built on each initFragment call, and it is cleared in
     * onDestroy.
     */
    private WeatherPagerManager mWeatherFragManager;

    // Adjusts the bottom margins to the navigation bar inset
    private View.OnApplyWindowInsetsListener mInsetsListener = new View.OnApplyWindowInsetsListener() {
        @Override
        public WindowInsets onApplyWindowInsets(View view, final WindowInsets insets) {
           // The bottom system inset goes to setNavigationBar. The insets are returned unconsumed,
           // so child views still receive them.
           SLog.d("insets", "system bottom : " + insets.getSystemWindowInsetBottom());
           setNavigationBar(insets.getSystemWindowInsetBottom());
           return insets;
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy. It switches the pager to the city
     * named in the broadcast's selLocation extra.
     */
    private BroadcastReceiver mWidgetFlingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                String action = intent.getAction();
                SLog.d("", "mWidgetFlingReceiver : action = " + action);
                // A broadcast with no action throws here and ends in the catch below, which only
                // logs.
                if (action.equals("com.samsung.android.weather.intent.action.CITY_CHANGED_BY_FLING")) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            String selectedLocation = intent.getStringExtra("selLocation");
                            // A missing or empty selLocation is ignored. Otherwise the city is
                            // saved as the default first, then looked up, selected in the pager,
                            // and the last-update bar is redrawn for that same info.
                            if(!TextUtils.isEmpty(selectedLocation)) {
                                Utils.setDefaultCity(getApplicationContext(), mCP, selectedLocation);
                                WeatherInfo selectedInfo = getInfo(selectedLocation);
                                mWeatherFragManager.selectCity(selectedInfo);
                                LastUpdateViewDeco.getInstance().modifyView(getWindow().getDecorView(), selectedInfo, mUpdateViewEventHandler);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                SLog.e("", ""+e.getLocalizedMessage());
            }
        }
    };

    /**
     * Runs on the main looper because it is handed to LastUpdateViewDeco.modifyView. The update
     * button refreshes the city list; the CP logo opens the selected city's provider page.
     */
    private Handler mUpdateViewEventHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The update button refreshes through refreshCityList, which passes along whether
                // the pager holds the current-location city.
                case LastUpdateViewDeco.EVENT_CLICK_UPDATE_BTN:
                    refreshCityList();
                    SAHelper.sendEventLog("200", "1004");
                    break;
                case LastUpdateViewDeco.EVENT_CLICK_CP_LOGO:
                    try{
                        // The result is null when no city is selected or the city has no URL. In
                        // that case nothing is logged or opened.
                        Uri uri = getCpHomeUri();
                        if (uri != null) {
                            SAHelper.sendEventLog("300", SAUtil.getGoToWebEvent(), "Logo", 0L);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            IntentUtil.startActivitySafe(DetailActivity.this, intent);
                        }
                    } catch (ActivityNotFoundException e) {
                        // No activity can handle the web page uri; ignore.
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The order matters here. The layout must be set before initialize, because initViews and the
     * insets listener look up its views. initialize must run before onRefresh, which uses the
     * manager and listener. runConditionRefresh comes after onRefresh, because it reads the city
     * that onRefresh selected.
     */
    public void onCreate(Bundle savedInstanceState) {
        SLog.d("", "onCreate");
        super.onCreate(savedInstanceState);
        // Orientation is unlocked only when the support_rotation resource is true. Otherwise the
        // orientation set elsewhere is left alone.
        if (getResources().getBoolean(R.bool.support_rotation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        setContentView(R.layout.detail_layout_a);
        initialize();
        onRefresh();
        runConditionRefresh();
        registerWidgetFlingReceiver();
    }

    /**
     * Gives the pager and the bottom layout a bottom margin equal to the navigation bar inset, but
     * only when checkNavigationBar reports a bar. For example, an inset of 126 px gives both views
     * a 126 px bottom margin, and 0 when semMobileKeyboardCovered returns 1.
     */
    private void setNavigationBar(int bottom) {
        if(checkNavigationBar()) {
            // This flag lets the layout extend under the navigation bar, which is why the two
            // margins below are needed to keep content above it.
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

            DeviceUtil.setNavigationBarColor(getApplicationContext(), getWindow(), R.color.col_FAFAFA);
            if(SemPlatform.semMobileKeyboardCovered(getResources().getConfiguration()) == 1) {
                bottom = 0;
            }
            SLog.d("", "NavigationBar is visible, height : " + bottom);
            FrameLayout.LayoutParams paramsFragment = (FrameLayout.LayoutParams) findViewById(R.id.detail_layout_fragment_viewpager).getLayoutParams();
            paramsFragment.setMargins(0, 0, 0, bottom);
            findViewById(R.id.detail_layout_fragment_viewpager).setLayoutParams(paramsFragment);

            FrameLayout.LayoutParams paramsBottom = (FrameLayout.LayoutParams) findViewById(R.id.detail_layout_bottom_layout).getLayoutParams();
            paramsBottom.setMargins(0, 0, 0, bottom);
            findViewById(R.id.detail_layout_bottom_layout).setLayoutParams(paramsBottom);

        }
    }

    /**
     * Returns false in desktop mode. Otherwise it reads the framework boolean
     * config_showNavigationBar by name, and a lookup that returns id 0 (not found) also gives
     * false.
     */
    private boolean checkNavigationBar() {
        boolean hasNavigationBar = false;
        if(!DeviceUtil.isDesktopMode(this)) {
            Resources resources = getResources();
            int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
            if (id > 0) {
                hasNavigationBar = resources.getBoolean(id);
            }
        }
        return hasNavigationBar;
    }

    /**
     * Intent data is handled before the views are built. The insets listener is attached last,
     * because setNavigationBar looks up views that exist only after initViews.
     */
    private void initialize() {
        setIntentInfo();
        initViews();

        getWindow().getDecorView().setOnApplyWindowInsetsListener(mInsetsListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch stops a running pager animation before the event is dispatched.
        mListener.abortAnimation();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void setIntentInfo() {
        String searchLocation;

        WeatherInfo item = null;
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        int where_from = intent.getIntExtra("where_from_to_details", 0);
        // Each launch resets the widget mode to 4002. It is then overridden to 4005 or 4006 only
        // for where_from 260 or 263, so a value left from an earlier launch does not carry over.
        WeatherSharedPreferences.setWidgetMode(this, 4002);
        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Active notifications are scanned, and notification 4906 is cancelled only if it is
        // showing. The loop stops at the first match.
        StatusBarNotification[] sbns = nm.getActiveNotifications();
        for(StatusBarNotification sb : sbns) {
            if(4906 == sb.getId()) {
                nm.cancel(4906);
                break;
            }
        }
        if (260 == where_from) {
            WeatherSharedPreferences.setWidgetMode(getApplicationContext(), 4005);
        } else if (263 == where_from) {
            WeatherSharedPreferences.setWidgetMode(getApplicationContext(), 4006);
        }

        DetailUtils.sendGotoDetailLogging(getApplicationContext(), where_from);

        // Launches other than 259 select the city named by the searchlocation extra. onRefresh
        // later falls back to the first city when getLastSelectedInfo returns null.
        if (where_from != 259) {
            searchLocation = intent.getStringExtra("searchlocation");

            SLog.d("", "setIntentInfo] "+searchLocation);

            item = getInfo(searchLocation);
            setLastSelectedInfo(item);

            sendBroadcast(new Intent("com.sec.android.widgetapp.ap.hero.accuweather.action.START_DETAILS"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Transparent action bar background
        getActionBar().setBackgroundDrawable(getDrawable(android.R.color.transparent));

        super.onCreateOptionsMenu(menu);

        // Launched from the cog view (259): show no options menu
        int where_from = getIntent().getIntExtra("where_from_to_details", 0);
        if (where_from == 259) {
            SLog.d(LOG_TAG, "onCreateOptionsMenu] hide all optionsMenu");
            return false;
        }

        // Any existing items are cleared before inflating, so a repeated call does not add a
        // second copy of the menu.
        if (menu == null) {
            return false;
        }
        if (menu.size() != 0) {
            menu.clear();
        }
        getMenuInflater().inflate(R.menu.detailmenu_actionbar, menu);
        // Broadcast, Edit and Map are always removed here. Report wrong city is removed on CMA and
        // retitled on KOR or WCN, and Reorder is removed on tablets.
        menu.removeItem(R.id.menu_BroadCast);
        if (DeviceUtil.isCMA()) {
            menu.removeItem(R.id.menu_Report_wrong_city_name);
        } else if (DeviceUtil.isKOR() || DeviceUtil.isWCN()) {
            MenuItem item = menu.findItem(R.id.menu_Report_wrong_city_name);
            item.setTitle(R.string.Report_wrong_city_name_text_chn);
        }
        if (DeviceUtil.isTablet()){
            menu.removeItem(R.id.menu_Reorder);
        }
        menu.removeItem(R.id.menu_Edit);
        menu.removeItem(R.id.menu_Map);

        return true;
    }

    /**
     * Runs before each display of the menu and after invalidateOptionsMenu, which onRefresh calls.
     * Items removed here therefore track the current widget mode and selection.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        int where_from = getIntent().getIntExtra("where_from_to_details", 0);
        if (where_from == 259) {
            SLog.d(LOG_TAG, "onPrepareOptionsMenu] hide all optionsMenu");
            return false;
        }

        // Widget mode 4001 drops four entries. Modes 4005 and 4006 drop the same four plus
        // Reorder, Settings and Contact us.
        if (WeatherSharedPreferences.getWIdgetMode(this) == 4001) {
            menu.removeItem(R.id.menu_CityList);
            menu.removeItem(R.id.menu_Report_wrong_city_name);
            menu.removeItem(R.id.menu_BroadCast);
            menu.removeItem(R.id.menu_Add);
        } else if (WeatherSharedPreferences.getWIdgetMode(this) == 4005
                || WeatherSharedPreferences.getWIdgetMode(this) == 4006) {
            menu.removeItem(R.id.menu_CityList);
            menu.removeItem(R.id.menu_Report_wrong_city_name);
            menu.removeItem(R.id.menu_BroadCast);
            menu.removeItem(R.id.menu_Add);
            menu.removeItem(R.id.menu_Reorder);
            menu.removeItem(R.id.menu_Settings);
            menu.removeItem(R.id.menu_ContactUs);
        }

        MenuItem cityListItem = menu.findItem(R.id.menu_CityList);
        if (cityListItem != null) {
            cityListItem.setTitle(DetailUtils.getCityListTitle());
        }

        MenuItem menuDelete = menu.findItem(R.id.menu_Delete);
        if(menuDelete != null && mWeatherFragManager != null) {
            // Delete is hidden while the current-location city is selected, so that city cannot be
            // removed from this screen.
            menuDelete.setVisible(!mWeatherFragManager.isCurrentCitySelected());
        }

        if(!Utils.checkContacUsPackege(getApplicationContext())) {
            menu.removeItem(R.id.menu_ContactUs);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns true for every item handled here. Unknown ids go to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        SLog.d("", "onOptionsItemSelected is called, item :" + item.getTitle());

        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            break;

        case R.id.menu_Delete:
            // Delete wraps the selected city in a one-element list and routes it through the
            // listener. The listener's onDeleteCities override ends in deleteCity. The event log
            // is sent even when the manager is null.
            List<WeatherInfo> deleteItems = new ArrayList<WeatherInfo>();
            if (mWeatherFragManager != null) {
                deleteItems.add(mWeatherFragManager.getSelectedCity());
                mListener.onDeleteCities(deleteItems);
            }
            SAHelper.sendEventLog("200", "2010", "Delete", 1L);
            break;

        case R.id.menu_CityList:
            startActivity(new Intent(this, CityListActivity.class));
            break;

        case R.id.menu_Add:
            startSearch();
            break;

        case R.id.menu_Reorder:
            startActivity(new Intent(this, DetailReorderPopup.class));
            break;

        case R.id.menu_Map:
            runMap();
            break;

        case R.id.menu_BroadCast: {
            Intent intent = new Intent(this, WeatherBroadcastActivity.class);
            startActivity(intent);
            break;
        }

        case R.id.menu_Settings:
            final Intent settingsIntent = new Intent(this, WeatherSettingsActivity.class);
            startActivityForResult(settingsIntent, 21999);
            break;

        case R.id.menu_Report_wrong_city_name:
            // Global builds open the report page in a browser, and KOR, WCN and JPN builds open
            // the in-app report screen. Other regions do nothing.
            if(DeviceUtil.isGlobal()) {
                Uri uri = getWrongCityReportUri();
                SLog.d("", "Report Wrong City Name : " + uri.toString());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                IntentUtil.startActivitySafe(this, intent);
            } else if(DeviceUtil.isKOR() || DeviceUtil.isWCN() || DeviceUtil.isJPN()) {
                Intent intent = new Intent(DetailActivity.this, WeatherReportWrongCityActivity.class);
                startActivity(intent);
            }
            break;

        case R.id.menu_ContactUs:
            Utils.launchContactUs(this);
            SAHelper.sendEventLog("200", "2013");
            break;

        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The last-update bar is created on the decor view before the pager, because the listener and
     * onRefresh redraw it through modifyView.
     */
    private void initViews() {
        LastUpdateViewDeco.getInstance().createView(getWindow().getDecorView(), 1);
        DeviceUtil.setNavigationBarColor(getApplicationContext(), getWindow(), R.color.col_FAFAFA);
        initFragment();
    }

    /**
     * A new pager manager is built on each call, but the listener is created only when none
     * exists. That listener is an inner instance of the manager's AbsWeatherFragmentEvent.
     */
    private void initFragment() {
        mWeatherFragManager = new WeatherPagerManager(getFragmentManager());
        if (mListener == null) {
            mListener = Objects.requireNonNull(mWeatherFragManager).new AbsWeatherFragmentEvent() {
                @Override
                public void onSelectCity(WeatherInfo info, boolean smoothScroll) {
                    super.onSelectCity(info, smoothScroll);
                    // The selection is stored before the bar is redrawn, so the next onRefresh
                    // reselects this city through getLastSelectedInfo.
                    setLastSelectedInfo(info);
                    LastUpdateViewDeco.getInstance().modifyView(getWindow().getDecorView(), info, mUpdateViewEventHandler);
                }

                @Override
                public void onDeleteCities(List<WeatherInfo> delCities) {
                    super.onDeleteCities(delCities);
                    // getNextSelectedInfo is evaluated before deleteCity runs, so it still sees
                    // the cities that are about to be deleted.
                    deleteCity(delCities, getNextSelectedInfo(delCities));
                }

                @Override
                public void onStartAnimation() {
                    Interpolator interpolator = new SineInOut80();
                    // The action bar container is found by its framework id name. It starts
                    // transparent and 200 px lower, then slides into place over 666 ms with the
                    // SineInOut80 curve while the last-update bar animates too.
                    int id = getResources().getIdentifier("action_bar_container", "id", "android");
                    View actionBar = getWindow().getDecorView().findViewById(id);
                    actionBar.setAlpha(0);
                    actionBar.setTranslationY(200);
                    actionBar.animate().alpha(1.0f).translationY(0).setInterpolator(interpolator).setDuration(666);
                    LastUpdateViewDeco.getInstance().animate(getWindow().getDecorView(), 300L, 0);
                }
            };
        }
        // Restores the scroll offset saved in onPause by snapping it to fully scrolled or to zero.
        // For example, with a scroll length of 400, a saved 250 becomes 400 and a saved 150
        // becomes 0. Landscape always starts at 0.
        int scroll_length = getResources().getDimensionPixelSize(R.dimen.detail_scroll_length);
        int scrollOffset = WeatherSharedPreferences.getScrollOffset(this);
        if(!DetailUtils.isLandscape(this) && (scroll_length / 2) < scrollOffset) {
            mListener.setScrollOffset(scroll_length);
        } else {
            mListener.setScrollOffset(0);
        }
        mWeatherFragManager.addFragment((FrameLayout) findViewById(R.id.detail_layout_fragment),
                mListener);
    }

    @Override
    protected void onServiceConnected(final boolean isRebind) {
        super.onServiceConnected(isRebind);
        runConditionRefresh();
        if (!isRebind) {
            checkMarketUpdate();
        }
    }

    /**
     * Asks the store for newer versions of this app and the daemon; those found are offered on
     * the update screen. The helper empties its list after onCheckDone, so it is copied.
     */
    private void checkMarketUpdate() {
        WeatherMarketUpdateServiceHelper helper = new WeatherMarketUpdateServiceHelper(this);
        // The store is queried only when isNeedToCheckUpdate allows it. An empty result opens
        // nothing.
        if (helper.isNeedToCheckUpdate(this, false)) {
            helper.checkUpdateVersion(new ArrayList<>(Arrays.asList(getPackageName(), "com.sec.android.daemonapp")),
                    updateDataList -> {
                        if (!updateDataList.isEmpty()) {
                            startActivity(new Intent(this, MarketUpdateActivity.class)
                                    .putParcelableArrayListExtra("update_list", new ArrayList<>(updateDataList)));
                        }
                    });
        }
    }

    @Override
    protected void onResume() {
        SLog.d("", "onResume");

        super.onResume();
        // onCreate already calls onRefresh, so on first launch the pager is filled twice: once
        // from onCreate and again here.
        onRefresh();
    }

    @Override
    protected void onRefresh() {
         SLog.d("", "onRefresh");

        // Invalidating the menu makes onPrepareOptionsMenu reapply widget-mode removals and Delete
        // visibility for the new selection.
        invalidateOptionsMenu();

        WeatherInfo selectedInfo = null;
        WeatherInfo cogViewInfo = null;
        List<WeatherInfo> cityList = null;
        int where_from = getIntent().getIntExtra("where_from_to_details", 0);
        if (259 == where_from) {
            cogViewInfo = getIntent().getParcelableExtra("display_weatherinfo");
            // If the 259 launch carries no display_weatherinfo, cityList stays null and the
            // empty-list branch below handles it.
            if (cogViewInfo != null) {
                ParserUtil.sievedWeatherInfo(cogViewInfo);
                selectedInfo = cogViewInfo;
                cityList = new ArrayList<>();
                cityList.add(selectedInfo);
            }
        } else {
            cityList = getInfo();
        }

        if (cityList != null && cityList.size() > 0) {
            if (259 == where_from) {
                selectedInfo = cogViewInfo;
            } else {
                selectedInfo = getLastSelectedInfo();
                if (selectedInfo == null) {
                    selectedInfo = cityList.get(0);
                    setLastSelectedInfo(selectedInfo);
                }
            }

            int scroll_length = getResources().getDimensionPixelSize(R.dimen.detail_scroll_length);
            int scrollOffset = mListener.getScrollOffset();
            // Snaps a partly scrolled pager to an end. With a scroll length of 400, offsets 1 to
            // 199 become 0 and 200 to 399 become 400. Offsets of 0 or at least 400 are left as
            // they are.
            if(scrollOffset > 0 && scrollOffset < (scroll_length / 2)) {
                mListener.setScrollOffset(0);
            } else if((scroll_length / 2) <= scrollOffset && scrollOffset < (scroll_length)) {
                mListener.setScrollOffset(scroll_length);
            }

            List<ScreenInfo> infos = getDetailScreenInfos();
            SLog.d("", " setScreenInfos infos :" + infos.size());
            // Screen infos, then the city list, then the selection are pushed in that order, so
            // selectCity picks from the list just set.
            mWeatherFragManager.setScreenInfos(infos);
            mWeatherFragManager.setCityList(cityList);
            mWeatherFragManager.selectCity(selectedInfo);
            // A 259 launch passes null instead of the city to the last-update bar.
            LastUpdateViewDeco.getInstance().modifyView(getWindow().getDecorView(), 259 == where_from ? null: selectedInfo, mUpdateViewEventHandler);
        } else {

            // In widget modes 4001, 4005 and 4006, having no city just closes the screen. Other
            // modes open search before finishing.
            if (WeatherSharedPreferences.getWIdgetMode(getApplicationContext()) == 4001
                    || WeatherSharedPreferences.getWIdgetMode(this) == 4005
                    || WeatherSharedPreferences.getWIdgetMode(this) == 4006) {
                finish();
                return;
            }

            final Intent intentAdd = new Intent(this, WeatherSearchActivity.class);
            intentAdd.putExtra("flags", 11999);
            intentAdd.putExtra("flags", 1999);
            intentAdd.putExtra("fromDetail", true);
            intentAdd.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The search screen is started with fromDetail set, and this activity finishes right
            // after, so it is not left behind with an empty pager.
            startActivityForResult(intentAdd, 30999);
            finish();
        }
    }

    private void registerWidgetFlingReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.android.weather.intent.action.CITY_CHANGED_BY_FLING");
        // The not-exported flag is passed only on API 33 and above, so apps other than this one
        // cannot deliver the fling action there. Older releases use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mWidgetFlingReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mWidgetFlingReceiver, filter);
        }
    }

    private void unregisterWidgetFlingReceiver() {
        try {
            // Failures are swallowed, so onDestroy does not crash when the receiver was never
            // registered.
            unregisterReceiver(mWidgetFlingReceiver);
        } catch(Exception ignor) {}
    }

    /**
     * Refreshes only when both the manager and mFP exist and the launch is not 259. It also needs
     * a selected city whose update time, passed as a string, satisfies
     * Utils.checkRefreshCondition.
     */
    private void runConditionRefresh() {
        if (mWeatherFragManager != null && mFP != null) {
            int where_from = getIntent().getIntExtra("where_from_to_details", 0);
            if (259 != where_from) {
                WeatherInfo selCity = mWeatherFragManager.getSelectedCity();
                if (selCity != null && Utils.checkRefreshCondition(""+selCity.getUpdateTime())) {
                    refreshCityList();
                }
            }
        }
    }

    @Override
    protected void refreshCityList() {
        // Nothing is refreshed before the manager exists. Otherwise the request says whether the
        // current-location city is in the list.
        if(mWeatherFragManager != null) {
            refreshCityList(mWeatherFragManager.hasCurrentLocation());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the update progress. The scroll offset is then saved for initFragment to restore
        // on the next creation.
        cancelRequest();
        if(mListener != null) {
            WeatherSharedPreferences.setScrollOffset(this, mListener.getScrollOffset());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(mWeatherFragManager != null) {
            // The manager is cleared and the receiver released. The app default city is reset to
            // an empty string, and the insets listener set in initialize is removed.
            mWeatherFragManager.clear();
        }
        unregisterWidgetFlingReceiver();
        Utils.setAppDefaultCity(getApplicationContext(), "");

        getWindow().getDecorView().setOnApplyWindowInsetsListener(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The pager gets the new configuration only when rotation is supported. The action bar
        // height is resolved in portrait and is 0 in landscape, and either value is passed on.
        if(getResources().getBoolean(R.bool.support_rotation)) {
            mWeatherFragManager.onConfigurationChanged(newConfig);
        }

        int actionBarSize = 0;
        if(!DetailUtils.isLandscape(this)) {
            TypedValue tv = new TypedValue();
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                actionBarSize = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            }
        }

        mWeatherFragManager.onActionBarSizeChanged(actionBarSize);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isPressed = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_SEARCH:
            startSearch();
            isPressed = true;
            break;
        default:
            if (event.isCtrlPressed()) {
                switch (keyCode) {
                case KeyEvent.KEYCODE_F:
                    startSearch();
                    isPressed = true;
                default:
                    break;
                }
            }
            break;
        }
        return isPressed ? true : super.onKeyUp(keyCode, event);
    }

    @Override
    protected void cancelRequest() {
        // Here cancelling only hides the update progress in the last-update bar.
        dismissProgress();
    }

    @Override
    protected void showProgress(boolean isForecasting) {
        // Progress is shown only for forecasting requests. dismissProgress hides it in all cases.
        if(isForecasting) {
            LastUpdateViewDeco.getInstance().doAction(getWindow().getDecorView(), LastUpdateViewDeco.ACTION_SHOW_UPDATE_PROGRESS);
        }
    }

    @Override
    protected void dismissProgress() {
        LastUpdateViewDeco.getInstance().doAction(getWindow().getDecorView(), LastUpdateViewDeco.ACTION_HIDE_UPDATE_PROGRESS);
    }

    private void startSearch() {
        // Opens the map screen, using the China variant on CMA or WCN builds. The selected city's
        // key goes in selLocation when a city is selected. The flags extra and the request code
        // are both 52100.
        final Intent intentAdd = new Intent(this, !DeviceUtil.isCMA() && !DeviceUtil.isWCN() ? WeatherMapActivity.class : WeatherMapChinaActivity.class);
        intentAdd.putExtra("flags", 52100);
        intentAdd.putExtra("fromDetail", true);
        intentAdd.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        WeatherInfo selected = mWeatherFragManager.getSelectedCity();
        if (selected != null) {
            intentAdd.putExtra("selLocation", selected.getKey());
        }
        startActivityForResult(intentAdd, 52100);
    }

    /**
     * Builds the provider page from the selected city's URL. ACC builds add unit=c when the
     * temperature scale is 1 and unit=f otherwise, and a non-empty partner code is added as
     * partner. For example, scale 1 with partner code P gives the URL plus ?unit=c&partner=P.
     */
    private Uri getCpHomeUri() {
        Uri uri = null;

        WeatherInfo current = mWeatherFragManager.getSelectedCity();
        if (current != null && current.getUrl() != null && !current.getUrl().isEmpty()) {
            Uri parseUri = Uri.parse(current.getUrl());
            Uri.Builder builder = parseUri.buildUpon();
            if (DeviceUtil.isACC()) {
                builder.appendQueryParameter("unit", getSettingInfo().getTempScale() == 1 ? "c" : "f");
            }
            final String partCode = Util.getPartnerCode();
            if (!partCode.isEmpty()) {
                builder.appendQueryParameter("partner", partCode);
            }
            uri = builder.build();
        }
        return uri;
    }

    private Uri getWrongCityReportUri() {
        Uri uri = null;
        // TWC uses a fixed feedback address. ACC builds one from the encoded API language, the
        // model name and the app version. Any other provider gets null.
        if (DeviceUtil.isTWC()) {
            uri = Uri.parse("https://samsungfeedback.weather.com");
        } else if (DeviceUtil.isACC()) {
            String apiLanguage =  Uri.encode(DeviceUtil.getAPILanguage(this));
            String model = DeviceUtil.replaceModelName(Build.MODEL);
            String appVersion = null;
            try {
                appVersion = getPackageManager().getPackageInfo("com.samsung.android.weather",
                        PackageManager.GET_META_DATA).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                SLog.e("", ""+e.getLocalizedMessage());
            }
            // If the package lookup failed, appVersion is null and %s writes the text null into
            // the version parameter.
            String parsingUri = String.format("https://feedback.accuweather.com/?language=%s&device=samsung_%s&version=widget_%s",
                    apiLanguage, model, appVersion);
            uri = Uri.parse(parsingUri);
        }
        return uri;
    }

    /**
     * An empty list does nothing. The next selection is stored only when deleteInfo does not
     * return -99, and onRefresh then rebuilds the pager either way.
     */
    private void deleteCity(List<WeatherInfo> deletedCityList, WeatherInfo nextSelectedInfo) {
        SLog.d("", "Delete city");

        if (!deletedCityList.isEmpty()) {
            if(-99 != deleteInfo(deletedCityList)) {
                setLastSelectedInfo(nextSelectedInfo);
            }

            onRefresh();
        }
    }

    private void runMap() {
        // Widget modes 4001, 4005 and 4006 never open the map. Without a network connection, a
        // toast is shown instead.
        if (WeatherSharedPreferences.getWIdgetMode(this) == 4001
                || WeatherSharedPreferences.getWIdgetMode(this) == 4005
                || WeatherSharedPreferences.getWIdgetMode(this) == 4006) {
            return;
        }

        if (DeviceUtil.checkNetworkConnected(this) == false) {
            // Show a message when internet connection is unavailable.
            ToastUtil.makeText(this, R.string.message_network_unavailable);
            return;
        }

        // Update progress is dismissed before the map activity starts. The temperature scale,
        // launcher 302 and flags 52100 are passed along with it.
        cancelRequest();

        Intent i = new Intent(this, !DeviceUtil.isCMA() &&
                !DeviceUtil.isWCN() ? WeatherMapActivity.class : WeatherMapChinaActivity.class);
        i.putExtra("tempscale", getSettingInfo().getTempScale());
        i.putExtra("launcher", 302);
        i.putExtra("flags", 52100);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(i, 52100);
    }
}
