/*
 * List adapter for the city list, with each row drawn by a supplied view decorator and switched
 * between normal and delete mode. Items are cast to WeatherInfo wherever ids are needed, and the
 * key's hash serves as the stable id in both getItemId and getCheckedItemById. removeItem,
 * removeItems and changeOrder edit the held list, but only changeOrder notifies observers itself.
 */
package com.samsung.android.weather.app.detail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.detail.viewdeco.IWeatherViewDeco;
import com.samsung.android.weather.app.detail.viewdeco.WeatherCityListViewDeco;
import com.samsung.android.weather.common.base.info.WeatherInfo;

import java.util.ArrayList;
import java.util.List;

public class CityListAdapter<E> extends BaseAdapter {
    private Context mContext = null;
    private List<E> mList = new ArrayList<E>();
    private IWeatherViewDeco<E> mViewDeco;
    private boolean mIsRemoveMode;

    public CityListAdapter(Context context, IWeatherViewDeco<E> viewDeco) {
        this.mContext = context;
        this.mViewDeco = viewDeco;
    }

    /**
     * A non-null list is kept by reference, not copied, so later edits here show in the caller's
     * list; null empties the current list instead.
     */
    public void setDataList(List<E> list) {

        if (list == null)
            mList.clear();
        else
            mList = list;
    }

    public List<E> getDataList() {

        return mList;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public E getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Assumes every item is a WeatherInfo; two keys with equal hashes get the same id.
        return ((WeatherInfo) getItem(position)).getKey().hashCode();
    }

    /**
     * An item is added once for each id in the array that matches its key hash, so duplicate ids
     * add it more than once.
     */
    public List<E> getCheckedItemById(long[] id) {
        List<E> checkedItemsList = new ArrayList<E>();

        for (E weatherInfo : mList) {
            for (long itemId : id) {
                if (itemId == ((WeatherInfo) weatherInfo).getKey().hashCode()) {
                    checkedItemsList.add(weatherInfo);
                }
            }
        }
        return checkedItemsList;
    }

    public void setIsRemoveMode(boolean isRemoveMode) {
        mIsRemoveMode = isRemoveMode;
    }

    public void removeItem(int position) {
        if (position < getCount())
            mList.remove(position);
    }

    public void removeItems(List<WeatherInfo> removeInfos) {
        mList.removeAll(removeInfos);
    }

    /**
     * Example: with A, B, C, moving 0 to 2 removes A to leave B, C, then inserts at min(2, 2),
     * giving B, C, A.
     */
    public void changeOrder(int startPos, int destPos) {
        if (Math.max(startPos, destPos) <= getCount()) {
            E draggedObj = getItem(startPos);
            removeItem(startPos);
            mList.add(Math.min(destPos, mList.size()), draggedObj);

            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // New rows are inflated and set up once; recycled rows skip this but are still refilled
        // and get delete mode set again, since a reused view may hold another row's state.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.detail_citylist_item, null);
            mViewDeco.createView(view, 1);
        }
        mViewDeco.modifyView(view, mList.get(position), null);

        if (mIsRemoveMode) {
            mViewDeco.doAction(view, WeatherCityListViewDeco.ACTION_DELETE_MODE_ON);
        } else {
            mViewDeco.doAction(view, WeatherCityListViewDeco.ACTION_DELETE_MODE_OFF);
        }

        return view;
    }

    /**
     * The adapter must not be used after this, because getCount would then dereference a null
     * list.
     */
    public void clear() {
        if (mList != null) {
            mList.clear();
            mList = null;
        }
        mContext = null;
    }
}
