/*
 * Stand-in for the Google Maps SDK's OnMapReadyCallback: SupportMapFragment (stand-in) hands its
 * GoogleMap to it on the main thread.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
