/*
 * Backs a list of broadcast entries, each row showing a remote thumbnail, a title and a category
 * label. getView inflates a row only when no recycled view is offered, with createView caching the
 * child views in a ViewHolder tag, and modifyView then fills the row from the BroadCastInfo at
 * that position. Thumbnails load through a Volley ImageLoader built in the constructor on its own
 * request queue, with a small in-memory bitmap cache.
 */
package com.samsung.android.weather.app.broadcast;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Space;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.samsung.android.weather.R;
import com.samsung.android.weather.common.base.info.BroadCastInfo;
import com.samsung.android.weather.common.network.request.WeatherVolley;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class WeatherBroadcastListAdapter extends BaseAdapter {
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_SEPARATOR = 1;
    private Context mContext;
    /**
     * After construction this field is the caller's own list, so clear and addItem change that
     * list. Neither calls notifyDataSetChanged, so callers must do that before the list redraws.
     */
    private List<BroadCastInfo> mData = new ArrayList<BroadCastInfo>();
    private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();
    private ImageLoader mImageLoader = null;


    public WeatherBroadcastListAdapter(Context context, List<BroadCastInfo> list) {
        mContext = context;
        mData = list;
        initImageLoader();
    }

    private void initImageLoader() {
        RequestQueue queue = WeatherVolley.newRequestQueue(mContext);
        mImageLoader = new ImageLoader(queue,
            new ImageLoader.ImageCache() {
                // An LruCache with no sizeOf override counts entries, so at most five bitmaps stay
                // in memory. Older ones are evicted and fetched again by URL when a row needs
                // them.
                private final LruCache<String, Bitmap>
                    cache = new LruCache<String, Bitmap>(5);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }
                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
    }

    public void clear() {
        mData.clear();
    }

    public void addItem(BroadCastInfo item) {
        mData.add(item);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public BroadCastInfo getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when items are inserted or removed, which
        // matches hasStableIds returning false.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new row is inflated. A recycled row already carries its ViewHolder and is just
        // refilled.
        if (convertView == null) {
            convertView = createView(position, convertView);
        }

        modifyView(position, convertView);

        return convertView;
    }

    /**
     * Needs a view built by createView, because the ViewHolder is read from its tag. Passing the
     * shared loader to setImageUrl replaces the thumbnail when a reused row shows a different
     * item.
     */
    public View modifyView(int position, View convertView) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        BroadCastInfo info = getItem(position);
        holder.thumbnail.setImageUrl(info.getImage(), mImageLoader);
        holder.subject.setText(info.getTitle());
        holder.section.setText(info.getCategory());
        return convertView;
    }

    public View createView(int position, View convertView) {
        ViewHolder holder = new ViewHolder();

        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        convertView = layoutInflater.inflate(R.layout.broadcastlistitem, null);
        holder.thumbnail = (NetworkImageView)convertView.findViewById(R.id.brodcast_thumbnail);
        holder.subject = (TextView)convertView.findViewById(R.id.brodcast_subject);
        holder.section = (TextView)convertView.findViewById(R.id.list_item_section_text);
        holder.top_space = (Space)convertView.findViewById(R.id.list_item_section_top_space);

        // Storing the holder in the tag lets modifyView bind a row without calling findViewById
        // again.
        convertView.setTag(holder);

        return convertView;
    }

    private class ViewHolder {
        NetworkImageView thumbnail;
        TextView subject;
        TextView section;
        Space top_space;

    }

}
