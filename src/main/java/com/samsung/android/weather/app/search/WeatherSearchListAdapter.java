/*
 * Adapter that renders SearchInfo rows as a city line and a state line, highlighting the current
 * search key inside the city name. It works on the list it was given rather than a copy, so clear
 * and addAll change the caller's list. Neither method calls notifyDataSetChanged, so the caller
 * must do that. release drops the list and the context, so the adapter is not used after it.
 */
package com.samsung.android.weather.app.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.common.utils.AppResourceUtil;
import com.samsung.android.weather.common.base.features.WeatherCscFeature;
import com.samsung.android.weather.common.base.info.SearchInfo;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.Util;
import com.samsung.android.weather.common.base.utils.VariantState;

import java.util.ArrayList;

public class WeatherSearchListAdapter extends BaseAdapter {
    private static final String LOG_TAG = "SEARCH";

    private class ViewHolder {
        TextView locationTextView;
        TextView stateTextView;
    }

    private Context mContext;
    private String mCpType;
    private String mLanguage;
    private ArrayList<SearchInfo> mSearchList;
    private String mSearchKey;
    /**
     * Resolved once in the constructor from the theme's colorPrimaryDark attribute.
     */
    private int mHighlightColor;

    public WeatherSearchListAdapter(Context context, int resoruce, ArrayList<SearchInfo> searchList) {
        super();
        mContext = context;
        mLanguage = DeviceUtil.getLanguage(mContext);
        mSearchList = searchList;
        mCpType = WeatherCscFeature.getConfigCpType();

        TypedValue tv = new TypedValue();
        mContext.getTheme().resolveAttribute(android.R.attr.colorPrimaryDark, tv, true);
        mHighlightColor = mContext.getResources().getColor(tv.resourceId, mContext.getTheme());

        SLog.d(LOG_TAG, "WeatherSearchListAdapter] " + "cpType=" + mCpType + ", lang=" + mLanguage);
    }

    public void setSearchKey(String key) {
        SLog.d(LOG_TAG, "setSearchKey] " + key);
        mSearchKey = key;
    }

    @Override
    public SearchInfo getItem(int position) {
        return mSearchList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not identify rows.
        return 0;
    }

    @Override
    public int getCount() {
        return mSearchList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;
        SearchInfo item = getItem(position);

        if (view == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The view is inflated with a null parent, so layout params from the item layout's
            // root are not applied.
            view = vi.inflate(R.layout.search_list_item_city, null);
            viewHolder = new ViewHolder();
            viewHolder.locationTextView = (TextView) view.findViewById(R.id.search_list_item_city_name);
            viewHolder.stateTextView = (TextView) view.findViewById(R.id.search_list_item_city_state);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        String cityName = item.getName();
        String stateName = item.getState();

        // The key counts as English when it is non-empty and made only of ASCII letters, digits,
        // apostrophe, period, comma, space and hyphen. For example, "New York" matches, while "São
        // Paulo" does not because of the ã.
        boolean isEnglishKey = !TextUtils.isEmpty(mSearchKey) && mSearchKey.matches("^[a-zA-Z0-9'., -]+$");

        // On theme-info variants, the key's script decides whether English or local names are
        // shown. A row with a theme code shows "country / state", e.g. "Korea / Seoul"; in the
        // non-English branch the city keeps getName(). On other variants, AppResourceUtil chooses
        // both names.
        if (VariantState.getVariant().isSupportThemeInfo()) {
            boolean isThemeMode = !TextUtils.isEmpty(item.getThemeCode());
            if (isEnglishKey) {
                cityName = item.getNameEng();
                stateName = isThemeMode ? item.getCountryEng() + " / " + item.getStateEng() : item.getStateEng();
            } else {
                stateName = isThemeMode ? item.getCountry() + " / " + item.getState() : item.getState();
            }
        } else {
            cityName = AppResourceUtil.getCityName(mContext, item);
            stateName = AppResourceUtil.getStateName(mContext, item);
        }

        CharSequence highlight = null;
        if (!TextUtils.isEmpty(mSearchKey)) {
            highlight = Util.insertHighlight(mSearchKey, cityName, mLanguage, mHighlightColor);
        }

        // A null highlight result falls back to the plain city name.
        if (highlight != null) {
            viewHolder.locationTextView.setText(highlight);
        } else {
            viewHolder.locationTextView.setText(cityName);
        }

        viewHolder.stateTextView.setText(stateName);

        SLog.d(LOG_TAG, "getView] " + cityName + " / " + stateName);
        return view;
    }

    /**
     * Empties the shared list in place; the row count updates only after the caller notifies.
     */
    public void clear() {
        if (mSearchList != null) {
            mSearchList.clear();
        }
    }

    public void addAll(ArrayList<SearchInfo> infos) {
        mSearchList.addAll(infos);
    }

    public void release() {
        if (mSearchList != null) {
            mSearchList.clear();
            mSearchList = null;
        }
        mContext = null;
    }
}
