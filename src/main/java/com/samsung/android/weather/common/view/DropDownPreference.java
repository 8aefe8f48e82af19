package com.samsung.android.weather.common.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.samsung.android.weather.common.base.slog.SLog;

import java.util.ArrayList;

/**
 * A preference whose value is picked from a drop-down list. Its summary is the caption of the selected item. A
 * click opens the list; the item the user picks goes to the Callback, and the preference takes it only if the
 * callback returns true. Otherwise the caller decides: setSelectedItem(pos, false) takes the item without asking the
 * callback again, setSelectedPos(pos, isInit) puts the preference (and the list) on a position, e.g. back on the
 * old one when the user declined a confirmation.
 */
public class DropDownPreference extends Preference {
    private static final String LOG_TAG = "DropDownPreference";

    private final ArrayAdapter<String> mAdapter;
    private final Spinner mSpinner;
    private final ArrayList<Object> mValues = new ArrayList<>();
    private Callback mCallback;
    private int mSelectedPosition = -1;

    public interface Callback {
        boolean onItemSelected(int pos, Object value);
    }

    public DropDownPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item);
        mSpinner = new Spinner(context, Spinner.MODE_DROPDOWN);
        mSpinner.setVisibility(View.INVISIBLE);
        mSpinner.setAdapter(mAdapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The list also reports the position it was put on by code; only a new one is the user's pick.
                if (position != mSelectedPosition) {
                    setSelectedItem(position, true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        setPersistent(false);
        setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                mSpinner.performClick();
                return true;
            }
        });
    }

    public void clearItems() {
        mAdapter.clear();
        mValues.clear();
        mSelectedPosition = -1;
    }

    public void addItem(String caption, Object value) {
        mAdapter.add(caption);
        mValues.add(value);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setDropDownVerticalOffset(int offset) {
        mSpinner.setDropDownVerticalOffset(offset);
    }

    /**
     * Takes the item at pos. With askCallback the callback is asked first and the item is taken only if it returns
     * true; without, it is taken at once (as a callback does after storing the value).
     */
    public void setSelectedItem(int pos, boolean askCallback) {
        if (pos < 0 || pos >= mValues.size()) {
            SLog.e(LOG_TAG, "setSelectedItem] no item at " + pos);
            return;
        }
        if (askCallback && mCallback != null && !mCallback.onItemSelected(pos, mValues.get(pos))) {
            return;
        }
        select(pos);
    }

    /**
     * Puts the preference on pos without asking the callback. isInit: the screen is being built, so the list has
     * not been shown yet.
     */
    public void setSelectedPos(int pos, boolean isInit) {
        if (pos < 0 || pos >= mValues.size()) {
            SLog.e(LOG_TAG, "setSelectedPos] no item at " + pos + ", isInit=" + isInit);
            return;
        }
        select(pos);
    }

    private void select(int pos) {
        mSelectedPosition = pos;
        if (mSpinner.getSelectedItemPosition() != pos) {
            mSpinner.setSelection(pos);
        }
        setSummary(mAdapter.getItem(pos));
    }

    /**
     * The (invisible, zero-wide) list is kept in the preference's row so that its drop-down opens there.
     */
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        if (view.equals(mSpinner.getParent())) {
            return;
        }
        if (mSpinner.getParent() != null) {
            ((ViewGroup) mSpinner.getParent()).removeView(mSpinner);
        }
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).addView(mSpinner, 0);
            ViewGroup.LayoutParams lp = mSpinner.getLayoutParams();
            lp.width = 0;
            mSpinner.setLayoutParams(lp);
        }
    }
}
