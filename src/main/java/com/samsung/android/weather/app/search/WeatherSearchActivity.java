/*
 * Builds the add-city search screen. onCreate wires each fragment to the shared providers, flags,
 * CP type and tab handler, then registers the tabs. It then binds a ViewPager whose adapter takes
 * the handler's pager items, so tab position and page index match. Tab clicks move the pager, and
 * page swipes go back to the handler through its page-change listener. Fragments call back through
 * the ListenerToActivity methods: saveSearchInfo inserts the city, then either returns its key to
 * the caller or opens its detail screen. Back and Up first step the theme search back before
 * leaving.
 */
package com.samsung.android.weather.app.search;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.TabHost;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.common.utils.Utils;
import com.samsung.android.weather.common.activity.WeatherFragmentActivity;
import com.samsung.android.weather.common.base.features.WeatherCscFeature;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.sa.SAHelper;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.ToastUtil;
import com.samsung.android.weather.common.base.utils.VariantState;
import com.samsung.android.weather.common.broadcast.IntentUtil;

/**
 * Adds a city by search. Hosts the search tab and, where theme info is supported, the theme tab in
 * a pager kept in step with a TabHost. The picked city is stored, then handed back to the caller
 * (flags 12000, the city list) or shown in the detail screen (the others: the detail screen that
 * opened this one has finished).
 */
