/*
 * Builds the life-index section of the weather detail screen. addView inflates the section into
 * the scroll content, and createView caches its child views in a tagged holder and picks the row
 * layout. setPosition and modifyView read that holder back, so createView must run on the
 * container first. modifyView fills the section from WeatherInfo: it sorts the life-index list,
 * packs the kept entries two per row with dividers between rows, and turns clicks into Handler
 * messages. The scroll, animation, configuration and action callbacks do nothing.
 */
package com.samsung.android.weather.app.detail.viewdeco;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.weather.R;
import com.samsung.android.weather.app.common.utils.AppResourceUtil;
import com.samsung.android.weather.common.base.info.LifeIndexInfo;
import com.samsung.android.weather.common.base.info.WeatherInfo;
import com.samsung.android.weather.common.base.utils.VariantState;
import com.samsung.android.weather.common.provider.content.ContentProvider;
import com.samsung.android.weather.common.provider.content.ContentProviderFactory;

import java.util.Collections;
import java.util.List;

public class WeatherLifeIndexViewDeco implements IReorderableViewDeco<WeatherInfo> {
    /**
     * Shared by every caller; volatile makes the double-checked lazy creation in getInstance
     * publish a fully constructed object to other threads.
     */
    private static volatile WeatherLifeIndexViewDeco mInstance = null;

    /**
     * Cached children of one inflated two-slot row, stored as that row's plain tag by
     * createLifeIndexInfoView and read back when filling either slot.
     */
    static class InfoViewHolder {
        LinearLayout first_layout;
        TextView first_title;
        ImageView first_image;
        TextView first_value;

        View v_divider;

        LinearLayout second_layout;
        TextView second_title;
        ImageView second_image;
        TextView second_value;
    }

    /**
     * Per-container state kept under the detail_info_frag_index_content tag key;
     * lifeIndex_info_view_id is the layout resource inflated for each row.
     */
    private static class ViewHolder {
        LinearLayout lifeIndex_layout;
        TextView lifeIndex_title;
        View lifeIndex_divider1, lifeIndex_divider2;
        int lifeIndex_info_view_id;
    }

    private WeatherLifeIndexViewDeco() {}

