/*
 * Tests GPSTracker against Robolectric's shadow location manager, setting which providers are on
 * and what last fix each one holds. setUp grants both location permissions and fetches the shadow.
 * Each test configures the providers and their fixes before building the tracker. The tests cover
 * three cases: a GPS fix, a fallback to the network fix when GPS has none, and zero coordinates
 * when there is no fix or the providers are off. The last test changes providers after the tracker
 * is built, and getIsGPSTrackingEnabled follows that change.
 */
package com.dorsavio.smartbatterydriver.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class GPSTrackerTest {

    private Application app;
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both fine and coarse permissions are granted so the tracker's location requests are
        // allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    @Test
    public void givesTheLastKnownLocation() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // GPS is on with a fix and network is off, so the GPS coordinates must come back.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 12.9716, 77.5946));

        GPSTracker tracker = new GPSTracker(app);

        assertTrue(tracker.getIsGPSTrackingEnabled());
        assertEquals(12.9716, tracker.getLatitude(), 1e-9);
        assertEquals(77.5946, tracker.getLongitude(), 1e-9);
    }

    @Test
    public void fallsBackToTheNetworkLocationWhenGpsHasNone() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // GPS is on but holds no fix, so the network fix must be used instead.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LocationManager.NETWORK_PROVIDER, 13.0827, 80.2707));

        GPSTracker tracker = new GPSTracker(app);

        assertEquals(13.0827, tracker.getLatitude(), 1e-9);
        assertEquals(80.2707, tracker.getLongitude(), 1e-9);
    }

    @Test
    public void givesZeroWithoutALocation() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);

        GPSTracker tracker = new GPSTracker(app);
        assertTrue(tracker.getIsGPSTrackingEnabled());
        // Without any fix both coordinates are 0, which cannot be told apart from a real position
        // at 0, 0.
        assertEquals(0, tracker.getLatitude(), 0);
        assertEquals(0, tracker.getLongitude(), 0);

        // a location known only to a disabled provider is not used
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 12.9716, 77.5946));
        // A GPS fix exists but both providers are switched off on the same tracker. Tracking must
        // then report off, and the coordinates must stay at 0.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertFalse(tracker.getIsGPSTrackingEnabled());
        assertEquals(0, tracker.getLatitude(), 0);
        assertEquals(0, tracker.getLongitude(), 0);
    }

    private static Location location(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // A current timestamp keeps the fix from looking stale.
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
