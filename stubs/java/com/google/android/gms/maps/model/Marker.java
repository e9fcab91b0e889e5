/*
 * Stand-in for the Google Maps SDK's Marker: one marker on the stand-in map, shown as a button
 * labelled with its title (or its position when it has none). Each marker is one object, so
 * Object's equals and hashCode are the marker identity android-maps-utils relies on.
 */
package com.google.android.gms.maps.model;

import android.view.View;
import android.widget.Button;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap map;
    private final Button button;
    private LatLng position;
    private String title;
    private String snippet;
    private Object tag;

    public Marker(GoogleMap map, MarkerOptions options, Button button) {
        this.map = map;
        this.button = button;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        showLabel();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        showLabel();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        showLabel();
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setVisible(boolean visible) {
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void remove() {
        map.removeMarker(this, button);
    }

    private void showLabel() {
        button.setText(title != null ? title : String.valueOf(position));
    }
}
