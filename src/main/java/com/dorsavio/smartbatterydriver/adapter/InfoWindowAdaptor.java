/*
 * Supplies the contents of Google Map marker info windows. getInfoWindow returns null, so the map
 * keeps its default frame and calls getInfoContents for the body. The body combines the marker's
 * own title and tag with battery-point counts read from shared preferences and the timestamp in
 * Utility.BPTIME. Every marker therefore shows the same counts and time, and each open rebuilds
 * the view from scratch.
 */
package com.dorsavio.smartbatterydriver.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.dorsavio.smartbatterydriver.R;
import com.dorsavio.smartbatterydriver.settings.BatterySharedPreference;
import com.dorsavio.smartbatterydriver.util.Utility;

// InfoWindowAdaptor Class for Map BP(Bpl & Others) Markers information
public class InfoWindowAdaptor implements GoogleMap.InfoWindowAdapter {

    private Context context;

    public InfoWindowAdaptor(Context context) {
        // Keeps the application context, so the adapter holds no reference to the calling
        // Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.custom_info_window, null);

        // Fixed width of 350 pixels; the height grows with the content.
        v.setLayoutParams(new RelativeLayout.LayoutParams(350, RelativeLayout.LayoutParams.WRAP_CONTENT));

        // A non-null snippet must parse as an int, or NumberFormatException leaves this method;
        // the parsed value itself is discarded.
        if (marker.getSnippet() != null)
            Integer.parseInt(marker.getSnippet());

        // Each of these preference values must be a decimal integer string, since Integer.parseInt
        // throws NumberFormatException on null or other text.
        int lnmc400 = Integer.parseInt(BatterySharedPreference.getLnmc400());
        int lnmc415 = Integer.parseInt(BatterySharedPreference.getLnmc415());

        int total_bp_count = Integer.parseInt(BatterySharedPreference.getTotal_bp_count());
        int atlas_bp_count = Integer.parseInt(BatterySharedPreference.getAtlas_bp_count());

        // The others count is derived, not stored: total 12 and atlas 5 give 7. If atlas exceeds
        // total, e.g. 3 and 5, the result is -2 and the red 0 branch below applies.
        int othersBp_count = total_bp_count - atlas_bp_count;

        TextView bpCountTxtview = (TextView) v.findViewById(R.id.bpCount);
        TextView bpCount1Txtview = (TextView) v.findViewById(R.id.bpCount1);
        TextView serialNumbertxtview = (TextView) v.findViewById(R.id.serialNumber);
        TextView textBplabel = (TextView) v.findViewById(R.id.textBplabel);
        TextView textTimeEpoch = (TextView) v.findViewById(R.id.textTimeEpoch);
        serialNumbertxtview.setText(marker.getTitle());

        TextView textpricetxtview = (TextView) v.findViewById(R.id.price);
        TextView texpricelabel = (TextView) v.findViewById(R.id.texpricelabel);
        TextView atlas_bpCount_textview = (TextView) v.findViewById(R.id.atlasBpCount);
        TextView others_bpCount_textview = (TextView) v.findViewById(R.id.othersBpCount);

        // The tag fills the price field: null or an empty string gives blank text, and anything
        // else gives its toString, so a tag of 45 shows 45.
        if (marker.getTag() == null) {
            textpricetxtview.setText("");
        } else if (marker.getTag() != null && !marker.getTag().equals("")) {
            textpricetxtview.setText(marker.getTag().toString());
        } else {
            textpricetxtview.setText("");
        }

        // All three counts follow the same rule. A value above zero shows the number in green, and
        // zero shows 0 in red. A negative value also shows 0 in red but leaves visibility as the
        // layout defines it.
        if (total_bp_count > 0) {
            textBplabel.setVisibility(View.VISIBLE);
            textBplabel.setText("" + total_bp_count);
            textBplabel.setTextColor(context.getResources().getColor(R.color.green));
        } else if (total_bp_count == 0) {
            textBplabel.setText("0");
            textBplabel.setVisibility(View.VISIBLE);
            textBplabel.setTextColor(context.getResources().getColor(R.color.red));

        } else {
            textBplabel.setText("0");
            textBplabel.setTextColor(context.getResources().getColor(R.color.red));
        }
        if (atlas_bp_count > 0) {
            atlas_bpCount_textview.setVisibility(View.VISIBLE);
            atlas_bpCount_textview.setText("" + atlas_bp_count);
            atlas_bpCount_textview.setTextColor(context.getResources().getColor(R.color.green));
        } else if (atlas_bp_count == 0) {
            atlas_bpCount_textview.setText("0");
            atlas_bpCount_textview.setVisibility(View.VISIBLE);
            atlas_bpCount_textview.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            atlas_bpCount_textview.setText("0");
            atlas_bpCount_textview.setTextColor(context.getResources().getColor(R.color.red));
        }
        if (othersBp_count > 0) {
            others_bpCount_textview.setVisibility(View.VISIBLE);
            others_bpCount_textview.setText("" + othersBp_count);
            others_bpCount_textview.setTextColor(context.getResources().getColor(R.color.green));
        } else if (othersBp_count == 0) {
            others_bpCount_textview.setText("0");
            others_bpCount_textview.setVisibility(View.VISIBLE);
            others_bpCount_textview.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            others_bpCount_textview.setText("0");
            others_bpCount_textview.setTextColor(context.getResources().getColor(R.color.red));
        }

        // The time row appears only when Utility.BPTIME is positive; otherwise it keeps the
        // layout's default visibility.
        if (Utility.BPTIME > 0) {
            String lastupdatedtime = Utility.DateFormatterEpoch(Utility.BPTIME);
            textTimeEpoch.setVisibility(View.VISIBLE);
            textTimeEpoch.setText("Last Updated : " + lastupdatedtime);

        }
        return v;
    }

    //Navigate to the Latitude and Longitude
    private void navigateOnMap(String destinationString) {
        String url = "";
        if (destinationString != null) {
            url = "google.navigation:q= " + destinationString;
        }
        if (!url.equals("")) {

            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.setPackage("com.google.android.apps.maps");
            context.startActivity(i);
        }
    }
}