    /**
     * Get instance of WeatherLifeIndexViewDeco
     *
     * @return Singleton Object
     */
    public static IReorderableViewDeco<WeatherInfo> getInstance() {
        // The unsynchronized first check skips locking once the instance exists; the second check
        // inside the lock stops two threads that both passed the first check from each
        // constructing one.
        if (mInstance == null) {
            synchronized (WeatherLifeIndexViewDeco.class) {
                if (mInstance == null) {
                    mInstance = new WeatherLifeIndexViewDeco();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void addView(View container) {
        ViewGroup viewGroup = (ViewGroup) container.findViewById(R.id.detail_info_frag_scrollview_content);
        // Inflating with a null parent leaves the root's layout attributes unapplied, so
        // viewGroup.addView gives the section its default layout params.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.detail_info_frag_lifeindex, null);
        viewGroup.addView(view);
    }

    @Override
    public void setScrollState(View container, Handler handler, WeatherDragHelper scrollHelper) {
    }

    @Override
    public View createView(View container, int type) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.lifeIndex_title = (TextView) container.findViewById(R.id.detail_info_frag_index_title);
        viewHolder.lifeIndex_divider1 = container.findViewById(R.id.detail_info_frag_index_divider1);
        viewHolder.lifeIndex_divider2 = container.findViewById(R.id.detail_info_frag_index_divider2);
        viewHolder.lifeIndex_layout = (LinearLayout) container.findViewById(R.id.detail_info_frag_index_layout);
        // The reorder popup gets its own row layout; every other type, including unknown ones,
        // falls back to the detail layout.
        switch (type) {
            case ViewDecoConstants.TYPE_REORDER_POPUP:
                // reorder mode
                viewHolder.lifeIndex_info_view_id = R.layout.reorder_view_lifeindex;
                break;
            default:
                viewHolder.lifeIndex_info_view_id = R.layout.detail_info_view_lifeindex;
                break;
        }
        // A keyed tag lets this holder coexist with other tags on the same container; setPosition
        // and modifyView return early when it is missing.
        container.setTag(R.id.detail_info_frag_index_content, viewHolder);
        return container;
    }

    @Override
    public void setPosition(View container, int position) {
        ViewHolder viewHolder = (ViewHolder) container.getTag(R.id.detail_info_frag_index_content);
        if (viewHolder != null) {
            // The first section hides its top gap and shows divider1; any later one shows the gap
            // instead. modifyView sets divider1 visible again when the variant supports the title,
            // so whichever call runs later decides.
            if (position == 0) {
                container.findViewById(R.id.detail_info_frag_index_content_gap).setVisibility(View.GONE);
                viewHolder.lifeIndex_divider1.setVisibility(View.VISIBLE);
            } else {
                container.findViewById(R.id.detail_info_frag_index_content_gap).setVisibility(View.VISIBLE);
                viewHolder.lifeIndex_divider1.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View modifyView(View container, WeatherInfo data, Handler handler) {
        ViewHolder viewHolder = (ViewHolder) container.getTag(R.id.detail_info_frag_index_content);
        if (viewHolder != null) {
            // Title and dividers are only ever made visible here, never hidden, so the layout's
            // initial visibility stays when the variant lacks the title.
            if (VariantState.getVariant().isSupportLifeIndexTitle()) {
                viewHolder.lifeIndex_title.setVisibility(View.VISIBLE);
                viewHolder.lifeIndex_divider1.setVisibility(View.VISIBLE);
                // findViewById returns null when the inflated layout has no divider2, hence the
                // check.
                if (viewHolder.lifeIndex_divider2 != null)
                    viewHolder.lifeIndex_divider2.setVisibility(View.VISIBLE);
            }
            setLifeIndexInfo(container.getContext(), viewHolder, data, handler);
        }
        return container;
    }

    private void setLifeIndexInfo(final Context context, final ViewHolder viewHolder, final WeatherInfo weatherInfo, final Handler handler) {
        final List<LifeIndexInfo> lifeIndexInfoList = weatherInfo.getLifeIndexInfoList();
        // An empty list replaces all rows with a single not-supported view. A list whose entries
        // are all skipped by the day/night filter below leaves the layout empty instead.
        if (lifeIndexInfoList.isEmpty()) {
            viewHolder.lifeIndex_layout.removeAllViews();
            viewHolder.lifeIndex_layout.addView(createNotSupportInfoView(context));
        } else {
            // Sorts the list returned by getLifeIndexInfoList in place, using LifeIndexInfo's
            // natural order; the click messages index into this same sorted list.
            Collections.sort(lifeIndexInfoList);
            // Clearing first makes a repeated modifyView rebuild the rows rather than append to
            // them, and lets the child-count check below detect the first row.
            viewHolder.lifeIndex_layout.removeAllViews();
            boolean isFirstItemFilled = false;
            View tempChild = null;
            for (final LifeIndexInfo lifeIndexInfo : lifeIndexInfoList) {
                // skip type 13 during the day and type 14 at night
                if (weatherInfo.isDay() && lifeIndexInfo.getType() == 13 || (!weatherInfo.isDay() && lifeIndexInfo.getType() == 14)) {
                    continue;
                }
                // items are laid out two per row: first slot creates the row, second slot fills it
                boolean isSecondSlot = isFirstItemFilled;
                // Toggles once per kept item. With kept items A, B, C: A opens row one, B fills
                // its second slot, and C opens row two, whose second slot is left as inflated.
                isFirstItemFilled = !isFirstItemFilled;
                if (!isSecondSlot) {
                    // Every row after the first is preceded by a divider, because the row added
                    // before it makes the count nonzero.
                    if (viewHolder.lifeIndex_layout.getChildCount() != 0) {
                        viewHolder.lifeIndex_layout.addView(createDivider(context));
                    }
                    tempChild = createLifeIndexInfoView(context, viewHolder.lifeIndex_info_view_id);
                    // tempChild keeps this row so the next kept item can fill its second slot
                    // through the same holder.
                    final InfoViewHolder infoViewHolder = (InfoViewHolder) tempChild.getTag();
                    infoViewHolder.first_title.setText(getTitle(context, lifeIndexInfo.getType(), weatherInfo));
                    infoViewHolder.first_image.setImageResource(getImageResId(lifeIndexInfo));
                    // Type 0 selects a level-list step from the precipitation value shifted by one
                    // (value 0 selects level 1) and adds a tint; other types keep the plain image
                    // resource.
                    if (lifeIndexInfo.getType() == 0) {
                        infoViewHolder.first_image.setImageLevel(AppResourceUtil.getPrecipitationValue(weatherInfo) + 1);
                        infoViewHolder.first_image.setColorFilter(context.getColor(R.color.col_FAFAFA));
                    }
                    infoViewHolder.first_value.setText(parseValue(context, weatherInfo, lifeIndexInfo));
                    // The accessibility description reads "title, value", and the website hint is
                    // appended only when the slot is made clickable.
                    StringBuffer talkBack = new StringBuffer();
                    talkBack.append(infoViewHolder.first_title.getText() + ", ");
                    talkBack.append(infoViewHolder.first_value.getText());
                    // A slot becomes clickable only when there is both a handler and a non-empty
                    // URL; otherwise no listener is set on it here.
                    if (handler != null && !TextUtils.isEmpty(lifeIndexInfo.getUrl())) {
                        infoViewHolder.first_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                view.setPressed(false);
                                Message message = Message.obtain();
                                // The payload is EVENT_CLICK_LIFEINDEX, arg1 as the index in the
                                // sorted full list, arg2 as the type and obj as the URL. The
                                // receiving handler relies on this layout.
                                message.what = ViewDecoConstants.EVENT_CLICK_LIFEINDEX;
                                // Evaluated at click time, so the index counts entries skipped by
                                // the day/night filter and can differ from the slot's on-screen
                                // order.
                                message.arg1 = lifeIndexInfoList.indexOf(lifeIndexInfo);
                                message.arg2 = lifeIndexInfo.getType();
                                message.obj = lifeIndexInfo.getUrl();
                                handler.sendMessage(message);
                            }
                        });
                        talkBack.append(", " + context.getResources().getString(R.string.double_tap_to_go_to_website_tts));
                    }
                    infoViewHolder.first_layout.setContentDescription(talkBack);
                    viewHolder.lifeIndex_layout.addView(tempChild);
                } else {
                    // Reached only after a first slot has set tempChild, so this fills the second
                    // half of the row added most recently.
                    if (tempChild != null) {
                        final InfoViewHolder infoViewHolder = (InfoViewHolder) tempChild.getTag();
                        infoViewHolder.second_title.setText(getTitle(context, lifeIndexInfo.getType(), weatherInfo));
                        infoViewHolder.second_image.setImageResource(getImageResId(lifeIndexInfo));
                        if (lifeIndexInfo.getType() == 0) {
                            infoViewHolder.second_image.setImageLevel(AppResourceUtil.getPrecipitationValue(weatherInfo) + 1);
                            infoViewHolder.second_image.setColorFilter(context.getColor(R.color.col_FAFAFA));
                        }
                        infoViewHolder.second_value.setText(parseValue(context, weatherInfo, lifeIndexInfo));
                        StringBuffer talkBack = new StringBuffer();
                        talkBack.append(infoViewHolder.second_title.getText() + ", ");
                        talkBack.append(infoViewHolder.second_value.getText());
                        if (handler != null && !TextUtils.isEmpty(lifeIndexInfo.getUrl())) {
                            // Sends the same message layout as the first slot, but from the second
                            // slot's own layout.
                            infoViewHolder.second_layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    view.setPressed(false);
                                    Message message = Message.obtain();
                                    message.what = ViewDecoConstants.EVENT_CLICK_LIFEINDEX;
                                    message.arg1 = lifeIndexInfoList.indexOf(lifeIndexInfo);
                                    message.arg2 = lifeIndexInfo.getType();
                                    message.obj = lifeIndexInfo.getUrl();
                                    handler.sendMessage(message);
                                }
                            });
                            talkBack.append(", " + context.getResources().getString(R.string.double_tap_to_go_to_website_tts));
                        }
                        infoViewHolder.second_layout.setContentDescription(talkBack);
                    }
                }
            }
        }
    }

