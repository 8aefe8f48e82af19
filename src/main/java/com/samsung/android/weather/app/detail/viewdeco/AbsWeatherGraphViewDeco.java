/*
 * Helpers for graph decorators: each inflates a layout, looks up its child views, and stores them
 * in an InfoViewHolder set as the root's tag, so binding code can read the holder back instead of
 * searching again. The three info-view builders differ only in which ids they look up, so
 * unmatched holder fields stay null. A divider builder sizes a thin vertical separator, and
 * getTempScale reads the user's temperature scale. Subclasses still implement the
 * IReorderableViewDeco methods.
 */
package com.samsung.android.weather.app.detail.viewdeco;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.weather.R;
import com.samsung.android.weather.common.base.utils.Util;
import com.samsung.android.weather.common.provider.content.ContentProvider;
import com.samsung.android.weather.common.provider.content.ContentProviderFactory;

public abstract class AbsWeatherGraphViewDeco<T> implements IReorderableViewDeco<T> {
    /**
     * Which fields are filled depends on the builder. The 2-line view leaves sub_info_text_prec
     * null, and the detail view leaves sub_info_image, sub_info_layout and sub_info_text_prec
     * null.
     */
    static class InfoViewHolder {
        ImageView info_image;
        TextView info_text;
        ImageView sub_info_image;
        View sub_info_layout;
        TextView sub_info_text;
        TextView sub_info_text_prec;
    }

    protected View create1LineInfoView(Context context, int layoutId) {
        InfoViewHolder view_holder = new InfoViewHolder();
        // With a null root, the layout root's XML layout parameters are not applied, so the
        // parent's defaults or later code decide its size.
        View view = LayoutInflater.from(context).inflate(layoutId,  null);
        view_holder.info_image = (ImageView) view.findViewById(
                R.id.detail_graph_1line_info_image);
        view_holder.info_text = (TextView) view.findViewById(
                R.id.detail_graph_1line_info_text);
        view_holder.sub_info_image = (ImageView) view.findViewById(
                R.id.detail_graph_1line_sub_info_image);
        view_holder.sub_info_layout = view.findViewById(
                R.id.detail_graph_1line_sub_info_layout);
        view_holder.sub_info_text = (TextView) view.findViewById(
                R.id.detail_graph_1line_sub_info_text);
        view_holder.sub_info_text_prec = (TextView) view.findViewById(
                R.id.detail_graph_1line_sub_info_text_prec);
        // The holder travels with the view, and binding code must cast the tag back to
        // InfoViewHolder.
        view.setTag(view_holder);
        return view;
    }

    /**
     * Same as the 1-line builder, but with the 2-line ids and no precipitation sub-text.
     */
    protected View create2LineInfoView(Context context, int layoutId) {
        InfoViewHolder view_holder = new InfoViewHolder();
        View view = LayoutInflater.from(context).inflate(layoutId,  null);
        view_holder.info_image = (ImageView) view.findViewById(
                R.id.detail_graph_2line_info_image);
        view_holder.info_text = (TextView) view.findViewById(
                R.id.detail_graph_2line_info_text);
        view_holder.sub_info_image = (ImageView) view.findViewById(
                R.id.detail_graph_2line_sub_info_image);
        view_holder.sub_info_layout = view.findViewById(
                R.id.detail_graph_2line_sub_info_layout);
        view_holder.sub_info_text = (TextView) view.findViewById(
                R.id.detail_graph_2line_sub_info_text);
        view.setTag(view_holder);
        return view;
    }

    /**
     * Fills only the image, the main text and one sub-text.
     */
    protected View createForecastDetailInfoView(Context context, int layoutId) {
        InfoViewHolder view_holder = new InfoViewHolder();
        View view = LayoutInflater.from(context).inflate(layoutId,  null);
        view_holder.info_image = (ImageView) view.findViewById(
                R.id.detail_graph_detail_info_image);
        view_holder.info_text = (TextView) view.findViewById(
                R.id.detail_graph_detail_info_text);
        view_holder.sub_info_text = (TextView) view.findViewById(
                R.id.detail_graph_detail_sub_info_text);
        view.setTag(view_holder);
        return view;
    }

    /**
     * The padding arguments are in dp and are converted to pixels before use. The width comes from
     * a dimension resource, and the height matches the parent.
     */
    protected View createDivider(Context context, int topPadding, int bottomPadding) {
        View view = LayoutInflater.from(context).inflate(R.layout.detail_info_view_graph_divider, null);
        int width_divider = context.getResources().getDimensionPixelSize(R.dimen.detail_graph_divider_width);
        // Explicit parameters are needed because the inflate call with a null root gives the view
        // none.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width_divider, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setPadding(0, Util.convertPixelFromDP(context, topPadding), 0, Util.convertPixelFromDP(context, bottomPadding));
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Falls back to scale 1 when no provider or setting info is available. Callers treat 1 as the
     * scale the stored temperatures are in.
     */
    protected int getTempScale(Context context) {
        ContentProvider cp = ContentProviderFactory.getProvider(context);
        int tempScale = 1;
        // Both the provider and its settings must be present, or the default of 1 is returned.
        if (cp != null && cp.getSettingInfo() != null) {
            tempScale = cp.getSettingInfo().getTempScale();
        }
        return tempScale;
    }
}