public class WeatherSearchActivity extends WeatherFragmentActivity
        implements WeatherSearchBaseFragment.ListenerToActivity {
    private static final String LOG_TAG = "SEARCH";

    private int mFlags;
    private TabHost mTabHost;
    private ViewPager mViewPager;
    private WeatherSearchTabHandler mTabHandler;
    private WeatherSearchPagerAdaper mPagerAdapter;
    private WeatherSearchFragment mSearchFragment;
    private WeatherSearchThemeFragment mThemeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);

        // The value is -999 when the caller gave no flags; every value but 12000, the default
        // included, makes saveSearchInfo open the detail screen.
        mFlags = getIntent().getIntExtra("flags", -999);
        SLog.d(LOG_TAG, "onCreate] flags=" + mFlags);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.search_title);

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // TabHost.setup() has to run before any tab is added to a TabHost found by id, and the tab
        // handler adds tabs next.
        mTabHost.setup();
        mTabHandler = new WeatherSearchTabHandler(this, mTabHost);

        // The tab handler must exist and mFlags must already be read before initFragment runs,
        // since it hands both to the fragment.
        mSearchFragment = WeatherSearchFragment.newInstance();
        initFragment(mSearchFragment);
        // Without theme info the search box lives in the action bar.
        if (!VariantState.getVariant().isSupportThemeInfo()) {
            // Built from the action bar's themed context so it takes the action bar's styling; the
            // search fragment is then given this box.
            SearchView searchView = new SearchView(actionBar.getThemedContext());
            searchView.setIconifiedByDefault(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(searchView);
            mSearchFragment.setSearchView(searchView);
        }
        // Added first, so the search tab is position 0 in both the TabHost and the pager.
        mTabHandler.addTab(mTabHandler.TAB_SEARCH, mSearchFragment, WeatherSearchFragment.class, null);

        if (VariantState.getVariant().isSupportThemeInfo()) {
            mThemeFragment = WeatherSearchThemeFragment.newInstance();
            initFragment(mThemeFragment);
            mTabHandler.addTab(mTabHandler.TAB_THEME, mThemeFragment, WeatherSearchThemeFragment.class, null);
        } else {
            mTabHost.getTabWidget().setVisibility(View.GONE);
        }

        // Built only after every tab is added, from the item list the handler filled, so the pages
        // line up with the tabs.
        mPagerAdapter = new WeatherSearchPagerAdaper(getSupportFragmentManager(), mTabHandler.getViewPagerItems());
        mViewPager = (ViewPager) findViewById(R.id.search_viewpager);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(mTabHandler.OnPageChangeListener);

        // Set after the tabs are added: adding the first tab selects it before any fragment has
        // its views.
        mTabHandler.setUserTabListener(new WeatherSearchTabHandler.TabEventListener() {
            @Override
            public void onTabSelected(int tab, String id) {
                SLog.d(LOG_TAG, "onTabSelected] " + tab + ", " + id);
                // The tab index doubles as the pager index.
                mViewPager.setCurrentItem(tab);
                // Only when a theme tab exists, each fragment learns whether it is the one now
                // shown: picking the theme tab passes false to the search fragment and true to the
                // theme fragment.
                if (mThemeFragment != null) {
                    boolean themeSelected = mTabHandler.TAB_THEME.equals(id);
                    mSearchFragment.onTabSelected(!themeSelected);
                    mThemeFragment.onTabSelected(themeSelected);
                }
            }
        });
    }

    /**
     * Reads mFlags and mTabHandler, so it has to be called after onCreate has set both.
     */
    private void initFragment(WeatherSearchBaseFragment fragment) {
        fragment.setProvider(mFP, mCP);
        fragment.setFlags(mFlags);
        fragment.setCpType(WeatherCscFeature.getConfigCpType());
        // One controller per tab: a controller hands a theme or recommend reply to every responder
        // it holds.
        fragment.setSearchController(new WeatherSearchDataController(mFP, mCP));
        fragment.setTabHandler(mTabHandler);
    }

    @Override
    public boolean getActivityVisibleStatus() {
        // False between onPause and onResume, so late replies can tell that the screen is not in
        // front.
        return isActivityResumed();
    }

    @Override
    public void onActionBarUpdate(int action) {
        // An action of 0 restores the default search title; any other value is used as a string
        // resource id for the title.
        getActionBar().setTitle(action == 0 ? R.string.search_title : action);
    }

    @Override
    public void actionBarUpdateNoCity() {
        // No saved city to go back to.
        getActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public void saveSearchInfo(WeatherInfo info) {
        // No city came back, so a service-unavailable toast is shown and the screen stays open.
        if (info == null) {
            ToastUtil.makeText(getApplicationContext(), R.string.message_service_not_available);
            return;
        }
        String key = info.getKey();
        SLog.d(LOG_TAG, "saveSearchInfo] key=" + key + ", flags=" + mFlags);

        int addCityResult = Utils.insertInfo(getApplicationContext(), mCP, info);
        // Only result 1 goes on; any other result leaves the screen open with no result set.
        if (1 == addCityResult) {
            SAHelper.sendNumberOfCities(this, mCP.getCityCount());
            Intent data = new Intent();
            // The caller reads the new city's key from "searchlocation".
            data.putExtra("searchlocation", key);
            setResult(RESULT_OK, data);
            if (mFlags != 12000) {
                Intent detail = IntentUtil.makeAppDetailIntent(this, key);
                // CLEAR_TOP with SINGLE_TOP brings back a detail activity already in the task and
                // hands it this intent, instead of stacking a new one. Any activities above it are
                // dropped.
                detail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(detail);
            }
            // Finishes in both branches after the result is set, so the caller gets RESULT_OK with
            // the key.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // On the theme tab, back walks PLACE > REGION > CATEGORY before leaving.
        if (mThemeFragment != null && mTabHandler.getCurrentTab() == mTabHandler.TAB_THEME_POSITION
                && mThemeFragment.getThemeStep() != WeatherSearchThemeFragment.THEME_STEP.CATEGORY) {
            mThemeFragment.backToPrevThemeStep();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up runs the same path as Back, so on the theme tab it also steps back one theme step
            // before leaving.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The location helpers start the location settings from this activity.
        mSearchFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the handler, then drops the references to it, the adapter and both fragments.
        if (mTabHandler != null) {
            mTabHandler.clear();
            mTabHandler = null;
        }
        mPagerAdapter = null;
        mSearchFragment = null;
        mThemeFragment = null;
    }
}
