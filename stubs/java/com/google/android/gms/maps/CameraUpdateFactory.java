/*
 * Stand-in for the Google Maps SDK's CameraUpdateFactory: camera moves for the stand-in map. A
 * bounds move looks at the bounds' centre with the zoom at which the world, 360 degrees at zoom
 * 0, halves down to the bounds' larger span (padding is ignored).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, Float.NaN);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        LatLng southwest = bounds.southwest;
        LatLng northeast = bounds.northeast;
        LatLng center = new LatLng((southwest.latitude + northeast.latitude) / 2,
                (southwest.longitude + northeast.longitude) / 2);
        double span = Math.max(northeast.latitude - southwest.latitude, northeast.longitude - southwest.longitude);
        float zoom = span > 0 ? (float) Math.floor(Math.log(360 / span) / Math.log(2)) : GoogleMap.MAX_ZOOM;
        return new CameraUpdate(center, zoom);
    }
}
