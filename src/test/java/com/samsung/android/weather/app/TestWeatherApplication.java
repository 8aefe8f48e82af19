package com.samsung.android.weather.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import com.samsung.android.weather.common.weatherdb.WeatherDBReset;
import com.sec.android.daemonapp.service.WeatherDataService;

import org.robolectric.Robolectric;

/**
 * The device for the tests: the daemon app is installed and its data service (the stand-in) is
 * what binding it reaches, before the app starts. Each test starts on a new database.
 */
public class TestWeatherApplication extends WeatherApplication {
    static final String DAEMON_PACKAGE = "com.sec.android.daemonapp";

    @Override
    public void onCreate() {
        try {
            WeatherDBReset.reset();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        PackageInfo daemon = new PackageInfo();
        daemon.packageName = DAEMON_PACKAGE;
        daemon.applicationInfo = new ApplicationInfo();
        daemon.applicationInfo.packageName = DAEMON_PACKAGE;
        shadowOf(getPackageManager()).installPackage(daemon);

        ComponentName component = new ComponentName(DAEMON_PACKAGE, WeatherDataService.class.getName());
        Intent intent = new Intent().setComponent(component);
        IBinder binder = Robolectric.setupService(WeatherDataService.class).onBind(intent);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
        super.onCreate();
    }
}
