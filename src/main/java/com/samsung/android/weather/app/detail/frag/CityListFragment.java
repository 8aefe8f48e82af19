/*
 * Shows the saved weather cities in a ListView so the user can open one, reorder them by drag and
 * drop, or enter a delete mode to select and remove several. The host pushes lists in through
 * refresh, which fills the adapter and decides whether the current-location header row is shown.
 * User actions go back out through the ICityListListener taken from the host context in onAttach.
 * Delete mode is the shared state most handlers read: Edit, long press, pen or mouse drag,
 * shift-click and the keyboard all check rows and then call setDeleteMode(true), which starts the
 * action mode, animates the row checkboxes and swaps dividers. Leaving the mode reports the
 * adapter order to the listener.
 */
package com.samsung.android.weather.app.detail.frag;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.animation.SemAbsDragAndDropAnimator;
import com.samsung.android.animation.SemAddDeleteListAnimator;
import com.samsung.android.animation.SemDragAndDropListAnimator;
import com.samsung.android.weather.R;
import com.samsung.android.weather.app.common.service.helper.ServiceHelperContext;
import com.samsung.android.weather.app.common.utils.TTSinfo;
import com.samsung.android.weather.app.common.utils.Utils;
import com.samsung.android.weather.app.detail.adapter.CityListAdapter;
import com.samsung.android.weather.app.detail.viewdeco.WeatherCityListViewDeco;
import com.samsung.android.weather.app.search.WeatherSearchActivity;
import com.samsung.android.weather.common.base.features.WeatherFloatingFeature;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.sa.SAHelper;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.provider.content.ContentProvider;
import com.samsung.android.weather.common.provider.content.ContentProviderFactory;
import com.samsung.android.weather.common.view.vi.SineInOut70;

import java.util.ArrayList;
import java.util.List;
import com.samsung.android.sem.SemPlatform;

/**
 * Implements IWeatherFragment<WeatherInfo> so the host can hand it city lists through refresh
 * without knowing the view details.
 */
public class CityListFragment extends BaseWeatherFragment implements IWeatherFragment<WeatherInfo> {

    /**
     * Holds the WeatherInfo rows. Adapter indices equal list positions minus
     * getHeaderViewsCount(), and every handler below converts between the two this way. It is set
     * to null in onDetach, after which refresh does nothing.
     */
    private CityListAdapter<WeatherInfo> mListAdapter;
    private ListView mListView;
    /**
     * Set only when the host context implements ICityListListener. It is called without a null
     * check, so the host activity is expected to implement the interface.
     */
    private ICityListListener mCityListListener;
    /**
     * Inflated once in onCreateView and never attached there; setHeader adds or removes it.
     * Handlers recognise it by identity, and a click on it asks the listener to find the current
     * location.
     */
    private View mCurrentLocationHeader;
    private View mCurrentLocationHeaderProgress;
    /**
     * Both are set in onCreateActionMode and cleared in onDetach; the key handler finishes the
     * mode through this reference.
     */
    private ActionMode mActionMode;
    private CheckBox mSelectAllCheckBox;
    private RelativeLayout mSelectAllCheckBoxLayout;
    private TextView mSelectAllCount;
    private TextView mSelectedAllSelectedTextTopAll;

    /**
     * True from setDeleteMode(true) until setDeleteMode(false). Click, key, selection, header and
     * floating-button logic all branch on it.
     */
    private boolean mIsDeleteMode = false;
    /**
     * Set while a long-press or pen multi-selection gesture runs; while it is set, a plain item
     * click does not open a city.
     */
    private boolean mIsMultiSelectMode = false;
    private boolean mIsRTL = false;
    private Menu mActionModeMenu;
    /**
     * List position, headers included, under the last secondary-button press, or -1 when there is
     * none; the context menu handlers read it and reset it.
     */
    private int mRMouseClickPosition = -1;
    /**
     * Both are driven by the Shift key events. The anchor stays -1 until the first shift-click in
     * delete mode picks a checked row, and it is reset when Shift is released.
     */
    private boolean mShiftPressed = false;
    private int mShiftStartPosition = -1;

    private View mFloatingButton;

    /**
     * Tags the adapter's row views carry so the checkbox and the two info blocks can be found
     * inside any row for the slide animations.
     */
    public static String CHECKBOX_TAG = "DELETE_CHECKBOX";
    public static String LOCATION_INFO_TAG = "DELETE_LOCATION_VIEWS";
    public static String WEATHER_INFO_TAG = "DELETE_WEATHER_VIEWS";
    /**
     * Duration in milliseconds shared by every checkbox show and hide animation.
     */
    private static int CHECKBOX_FLOATING_DEFAULT_DURATION = 400;
    private static Interpolator SINE_IN_OUT_70 = new SineInOut70();
    /**
     * Horizontal slide distance for the row animations, computed in onCreateView from a dimension
     * minus the theme's end padding.
     */
    private int mAnimationOffset;
    /**
     * Kept as a field because the row animations switch dragging on and off through it.
     */
    SemDragAndDropListAnimator mDndListAnimator;


