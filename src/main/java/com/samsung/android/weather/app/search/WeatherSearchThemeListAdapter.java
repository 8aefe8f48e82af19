/*
 * Feeds a list of ThemeInfo entries to a list view, one row each, with the row's text picked by
 * the current step (category, region or place) and by whether the device language check for "ko"
 * passed. The owner sets the step and, optionally, a listener; the listener's isItemChecked answer
 * decides whether a row shows its progress bar. Rows are inflated once and then reused through a
 * ViewHolder stored as the view's tag. The constructor keeps the caller's list itself rather than
 * a copy, so addAll and clear also change that list, and release drops the list, context and
 * listener.
 */
package com.samsung.android.weather.app.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.samsung.android.weather.R;
import com.samsung.android.weather.common.base.info.ThemeInfo;
import com.samsung.android.weather.common.base.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class WeatherSearchThemeListAdapter extends BaseAdapter {
    private static final String LOG_TAG = "SEARCH";
    /**
     * Set in the constructor from DeviceUtil.checkLanguage with "ko"; when true the Korean getters
     * of ThemeInfo are used, otherwise the Eng getters.
     */
    private boolean isKorean = true;

    /**
     * Compared against THEME_STEP step values in getView; it stays 0 until setThemeStep is called,
     * and any value other than the CATEGORY or REGION step falls through to place names.
     */
    private int mThemeStep;
    private Context mContext;
    private ArrayList<ThemeInfo> mThemeList;
    private SearchThemeListener mSearchThemeListener;

    /**
     * Caches the three child views looked up once per inflated row, so reused rows skip
     * findViewById.
     */
    class ViewHolder {
        TextView themeName;
        RadioButton checkButton;
        ProgressBar progressBar;
    }

    public interface SearchThemeListener {
        boolean isItemChecked(int position);
    }

    /**
     * The list must really be an ArrayList, or the cast fails with ClassCastException; the
     * resource argument is not read.
     */
    public WeatherSearchThemeListAdapter(Context context, int resource, List<ThemeInfo> objects) {
        mContext = context;
        isKorean = DeviceUtil.checkLanguage(context, "ko");
        mThemeList = (ArrayList<ThemeInfo>)objects;
    }

    public void setSearchThemeListener(SearchThemeListener listener) {
        mSearchThemeListener = listener;
    }

    public void setThemeStep(int step) {
        // Takes effect the next time rows are bound through getView.
        mThemeStep = step;
    }

    @Override
    public int getCount() {
        // After release the list is null, so the adapter reports zero rows instead of failing.
        return mThemeList != null ? mThemeList.size() : 0;
    }

    @Override
    public ThemeInfo getItem(int position) {
        return mThemeList != null ? mThemeList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;
        ThemeInfo info = getItem(position);
        // Stays empty when getItem returns null, giving a blank row; with the REGION step and
        // isKorean false, for example, the text becomes getRegionEng().
        String themeName = "";
        if (info != null) {
            if (this.mThemeStep == WeatherSearchThemeFragment.THEME_STEP.CATEGORY.getStep()) {
                if (isKorean) {
                    themeName = info.getCategory();
                } else {
                    themeName = info.getCategoryEng();
                }
            } else if (this.mThemeStep == WeatherSearchThemeFragment.THEME_STEP.REGION.getStep()) {
                if (isKorean) {
                    themeName = info.getRegion();
                } else {
                    themeName = info.getRegionEng();
                }
            } else {
                if (isKorean) {
                    themeName = info.getPlace();
                } else {
                    themeName = info.getPlaceEng();
                }
            }
        }

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A null parent means the inflated row is not attached and carries no parent layout
            // params.
            row = inflater.inflate(R.layout.search_list_item_theme, null);

            holder = new ViewHolder();
            holder.themeName = (TextView) row.findViewById(R.id.search_list_item_theme_name);
            holder.checkButton = (RadioButton) row.findViewById(R.id.search_list_item_theme_radio);
            holder.progressBar = (ProgressBar) row.findViewById(R.id.search_list_item_theme_progress);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        holder.themeName.setText(themeName);

        // With no listener set, every row counts as unchecked and its progress bar is gone.
        boolean isCheck = false;
        if (this.mSearchThemeListener != null) {
            isCheck = this.mSearchThemeListener.isItemChecked(position);
        }

        if (isCheck) {
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
        }

        // findViewById returns null when the layout lacks this id, so the guard skips the radio
        // handling; in both branches the button ends up hidden, and only the PLACE step copies the
        // checked state onto it.
        if (holder.checkButton != null) {
            if (mThemeStep == WeatherSearchThemeFragment.THEME_STEP.PLACE.getStep()) {
                if (isCheck) {
                    holder.checkButton.setChecked(true);
                } else {
                    holder.checkButton.setChecked(false);
                }
                holder.checkButton.setVisibility(View.GONE);
            } else {
                holder.checkButton.setChecked(false);
                holder.checkButton.setVisibility(View.GONE);
            }
        }

        return row;
    }

    public void addAll(ArrayList<ThemeInfo> infos) {
        // Appends to the shared list, so it needs a non-null list, which no longer holds after
        // release.
        mThemeList.addAll(infos);
    }

    public void clear() {
        if (mThemeList != null) {
            mThemeList.clear();
        }
    }

    public void release() {
        if (this.mThemeList != null) {
            this.mThemeList.clear();
            this.mThemeList = null;
        }

        mContext = null;
        mSearchThemeListener = null;
    }
}
