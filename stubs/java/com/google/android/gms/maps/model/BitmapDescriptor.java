/*
 * Stand-in for the Google Maps SDK's BitmapDescriptor: a marker icon. The stand-in map shows
 * markers as labelled buttons, so an icon carries nothing.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
