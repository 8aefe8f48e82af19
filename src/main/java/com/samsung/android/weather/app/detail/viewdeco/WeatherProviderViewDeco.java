/*
 * Adds the data-source credit section to the detail scroll content and, once data is present,
 * shows a fixed source string in it. createView stores the text view in a tagged holder that
 * modifyView reads back, so createView must run first. The other callbacks, setPosition included,
 * do nothing, and one shared instance comes from getInstance.
 */
package com.samsung.android.weather.app.detail.viewdeco;

import android.content.res.Configuration;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.android.weather.R;
import com.samsung.android.weather.common.base.info.WeatherInfo;

public class WeatherProviderViewDeco implements IReorderableViewDeco<WeatherInfo> {
    /**
     * volatile lets getInstance's double-checked lazy creation publish a fully constructed
     * instance across threads.
     */
    private static volatile WeatherProviderViewDeco mInstance = null;

    private static class ViewHolder {
        TextView lifeIndex_provider_text;
    }

    private WeatherProviderViewDeco() {}

    /**
     * Get instance of WeatherProviderViewDeco
     *
     * @return Singleton Object
     */
    public static IReorderableViewDeco<WeatherInfo> getInstance() {
        if (mInstance == null) {
            synchronized (WeatherProviderViewDeco.class) {
                if (mInstance == null) {
                    mInstance = new WeatherProviderViewDeco();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void addView(View container) {
        ViewGroup viewGroup = (ViewGroup) container.findViewById(R.id.detail_info_frag_scrollview_content);
        // Inflated without a parent, so the section is added with viewGroup's default layout
        // params.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.detail_info_frag_content_provider, null);
        viewGroup.addView(view);
    }

    @Override
    public void setScrollState(View container, Handler handler, WeatherDragHelper scrollHelper) {
    }

    @Override
    public View createView(View container, int type) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.lifeIndex_provider_text = (TextView) container.findViewById(R.id.detail_weather_info_content_provider_text);
        // Keyed tag read back by modifyView, which does nothing if this was never stored.
        container.setTag(R.id.detail_weather_info_content_provider_content, viewHolder);
        return container;
    }

    @Override
    public void setPosition(View container, int position) {
    }

    @Override
    public View modifyView(View container, WeatherInfo data, Handler handler) {
        ViewHolder viewHolder = (ViewHolder) container.getTag(R.id.detail_weather_info_content_provider_content);
        // With no data the text view is left as it was, including the visibility it has from the
        // layout.
        if (viewHolder != null && data != null) {
                viewHolder.lifeIndex_provider_text.setVisibility(View.VISIBLE);
                // The string comes from a fixed resource, so its content never depends on the
                // WeatherInfo passed in.
                String provider_text = container.getContext().getString(R.string.source_weathernews_inc);
                viewHolder.lifeIndex_provider_text.setText(provider_text);
            }
        return container;
    }

    @Override
    public void onConfigurationChanged(View container, Configuration configuration) {

    }

    @Override
    public void doAction(View container, int actionId) {

    }

    @Override
    public long animate(View container, long startAfter, int type) {
        // No animation runs, so the start time is returned unchanged.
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
}
