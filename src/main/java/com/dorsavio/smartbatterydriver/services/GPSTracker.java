package com.dorsavio.smartbatterydriver.services;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's location from LocationManager: the last known location of the GPS provider, or
 * of the network provider when GPS has none. Latitude and longitude are 0 when there is no
 * location or the location permission is not granted.
 */
public class GPSTracker {

    private final LocationManager locationManager;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * True when the GPS or the network provider is enabled.
     */
    public boolean getIsGPSTrackingEnabled() {
        try {
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public double getLatitude() {
        Location location = getLastLocation();
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        Location location = getLastLocation();
        return location == null ? 0 : location.getLongitude();
    }

    private Location getLastLocation() {
        Location location = null;
        try {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location == null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            // ACCESS_FINE_LOCATION / ACCESS_COARSE_LOCATION not granted
            e.printStackTrace();
        }
        return location;
    }
}
