package com.dorsavio.smartbatterydriver;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A station on the map's cluster manager: its position, titled with its station id.
 */
public class MarkerClusterItem implements ClusterItem {

    private final String stationId;
    private final LatLng position;

    public MarkerClusterItem(String stationId, LatLng position) {
        this.stationId = stationId;
        this.position = position;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return stationId;
    }

    @Override
    public String getSnippet() {
        return null;
    }
}
