/*
 * Runs a three-level theme browser inside the weather search screen: a list of categories, then
 * the regions in the chosen category, then the places in the chosen region. Choosing a place
 * requests its forecast and hands the result to the host callback to be saved. Each list is
 * fetched asynchronously from the search controller, and the reply is posted as a Message to a
 * main-looper Handler; the message's "what" code decides whether it is a category, forward or
 * backward result. Every list shown is cached by step, so going back can redraw it without a
 * fetch. While a forward request is pending, a snapshot of the selection is kept, and a reply that
 * no longer matches it is dropped.
 */
package com.samsung.android.weather.app.search;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.common.service.helper.ForecastServiceHelper;
import com.samsung.android.weather.app.common.service.helper.IServiceHelperAnchor;
import com.samsung.android.weather.app.common.service.helper.ServiceHelperContext;
import com.samsung.android.weather.app.common.utils.Utils;
import com.samsung.android.weather.common.WeatherDataServiceConstant;
import com.samsung.android.weather.common.base.info.BaseInfo;
import com.samsung.android.weather.common.base.info.ThemeInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.sa.SAHelper;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.ToastUtil;
import com.samsung.android.weather.common.base.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class WeatherSearchThemeFragment extends WeatherSearchBaseFragment {

	/**
	 * Step codes come from the ordinals of the service's theme list type. They serve as keys of
	 * mThemeInfoMap and as Message.what values, where the REGION code means a forward result and
	 * the PLACE code means a backward result, whatever step is being loaded.
	 */
	private static final int THEME_STEP_CATEGORY 	= WeatherDataServiceConstant.THEME_LIST_TYPE.CATEGORY.ordinal();
	private static final int THEME_STEP_REGION 		= WeatherDataServiceConstant.THEME_LIST_TYPE.REGION.ordinal();
	private static final int THEME_STEP_PLACE 		= WeatherDataServiceConstant.THEME_LIST_TYPE.PLACE.ordinal();

	public static WeatherSearchThemeFragment newInstance() {
		return new WeatherSearchThemeFragment();
	}

	private WeatherSearchThemeListAdapter 			mSearchThemeListAdapter;
	private View  									mThemeTitleHeader 		= null;
	private TextView								mThemeSubTitle 			= null;
	/**
	 * Records whether the theme tab is currently selected; setThemeNextResult drops forward
	 * results that arrive while it is false.
	 */
	private boolean 								isSeleted 				= false;
	/**
	 * Changed only in setThemeResult after a list has been shown, so while a request is pending it
	 * still names the list on screen.
	 */
	private THEME_STEP 								mCurrentThemeStep 		= THEME_STEP.CATEGORY;
	/**
	 * Keyed by getStep() values; created in onCreate and cleared and set to null in onDestroy.
	 */
	private HashMap<Integer, ArrayList<ThemeInfo>> 	mThemeInfoMap 			= null;
	/**
	 * Non-null only while a forward request is outstanding; setThemeResult and backToPrevThemeStep
	 * reset it to null.
	 */
	private SelectThemeInfo 						mSelectThemeInfo 		= null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SLog.d("SEARCH", "onCreate] ");
		// The map must exist before onActivityCreated and onResume look up the cached category
		// list in it.
		mThemeInfoMap = new HashMap<Integer, ArrayList<ThemeInfo>>();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		SLog.d("SEARCH", "onViewCreated]");
		super.onViewCreated(view, savedInstanceState);

		// The header is inflated once and kept; setThemeSubTitle attaches it only for the region
		// and place lists.
		if (mThemeTitleHeader == null) {
			mThemeTitleHeader = getActivity().getLayoutInflater().inflate(R.layout.search_list_header_theme, null);
			mThemeSubTitle    = (TextView) mThemeTitleHeader.findViewById(R.id.search_list_header_theme_title);
	    }
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		SLog.d("SEARCH", "onActivityCreated] ");
		super.onActivityCreated(savedInstanceState);

		// The adapter and list mode are set up only while no category list is cached; the first
		// fetch itself comes from onResume or onTabSelected.
		if (mThemeInfoMap.get(THEME_STEP.CATEGORY.getStep()) == null) {
			setupList();
		}
	}

	@Override
	protected void initView(View view) {
		SLog.d("SEARCH", "initView]");
		super.initView(view);
		
		// The anchor routes the forecast helper's progress calls to this fragment's progress view.
		mForecastHelper = (ForecastServiceHelper) ServiceHelperContext.getHelperService(getContext().getApplicationContext(), ServiceHelperContext.FORECAST_SERVICE);
		mForecastHelper.setAnchor(new ServiceAnchor());
		mNoticeMsg.setVisibility(View.GONE);
	}

	private void setupList() {
		SLog.d("SEARCH", "setupList] ");
		// The adapter starts empty and is filled by refreshThemeList; the listener lets it read
		// the ListView's checked state when drawing a row.
		mSearchThemeListAdapter = new WeatherSearchThemeListAdapter(getActivity(), R.layout.search_list_item_theme, new ArrayList<ThemeInfo>());
		mSearchThemeListAdapter.setThemeStep(mCurrentThemeStep.getStep());
		mSearchThemeListAdapter.setSearchThemeListener(new WeatherSearchThemeListAdapter.SearchThemeListener() {
			@Override
			public boolean isItemChecked(int position) {
				return mListView.isItemChecked(position);
			}
		});
		setListAdapter(mSearchThemeListAdapter);
		// Single choice means setItemChecked in goToNextThemeStep marks exactly one row while the
		// next level loads.
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setDividerHeight(0);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		SLog.d("SEARCH", "onListItemClick] position=" + position);

		// The header occupies list position 0 on the region and place lists, so tapping list
		// position 2 there maps to adapter index 1.
		int realPosition = position;
		if (mListView.getHeaderViewsCount() > 0) {
			realPosition = position - 1;
		}

		// The step change is asynchronous, so mCurrentThemeStep still names the tapped list below:
		// the log detail is the category name on the category list, the region name on the region
		// list and the theme code on the place list.
		goToNextThemeStep(realPosition, mSearchThemeListAdapter.getItem(realPosition));

		ThemeInfo themeInfo = mSearchThemeListAdapter.getItem(realPosition);
		if(themeInfo != null) {
			String eventDetail = themeInfo.getThemeCode();
			if(mCurrentThemeStep.getStep() == THEME_STEP_CATEGORY) {
				eventDetail = themeInfo.getCategory();
			} else if(mCurrentThemeStep.getStep() == THEME_STEP_REGION) {
				eventDetail = themeInfo.getRegion();
			}
			SAHelper.sendEventLog("400", "4701", eventDetail, realPosition);
		}
	}

	/**
	 * Requests every category (all filters null); the reply is posted with the category code.
	 * Without a controller it only re-enables the list and shows no progress.
	 */
	private void getThemeCategory() {
		if (mSearchController == null) {
	    	SLog.d("SEARCH", "getThemeCategory] SearchController is null");
	    	mListView.setEnabled(true);
	    	return;
	    }

		// setThemeCategoryResult hides this progress view again.
		setViewsVisibleStatus(true, false);	// progress
		mSearchController.getThemeList(null, null, null, new WeatherSearchDataController.IResponse() {
			@Override
			public void onResponse(Bundle response) {
				SLog.d("SEARCH", "getThemeCategory] receive Response");
				Message msg = new Message();
				msg.what = THEME_STEP_CATEGORY;
				msg.setData(response);
				mThemeListResultHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * On the place list, stops if the location is already saved, otherwise fetches its forecast.
	 * On the other lists, disables the list to block further taps, checks the tapped row and
	 * requests the next level.
	 */
	private void goToNextThemeStep(int position, ThemeInfo info) {
		if (info == null || mSearchController == null) {
			SLog.d("SEARCH", "goToNextThemeStep] info is null or SearchController is null");
			return;
		}

		if (mCurrentThemeStep == THEME_STEP.PLACE) {
			boolean isExistTheme = Utils.checkExistLocation(getContext().getApplicationContext(), mCP, info.getThemeCode(), info.getThemeCode());
			if (isExistTheme) {
				SLog.d("SEARCH", "goToNextThemeStep] exist theme");
				mListView.setEnabled(true);
				return;
			} else {
				saveThemeInfo(info);
			}
		} else {
			// The list stays disabled until the handler processes the reply or backToPrevThemeStep
			// cancels the request.
			mListView.setEnabled(false);
			mListView.setItemChecked(position, true);
			mSearchThemeListAdapter.notifyDataSetChanged();

			getNextThemeList(position, info);
		}
	}

	/**
	 * Gives the forecast helper the host activity and maps its progress calls onto this fragment's
	 * views.
	 */
	private class ServiceAnchor implements IServiceHelperAnchor {
	    @Override
	    public Activity getUIContext() {
	        return getActivity();
	    }

		@Override
		public void showProgress(int type) {
			setViewsVisibleStatus(true, false);
		}

		@Override
		public void dismissProgress(int type) {
			// A dismissal from the forecast helper leaves the progress view showing.
			if(ServiceHelperContext.FORECAST_SERVICE != type) {
				setViewsVisibleStatus(false, false);
			}
		}
	}
	
	/**
	 * The forecast result arrives in mForecastListener together with the BaseInfo built here.
	 */
	private void saveThemeInfo(ThemeInfo info) {
		BaseInfo baseInfo = info.convert2Base();
		mForecastHelper.getForecast(mForecastListener, baseInfo, false, info.getLocationId());
	}
	
	/**
	 * Callbacks are ignored unless the app is in the foreground and the activity is neither
	 * destroyed nor finishing. On success, the theme code (also used as the key), the names, state
	 * and country in both languages, and the coordinates are copied from the base info onto the
	 * weather info before it is handed to saveSearchInfo.
	 */
	ForecastServiceHelper.IForecastListerner mForecastListener = new ForecastServiceHelper.IForecastListerner() {
		@Override
		public void onResponse(WeatherInfo weatherInfo, BaseInfo baseinfo, String locationId) {
			if (Util.isAppOnForeground(getContext()) && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
				// A null weather info counts as a failure: the list is re-enabled and a
				// service-unavailable toast is shown.
				if (weatherInfo == null) {
					SLog.d("SEARCH", "mForecastListener] weatherInfo is null");
					mListView.setEnabled(true);
					ToastUtil.makeText(getContext().getApplicationContext(), R.string.message_service_not_available);
				}else {
					weatherInfo.setThemeCode(baseinfo.getThemeCode());
					weatherInfo.setKey(baseinfo.getThemeCode());
					weatherInfo.setName(baseinfo.getName());
					weatherInfo.setState(baseinfo.getState());
					weatherInfo.setCountry(baseinfo.getCountry());
					weatherInfo.setNameEng(baseinfo.getNameEng());
					weatherInfo.setStateEng(baseinfo.getStateEng());
					weatherInfo.setCountryEng(baseinfo.getCountryEng());
					weatherInfo.setLatitude(baseinfo.getLatitude());
					weatherInfo.setLongitude(baseinfo.getLongitude());
					mCallback.saveSearchInfo(weatherInfo);
				}
			} else {
				SLog.d("SEARCH", "mForecastListener] activity has been destoryed");
			}
		}

		@Override
		public void onErrorResponse(int errCode, String errMsg) {
			if (Util.isAppOnForeground(getContext()) && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
				setViewsVisibleStatus(false, false);
				SLog.d("SEARCH", "mForecastListener] error:" + errCode);
				mListView.setEnabled(true);
				ToastUtil.makeText(getContext().getApplicationContext(), R.string.message_service_not_available);
			} else {
				SLog.d("SEARCH", "mForecastListener] activity has been destoryed");
			}
			
		}
	};

	/**
	 * The region filter is sent only when leaving the region list. From the category list this
	 * asks for the regions of the category; from the region list it asks for the places of the
	 * category and region. The snapshot is stored before the request, and the reply bundle is
	 * stamped with the position, category and region so setThemeNextResult can compare the two.
	 */
	private void getNextThemeList(int position, ThemeInfo info) {
		final THEME_STEP currentStep = mCurrentThemeStep;
		SLog.d("SEARCH", "getNextThemeList] current=" + currentStep + ", position=" + position + " > " +
				info.getCategory() + "/" + info.getRegion() + "/" + info.getPlace());

		final String category = info.getCategory();
		final String region   = (currentStep != THEME_STEP.CATEGORY ? info.getRegion() : null);

		mSelectThemeInfo = new SelectThemeInfo();
		mSelectThemeInfo.position    = position;
		mSelectThemeInfo.currentStep = currentStep;
		// Null only when the current step is PLACE, which goToNextThemeStep never sends here.
		mSelectThemeInfo.nextStep    = getNextThemeStep();
		mSelectThemeInfo.category    = category;
		mSelectThemeInfo.region      = region;

		mSearchController.getThemeList(category, region, null, new WeatherSearchDataController.IResponse() {
			@Override
			public void onResponse(Bundle response) {
				SLog.d("SEARCH", "getNextThemeList] receive Response");
				Message msg = new Message();
				msg.what = THEME_STEP_REGION;
				response.putInt("SELECT_POSITION", position);
				response.putString("CATEGORY", category);
				response.putString("REGION", region);
				msg.setData(response);
				mThemeListResultHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Cancels any pending forward request first; with the snapshot gone, a late reply fails
	 * setThemeNextResult's null check. The previous list is then redrawn from the cache without
	 * re-sorting, because it was sorted when stored, or fetched if it is missing. The previous
	 * step of both REGION and CATEGORY is CATEGORY.
	 */
	public void backToPrevThemeStep() {
		if (mSelectThemeInfo != null) {
			SLog.d("SEARCH", "backToPrevThemeStep] selected themeInfo is exist, cancel go to Next Step");
			mSelectThemeInfo = null;
			mSearchController.cancelServiceRequest();
			mListView.setEnabled(true);
		}

		THEME_STEP prevStep = getPrevThemeStep();
		ArrayList<ThemeInfo> infoList = mThemeInfoMap.get(prevStep.getStep());
		if(infoList == null) {
			SLog.d("SEARCH", "backToPrevThemeStep] " + prevStep + "'s themeList is null");
			// The first adapter item supplies the category, so this expects the adapter to hold at
			// least one item.
			getPrevThemeList(prevStep, mSearchThemeListAdapter.getItem(0));
		} else {
			// A subtitle is needed only when going back from the place list to the region list:
			// the category of the first cached region, in Korean or English by device language.
			// Going back to categories uses an empty string, and that step removes the header
			// anyway.
			final String subTitle = (mCurrentThemeStep == THEME_STEP.PLACE) ? (DeviceUtil.checkLanguage(getContext(), "ko") ?
					infoList.get(0).getCategory() : infoList.get(0).getCategoryEng()) : "";
			SLog.d("SEARCH", "backToPrevThemeStep] exist themeList, current=" + mCurrentThemeStep + ", back to=" + prevStep + ", title=" + subTitle);

			setThemeResult(prevStep, infoList, subTitle, false);
		}
	}

	/**
	 * CATEGORY delegates to getThemeCategory. REGION fetches the regions of the category again and
	 * posts the reply with the PLACE code, so the handler routes it to setThemePrevResult. The
	 * reply is posted only while the activity is alive and visible. getPrevThemeStep never returns
	 * PLACE, so no branch handles it.
	 */
	private void getPrevThemeList(THEME_STEP prevStep, ThemeInfo info) {
		if (mSearchController == null) {
			SLog.d("SEARCH", "getPrevThemeList] searchController is null");
			mListView.setEnabled(true);
			return;
		}

		final THEME_STEP currentStep = mCurrentThemeStep;
		SLog.d("SEARCH", "getPrevThemeList] current=" + currentStep + ", prevStep=" + prevStep);

		if (prevStep == THEME_STEP.CATEGORY) {
			SLog.d("SEARCH", "getPrevThemeList] Category list is null");
			getThemeCategory();
		} else if (prevStep == THEME_STEP.REGION) {
			SLog.d("SEARCH", "getPrevThemeList] Region list is null");
			final String category = info.getCategory();
			mSearchController.getThemeList(category, null, null, new WeatherSearchDataController.IResponse() {
				@Override
				public void onResponse(Bundle response) {
					if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
						if (mCallback != null && !mCallback.getActivityVisibleStatus()) {
							SLog.d("SEARCH", "getPrevThemeList] activity has been hide");
						} else {
							if (mThemeListResultHandler == null) {
								SLog.d("SEARCH", "getPrevThemeList] ThemeListResultHandler is null");
							} else {
								SLog.d("SEARCH", "getPrevThemeList] receive Response : " + currentStep);

								Message msg = new Message();
								msg.what = THEME_STEP_PLACE;
								response.putString("CATEGORY", category);
								msg.setData(response);
								mThemeListResultHandler.sendMessage(msg);
							}
						}
					} else {
						SLog.d("SEARCH", "getPrevThemeList] activity has been destoryed");
					}
				}
			});
		}
	}

	/**
	 * Bound to the main looper, so list and adapter updates run on the UI thread whatever thread
	 * the controller replies on. Messages are dropped when the activity is gone, finishing or
	 * hidden; otherwise the list is re-enabled and the message is dispatched by its code.
	 */
	private Handler mThemeListResultHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {
			if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed() && mCallback.getActivityVisibleStatus()) {
				int what = message.what;
				SLog.d("SEARCH", "mThemeListResultHandler] what=" + what + " (0:CATEGORY / 1:NEXT / 2:PREV)");
				Bundle response = message.getData();
				mListView.setEnabled(true);

				if (what == THEME_STEP_CATEGORY) {
					setThemeCategoryResult(response);
				} else if (what == THEME_STEP_REGION) {
					setThemeNextResult(response);
				} else if (what == THEME_STEP_PLACE) {
					setThemePrevResult(response);
				}
			} else {
				SLog.d("SEARCH", "mThemeListResultHandler] activity has been destoryed");
			}
		}
	};

	/**
	 * Returns early when categories are already cached, so a duplicate category reply does not
	 * reload the list.
	 */
	private void setThemeCategoryResult(Bundle response) {
		if(mThemeInfoMap != null) {
			ArrayList<ThemeInfo> categoryList = mThemeInfoMap.get(THEME_STEP_CATEGORY);
			if(categoryList != null && categoryList.size() > 0) {
				SLog.d("SEARCH", "setThemeCategoryResult] category exist : " + categoryList.size());
				return;
			}
		}

		// The class loader must be set before ThemeInfo parcelables can be read back from the
		// bundle.
		response.setClassLoader(ThemeInfo.class.getClassLoader());
		String error = response.getString("error", "");
		setViewsVisibleStatus(false, false);

		if (TextUtils.isEmpty(error)) {
			ArrayList<ThemeInfo> themeInfoList = response.getParcelableArrayList("theme_infolist");
			if (themeInfoList != null) {
				SLog.d("SEARCH", "setThemeCategoryResult] theme list size=" + themeInfoList.size());
				setThemeResult(THEME_STEP.CATEGORY, themeInfoList, null);
			}
		} else {
			SLog.d("SEARCH", "setThemeCategoryResult] error=" + error);
			ToastUtil.makeText(getContext().getApplicationContext(), R.string.message_service_not_available);
		}
		SLog.d("SEARCH", "setThemeCategoryResult] end");
	}

	/**
	 * Applies a forward reply only when a selection is pending and the tab is selected.
	 */
	private void setThemeNextResult(Bundle response) {
		if (mSelectThemeInfo == null) {
			SLog.d("SEARCH", "setThemeNextResult] selected themeInfo is null");
			return;
		}

		if (!isSeleted) {
			SLog.d("SEARCH", "setThemeNextResult] Theme Tab is Not Selected");
			return;
		}

		// Response Info
		response.setClassLoader(ThemeInfo.class.getClassLoader());
		String error 	   = response.getString("error", "");
		int responsePosition = response.getInt("SELECT_POSITION");
		String category	   = response.getString("CATEGORY");
		String region 	   = response.getString("REGION");
		THEME_STEP nextStep = getNextThemeStep();

		SLog.d("SEARCH", "setThemeNextResult] Response Info : position=" + responsePosition + ", category=" + category +
				", region=" + region + ", current=" + mCurrentThemeStep + ", next=" + nextStep);

		// Selected Info
		int selectedPosition    = mSelectThemeInfo.position;
		String selectedCategory = mSelectThemeInfo.category;
		String selectedRegion   = mSelectThemeInfo.region;
		THEME_STEP selectedCurrent = mSelectThemeInfo.currentStep;
		THEME_STEP selectedNext    = mSelectThemeInfo.nextStep;

		SLog.d("SEARCH", "setThemeNextResult] selected Info : position=" + selectedPosition + ", category=" + selectedCategory +
				", region=" + selectedRegion + ", current=" + selectedCurrent + ", next=" + selectedNext);

		// The reply must match the snapshot in step, next step, category, region and position. For
		// example, if back cancels a request from position 1 and a new tap at position 4 creates a
		// new snapshot, a late reply carrying position 1 is rejected because 1 differs from 4. A
		// null snapshot category or region, such as the region taken from the category list, is
		// not compared.
		if(selectedCurrent != mCurrentThemeStep || selectedNext != nextStep ||
				(selectedCategory != null && !selectedCategory.equals(category)) ||
				(selectedRegion != null && !selectedRegion.equals(region)) || responsePosition != selectedPosition) {
			SLog.d("SEARCH", "setThemeNextResult] not match selected themeInfo and response themeInfo");
			return;
		}

		if (TextUtils.isEmpty(error)) {
			ArrayList<ThemeInfo> themeInfoList = response.getParcelableArrayList("theme_infolist");
			// An empty list leaves the current list on screen and the snapshot in place.
			if (themeInfoList != null && themeInfoList.size() > 0) {
				String subTitle = getSubTitle(themeInfoList.get(0), nextStep);
				setThemeResult(nextStep, themeInfoList, subTitle);
			}
		} else {
			SLog.d("SEARCH", "setThemeNextResult] error!!! " + error);
			ToastUtil.makeText(getContext().getApplicationContext(), R.string.message_service_not_available);
		}

		SLog.d("SEARCH", "setThemeNextResult] end");
	}

	/**
	 * Has no snapshot check; the target step is the previous step of mCurrentThemeStep when the
	 * reply arrives.
	 */
	private void setThemePrevResult(Bundle response) {
		response.setClassLoader(ThemeInfo.class.getClassLoader());
		String error = response.getString("error", "");
		String category = response.getString("CATEGORY");
		SLog.d("SEARCH", "setThemePrevResult] category=" + category);
		if (TextUtils.isEmpty(error)) {
			ArrayList<ThemeInfo> themeInfoList = response.getParcelableArrayList("theme_infolist");
			if (themeInfoList != null && themeInfoList.size() > 0) {
				THEME_STEP prevStep = getPrevThemeStep();
				SLog.d("SEARCH", "setThemePrevResult] save theme list, current=" + mCurrentThemeStep +
						", prev=" + prevStep + ", " + themeInfoList.size());

				String subTitle = getSubTitle(themeInfoList.get(0), prevStep);
				setThemeResult(prevStep, themeInfoList, subTitle);
			}
		} else {
			SLog.d("SEARCH", "setThemePrevResult] error!!! " + error);
			ToastUtil.makeText(getContext().getApplicationContext(), R.string.message_service_not_available);
		}
		SLog.d("SEARCH", "setThemePrevResult] end");
	}

	/**
	 * The region list is titled with its category and the place list with its region, in Korean or
	 * English by device language; any other step gets an empty string.
	 */
	private String getSubTitle(ThemeInfo info, THEME_STEP currentStep) {
		boolean isKorean = DeviceUtil.checkLanguage(getContext(), "ko");
		return currentStep == THEME_STEP.REGION ? (isKorean ? info.getCategory() : info.getCategoryEng()) :
							currentStep == THEME_STEP.PLACE ? (isKorean ? info.getRegion() : info.getRegionEng()) : "";
	}

	private void setThemeResult(THEME_STEP step, ArrayList<ThemeInfo> themeInfoList, String subTitle) {
		setThemeResult(step, themeInfoList, subTitle, true);
	}

	/**
	 * Sorting comes before caching, so cached lists are already sorted. The step and snapshot
	 * change only after the list has been refreshed, which keeps mCurrentThemeStep naming the
	 * shown list.
	 */
	private void setThemeResult(THEME_STEP step, ArrayList<ThemeInfo> themeInfoList, String subTitle, boolean needSort) {
		SLog.d("SEARCH", "setThemeResult] step=" + step + ", size=" + themeInfoList.size() + ", need sort=" + needSort);
		if(needSort) {
			sortThemeList(step, themeInfoList);
		}

		mThemeInfoMap.put(step.getStep(), themeInfoList);	// save info by step

		setThemeSubTitle(subTitle, step);
		mCallback.onActionBarUpdate(step.getTitle());
		mListView.clearChoices();
		mListView.setEnabled(true);

		refreshThemeList(themeInfoList, step);

		mCurrentThemeStep = step;
		mSelectThemeInfo = null;
	}

	private void refreshThemeList(final ArrayList<ThemeInfo> themeInfoList, final THEME_STEP step) {
		SLog.d("SEARCH", "refreshThemeList] " + getActivity());
		// For an empty list or a detached fragment the adapter is left unchanged, although the
		// caller still updates the cache and the step.
		if(themeInfoList != null && themeInfoList.size() > 0 && getActivity() != null) {
			SLog.d("SEARCH", "refreshThemeList] step=" + step + ", size=" + themeInfoList.size());
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mSearchThemeListAdapter.setThemeStep(step.getStep());
					mSearchThemeListAdapter.clear();
					mSearchThemeListAdapter.addAll(themeInfoList);
					mSearchThemeListAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * The header is shown only for the region and place lists and is added at most once, because
	 * it is added only while the header count is zero. An empty subtitle falls back to the generic
	 * theme title.
	 */
	private void setThemeSubTitle(String subTitle, THEME_STEP step) {
		SLog.d("SEARCH", "setThemeSubTitle] step=" + step + ", title=" + subTitle);
		if (step == THEME_STEP.CATEGORY) {
			mListView.removeHeaderView(mThemeTitleHeader);
		} else {
			if (mListView.getHeaderViewsCount() == 0) {
				SLog.d("SEARCH", "setThemeSubTitle] add header!!!");
				mListView.addHeaderView(mThemeTitleHeader, null, false);
			}

			if(TextUtils.isEmpty(subTitle)) {
				subTitle = getString(R.string.title_theme);
			}

			mThemeSubTitle.setText(subTitle);
		}
	}

	/**
	 * Sorts by the field matching the step, in the device language, ignoring case, so "Busan"
	 * sorts before "seoul". If either key is empty the pair compares as equal.
	 */
	private void sortThemeList(final THEME_STEP step, ArrayList<ThemeInfo> themeInfoList) {
		final boolean isKorean = DeviceUtil.checkLanguage(getContext(), "ko");
		Collections.sort(themeInfoList, new Comparator<ThemeInfo>() {
			@Override
			public int compare(ThemeInfo lhs, ThemeInfo rhs) {
				String leftStr = null, rightStr = null;
				if (step == THEME_STEP.CATEGORY) {
					leftStr  = isKorean ? lhs.getCategory() : lhs.getCategoryEng();
					rightStr = isKorean ? rhs.getCategory() : rhs.getCategoryEng();
				} else if (step == THEME_STEP.REGION) {
					leftStr  = isKorean ? lhs.getRegion() : lhs.getRegionEng();
					rightStr = isKorean ? rhs.getRegion() : rhs.getRegionEng();
				} else {
					leftStr  = isKorean ? lhs.getPlace() : lhs.getPlaceEng();
					rightStr = isKorean ? rhs.getPlace() : rhs.getPlaceEng();
				}

				if(!TextUtils.isEmpty(leftStr) && !TextUtils.isEmpty(rightStr)) {
					return leftStr.compareToIgnoreCase(rightStr);
				}

				return 0;
			}
		});
	}

	/**
	 * Selecting the tab always returns to the category list, from the cache without re-sorting or
	 * by a fetch. Deselecting only records the flag and clears the checked row.
	 */
	public void onTabSelected(boolean isSelected) {
		SLog.d("SEARCH", "onTabSelected] " + isSelected + ", " + mCurrentThemeStep);
		this.isSeleted = isSelected;
		mListView.clearChoices();

		if (isSeleted) {
			if(mThemeInfoMap != null) {
				ArrayList<ThemeInfo> categoryList = mThemeInfoMap.get(THEME_STEP_CATEGORY);
				if(categoryList != null && categoryList.size() > 0) {
					SLog.d("SEARCH", "onTabSelected] set exist category list");
					setThemeResult(THEME_STEP.CATEGORY, categoryList, null, false);
					return;
				}
			}

			SLog.d("SEARCH", "onTabSelected] category list is empty");
			getThemeCategory();
		}
	}

	public THEME_STEP getThemeStep() {
		return mCurrentThemeStep;
	}

	/**
	 * CATEGORY leads to REGION, REGION leads to PLACE, and PLACE leads to null.
	 */
	private THEME_STEP getNextThemeStep() {
		return (mCurrentThemeStep == THEME_STEP.CATEGORY ? THEME_STEP.REGION : mCurrentThemeStep == THEME_STEP.REGION ? THEME_STEP.PLACE : null);
	}

	private THEME_STEP getPrevThemeStep() {
		return (mCurrentThemeStep == THEME_STEP.PLACE ? THEME_STEP.REGION : THEME_STEP.CATEGORY);
	}

	protected void setViewsVisibleStatus(boolean showProgress, boolean showNoData) {
		super.setViewsVisibleStatus(showProgress, showNoData, EMPTY_MSG);
		// When neither progress nor the no-data view is shown, the list is made visible.
		if(!showProgress && !showNoData) {
			mListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		SLog.d("SEARCH", "onResume]");

		// Categories are fetched only on the category step with none cached; otherwise the checked
		// row is cleared and the list re-enabled, for example after a forward request left it
		// disabled.
		if (mCurrentThemeStep == THEME_STEP.CATEGORY && mThemeInfoMap != null && mThemeInfoMap.get(THEME_STEP_CATEGORY) == null) {
			getThemeCategory();
		} else {
			mListView.clearChoices();
			mListView.setEnabled(true);
			mSearchThemeListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mThemeTitleHeader = null;
		mThemeSubTitle = null;
		mSelectThemeInfo = null;

		if (mSearchThemeListAdapter != null) {
			mSearchThemeListAdapter.release();
			mSearchThemeListAdapter = null;
		}

		// Clearing the cache and removing pending forward results (REGION code) keeps late replies
		// from touching released views. Messages with other codes stay queued and rely on the
		// activity check in handleMessage.
		if (mThemeInfoMap != null) {
			mThemeInfoMap.clear();
			mThemeInfoMap = null;
		}

		if (mThemeListResultHandler != null) {
			mThemeListResultHandler.removeMessages(THEME_STEP_REGION);
			mThemeListResultHandler = null;
		}
	}

	/**
	 * Theme Step
	 * - CATEGORY > REGION > PLACE
	 * - PLACE > REGION > CATEGORY
	 */
	enum THEME_STEP {
		/**
		 * CATEGORY's title is 0; each step's title is passed to onActionBarUpdate by
		 * setThemeResult.
		 */
		CATEGORY {
			public int getStep() { return THEME_STEP_CATEGORY; }
			public int getTitle() { return 0; }
		},
		REGION {
			public int getStep() { return THEME_STEP_REGION; }
			public int getTitle() { return R.string.action_bar_title_theme_state; };
		},
		PLACE {
			public int getStep() { return THEME_STEP_PLACE; }
			public int getTitle() { return R.string.action_bar_title_theme_position; };
		};

		public abstract int getStep();
		public abstract int getTitle();
	}

	/**
	 * Snapshot of a pending forward request, compared against the stamped reply in
	 * setThemeNextResult.
	 */
	private class SelectThemeInfo {
		int position;
		THEME_STEP currentStep;
		THEME_STEP nextStep;
		String category;
		String region;
	}
}
