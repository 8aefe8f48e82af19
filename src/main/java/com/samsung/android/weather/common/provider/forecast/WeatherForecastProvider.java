/*
 * Keeps one binding to the daemon's weather data service, shares it among client connections and
 * forwards callback registrations and requests to it. bind() starts the binding once, and unbind()
 * of the last connection releases it. onServiceConnected registers every kept callback, flushes
 * the queued requests in call order and tells each connection. Requests go through request(),
 * which queues them while no service is connected and otherwise hands them to send(), where a
 * RemoteException becomes false. The shared lists and the service field are guarded by this
 * object's lock.
 */
package com.samsung.android.weather.common.provider.forecast;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.samsung.android.weather.common.base.slog.SLog;
import com.samsung.android.weather.common.provider.service.IWeatherServiceConnection;
import com.samsung.android.weather.common.provider.service.aidl.IWeatherCallback;
import com.samsung.android.weather.common.provider.service.aidl.IWeatherDataService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * ForecastProvider bound to the daemon's data service. The service is bound once, on the first
 * bind(), and released when the last connection is unbound. Every registered callback is given to
 * the service whenever it connects; requests made while it is not connected wait in order.
 */
class WeatherForecastProvider implements ForecastProvider {
    private static final String LOG_TAG = WeatherForecastProvider.class.getSimpleName();

    /**
     * Explicit component of the daemon's data service, used to build the bind intent.
     */
    static final String DAEMON_PACKAGE = "com.sec.android.daemonapp";
    static final String DATA_SERVICE_CLASS = "com.sec.android.daemonapp.service.WeatherDataService";

    /**
     * Path below the external storage root.
     */
    private static final String RESTORE_FILE = "WeatherRestore/weather_widget_restore";

    /**
     * One call on the service; its result is the service's accept answer.
     */
    private interface Request {
        boolean send(IWeatherDataService service) throws RemoteException;
    }

