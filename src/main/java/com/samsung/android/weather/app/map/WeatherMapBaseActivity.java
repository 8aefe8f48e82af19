/*
 * Runs a map screen for finding cities and choosing one to save or open, on top of a subclass that
 * draws the map through the abstract hooks. onCreate builds the search bar, suggestion list, tips,
 * zoom buttons and card pager, then connects four service helpers; onResume calls initMapData,
 * which picks a starting city from mCP.getCities(true) or falls back to a default point. Typed
 * text feeds autocomplete, a submitted query goes to search and then marker data, a list tap or a
 * long press fetches one place, and these results end in refreshMapData, which fills
 * mMapDataSearchList and calls createMapMarker. Forecast responses are routed by the shared
 * mReqLocalFrom tag, and isSearching keeps the loading overlay up until a search flow ends. Saving
 * a card goes through performMapMarkerAction, which stores the city or returns a result to the
 * caller and finishes.
 */
package com.samsung.android.weather.app.map;

import android.app.ActionBar;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.TextKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.samsung.android.desktopmode.SemDesktopModeManager;
import com.samsung.android.weather.R;
import com.samsung.android.weather.app.common.service.helper.BriefServiceHelper;
import com.samsung.android.weather.app.common.service.helper.ForecastServiceHelper;
import com.samsung.android.weather.app.common.service.helper.IServiceHelperAnchor;
import com.samsung.android.weather.app.common.service.helper.LocationServiceHelper;
import com.samsung.android.weather.app.common.service.helper.SearchServiceHelper;
import com.samsung.android.weather.app.common.service.helper.ServiceHelperContext;
import com.samsung.android.weather.app.common.utils.AppResourceUtil;
import com.samsung.android.weather.app.common.utils.Utils;
import com.samsung.android.weather.app.search.WeatherSearchListAdapter;
import com.samsung.android.weather.common.WeatherDataServiceConstant;
import com.samsung.android.weather.common.activity.IActivityVisibleState;
import com.samsung.android.weather.common.activity.WeatherFragmentActivity;
import com.samsung.android.weather.common.base.features.WeatherCscFeature;
import com.samsung.android.weather.common.base.info.BaseInfo;
import com.samsung.android.weather.common.base.info.BriefInfo;
import com.samsung.android.weather.common.base.info.SearchInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.preferences.WeatherSharedPreferences;
import com.samsung.android.weather.common.base.sa.SAHelper;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.SurveyUtil;
import com.samsung.android.weather.common.base.utils.ToastUtil;
import com.samsung.android.weather.common.base.utils.Util;
import com.samsung.android.weather.common.broadcast.IntentUtil;
import com.samsung.android.weather.common.network.response.ParserUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import com.samsung.android.sem.SemPlatform;

/**
 * Subclasses draw and move the map; the base class calls initMap during init, createMapMarker
 * after new results land, and moveMapCamera when a card is paged to. Subclasses report taps back
 * through onMapMarkerClickListener and presses through onMapLongClickListener.
 */
