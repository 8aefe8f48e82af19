/*
 * Base list fragment for the search screens: it inflates the search layout and keeps references to
 * the list, notice text and progress views. It switches between a progress state and a notice
 * state. The owner injects the data controller, tab handler, providers, flags and provider type
 * through setters. The view fields are filled in initView, which runs from onActivityCreated, so
 * setViewsVisibleStatus can only be used after that. onDestroy detaches the adapter, unregisters
 * the search listener, destroys the three service helpers and empties the root layout.
 */
package com.samsung.android.weather.app.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.common.service.helper.ForecastServiceHelper;
import com.samsung.android.weather.app.common.service.helper.LocationServiceHelper;
import com.samsung.android.weather.app.common.service.helper.SearchServiceHelper;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.VariantState;
import com.samsung.android.weather.common.provider.content.ContentProvider;
import com.samsung.android.weather.common.provider.forecast.ForecastProvider;

public class WeatherSearchBaseFragment extends ListFragment {
    protected static final String LOG_TAG = "SEARCH";
    /**
     * Sentinel passed as msg to setViewsVisibleStatus to clear the notice text; any other msg
     * value must be a string resource id.
     */
    protected static final int EMPTY_MSG = -999;

    protected String mCpType;
    protected int mFlags;
    protected LocationServiceHelper mLocationHelper = null;
    protected SearchServiceHelper mSearchHelper = null;
    protected ForecastServiceHelper mForecastHelper = null;
    protected WeatherSearchDataController mSearchController;
    protected ListenerToActivity mCallback;
    protected ViewGroup mSearchListHeaderLayout;
    protected ListView mListView;
    protected ViewGroup mProgressLayout;
    protected ViewGroup mNoticeLayout;
    protected TextView mNoticeMsg;
    protected WeatherSearchTabHandler mTabHandler = null;
    protected ForecastProvider mFP = null;
    protected ContentProvider mCP = null;
    protected ViewGroup mRoot;

    public interface ListenerToActivity {
        boolean getActivityVisibleStatus();
        void onActionBarUpdate(int action);
        void actionBarUpdateNoCity();
        void saveSearchInfo(WeatherInfo info);
    }

    public void setSearchController(WeatherSearchDataController controller){
        mSearchController = controller;
    }

    public void setTabHandler(WeatherSearchTabHandler handler) {
        mTabHandler = handler;
    }

    public void setProvider(ForecastProvider fp, ContentProvider cp){
        mFP = fp;
        mCP = cp;
    }

    public void setFlags(int flags){
        mFlags = flags;

    }

    public void setCpType(String type){
        mCpType = type;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement ListenerToActivity, or this cast throws
        // ClassCastException; this is the only place mCallback is set.
        mCallback = (ListenerToActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.search_fragment, container, false);
        // mRoot is kept only when the inflated root is a ViewGroup; otherwise it stays null and
        // onDestroy skips emptying it.
        if(contentView instanceof ViewGroup){
            mRoot = (ViewGroup)contentView;
        }
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View rootView = getView();
        // getView() returns the root inflated in onCreateView, so every view field is set here
        // before the subclasses use them.
        initView(rootView);
    }

    protected void initView(View rootView) {
        // ListFragment.getListView throws unless the inflated layout contains a ListView with the
        // id android.R.id.list.
        mListView = getListView();
        mSearchListHeaderLayout = (ViewGroup) rootView.findViewById(R.id.search_list_header_search_layout);

        mNoticeMsg = (TextView) rootView.findViewById(R.id.search_notice_msg);
        // On theme-info variants, the notice's top padding is resolved from the theme's small list
        // item height so the text sits one row down; the other three paddings are kept.
        if (VariantState.getVariant().isSupportThemeInfo()) {
            TypedValue tv = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.listPreferredItemHeightSmall, tv, true);
            int padding = getContext().getApplicationContext().getResources().getDimensionPixelOffset(tv.resourceId);
            mNoticeMsg.setPadding(mNoticeMsg.getPaddingLeft(), padding, mNoticeMsg.getPaddingRight(), mNoticeMsg.getPaddingBottom());
        }

        mNoticeMsg.setVisibility(View.VISIBLE);

        // The notice text stays empty unless the variant supports the search notice.
        String noticeMsg = "";
        if (VariantState.getVariant().isSupportSearchNotice()) {
            noticeMsg = getString(R.string.alter_popup_search_menu);
        }

        mNoticeMsg.setText(noticeMsg);

        mProgressLayout = (ViewGroup) rootView.findViewById(R.id.search_notice_progress_layout);
        mNoticeLayout = (ViewGroup) rootView.findViewById(R.id.search_notice_layout);
    }

    /**
     * isShowProgress takes precedence: it hides the notice and list, shows the progress view and
     * ignores msg. Otherwise progress is hidden, and only when isShowNoResult is set is the notice
     * shown. Example: (false, true, EMPTY_MSG) hides progress and shows an empty notice. With
     * (false, false, x) only progress is hidden, and the list is left as it was.
     */
    protected void setViewsVisibleStatus(boolean isShowProgress, boolean isShowNoResult, int msg) {
        SLog.d(LOG_TAG, "setViewsVisibleStatus] " + isShowProgress + ", " + isShowNoResult + ", " + msg);

        if (isShowProgress) {
            mNoticeMsg.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            mProgressLayout.setVisibility(View.VISIBLE);
        } else {
            mProgressLayout.setVisibility(View.GONE);

            if (isShowNoResult) {
                if (msg == EMPTY_MSG) {
                    mNoticeMsg.setText("");
                } else {
                    // getString(msg) needs a valid resource id, so EMPTY_MSG must be handled
                    // before reaching this branch.
                    SLog.d(LOG_TAG, "setViewsVisibleStatus] " + getString(msg));
                    mNoticeMsg.setText(msg);
                }
                mNoticeMsg.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCallback = null;

        if (mListView != null) {
            // The adapter is detached before the list reference is dropped, so the list no longer
            // holds the adapter.
            mListView.setAdapter(null);
            mListView = null;
        }

        if (mSearchController != null) {
            // unregisterSearchListener also destroys the controller's search helper.
            mSearchController.unregisterSearchListener();
            mSearchController = null;
        }

        mSearchListHeaderLayout = null;
        mNoticeLayout = null;
        mNoticeMsg = null;
        mProgressLayout = null;

        // Each helper is destroyed and its field is nulled, so a repeated onDestroy cannot destroy
        // it twice.
        if (mForecastHelper != null) {
            mForecastHelper.destroy();
            mForecastHelper = null;
        }
        if (mLocationHelper != null) {
            mLocationHelper.destroy();
            mLocationHelper = null;
        }
        if (mSearchHelper != null) {
            mSearchHelper.destroy();
            mSearchHelper = null;
        }

        if(mRoot != null){
            // Only the children are removed; mRoot itself is kept.
            mRoot.removeAllViews();
        }
    }

}
