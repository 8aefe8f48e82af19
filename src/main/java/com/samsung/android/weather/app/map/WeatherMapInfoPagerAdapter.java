/*
 * Backs a view pager of map info cards. It keeps one ordered list of BriefInfo, and each page is a
 * WeatherMapInfoPagerFragment built from one entry plus the shared callback. addAll merges new
 * data into that list and also rewrites the caller's list to match it. getItemPosition and
 * getPositionOfInfo map an existing fragment back to its entry by key, or by location for the
 * current-location entry. A page whose entry has gone is dropped with POSITION_NONE.
 */
package com.samsung.android.weather.app.map;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.samsung.android.weather.common.base.info.BriefInfo;
import com.samsung.android.weather.common.base.slog.SLog;

import java.util.ArrayList;
import java.util.Iterator;

class WeatherMapInfoPagerAdapter extends FragmentStatePagerAdapter
{
    private final static String LOG_TAG = "MAP";
    private ArrayList<BriefInfo> mBriefInfos = new ArrayList<>();
    private IWeatherMapInfoPagerListener mCallback;

    WeatherMapInfoPagerAdapter(FragmentManager fm)
    {
        super(fm);
    }

    /**
     * Entries whose key already exists come first, in the old order, carrying the new data;
     * unmatched new entries follow. Old entries with no match are dropped. For example, old keys
     * [A,B] and new [B',C] give B' in the first pass, leaving infos as [C], so the result is
     * [B',C]. The matched items are removed from infos while iterating.
     */
    void addAll(ArrayList<BriefInfo> infos)
    {
        ArrayList<BriefInfo> briefInfos = new ArrayList<>();

        for (BriefInfo oldInfo : mBriefInfos)
        {
            Iterator<BriefInfo> iterator = infos.iterator();
            while(iterator.hasNext())
            {
                BriefInfo newInfo = iterator.next();
                // 기존 데이터와 동일한 key를 가진 BreifInfo 데이터가 있다면 그 데이터 교체
                if(oldInfo.getKey().equals(newInfo.getKey())) {
                    briefInfos.add(newInfo);
                    // 기존에 저장된 데이터와 동일한 key를 가지고 있는 새로운 BreifInfo를 List에서 제거한다.
                    iterator.remove();
                    break;
                }
            }
        }

        briefInfos.addAll(infos);
        mBriefInfos.clear();
        mBriefInfos.addAll(briefInfos);

        // The caller's list is overwritten with the merged result, so it ends up in the same order
        // as the pages.
        infos.clear();
        infos.addAll(briefInfos);
        SLog.d(LOG_TAG, "addAll] " + briefInfos.size());
    }

    void setCallback(IWeatherMapInfoPagerListener callback)
    {
        mCallback = callback;
    }

    @Override
    public Fragment getItem(int position)
    {
        return WeatherMapInfoPagerFragment.newInstance(mBriefInfos.get(position), mCallback);
    }

    @Override
    public int getItemPosition(Object object)
    {
        Fragment fragment = (Fragment) object;

        // The "info" argument is the one that newInstance stores.
        BriefInfo info = fragment.getArguments().getParcelable("info");
        int position = getPositionOfInfo(info);
        if(position < 0)
        {
            return POSITION_NONE;
        }
        return position;
    }

    @Override
    public int getCount()
    {
        return mBriefInfos.size();
    }

    /**
     * If the fragment handed back has no arguments or no "info", it is destroyed and requested
     * again, so that getItem builds a fresh page from mBriefInfos. Any exception is only logged,
     * and the first fragment is returned.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        Object object;
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        object = fragment;

        if(fragment != null)
        {
            try
            {
                if(fragment.getArguments() == null || fragment.getArguments().getParcelable("info") == null)
                {
                    SLog.d(LOG_TAG, "instantiateItem] the info of fragment is null, need refresh...");
                    // fragment 초기화
                    destroyItem(container, position, object);
                    object = super.instantiateItem(container, position);
                }
            }
            catch(Exception e)
            {
                SLog.e(LOG_TAG, "" + e.getLocalizedMessage());
            }
        }

        return object;
    }

    BriefInfo getInfo(int position)
    {
        // A position at or past the end of the list gives null.
        return mBriefInfos != null && mBriefInfos.size() > position ? mBriefInfos.get(position) : null;
    }

    /**
     * Every current-location entry shares the key "cityId:current", so for those the location
     * string must also match. Other entries match by key alone. A null info or an empty key
     * returns -1 without scanning.
     */
    int getPositionOfInfo(BriefInfo diffInfo)
    {
        String diffKey = null;
        String diffLoc = null;
        int index = -1;
        if(diffInfo != null)
        {
            diffKey = diffInfo.getKey();
            diffLoc = diffInfo.getLocation();
        }

        if(!TextUtils.isEmpty(diffKey))
        {
            for(int i = 0; i < mBriefInfos.size(); ++i)
            {
                BriefInfo info = mBriefInfos.get(i);
                if("cityId:current".equals(diffKey) && "cityId:current".equals(info.getKey()))
                {
                    if (!TextUtils.isEmpty(diffLoc) && diffLoc.equals(info.getLocation()))
                    {
                        index = i;
                        break;
                    }
                }
                else if(!"cityId:current".equals(diffKey) && diffKey.equals(mBriefInfos.get(i).getKey()))
                {
                    index = i;
                    break;
                }
            }
            SLog.d(LOG_TAG, "getPositionOfInfo] return index=" + index);
        }

        return index;
    }

    /**
     * Drops the callback and the list reference.
     */
    void clear()
    {
        mCallback = null;
        mBriefInfos = null;
    }

}