    /**
     * Standard factory that only attaches the arguments bundle to a new instance.
     */
    public static CityListFragment newInstance(Bundle args) {
        CityListFragment fragment = new CityListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The instanceof test already fails for null, so the listener stays null unless the host
     * implements ICityListListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null && context instanceof ICityListListener) {
            mCityListListener = (ICityListListener) context;
        }
    }

    /**
     * checkRTLMode runs first because the drag-handle padding and the animation directions below
     * depend on mIsRTL.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        checkRTLMode();
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.detail_citylist_f, null);
        mListView = (ListView) rootView.findViewById(R.id.detail_citylist_listview);

        // In desktop mode the scrollbar stays visible instead of fading out.
        if (DeviceUtil.isDesktopMode(getContext())) {
            mListView.setScrollbarFadingEnabled(false);
        }

        mListAdapter = new CityListAdapter<>(getActivity(), WeatherCityListViewDeco.getInstance());
        mListView.setAdapter(mListAdapter);

        // Multiple choice mode is what makes setItemChecked, clearChoices and getCheckedItemIds
        // work; the delete, count and menu logic all read the checked ids.
        SemPlatform.semSetDragBlockEnabled(mListView, true);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        SemPlatform.semSetMultiSelectionListener(mListView, mSemMultiSelectionListener);
        SemPlatform.semSetLongPressMultiSelectionEnabled(mListView, true);
        SemPlatform.semSetLongPressMultiSelectionListener(mListView, mSemLongPressMultiSelectionListener);

        // The add/delete animator is kept only as a local; its listener just logs.
        SemAddDeleteListAnimator addDeleteListAnimator = new SemAddDeleteListAnimator(
                getActivity().getApplicationContext(), mListView);
        addDeleteListAnimator.setOnAddDeleteListener(mAddDeleteListAnimatorListener);

        mDndListAnimator = new SemDragAndDropListAnimator(
                getActivity().getApplicationContext(), mListView);
        mDndListAnimator.setDragAndDropController(mDragAndDropController);
        mDndListAnimator.setDragGrabHandleDrawable(R.drawable.citylist_reorder);
        mDndListAnimator.setDragGrabHandlePositionGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // The handle padding goes into the right slot and is the padding dimension minus a fixed
        // 10, negated for left-to-right. For example, a 30 px dimension gives -20 in left-to-right
        // and +20 in right-to-left.
        int scrollbarSize = 10;
        mDndListAnimator.setDragGrabHandlePadding(0, 0,
                (mIsRTL ? 1 : -1) * (getResources()
                        .getDimensionPixelSize(R.dimen.detail_citylist_drag_grab_handle_padding) - scrollbarSize),
                0);
        mDndListAnimator.setDragAndDropEventListener(mDragAndDropEventListener);

        // For example, a 40 px offset dimension with a 16 px listPreferredItemPaddingEnd leaves a
        // 24 px slide. The TypedArray is recycled right after the single read.
        mAnimationOffset = getResources().getDimensionPixelSize(R.dimen.detail_citylist_animation_offset);
        int[] attrs = {android.R.attr.listPreferredItemPaddingEnd};
        TypedArray ta = getActivity().obtainStyledAttributes(attrs);
        mAnimationOffset -= ta.getDimension(0, 0);
        ta.recycle();

        // Inflated without a parent so setHeader can add and remove the same view as a list header
        // any number of times.
        mCurrentLocationHeader =
            getActivity().getLayoutInflater().inflate(R.layout.citylistrow_currentlocation, null, false);
        mCurrentLocationHeaderProgress =
            mCurrentLocationHeader.findViewById(R.id.detailupdateflipper);

        mListView.setOnItemClickListener(mItemClickListener);
        mListView.setOnItemLongClickListener(mItemLongClickListener);
        mListView.setOnKeyListener(mKeyListener);
        registerForContextMenu(mListView);
        mListView.setOnTouchListener(mTouchListener);

        // When the provider reports the city list full, only a notice is shown. Otherwise the
        // search screen is started for a result with CLEAR_TOP and SINGLE_TOP, so an existing
        // instance is reused.
        mFloatingButton = rootView.findViewById(R.id.detail_citylist_fab);
        if (mFloatingButton != null) {
            mFloatingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ContentProvider cp = ContentProviderFactory.getProvider(getContext());
                    if (cp.isFull()) {
                        Utils.showCityFullNotice(getContext(), cp, -90);
                    } else {
                        Intent intentAdd = new Intent(v.getContext(), WeatherSearchActivity.class);
                        intentAdd.putExtra("flags", 12000);
                        intentAdd.putExtra("fromDetail", true);
                        intentAdd.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivityForResult(intentAdd, 30999);
                    }
                }
            });
        }
        // Also reserves the bottom padding, so the last row can scroll clear of the button.
        setFloatingAddButtonVisibility();
        return rootView;
    }

    /**
     * Leaves mIsRTL unchanged when the fragment has no activity or configuration; setDeleteMode
     * calls it again before picking a divider.
     */
    private void checkRTLMode() {
        if (getActivity() != null) {
            Configuration config = getActivity().getResources().getConfiguration();
            if (config != null) {
                mIsRTL = (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
            }
        }
    }

    /**
     * Edit is removed when the only row is the current location, since that row can never be
     * selected for deletion.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (mListAdapter.getDataList().size() == 1 && mListAdapter.getDataList().get(0).isCurrentLocation()) {
            menu.removeItem(R.id.menu_Edit);
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Edit cancels the location service, pre-checks the row when there is just one, and then
     * enters delete mode.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        SLog.d("", "onOptionsItemSelected is called, item :" + item.getTitle());
        switch (item.getItemId()) {
            case R.id.menu_Edit:
                mCityListListener.onCancelService(ServiceHelperContext.LOCATION_SERVICE);
                selectOnlyOneItem();
                setDeleteMode(true);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Only outside delete mode and after a right click was recorded. getChildAt takes an index
     * counted from the first visible row, so the list position is shifted before the header
     * identity check. Current-location rows get no menu, and any other row gets a single Delete
     * entry.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (!mIsDeleteMode && -1 != mRMouseClickPosition) {
            if (mListView.getChildAt(mRMouseClickPosition - mListView.getFirstVisiblePosition()).equals(mCurrentLocationHeader)) {
                return;
            }
            if (mListAdapter.getItem(mRMouseClickPosition - mListView.getHeaderViewsCount()).isCurrentLocation()) {
                return;
            }
            menu.add(getString(R.string.menu_delete_title));
        }
    }

    /**
     * Deletes just the right-clicked row: the listener is told first, then the adapter drops the
     * row and redraws, and the recorded position is reset.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item != null) {
            List<WeatherInfo> deleteList = new ArrayList<WeatherInfo>();
            deleteList.add(mListAdapter.getItem(mRMouseClickPosition - mListView.getHeaderViewsCount()));
            if (!deleteList.isEmpty()) {
                SLog.d("", "deleteClickedItem] " + deleteList.size());
                SAHelper.sendEventLog("301", "2010", "Delete", deleteList.size());
                mCityListListener.onDeleteCities(deleteList);
                mListAdapter.removeItems(deleteList);
                mListAdapter.notifyDataSetChanged();
            }
            mRMouseClickPosition = -1;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Drops the adapter data and view references. Context-menu registration is undone before
     * mListView is nulled, because unregistering needs the view.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (mListAdapter != null) {
            mListAdapter.clear();
            mListAdapter = null;
        }
        unregisterForContextMenu(mListView);
        mListView = null;
        mCurrentLocationHeader = null;
        mCurrentLocationHeaderProgress = null;
        mSelectAllCheckBox = null;
        mSelectAllCheckBoxLayout = null;
        mSelectAllCount = null;
        mActionModeMenu = null;
        mActionMode = null;
    }

    /**
     * Always returns false, leaving back handling to the caller.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * The button is hidden in delete mode. The list keeps a bottom padding of two margins plus the
     * button height either way, for example 16 + 16 + 56 = 88 px, but only when the layout has the
     * button.
     */
    private void setFloatingAddButtonVisibility() {
        ContentProviderFactory.getProvider(this.getContext());
        if (mFloatingButton != null) {
            if (mIsDeleteMode) {
                mFloatingButton.setVisibility(View.GONE);
            } else {
                mFloatingButton.setVisibility(View.VISIBLE);
            }
            int fab_margin = getResources().getDimensionPixelSize(R.dimen.fab_button_margin);
            int fab_height = getResources().getDimensionPixelSize(R.dimen.fab_button_height);
            mListView.setPadding(0, 0, 0, fab_margin + fab_margin + fab_height);
        }
    }

    /**
     * Ignored once detached or after onDetach. The data goes in first so setHeader and the notify
     * see the new list. In delete mode the counter is recomputed, because checked ids may no
     * longer match adapter rows.
     */
    @Override
    public void refresh(List<WeatherInfo> list) {
        SLog.d("", "refresh is called, size :" + list.size());
        if (!isAdded() || mListAdapter == null) {
            return;
        }
        mListAdapter.setDataList(list);
        setHeader();
        setFloatingAddButtonVisibility();
        mListAdapter.notifyDataSetChanged();
        if (mIsDeleteMode) {
            setSelectedCount();
        }
    }

    /**
     * The header is shown only when isCurrentLocationEnabled returns false. It is always removed
     * first, so it is never added twice, and re-adding it lets its selectable flag follow delete
     * mode.
     */
    private void setHeader() {
        if (null != mCurrentLocationHeader) {
            if (isCurrentLocationEnabled()) {
                mListView.removeHeaderView(mCurrentLocationHeader);
            } else {
                mListView.removeHeaderView(mCurrentLocationHeader);
                mListView.addHeaderView(mCurrentLocationHeader, null, !mIsDeleteMode);
                mCurrentLocationHeader.setEnabled(!mIsDeleteMode);
            }
        }
    }

    /**
     * A header's selectable flag is fixed when it is added, so the header is removed and re-added
     * with the new flag. Nothing happens when no header is attached.
     */
    private void setHeaderViewEnable(boolean isEnabled) {
        if (null != mCurrentLocationHeader && mListView.getHeaderViewsCount() > 0) {
            mListView.removeHeaderView(mCurrentLocationHeader);
            mListView.addHeaderView(mCurrentLocationHeader, null, isEnabled);
            mCurrentLocationHeader.setEnabled(isEnabled);
        }
    }

    /**
     * Both show and hide make the progress view focusable and move focus to it.
     */
    public void showCurrentLocationProgress() {
        if (null != mCurrentLocationHeaderProgress) {
            mCurrentLocationHeaderProgress.setVisibility(View.VISIBLE);
            mCurrentLocationHeaderProgress.setFocusable(true);
            mCurrentLocationHeaderProgress.requestFocus();
        }
    }

    public void hideCurrentLocationProgress() {
        if (null != mCurrentLocationHeaderProgress) {
            mCurrentLocationHeaderProgress.setVisibility(View.GONE);
            mCurrentLocationHeaderProgress.setFocusable(true);
            mCurrentLocationHeaderProgress.requestFocus();
        }
    }

    /**
     * Restores checks before entering the mode. Each adapter row whose key equals a given city's
     * key is checked at its list position (index plus header count), and current-location rows are
     * skipped. The mode switch runs even with a null or empty list.
     */
    public void setDeleteMode(boolean isDeleteMode, ArrayList<WeatherInfo> selectedCities) {
        if (isDeleteMode && null != selectedCities && selectedCities.size() > 0
                && mListAdapter.getCount() > 0) {
            for (int i = 0; i < mListAdapter.getCount(); i++) {
                WeatherInfo info = mListAdapter.getItem(i);
                if (!info.isCurrentLocation()) {
                    for (WeatherInfo city : selectedCities) {
                        if (info.getKey().equals(city.getKey())) {
                            mListView.setItemChecked(i + mListView.getHeaderViewsCount(), true);
                        }
                    }
                }
            }
        }
        setDeleteMode(isDeleteMode);
    }

    /**
     * On entry the order matters: startActionMode runs onCreateActionMode, which creates
     * mSelectAllCheckBox, and setSelectedCount at the end uses it without a null check. Long click
     * is turned off so a long press cannot start the mode again.
     */
    private void setDeleteMode(boolean isDeleteMode) {
        SLog.d("", "setDeleteMode] " + isDeleteMode);
        mIsDeleteMode = isDeleteMode;
        if (mIsDeleteMode) {

            SAHelper.sendEventLog("300", "3003");
            setHeaderViewEnable(false);
            setFloatingAddButtonVisibility();
            showCheckBoxWithAnimation();
            getActivity().startActionMode(mMultiSelectActionModeCallback);
            mListView.setLongClickable(false);
            checkRTLMode();
            // The select-mode divider has a mirrored variant, chosen with the freshly read layout
            // direction.
            mListView.setDivider(getResources().getDrawable(
                    mIsRTL ? R.drawable.list_divider_select_mode_rtl : R.drawable.list_divider_select_mode));
            mListView.setDividerHeight((int) getResources().getDimension(R.dimen.list_divider_height));
            mListAdapter.setIsRemoveMode(mIsDeleteMode);
            mListAdapter.notifyDataSetChanged();
            setSelectedCount();
        } else {
            // Choices are cleared before the rows slide back. The adapter leaves remove mode only
            // when the hide animation ends, so checkboxes stay visible during it.
            mListView.clearChoices();
            setHeaderViewEnable(true);
            setFloatingAddButtonVisibility();
            hideCheckBoxWithAnimation();
            mListView.setDivider(getActivity().getResources().getDrawable(R.drawable.list_divider, null));
            mListView.setDividerHeight((int) getResources().getDimension(R.dimen.list_divider_height));
            mListView.setLongClickable(true);
            // Each exit from delete mode reports the adapter's current order, which also covers
            // rows removed while in the mode.
            doChangeOrder();
        }
    }

    /**
     * Skipped once detached, because the listener call would reach a host that is gone.
     */
    private void doChangeOrder() {
        if (isDetached()) {
            return;
        }
        mCityListListener.onChangeOrder(mListAdapter.getDataList());
    }

    /**
     * True when the list holds exactly one row and it is the current location; selection handlers
     * then refuse to enter or stay in a selection.
     */
    public boolean isOnlyCurrentLocationItem() {
        return mListAdapter.getCount() == 1 && mListAdapter.getItem(0).isCurrentLocation();
    }

    /**
     * Looks up the stored city with the key "cityId:current"; curId only records whether that
     * lookup returned a city. No provider means false.
     */
    private boolean isCurrentLocationEnabled() {

        boolean result = false;
        ContentProvider cp = ContentProviderFactory.getProvider(this.getContext());
        if (cp != null) {
            int curId = cp.getCity("cityId:current", true) == null ? -1 : 1;
            SLog.d("", "isCurrentLocationEnabled : curId : " + (curId > 0));
            result = curId > 0;
        }
        return result;
    }

    /**
     * Drives the delete-mode action bar; ending it by any route leaves delete mode through
     * onDestroyActionMode.
     */
    private ActionMode.Callback mMultiSelectActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, final Menu menu) {

            // Stores the mode and menu, and installs the select-all bar as the custom view. The
            // checkbox, layout and count views found here are what setSelectedCount and the
            // select-all click use later.
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.detailmenu_citylist_delete, menu);
            mActionMode = mode;
            mActionModeMenu = menu;
            View selectAllLayout = getActivity().getLayoutInflater().inflate(R.layout.actionbar_select_all_top, null);
            mode.setCustomView(selectAllLayout);

            mSelectAllCheckBox = (CheckBox) selectAllLayout.findViewById(R.id.selectAllCheckboxTop);
            mSelectAllCheckBoxLayout = (RelativeLayout) selectAllLayout.findViewById(R.id.selectAllCheckboxTopLayout);
            mSelectedAllSelectedTextTopAll = (TextView) selectAllLayout.findViewById(R.id.selectedAllSelectedTextTopAll);
            mSelectAllCount = (TextView) selectAllLayout.findViewById(R.id.selectedAllSelectedTextTop);
            mSelectAllCount.setAlpha(0.9f);

            // On one model version the theme's action-menu text color is resolved and applied to
            // the checkbox tint and both labels.
            if (1 == DeviceUtil.getModelSCafeVersion()) {
                TypedValue typedValue = new TypedValue();
                getActivity().getApplicationContext().getTheme().resolveAttribute(
                        android.R.attr.actionMenuTextColor, typedValue, true);
                int color = getActivity().getColor(typedValue.resourceId);
                ColorStateList colorStateList = ColorStateList.valueOf(color);

                mSelectAllCheckBox.setButtonTintList(colorStateList);
                mSelectedAllSelectedTextTopAll.setTextColor(color);
                mSelectAllCount.setTextColor(color);
            }

            // The whole layout acts as the checkbox: it toggles the box, applies the new state to
            // every deletable row, and refreshes the Delete item. It then logs the state through
            // SAHelper.
            mSelectAllCheckBoxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectAllCheckBox.toggle();
                    boolean checked = mSelectAllCheckBox.isChecked();
                    selectAllItems(checked);
                    v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                    setMenuVisibleOnActionMode();
                    SAHelper.sendEventLog("301", "3011", checked ? "ON" : "OFF", checked ? 1L : 0L);
                }
            });

            return true;
        }

        // Only refreshes the Delete item's visibility; it returns false, so the menu is not
        // reported as changed.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            setMenuVisibleOnActionMode();
            return false;
        }

        // Finishing the mode triggers onDestroyActionMode and so setDeleteMode(false), which
        // reports the order after the deletion. The new city count is sent afterwards.
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean result = false;
            switch (item.getItemId()) {
                case R.id.menu_citylist_Delete:
                    deleteCheckedItems();
                    mode.finish();
                    mActionMode = null;
                    SAHelper.sendNumberOfCities(getContext(), mListAdapter.getCount());
                    result = true;
                    break;
            }
            return result;
        }

        // Covers the back key and the done button as well as Delete, so the fragment never stays
        // in delete mode without its action bar.
        @Override
        public void onDestroyActionMode(ActionMode mode) {

            setDeleteMode(false);
        }
    };

    /**
     * Delete is shown only when at least one checked id is not -1. For example, ids {5, -1} count
     * as 1, which shows it, and an empty array hides it.
     */
    private void setMenuVisibleOnActionMode() {
        if (mListView != null && mActionModeMenu != null) {
            int checkedItemCount = 0;
            long[] checkedItems = mListView.getCheckedItemIds();

            for (long item : checkedItems) {
                if (item != -1) {
                    checkedItemCount++;
                }
            }

            if (checkedItemCount == 0) {
                setMenuItemVisible(mActionModeMenu, R.id.menu_citylist_Delete, false);
            } else {
                setMenuItemVisible(mActionModeMenu, R.id.menu_citylist_Delete, true);
            }
        }

    }

    /**
     * Quietly does nothing when the menu or the item is missing.
     */
    private void setMenuItemVisible(Menu menu, int id, boolean visible) {
        if (menu != null) {
            MenuItem item = menu.findItem(id);
            if (item != null) {
                item.setVisible(visible);
            }
        }
    }

    /**
     * Handles pen or mouse drag selection over a rectangle. When an end point lies between rows,
     * the nearest row position is used instead of INVALID_POSITION.
     */
    private SemPlatform.SemMultiSelectionListener mSemMultiSelectionListener = new SemPlatform.SemMultiSelectionListener() {

        private int mSelectionStartPosition = -1;
        private int mSelectionEndPosition = -1;

        @Override
        public void onMultiSelectionStarted(int x, int y) {

            mSelectionStartPosition = mListView.pointToPosition(x, y);
            if (mSelectionStartPosition == AdapterView.INVALID_POSITION) {
                mSelectionStartPosition = SemPlatform.semPointToNearPosition(mListView, x, y);
            }
        }

        @Override
        public void onMultiSelectionEnded(int x, int y) {

            mSelectionEndPosition = mListView.pointToPosition(x, y);
            if (mSelectionEndPosition == AdapterView.INVALID_POSITION) {
                mSelectionEndPosition = SemPlatform.semPointToNearPosition(mListView, x, y);
            }

            // Min and max make an upward drag work too: a start at 5 and an end at 2 give the
            // inclusive range 2 to 5.
            int rangeStartPos = Math.min(mSelectionStartPosition, mSelectionEndPosition);
            int rangeEndPos = Math.max(mSelectionStartPosition, mSelectionEndPosition);

            SLog.d("", "onMultiSelectionEnded start pos : " + rangeStartPos + ", endPos :" + rangeEndPos);

            // Outside delete mode the range is checked directly and the mode entered. Inside it,
            // performItemClick toggles each row through the list's own choice handling, and the
            // click listener then updates the counter and menu.
            if (!isOnlyCurrentLocationItem()) {
                if (!mIsDeleteMode) {
                    selectOnlyOneItem();
                    for (int i = rangeStartPos; i <= rangeEndPos; i++) {
                        // Header and current-location rows are never selected. The range holds list
                        // positions, and a child index counts from the first visible one.
                        if (mListView.getChildAt(i - mListView.getFirstVisiblePosition()).equals(mCurrentLocationHeader)) {
                            continue;
                        }
                        if (mListAdapter.getItem(i - mListView.getHeaderViewsCount()).isCurrentLocation()) {
                            continue;
                        }

                        // Skips the pressed and checked drawable transitions so the row shows as
                        // checked at once.
                        mListView.jumpDrawablesToCurrentState();
                        mListView.setItemChecked(i, true);
                    }
                    setDeleteMode(true);
                } else {
                    for (int i = rangeStartPos; i <= rangeEndPos; i++) {
                        if (mListView.getChildAt(i - mListView.getFirstVisiblePosition()).equals(mCurrentLocationHeader)) {
                            continue;
                        }
                        if (mListAdapter.getItem(i - mListView.getHeaderViewsCount()).isCurrentLocation()) {
                            continue;
                        }
                        mListView.performItemClick(null, i, mListView.getItemIdAtPosition(i));
                    }
                }
            }
        }
    };

    /**
     * Called for each row a long-press drag passes over; its main job is to take checks off
     * current-location rows.
     */
    private SemPlatform.SemLongPressMultiSelectionListener mSemLongPressMultiSelectionListener = new SemPlatform.SemLongPressMultiSelectionListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            SLog.d("", "onMultiSelected call position = " + position + "  is is = " + id);

            if (view.equals(mCurrentLocationHeader)) {
                // do nothing
            }else {
                // Outside delete mode it only clears list position 0 when the current location is
                // the sole row, so that row can never start a selection.
                if (!mIsDeleteMode) {
                    if (isOnlyCurrentLocationItem()) {
                        mListView.jumpDrawablesToCurrentState();
                        mListView.setItemChecked(0, false);
                    }
                } else {
                    // In delete mode a current-location row is unchecked again, and the counter
                    // and Delete item are refreshed after each row.
                    if (!isOnlyCurrentLocationItem()) {
                        if (mListAdapter.getItem(position - mListView.getHeaderViewsCount())
                                .isCurrentLocation()) {
                            mListView.jumpDrawablesToCurrentState();
                            mListView.setItemChecked(position, false);
                        }
                        setSelectedCount();
                        setMenuVisibleOnActionMode();
                    } else {
                        mListView.jumpDrawablesToCurrentState();
                        mListView.setItemChecked(0, false);
                    }
                }
            }
        }

        // While this flag is set, item clicks during the gesture do not open a city.
        public void onLongPressMultiSelectionStarted(int x, int y) {
            mIsMultiSelectMode = true;
            SLog.d("", "onMultiSelectStart");
        }

        public void onLongPressMultiSelectionEnded(int x, int y) {
            mIsMultiSelectMode = false;
            SLog.d("", "onMultiSelectStop");
        }
    };

    /**
     * Remembers the last current-location row touched during a multi-select gesture so it can be
     * unchecked when the gesture stops.
     */
    private SemPlatform.SemOnMultiSelectedListener mMultiSelectedListener = new SemPlatform.SemOnMultiSelectedListener() {
        private int mCurrentLocationPosition = -1;

        @Override
        public void onMultiSelected(AdapterView<?> parent, View view, int position, long id,
                                    boolean set, boolean control, boolean clear) {
            SLog.d("", "onMultiSelected call position = " + position + "  PenPress is = " + clear);

            if (view.equals(mCurrentLocationHeader)) {
                // do nothing
            }else {
                // Outside delete mode the current-location row is checked and its position stored;
                // onMultiSelectStop later uses that position to clear the check.
                if (!isOnlyCurrentLocationItem()) {
                    if (mListAdapter.getItem(position - mListView.getHeaderViewsCount()).isCurrentLocation()) {
                        if (!mIsDeleteMode) {
                            mListView.jumpDrawablesToCurrentState();
                            mListView.setItemChecked(position, true);
                        }
                        mCurrentLocationPosition = position;
                    }
                }
            }
        }

        @Override
        public void onMultiSelectStart(int mode, int position) {
            mIsMultiSelectMode = true;
            SLog.d("", "onMultiSelectStart");
        }

        // On stop, either enters delete mode with an optional single-row preselect, or removes the
        // remembered current-location check and refreshes the counter. The flag and the position
        // are reset in both cases.
        @Override
        public void onMultiSelectStop(int mode, int position) {
            SLog.d("", "onMultiSelectStop");

            if (!isOnlyCurrentLocationItem()) {
                if (!mIsDeleteMode) {
                    selectOnlyOneItem();
                    setDeleteMode(true);
                } else {
                    if (mCurrentLocationPosition >= 0
                            && mListAdapter.getItem(mCurrentLocationPosition - mListView.getHeaderViewsCount())
                            .isCurrentLocation()) {
                        mListView.jumpDrawablesToCurrentState();
                        mListView.setItemChecked(mCurrentLocationPosition, false);
                    }
                    setSelectedCount();
                    setMenuVisibleOnActionMode();
                }
            }
            mIsMultiSelectMode = false;
            mCurrentLocationPosition = -1;
        }
    };

    /**
     * In delete mode the list has already toggled the clicked row, so only the menu and counter
     * need refreshing. Otherwise choices are cleared before the city goes to the listener, and
     * then either launchHome runs with its URL or the activity finishes.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if (v == mCurrentLocationHeader) {
                mCityListListener.onFindCurrentLocation();
                return;
            }

            if (mShiftPressed) {
                onShiftClickEvent(parent, v, position, id);
            } else {
                if (!mIsMultiSelectMode) {
                    if (mIsDeleteMode) {
                        setMenuVisibleOnActionMode();
                        setSelectedCount();
                        return;
                    }
                    mListView.clearChoices();
                    WeatherInfo wi = (WeatherInfo) parent.getItemAtPosition(position);
                    mCityListListener.onCitySelected(wi);

                    if (WeatherFloatingFeature.getMassFeature() && !DeviceUtil.isTablet()) {
                        launchHome(wi.getUrl());
                    } else {
                        getActivity().finish();
                    }
                }
            }
        }

        // Outside delete mode, a shift-click behaves like a long press: it checks the row, gives
        // haptic feedback and enters the mode.
        private void onShiftClickEvent(AdapterView<?> parent, View v, int position, long id) {
            if (!mIsDeleteMode) {
                if (!mListAdapter.getItem(position - mListView.getHeaderViewsCount()).isCurrentLocation()) {
                    mListView.jumpDrawablesToCurrentState();
                    mListView.setItemChecked(position, true);
                }
                if (mListView.isHapticFeedbackEnabled()) {
                    mListView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                }
                setDeleteMode(true);
            } else {
                // Without an anchor, the last checked row other than the clicked one becomes the
                // anchor, which is the highest such position. If there is none, the anchor stays
                // -1, and clicking position 4 then checks every row up to 4.
                if (mShiftStartPosition < 0) {
                    for (int i = mListView.getHeaderViewsCount(); i < mListView.getCount(); i++) {
                        if (mListView.isItemChecked(i) && i != position) {
                            mShiftStartPosition = i;
                        }
                    }
                }
                // Every row is rewritten, not just the range. For example, with anchor 6 and a
                // click on 3, rows 3 to 6 are checked and all others unchecked, and
                // current-location rows always end unchecked.
                int rangeStartPos = Math.min(position, mShiftStartPosition);
                int rangeEndPos = Math.max(position, mShiftStartPosition);

                for (int i = mListView.getHeaderViewsCount(); i < mListView.getCount(); i++) {
                    if (mListAdapter.getItem(i - mListView.getHeaderViewsCount()).isCurrentLocation()) {
                        mListView.setItemChecked(i, false);
                    } else {
                        if (i >= rangeStartPos && i <= rangeEndPos) {
                            mListView.setItemChecked(i, true);
                        } else {
                            mListView.setItemChecked(i, false);
                        }
                    }
                }
                setMenuVisibleOnActionMode();
                setSelectedCount();
            }
        }
    };

    /**
     * The header row and a list holding only the current location are not consumed. In delete mode
     * the long press is consumed and does nothing.
     */
    private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
            if (v == mCurrentLocationHeader) {
                return false;
            } else if (isOnlyCurrentLocationItem()) {
                return false;
            } else if (!mIsDeleteMode) {
                // Enters delete mode with the pressed row checked, unless it is the current
                // location; in that case the mode starts with nothing selected.
                if (!mListAdapter.getItem(position - mListView.getHeaderViewsCount()).isCurrentLocation()) {
                    mListView.jumpDrawablesToCurrentState();
                    //Set item checked
                    mListView.setItemChecked(position, true);
                }
                if (mListView.isHapticFeedbackEnabled()) {
                    mListView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                }
                setDeleteMode(true);
                return true;
            }
            return true;
        }
    };

    /**
     * Tracks Ctrl itself and also forwards it to the list through SemPlatform. Ctrl+A and Ctrl+D
     * act on key-up, and only in delete mode.
     */
    private View.OnKeyListener mKeyListener = new View.OnKeyListener() {
        private boolean mCtrlKeyPressed = false;

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean bConsumed = true;
            switch (keyCode) {
                case KeyEvent.KEYCODE_A:
                    // Select-all happens on ACTION_UP only, so one key press selects once.
                    if (mIsDeleteMode && mCtrlKeyPressed && event.getAction() == KeyEvent.ACTION_UP) {
                        selectAllItems(true);
                    }
                    break;

                case KeyEvent.KEYCODE_D:
                    // Deletes, leaves delete mode and finishes the action bar, then sends the
                    // remaining city count.
                    if (mIsDeleteMode && mCtrlKeyPressed && event.getAction() == KeyEvent.ACTION_UP) {
                        deleteCheckedItems();
                        setDeleteMode(false);
                        if (mActionMode != null) {
                            mActionMode.finish();
                        }
                        SAHelper.sendNumberOfCities(getContext(), mListAdapter.getCount());
                    }
                    break;
                case KeyEvent.KEYCODE_SHIFT_LEFT:
                case KeyEvent.KEYCODE_SHIFT_RIGHT:
                    // Releasing Shift drops the range anchor, so the next shift-click picks a new
                    // one.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        mShiftPressed = true;
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        mShiftPressed = false;
                        mShiftStartPosition = -1;
                    }
                    break;
                case KeyEvent.KEYCODE_ENTER:
                    if (mIsDeleteMode && event.getAction() == KeyEvent.ACTION_UP) {
                        View selectedView = mListView.getSelectedView();
                        if (selectedView != null) {
                            View currentIcon = selectedView.findViewById(R.id.detail_citylist_item_current_loation_icon);
                            // The current location row cannot be selected; keep the focus on it
                            if (currentIcon != null && currentIcon.getVisibility() == View.VISIBLE) {
                                // Returning true here consumes the key-up, so the list does not
                                // toggle the current-location row.
                                selectedView.requestFocus();
                                return bConsumed;
                            }
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DEL:
                case KeyEvent.KEYCODE_FORWARD_DEL:
                    // Delete and Forward Delete do the same as Ctrl+D, without needing Ctrl.
                    if (mIsDeleteMode && event.getAction() == KeyEvent.ACTION_UP) {
                        deleteCheckedItems();
                        setDeleteMode(false);
                        if (mActionMode != null) {
                            mActionMode.finish();
                        }
                        SAHelper.sendNumberOfCities(getContext(), mListAdapter.getCount());
                    }
                    break;
                case KeyEvent.KEYCODE_CTRL_LEFT:
                case KeyEvent.KEYCODE_CTRL_RIGHT:
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        mCtrlKeyPressed = true;
                        if (mListView != null) {
                            SemPlatform.semSetCtrlKeyPressed(mListView, true);
                        }
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        mCtrlKeyPressed = false;
                        if (mListView != null) {
                            SemPlatform.semSetCtrlKeyPressed(mListView, false);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Other keys are not consumed, so the list's own navigation and click handling still
            // run.
            return false;
        }
    };

    /**
     * A secondary-button press records the list position under the pointer and opens the context
     * menu there. Returning false lets the list handle the touch as usual.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean result = false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    AbsListView lv = (AbsListView) v;
                    // pointToPosition gives INVALID_POSITION (-1) over empty space, the same value
                    // as "none", so onCreateContextMenu then adds nothing.
                    mRMouseClickPosition = lv.pointToPosition(x, y);
                    v.showContextMenu(event.getX(), event.getY());
                }
            }
            return result;
        }
    };

    /**
     * With exactly one adapter row, that row is checked at the first position after the headers,
     * so entering delete mode starts with it selected.
     */
    private void selectOnlyOneItem() {
        if (1 == mListAdapter.getCount()) {
            mListView.setItemChecked(mListView.getHeaderViewsCount(), true);
        }
    }

    /**
     * Maps adapter index i to list position i plus the header count. Current-location rows are
     * left as they are, and the counter is refreshed afterwards.
     */
    private void selectAllItems(boolean checked) {
        for (int i = 0; i < mListAdapter.getCount(); i++) {
            if (!mListAdapter.getItem(i).isCurrentLocation()) {
                mListView.setItemChecked(i + mListView.getHeaderViewsCount(), checked);
            }
        }
        setSelectedCount();
    }

    /**
     * Counts only checked ids that match an adapter row's id, so ids of rows removed by a refresh
     * drop out. The total leaves out one row when a current-location city is stored. For example,
     * 4 rows with a current location and 3 checked gives 3 of 3, which ticks select-all.
     */
    private void setSelectedCount() {
        int checkedItemCount = 0;
        int totalItemCount = 0;

        long[] checkedItems = mListView.getCheckedItemIds();

        for (long item : checkedItems) {
            if (item != -1) {
                SLog.d("", "getCheckedItemIds : " + item);
                for (int i = 0; i < mListAdapter.getCount(); i++) {
                    long adapterItemId = mListAdapter.getItemId(i);
                    SLog.d("", "mListAdapter.getItemId() : " + adapterItemId);
                    if (item == adapterItemId) {
                        checkedItemCount++;
                    }
                }
            }
        }
        boolean isCurrentLocationEnabled = isCurrentLocationEnabled();
        totalItemCount = mListAdapter.getCount() - (isCurrentLocationEnabled ? 1 : 0);

        SLog.d("", "setSelectedCount is called, checkedCount :" + checkedItemCount
                + ", totalCount :" + totalItemCount
                + ", withCurrentLocation : " + isCurrentLocationEnabled);

        // Zero checked rows show the select-city prompt instead of the number; the checkbox, used
        // without a check, exists only after the action mode was created.
        if (mSelectAllCount != null) {
            mSelectAllCount.setText(checkedItemCount == 0 ? getResources().getString(R.string.select_city) : String
                    .format("%d", checkedItemCount));
        }
        mSelectAllCheckBox.setChecked((checkedItemCount != 0) && (checkedItemCount == totalItemCount));
        TTSinfo.getSelectAllCheckBoxTTS(getContext(), mSelectAllCheckBoxLayout, mSelectAllCheckBox.isChecked(), checkedItemCount);

    }

    /**
     * Checked ids are resolved to WeatherInfo objects before anything changes. The listener is
     * told first; choices are then cleared so stale ids are not counted, and finally the adapter
     * drops the rows.
     */
    public void deleteCheckedItems() {
        long[] checkedIds = mListView.getCheckedItemIds();
        final List<WeatherInfo> removalList = mListAdapter.getCheckedItemById(checkedIds);
        if (removalList != null) {
            SLog.d("", "deleteCheckedItems] " + removalList.size());
            SAHelper.sendEventLog("301", "2010", "Delete", removalList.size());
            mCityListListener.onDeleteCities(removalList);
            mListView.clearChoices();
            mListAdapter.removeItems(removalList);
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the next pre-draw, after setDeleteMode has switched the adapter to remove mode and
     * notified it, so the rebound rows contain their checkboxes. The listener removes itself and
     * fires once; with no child views nothing animates.
     */
    public void showCheckBoxWithAnimation() {
        final int childCount = mListView.getChildCount();
        if (childCount != 0) {
            final ViewTreeObserver observer = mListView.getViewTreeObserver();

            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    observer.removeOnPreDrawListener(this);
                    for (int i = 0; i < mListView.getChildCount(); i++) {
                        View v = mListView.getChildAt(i);
                        final View CHECKBOX = v.findViewWithTag(CHECKBOX_TAG);
                        final View LOCATION_INFO = v.findViewWithTag(LOCATION_INFO_TAG);
                        final View WEATHER_INFO = v.findViewWithTag(WEATHER_INFO_TAG);

                        // Checkbox and location info start shifted toward the start edge and slide
                        // to zero, while weather info comes from the opposite side. The direction
                        // sign flips in right-to-left.
                        if (CHECKBOX != null) {
                            CHECKBOX.setAlpha(0f);
                            CHECKBOX.setTranslationX((mIsRTL ? 1 : -1) * mAnimationOffset);
                            CHECKBOX.animate()
                                    .setInterpolator(SINE_IN_OUT_70)
                                    .setDuration(CHECKBOX_FLOATING_DEFAULT_DURATION)
                                    .alpha(1)
                                    .translationX(0f);
                        }
                        if (LOCATION_INFO != null) {
                            LOCATION_INFO.setTranslationX((mIsRTL ? 1 : -1) * mAnimationOffset);
                            LOCATION_INFO.animate()
                                    .setInterpolator(SINE_IN_OUT_70)
                                    .setDuration(CHECKBOX_FLOATING_DEFAULT_DURATION)
                                    .translationX(0f);
                        }
                        if (WEATHER_INFO != null) {
                            WEATHER_INFO.setTranslationX((mIsRTL ? -1 : 1) * mAnimationOffset);
                            WEATHER_INFO.animate()
                                    .setInterpolator(SINE_IN_OUT_70)
                                    .setDuration(CHECKBOX_FLOATING_DEFAULT_DURATION)
                                    .translationX(0f)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            WEATHER_INFO.setTranslationX(0f);
                                            mDndListAnimator.setDraggable(true);
                                        }
                                    })
                                    .withLayer()
                                    .start();
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Rows slide out while the adapter is still in remove mode. Each view's translation is reset
     * to zero when its animation ends, so recycled rows do not keep the offset.
     */
    public void hideCheckBoxWithAnimation() {
        final int childCount = mListView.getChildCount();
        if (childCount != 0) {
            final ViewTreeObserver observer = mListView.getViewTreeObserver();

            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    observer.removeOnPreDrawListener(this);
                    for (int i = 0; i < mListView.getChildCount(); i++) {
                        View v = mListView.getChildAt(i);
                        final View CHECKBOX = v.findViewWithTag(CHECKBOX_TAG);
                        final View LOCATION_INFO = v.findViewWithTag(LOCATION_INFO_TAG);
                        final View WEATHER_INFO = v.findViewWithTag(WEATHER_INFO_TAG);

                        if (LOCATION_INFO != null) {
                            LOCATION_INFO.animate().setInterpolator(SINE_IN_OUT_70)
                                    .setDuration(CHECKBOX_FLOATING_DEFAULT_DURATION)
                                    .translationX((mIsRTL ? 1 : -1) * mAnimationOffset)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            LOCATION_INFO.setTranslationX(0f);
                                            mListAdapter.setIsRemoveMode(mIsDeleteMode);
                                            mListAdapter.notifyDataSetChanged();
                                        }
                                    })
                                    .withLayer()
                                    .start();
                        }
                        if ((CHECKBOX != null)) {
                            CHECKBOX.animate().setInterpolator(SINE_IN_OUT_70)
                                    .setDuration(CHECKBOX_FLOATING_DEFAULT_DURATION)
                                    .alpha(0f)
                                    .translationX((mIsRTL ? 1 : -1) * mAnimationOffset)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            CHECKBOX.setTranslationX(0f);
                                        }
                                    })
                                    .withLayer()
                                    .start();
                        }
                        if (WEATHER_INFO != null) {
                            WEATHER_INFO.animate().setInterpolator(SINE_IN_OUT_70)
                                    .setDuration(CHECKBOX_FLOATING_DEFAULT_DURATION)
                                    .translationX((mIsRTL ? -1 : 1) * mAnimationOffset)
                                    .setListener(new AnimatorListenerAdapter() {
                                        // Dragging is turned off as soon as a weather-info slide
                                        // starts.
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            mDndListAnimator.setDraggable(false);
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            WEATHER_INFO.setTranslationX(0f);
                                        }
                                    })
                                    .withLayer()
                                    .start();
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Logs each add/delete animation callback and does nothing else.
     */
    private SemAddDeleteListAnimator.OnAddDeleteListener mAddDeleteListAnimatorListener =
            new SemAddDeleteListAnimator.OnAddDeleteListener() {
                @Override
                public void onDelete() {
                    SLog.d("", "mADLAL onDelete()");
                }

                @Override
                public void onAnimationStart(boolean addMode) {
                    SLog.d("", "mADLAL onAnimationStart()");
                }

                @Override
                public void onAnimationEnd(boolean addMode) {
                    SLog.d("", "mADLAL onAnimationEnd()");
                }

                @Override
                public void onAdd() {
                    SLog.d("", "mADLAL onAdd()");
                }
            };

    /**
     * Only the start of a drag is logged.
     */
    private SemAbsDragAndDropAnimator.DragAndDropListener mDragAndDropEventListener =
            new SemAbsDragAndDropAnimator.DragAndDropListener() {

                @Override
                public void onDragAndDropStart() {
                    SLog.d("", "onDragAndDropStart");
                }

                @Override
                public void onDragAndDropEnd() {
                }
            };

    /**
     * A drag needs more than one adapter row and must start below the headers; a drop must land
     * below them as well.
     */
    private SemAbsDragAndDropAnimator.DragAndDropController mDragAndDropController =
            new SemAbsDragAndDropAnimator.DragAndDropController() {

                @Override
                public boolean canDrag(int position) {
                    if (1 < mListAdapter.getCount()
                            && mListView.getHeaderViewsCount() <= position) {
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean canDrop(int fromPosition, int toPosition) {
                    if (mListView.getHeaderViewsCount() <= toPosition) {
                        return true;
                    }
                    return false;
                }

                // Positions are converted to adapter indices before reordering. For example, with
                // one header a drop from 2 to 4 moves index 1 to 3. The new order is reported at
                // once, not only on leaving delete mode.
                @Override
                public void dropDone(int fromPosition, int toPosition) {
                    int from = fromPosition - mListView.getHeaderViewsCount();
                    int to = toPosition - mListView.getHeaderViewsCount();
                    mListAdapter.changeOrder(from, to);
                    doChangeOrder();
                    SAHelper.sendEventLog("301", "3013");
                }

            };
}