    /**
     * Rows are inflated without a parent, like the section, and carry their InfoViewHolder as the
     * plain tag that setLifeIndexInfo casts back.
     */
    protected View createLifeIndexInfoView(final Context context, int layoutId) {
        InfoViewHolder infoViewHolder = new InfoViewHolder();
        View view = LayoutInflater.from(context).inflate(layoutId, null);

        infoViewHolder.first_layout = (LinearLayout) view.findViewById(R.id.detail_lifeindex_first_layout);
        infoViewHolder.first_title = (TextView) view.findViewById(R.id.detail_lifeindex_first_title);
        infoViewHolder.first_image = (ImageView) view.findViewById(R.id.detail_lifeindex_first_image);
        infoViewHolder.first_value = (TextView) view.findViewById(R.id.detail_lifeindex_first_value);

        infoViewHolder.v_divider = view.findViewById(R.id.detail_lifeindex_index_v_divider);

        infoViewHolder.second_layout = (LinearLayout) view.findViewById(R.id.detail_lifeindex_second_layout);
        infoViewHolder.second_title = (TextView) view.findViewById(R.id.detail_lifeindex_second_title);
        infoViewHolder.second_image = (ImageView) view.findViewById(R.id.detail_lifeindex_second_image);
        infoViewHolder.second_value = (TextView) view.findViewById(R.id.detail_lifeindex_second_value);
        view.setTag(infoViewHolder);

        return view;
    }

