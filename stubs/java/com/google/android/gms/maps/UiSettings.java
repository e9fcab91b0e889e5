/*
 * Stand-in for the Google Maps SDK's UiSettings: the stand-in map has no location button or
 * zoom controls, so these settings change nothing.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
