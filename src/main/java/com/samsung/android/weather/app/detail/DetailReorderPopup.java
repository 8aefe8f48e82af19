/*
 * Lets the user reorder the non-fixed detail screen sections by long-press dragging in a
 * RecyclerView. onCreate tints the background from the default city, loads the screen infos from
 * the content provider, keeps only the non-fixed ones in mScreenInfos, and attaches an
 * ItemTouchHelper whose onMove asks ReorderAdapter to change the order. The same list given to the
 * adapter is written back through updateScreenOrder in every onPause, so leaving or covering the
 * screen saves the current order. A window-insets listener gives the list a bottom margin for the
 * navigation bar.
 */
package com.samsung.android.weather.app.detail;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.common.utils.AppResourceUtil;
import com.samsung.android.weather.app.common.utils.Utils;
import com.samsung.android.weather.app.detail.adapter.ReorderAdapter;
import com.samsung.android.weather.app.detail.view.DetailBGViView;
import com.samsung.android.weather.common.activity.WeatherActivity;
import com.samsung.android.weather.common.base.info.ScreenInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.sa.SAHelper;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.List;
import com.samsung.android.sem.SemPlatform;

public class DetailReorderPopup extends WeatherActivity {
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ItemTouchHelper mHelper;
    private ReorderAdapter mAdapter;
    /**
     * This list is passed to the adapter and persisted in onPause; fixed sections are never added,
     * so they are not in the saved list.
     */
    private List<ScreenInfo> mScreenInfos = new ArrayList<>();
    private WeatherInfo mInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.shrink_fade_in_center, R.anim.grow_fade_out_center);
        setContentView(R.layout.reorder_a);
        // The default city can be missing; the gradient tint is then skipped and the info passed
        // to the adapter is null.
        mInfo = getLastSelectedInfo();
        DetailBGViView bgViView = (DetailBGViView)findViewById(R.id.detail_reorder_background);
        if (mInfo != null) {
            int curColorIndex = AppResourceUtil.getGradientBGColorIndex(mInfo);
            bgViView.changeGradientBackground(curColorIndex, curColorIndex, 0.0F);
        }
        mRecyclerView = (RecyclerView) findViewById(R.id.detail_reorder_listview);
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setSmoothScrollbarEnabled(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Each row gets a bottom gap of reorder_divider_height pixels (see SpacesItemDecoration).
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelOffset(R.dimen.reorder_divider_height)));
        mHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Only vertical drags are allowed, and swipe flags of 0 stop rows from being
                // swiped away.
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                final int swipeFlags = 0;
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                ReorderAdapter.ViewHolder itemViewHolder = (ReorderAdapter.ViewHolder)viewHolder;
                // ItemTouchHelper calls onMove each time the dragged row passes another row, so
                // one long drag logs once for each step. Returning true confirms the move.
                sendSALogging(itemViewHolder.getType());
                mAdapter.changeOrder(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // At ACTION_STATE_IDLE the view holder can be null, so the cast happens only for
                // drag states.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    ReorderAdapter.ViewHolder itemViewHolder = (ReorderAdapter.ViewHolder)viewHolder;
                    itemViewHolder.onItemSelected();
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // Runs when the drop ends, so the row's selected look is cleared.
                ReorderAdapter.ViewHolder itemViewHolder = (ReorderAdapter.ViewHolder)viewHolder;
                itemViewHolder.onItemClear();
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // Dragging starts on long press, and the adapter can also start a drag through
                // onStartDrag.
                return true;
            }
        });

        mScreenInfos.clear();
        for (ScreenInfo info : getDetailScreenInfos()) {
            if (!info.isFixed()) {
                mScreenInfos.add(info);
            }
        }
        // The helper is attached before the adapter is set, and the drag callback below calls
        // mHelper.startDrag.
        mHelper.attachToRecyclerView(mRecyclerView);
        mAdapter = new ReorderAdapter(mScreenInfos, mInfo, new ReorderAdapter.IDragStartListener() {
            @Override
            public void onStartDrag(ReorderAdapter.ViewHolder holder) {
                mHelper.startDrag(holder);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        DeviceUtil.setNavigationBarColor(getApplicationContext(), getWindow(), R.color.col_FAFAFA);

        getWindow().getDecorView().setOnApplyWindowInsetsListener(mInsetsListener);
    }

    private View.OnApplyWindowInsetsListener mInsetsListener = new View.OnApplyWindowInsetsListener() {
        @Override
        public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
            // The bottom system inset becomes the list's bottom margin. The insets are returned
            // unconsumed, so other views still receive them.
            SLog.d("insets", "system bottom : " + windowInsets.getSystemWindowInsetBottom());
            setNavigationBar(windowInsets.getSystemWindowInsetBottom());
            return windowInsets;
        }
    };
    /**
     * Works only when the device is set to show a navigation bar. The layout-hide-navigation flag
     * lets content draw behind the bar, and the margin keeps the last row above it. An inset of
     * 144 px gives a 144 px margin, or 0 when the platform reports the keyboard cover as 1.
     */
    private void setNavigationBar(int height){
        boolean keyboardCovered = false;
        if(checkNavigationBar()) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility()|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            DeviceUtil.setNavigationBarColor(getApplicationContext(), getWindow(), R.color.col_FAFAFA);
            if(SemPlatform.semMobileKeyboardCovered(getResources().getConfiguration()) == 1){
                keyboardCovered = true;
            }
            if(keyboardCovered){
                height = 0;
            }
            SLog.d("","NavigationBar is visible, height : " + height);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) findViewById(R.id.detail_reorder_listview).getLayoutParams();
            layoutParams.setMargins(0, 0, 0, height);
            findViewById(R.id.detail_reorder_listview).setLayoutParams(layoutParams);
        }
    }

    /**
     * Reads the framework boolean config_showNavigationBar by name. Desktop mode, or an id of 0
     * because the resource is absent, gives false.
     */
    private boolean checkNavigationBar(){
        boolean hasNavigationBar = false;
        if(!DeviceUtil.isDesktopMode(this)) {
            Resources resources = getResources();
            int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
            if (id > 0) {
                hasNavigationBar = resources.getBoolean(id);
            }
        }
        return hasNavigationBar;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menus) {
        super.onCreateOptionsMenu(menus);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setTitle(getString(R.string.reorder_tts).toUpperCase());
        getActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                SAHelper.sendEventLog("201", "3001");
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Uses the default city, not a per-screen selection.
     */
    protected WeatherInfo getLastSelectedInfo() {
        //  default city
        return getInfo(Utils.getDefaultCity(this));
    }

    protected WeatherInfo getInfo(String city) {
        WeatherInfo info = null;
        // A null or empty city name returns null without querying the provider.
        if (city != null && !city.isEmpty()) {
            info = mCP.getCity(city, true);
        }
        return info;
    }

    private List<ScreenInfo> getDetailScreenInfos() {
        return mCP.getScreenInfo();
    }

    private void updateScreenOrder(List<ScreenInfo> screenInfos) {
        mCP.updateScreenOrder(screenInfos);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving here writes the order on each pause, not only when the activity finishes.
        doChangeOrder();
    }

    private void doChangeOrder() {
        updateScreenOrder(mScreenInfos);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        checkNavigationBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().getDecorView().setOnApplyWindowInsetsListener(null);
    }

    @Override
    public void finish() {
        super.finish();
        // Disables the exit animation after finishing.
        overridePendingTransition(0, 0);
    }

    private void sendSALogging(int type) {
        // Each section type maps to a label and a value from 0 to 3. Any other type is not logged.
        switch (type) {
            case ReorderAdapter.HOURLY_GRAPH:
                SAHelper.sendEventLog("201", "2021", "Hourly", 0L);
                break;
            case ReorderAdapter.DAILY_GRAPH:
                SAHelper.sendEventLog("201", "2021", "Daily", 1L);
                break;
            case ReorderAdapter.DETAIL_GRAPH:
                SAHelper.sendEventLog("201", "2021", "Detail", 2L);
                break;
            case ReorderAdapter.LIFE_INDEX:
                SAHelper.sendEventLog("201", "2021", "LifeIndex", 3L);
                break;
        }
    }
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Only a bottom offset is added, so the first row has no gap above it.
            outRect.set(0, 0, 0, space);
        }

    }
}
