package com.samsung.android.weather.app.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * One page of the search screen's pager: the tab name, the fragment class and arguments it was
 * added with, the fragment itself and the title shown for it.
 */
public class WeatherSearchViewPagerItem {
    private String mTabName;
    private Class<?> mClass;
    private Bundle mArgs;
    private Fragment mFragment;
    private String mTitle;

    public WeatherSearchViewPagerItem(String tabName, Class<?> cls, Bundle args) {
        mTabName = tabName;
        mClass = cls;
        mArgs = args;
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    public Fragment getFragment() {
        return mFragment;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public void clean() {
        mFragment = null;
        mArgs = null;
        mClass = null;
    }
}
