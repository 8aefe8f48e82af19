/*
 * Feeds a list of WeatherSearchViewPagerItem to a ViewPager, mapping each position to that item's
 * fragment and title. A null list reads as zero pages. clear cleans every item, empties the list
 * it was given and drops it, so afterwards the adapter reports no pages.
 */
package com.samsung.android.weather.app.search;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class WeatherSearchPagerAdaper extends FragmentPagerAdapter{
    private List<WeatherSearchViewPagerItem> mViewPagerItem;

    public WeatherSearchPagerAdaper(FragmentManager fm, List<WeatherSearchViewPagerItem> items) {
        super(fm);
        this.mViewPagerItem = items;
    }

    @Override
    public Fragment getItem(int position) {
        // The position must be within the list, or get throws IndexOutOfBoundsException.
        return mViewPagerItem == null ? null : mViewPagerItem.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return mViewPagerItem == null ? 0 : mViewPagerItem.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mViewPagerItem == null ? null : mViewPagerItem.get(position).getTitle();
    }

    public void clear() {
        if (mViewPagerItem != null) {
            for (WeatherSearchViewPagerItem viewItem : mViewPagerItem) {
                viewItem.clean();
            }
            mViewPagerItem.clear();
            mViewPagerItem = null;
        }
    }
}
