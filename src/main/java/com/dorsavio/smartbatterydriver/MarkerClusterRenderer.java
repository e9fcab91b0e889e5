/*
 * Draws map markers for a clustered set of items. Groups of more than three items appear as one
 * cluster image with the item count centred on it. Other items appear one at a time as station
 * images, titled with the item's title. Every icon is drawn into a bitmap by one IconGenerator,
 * whose content view is a fixed-size frame holding the image and the count text.
 */
package com.dorsavio.smartbatterydriver;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

/**
 * One IconGenerator and one ImageView, under the count's TextView, are shared by every marker.
 * Each render call sets the image before makeIcon, so the order of those steps matters.
 */
public class MarkerClusterRenderer<T extends ClusterItem>
        extends DefaultClusterRenderer<T> {

    private static final Drawable TRANSPARENT_DRAWABLE = new ColorDrawable(Color.TRANSPARENT);

    /**
     * Pixel size shared by the image and the count text view, so the text is centred over the
     * image.
     */
    private static final int MARKER_DIMENSION = 90;


    private IconGenerator iconGenerator;
    private ImageView markerImageView;


    public MarkerClusterRenderer(Context context, GoogleMap map,
                                 ClusterManager<T> clusterManager) {
        super(context, map, clusterManager);
        iconGenerator = new IconGenerator(context);
        markerImageView = new ImageView(context);

        markerImageView.setLayoutParams(new ViewGroup.LayoutParams(MARKER_DIMENSION, MARKER_DIMENSION));

        // IconGenerator writes the text of makeIcon(String) into the TextView with id amu_text.
        FrameLayout markerLayout = new FrameLayout(context);
        markerLayout.addView(markerImageView);
        TextView clusterSizeText = new TextView(context);
        clusterSizeText.setId(com.google.maps.android.R.id.amu_text);
        clusterSizeText.setGravity(Gravity.CENTER);
        markerLayout.addView(clusterSizeText, new FrameLayout.LayoutParams(MARKER_DIMENSION, MARKER_DIMENSION));

        iconGenerator.setContentView(markerLayout);
    }


    @Override
    protected void onBeforeClusterRendered(Cluster<T> cluster,
                                           MarkerOptions markerOptions) {

        // The transparent background replaces IconGenerator's default bubble, leaving only the
        // image and the text.
        iconGenerator.setBackground(TRANSPARENT_DRAWABLE);
        markerImageView.setImageResource(R.drawable.clustericon);

        // The style stays set on the shared generator, so station icons drawn later keep it; their
        // text is empty, so it does not show.
        iconGenerator.setTextAppearance(com.google.maps.android.R.style.amu_ClusterIcon_TextAppearance);
        Bitmap icon = iconGenerator.makeIcon(String.valueOf(cluster.getSize()));


        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));

        markerOptions.title(markerOptions.getTitle());
    }


    @Override
    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {

        markerImageView.setImageResource(R.drawable.qis_station);
        iconGenerator.setBackground(TRANSPARENT_DRAWABLE);

        Bitmap icon = iconGenerator.makeIcon(""); // no count on a single station
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        markerOptions.title(item.getTitle());

    }

    @Override
    protected int getBucket(Cluster<T> cluster) {
        // Each exact size is its own bucket rather than being grouped with nearby sizes.
        return cluster.getSize();
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {

        // Four or more items form a cluster: three nearby stations draw as three markers, while
        // four draw as one marker labelled 4.
        return cluster.getSize() > 3;
    }

    @Override

    protected void onClusterItemRendered(T clusterItem, Marker marker) {

        super.onClusterItemRendered(clusterItem, marker);


    }

}
