/*
 * Keeps a TabHost and a ViewPager in step. addTab adds a tab with an empty placeholder view and
 * records a matching pager item in the same order, so a tab index equals a page index. A page
 * selection moves the TabHost to the same index, and the TabHost's change listener forwards the
 * index and tag to the TabEventListener. The caller has to attach OnPageChangeListener to the
 * ViewPager itself. clear detaches the listener, removes all tabs and releases the items.
 */
package com.samsung.android.weather.app.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import com.samsung.android.weather.R;
import com.samsung.android.weather.common.base.slog.SLog;

import java.util.ArrayList;
import java.util.List;

public class WeatherSearchTabHandler {
    private static final String LOG_TAG = "SEARCH";

    /**
     * The constructor overwrites these tags with localized strings. getCurrentTab compares against
     * TAB_SEARCH, so the search tab must be added under that name.
     */
    public String TAB_SEARCH = "search";
    public String TAB_THEME = "theme";
    /**
     * These are result codes 1 and 2 returned by getCurrentTab, not TabHost indexes.
     */
    public int TAB_SEARCH_POSITION = 1;
    public int TAB_THEME_POSITION = 2;

    private Context mContext;
    private TabHost mTabHost;
    private List<WeatherSearchViewPagerItem> mItems;
    private TabEventListener mTabEventListener;

    // tab listener for TabHost
    private TabHost.OnTabChangeListener OnTabChangeListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            SLog.d(LOG_TAG, "onTabChanged] " + tabId);
            // This is the TabHost index, which matches the pager page because addTab appends to
            // both lists in order.
            int position = mTabHost.getCurrentTab();
            // notify the user tab listener
            if (mTabEventListener != null) {
                mTabEventListener.onTabSelected(position, tabId);
            }
        }
    };

    // tab listener for ViewPager
    public ViewPager.OnPageChangeListener OnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            SLog.d(LOG_TAG, "onPageSelected] " + position);
            // keep the selected tab in sync with the page
            mTabHost.setCurrentTab(position);
        }
    };

    public WeatherSearchTabHandler(Context context, TabHost tabHost) {
        mContext = context;
        mTabHost = tabHost;

        tabHost.setOnTabChangedListener(OnTabChangeListener);

        mItems = new ArrayList<>();

        TAB_SEARCH = context.getResources().getString(R.string.search_tab_cities);
        TAB_THEME = context.getResources().getString(R.string.search_tab_themes);
    }

    public void setUserTabListener(TabEventListener listener) {
        mTabEventListener = listener;
    }

    public WeatherSearchTabHandler addTab(String tabName, Fragment fragment, Class<?> cls, Bundle args) {
        // tabName serves as both the tab tag and the indicator text.
        TabHost.TabSpec spec = mTabHost.newTabSpec(tabName).setIndicator(tabName);
        // TabHost requires content for each spec; the factory supplies an empty zero-size view
        // because the pager shows the real pages.
        spec.setContent(new TabFactory(mContext));
        mTabHost.addTab(spec);

        WeatherSearchViewPagerItem viewPagerItem = new WeatherSearchViewPagerItem(tabName, cls, args);
        viewPagerItem.setFragment(fragment);
        viewPagerItem.setTitle(tabName);
        mItems.add(viewPagerItem);
        return this;
    }

    private class TabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        public TabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    public List<WeatherSearchViewPagerItem> getViewPagerItems() {
        return mItems;
    }

    public int getCurrentTab() {
        // Any other tag, including null, maps to TAB_THEME_POSITION.
        return TAB_SEARCH.equals(mTabHost.getCurrentTabTag()) ? TAB_SEARCH_POSITION : TAB_THEME_POSITION;
    }

    public void setCurrentTab(String type) {
        // type is a tab tag, that is, the name passed to addTab.
        mTabHost.setCurrentTabByTag(type);
    }

    public void clear() {
        mContext = null;
        if (mTabHost != null) {
            mTabHost.setOnTabChangedListener(null);
            mTabHost.clearAllTabs();
            mTabHost = null;
        }

        if (mItems != null) {
            for (WeatherSearchViewPagerItem viewItem : mItems) {
                viewItem.clean();
            }
            mItems.clear();
            mItems = null;
        }
        mTabEventListener = null;
    }

    public interface TabEventListener{
        void onTabSelected(int tab, String id);
    }
}
