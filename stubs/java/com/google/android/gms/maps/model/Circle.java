/*
 * Stand-in for the Google Maps SDK's Circle: a circle kept on the stand-in GoogleMap (not drawn)
 * until it is removed.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {

    private final CircleOptions options;
    private final List<Circle> onMap;

    /** onMap is the map's list of circles, which holds this one until remove. */
    public Circle(CircleOptions options, List<Circle> onMap) {
        this.options = options;
        this.onMap = onMap;
    }

    public LatLng getCenter() {
        return options.center;
    }

    public double getRadius() {
        return options.radius;
    }

    public void remove() {
        onMap.remove(this);
    }
}
