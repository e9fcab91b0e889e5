/*
 * Stand-in for the Google Maps SDK's GoogleMap: no map is drawn. Its view (shown by the
 * SupportMapFragment stand-in) lists each marker as a button labelled with its title; a tap is a
 * marker click, and when the click listener does not consume it, or Marker.showInfoWindow is
 * called, the InfoWindowAdapter's view appears at the bottom of the map view; a tap on that view
 * is an info-window click. Circles, polylines and the camera are kept here; every camera move
 * ends in the camera-idle listener. The view sees the world at zoom z as 360 / 2^z degrees wide.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    final FrameLayout view;
    private final Context context;
    private final LinearLayout markerList;
    private final FrameLayout infoWindow;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Circle> circles = new ArrayList<Circle>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private volatile CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private Marker infoWindowMarker;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraIdleListener cameraIdleListener;

    GoogleMap(Context context) {
        this.context = context;
        markerList = new LinearLayout(context);
        markerList.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(markerList);
        infoWindow = new FrameLayout(context);
        infoWindow.setVisibility(View.GONE);
        view = new FrameLayout(context);
        view.addView(scroll, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.addView(infoWindow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public Marker addMarker(MarkerOptions options) {
        Button button = new Button(context);
        button.setAllCaps(false);
        final Marker marker = new Marker(this, options, button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    showInfoWindow(marker);
                }
            }
        });
        markerList.addView(button);
        return marker;
    }

    /** Marker.showInfoWindow: (re)shows the adapter's view for the marker. */
    public void showInfoWindow(final Marker marker) {
        View contents = null;
        if (infoWindowAdapter != null) {
            contents = infoWindowAdapter.getInfoWindow(marker);
            if (contents == null) {
                contents = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (contents == null && marker.getTitle() != null) {
            TextView text = new TextView(context);
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            contents = text;
        }
        infoWindow.removeAllViews();
        if (contents == null) {
            hideInfoWindow();
            return;
        }
        if (contents.getParent() instanceof ViewGroup) {
            ((ViewGroup) contents.getParent()).removeView(contents);
        }
        contents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        infoWindow.addView(contents);
        infoWindow.setVisibility(View.VISIBLE);
        infoWindowMarker = marker;
    }

    /** Marker.remove: takes the marker's button (and its info window) off the view. */
    public void removeMarker(Marker marker, Button button) {
        markerList.removeView(button);
        if (marker == infoWindowMarker) {
            hideInfoWindow();
        }
    }

    private void hideInfoWindow() {
        infoWindow.removeAllViews();
        infoWindow.setVisibility(View.GONE);
        infoWindowMarker = null;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles);
        circles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /** The circles on the map (for tests; the real map draws them). */
    public List<Circle> getCircles() {
        return circles;
    }

    /** The polylines on the map (for tests; the real map draws them). */
    public List<Polyline> getPolylines() {
        return polylines;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition moved = update.applyTo(camera);
        camera = new CameraPosition(moved.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, moved.zoom)));
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    /** There is nothing to animate: the camera moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        CameraPosition now = camera;
        double half = 180 / Math.pow(2, now.zoom);
        LatLng southwest = new LatLng(Math.max(-90, now.target.latitude - half), Math.max(-180, now.target.longitude - half));
        LatLng northeast = new LatLng(Math.min(90, now.target.latitude + half), Math.min(180, now.target.longitude + half));
        return new Projection(new VisibleRegion(new LatLngBounds(southwest, northeast)));
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The stand-in map has one look. */
    public void setMapType(int type) {
    }

    /** The stand-in map shows no location dot. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /** android-maps-utils' MarkerManager implements it; this map has no dragging. */
    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }
}
