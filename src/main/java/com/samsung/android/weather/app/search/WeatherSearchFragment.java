/*
 * Drives a city search screen. Text typed into a SearchView becomes autocomplete or full-search
 * requests through mSearchController, and the results fill mSearchListAdapter. A city picked from
 * the list, a most-searched grid cell or a current-location lookup is turned into weather data and
 * handed to mCallback.saveSearchInfo. The location, search and forecast helpers report back
 * through the three listener fields, and those callbacks check that the activity is alive and this
 * tab is showing before touching views. The isSearching and isFindCurrentLocation flags are shared
 * by the listeners, the progress anchor and setMostSearchedVisible, which keeps the grid hidden
 * while either flag is set. onDestroy nulls the views and helpers, after which the keyboard
 * methods become no-ops.
 */
package com.samsung.android.weather.app.search;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.TextKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.common.service.helper.ForecastServiceHelper;
import com.samsung.android.weather.app.common.service.helper.IServiceHelperAnchor;
import com.samsung.android.weather.app.common.service.helper.LocationServiceHelper;
import com.samsung.android.weather.app.common.service.helper.SearchServiceHelper;
import com.samsung.android.weather.app.common.service.helper.ServiceHelperContext;
import com.samsung.android.weather.app.common.utils.AppResourceUtil;
import com.samsung.android.weather.app.common.utils.Utils;
import com.samsung.android.weather.common.base.features.WeatherCscFeature;
import com.samsung.android.weather.common.base.info.BaseInfo;
import com.samsung.android.weather.common.base.info.RecommendInfo;
import com.samsung.android.weather.common.base.info.SearchInfo;
import com.samsung.android.weather.common.base.info.SettingInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.sa.SAHelper;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.ResourceUtil;
import com.samsung.android.weather.common.base.utils.SurveyUtil;
import com.samsung.android.weather.common.base.utils.ToastUtil;
import com.samsung.android.weather.common.base.utils.Util;
import com.samsung.android.weather.common.base.utils.VariantState;
import com.samsung.android.weather.common.network.response.ParserUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.samsung.android.sem.SemPlatform;

public class WeatherSearchFragment extends WeatherSearchBaseFragment implements SearchView.OnQueryTextListener {

    /**
     * True from the moment a full search (performSearch) or a forecast request (getWeatherData)
     * starts until a result, error or cancel clears it. While it is set, autocomplete replies are
     * dropped and the most-searched grid stays hidden.
     */
    private boolean isSearching = false;
    /**
     * Set while a current-location lookup runs, either from the header click or when the anchor
     * shows progress for LOCATION_SERVICE. It is cleared by mLocationListener and by
     * cancelLocationRequest.
     */
    private boolean isFindCurrentLocation = false;
    /**
     * Comes from setSearchView when theme info is unsupported, or from the layout in initView
     * otherwise. Most methods use it without a null check, so one of the two must have set it
     * before initView continues.
     */
    private SearchView mSearchView = null;
    /**
     * Inner text field of mSearchView as returned by SemPlatform.semGetAutoCompleteView. It may be
     * null. setSearchEditTextStatus toggles its focusability to lock or unlock typing.
     */
    private AutoCompleteTextView mSearchEditText;
    private WeatherSearchListAdapter mSearchListAdapter;
    /**
     * List header offering the current location. It is inflated once in onViewCreated and then
     * added or removed by setLocationHeader.
     */
    private View mLocationHeader;
    private InputMethodManager mInputManager;
    /**
     * Last list delivered by mSearchListener. onDestroy treats a non-null value as the cue to
     * detach the list adapter.
     */
    private ArrayList<SearchInfo> mSearchList = null;
    /**
     * Entries behind the most-searched grid. A grid click looks them up by location id.
     */
    private List<RecommendInfo> mRecommendInfoList;
    /**
     * Outer container of the most-searched grid. It stays null until initMostSearchedView gets a
     * non-empty list, which turns setMostSearchedVisible into a no-op.
     */
    private ViewGroup mMostSearchedLayout = null;
    private ViewGroup mMostSearchedItemLayout = null;

    private enum LOCATION_LISTENER_TYPE {
        CURRENT_ERROR,
        CURRENT_SUCCESS,
        EULA_AGREE,
        EULA_REFUSAL,
    }

    /**
     * Used with matches(), so the whole string must be ASCII letters, digits and whitespace. For
     * example "ab1" matches and "é" does not.
     */
    private Pattern checkNamePattern = Pattern.compile("^[a-zA-Z0-9\\s]*");

    /**
     * listener for requesting the location
     */
    private LocationServiceHelper.ILocationListerner mLocationListener = new LocationServiceHelper.ILocationListerner() {
        @Override
        public void onResponse(WeatherInfo info) {
            // All listener callbacks except the forecast success callback open with this
            // foreground-and-alive guard, so a reply arriving after the screen is gone is only
            // logged.
            if (Util.isAppOnForeground(getContext()) && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
                isFindCurrentLocation = false;
                // If another tab became current meanwhile, the located city is discarded and
                // cancelLocationRequest restores the header and views.
                if (!isTabSelected()) {
                    SLog.d("SEARCH", "mLocationListener] search fragment paused");
                    cancelLocationRequest();
                    return;
                }
                // Hides the list and the grid, then hands the located weather to the host.
                if (mCallback != null) {
                    mListView.setVisibility(View.GONE);
                    setMostSearchedVisible(false);
                    mCallback.saveSearchInfo(info);
                }
            } else {
                SLog.d("SEARCH", "mLocationListener] activity has been destoryed");
            }
        }

        @Override
        public void onErrorResponse(int status) {
            if (Util.isAppOnForeground(getContext()) && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
                // The flag is cleared first so that setMostSearchedVisible below is allowed to
                // show the grid again. Focus and a delayed keyboard return the user to typing.
                isFindCurrentLocation = false;
                mSearchEditText.requestFocus();
                setKeyboardVisibleDelay(true, false);
                setMostSearchedVisible(true);
            } else {
                SLog.d("SEARCH", "mLocationListener.onErrorResponse] activity has been destoryed");
            }
        }
    };