    protected View createNotSupportInfoView(final Context context) {
        return LayoutInflater.from(context).inflate(R.layout.detail_info_frag_not_support, null);
    }

    protected View createDivider(final Context context) {
        // The layout's own size attributes are replaced by explicit params: match-parent width and
        // the dimension resource as the height in pixels.
        View divider = LayoutInflater.from(context).inflate(R.layout.detail_info_view_graph_divider, null);
        divider.setBackground(context.getDrawable(R.color.col_35_FAFAFA));
        int height = context.getResources().getDimensionPixelSize(R.dimen.detail_graph_divider_width);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        divider.setLayoutParams(lp);
        return divider;
    }

    @Override
    public void onConfigurationChanged(View container, Configuration configuration) {

    }

    @Override
    public void doAction(View container, int actionId) {

    }

    @Override
    public long animate(View container, long startAfter, int type) {
        // Starts no animation, so the given start time is handed back unchanged and adds no delay
        // for the caller.
        return startAfter;
    }

    @Override
    public boolean abortAnimation(View container, int type) {
        return true;
    }

    @Override
    public void initScroll(View container, int height) {
    }

    @Override
    public void onScroll(View container, int amount, WeatherDragHelper dragHelper) {
    }

    private String getTitle(Context context, int dataType, WeatherInfo weatherInfo) {
        return AppResourceUtil.getLifeIndexTitle(context, dataType, weatherInfo);
    }

    private int getImageResId(LifeIndexInfo lifeIndexInfo) {
        return AppResourceUtil.getLifeIndexImageResId(lifeIndexInfo);
    }

    private String parseValue(Context context, WeatherInfo weatherInfo, LifeIndexInfo lifeIndexInfo) {
        ContentProvider provider = ContentProviderFactory.getProvider(context);
        // Stays 1 when there is no provider or no setting info; otherwise the stored temperature
        // scale is passed to the value formatter.
        int tempScale = 1;
        if (provider != null && provider.getSettingInfo() != null) {
            tempScale = provider.getSettingInfo().getTempScale();
        }
        return AppResourceUtil.getLifeIndexValueText(context, weatherInfo, lifeIndexInfo, tempScale, false);
    }
}
