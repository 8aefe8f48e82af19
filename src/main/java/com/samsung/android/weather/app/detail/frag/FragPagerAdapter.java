/*
 * Supplies a ViewPager with one weather fragment per WeatherInfo entry, creating fragments on
 * demand and batching their adds and removes in one FragmentTransaction that finishUpdate commits.
 * Because getItemPosition always answers POSITION_NONE, each setDataList call rebuilds every page.
 * setPrimaryItem moves the menu and visibility flags from the old current fragment to the new one
 * and reports the selected city to the listener. A status field makes finishUpdate animate the
 * current fragment, resume its effect after a delay, or resume it at once. The listener must be
 * set before any page is created or selected.
 */
package com.samsung.android.weather.app.detail.frag;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.slog.SLog;

import java.util.ArrayList;
import java.util.List;

public class FragPagerAdapter extends PagerAdapter {
    private static final String LOG_TAG = FragPagerAdapter.class.getSimpleName();

    /**
     * INIT is the starting value, so the first finishUpdate runs the entry animation; REFRESH is
     * set only for data arriving after that; NONE is the steady state.
     */
    private final int DATA_STATUS_NONE = 0;
    private final int DATA_STATUS_INIT = 1;
    private final int DATA_STATUS_REFRESH = 2;

    private final FragmentManager mFragmentManager;
    /**
     * Opened lazily by instantiateItem or destroyItem and shared between them until finishUpdate
     * commits it and clears it.
     */
    private FragmentTransaction mCurTransaction = null;
    /**
     * Indexed by page position; a slot is null when that page was never created or has been
     * destroyed.
     */
    private List<IWeatherInfoFragment> mFragments = new ArrayList<>();
    private IWeatherInfoFragment mCurrentPrimaryItem = null;
    private WeatherPagerManager.IWeatherFragmentEventListener mListener;
    private List<WeatherInfo> mDataList = new ArrayList<>();
    private int mDataStatus = DATA_STATUS_INIT;

    public FragPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public void setDataList(List<WeatherInfo> dataList) {
        mDataList.clear();
        mDataList.addAll(dataList);

        // Only NONE becomes REFRESH, so while the first update is still pending the entry
        // animation is kept rather than replaced by a delayed resume.
        if (mDataStatus == DATA_STATUS_NONE) {
            mDataStatus = DATA_STATUS_REFRESH;
        }

        notifyDataSetChanged();
    }

    public List<IWeatherInfoFragment> getFragments() {
        return mFragments;
    }

    public IWeatherInfoFragment getCurrentFragment() {
        return mCurrentPrimaryItem;
    }

    @Override
    public int getCount() {
        SLog.d(LOG_TAG, "FragPagerAdapter data size :" + mDataList.size());
        return mDataList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Each fragment gets its data as arguments when it is created, so every page is dropped
        // and rebuilt on a data change.
        return POSITION_NONE;
    }

    public void setWeatherFragmentEventListener(WeatherPagerManager.IWeatherFragmentEventListener listener) {
        mListener = listener;
    }

    public IWeatherInfoFragment getItem(int position) {
        SLog.d("", "FragPagerAdapter getItem :" + position);
        Bundle b = new Bundle();
        b.putInt(BaseWeatherFragment.ARG_INDEX, position);
        b.putParcelable(BaseWeatherFragment.ARG_INFO, mDataList.get(position));

        final IWeatherInfoFragment fragment = WeatherInfoFragment.newInstance(b);
        fragment.setWeatherFragmentEventListener(mListener);
        // New pages start at the listener's current scroll offset, which keeps them aligned with
        // pages already shown.
        fragment.setInitScrollOffset(mListener.getScrollOffset());

        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        final IWeatherInfoFragment fragment = getItem(position);

        // Pads with nulls so set(position) is in range; for example, size 1 and position 3 adds
        // three nulls.
        while (mFragments.size() <= position) {
            mFragments.add(null);
        }
        // Hidden until setPrimaryItem picks this page.
        fragment.setFragMenuVisibility(false);
        fragment.setFragUserVisibleHint(false);

        mFragments.set(position, fragment);

        mCurTransaction.add(container.getId(), (Fragment)fragment);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        SLog.d(LOG_TAG, "FragPagerAdapter destroyItem pos :" + position);
        Fragment fragment = (Fragment) object;

        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        // Nulled instead of removed, so the other pages keep their indices.
        mFragments.set(position, null);
        mCurTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        SLog.d(LOG_TAG, "FragPagerAdapter setPrimaryItem pos :" + position);
        IWeatherInfoFragment fragment = (IWeatherInfoFragment) object;
        // Repeated calls for the same page do nothing, so the listener hears once per page change.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setFragMenuVisibility(false);
                mCurrentPrimaryItem.setFragUserVisibleHint(false);
                mCurrentPrimaryItem.pauseEffect();
            }
            if (fragment != null) {
                SLog.d(LOG_TAG, "FragPagerAdapter setPrimaryItem resumeEffect");
                fragment.setFragMenuVisibility(true);
                fragment.setFragUserVisibleHint(true);

                mListener.onSelectCity(mDataList.get(position), true);
                mListener.onPageSelected(position);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        SLog.d(LOG_TAG, "FragPagerAdapter finishUpdate");
        if (mCurTransaction != null) {
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            // Runs the commit now instead of leaving it queued.
            mFragmentManager.executePendingTransactions();
        }

        // Expects an earlier setPrimaryItem to have set mCurrentPrimaryItem.
        if (mDataStatus == DATA_STATUS_INIT) {
            mCurrentPrimaryItem.animate();
            mDataStatus = DATA_STATUS_NONE;
        } else if (mDataStatus == DATA_STATUS_REFRESH) {
            // Status stays REFRESH for 1000 ms, so each finishUpdate in that window posts another
            // delayed resume.
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCurrentPrimaryItem.resumeEffect();
                    mDataStatus = DATA_STATUS_NONE;
                }
            }, 1000);
        } else {
            mCurrentPrimaryItem.resumeEffect();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page owns a view when that view is the fragment's root view.
        return ((Fragment)object).getView() == view;
    }
}