    /**
     * listener for searching the city
     */
    SearchServiceHelper.ISearchListerner mSearchListener = new SearchServiceHelper.ISearchListerner() {
        @Override
        public void onResponse(List<SearchInfo> infoList, int type, String key) {
            SLog.d("SEARCH", "mSearchListener.onResponse] key > " + key);
            if (Util.isAppOnForeground(getContext()) && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
                // Results are dropped while the fragment is paused or another tab is showing. Other
                // response types are ignored.
                if (!isResumed() || !isTabSelected()) {
                    SLog.d("SEARCH", "mSearchListener.onResponse] search fragment paused");
                    return;
                }

                // Stored so onDestroy can clear it.
                mSearchList = (ArrayList<SearchInfo>)infoList;
                switch (type) {
                    case SearchServiceHelper.AUTOCOMPLETE:
                        setAutoCompleteResult(mSearchList, key);
                        break;
                    case SearchServiceHelper.SEARCH:
                        setSearchResult(mSearchList, key);
                        break;
                }
            } else {
                SLog.d("SEARCH", "mSearchListener.onResponse] activity has been destoryed");
            }
        }

        @Override
        public void onErrorResponse(String key, int error) {
            if (Util.isAppOnForeground(getContext()) && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
                SLog.d("SEARCH", "mSearchListener.onErrorResponse] key > " + key + ", error=" + error + ", " + isSearching);

                // TWC : error 1404 means no result, handled as an empty list
                if ((DeviceUtil.isTWC()) && (error == 1404)) {
                    // isSearching tells which request failed. A full search becomes the no-result
                    // list, and otherwise the empty-list handling of autocomplete applies.
                    if (isSearching) {
                        setSearchResult(null, key); // null means empty list
                    } else {
                        setAutoCompleteResult(null, key);
                    }
                } else {
                    // For other errors a toast appears only when the failed key still equals the
                    // box text, the list is empty and the error is not 1404. A failure for text
                    // the user has since changed therefore shows nothing.
                    if (mSearchView != null) {
                        String curKey = mSearchView.getQuery().toString();
                        if (curKey.equals(key)) {
                            if (mSearchListAdapter.getCount() <= 0) {
                                if (1404 != error) {
                                    Utils.showCommonErrorToast(getContext());
                                }
                            }
                        }
                    }
                }
            } else {
                SLog.d("SEARCH", "mSearchListener.onErrorResponse] activity has been destoryed");
            }
        }
    };

    /**
     * listener for requesting the weather info
     */
    ForecastServiceHelper.IForecastListerner mForecastListener = new ForecastServiceHelper.IForecastListerner() {
        @Override
        public void onResponse(WeatherInfo weather, BaseInfo baseinfo, String location_key) {
            if ((getActivity() != null) && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                // When the host reports its activity hidden, nothing is saved. The list and query
                // are reset to the empty state instead.
                if ((mCallback != null) && (!mCallback.getActivityVisibleStatus())) {
                    SLog.d("SEARCH", "mForecastListener] activity has been hide");
                    updateNoSearchList(EMPTY_MSG, true);
                    setSearchViewKey(null);
                    return;
                }

                if (!isResumed() || !isTabSelected()) {
                    SLog.d("SEARCH", "mForecastListener] search fragment paused");
                    return;
                }
                // A null weather is only logged, and processing continues.
                if (weather == null)
                    SLog.d("SEARCH", "mForecastListener] info is null");

                // On isJPN devices, weather is passed through ParserUtil.replaceWeatherInfo
                // together with baseinfo before it is saved.
                if (DeviceUtil.isJPN()) {
                    SLog.d("SEARCH", "mForecastListener] JPN, update name > " + baseinfo.getName() + ", " + baseinfo.getNameEng());
                    ParserUtil.replaceWeatherInfo(baseinfo, weather);
                }
                if (mCallback != null) {
                    // Ends the request state, empties the adapter and hides the list and grid
                    // before the city goes to the host.
                    isSearching = false;
                    mSearchListAdapter.clear();
                    mSearchListAdapter.notifyDataSetChanged();
                    mListView.setVisibility(View.GONE);
                    setMostSearchedVisible(false);
                    mCallback.saveSearchInfo(weather);
                }
            } else {
                SLog.d("SEARCH", "mForecastListener] activity has been destoryed");
            }
        }

        @Override
        public void onErrorResponse(int error, String key) {
            if (Util.isAppOnForeground(getContext()) && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
                // Clears the searching state and refreshes the views with no progress and no
                // message, then shows the common error toast.
                isSearching = false;
                setViewsVisibleStatus(false, false);
                SLog.d("SEARCH", "mForecastListener] error!!! show NOT AVAILABLE");
                Utils.showCommonErrorToast(getContext());
            } else {
                SLog.d("SEARCH", "mForecastListener.onErrorResponse] activity has been destoryed");
            }
        }
    };