    private final Context mContext;
    /**
     * Posts the connected notice to a connection that binds after the service is already up.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<IWeatherServiceConnection> mConnections = new ArrayList<>();
    /**
     * Kept so that each connection of the service registers them all, including callbacks added
     * while disconnected.
     */
    private final List<IWeatherCallback> mCallbacks = new ArrayList<>();
    /**
     * Requests made while disconnected, in call order.
     */
    private final List<Request> mPendingRequests = new ArrayList<>();
    /**
     * Null while not connected; this field decides between queuing and sending.
     */
    private IWeatherDataService mService;
    private ComponentName mName;
    /**
     * True while a bindService call has succeeded and not been undone. It stops a second bind and
     * stops an unbind when nothing is bound.
     */
    private boolean mBound = false;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            SLog.d(LOG_TAG, "onServiceConnected : " + name);
            List<IWeatherServiceConnection> conns;
            // Same lock as the synchronized methods, so no request can be queued between the flush
            // and the clear.
            synchronized (WeatherForecastProvider.this) {
                mName = name;
                mService = IWeatherDataService.Stub.asInterface(binder);
                // With no interface nothing is sent, queued requests stay queued and the
                // connections are not told.
                if (mService == null) {
                    return;
                }
                // Callbacks go first, so answers to the flushed requests find their callbacks
                // registered.
                for (IWeatherCallback callback : mCallbacks) {
                    send(service -> {
                        service.registerCallback(callback);
                        return true;
                    });
                }
                for (Request request : mPendingRequests) {
                    // Results are dropped, because a queued request already reported true to its
                    // caller.
                    send(request);
                }
                mPendingRequests.clear();
                // Copied so client code runs outside the lock and can bind or unbind without
                // changing the list being walked.
                conns = new ArrayList<>(mConnections);
            }
            for (IWeatherServiceConnection conn : conns) {
                conn.onServiceConnected(name, mService);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            SLog.d(LOG_TAG, "onServiceDisconnected : " + name);
            List<IWeatherServiceConnection> conns;
            synchronized (WeatherForecastProvider.this) {
                // mBound stays true: the binding remains, and later requests queue until the
                // service connects again.
                mService = null;
                conns = new ArrayList<>(mConnections);
            }
            for (IWeatherServiceConnection conn : conns) {
                conn.onServiceDisconnected(name);
            }
        }
    };

    WeatherForecastProvider(Context context) {
        mContext = context;
    }

    @Override
    public synchronized void bind(final IWeatherServiceConnection conn) {
        // A connection bound twice is kept once, so one unbind removes it.
        if (!mConnections.contains(conn)) {
            mConnections.add(conn);
        }
        if (mService != null) {
            // already connected: told on the main thread, as a new binding would be
            final ComponentName name = mName;
            final IWeatherDataService service = mService;
            mHandler.post(() -> conn.onServiceConnected(name, service));
        } else if (!mBound) {
            Intent intent = new Intent().setComponent(new ComponentName(DAEMON_PACKAGE, DATA_SERVICE_CLASS));
            // On failure mBound stays false, so the next bind() tries again.
            mBound = mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            SLog.d(LOG_TAG, "bind : " + mBound);
        }
    }

    @Override
    public synchronized void unbind(IWeatherServiceConnection conn) {
        mConnections.remove(conn);
        // Released only when the last connection leaves; clearing mService sends later requests to
        // the queue. Callbacks stay kept for the next binding.
        if (mConnections.isEmpty() && mBound) {
            mContext.unbindService(mServiceConnection);
            mBound = false;
            mService = null;
        }
    }

    @Override
    public synchronized void registerCallback(final IWeatherCallback callback) {
        // Without this check, a duplicate would be registered with the service twice on each
        // connect.
        if (mCallbacks.contains(callback)) {
            return;
        }
        mCallbacks.add(callback);
        // While not connected, the callback reaches the service at the next connect through the
        // kept list.
        if (mService != null) {
            send(service -> {
                service.registerCallback(callback);
                return true;
            });
        }
    }

    @Override
    public synchronized void unregisterCallback(final IWeatherCallback callback) {
        // The remote call is made only for a callback that was held, and only while a service is
        // live. Once removed from the list, the callback is not re-registered at the next connect.
        if (mCallbacks.remove(callback) && mService != null) {
            send(service -> {
                service.unregisterCallback(callback);
                return true;
            });
        }
    }

    @Override
    public void cancelRequest(final int type) {
        // The service's answer is ignored; while disconnected, the cancel waits in the queue like
        // any other request.
        request(service -> {
            service.cancelRequest(type);
            return true;
        });
    }

    @Override
    public boolean refresh() {
        return request(service -> service.refresh());
    }

    @Override
    public boolean getSearch(final String key, final String lang) {
        return request(service -> service.getSearch(key, lang));
    }

    @Override
    public boolean getAutoComplete(final String key, final String lang) {
        return request(service -> service.getAutoComplete(key, lang));
    }

    @Override
    public boolean getLocalWeather(final String location, final String lang) {
        return request(service -> service.getLocalWeather(location, lang));
    }

    @Override
    public boolean getCurrentLocation(final boolean addAfterDetect) {
        return request(service -> service.getCurrentLocation(addAfterDetect));
    }

    @Override
    public boolean getBriefData(final int dbIndex, final String lang, final List<String> locations) {
        // A queued request keeps the caller's list object, so later changes to that list show in
        // what is sent.
        return request(service -> service.getBriefData(dbIndex, lang, locations));
    }

    @Override
    public boolean getMarkerData(final List<String> locations, final String lang) {
        return request(service -> service.getMarkerData(locations, lang));
    }

    @Override
    public boolean getGeoMarkerData(final String lat, final String lon, final String lang) {
        return request(service -> service.getGeoMarkerData(lat, lon, lang));
    }

    @Override
    public boolean getBroadcastData() {
        return request(service -> service.getBroadcastData());
    }

    @Override
    public boolean getThemeList(final String category, final String region, final String place) {
        return request(service -> service.getThemeList(category, region, place));
    }

    @Override
    public boolean getRecommendCities() {
        return request(service -> service.getRecommendCities());
    }

    @Override
    public boolean saveRecommendCities() {
        return request(service -> service.saveRecommendCities());
    }

    @Override
    public boolean createWeatherCityCache() {
        return request(service -> service.createWeatherCityCache());
    }

    @Override
    public boolean sendReportWrongCity(final String location, final String lat, final String lon,
            final String cityName, final String correctName, final String comment) {
        return request(service -> service.sendReportWrongCity(location, lat, lon, cityName, correctName, comment));
    }

    @Override
    public boolean getMarketVersion(final String packageName) {
        return request(service -> service.getMarketVersion(packageName));
    }

    /**
     * The file the widget restores itself from after a backup has been brought to this device.
     */
    @Override
    public String getShowRestoreFilePath() {
        // For example, <external storage root>/WeatherRestore/weather_widget_restore.
        return new File(Environment.getExternalStorageDirectory(), RESTORE_FILE).getAbsolutePath();
    }

    @Override
    public boolean isExistWeatherFile(String path) {
        // False for null, and for a path that names a directory or nothing at all.
        return path != null && new File(path).isFile();
    }

    /**
     * Sends the request now, or keeps it for the connection; a kept request counts as accepted.
     */
    private synchronized boolean request(Request request) {
        // Synchronized with onServiceConnected, so each request is either queued before the flush
        // or sent after it.
        if (mService == null) {
            mPendingRequests.add(request);
            return true;
        }
        return send(request);
    }

    private boolean send(Request request) {
        try {
            // Every caller holds this object's lock, so mService is read as the current
            // connection.
            return request.send(mService);
        } catch (RemoteException e) {
            // The concatenation makes a null message log as the text null.
            SLog.e(LOG_TAG, "" + e.getLocalizedMessage());
            return false;
        }
    }
}