public abstract class WeatherMapBaseActivity
  extends WeatherFragmentActivity
  implements IActivityVisibleState, SearchView.OnQueryTextListener
{
  /**
   * Row indexes into REGION_POINTS_DOUBLE, read only by setDefaultMapPosition when no geocoded
   * country point is found.
   */
  private static final int DEFAULT_REGION_CMA = 1;
  private static final int DEFAULT_REGION_EUR = 0;
  private static final int DEFAULT_REGION_JPN = 3;
  private static final int DEFAULT_REGION_KOR = 2;
  protected static final String LOG_TAG = "MAP";
  /**
   * Marker types passed to createMapMarker: SEARCH is the default of the refreshMapData overloads,
   * LONG_SEARCH comes from a long press, INIT from the first geo request in initMapData, and ALL
   * from the error path of that first request.
   */
  protected static final int SHOW_MAP_MARKER_ALL = 0;
  protected static final int SHOW_MAP_MARKER_INIT = 3;
  protected static final int SHOW_MAP_MARKER_LONG_SEARCH = 2;
  protected static final int SHOW_MAP_MARKER_SEARCH = 1;
  /**
   * Rows are {latitude, longitude} and are indexed by the DEFAULT_REGION_* constants: EUR 0, CMA
   * 1, KOR 2, JPN 3. Row order must stay in step with those constants.
   */
  protected static double[][] REGION_POINTS_DOUBLE = { { 53.224921D, 10.849393D }, { 34.330015D, 108.353772D }, { 37.339D, 127.922D }, { 35.097233D, 135.148158D } };
  /**
   * Read from WeatherCscFeature in onCreate and logged there; left visible to subclasses.
   */
  protected String mCPType;
  protected Context mContext;
  protected ViewPager mInfoViewPager;
  protected WeatherMapInfoPagerAdapter mInfoViewPagerAdapter;
  protected ViewGroup mInfoViewPagerLayout;
  private TextView mInfoViewPagerPosition;
  protected InputMethodManager mInputManager;
  private Intent mIntent;
  protected RelativeLayout mLoadingProgress;
  /**
   * Coordinates of the pending geo-marker request, kept as strings. responseGeoMarkerDataList
   * copies them onto the first result and then resets both to an empty string.
   */
  private String mLongPressLatitude;
  private String mLongPressLongitude;
  /**
   * Tags which flow issued the latest forecast request so mForecastListener can route the reply.
   * One field holds one origin, so a newer request overwrites the tag of an older one still in
   * flight.
   */
  private WeatherMapBaseActivity.REQ_LOCAL_FROM mReqLocalFrom;
  protected AutoCompleteTextView mSearchEditText;
  protected WeatherSearchListAdapter mSearchListAdapter;
  protected ListView mSearchListView;
  protected SearchView mSearchView;
  /**
   * Card being saved: set in saveInfo and read then cleared in responseLocalWeatherMapMarker.
   */
  private BriefInfo mSelectedMapInfo;
  /**
   * Key of the city last handled by performMapMarkerAction; onActivityResult makes it the default
   * city for request codes 304 and 52100.
   */
  private String mSelectedMarkerLocation;
  protected ImageView mTipsCloseBtn;
  protected ViewGroup mTipsLayout;
  protected TextView mTipsMsg;
  protected ImageView mZoomIn;
  protected ImageView mZoomOut;
  /**
   * True between onResume and onPause; receiveErrorResponse, receiveSuccessResponse and
   * onQueryTextChange drop work while it is false.
   */
  private boolean mIsActivityVisible = false;
  /**
   * While true, onResume calls initMapData; setupMapView clears it, so the starting data loads
   * once per activity unless setup never completes.
   */
  private boolean mNeedCreateMap = true;
  protected boolean isSearching = false;
  /**
   * Comes from the intent extra "flags", which reads as -999 when the extra is absent; stays 0
   * only when there is no intent. performMapMarkerAction branches on 52100 and 24999.
   */
  private int mFlags = 0;
  /**
   * Saved cities loaded by initMapData; the response methods compare keys against it to set
   * isAddedLocation on results.
   */
  protected ArrayList<WeatherInfo> mMapDataDBList = null;
  /**
   * Markers to draw: refreshMapData clears and refills it just before createMapMarker.
   */
  protected ArrayList<BriefInfo> mMapDataSearchList = new ArrayList();
  /**
   * Collects the starting city from responseMapDataLastSelectLoc and is sent back as "allcity" in
   * the result intent of performMapMarkerAction.
   */
  protected ArrayList<BriefInfo> mMapDataList = new ArrayList();
  /**
   * Card count set by refreshViewPager; it is the denominator of the "position/count" label.
   */
  protected int mMapDataCount = 0;
  protected BriefInfo mMapDataLastSelect = null;
  /**
   * Start at 0.0 and are replaced by setDefaultMapPosition before the first geo request in
   * initMapData uses them.
   */
  protected Double mDefaultLatitude = Double.valueOf(0.0D);
  protected Double mDefaultLongitude = Double.valueOf(0.0D);
  /**
   * True while the current location is being found: showLoadingProgress then skips the overlay,
   * hideLoadingProgress also clears it, and onPrepareOptionsMenu puts a progress view on the
   * current-city item.
   */
  private boolean isSearchInCurrentLoc = false;
  /**
   * Volatile because the Timer thread in performFindCurrentLoc clears it while the UI thread reads
   * it.
   */
  private volatile boolean isHoldCurrentMenu = false;
  private Timer mTouchTimer = null;
  private LocationServiceHelper mLocationHelper = null;
  private SearchServiceHelper mSearchHelper = null;
  private ForecastServiceHelper mForecastHelper = null;
  private BriefServiceHelper mBriefHelper = null;
  /**
   * Location results go to responseCurrentLocation; an error passes null, which cancels the
   * location request.
   */
  LocationServiceHelper.ILocationListerner mLocationListener = new LocationServiceHelper.ILocationListerner()
  {
    public void onErrorResponse(int error)
    {
      SLog.d("MAP", "mLocationListener_onErrorResponse] " + error);
      // Drops callbacks that land after the app left the foreground or the activity is closing, so
      // no views of a dead screen are touched.
      if ((!Util.isAppOnForeground(WeatherMapBaseActivity.this.getApplicationContext())) || (WeatherMapBaseActivity.this.isDestroyed()) || (WeatherMapBaseActivity.this.isFinishing()))
      {
        SLog.d("", "mLocationListener_onErrorResponse] activity has been destoryed");
        return;
      }
      WeatherMapBaseActivity.this.hideLoadingProgress();
      WeatherMapBaseActivity.this.responseCurrentLocation(null, 0);
    }

    public void onResponse(WeatherInfo info)
    {
      if ((!Util.isAppOnForeground(WeatherMapBaseActivity.this.getApplicationContext())) || (WeatherMapBaseActivity.this.isDestroyed()) || (WeatherMapBaseActivity.this.isFinishing()))
      {
        SLog.d("", "mLocationListener_onResponse] activity has been destoryed");
        return;
      }
      WeatherMapBaseActivity.this.hideLoadingProgress();
      SLog.d("MAP", "mLocationListener_onResponse] " + info.getName());
      WeatherMapBaseActivity.this.responseCurrentLocation(info, 0);
    }
  };
  /**
   * Routes autocomplete and full search replies and decides what an error means for each.
   */
  private SearchServiceHelper.ISearchListerner mSearchListener = new SearchServiceHelper.ISearchListerner()
  {
    public void onErrorResponse(String key, int error)
    {
      if ((!Util.isAppOnForeground(WeatherMapBaseActivity.this.getApplicationContext())) || (WeatherMapBaseActivity.this.isDestroyed()) || (WeatherMapBaseActivity.this.isFinishing()))
      {
        SLog.d("", "mSearchListener_onErrorResponse] activity has been destoryed");
        return;
      }
      SLog.d("MAP", "mSearchListener.onErrorResponse] key > " + key + ", error=" + error + ", " + WeatherMapBaseActivity.this.isSearching);
      // Under isTWC, error 1404 is treated as an empty result: while searching it reaches
      // responseSearch and the no-result toast, otherwise responseAutoComplete hides the
      // suggestion list.
      if ((DeviceUtil.isTWC()) && (error == 1404))
      {
        if (WeatherMapBaseActivity.this.isSearching)
        {
          WeatherMapBaseActivity.this.responseSearch(null);
          return;
        }
        WeatherMapBaseActivity.this.responseAutoComplete(null);
        return;
      }
      WeatherMapBaseActivity.this.isSearching = false;
      // The toast shows only if the failed key still matches the query and no suggestions are on
      // screen, so errors for older keystrokes stay silent.
      if ((WeatherMapBaseActivity.this.mSearchView != null) && (WeatherMapBaseActivity.this.mSearchView.getQuery().toString().equals(key)) && (WeatherMapBaseActivity.this.mSearchListAdapter.getCount() <= 0))
      {
        Utils.showCommonErrorToast(WeatherMapBaseActivity.this.getApplicationContext());
      }
    }

    public void onResponse(List<SearchInfo> list, int type, String key)
    {
      if ((!Util.isAppOnForeground(WeatherMapBaseActivity.this.getApplicationContext())) || (WeatherMapBaseActivity.this.isDestroyed()) || (WeatherMapBaseActivity.this.isFinishing()))
      {
        SLog.d("", "mSearchListener_onResponse] activity has been destoryed");
        return;
      }
      // Autocomplete and full search responses are handled. Other types are dropped.
      switch (type)
      {
      case SearchServiceHelper.AUTOCOMPLETE:
        SLog.d("MAP", "mSearchListener_onResponse] AUTOCOMPLETE_response list size=" + (list != null ? String.valueOf(list.size()) : "EMPTY"));
        WeatherMapBaseActivity.this.responseAutoComplete((ArrayList)list);
        break;
      case SearchServiceHelper.SEARCH:
        SLog.d("MAP", "mSearchListener_onResponse] SEARCH_response list size=" + (list != null ? String.valueOf(list.size()) : "EMPTY"));
        WeatherMapBaseActivity.this.responseSearch((ArrayList)list);
        break;
      default:
        break;
      }
    }
  };
  /**
   * Routes each forecast reply by mReqLocalFrom: the starting city feeds
   * responseMapDataLastSelectLoc, a saved card feeds responseLocalWeatherMapMarker with the raw
   * WeatherInfo, and a list pick becomes one search marker.
   */
  ForecastServiceHelper.IForecastListerner mForecastListener = new ForecastServiceHelper.IForecastListerner()
  {
    public void onErrorResponse(int error, String key)
    {
      SLog.d("MAP", "mForecastListener_onErrorResponse] " + error + ", from=" + WeatherMapBaseActivity.this.mReqLocalFrom);
      if ((!Util.isAppOnForeground(WeatherMapBaseActivity.this.getApplicationContext())) || (WeatherMapBaseActivity.this.isDestroyed()) || (WeatherMapBaseActivity.this.isFinishing()))
      {
        SLog.d("", "mForecastListener_onResponse] activity has been destoryed");
        return;
      }
      if (WeatherMapBaseActivity.this.mReqLocalFrom != null)
      {
        switch (WeatherMapBaseActivity.this.mReqLocalFrom)
        {
        case LAST_SEL_LOC:
          // A failed starting-city fetch drops the selection, moves to the default point and still
          // finishes map setup.
          WeatherMapBaseActivity.this.resetMapDataLastSelect();
          WeatherMapBaseActivity.this.setupMapView();
          break;
        case MAP_MARKER:
        case SEARCH:
          WeatherMapBaseActivity.this.hideLoadingProgress();
          Utils.showCommonErrorToast(WeatherMapBaseActivity.this.getApplicationContext());
          break;
        default:
          break;
        }
      }
    }

    public void onResponse(WeatherInfo info, BaseInfo base, String key)
    {
      if ((!Util.isAppOnForeground(WeatherMapBaseActivity.this.getApplicationContext())) || (WeatherMapBaseActivity.this.isDestroyed()) || (WeatherMapBaseActivity.this.isFinishing()))
      {
        SLog.d("", "mForecastListener_onResponse] activity has been destoryed");
        return;
      }
      SLog.d("MAP", "mForecastListener_onResponse] LOCAL_response from=" + WeatherMapBaseActivity.this.mReqLocalFrom);
      if (WeatherMapBaseActivity.this.mReqLocalFrom != null) {
        switch (WeatherMapBaseActivity.this.mReqLocalFrom)
        {
        case LAST_SEL_LOC:
          WeatherMapBaseActivity.this.responseMapDataLastSelectLoc(WeatherMapBaseActivity.this.convertMapInfo(info));
          break;
        case MAP_MARKER:
          WeatherMapBaseActivity.this.responseLocalWeatherMapMarker(info);
          break;
        case SEARCH:
          WeatherMapBaseActivity.this.responseLocalWeather(WeatherMapBaseActivity.this.convertMapInfo(info));
          break;
        default:
          break;
        }
      }
    }
  };
  /**
   * Marker data for a full search; an error passes null, which ends the search with the common
   * error toast.
   */
  private BriefServiceHelper.IBriefListerner mMarkerListener = new BriefServiceHelper.IBriefListerner()
  {
    public void onErrorResponse(int error)
    {
      SLog.d("MAP", "mMarkerListener_onErrorResponse] " + error);
      WeatherMapBaseActivity.this.responseMarkerDataList(null);
    }

    public void onResponse(List<BriefInfo> list)
    {
      SLog.d("MAP", "mMarkerListener_onResponse] list size=" + (list != null ? String.valueOf(list.size()) : "EMPTY"));
      WeatherMapBaseActivity.this.responseMarkerDataList((ArrayList)list);
    }
  };
  /**
   * Long-press results: null entries and entries with an empty key are dropped first. For example,
   * three places with one empty key give two markers; if all are dropped, the empty list brings
   * the not-available toast.
   */
  private BriefServiceHelper.IBriefListerner mGeoMarkerListener = new BriefServiceHelper.IBriefListerner()
  {
    public void onErrorResponse(int error)
    {
      SLog.d("MAP", "mGeoMarkerListener_onErrorResponse] " + error);
      WeatherMapBaseActivity.this.responseGeoMarkerDataList(null, SHOW_MAP_MARKER_LONG_SEARCH);
    }

    public void onResponse(List<BriefInfo> list)
    {
      ArrayList<BriefInfo> filteredList = new ArrayList();
      if (list != null)
      {
        SLog.d("MAP", "mGeoMarkerListener_onResponse] list size=" + list.size());
        for (BriefInfo place : list)
        {
          if ((place != null) && (!TextUtils.isEmpty(place.getKey()))) {
            filteredList.add(place);
          } else {
            SLog.d("MAP", "mGeoMarkerListener_onResponse] unavailable place detected!");
          }
        }
      }
      // Long-press results use SHOW_MAP_MARKER_LONG_SEARCH. The initial request below uses
      // SHOW_MAP_MARKER_INIT.
      WeatherMapBaseActivity.this.responseGeoMarkerDataList(filteredList, SHOW_MAP_MARKER_LONG_SEARCH);
    }
  };
  /**
   * Same filtering for the first geo request made when there are no saved cities; its error path
   * passes null and ends in the not-available toast.
   */
  private BriefServiceHelper.IBriefListerner mInitMarkerListener = new BriefServiceHelper.IBriefListerner()
  {
    public void onErrorResponse(int error)
    {
      SLog.d("MAP", "mInitMarkerListener_onErrorResponse] " + error);
      WeatherMapBaseActivity.this.responseGeoMarkerDataList(null, SHOW_MAP_MARKER_ALL);
    }

    public void onResponse(List<BriefInfo> list)
    {
      ArrayList<BriefInfo> filteredList = new ArrayList();
      if (list != null)
      {
        SLog.d("MAP", "mInitMarkerListener_onResponse] list size=" + list.size());
        for (BriefInfo place : list)
        {
          if ((place != null) && (!TextUtils.isEmpty(place.getKey()))) {
            filteredList.add(place);
          } else {
            SLog.d("MAP", "mInitMarkerListener_onResponse] unavailable place detected!");
          }
        }
      }
      WeatherMapBaseActivity.this.responseGeoMarkerDataList(filteredList, SHOW_MAP_MARKER_INIT);
    }
  };
  /**
   * Runs on the main looper. The "RESPONSE_TYPE" int is compared with RESPONSE_TYPE ordinals, so
   * it matches only ERROR (0) and SUCCESS (1); other values are ignored.
   */
  Handler mServiceCallbackHandler = new Handler(Looper.getMainLooper())
  {
    public void handleMessage(Message msg)
    {
      int responseType = msg.getData().getInt("RESPONSE_TYPE");
      Bundle bundle = msg.getData().getBundle("RESPONSE");
      if (responseType == WeatherMapBaseActivity.RESPONSE_TYPE.ERROR.ordinal())
      {
        String error = msg.getData().getString("RESPONSE_ERROR", "");
        WeatherMapBaseActivity.this.receiveErrorResponse(error, bundle);
        return;
      }
      if (responseType == WeatherMapBaseActivity.RESPONSE_TYPE.SUCCESS.ordinal()) {
        WeatherMapBaseActivity.this.receiveSuccessResponse(bundle);
      }
    }
  };
  /**
   * Callbacks from the pager cards, forwarded to this activity; getTempScale returns 0 when mCP is
   * null. The Parcelable methods carry no data.
   */
  private IWeatherMapInfoPagerListener MapInfoPagerListener = new IWeatherMapInfoPagerListener()
  {
    public int describeContents()
    {
      return 0;
    }

    public void performForecastLink(BriefInfo info)
    {
      WeatherMapBaseActivity.this.goToWeb(info);
    }

    public void performShare(BriefInfo info)
    {
      WeatherMapBaseActivity.this.goToShare(info);
    }

    public void saveWeatherInfo(BriefInfo info)
    {
      WeatherMapBaseActivity.this.saveInfo(info);
    }

    public void writeToParcel(Parcel dest, int flags) {}

    public int getTempScale()
    {
      if (WeatherMapBaseActivity.this.mCP != null) {
        return WeatherMapBaseActivity.this.mCP.getSettingInfo().getTempScale();
      }
      return 0;
    }

    public void moveMapPosition(BriefInfo info)
    {
      WeatherMapBaseActivity.this.moveMapCamera(info);
    }
  };
  /**
   * A tapped suggestion fetches that place's weather through requestLocalWeather; a null item is
   * only logged.
   */
  private AdapterView.OnItemClickListener mSearchListItemClickListener = new AdapterView.OnItemClickListener()
  {
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
      SearchInfo selectedInfo = WeatherMapBaseActivity.this.mSearchListAdapter.getItem(position);
      SLog.d("MAP", "mSearchListItemClickListener] position=" + position);
      if (selectedInfo != null)
      {
        WeatherMapBaseActivity.this.requestLocalWeather(selectedInfo);
        return;
      }
      SLog.d("MAP", "mSearchListItemClickListener] selectedInfo is null");
    }
  };

  /**
   * Ignored while the activity is not visible, and only a MARKERDATA request type is acted on. The
   * bundle must be non-null, since it is read without a check.
   */
  private void receiveErrorResponse(String error, Bundle bundle)
  {
    if (!isActivityVisible())
    {
      SLog.d("MAP", "receiveErrorResponse] activity hide!!!");
      return;
    }
    if (bundle.getInt("request_type") == WeatherDataServiceConstant.TYPE.MARKERDATA.ordinal())
    {
      SLog.d("MAP", "receiveErrorResponse] " + error);
      responseMarkerDataList(null);
    }
  }

  /**
   * The class loader is set so the BriefInfo parcelables in "infolist" can be unmarshalled; a
   * missing list reaches responseMarkerDataList as null and shows the error toast.
   */
  private void receiveSuccessResponse(Bundle bundle)
  {
    if (!isActivityVisible())
    {
      SLog.d("MAP", "receiveSuccessResponse] activity hide!!!");
      return;
    }
    bundle.setClassLoader(BriefInfo.class.getClassLoader());
    int type = bundle.getInt("request_type");
    SLog.d("MAP", "receiveSuccessResponse] RequestType=" + type);
    if (type == WeatherDataServiceConstant.TYPE.MARKERDATA.ordinal())
    {
      bundle.setClassLoader(BriefInfo.class.getClassLoader());
      ArrayList<BriefInfo> markerInfoList = bundle.getParcelableArrayList("infolist");
      SLog.d("MAP", "receiveSuccessResponse] list size=" + (markerInfoList != null ? String.valueOf(markerInfoList.size()) : "EMPTY"));
      responseMarkerDataList(markerInfoList);
    }
  }

  /**
   * Called by refreshMapData after mMapDataSearchList holds the new results, with one of the
   * SHOW_MAP_MARKER_* types.
   */
  protected abstract void createMapMarker(int markerType);

  /**
   * Called from init after the search view is built and before the shared views are looked up.
   */
  protected abstract void initMap(Bundle savedInstanceState);

  protected abstract void moveMapCamera(BriefInfo info);

  protected void onServiceConnected(boolean isRebind) {}

  protected abstract void removeAllMapMarker();

  /**
   * Called by setMapAndSearchListVisibility with INVISIBLE while suggestions show and VISIBLE
   * otherwise.
   */
  protected abstract void setMapVisibility(int visibility);

  protected abstract void zoomIn();

  protected abstract void zoomOut();

  /**
   * requestFeature must run before any content is added, and the action bar it enables is what
   * initSearchView reads. init comes before setupServiceHelper, and onResume, which needs the
   * helpers in initMapData, runs after both.
   */
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.mContext = this;
    this.mInputManager = ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE));
    this.mIntent = getIntent();
    if (this.mIntent != null) {
      this.mFlags = this.mIntent.getIntExtra("flags", -999);
    }
    SLog.d("MAP", "onCreate] flag=" + this.mFlags);
    Window window = getWindow();
    if (window != null)
    {
      window.requestFeature(Window.FEATURE_ACTION_BAR);
      // When minimized soft input is supported, the window gets an extension flag here; the scroll
      // listener in init then minimizes the keyboard instead of hiding it.
      if (WeatherCscFeature.isSupportMinimizedSIP()) {
        SemPlatform.semAddExtensionFlags(window.getAttributes(), 1);
      }
    }
    if (getResources().getBoolean(R.bool.support_rotation)) {
      // SCREEN_ORIENTATION_UNSPECIFIED lets the device rotate freely where the resource allows it.
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
    this.mCPType = WeatherCscFeature.getConfigCpType();
    SLog.d("MAP", "onCreate] mCPType=" + this.mCPType);
    init(savedInstanceState);
    setupServiceHelper();
    SurveyUtil.insertLogMap(this.mContext);
  }

  /**
   * The keyboard is brought back 100 ms later only if the search field kept focus; otherwise the
   * field is made non-focusable so it cannot grab focus and raise the keyboard.
   */
  protected void onResume()
  {
    SLog.d("MAP", "onResume] ");
    super.onResume();
    if (this.mNeedCreateMap) {
      initMapData();
    }
    setActivityVisibleState(true);
    if (this.mLocationHelper != null) {
      this.mLocationHelper.onResume();
    }
    if ((this.mSearchEditText != null) && (this.mSearchEditText.isFocused())) {
      setKeyboardVisibleDelay(true);
    } else {
      setSearchViewFocusStatus(false);
    }
  }

  /**
   * Views are looked up after initMap. The tips panel shows only while its preference is set, and
   * the zoom buttons stay only in desktop mode.
   */
  protected void init(Bundle savedInstanceState)
  {
    initSearchView();
    initMap(savedInstanceState);
    this.mLoadingProgress = ((RelativeLayout)findViewById(R.id.map_loading_flipper));
    this.mSearchListView = ((ListView)findViewById(R.id.map_search_list));
    // Starts empty; responseAutoComplete fills it.
    this.mSearchListAdapter = new WeatherSearchListAdapter(this.mContext, R.layout.search_list_item_city, new ArrayList());
    this.mSearchListView.setAdapter(this.mSearchListAdapter);
    this.mSearchListView.setOnItemClickListener(this.mSearchListItemClickListener);
    this.mSearchListView.setOnScrollListener(new AbsListView.OnScrollListener()
    {
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

      public void onScrollStateChanged(AbsListView view, int scrollState)
      {
        // Touch scrolls and flings move the keyboard out of the way of the result list.
        if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) || (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL))
        {
          if (WeatherCscFeature.isSupportMinimizedSIP())
          {
            SLog.d("MAP", "minimizeSoftInput");
            SemPlatform.semMinimizeSoftInput(WeatherMapBaseActivity.this.mInputManager, WeatherMapBaseActivity.this.mSearchView.getWindowToken(), 25);
          }
          else
          {
            WeatherMapBaseActivity.this.setKeyboardVisible(false);
          }
        }
      }
    });
    this.mTipsLayout = ((ViewGroup)findViewById(R.id.map_tips_layout));
    if (WeatherSharedPreferences.isShowMapTips(getApplicationContext()))
    {
      this.mTipsMsg = ((TextView)findViewById(R.id.map_tips_msg));
      this.mTipsCloseBtn = ((ImageView)findViewById(R.id.map_tips_close_btn));
      this.mTipsLayout.setVisibility(View.VISIBLE);
      this.mTipsLayout.setClickable(true);
      this.mTipsCloseBtn.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          // Clearing the preference keeps the tips hidden on later visits, since init checks it
          // first.
          WeatherSharedPreferences.setShowMapTips(WeatherMapBaseActivity.this.getApplicationContext(), false);
          WeatherMapBaseActivity.this.mTipsLayout.setVisibility(View.GONE);
        }
      });
    }
    this.mZoomIn = ((ImageView)findViewById(R.id.map_info_zoom_in));
    this.mZoomIn.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        WeatherMapBaseActivity.this.zoomIn();
      }
    });
    this.mZoomOut = ((ImageView)findViewById(R.id.map_info_zoom_out));
    this.mZoomOut.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        WeatherMapBaseActivity.this.zoomOut();
      }
    });
    if (!SemDesktopModeManager.isDesktopMode())
    {
      this.mZoomIn.setVisibility(View.GONE);
      this.mZoomOut.setVisibility(View.GONE);
    }
    initInfoViewPager();
  }

  /**
   * Without an action bar this returns early and mSearchView and mSearchEditText stay null.
   */
  private void initSearchView()
  {
    ActionBar actionBar = getActionBar();
    if (actionBar == null) {
      return;
    }
    actionBar.setDisplayShowHomeEnabled(false);
    actionBar.setDisplayUseLogoEnabled(false);
    actionBar.setDisplayShowTitleEnabled(false);
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setDisplayShowCustomEnabled(true);
    actionBar.setCustomView(R.layout.searchview_layout);
    this.mSearchView = ((SearchView)actionBar.getCustomView().findViewById(R.id.search_view));
    SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
    // Binds the view to this activity's search configuration; ACTION_SEARCH intents that come back
    // are handled in onNewIntent.
    this.mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
    this.mSearchView.setOnQueryTextListener(this);
    this.mSearchEditText = SemPlatform.semGetAutoCompleteView(this.mSearchView);
    this.mSearchEditText.setPrivateImeOptions("disableEmoticonInput=true;disableVoiceInput=true;");
    // The keyboard shows a search key.
    this.mSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    // Capitalizes the start of sentences, with auto-text turned on.
    this.mSearchEditText.setKeyListener(new TextKeyListener(TextKeyListener.Capitalize.SENTENCES, true));
    this.mSearchEditText.setSingleLine();
    this.mSearchEditText.setContentDescription(getString(R.string.menu_search_title));
    // LengthFilter.filter returns null when the edit fits and a trimmed replacement when it would
    // pass 100 characters, so the toast shows only when input was cut. With 95 characters typed,
    // pasting 10 keeps 5 and shows the toast.
    this.mSearchEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100)
    {
      public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
      {
        CharSequence res = super.filter(source, start, end, dest, dstart, dend);
        if (res != null)
        {
          String msg = String.format(WeatherMapBaseActivity.this.getApplicationContext().getString(R.string.search_up_to_characters_allowed), 100);
          ToastUtil.makeText(WeatherMapBaseActivity.this.getApplicationContext(), msg);
        }
        return res;
      }
    } });
    setSearchViewEvent();
    // Starts non-focusable so the keyboard does not open on launch; onAttachedToWindow and user
    // taps make it focusable again.
    setSearchViewFocusStatus(false);
  }

  /**
   * Clicks and touches make the field focusable, focus changes show or hide the keyboard, and the
   * editor action starts a full search.
   */
  protected void setSearchViewEvent()
  {
    if (this.mSearchEditText == null) {
      return;
    }
    this.mSearchEditText.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        SLog.d("MAP", "SearchEditText's onClick] focus=" + WeatherMapBaseActivity.this.mSearchEditText.isFocusable());
        WeatherMapBaseActivity.this.setSearchViewFocusStatus(true);
      }
    });
    this.mSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
    {
      public void onFocusChange(View v, boolean hasFocus)
      {
        SLog.d("MAP", "mSearchEditText.onFocusChange > " + hasFocus);
        WeatherMapBaseActivity.this.setKeyboardVisible(hasFocus);
      }
    });
    this.mSearchEditText.setOnTouchListener(new View.OnTouchListener()
    {
      public boolean onTouch(View v, MotionEvent event)
      {
        // Returning false lets the field's own touch handling, such as cursor placement, still
        // run.
        WeatherMapBaseActivity.this.setSearchViewFocusStatus(true);
        return false;
      }
    });
    this.mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
    {
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
      {
        SLog.d("MAP", "mSearchEditText.onEditorAction] start search > " + actionId);
        // Every path returns true, so the event is always consumed here.
        if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_GO))
        {
          WeatherMapBaseActivity.this.requestSearch(WeatherMapBaseActivity.this.mSearchView.getQuery().toString());
          return true;
        }
        if ((event != null) && ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)))
        {
          SLog.d("MAP", "SearchEditText.onEditorAction] search city by key");
          WeatherMapBaseActivity.this.requestSearch(WeatherMapBaseActivity.this.mSearchView.getQuery().toString());
          return true;
        }
        if (event != null) {
          SLog.d("MAP", "onEditorAction : KC = " + event.getKeyCode());
        }
        return true;
      }
    });
  }

  /**
   * Every key-up first makes the search field focusable again, so a hardware keyboard can reach
   * it.
   */
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    setSearchViewFocusStatus(true);
    // The search key or Ctrl+F focuses the search field.
    if ((keyCode == KeyEvent.KEYCODE_SEARCH) || ((event.isCtrlPressed()) && (keyCode == KeyEvent.KEYCODE_F)))
    {
      this.mSearchEditText.requestFocus();
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }

  /**
   * The adapter reports card actions through MapInfoPagerListener; paging moves the camera to that
   * card's place and shows a 1-based label.
   */
  private void initInfoViewPager()
  {
    this.mInfoViewPagerLayout = ((ViewGroup)findViewById(R.id.map_info_viewpager_layout));
    this.mInfoViewPager = ((ViewPager)findViewById(R.id.map_info_viewpager));
    this.mInfoViewPagerPosition = ((TextView)findViewById(R.id.map_info_viewpager_position));
    this.mInfoViewPagerAdapter = new WeatherMapInfoPagerAdapter(getSupportFragmentManager());
    this.mInfoViewPagerAdapter.setCallback(this.MapInfoPagerListener);
    this.mInfoViewPager.setAdapter(this.mInfoViewPagerAdapter);
    this.mInfoViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
    {
      public void onPageScrollStateChanged(int state) {}

      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

      public void onPageSelected(int position)
      {
        BriefInfo info = WeatherMapBaseActivity.this.mInfoViewPagerAdapter.getInfo(position);
        WeatherMapBaseActivity.this.moveMapCamera(info);
        // Pages are 0-based and the label is 1-based: page 0 of 3 reads "1/3".
        WeatherMapBaseActivity.this.setViewPagerPosition(position + 1);
      }
    });
  }

  /**
   * Marks the starting data as loaded; the overlay stays up while a search is running so the
   * search flow can hide it.
   */
  protected void setupMapView()
  {
    this.mNeedCreateMap = false;
    if (!this.isSearching) {
      hideLoadingProgress();
    }
  }

  /**
   * Picks the starting city and requests its forecast, or with no saved cities moves to the
   * default point and asks for geo markers there. For saved keys [A, B, C] with no current city
   * and "selLocation" B, the index is 1; an unknown key falls back to index 0.
   */
  protected void initMapData()
  {
    String detailSelectLocation = null;
    this.mMapDataDBList = ((ArrayList)this.mCP.getCities(true));
    if (this.mIntent != null) {
      detailSelectLocation = this.mIntent.getStringExtra("selLocation");
    }
    if ((this.mMapDataDBList != null) && (this.mMapDataDBList.size() > 0))
    {
      SLog.d("MAP", "initMapData] mMapDataDBList's size=" + this.mMapDataDBList.size() + ", detail selected loc=" + detailSelectLocation);
      String lastSelectLocation;
      // Precedence: a saved current-location city, then the intent's "selLocation", then the
      // default city, then the first saved city.
      if (this.mCP.isExistCity("cityId:current"))
      {
        lastSelectLocation = "cityId:current";
      }
      else
      {
        String defaultCity = Utils.getDefaultCity(getApplicationContext());
        if (!TextUtils.isEmpty(detailSelectLocation)) {
          lastSelectLocation = detailSelectLocation;
        } else if (TextUtils.isEmpty(defaultCity)) {
          lastSelectLocation = this.mMapDataDBList.get(0).getKey();
        } else {
          lastSelectLocation = defaultCity;
        }
      }
      int index = 0;
      int cityListSize = this.mMapDataDBList.size();
      for (; index < cityListSize; index++)
      {
        if (this.mMapDataDBList.get(index).getKey().equals(lastSelectLocation))
        {
          SLog.d("MAP", "initMapData] init map loc=" + lastSelectLocation + ", index=" + index);
          break;
        }
      }
      if (index >= cityListSize)
      {
        index = 0;
        SLog.d("MAP", "initMapData] not have location, set first location");
      }
      this.mMapDataLastSelect = convertMapInfo(this.mMapDataDBList.get(index));
    }
    else
    {
      SLog.d("MAP", "initMapData] mMapDataDBList is null or empty");
      resetMapDataLastSelect();
    }
    // With a starting city, setupMapView runs only after its forecast reply arrives; the no-city
    // branch below sets up at once.
    if (this.mMapDataLastSelect != null)
    {
      requestMapDataLastSelectLoc();
      return;
    }
    setupMapView();
    // The default point is stored as the long-press coordinates, so responseGeoMarkerDataList pins
    // the first result there.
    this.mLongPressLatitude = String.valueOf(this.mDefaultLatitude);
    this.mLongPressLongitude = String.valueOf(this.mDefaultLongitude);
    this.mBriefHelper.getGeoMarkerData(this.mLongPressLatitude, this.mLongPressLongitude, false, this.mInitMarkerListener);
  }

  private void resetMapDataLastSelect()
  {
    this.mMapDataLastSelect = null;
    setDefaultMapPosition();
  }

  /**
   * A false return from getForecast means no request went out, so the reply path runs at once with
   * null and falls back to the default point.
   */
  private void requestMapDataLastSelectLoc()
  {
    String location = this.mMapDataLastSelect.getLocation();
    this.mReqLocalFrom = WeatherMapBaseActivity.REQ_LOCAL_FROM.LAST_SEL_LOC;
    boolean requestResult = this.mForecastHelper.getForecast(this.mForecastListener, null, false, location);
    SLog.d("MAP", "requestMapDataLastSelectLoc] Request LocalWeather >> " + location + ", " + requestResult);
    if (!requestResult) {
      responseMapDataLastSelectLoc(null);
    }
  }

  /**
   * mMapDataLastSelect must be non-null on entry. A null reply or empty coordinates drop the
   * selection and use the default point; otherwise only blank coordinates are filled and existing
   * ones are kept, and the city is marked added and appended to mMapDataList.
   */
  private void responseMapDataLastSelectLoc(BriefInfo info)
  {
    String lat = "";
    String lon = "";
    if (info != null)
    {
      lat = info.getLatitude();
      lon = info.getLongitude();
      SLog.d("MAP", "responseMapDataLastSelectLoc] receive=" + info.getLocation());
    }
    SLog.d("MAP", "responseMapDataLastSelectLoc] received map data >> lat=" + lat + ", lon=" + lon);
    SLog.d("MAP", "isTheme=" + this.mMapDataLastSelect.getThemeCode() + ", sel=" + this.mMapDataLastSelect.getLocation());
    if ((TextUtils.isEmpty(lat)) || (TextUtils.isEmpty(lon)))
    {
      setDefaultMapPosition();
      this.mMapDataLastSelect = null;
    }
    else
    {
      if (TextUtils.isEmpty(this.mMapDataLastSelect.getLatitude())) {
        this.mMapDataLastSelect.setLatitude(lat);
      }
      if (TextUtils.isEmpty(this.mMapDataLastSelect.getLongitude())) {
        this.mMapDataLastSelect.setLongitude(lon);
      }
      SLog.d("MAP", "responseMapDataLastSelectLoc] last select map data >> " + this.mMapDataLastSelect.getLocation());
    }
    if (this.mMapDataLastSelect != null)
    {
      SLog.d("MAP", "responseMapDataLastSelectLoc] Last Select Location is not null > " + this.mMapDataLastSelect.getKey() + " : " + this.mMapDataLastSelect.getName());
      this.mMapDataLastSelect.setIsAddedLocation(true);
      this.mMapDataList.add(this.mMapDataLastSelect);
    }
    setupMapView();
  }

  /**
   * The adapter gets the key before the request, so rows built from the reply use the key that was
   * sent.
   */
  protected void requestAutoComplete(String searchKey)
  {
    this.mSearchListAdapter.setSearchKey(searchKey);
    this.mSearchHelper.requestAutoComplete(this.mSearchListener, false, searchKey);
  }

  private void responseAutoComplete(ArrayList<SearchInfo> detailInfoList)
  {
    if ((detailInfoList == null) || (detailInfoList.size() < 0))
    {
      SLog.d("MAP", "responseAutoComplete] reaponse city is empty");
      setMapAndSearchListVisibility(View.GONE);
      return;
    }
    // A query cleared while waiting makes the reply stale, so the list is hidden instead of
    // filled.
    if (TextUtils.getTrimmedLength(this.mSearchView.getQuery()) < 1)
    {
      SLog.d("MAP", "responseAutoComplete] search city is empty");
      setMapAndSearchListVisibility(View.GONE);
      return;
    }
    // Clearing and notifying before addAll swaps the whole result set; an empty reply leaves the
    // list empty and hidden.
    this.mSearchListAdapter.clear();
    this.mSearchListAdapter.notifyDataSetChanged();
    this.mSearchListAdapter.addAll(detailInfoList);
    if (detailInfoList.size() > 0)
    {
      setDefaultListSelector();
      setMapAndSearchListVisibility(View.VISIBLE);
    }
    else
    {
      setMapAndSearchListVisibility(View.GONE);
    }
  }

  /**
   * Restores the theme's default list selector, which requestLocalWeather replaces with a
   * transparent one. The TypedArray must be recycled after use.
   */
  private void setDefaultListSelector()
  {
    TypedArray typedArray = this.mContext.obtainStyledAttributes(null, new int[] { android.R.attr.listSelector }, android.R.attr.listViewStyle, 0);
    Drawable drawable = typedArray.getDrawable(0);
    this.mSearchListView.setSelector(drawable);
    typedArray.recycle();
  }

  /**
   * No network or a blank query only shows a toast, leaving isSearching and the UI as they were.
   */
  protected void requestSearch(String searchKey)
  {
    SLog.d("MAP", "requestSearch] " + searchKey);
    if (!DeviceUtil.checkNetworkConnected(this.mContext))
    {
      ToastUtil.makeText(this.mContext, R.string.message_network_unavailable).show();
      return;
    }
    if ((searchKey == null) || (TextUtils.isEmpty(searchKey.trim())))
    {
      ToastUtil.makeText(this.mContext, R.string.error_text_input_filled).show();
      return;
    }
    // isSearching keeps the loading overlay up through setupMapView and
    // ServiceAnchor.dismissProgress(SEARCH_SERVICE) until a response arrives. Every response path
    // (responseSearch, responseMarkerDataList, responseGeoMarkerDataList) clears it again.
    this.isSearching = true;
    // The query listener is detached while the text is set so onQueryTextChange does not fire an
    // autocomplete request for the submitted text.
    this.mSearchView.setOnQueryTextListener(null);
    this.mSearchView.setQuery(searchKey, false);
    this.mSearchView.setOnQueryTextListener(this);
    setSearchViewFocusStatus(false);
    setKeyboardVisible(false);
    setMapAndSearchListVisibility(View.GONE);
    this.mSearchHelper.requestSearch(this.mSearchListener, false, searchKey);
  }

  /**
   * An empty result ends the search with the no-result toast; otherwise each hit is turned into
   * marker data through the brief helper and mMarkerListener.
   */
  private void responseSearch(ArrayList<SearchInfo> infoList)
  {
    if ((infoList == null) || (infoList.size() <= 0))
    {
      SLog.d("MAP", "responseSearch] searchResult is null");
      this.isSearching = false;
      ToastUtil.makeText(this.mContext, R.string.message_no_search_result_z).show();
      setSearchViewFocusStatus(true);
      setKeyboardVisible(false);
      return;
    }
    SLog.d("MAP", "responseSearch] searchResult Size=" + infoList.size());
    requestMarkerDataList(infoList);
  }

  private void requestMarkerDataList(ArrayList<SearchInfo> infoList)
  {
    this.mBriefHelper.getMarkerData(infoList, false, this.mMarkerListener);
  }

  /**
   * Null ends the search with the common error toast. Otherwise each result is marked added when
   * its key matches a saved city, by scanning mMapDataDBList per result.
   */
  private void responseMarkerDataList(ArrayList<BriefInfo> infoList)
  {
    if (infoList == null)
    {
      SLog.d("MAP", "responseMarkerDataList] infoList is null");
      this.isSearching = false;
      hideLoadingProgress();
      setSearchViewFocusStatus(true);
      setKeyboardVisible(false);
      Utils.showCommonErrorToast(getApplicationContext());
      return;
    }
    for (BriefInfo info : infoList)
    {
      info.setIsAddedLocation(false);
      for (WeatherInfo dbData : this.mMapDataDBList)
      {
        if (dbData.getKey().equals(info.getKey()))
        {
          info.setIsAddedLocation(true);
          break;
        }
      }
    }
    this.isSearching = false;
    refreshMapData(infoList);
  }

  /**
   * Null or empty ends with the not-available toast. Otherwise the pressed coordinates replace the
   * first result's, so its marker sits where the user pressed: a press at 37.5, 127.0 gives that
   * result "37.5" and "127.0".
   */
  private void responseGeoMarkerDataList(ArrayList<BriefInfo> infoList, int type)
  {
    if ((infoList == null) || (infoList.size() == 0))
    {
      SLog.d("MAP", "responseGeoMarkerDataList] infoList is null or empty");
      this.isSearching = false;
      hideLoadingProgress();
      setSearchViewFocusStatus(true);
      setKeyboardVisible(false);
      ToastUtil.makeText(getApplicationContext(), R.string.weather_information_not_available_for_selected_city).show();
      return;
    }
    if (infoList.size() > 0)
    {
      for (BriefInfo info : infoList)
      {
        info.setIsAddedLocation(false);
        for (WeatherInfo dbData : this.mMapDataDBList)
        {
          if (dbData.getKey().equals(info.getKey()))
          {
            info.setIsAddedLocation(true);
            break;
          }
        }
      }
      infoList.get(0).setLatitude(this.mLongPressLatitude);
      infoList.get(0).setLongitude(this.mLongPressLongitude);
    }
    // Clearing here means a later reply without a fresh press has no coordinates to copy.
    this.mLongPressLongitude = "";
    this.mLongPressLatitude = "";
    this.isSearching = false;
    refreshMapData(infoList, type);
  }

  /**
   * The search field shows the localized city name, the press highlight is hidden, and the overlay
   * goes up. mReqLocalFrom is set before getForecast so the reply reaches responseLocalWeather.
   */
  private void requestLocalWeather(SearchInfo info)
  {
    String searchKey = AppResourceUtil.getCityName(getApplicationContext(), info);
    this.mSearchListView.setSelector(android.R.color.transparent);
    this.mSearchView.setOnQueryTextListener(null);
    this.mSearchView.setQuery(searchKey, false);
    this.mSearchView.setOnQueryTextListener(this);
    showLoadingProgress("");
    setSearchViewFocusStatus(false);
    setKeyboardVisible(false);
    setMapAndSearchListVisibility(View.GONE);
    SLog.d("MAP", "requestLocalWeather] search " + searchKey);
    this.mReqLocalFrom = WeatherMapBaseActivity.REQ_LOCAL_FROM.SEARCH;
    if (this.mForecastHelper != null) {
      this.mForecastHelper.getForecast(this.mForecastListener, info, false, info.getLocation());
    }
  }

  private void responseLocalWeather(BriefInfo info)
  {
    refreshMapData(info);
  }

  /**
   * These overloads default to SHOW_MAP_MARKER_SEARCH.
   */
  private void refreshMapData(BriefInfo info)
  {
    refreshMapData(info, SHOW_MAP_MARKER_SEARCH);
  }

  /**
   * Wraps one place in a list so every refresh goes through one path.
   */
  private void refreshMapData(BriefInfo info, int markerType)
  {
    ArrayList<BriefInfo> tmpList = new ArrayList();
    tmpList.add(info);
    refreshMapData(tmpList, markerType);
  }

  private void refreshMapData(ArrayList<BriefInfo> list)
  {
    refreshMapData(list, SHOW_MAP_MARKER_SEARCH);
  }

  /**
   * The overlay and keyboard are always hidden first, even when the list is empty; an empty list
   * returns before the markers, so the markers already on the map stay.
   */
  private void refreshMapData(ArrayList<BriefInfo> list, int markerType)
  {
    SLog.d("MAP", "refreshMapData] " + markerType);
    hideLoadingProgress();
    setSearchViewFocusStatus(true);
    setKeyboardVisible(false);
    if ((list == null) || (list.size() <= 0)) {
      return;
    }
    SLog.d("MAP", "refreshMapData] Size=" + list.size());
    if (this.mMapDataDBList.size() > 0)
    {
      for (BriefInfo mapInfo : list)
      {
        for (WeatherInfo weatherInfo : this.mMapDataDBList)
        {
          if (weatherInfo.getKey().equals(mapInfo.getKey()))
          {
            mapInfo.setIsAddedLocation(true);
            break;
          }
        }
      }
    }
    // Contents are replaced, not appended, so createMapMarker sees only this result set.
    this.mMapDataSearchList.clear();
    this.mMapDataSearchList.addAll(list);
    setMapAndSearchListVisibility(View.GONE);
    createMapMarker(markerType);
  }

  /**
   * Null cancels the location request. A found location is keyed as "cityId:current" so it matches
   * the saved current-location entry.
   */
  private void responseCurrentLocation(WeatherInfo info, int error)
  {
    if (info == null)
    {
      SLog.d("MAP", "responseSearch] current is null");
      this.mLocationHelper.cancelRequest();
      return;
    }
    info.setKey("cityId:current");
    setCurrentLocationInfo(info);
  }

  /**
   * When a current-location city is saved and the new location is non-empty, the card is marked
   * added, and mCP.addCity runs only when the location string changed; with none saved the card
   * stays not added.
   */
  protected void setCurrentLocationInfo(WeatherInfo currentInfo)
  {
    if (currentInfo == null) {
      return;
    }
    BriefInfo currentBriefInfo = convertMapInfo(currentInfo);
    currentBriefInfo.setIsAddedLocation(false);
    String currentLocation = currentInfo.getLocation();
    WeatherInfo savedCurrentInfo = this.mCP.getCity("cityId:current", true);
    if (savedCurrentInfo != null)
    {
      String savedCurrentInfoLocation = savedCurrentInfo.getLocation();
      SLog.d("MAP", "setCurrentLocationInfo] saved current loc=" + savedCurrentInfoLocation + ", new current loc=" + currentLocation);
      if (!TextUtils.isEmpty(currentLocation))
      {
        if (!currentLocation.equals(savedCurrentInfoLocation)) {
          this.mCP.addCity(currentInfo);
        }
        currentBriefInfo.setIsAddedLocation(true);
      }
    }
    refreshMapData(currentBriefInfo);
  }

  /**
   * Jumps the pager with a smooth scroll to the tapped place's card; passing checkTip true also
   * hides the tips panel.
   */
  protected void onMapMarkerClickListener(BriefInfo info)
  {
    if (info == null)
    {
      SLog.d("MAP", "onMapMarkerClickListener] BriefInfo is null");
      return;
    }
    if (this.mInfoViewPagerLayout != null)
    {
      this.mInfoViewPager.setCurrentItem(this.mInfoViewPagerAdapter.getPositionOfInfo(info), true);
      setViewPagerVisibility(true, true);
      return;
    }
    SLog.d("MAP", "onMapMarkerClickListener] ViewPagerLayout is null");
  }

  /**
   * An already-saved card goes straight to performMapMarkerAction. A full list blocks new cities
   * except the current location. Otherwise fresh forecast data is fetched, and the forecast helper
   * is created here if it is null.
   */
  private void saveInfo(BriefInfo info)
  {
    if (info == null)
    {
      SLog.d("MAP", "saveInfo] BriefInfo is null");
      return;
    }
    if (info.isAddedLocation())
    {
      performMapMarkerAction(convertWeatherInfo(info), true);
      return;
    }
    if ((this.mCP != null) && (this.mCP.isFull()) && (!info.isCurrentLocation()))
    {
      Utils.showCityFullNotice(getApplicationContext(), this.mCP, -90);
      return;
    }
    this.mReqLocalFrom = WeatherMapBaseActivity.REQ_LOCAL_FROM.MAP_MARKER;
    this.mSelectedMapInfo = info;
    if (this.mForecastHelper == null)
    {
      this.mForecastHelper = ((ForecastServiceHelper)ServiceHelperContext.getHelperService(getApplicationContext(), ServiceHelperContext.FORECAST_SERVICE));
      this.mForecastHelper.setAnchor(new ServiceAnchor());
    }
    this.mForecastHelper.getForecast(this.mForecastListener, info, false, info.getLocation());
  }

  /**
   * Shares the place name as subject and its URL as text through a chooser.
   */
  private void goToShare(BriefInfo info)
  {
    String subject = info.getName();
    Intent sendIntent = new Intent();
    sendIntent.setAction(Intent.ACTION_SEND);
    sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
    sendIntent.putExtra(Intent.EXTRA_TEXT, info.getUrl());
    sendIntent.setType("text/plain");
    startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.weather)));
  }

  /**
   * Adds a "unit" parameter under isACC, c when getTempScale() is 1 and f otherwise, and a
   * "partner" parameter when the code is non-empty. A URL with no query and scale 1 gains unit=c.
   */
  private void goToWeb(BriefInfo info)
  {
    try
    {
      if ((info == null) || (TextUtils.isEmpty(info.getUrl()))) {
        return;
      }
      Uri uri = Uri.parse(info.getUrl());
      if (uri == null) {
        return;
      }
      Uri.Builder builder = uri.buildUpon();
      if (DeviceUtil.isACC()) {
        builder.appendQueryParameter("unit", this.mCP.getSettingInfo().getTempScale() == 1 ? "c" : "f");
      }
      String partnerCode = Util.getPartnerCode();
      if (!partnerCode.isEmpty()) {
        builder.appendQueryParameter("partner", partnerCode);
      }
      Uri builderUri = builder.build();
      if (builderUri != uri)
      {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(builderUri);
        IntentUtil.startActivitySafe(getApplicationContext(), intent);
      }
    }
    catch (ActivityNotFoundException e)
    {
      SLog.e("MAP", "" + e.getLocalizedMessage());
    }
  }

  /**
   * Under isJPN, ParserUtil.replaceWeatherInfo gets the selected card and the reply. A
   * current-location card passes its key to the reply so the saved entry is matched, not added
   * again.
   */
  private void responseLocalWeatherMapMarker(WeatherInfo info)
  {
    SLog.d("MAP", "responseLocalWeatherMapMarker] check added location : " + info.getKey());
    if (this.mSelectedMapInfo != null)
    {
      if (DeviceUtil.isJPN())
      {
        SLog.d("MAP", "responseLocalWeatherMapMarker] JPN, update name > " + this.mSelectedMapInfo.getName() + ", " + this.mSelectedMapInfo.getNameEng());
        ParserUtil.replaceWeatherInfo(this.mSelectedMapInfo, info);
      }
      if (this.mSelectedMapInfo.isCurrentLocation())
      {
        SLog.d("MAP", "responseLocalWeatherMapMarker] SelectedMapInfo is current Location");
        info.setKey(this.mSelectedMapInfo.getKey());
      }
      this.mSelectedMapInfo = null;
    }
    performMapMarkerAction(info, false);
  }

  /**
   * Needs info, mFP and mCP. Under flags 52100 or 24999, an added city becomes the default and its
   * detail opens; a new city is inserted, and only an insert result of 1 returns RESULT_OK with
   * "searchlocation". Other flags toast for an added city or return result 300 with "cityinfo" and
   * "allcity".
   */
  private void performMapMarkerAction(WeatherInfo info, boolean isAddLocation)
  {
    if ((info == null) || (this.mFP == null) || (this.mCP == null))
    {
      hideLoadingProgress();
      SLog.d("MAP", "performMapMarkerAction] BriefInfo (" + info + ") or WeatherDataIF is null");
      return;
    }
    SLog.d("MAP", "performMapMarkerAction] flag=" + this.mFlags + ", name=" + info.getName() + ", key=" + info.getKey() + ", Added=" + isAddLocation);
    if ((this.mFlags == 52100) || (this.mFlags == 24999))
    {
      if (isAddLocation)
      {
        Utils.setDefaultCity(this, this.mCP, info.getKey());
        startDetailActivity(info.getKey());
        finish();
      }
      else
      {
        int addCityResult = Utils.insertInfo(getApplicationContext(), this.mCP, info);
        hideLoadingProgress();
        if (1 == addCityResult)
        {
          Intent data = new Intent();
          data.putExtra("searchlocation", info.getKey());
          setResult(RESULT_OK, data);
          SAHelper.sendNumberOfCities(this.mContext, this.mCP.getCityCount());
          finish();
        }
      }
    }
    else if (isAddLocation)
    {
      hideLoadingProgress();
      ToastUtil.makeText(this.mContext, R.string.already_registered_message).show();
    }
    else
    {
      getIntent().putExtra("cityinfo", info);
      getIntent().putParcelableArrayListExtra("allcity", this.mMapDataList);
      hideLoadingProgress();
      setResult(300, getIntent());
      finish();
    }
    this.mSelectedMarkerLocation = info.getKey();
  }

  /**
   * Opens the detail screen with request code 61999; onActivityResult finishes with RESULT_OK when
   * that screen returns RESULT_OK.
   */
  private void startDetailActivityForResult(WeatherInfo detailInfo, int flags, boolean isRegistedCity)
  {
    hideLoadingProgress();
    Intent detailIntent = IntentUtil.makeAppDetailIntent(this.mContext, detailInfo.getKey());
    if (detailIntent != null)
    {
      detailIntent.putExtra("weatherinfo", detailInfo);
      detailIntent.putExtra("flags", flags);
      detailIntent.putExtra("is_registed_city", isRegistedCity);
      try
      {
        startActivityForResult(detailIntent, 61999);
      }
      catch (ActivityNotFoundException e)
      {
        SLog.e("MAP", "" + e.getLocalizedMessage());
      }
    }
  }

  public void startDetailActivity(String key)
  {
    Intent intent = IntentUtil.makeAppDetailIntent(this.mContext, key);
    startActivity(intent);
  }

  /**
   * The doubles become strings, so 37.5 is stored as "37.5". A second press before the reply
   * overwrites them, and the reply then pins its first result at the newer point.
   */
  protected void onMapLongClickListener(double latitude, double longitude)
  {
    SLog.d("MAP", "onMapLongClickListener] " + latitude + ", " + longitude);
    String lat = String.valueOf(latitude);
    String lon = String.valueOf(longitude);
    this.mLongPressLatitude = lat;
    this.mLongPressLongitude = lon;
    this.mBriefHelper.getGeoMarkerData(lat, lon, false, this.mGeoMarkerListener);
  }

  /**
   * Non-focusable fields cannot take focus, which keeps the keyboard from opening on its own.
   */
  protected void setSearchViewFocusStatus(boolean status)
  {
    SLog.d("MAP", "setSearchViewFocusStatus] " + status);
    if (this.mSearchEditText != null)
    {
      this.mSearchEditText.setFocusable(status);
      this.mSearchEditText.setFocusableInTouchMode(status);
    }
  }

  /**
   * Waits 100 ms on the main looper before applying the keyboard state.
   */
  protected void setKeyboardVisibleDelay(final boolean visible)
  {
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
    {
      public void run()
      {
        WeatherMapBaseActivity.this.setKeyboardVisible(visible);
      }
    }, 100L);
  }

  /**
   * When DeviceUtil.checkKeyboard returns true the keyboard is always hidden, whatever was asked.
   */
  protected void setKeyboardVisible(boolean visible)
  {
    SLog.d("MAP", "setKeyboardVisible] " + visible);
    boolean isVisible = visible;
    if (DeviceUtil.checkKeyboard(this.mInputManager, this.mContext))
    {
      SLog.d("MAP", "setKeyboardVisible] checkKeyboard return true");
      isVisible = false;
    }
    if (isVisible)
    {
      this.mInputManager.showSoftInput(this.mSearchEditText, 0);
      return;
    }
    if (this.mSearchEditText != null) {
      this.mInputManager.hideSoftInputFromWindow(this.mSearchEditText.getWindowToken(), 0);
    }
  }

  protected void setMapAndSearchListVisibility(int visibility)
  {
    this.mSearchListView.setVisibility(visibility);
    // VISIBLE shows the suggestion list and makes the map INVISIBLE. Any other value hides the list
    // and shows the map.
    if (visibility == View.VISIBLE)
    {
      SLog.d("MAP", "setMapAndSearchListVisibility] map invisible");
      this.mSearchListView.setFocusable(true);
      setMapVisibility(View.INVISIBLE);
      return;
    }
    SLog.d("MAP", "setMapAndSearchListVisibility] map visible");
    this.mSearchListView.setFocusable(false);
    setMapVisibility(View.VISIBLE);
  }

  /**
   * Under isGlobal a geocoded country point is tried first; otherwise the region table is used in
   * the order isKOR, isCHN, isJPN, with EUR as fallback. isKOR without an address gives 37.339,
   * 127.922.
   */
  private void setDefaultMapPosition()
  {
    Address address = null;
    if (DeviceUtil.isGlobal()) {
      address = findGeoPoint();
    }
    if (address != null)
    {
      this.mDefaultLatitude = Double.valueOf(address.getLatitude());
      this.mDefaultLongitude = Double.valueOf(address.getLongitude());
    }
    else
    {
      double[] point;
      if (DeviceUtil.isKOR()) {
        point = REGION_POINTS_DOUBLE[DEFAULT_REGION_KOR];
      } else if (DeviceUtil.isCHN()) {
        point = REGION_POINTS_DOUBLE[DEFAULT_REGION_CMA];
      } else if (DeviceUtil.isJPN()) {
        point = REGION_POINTS_DOUBLE[DEFAULT_REGION_JPN];
      } else {
        point = REGION_POINTS_DOUBLE[DEFAULT_REGION_EUR];
      }
      this.mDefaultLatitude = Double.valueOf(point[0]);
      this.mDefaultLongitude = Double.valueOf(point[1]);
    }
    SLog.d("MAP", "setDefaultMapPosition] Default Lat=" + this.mDefaultLatitude + ", lon=" + this.mDefaultLongitude);
  }

  /**
   * Geocodes the display name of the locale's country, asking for one match. Any exception, such
   * as a missing network, is logged and null is returned.
   */
  protected Address findGeoPoint()
  {
    Locale locale = DeviceUtil.getLocale(getApplicationContext());
    Geocoder geocoder = new Geocoder(getApplicationContext(), locale);
    Address address = null;
    try
    {
      List<Address> addressList = geocoder.getFromLocationName(locale.getDisplayCountry(), 1);
      if (addressList.size() > 0) {
        address = addressList.get(0);
      }
    }
    catch (Exception e)
    {
      SLog.e("MAP", e.getLocalizedMessage());
    }
    return address;
  }

  /**
   * Jumps to the first card and sets mMapDataCount before the label, so three places read "1/3".
   */
  protected void refreshViewPager(List<BriefInfo> list, boolean checkTip)
  {
    if ((this.mInfoViewPager == null) || (this.mInfoViewPagerAdapter == null)) {
      return;
    }
    this.mInfoViewPagerAdapter.addAll((ArrayList)list);
    this.mInfoViewPagerAdapter.notifyDataSetChanged();
    this.mInfoViewPager.setCurrentItem(0, true);
    setViewPagerVisibility(true, checkTip);
    this.mMapDataCount = list.size();
    setViewPagerPosition(1);
  }

  protected void setViewPagerPosition(int position)
  {
    this.mInfoViewPagerPosition.setText(String.format(DeviceUtil.getLocale(getApplicationContext()), "%d/%d", position, this.mMapDataCount));
  }

  /**
   * checkTip also hides the tips panel when the pager is shown.
   */
  protected void setViewPagerVisibility(boolean visible, boolean checkTip)
  {
    SLog.d("MAP", "setViewPagerVisibility] " + visible + ", " + checkTip);
    if (this.mInfoViewPagerLayout == null) {
      return;
    }
    if (visible)
    {
      this.mInfoViewPagerLayout.setVisibility(View.VISIBLE);
      if (checkTip) {
        this.mTipsLayout.setVisibility(View.GONE);
      }
    }
    else
    {
      this.mInfoViewPagerLayout.setVisibility(View.GONE);
    }
  }

  /**
   * The message is ignored. While locating no overlay is shown, so only the menu progress appears;
   * otherwise the card pager is hidden behind the overlay.
   */
  protected void showLoadingProgress(String message)
  {
    SLog.d("MAP", "showLoadingProgress] " + this.isSearchInCurrentLoc);
    if (!this.isSearchInCurrentLoc)
    {
      this.mLoadingProgress.setVisibility(View.VISIBLE);
      setViewPagerVisibility(false, false);
    }
  }

  /**
   * Also ends locating mode when it is on, so one call clears both indicators.
   */
  protected void hideLoadingProgress()
  {
    SLog.d("MAP", "hideLoadingProgress] " + this.isSearchInCurrentLoc);
    if (this.isSearchInCurrentLoc) {
      hideLocatingProgress();
    }
    this.mLoadingProgress.setVisibility(View.GONE);
  }

  /**
   * invalidateOptionsMenu makes onPrepareOptionsMenu swap the current-city item to a progress
   * view.
   */
  protected void showLocatingProgress(String message)
  {
    this.isSearchInCurrentLoc = true;
    invalidateOptionsMenu();
  }

  protected void hideLocatingProgress()
  {
    this.isSearchInCurrentLoc = false;
    invalidateOptionsMenu();
  }

  /**
   * Copies the place fields into a new card that is never marked added. A stored isDayOrNight of 3
   * is replaced by Util.checkDayOrNight with the current time and sunrise and sunset.
   */
  private BriefInfo convertMapInfo(WeatherInfo info)
  {
    BriefInfo mapInfo = new BriefInfo();
    mapInfo.setKey(info.getKey());
    mapInfo.setName(info.getName());
    mapInfo.setNameEng(info.getNameEng());
    mapInfo.setState(info.getState());
    mapInfo.setStateEng(info.getStateEng());
    mapInfo.setCountry(info.getCountry());
    mapInfo.setCountryEng(info.getCountryEng());
    mapInfo.setLocation(info.getLocation());
    mapInfo.setLatitude(info.getLatitude());
    mapInfo.setLongitude(info.getLongitude());
    mapInfo.setThemeCode(info.getThemeCode());
    int isDayOrNight = info.getIsDayOrNight();
    if (isDayOrNight == 3) {
      mapInfo.setIsDayOrNight(Util.checkDayOrNight(System.currentTimeMillis(), info.getSunRiseTime(), info.getSunSetTime()));
    } else {
      mapInfo.setIsDayOrNight(isDayOrNight);
    }
    mapInfo.setCurrentTemp(info.getCurrentTemp());
    mapInfo.setHighTemp(info.getHighTemp());
    mapInfo.setLowTemp(info.getLowTemp());
    mapInfo.setIconNum(info.getIconNum());
    mapInfo.setConvertedIconNum(info.getConvertedIconNum());
    mapInfo.setIsCurrentLocation(info.isCurrentLocation());
    mapInfo.setIsAddedLocation(false);
    mapInfo.setTimeZone(info.getTimeZone());
    mapInfo.setUrl(info.getUrl());
    return mapInfo;
  }

  /**
   * Copies fewer fields than convertMapInfo: time zone, URL and the current-location flag are not
   * carried over.
   */
  private WeatherInfo convertWeatherInfo(BriefInfo info)
  {
    WeatherInfo weatherInfo = new WeatherInfo();
    weatherInfo.setKey(info.getKey());
    weatherInfo.setName(info.getName());
    weatherInfo.setNameEng(info.getNameEng());
    weatherInfo.setState(info.getState());
    weatherInfo.setStateEng(info.getStateEng());
    weatherInfo.setCountry(info.getCountry());
    weatherInfo.setCountryEng(info.getCountryEng());
    weatherInfo.setLocation(info.getLocation());
    weatherInfo.setLatitude(info.getLatitude());
    weatherInfo.setLongitude(info.getLongitude());
    weatherInfo.setThemeCode(info.getThemeCode());
    weatherInfo.setIsDayOrNight(info.getIsDayOrNight());
    weatherInfo.setCurrentTemp(info.getCurrentTemp());
    weatherInfo.setHighTemp(info.getHighTemp());
    weatherInfo.setLowTemp(info.getLowTemp());
    weatherInfo.setIconNum(info.getIconNum());
    weatherInfo.setConvertedIconNum(info.getConvertedIconNum());
    return weatherInfo;
  }

  /**
   * A single leading space still requests suggestions: " ab" has length 3 and trimmed length 2 and
   * passes. Trimmed queries of 1 to 31 characters are sent only while visible, and under isJPN the
   * old list is hidden first. Returns false on every path.
   */
  public boolean onQueryTextChange(String newText)
  {
    SLog.d("MAP", "onQueryTextChange] " + newText);
    int len = newText.length();
    int trimLen = TextUtils.getTrimmedLength(newText);
    // Empty, blank, or starting with two spaces: reset the search UI instead of requesting suggestions
    if ((len == 0) || (trimLen == 0) || ((len != trimLen) && (len > 2) && (newText.charAt(0) == ' ') && (newText.charAt(1) == ' ')))
    {
      setSearchViewFocusStatus(true);
      this.mSearchEditText.requestFocus();
      setMapAndSearchListVisibility(View.GONE);
      setViewPagerVisibility(false, false);
      return false;
    }
    if (this.mSearchView != null)
    {
      String searchCityName = this.mSearchView.getQuery().toString().trim();
      if ((isActivityVisible()) && (!searchCityName.isEmpty()) && (searchCityName.length() > 0) && (searchCityName.length() <= 31))
      {
        if (DeviceUtil.isJPN()) {
          setMapAndSearchListVisibility(View.GONE);
        }
        requestAutoComplete(searchCityName);
        return false;
      }
    }
    return false;
  }

  /**
   * Only logs; full searches start from the editor action listener and onNewIntent.
   */
  public boolean onQueryTextSubmit(String query)
  {
    SLog.d("MAP", "onQueryTextSubmit] " + query);
    return false;
  }

  /**
   * Taps at 0 ms and 500 ms give one request; a tap at 900 ms starts another. The keyboard is
   * hidden before the location request.
   */
  protected void performFindCurrentLoc()
  {
    SLog.d("MAP", "performFindCurrentLoc] " + this.isHoldCurrentMenu);
    if (this.isHoldCurrentMenu) {
      return;
    }
    // Repeated taps within 800 ms are ignored. The flag is cleared on the Timer's own thread, and
    // the Timer is cancelled there so that thread ends.
    this.isHoldCurrentMenu = true;
    this.mTouchTimer = new Timer();
    this.mTouchTimer.schedule(new TimerTask()
    {
      public void run()
      {
        WeatherMapBaseActivity.this.mTouchTimer.cancel();
        WeatherMapBaseActivity.this.isHoldCurrentMenu = false;
      }
    }, 800L);
    setKeyboardVisible(false);
    this.mLocationHelper.findCurrentLocation(this.mLocationListener, false, false);
  }

  /**
   * Each helper gets its own ServiceAnchor, so progress callbacks arrive tagged with that helper's
   * service type.
   */
  private void setupServiceHelper()
  {
    this.mLocationHelper = ((LocationServiceHelper)ServiceHelperContext.getHelperService(getApplicationContext(), ServiceHelperContext.LOCATION_SERVICE));
    this.mLocationHelper.setAnchor(new ServiceAnchor());
    this.mSearchHelper = ((SearchServiceHelper)ServiceHelperContext.getHelperService(getApplicationContext(), ServiceHelperContext.SEARCH_SERVICE));
    this.mSearchHelper.setAnchor(new ServiceAnchor());
    this.mForecastHelper = ((ForecastServiceHelper)ServiceHelperContext.getHelperService(getApplicationContext(), ServiceHelperContext.FORECAST_SERVICE));
    this.mForecastHelper.setAnchor(new ServiceAnchor());
    this.mBriefHelper = ((BriefServiceHelper)ServiceHelperContext.getHelperService(getApplicationContext(), ServiceHelperContext.BRIEF_SERVICE));
    this.mBriefHelper.setAnchor(new ServiceAnchor());
  }

  /**
   * The location helper sees every result first. Code 304 with RESULT_OK and code 52100 with
   * RESULT_OK both make mSelectedMarkerLocation the default city and finish; 304 with another
   * result only hides the overlay.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    SLog.d("MAP", "onActivityResult] " + requestCode + " / " + resultCode);
    if (this.mLocationHelper != null) {
      this.mLocationHelper.onActivityResult(requestCode, resultCode, data);
    }
    if (requestCode == 304)
    {
      if (resultCode == RESULT_OK)
      {
        Utils.setDefaultCity(this, this.mCP, this.mSelectedMarkerLocation);
        setResult(RESULT_OK, getIntent());
        finish();
      }
      else
      {
        hideLoadingProgress();
      }
    }
    else if (requestCode == 61999)
    {
      if (resultCode == RESULT_OK)
      {
        setResult(RESULT_OK, getIntent());
        finish();
      }
    }
    else if ((requestCode == 52100) && (resultCode == RESULT_OK))
    {
      Utils.setDefaultCity(this, this.mCP, this.mSelectedMarkerLocation);
      setResult(RESULT_OK, getIntent());
      finish();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Posted to the field's queue so it runs after attach, making the field focusable again after
   * initSearchView blocked it.
   */
  public void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    this.mSearchEditText.post(new Runnable()
    {
      public void run()
      {
        SLog.d("MAP", "onAttachedToWindow] ");
        WeatherMapBaseActivity.this.setSearchViewFocusStatus(true);
      }
    });
  }

  /**
   * setIntent makes getIntent return the new intent, which performMapMarkerAction later returns as
   * the result; mIntent keeps the one from onCreate, so "flags" and "selLocation" are not re-read.
   */
  protected void onNewIntent(Intent intent)
  {
    setIntent(intent);
    if (Intent.ACTION_SEARCH.equals(intent.getAction()))
    {
      String query = intent.getStringExtra(SearchManager.QUERY);
      SLog.d("MAP", "onNewIntent] Voice Search > " + query);
      if (query != null)
      {
        this.mSearchView.setQuery(query, false);
        requestSearch(query);
      }
    }
  }

  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.mapmenu_icon, menu);
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Home closes the screen and the current-city item starts locating; each also sends an event
   * log.
   */
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled = true;
    switch (item.getItemId())
    {
    case android.R.id.home:
      finish();
      SAHelper.sendEventLog("500", "3001");
      break;
    case R.id.menu_current_city:
      performFindCurrentLoc();
      SAHelper.sendEventLog("500", "5001");
      break;
    default:
      handled = super.onOptionsItemSelected(item);
      break;
    }
    return handled;
  }

  /**
   * While locating, a progress layout is inflated on each menu rebuild and set on the current-city
   * item; otherwise the item's normal icon returns.
   */
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    MenuItem currentCity = menu.findItem(R.id.menu_current_city);
    if (this.isSearchInCurrentLoc)
    {
      View progress = ((LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.actionbar_progress_bar, null);
      currentCity.setActionView(progress);
    }
    else
    {
      currentCity.setActionView(null);
    }
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Desktop mode uses its own marker drawables.
   */
  protected int getNormalMarkerResId()
  {
    if (SemDesktopModeManager.isDesktopMode()) {
      return R.drawable.weather_citylist_map_ic_location_normal_dex_mtrl;
    }
    return R.drawable.weather_citylist_map_ic_location_normal_mtrl;
  }

  protected int getSelectedMarkerResId()
  {
    if (SemDesktopModeManager.isDesktopMode()) {
      return R.drawable.weather_citylist_map_ic_location_selected_dex_mtrl;
    }
    return R.drawable.weather_citylist_map_ic_location_selected_mtrl;
  }

  /**
   * Clearing visibility makes the handler responses and autocomplete requests no-ops until
   * onResume.
   */
  protected void onPause()
  {
    SLog.d("MAP", "onPause]");
    super.onPause();
    setActivityVisibleState(false);
  }

  /**
   * Each helper cancels pending work before it is destroyed and nulled, and queued handler
   * messages are dropped so no reply reaches this activity after destroy.
   */
  protected void onDestroy()
  {
    SLog.d("MAP", "onDestroy]");
    super.onDestroy();
    if (this.mLocationHelper != null)
    {
      this.mLocationHelper.cancelRequest();
      this.mLocationHelper.destroy();
      this.mLocationHelper = null;
    }
    if (this.mBriefHelper != null)
    {
      this.mBriefHelper.cancelRequest();
      this.mBriefHelper.destroy();
      this.mBriefHelper = null;
    }
    if (this.mSearchHelper != null)
    {
      this.mSearchHelper.cancelRequest();
      this.mSearchHelper.destroy();
      this.mSearchHelper = null;
    }
    if (this.mForecastHelper != null)
    {
      this.mForecastHelper.cancelRequest();
      this.mForecastHelper.destroy();
      this.mForecastHelper = null;
    }
    if (this.mSearchListAdapter != null)
    {
      this.mSearchListAdapter.release();
      this.mSearchListAdapter = null;
    }
    if (this.mServiceCallbackHandler != null)
    {
      this.mServiceCallbackHandler.removeCallbacksAndMessages(null);
      this.mServiceCallbackHandler = null;
    }
    if (this.mInfoViewPagerAdapter != null)
    {
      this.mInfoViewPagerAdapter.clear();
      this.mInfoViewPagerAdapter = null;
    }
    this.mInfoViewPager = null;
    this.MapInfoPagerListener = null;
    setActivityVisibleState(false);
    System.gc();
  }

  public boolean isActivityVisible()
  {
    return this.mIsActivityVisible;
  }

  public void setActivityVisibleState(boolean onoff)
  {
    this.mIsActivityVisible = onoff;
  }

  /**
   * Progress bridge for the service helpers. LOCATION_SERVICE is locating. SEARCH_SERVICE leaves
   * the overlay up while a search is still running. Every other type uses the loading overlay.
   */
  private class ServiceAnchor
    implements IServiceHelperAnchor
  {
    /**
     * A search reply is followed by a marker request, so the overlay stays until isSearching is
     * cleared by a response method.
     */
    public void dismissProgress(int type)
    {
      SLog.d("MAP", "dismissProgress] " + type + ", " + WeatherMapBaseActivity.this.isSearching);
      if (type == ServiceHelperContext.LOCATION_SERVICE)
      {
        WeatherMapBaseActivity.this.hideLocatingProgress();
        return;
      }
      if (type == ServiceHelperContext.SEARCH_SERVICE)
      {
        if (!WeatherMapBaseActivity.this.isSearching) {
          WeatherMapBaseActivity.this.hideLoadingProgress();
        }
        return;
      }
      WeatherMapBaseActivity.this.hideLoadingProgress();
    }

    /**
     * Hands the helpers this activity as their UI context.
     */
    public Activity getUIContext()
    {
      return WeatherMapBaseActivity.this;
    }

    /**
     * Both progress kinds get the same message, but showLoadingProgress and showLocatingProgress
     * ignore it.
     */
    public void showProgress(int type)
    {
      SLog.d("MAP", "showProgress] " + type);
      if (type == ServiceHelperContext.LOCATION_SERVICE)
      {
        WeatherMapBaseActivity.this.showLocatingProgress(WeatherMapBaseActivity.this.mContext.getString(R.string.dialog_gps_progressing));
        return;
      }
      WeatherMapBaseActivity.this.showLoadingProgress(WeatherMapBaseActivity.this.mContext.getString(R.string.dialog_gps_progressing));
    }
  }

  /**
   * Ordinals are matched against the "RESPONSE_TYPE" int in mServiceCallbackHandler, so reordering
   * these constants changes what is matched.
   */
  private enum RESPONSE_TYPE
  {
    ERROR,
    SUCCESS,
    AUTOCOMPLETE,
    AUTOCOMPLETE_ERROR
  }

  /**
   * Origin tag stored in mReqLocalFrom; mForecastListener switches on it for both replies and
   * errors.
   */
  private enum REQ_LOCAL_FROM
  {
    LAST_SEL_LOC,
    MAP_MARKER,
    SEARCH
  }
}
