/*
 * Shows weather cities as markers on an AMap 2D map, and relies on WeatherMapBaseActivity for the
 * city lists, pager and search state. initMap takes the map straight from the MapView, so aMap is
 * usable as soon as initMap returns. The activity itself is the marker-click, camera-change and
 * long-press listener, and setupMapView registers it. The MapView gets the activity's create,
 * resume, pause and destroy calls. Marker id to BriefInfo serves taps, city key to Marker serves
 * highlighting, and camera moves are animated over 1000 ms at a fixed zoom.
 */
package com.samsung.android.weather.app.map;

import android.os.Bundle;
import android.text.TextUtils;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.samsung.android.weather.R;
import com.samsung.android.weather.common.base.info.BriefInfo;
import com.samsung.android.weather.common.base.slog.SLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class WeatherMapChinaActivity extends WeatherMapBaseActivity implements
        AMap.OnMarkerClickListener, AMap.OnCameraChangeListener, AMap.OnMapLongClickListener {
    /**
     * Every camera move here uses this zoom, so zoomIn and zoomOut only hold until the next move.
     */
    private static final float DEFAULT_ZOOM_LEVEL = 5.0f;

    private MapView mMapView = null;
    private AMap aMap = null;

    /**
     * Marker id to city, filled in createMapMarkers and read in onMarkerClick to find the tapped
     * BriefInfo.
     */
    private HashMap<String, BriefInfo> mMapMarkerMap = new HashMap<String, BriefInfo>();
    /**
     * City key to Marker, walked by changeMarkerIcon. If a list holds a duplicate key, only its
     * last marker is kept.
     */
    private HashMap<String, Marker> mMapMarkers = new HashMap<String, Marker>();
    /**
     * Time of the last marker tap in ms. It starts at 0, so the first tap always passes the
     * one-second check.
     */
    private long mPreTapTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Supplies the R.id.map_view MapView that initMap casts and reads the map from.
        setContentView(R.layout.map_activity_chn);
        super.init(savedInstanceState);
    }

    @Override
    protected void initMap(Bundle savedInstanceState) {
        SLog.d("MAP", "initMap] start");

        mMapView = (MapView) findViewById(R.id.map_view);
        // getMap returns the map directly, so aMap is set once this line runs, without waiting for
        // a callback.
        aMap = mMapView.getMap();

        // MapView needs the activity's lifecycle calls. onCreate is passed on here, and onResume,
        // onPause and onDestroy further down.
        mMapView.onCreate(savedInstanceState);
    }

    @Override
    protected void setupMapView() {
        super.setupMapView();
        // Listeners are registered only on a non-searching call, so while every call so far has
        // come mid-search, taps and long presses are not routed here.
        if(isSearching) {
            SLog.d("MAP", "setupMapView] searching!!!");
        } else {
            aMap.setOnMarkerClickListener(this);
            aMap.setOnCameraChangeListener(this);
            aMap.setOnMapLongClickListener(this);

            // A default of exactly (0, 0) counts as unset, so the last selected city is used
            // instead.
            if(mDefaultLatitude == 0 && mDefaultLongitude == 0) {
                // No default position: start at the last selected city
                if (mMapDataLastSelect != null) {
                    String lat = mMapDataLastSelect.getLatitude();
                    String lon = mMapDataLastSelect.getLongitude();
                    SLog.d("MAP", "setupMapView] set map's init position By Last Select > lat=" + lat + ", lon=" + lon);
                    // Only null is filtered, and an empty string reaches moveCamera(String,
                    // String) unchanged.
                    if (lat != null && lon != null) {
                        moveCamera(lat, lon);
                    }
                }
            } else {
                SLog.d("MAP", "setupMapView] set map's init position By Default > lat=" + mDefaultLatitude + ", lon=" + mDefaultLongitude);
                moveCamera(mDefaultLatitude, mDefaultLongitude);
            }

            // Markers and the pager are built only for a non-empty list, because createMapMarker
            // reads element 0.
            if (mMapDataList.size() > 0) {
                createMapMarker(SHOW_MAP_MARKER_ALL);
                refreshViewPager(mMapDataList, false);
            }
        }
    }

    //OnCamera Listener
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    /**
     * Both camera callbacks are empty and are here to implement AMap.OnCameraChangeListener, which
     * setupMapView registers.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
    }

    /**
     * OnMarkerClickListener
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Ignore taps that follow the previous one within a second
        long curTime = System.currentTimeMillis();
        long diffTime = curTime - mPreTapTime;
        // The time is stored even for a dropped tap, so taps 600 ms apart (t=5000, 5600, 6200)
        // keep everything after the first one dropped.
        mPreTapTime = curTime;

        if (diffTime < 1000) {
            SLog.d("MAP", "return by double tap");
            // A dropped tap returns false and never reaches onMapMarkerClickListener.
            return false;
        }

        boolean isExistItem = false;

        // The field is set at declaration and never reassigned, so each accepted tap lands here.
        // detailInfo is null for an unknown marker id.
        if (mMapMarkerMap != null) {
            isExistItem = true;

            BriefInfo detailInfo = mMapMarkerMap.get(marker.getId());
            onMapMarkerClickListener(detailInfo);
        }

        return isExistItem;
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // Passes the pressed coordinates to the base handler as plain doubles.
        onMapLongClickListener(latLng.latitude, latLng.longitude);
    }

    /**
     * Map Controlling
     * markerType:
     * 0. all cities,
     * 1. searched city,
     * 2. long tapped city,
     * 3. initial search result
     */
    @Override
    protected void createMapMarker(int markerType) {
        SLog.d("MAP", "createMapMarker] " + markerType + " (0:ALL, 1:SEARCH, 2:LONG, 3:INIT)");

        // Each call starts from a cleared map, so markers of different types never mix.
        removeAllMapMarker();

        if(markerType == SHOW_MAP_MARKER_ALL) {
            new MapMarker(mMapDataList);
            // Precondition: the list is non-empty, otherwise get(0) throws
            // IndexOutOfBoundsException.
            changeMarkerIcon(mMapDataList.get(0));
            mMapDataCount = mMapDataList.size();
        } else {
            // The pager flag is false only for the initial result, and true for search and
            // long-press results.
            if (markerType == SHOW_MAP_MARKER_INIT) {
                refreshViewPager(mMapDataSearchList, false);
            }else {
                refreshViewPager(mMapDataSearchList, true);
            }
            new MapMarker(mMapDataSearchList);
            changeMarkerIcon(mMapDataSearchList.get(0));
            mMapDataCount = mMapDataSearchList.size();


            // Only a search result moves the camera. The initial result and a long-press result
            // leave it where it is.
            if(markerType == SHOW_MAP_MARKER_LONG_SEARCH) {
                // no camera move for a long tap
            } else if (markerType == SHOW_MAP_MARKER_SEARCH) {
                moveCamera(mMapDataSearchList.get(0).getLatitude(), mMapDataSearchList.get(0).getLongitude());
            }
        }
    }

    @Override
    protected void removeAllMapMarker() {
        // aMap.clear() removes every marker, so the key-to-marker map is emptied with it.
        if(aMap != null) {
            mMapMarkers.clear();
            aMap.clear();
        }
    }

    @Override
    protected void setMapVisibility(int visibility) {
        if(mMapView != null) {
            mMapView.setVisibility(visibility);
        }
    }

    @Override
    protected void moveMapCamera(BriefInfo item) {
        changeMarkerIcon(item);
        // Centres on the city at the fixed default zoom, which resets any zoom the user set.
        moveCamera(item.getLatitude(), item.getLongitude());
        setViewPagerVisibility(true, true);
    }

    @Override
    protected void zoomIn() {
        // If getCameraPosition returns null, the zoom step is skipped. aMap must already be set by
        // initMap.
        if (aMap.getCameraPosition() != null) {
            aMap.animateCamera(CameraUpdateFactory.zoomTo(aMap.getCameraPosition().zoom + 0.5f));
        }
    }

    @Override
    protected void zoomOut() {
        if (aMap.getCameraPosition() != null) {
            aMap.animateCamera(CameraUpdateFactory.zoomTo(aMap.getCameraPosition().zoom - 0.5f));
        }
    }

    /**
     * On construction, adds one marker for each city with coordinates and fills both lookup maps.
     */
    private class MapMarker {
        private ArrayList<BriefInfo> mMapDataMarkerList = null;

        public MapMarker(ArrayList<BriefInfo> mapDataList) {
            mMapDataMarkerList = mapDataList;
            init();
        }

        private void init() {
            if(mMapDataMarkerList != null) {
                createMapMarkers();
            }
        }

        private void createMapMarkers() {
            LatLng point;

            MarkerOptions markerOptions;
            Marker marker;
            // The z-index rises by 1 for each marker added, so later cities draw above earlier
            // ones, and cities with empty coordinates use no z value.
            float z = 0;

            for(BriefInfo info : mMapDataMarkerList) {
                if(!TextUtils.isEmpty(info.getLatitude()) && !TextUtils.isEmpty(info.getLongitude())) {
                    // Double.parseDouble throws NumberFormatException on non-numeric text.
                    point = getMapPoint(Double.parseDouble(info.getLatitude()), Double.parseDouble(info.getLongitude()));

                    markerOptions = new MarkerOptions();
                    markerOptions.draggable(false);
                    markerOptions.position(point);
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(getNormalMarkerResId()));
                    markerOptions.zIndex(z);
                    z = z + 1;

                    marker = aMap.addMarker(markerOptions);
                    // Both maps get an entry for each city whose coordinates are non-empty.
                    mMapMarkerMap.put(marker.getId(), info);

                    mMapMarkers.put(info.getKey(), marker);
                } else {
                    SLog.d("MAP", "createMapMarkers] Lat && lon is Empty");
                }
            }
        }
    }

    /**
     * Resets every marker to the normal icon with z 0..n-1 in HashMap key order, then gives the
     * chosen city the selected icon and z n+10. With 3 markers, the others get z 0, 1 and 2 and
     * the selected one gets 13. A city with no marker leaves all markers normal.
     */
    private void changeMarkerIcon(BriefInfo info) {
        if (mMapMarkers != null && mMapMarkers.size() > 0) {
            float z = 0;
            Set<String> keySet = mMapMarkers.keySet();
            float topZIndex = keySet.size() + 10;
            Marker tmpMarker;
            for (String key : keySet) {
                tmpMarker = mMapMarkers.get(key);
                if (tmpMarker != null) {
                    tmpMarker.setIcon(BitmapDescriptorFactory.fromResource(getNormalMarkerResId()));
                    tmpMarker.setZIndex(z);
                }
                z = z + 1;
            }

            tmpMarker = mMapMarkers.get(info.getKey());
            if (tmpMarker != null) {
                tmpMarker.setIcon(BitmapDescriptorFactory.fromResource(getSelectedMarkerResId()));
                tmpMarker.setZIndex(topZIndex);
            }
        } else {
            SLog.d("MAP", "changeMarkerIcon] MapMarkers is empty");
        }
    }

    private void moveCamera(String lat, String lon) {
        // Parses without an emptiness check, so an empty or non-numeric string throws
        // NumberFormatException.
        moveCamera(Double.parseDouble(lat), Double.parseDouble(lon));
    }

    private void moveCamera(double lat, double lon) {
        moveCamera(lat, lon, DEFAULT_ZOOM_LEVEL);
    }

    /**
     * Animates over 1000 ms with tilt 0 and bearing 0 and no completion callback. While aMap is
     * null, the call only logs.
     */
    private void moveCamera(double lat, double lon, float zoomLevel) {
        if (aMap == null) {
            SLog.d("MAP", "moveCamera] aMap is null!!!");
        } else {
            SLog.d("MAP", "moveCamera] lat=" + lat + ", lon=" + lon + ", zoomLevel=" + zoomLevel);
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(getMapPoint(lat, lon), zoomLevel, 0, 0)), 1000, null);
        }
    }

    private LatLng getMapPoint(double lat, double lon) {
        return new LatLng(lat, lon);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the resume to the MapView, and the null check covers a resume before initMap
        // has run.
        if(mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mMapView != null) {
            // Forwards the pause to the MapView, and the null check covers a pause before initMap
            // has run.
            mMapView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(aMap != null) {
            // Markers are cleared before mMapView.onDestroy below, while the map still exists.
            removeAllMapMarker();
            aMap = null;
        }
        if(mMapView != null) {
            mMapView.onDestroy();
        }
    }
}
