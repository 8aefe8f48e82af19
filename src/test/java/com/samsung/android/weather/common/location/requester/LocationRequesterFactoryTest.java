/*
 * Runs the requester from LocationRequesterFactory against Robolectric's shadow LocationManager.
 * It grants both location permissions, enables GPS and simulates a location. It then advances the
 * main looper in two steps: the first shows the location arriving, and the second shows a null
 * added once the timeout has passed.
 */
package com.samsung.android.weather.common.location.requester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The requester the factory gives reports the location manager's fix, and null once its time is up. */
@RunWith(RobolectricTestRunner.class)
public class LocationRequesterFactoryTest {

    @Test
    public void reportsTheFixThenNullAfterTheTimeout() {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted so that the requester is allowed to register for updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        // The GPS provider is enabled, so the request has a provider to listen to and the
        // simulated location reaches it.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        List<Location> reported = new ArrayList<>();

        // reported::add keeps every result in order, including null.
        LocationRequesterFactory.getInstance(app).requestLocationUpdates(app, reported::add);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5665);
        fix.setLongitude(126.978);
        shadowOf(lm).simulateLocation(fix);
        // After 39 seconds the timeout has not yet run, so the only report is the simulated
        // location.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(39));
        assertEquals(1, reported.size());
        assertEquals(37.5665, reported.get(0).getLatitude(), 1e-9);

        // One more second brings the time to 40 seconds, which passes the timeout, and a null
        // becomes the second report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, reported.size());
        assertNull(reported.get(1));
    }
}