    /**
     * Each grid cell carries a tag of the form key;location built in initMostSearchedView, which
     * is split on ';' here. For example, the tag "K1;A7" gives key K1 and areaId A7.
     */
    private View.OnClickListener mMostSearchedItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView item = (TextView)v;
            String id = (String)item.getTag();
            SLog.d("SEARCH", "mMostSearchedItemClickListener] " + id);
            if (!TextUtils.isEmpty(id)) {
                String[] tags = id.split(";");
                // Tags with fewer than two parts are ignored. Tags with an empty location part
                // skip the fetch but still send the event log below.
                if (tags.length >= 2) {
                    String key = tags[0];
                    String areaId = tags[1];
                    if (!TextUtils.isEmpty(areaId)) {
                        Context context = getContext();
                        SurveyUtil.insertLogAddFromPresetSearch(context.getApplicationContext());
                        setKeyboardVisible(false);
                        // A key that is already saved is not fetched again; the edit text is just
                        // locked.
                        boolean result = Utils.checkExistLocation(context.getApplicationContext(), mCP, key, null);
                        if (result) {
                            setSearchEditTextStatus(false);
                        } else {
                            if (mRecommendInfoList != null) {
                                RecommendInfo mostInfo = null;
                                // Finds the full recommend entry by location id, and the first
                                // match wins.
                                for (RecommendInfo info: mRecommendInfoList) {
                                    if (info.getLocation().equals(areaId)) {
                                        mostInfo = info;
                                        break;
                                    }
                                }

                                // Puts the cell text into the box without firing
                                // onQueryTextChange, because setSearchViewKey detaches the
                                // listener around setQuery.
                                setSearchViewKey(item.getText().toString().trim());
                                SearchInfo searchInfo = new SearchInfo();
                                // Only the non-empty fields of the match are copied. Without a
                                // match the request carries just the location id.
                                if (mostInfo != null) {
                                    if (!TextUtils.isEmpty(mostInfo.getKey())) {
                                        searchInfo.setKey(mostInfo.getKey());
                                    }
                                    if (!TextUtils.isEmpty(mostInfo.getName())) {
                                        searchInfo.setName(mostInfo.getName());
                                    }
                                    if (!TextUtils.isEmpty(mostInfo.getNameEng())) {
                                        searchInfo.setNameEng(mostInfo.getNameEng());
                                    }
                                    if (!TextUtils.isEmpty(mostInfo.getLocation())) {
                                        searchInfo.setLocation(mostInfo.getLocation());
                                    }
                                } else {
                                    searchInfo.setLocation(areaId);
                                }
                                getWeatherData(searchInfo);

                                // Hidden after the request starts. getWeatherData has set
                                // isSearching by then if the network was up, so the grid stays
                                // hidden until the forecast answers.
                                setMostSearchedVisible(false);
                            } else {
                                SLog.e("SEARCH", "mMostSearchedItemClickListener] RecommendList is null");
                            }
                        }
                    }
                    // Sent for every cell whose tag has two parts, whether or not a fetch started.
                    SAHelper.sendEventLog("400", "4601", areaId, 0L);
                }
            }
        }
    };

    /**
     * factory
     */
    public static WeatherSearchFragment newInstance() {
        return new WeatherSearchFragment();
    }

    /**
     * search view from outside, used only when theme info is not supported
     * @param searchView   SearchView
     */
    public void setSearchView (SearchView searchView) {
        // Ignored when theme info is supported, because initView then takes the SearchView from
        // this fragment's own layout.
        if (!VariantState.getVariant().isSupportThemeInfo()) {
            mSearchView = searchView;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle saveInstance) {
        // The header is inflated without a parent so it can be passed to ListView.addHeaderView
        // later. The null check keeps one instance while the fragment lives.
        super.onViewCreated(view, saveInstance);
        if (mLocationHeader == null) {
            mLocationHeader = getActivity().getLayoutInflater().inflate(R.layout.search_list_header_location, null);
        }
    }

    @Override
    protected void initView(View v) {
        // The SearchView must be known before the edit text is pulled from it. setupList creates
        // mSearchListAdapter, which setLocationHeader and the callbacks registered in
        // setEventListener read.
        super.initView(v);
        if (VariantState.getVariant().isSupportThemeInfo()) {
            mSearchView = (SearchView) v.findViewById(R.id.search_list_header_search_view);
        }
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // Binds the searchable configuration of the hosting activity's component to the view.
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        mSearchView.setOnQueryTextListener(this);

        mSearchEditText = SemPlatform.semGetAutoCompleteView(mSearchView);
        if (mSearchEditText != null) {
            mSearchEditText.setSingleLine();
            // LengthFilter returns null when the edit fits and a cut or empty replacement
            // otherwise, so a non-null result means input was trimmed at 100 characters and the
            // toast says so. Pasting 120 characters keeps the first 100 and shows the toast, and
            // typing into a full box returns an empty replacement and toasts too.
            mSearchEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100) {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    CharSequence res = super.filter(source, start, end, dest, dstart, dend);
                    if (res != null) {
                        String format = getContext().getApplicationContext().getString(R.string.search_up_to_characters_allowed);
                        String msg = String.format(format, 100);
                        ToastUtil.makeText(getActivity().getApplicationContext(), msg);
                    }
                    return res;
                }
            }});
            // The private options ask the keyboard to drop emoticon and voice input. The action
            // key becomes Search, which the editor action listener turns into performSearch.
            mSearchEditText.setPrivateImeOptions("disableEmoticonInput=true;disableVoiceInput=true;");
            mSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            // Capitalizes sentences, and the true argument enables autotext.
            mSearchEditText.setKeyListener(new TextKeyListener(TextKeyListener.Capitalize.SENTENCES, true));

            setSearchEditEventListener();
        }

        setupList();
        setEventListener();

        // Loads the most-searched grid last, once the list and helpers exist.
        getRecommendInfoList();
    }

    /**
     * Builds the grid with four cities per row. Each pass inflates one row, fills its cells from
     * indices j to j+3, hides cells past the end and advances j by 4. With 6 entries, the first
     * row holds items 0 to 3; the second holds items 4 and 5, with its third and fourth cells
     * hidden.
     */
    private void initMostSearchedView(ArrayList<RecommendInfo> recommendInfoList) {
        // An empty or null list leaves both grid fields null, so later setMostSearchedVisible
        // calls do nothing.
        if (recommendInfoList == null || recommendInfoList.size() == 0)
            return;

        mMostSearchedLayout = (ViewGroup) getView().findViewById(R.id.search_most_searched_layout);
        mMostSearchedItemLayout = (ViewGroup) getView().findViewById(R.id.search_most_searched_item_layout);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        TextView item;
        RecommendInfo recommendInfo;
        for (int j = 0; j < recommendInfoList.size();) {
            if (j + 0 >= recommendInfoList.size()) {
                return;
            }
            // create a new "Row"
            View rowView = inflater.inflate(R.layout.search_most_searched_row_item, null);

            item = (TextView) rowView.findViewById(R.id.search_most_searched_item_name_first);
            recommendInfo = recommendInfoList.get(j + 0);
            item.setText(AppResourceUtil.getCityName(getContext(), recommendInfo));
            // Key and location are joined by ';' so the click listener can split them back.
            item.setTag(recommendInfo.getKey() + ";" + recommendInfo.getLocation());
            item.setOnClickListener(mMostSearchedItemClickListener);

            item = (TextView) rowView.findViewById(R.id.search_most_searched_item_name_second);
            if (j + 1 < recommendInfoList.size()) {
                recommendInfo = recommendInfoList.get(j + 1);
                item.setText(AppResourceUtil.getCityName(getContext(), recommendInfo));
                item.setTag(recommendInfo.getKey() + ";" + recommendInfo.getLocation());
                item.setOnClickListener(mMostSearchedItemClickListener);
            } else {
                // The wrapping cell layout is hidden rather than only the text. INVISIBLE keeps
                // the empty cell's space in the row.
                rowView.findViewById(R.id.search_most_searched_item_second_layout).setVisibility(View.INVISIBLE);
            }

            item = (TextView) rowView.findViewById(R.id.search_most_searched_item_name_third);
            if (j + 2 < recommendInfoList.size()) {
                recommendInfo = recommendInfoList.get(j + 2);
                item.setText(AppResourceUtil.getCityName(getContext(), recommendInfo));
                item.setTag(recommendInfo.getKey() + ";" + recommendInfo.getLocation());
                item.setOnClickListener(mMostSearchedItemClickListener);
            } else {
                rowView.findViewById(R.id.search_most_searched_item_third_layout).setVisibility(View.INVISIBLE);
            }

            item = (TextView) rowView.findViewById(R.id.search_most_searched_item_name_fourth);
            if (j + 3 < recommendInfoList.size()) {
                recommendInfo = recommendInfoList.get(j + 3);
                item.setText(AppResourceUtil.getCityName(getContext(), recommendInfo));
                item.setTag(recommendInfo.getKey() + ";" + recommendInfo.getLocation());
                item.setOnClickListener(mMostSearchedItemClickListener);
            } else {
                rowView.findViewById(R.id.search_most_searched_item_forth_layout).setVisibility(View.INVISIBLE);
            }
            // Index -1 appends the row after those already added.
            mMostSearchedItemLayout.addView(rowView, -1);

            j += 4;
        }
        // setMostSearchedVisible may still hide the grid if a search or location lookup is
        // running.
        setMostSearchedVisible(true);
    }

    /**
     * display search result list
     * */
    private void setupList() {
        // Starts with an empty adapter. The location header is offered before the adapter is set.
        mSearchListAdapter = new WeatherSearchListAdapter(getActivity(), R.layout.search_list_item_city, new ArrayList());
        if (VariantState.getVariant().isSupportThemeInfo()) {
            mSearchListHeaderLayout.setVisibility(View.VISIBLE);
        }
        setLocationHeader(true);
        setListAdapter(mSearchListAdapter);
        // A header count of 0 here means setLocationHeader added nothing, so the empty list is
        // hidden until results or a header arrive.
        if (mListView.getHeaderViewsCount() == 0 && mSearchListAdapter.getCount() == 0) {
            mListView.setVisibility(View.GONE);
        }
    }

    private void setSearchEditEventListener() {
        // Clicks and touches unlock a locked edit text, and focus changes drive the soft keyboard.
        mSearchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SLog.d("SEARCH", "SearchEditText.OnClick] ");
                if (!mSearchEditText.isFocusable()) {
                    setSearchEditTextStatus(true);
                }
                setKeyboardVisible(true);
            }
        });

        mSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                SLog.d("SEARCH", "SearchEditText.onFocusChange] " + hasFocus);
                setKeyboardVisible(hasFocus);
            }
        });

        mSearchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean focusable = mSearchEditText.isFocusable();
                SLog.d("SEARCH", "SearchEditText.onTouch] focusable=" + focusable);
                if (!focusable) {
                    setSearchEditTextStatus(true);
                }
                // Returning false lets normal touch handling continue, so the field still takes
                // focus and places the cursor.
                return false;
            }
        });

        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                SLog.d("SEARCH", "SearchEditText.onEditorAction] " + actionId);
                // IME Search or Go, or a hardware Enter or DPAD center key, starts a full search.
                // Other actions are only logged.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_GO)) {
                    performSearch();
                } else if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)) {
                    SLog.d("SEARCH", "SearchEditText.onEditorAction] search city by key");
                    performSearch();
                } else {
                    if (event != null)
                        SLog.d("SEARCH", "onEditorAction : KC = " + event.getKeyCode());
                }
                // Returning true consumes every editor action, including those not handled above.
                return true;
            }
        });
    }

    private void setEventListener() {
        // Touch scrolling or flinging either minimizes the soft input for 25 when
        // isSupportMinimizedSIP is true, or hides it; the idle state does nothing.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                        || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    if (WeatherCscFeature.isSupportMinimizedSIP()) {
                        SLog.d("SEARCH", "minimizeSoftInput");
                        SemPlatform.semMinimizeSoftInput(mInputManager, mSearchView.getWindowToken(), 25);
                    } else {
                        setKeyboardVisible(false);
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Each helper gets its own ServiceAnchor, which shows and dismisses progress on this
        // fragment.
        mLocationHelper = (LocationServiceHelper)ServiceHelperContext.getHelperService(getContext().getApplicationContext(), ServiceHelperContext.LOCATION_SERVICE);
        mLocationHelper.setAnchor(new ServiceAnchor());

        mSearchHelper = (SearchServiceHelper)ServiceHelperContext.getHelperService(getContext().getApplicationContext(), ServiceHelperContext.SEARCH_SERVICE);
        mSearchHelper.setAnchor(new ServiceAnchor());

        mSearchController.setSearchHelper(mSearchHelper);
        // The controller routes both autocomplete and search replies to mSearchListener.
        mSearchController.registerSearchListener(mSearchListener);

        mForecastHelper = (ForecastServiceHelper)ServiceHelperContext.getHelperService(getContext().getApplicationContext(), ServiceHelperContext.FORECAST_SERVICE);
        mForecastHelper.setAnchor(new ServiceAnchor());

        // The keyboard methods skip their work once onDestroy nulls this.
        mInputManager = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        int cityCount = mSearchController.getCityCount();
        SLog.d("SEARCH", "setEventListener] cityCount=" + cityCount);
        // With no saved city, the host's action bar is switched to its no-city state.
        if (cityCount == 0) {
            mCallback.actionBarUpdateNoCity();
        }

        // With no saved city, mFlags equal to 1999 and no fromDetail extra, a current-location
        // lookup starts with typing locked and the keyboard hidden. Otherwise, when checkKeyboard
        // is false, the edit text is unlocked and focused.
        if ((cityCount == 0) && (mFlags == 1999)
            && !getActivity().getIntent().getBooleanExtra("fromDetail", false)) {
            SLog.d("SEARCH", "setEventListener] call findCurrentLocation");
            mLocationHelper.findCurrentLocation(mLocationListener, false, true);
            setSearchEditTextStatus(false);
            setKeyboardVisible(false);
        } else if (!DeviceUtil.checkKeyboard(mInputManager, getActivity().getApplicationContext())) {
            SLog.d("SEARCH", "setEventListener] checkKeyboard is FALSE");
            setSearchEditTextStatus(true);
            if (mSearchEditText != null) {
                mSearchEditText.requestFocus();
            }
        }

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        SLog.d("SEARCH","onListItemClick] position=" + position);
        super.onListItemClick(l, v, position, id);
        if (mSearchListAdapter == null) {
            SLog.d("SEARCH","onListItemClick] listAdapter is null");
            return;
        } else if (mSearchListAdapter.getCount() == 0) {
            SLog.d("SEARCH","onListItemClick] click header!!! add current location~!");
            if (mListView != null && mListView.getHeaderViewsCount() != 0) {
                // The query is cleared and typing locked during the lookup. isFindCurrentLocation
                // keeps the grid hidden meanwhile.
                mSearchView.setQuery(null, false);
                setSearchEditTextStatus(false);
                setKeyboardVisible(false);
                isFindCurrentLocation = true;
                mLocationHelper.findCurrentLocation(mLocationListener, false, true);
                SAHelper.sendEventLog("400", "3002", "Search", 1L);
            }
            return;
        }

        if (DeviceUtil.isCMA()) {
            Context context = getContext().getApplicationContext();
            SurveyUtil.insertLogAddFromGeneralSearch(context);
        }

        SearchInfo detailInfo = mSearchListAdapter.getItem(position);
        String key = detailInfo.getKey();
        String name = detailInfo.getName();
        String themeCode = detailInfo.getThemeCode();
        SLog.d("SEARCH", "onListItemClick] add location > " + key + ", " + name + " theme : " + themeCode);

        // When checkEngLocationName is true, the English name goes into the box instead.
        if (Util.checkEngLocationName(getContext())) {
            name = detailInfo.getNameEng();
        }
        setSearchViewKey(name);
        setKeyboardVisible(false);

        // A city that is already saved is not fetched again; the edit text is locked instead.
        boolean result = Utils.checkExistLocation(getContext().getApplicationContext(), mCP, key, themeCode);
        if (result) {
            setSearchEditTextStatus(false);
        } else {
            getWeatherData(detailInfo);
        }
    }

    private void getWeatherData(SearchInfo searchInfo) {
        // Without a network only a toast appears and isSearching is left unchanged. Otherwise
        // isSearching is set before the forecast request so the anchor and grid treat it as a
        // running search, and mForecastListener clears it.
        if (!DeviceUtil.checkNetworkConnected(getActivity().getApplicationContext())) {
            ToastUtil.makeText(getContext().getApplicationContext(), R.string.message_network_unavailable).show();
        } else {
            String location = searchInfo.getLocation();
            isSearching = true;
            mForecastHelper.getForecast(mForecastListener, searchInfo, false, location);
        }
    }

    /**
     * @return whether a search was started
     */
    public boolean performSearch() {
        // Trimming means a query made only of spaces counts as empty and is refused with a toast.
        String searchKey = mSearchView.getQuery().toString().trim();
        return this.performSearch(searchKey);
    }

    public boolean performSearch(String searchKey) {
        // Returns true only when the network is up and the key is non-empty. The key is written
        // back without firing onQueryTextChange, the field is unlocked and focused, and the reply
        // reaches setSearchResult.
        boolean searched = false;

        SLog.d("SEARCH", "performSearch] key=" + searchKey);
        if (!DeviceUtil.checkNetworkConnected(getActivity().getApplicationContext())) {
            ToastUtil.makeText(getContext().getApplicationContext(), R.string.message_network_unavailable).show();
        } else {
            if (TextUtils.isEmpty(searchKey)) {
                ToastUtil.makeText(getContext().getApplicationContext(), R.string.error_text_input_filled).show();
            } else {
                // Set before the request so an autocomplete reply arriving meanwhile is dropped by
                // setAutoCompleteResult.
                isSearching = true;
                setSearchViewKey(searchKey);
                setSearchEditTextStatus(true);
                mSearchEditText.requestFocus();
                mSearchController.getSearch(searchKey);
                searched = true;
            }
        }
        return searched;
    }

    public void cancelSearch() {
        // Clears the searching flag, drops pending controller requests and empties the list.
        SLog.d("SEARCH", "cancelSearch] ");
        isSearching = false;
        mSearchController.cancelServiceRequest();
        // EMPTY_MSG means no message; the location header is not re-added here.
        updateNoSearchList(EMPTY_MSG, false);
    }

    private void setAutoCompleteResult(ArrayList<SearchInfo> list, String key) {
        // Compares the box text with the key the reply was made for, both trimmed. For example,
        // after typing "Par" then "Pari", a late non-empty reply for "Par" fails sameKey and
        // leaves the list as it is.
        String inputKey = mSearchView.getQuery().toString().trim();
        String searchKey = key.trim();
        SLog.d("SEARCH", "setAutoCompleteResult] searchKey=" + searchKey + ", inputKey=" + inputKey + ", " + isSearching);
        boolean sameKey = !TextUtils.isEmpty(inputKey) && inputKey.equals(searchKey);

        if (isSearching) { // auto complete canceling
            return;
        }

        // An empty or null list always updates the view. It shows the no-result message when the
        // box holds any text. It shows the search notice, or nothing (EMPTY_MSG), when the box is
        // empty.
        if ((list == null) || (list.isEmpty())) {
            int noResultMsg = EMPTY_MSG;
            if (sameKey) {
                noResultMsg = R.string.message_no_search_result_z;
            } else if (TextUtils.isEmpty(inputKey)) {
                noResultMsg = EMPTY_MSG;
                if (VariantState.getVariant().isSupportSearchNotice()) {
                    noResultMsg = R.string.alter_popup_search_menu;
                }
            } else {
                noResultMsg = R.string.message_no_search_result_z;
            }
            updateNoSearchList(noResultMsg, true);
        } else {
            if (sameKey)
                updateSearchList(list, searchKey);
        }
    }

    private void setSearchResult(ArrayList<SearchInfo> list, String key) {
        // Ends the search state, hides the keyboard after the 100 ms delay, and shows either the
        // no-result message or the rows.
        SLog.d("SEARCH", "setSearchResult] " + key);
        isSearching = false;
        setKeyboardVisibleDelay(false, false);
        if ((list == null) || (list.isEmpty())) {
            updateNoSearchList(R.string.message_no_search_result_z, true);
        } else {
            //produce the result
            updateSearchList(list, key);
        }
    }

    private boolean setNoSearchResult(int msgId) {
        // Always returns false, which onQueryTextChange passes back so the SearchView keeps its
        // default handling.
        SLog.d("SEARCH", "setNoSearchResult] " + msgId);
        updateNoSearchList(msgId, true);
        setSearchEditTextStatus(true);
        mSearchEditText.requestFocus();
        return false;
    }

    private void updateSearchList(ArrayList<SearchInfo> list, String key) {
        // Stores the key on the adapter, replaces its rows, removes the location header and
        // refreshes the views with no message.
        SLog.d("SEARCH", "updateSearchList] Result=" + list.size() + ", key=" + key);
        mSearchListAdapter.setSearchKey(key);
        mSearchListAdapter.clear();
        mSearchListAdapter.addAll(list);
        mSearchListAdapter.notifyDataSetChanged();
        setLocationHeader(false);
        setViewsVisibleStatus(false, false);
    }

    private void updateNoSearchList(int msgId, boolean addHeader) {
        // EMPTY_MSG is the no-message marker; only positive ids are resolved for the log.
        SLog.d("SEARCH", "updateNoSearchList] no result > " + (msgId > 0 ? getString(msgId) : "") + ", LocHeader=" + addHeader);
        // The adapter is emptied before the header update because setLocationHeader only adds a
        // header to an empty list.
        mSearchListAdapter.setSearchKey("");
        mSearchListAdapter.clear();
        mSearchListAdapter.notifyDataSetChanged();
        setLocationHeader(addHeader);
        setViewsVisibleStatus(false, true, msgId);
    }

    private boolean isExistCurrentLocation() {
        // A true result means no location header is wanted. It is true when the controller or its
        // settings are missing; otherwise it is true only if getShowUseLocationPopup is 1 and
        // "cityId:current" is already saved.
        boolean result = false;

        if (mSearchController == null) {
            SLog.d("SEARCH", "isExistCurrentLocation] SearchController is null!!");
            result = true;
        } else {
            SettingInfo settinginfo = mSearchController.getSettingInfo();
            if (settinginfo == null) {
                SLog.d("SEARCH", "isExistCurrentLocation] settingInfo is null!!");
                result = true;
            } else {
                result = (1 == settinginfo.getShowUseLocationPopup()) ? (mSearchController.isExistCity("cityId:current")) : false;
            }
        }
        return result;
    }

    private void setSearchViewKey(String key) {
        // Detaching the listener keeps programmatic text from starting autocomplete or cancelling
        // a search. The listener is restored right after.
        mSearchView.setOnQueryTextListener(null);
        mSearchView.setQuery(key, false);
        mSearchView.setOnQueryTextListener(this);
    }

    private void setSearchEditTextStatus(boolean status) {
        // false locks the field against focus and typing, and true unlocks it. Either way the
        // cursor moves to the end of the query, for example to index 4 after "Rome". Any exception
        // is only logged.
        SLog.d("SEARCH", "setSearchEditTextStatus] " + status);
        if (mSearchEditText != null) {
            try {
                mSearchEditText.setFocusable(status);
                mSearchEditText.setFocusableInTouchMode(status);
                String searchKey = mSearchView.getQuery().toString();
                int len = searchKey.length();
                if (len != 0) {
                    mSearchEditText.setSelection(len);
                }
            } catch (Exception e) {
                SLog.e("SEARCH", "setSearchEditTextStatus Exception] " + e.getLocalizedMessage());
            }
        }
    }

    public void setKeyboardVisibleDelay(final boolean visible, final boolean forceHide) {
        // Runs setKeyboardVisible 100 ms later on the main thread. It is skipped if onDestroy has
        // nulled the view or input manager by then.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                if (mSearchView != null && mInputManager != null) {
                    setKeyboardVisible(visible, false, forceHide);
                }
            }
        }, 100);
    }

    public void setKeyboardVisible(boolean visible) {
        setKeyboardVisible(visible, false, false);
    }

    private void setKeyboardVisible(boolean visible, boolean ignoreDevice, boolean forceHide) {
        // forceHide hides the keyboard even when an accessory keyboard is attached. Without it, an
        // attached accessory keyboard blocks both showing and hiding.
        if (mInputManager == null) {
            SLog.d("SEARCH", "setKeyboardVisible] already destroyed. skip");
            return;
        }

        boolean accessoryKeyboardState = SemPlatform.semIsAccessoryKeyboard(mInputManager);
        boolean deviceKeyboard = DeviceUtil.checkKeyboard(mInputManager, getContext().getApplicationContext());
        SLog.d("SEARCH", "setKeyboardVisible] visible=" + visible + ", isIgnoreDevice=" + ignoreDevice + ", accessoryKeyboardState=" + accessoryKeyboardState + ", deviceKeyboard=" + deviceKeyboard);

        if (forceHide) {
            if (mSearchEditText != null) {
                boolean result = mInputManager.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
                SLog.d("SEARCH", "setKeyboardVisible] force hide!!! " + result);
            }
        } else if (!accessoryKeyboardState) {
            // with a device keyboard the soft input is only shown when the device is ignored
            if (((!deviceKeyboard) || (ignoreDevice)) && visible) {
                mInputManager.showSoftInput(mSearchEditText, 0);
            } else {
                if (mSearchEditText != null) {
                    boolean result = mInputManager.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
                    SLog.d("SEARCH", "setKeyboardVisible] hide result=" + result);
                }
            }
        }
    }

    public void onTabSelected(boolean selected) {
        // Selecting the tab unlocks and focuses the field, updates the action bar and shows the
        // keyboard after the delay. Leaving the tab locks the field, cancels search and location
        // requests and force-hides the keyboard.
        SLog.d("SEARCH", "onTabSelected] " + selected);
        setSearchEditTextStatus(selected);
        if (selected) {   // selected current fragment
            mSearchEditText.requestFocus();
            if (mCallback != null) {
                mCallback.onActionBarUpdate(0);
            }
            setViewsVisibleStatus(false, false);
            setKeyboardVisibleDelay(selected, false);
        } else {    // unselected current fragment
            cancelSearch();
            cancelLocationRequest();
            setKeyboardVisibleDelay(selected, true);
        }
    }

    protected void setViewsVisibleStatus(boolean showProgress, boolean showNoResult) {
        // Shorthand that passes EMPTY_MSG as the message.
        setViewsVisibleStatus(showProgress, showNoResult, EMPTY_MSG);
    }

    @Override
    protected void setViewsVisibleStatus(boolean showProgress, boolean showNoResult, int msgId) {
        // The base class handles progress and notice first. A real message (neither EMPTY_MSG nor
        // alter_popup_search_menu) hides both list and grid. Otherwise the list shows if it has a
        // header or rows, and the grid shows only when there are no rows.
        super.setViewsVisibleStatus(showProgress, showNoResult, msgId);

        if (showProgress) {
            setMostSearchedVisible(false);
        } else {
            int headercount = mListView.getHeaderViewsCount();
            // -1 when the adapter does not exist yet, which counts as no rows.
            int listCount = (mSearchListAdapter != null) ? mSearchListAdapter.getCount() : -1;
            boolean visibleNotice = msgId != R.string.alter_popup_search_menu && msgId != EMPTY_MSG;
            SLog.d("SEARCH", "setViewsVisibleStatus] " + headercount + ", " + listCount + ", " + visibleNotice);

            if (visibleNotice) {
                mListView.setVisibility(View.GONE);
                setMostSearchedVisible(false);
            } else {
                if ((headercount > 0) || (listCount > 0)) {
                    mListView.setVisibility(View.VISIBLE);
                } else {
                    mListView.setVisibility(View.GONE);
                }
                if (listCount > 0) {
                    mNoticeMsg.setVisibility(View.GONE);
                    setMostSearchedVisible(false);
                } else {
                    // With no rows, the notice text is set when isSupportSearchNotice is true, and
                    // the grid is asked to show.
                    if (VariantState.getVariant().isSupportSearchNotice()) {
                        mNoticeMsg.setText(R.string.alter_popup_search_menu);
                        mNoticeMsg.setVisibility(View.VISIBLE);
                    }
                    setMostSearchedVisible(true);
                }
            }
        }
    }

    private void setLocationHeader(boolean addHeader) {
        // A header is added only when asked, no current location is saved, and both the header
        // count and the row count are zero, so it is never added twice. Every other call removes
        // it.
        if (mListView == null || mLocationHeader == null) {
            return;
        } else if (addHeader && !isExistCurrentLocation()) {
            SLog.d("SEARCH", "add Header] " + mListView.getHeaderViewsCount() + ", " + mSearchListAdapter.getCount());
            if (mListView.getHeaderViewsCount() == 0 && mSearchListAdapter.getCount() == 0) {
                mListView.addHeaderView(mLocationHeader);
            }
        } else {
            SLog.d("SEARCH", "remove Header");
            mListView.removeHeaderView(mLocationHeader);
        }
    }

    private void setMostSearchedVisible(boolean visible) {
        // Does nothing unless the variant supports the grid and initMostSearchedView built it. A
        // running search or location lookup forces the grid hidden whatever visible says.
        if (!VariantState.getVariant().isSupportMostSearched())
            return;

        if (mMostSearchedLayout == null)
            return;

        if (isSearching || isFindCurrentLocation) {
            SLog.d("SEARCH", "setMostSearchedVisible] searching=" + isSearching + ", findCurrentLoc=" + isFindCurrentLocation);
            mMostSearchedLayout.setVisibility(View.GONE);
            return;
        }

        SLog.d("SEARCH", "setMostSearchedVisible] " + visible);
        if (visible) {
            SLog.d("SEARCH", "setMostSearchedVisible] " + mListView.getHeaderViewsCount() + ", " + mMostSearchedLayout.getPaddingTop());
            // check the searchbox's location header can be visible
            if (mListView.getHeaderViewsCount() > 0) {
                // set the layout's top padding to the location header's height
                mLocationHeader.measure(0, 0);
                // measure(0, 0) passes UNSPECIFIED specs, so this is the header's natural height.
                int height = mLocationHeader.getMeasuredHeight();
                mMostSearchedLayout.setPadding(mMostSearchedLayout.getPaddingStart(), height, mMostSearchedLayout.getPaddingEnd(), 0);
            } else {
                mMostSearchedLayout.setPadding(mMostSearchedLayout.getPaddingStart(), 0, mMostSearchedLayout.getPaddingEnd(), 0);
            }

            if (DeviceUtil.isKOR()) {
                RelativeLayout.LayoutParams relativeLayout = (RelativeLayout.LayoutParams) mMostSearchedLayout.getLayoutParams();
                // On isKOR devices the top margin is set to 50 dp converted to pixels.
                relativeLayout.setMargins(relativeLayout.leftMargin, Util.convertPixelFromDP(getContext(), 50.0f), relativeLayout.rightMargin, relativeLayout.bottomMargin);
                mMostSearchedLayout.setLayoutParams(relativeLayout);
            }

            // hide when the search result list is showing results
            if (mListView.getVisibility() == View.VISIBLE && mListView.getHeaderViewsCount() == 0 && mListView.getAdapter() != null && mListView.getAdapter().getCount() > 0) {
                mMostSearchedLayout.setVisibility(View.GONE);
            } else {
                mMostSearchedLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mMostSearchedLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        SLog.d("SEARCH", "onQueryTextSubmit] " + query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Any change first cancels a running search, or a location lookup whose progress is
        // showing. Empty text shows the notice or nothing. A single space shows the notice; more
        // spaces show no result. Text of 3 or more characters that starts with two spaces and has
        // outer spaces also shows no result. For example "  ab" shows no result, while " a" sends
        // "a" to autocomplete.
        boolean result = false;
        int noResultMsg = R.string.message_no_search_result_z;
        SLog.d("SEARCH", "onQueryTextChange] " + newText + ", isSearching=" + isSearching);
        if (isSearching) {
            cancelSearch();
        } else if (mProgressLayout.getVisibility() == View.VISIBLE) {
            SLog.d("SEARCH", "onQueryTextChange] progress visible");
            cancelLocationRequest();
        }
        int len = newText.length();
        if (len == 0) {
            noResultMsg = EMPTY_MSG;
            if (VariantState.getVariant().isSupportSearchNotice()) {
                noResultMsg = R.string.alter_popup_search_menu;
            }
            result = setNoSearchResult(noResultMsg);
        } else {
            int trimLen = TextUtils.getTrimmedLength(newText);
            if (trimLen == 0) {
                if (len < 2) {
                    noResultMsg = VariantState.getVariant().isSupportSearchNotice() ? R.string.alter_popup_search_menu : EMPTY_MSG;
                }
                result = setNoSearchResult(noResultMsg);
            } else if ((len != trimLen) && (len > 2) && (newText.charAt(0) == ' ') && (newText.charAt(1) == ' ')) {
                noResultMsg = R.string.message_no_search_result_z;
                result = setNoSearchResult(noResultMsg);
            } else {
                String strCityName = newText.trim(); // cut space of both end word
                // On isTWC devices, a trimmed name shorter than 3 characters made only of ASCII
                // letters, digits and spaces is refused, so "NY" shows no result while "NYC" or
                // "é" goes to autocomplete. There the untrimmed text is what gets sent.
                if (DeviceUtil.isTWC()) {
                    Matcher matcher = checkNamePattern.matcher(strCityName);
                    if (matcher.matches() && (strCityName.length() < 3)) { // short alphanumeric name
                        result = setNoSearchResult(noResultMsg);
                    } else
                        mSearchController.getAutoComplete(newText);
                } else {
                    // On other devices, the trimmed name is sent only while the host activity is
                    // visible and the name has 1 to 31 characters. Longer names get neither a
                    // request nor a message.
                    if (mCallback != null && mCallback.getActivityVisibleStatus() && (strCityName.length() > 0) && (strCityName.length() <= 31)) {
                        mSearchController.getAutoComplete(strCityName);
                    }
                }
            }
        }
        return result;
    }

    public void cancelForecastRequest() {
        // Cancels a pending forecast and restores the header and views. setQuery runs with the
        // listener attached, so onQueryTextChange also runs.
        if (mForecastHelper != null) {
            SLog.d("SEARCH", "cancelForecastRequest] call cancelRequest!!!");
            mForecastHelper.cancelRequest();
            setLocationHeader(true);
            setViewsVisibleStatus(false, false);
            mSearchView.setQuery(null, false);
        }
    }

    public void cancelLocationRequest() {
        // Both flags are cleared before the views refresh so that setMostSearchedVisible may show
        // the grid again.
        if (mLocationHelper != null) {
            SLog.d("SEARCH", "cancelLcationRequest] call cancelRequest!!!");
            isSearching = false;
            isFindCurrentLocation = false;
            mLocationHelper.cancelRequest();
            setLocationHeader(true);
            setViewsVisibleStatus(false, false);
        }
    }

    private void getRecommendInfoList() {
        // Loads grid entries from the controller when there is one. It falls back to
        // ResourceUtil.getRecommendBaseInfo when there is no controller, when getRecommendList
        // returns false, or when the reply carries a non-empty error. The reply builds the grid
        // through runOnUiThread.
        if (VariantState.getVariant().isSupportMostSearched()) {
            if (mSearchController == null) {
                mRecommendInfoList = ResourceUtil.getRecommendBaseInfo(getContext());
                initMostSearchedView((ArrayList<RecommendInfo>)mRecommendInfoList);
            } else {
                boolean result = mSearchController.getRecommendList(new WeatherSearchDataController.IResponse() {
                    @Override
                    public void onResponse(Bundle response) {
                        String error = response.getString("error", "");
                        SLog.d("SEARCH", "getRecommendList] receive Response > " + error);
                        if (TextUtils.isEmpty(error)) {
                            mRecommendInfoList = response.getParcelableArrayList("infolist");
                        } else {
                            mRecommendInfoList = ResourceUtil.getRecommendBaseInfo(getContext());
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                initMostSearchedView((ArrayList<RecommendInfo>)mRecommendInfoList);
                            }
                        });
                    }
                });
                if (!result) {
                    mRecommendInfoList = ResourceUtil.getRecommendBaseInfo(getContext());
                    initMostSearchedView((ArrayList<RecommendInfo>)mRecommendInfoList);
                }
            }
        }
    }

    private boolean isTabSelected() {
        // Compares the tab handler's current tab with its search-tab position.
        return mTabHandler.TAB_SEARCH_POSITION == mTabHandler.getCurrentTab();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SLog.d("SEARCH", "onActivityResult] req :" + requestCode + ", result" + resultCode);
        mLocationHelper.onActivityResult(requestCode, resultCode, data);
        if (requestCode == (9999 + 15000) && resultCode == (Activity.RESULT_CANCELED)) {
            mSearchView.setQuery(null, false);
            setLocationHeader(true);
            setViewsVisibleStatus(false, false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        SLog.d("SEARCH", "onCreate] ");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        SLog.d("SEARCH", "onResume] ");
        super.onResume();
        mLocationHelper.onResume();

        if (mSearchView != null && mInputManager != null) {
            mSearchView.requestFocus();
            setKeyboardVisibleDelay(true, false);
        }
    }

    @Override
    public void onDestroy() {
        SLog.d("SEARCH", "onDestroy]");
        super.onDestroy();
        if (mSearchList != null) {
            // The adapter is detached only if a search reply was ever stored.
            setListAdapter(null);
            mSearchList.clear();
            mSearchList = null;
        }

        if (mLocationHelper != null) {
            mLocationHelper.destroy();
            mLocationHelper = null;
        }

        if (mFP != null) {
            mFP = null;
        }

        if (mSearchController != null) {
            mSearchController.unregisterSearchListener();
            mSearchController = null;
        }

        if (mTabHandler != null) {
            mTabHandler = null;
        }

        if (mSearchView != null) {
            mSearchView.setOnQueryTextListener(null);
            mSearchView = null;
        }

        if (mSearchEditText != null) {
            SLog.d("SEARCH", "mSearchEditText touch listener clear");
            mSearchEditText.setOnTouchListener(null);
            mSearchEditText = null;
        }

        if (mSearchListAdapter != null) {
            mSearchListAdapter.release();
            mSearchListAdapter = null;
        }

        mInputManager = null;
        mLocationHeader = null;
        mMostSearchedLayout = null;
        mMostSearchedItemLayout = null;
    }

    @Override
    public void onPause() {
        SLog.d("SEARCH", "onPause]");
        super.onPause();
        if (mSearchView != null && mInputManager != null) {
            setKeyboardVisible(false);
        }
        if (mSearchEditText != null) {
            mSearchEditText.setSaveEnabled(false);
        }
    }

    /**
     * Each helper set up in setEventListener gets its own instance, and all of them share this
     * fragment's flags and views.
     */
    private class ServiceAnchor implements IServiceHelperAnchor {
        public Activity getUIContext() {
            return getActivity();
        }

        public void showProgress(int type) {
            // Autocomplete is ignored in both callbacks. LOCATION_SERVICE marks a current-location
            // lookup, which keeps the grid hidden until the flag is cleared.
            if (type != ServiceHelperContext.AUTOCOMPLETE_SERVICE && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                if (type == ServiceHelperContext.LOCATION_SERVICE) {
                    isFindCurrentLocation = true;
                }
                SLog.d("SEARCH", "showProgress] isSearching is " + isSearching + ", " + isFindCurrentLocation);
                // Showing progress hides the grid through setViewsVisibleStatus.
                setViewsVisibleStatus(true, false);
            }
        }

        public void dismissProgress(int type) {
            if (type != ServiceHelperContext.AUTOCOMPLETE_SERVICE && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                SLog.d("SEARCH", "dismissProgress] isSearching is " + isSearching + ", " + isFindCurrentLocation);
                // Views are reset only while a search or lookup flag is still set; otherwise
                // dismissing changes nothing here.
                if (isSearching || isFindCurrentLocation) {
                    setLocationHeader(true);
                    setViewsVisibleStatus(false, false);
                }
            }
        }
    }
}
