/*
 * Stand-in for the Google Maps SDK's PolylineOptions: the points of a line for the stand-in map.
 * Its colour does not matter to a line that is not drawn.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolylineOptions {

    final List<LatLng> points = new ArrayList<LatLng>();

    public PolylineOptions add(LatLng... points) {
        this.points.addAll(Arrays.asList(points));
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }
}
