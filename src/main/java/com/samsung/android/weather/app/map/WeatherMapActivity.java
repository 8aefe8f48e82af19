/*
 * Shows weather cities as markers on a Google map, and relies on WeatherMapBaseActivity for the
 * city lists, view pager and search state. initMap asks the MapFragment for the map
 * asynchronously. onMapReady then stores the map, wires the marker-tap and long-press listeners
 * and runs setupMapView, which places the camera and draws the markers. Two maps kept in step link
 * markers to cities: marker id to BriefInfo for tap lookups, and city key to Marker for
 * highlighting. Until onMapReady runs, googleMap is null, so the camera and removal helpers only
 * log, while zoomIn and zoomOut need the map.
 */
package com.samsung.android.weather.app.map;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.samsung.android.weather.R;
import com.samsung.android.weather.common.base.info.BriefInfo;
import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.base.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class WeatherMapActivity extends WeatherMapBaseActivity implements OnMapReadyCallback {
    /**
     * Sentinel that moveCamera(double, double, int) reads as keep the current zoom, since any
     * negative value takes the newLatLng branch.
     */
    private static final int NO_ZOOM = -1;
    /**
     * Default zoom used by getDefaultZoomLevel: 7 when DeviceUtil.isKOR() is true, otherwise
     * DEFAULT_ZOOM_LEVEL (5).
     */
    private static final int DEFAULT_ZOOM_LEVEL_KOR = 7;
    private static final int DEFAULT_ZOOM_LEVEL = 5;

    private GoogleMap googleMap;
    private MapFragment googleMapFragment;

    /**
     * Marker id to city, filled in createMapMarkers and read on a tap to find which BriefInfo was
     * hit.
     */
    private HashMap<String, BriefInfo> mMapMarkerMap = new HashMap<String, BriefInfo>();
    /**
     * City key (BriefInfo.getKey) to its Marker, which changeMarkerIcon walks to reset and
     * highlight icons. If a list holds a duplicate key, only the last marker is kept, so only that
     * one can be highlighted.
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
        // Supplies the R.id.map_view fragment that initMap casts to MapFragment.
        setContentView(R.layout.map_activity);
        super.init(savedInstanceState);
    }

    @Override
    protected void initMap(Bundle savedInstanceState) {
        SLog.d("MAP", "initMap] start");

        googleMapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map_view);
        // The map arrives later, in this activity's onMapReady, and code that needs googleMap must
        // not assume it is set before then.
        googleMapFragment.getMapAsync(this);
    }

    private void setupMapEventListener() {
        if (googleMap == null) {
            SLog.d("MAP", "setupMapEventListener] googleMap is null!!!");
        }else {
            // Hide the my-location button
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);

            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Ignore taps that follow the previous one within a second
                    long curTime = System.currentTimeMillis();
                    long diffTime = curTime - mPreTapTime;
                    // The time is stored even when the tap is dropped, so a steady run of quick
                    // taps stays ignored: t=5000 passes, while t=5600 and t=6200 (each 600 ms
                    // after the last) are dropped.
                    mPreTapTime = curTime;

                    if (diffTime < 1000) {
                        SLog.d("MAP", "return by double tap");
                        // Returning true consumes the click, so the Google map skips its default
                        // marker handling for the dropped tap as well.
                        return true;
                    }

                    boolean isExistItem = false;

                    // The field is set at declaration and never reassigned here, so this branch
                    // runs for each accepted tap. detailInfo is null if the id was never recorded,
                    // and it is passed on as is.
                    if (mMapMarkerMap != null) {
                        isExistItem = true;
                        BriefInfo detailInfo = mMapMarkerMap.get(marker.getId());
                        onMapMarkerClickListener(detailInfo);
                    }

                    return isExistItem;
                }
            });

            googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                @Override
                public void onMapLongClick(LatLng latLng) {
                    SLog.d("", "onMapLongClick] position=" + latLng.latitude + ", " + latLng.longitude);
                    onMapLongClickListener(latLng.latitude, latLng.longitude);
                }
            });
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        SLog.d("MAP", "onMapReady] Google Map Ready!!!");
        // Stored before the listener and view setup, which both read this field.
        this.googleMap = googleMap;

        setupMapEventListener();
        // Runs only once the map exists, so the camera moves and markers inside it reach a live
        // map.
        setupMapView();
    }

    @Override
    protected void setupMapView() {
        super.setupMapView();

        // While a search is in progress, the initial camera placement and marker setup are
        // skipped.
        if (isSearching) {
            SLog.d("MAP", "setupMapView] searching!!!");
        } else {
            // A default of exactly (0, 0) counts as unset, so the last selected city is used
            // instead, and a real default at 0° latitude and 0° longitude is passed over.
            if (mDefaultLatitude == 0 && mDefaultLongitude == 0) {
                // No default position: start at the last selected city
                if (mMapDataLastSelect != null) {
                    String lat = mMapDataLastSelect.getLatitude();
                    String lon = mMapDataLastSelect.getLongitude();
                    SLog.d("MAP", "setupMapView] set map's init position By Last Select > lat=" + lat + ", lon=" + lon);
                    // Only null is filtered here, because empty strings are caught inside
                    // moveCamera(String, String).
                    if (lat != null && lon != null) {
                        moveCamera(lat, lon);
                    }
                }
            } else {
                SLog.d("MAP", "setupMapView] set map's init position By Default > lat=" + mDefaultLatitude + ", lon=" + mDefaultLongitude);
                moveCamera(mDefaultLatitude, mDefaultLongitude);
            }

            // Markers and the pager are built only for a non-empty list, which createMapMarker
            // needs because it reads element 0.
            if (mMapDataList.size() > 0) {
                createMapMarker(SHOW_MAP_MARKER_ALL);
                refreshViewPager(mMapDataList, false);
            }
        }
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

        // Each call starts from a cleared map, so markers of one type never mix with those of
        // another.
        removeAllMapMarker();

        if (markerType == SHOW_MAP_MARKER_ALL) {
            // The MapMarker constructor adds the markers as a side effect, and the object itself
            // is not kept.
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

            // Search centres on the first result at the default zoom, while the initial result
            // centres there at the current zoom via NO_ZOOM.
            if(markerType == SHOW_MAP_MARKER_LONG_SEARCH) {
                // no camera move for a long tap
            }else if(markerType == SHOW_MAP_MARKER_SEARCH) {
                moveCamera(mMapDataSearchList.get(0).getLatitude(), mMapDataSearchList.get(0).getLongitude());
            }else {
                moveCamera(mMapDataSearchList.get(0).getLatitude(), mMapDataSearchList.get(0).getLongitude(), NO_ZOOM);
            }

        }
    }

    @Override
    protected void removeAllMapMarker() {
        SLog.d("MAP", "removeAllMapMarker]");
        // googleMap.clear() removes every marker, so the key-to-marker map is emptied with it.
        // Before the map is ready, nothing happens.
        if (googleMap != null) {
            mMapMarkers.clear();
            googleMap.clear();
        }
    }

    @Override
    protected void setMapVisibility(int visibility) {
        // The fragment's view can be null before it is created, in which case the call does
        // nothing.
        if (googleMapFragment != null && googleMapFragment.getView() != null) {
            googleMapFragment.getView().setVisibility(visibility);
        }
    }



    @Override
    protected void moveMapCamera(BriefInfo item) {
        // Highlights the city first, then centres on it at the current zoom, then shows the pager.
        changeMarkerIcon(item);
        moveCamera(item.getLatitude(), item.getLongitude(), NO_ZOOM);
        setViewPagerVisibility(true, true);
    }

    @Override
    protected void zoomIn() {
        // Steps of 0.5 zoom level, animated. onMapReady must have run, since googleMap is used
        // without a null check.
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(googleMap.getCameraPosition().zoom + 0.5f));
    }

    @Override
    protected void zoomOut() {
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(googleMap.getCameraPosition().zoom - 0.5f));
    }

    /**
     * On construction, builds one marker for each city with coordinates and fills both of the
     * activity's lookup maps.
     */
    private class MapMarker {
        private ArrayList<BriefInfo> mMapDataMarkerList = null;

        public MapMarker(ArrayList<BriefInfo> mapDataList) {
            mMapDataMarkerList = mapDataList;
            init();
        }

        private void init() {
            if (mMapDataMarkerList != null) {
                createMapMarkers();
            }
        }

        private void createMapMarkers() {
            LatLng point;

            MarkerOptions markerOptions;
            Marker marker;
            // The z-index rises by 1 for each marker actually built, so later cities draw over
            // earlier ones. Cities skipped for empty coordinates or a failed build use no z value.
            float z = 0;

            for (BriefInfo info : mMapDataMarkerList) {
                if (!TextUtils.isEmpty(info.getLatitude()) && !TextUtils.isEmpty(info.getLongitude())) {
                    // Double.parseDouble throws NumberFormatException on non-numeric text, and
                    // that is not caught here.
                    point = getMapPoint(Double.parseDouble(info.getLatitude()), Double.parseDouble(info.getLongitude()));
                    markerOptions = null;

                    // A NullPointerException while building the options is logged and leaves
                    // markerOptions null, so that city gets no marker.
                    try {
                        markerOptions = new MarkerOptions()
                                .position(point)
                                .icon(BitmapDescriptorFactory.fromResource(getNormalMarkerResId()))
                                .snippet(info.getName())
                                .zIndex(z);
                        z = z + 1;

                    } catch (NullPointerException e) {
                        SLog.e("MAP", "createMapMarkers] ", e);
                    }

                    if (markerOptions != null) {
                        marker = googleMap.addMarker(markerOptions);
                        if (marker != null) {
                            // Both maps get an entry only when addMarker returned a marker, which
                            // keeps them in step.
                            mMapMarkerMap.put(marker.getId(), info);
                            mMapMarkers.put(info.getKey(), marker);
                        }

                    } else {
                        SLog.d("MAP", "createMapMarkers] markerOptions is null!!!");
                    }

                } else {
                    SLog.d("MAP", "createMapMarkers] Lat && lon is Empty");
                }
            }
        }
    }

    /**
     * Resets every marker to the normal icon with z 0..n-1 in HashMap key order, then gives the
     * chosen city the selected icon and z n+10 so it draws on top. With 3 markers, the others get
     * z 0, 1 and 2 and the selected one gets 13. A city without a marker leaves all markers
     * normal.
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

    /**
     * Null or empty coordinates are logged and ignored, and anything else goes through
     * Double.parseDouble.
     */
    private void moveCamera(String lat, String lon) {
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
            moveCamera(Double.parseDouble(lat), Double.parseDouble(lon));
        } else {
            SLog.d("MAP", "moveCamera] lat=" + lat + ", lon=" + lon + " is empty");
        }
    }

    /**
     * Uses the regional default zoom rather than the current one.
     */
    private void moveCamera(double lat, double lon) {
        moveCamera(lat, lon, getDefaultZoomLevel());
    }

    private void moveCamera(String lat, String lon, int zoom) {
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
            moveCamera(Double.parseDouble(lat), Double.parseDouble(lon), zoom);
        } else {
            SLog.d("MAP", "moveCamera] lat=" + lat + ", lon=" + lon + " is empty (with zoomLevel)");
        }
    }

    // A negative zoomLevel keeps the current zoom
    private void moveCamera(double lat, double lon, int zoomLevel) {
        // The move is instant, because it uses moveCamera and not animateCamera. Before
        // onMapReady, the call only logs.
        if (googleMap == null) {
            SLog.d("MAP", "moveCamera] googleMap is null!!!");
        } else {
            SLog.d("MAP", "moveCamera] lat=" + lat + ", lon=" + lon + ", zoomLevel=" + zoomLevel);
            if (zoomLevel < 0) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(getMapPoint(lat, lon)));
            } else {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(getMapPoint(lat, lon), zoomLevel));
            }
        }
    }

    private LatLng getMapPoint(double lat, double lon) {
        return new LatLng(lat, lon);
    }

    private int getDefaultZoomLevel() {
        return DeviceUtil.isKOR() ? DEFAULT_ZOOM_LEVEL_KOR : DEFAULT_ZOOM_LEVEL;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and is skipped if the map never became ready.
        if (googleMap != null) {
            removeAllMapMarker();
            googleMap = null;
        }
    }
}
