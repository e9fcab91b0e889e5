/*
 * Shows a map page with the vehicle's last known position, the swap stations and a circle around a
 * chosen zone, and loads the data behind each from a server. Each load checks a cached auth
 * token's expiry time first; if it has lapsed, a token AsyncTask runs first and then starts the
 * matching data task from its onPostExecute. The map arrives asynchronously through onMapReady, so
 * data that lands earlier is kept in fields and flags (stationList, isstationwaiting, stored
 * coordinates) and drawn once the map exists. The map, the vehicle marker and the zone circles are
 * static fields shared with the static circle helpers. Tapping a station marker starts two
 * lookups, an available-battery count and a price, that fill its info window when they finish.
 */
package com.dorsavio.smartbatterydriver.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.dorsavio.smartbatterydriver.LoginActivity;
import com.dorsavio.smartbatterydriver.MarkerClusterItem;
import com.dorsavio.smartbatterydriver.MarkerClusterRenderer;
import com.dorsavio.smartbatterydriver.R;
import com.dorsavio.smartbatterydriver.adapter.InfoWindowAdaptor;
import com.dorsavio.smartbatterydriver.objects.StationListModel;
import com.dorsavio.smartbatterydriver.objects.ZoneModel;
import com.dorsavio.smartbatterydriver.services.GPSTracker;
import com.dorsavio.smartbatterydriver.settings.BatterySharedPreference;
import com.dorsavio.smartbatterydriver.settings.JSONParser;
import com.dorsavio.smartbatterydriver.util.Popup;
import com.dorsavio.smartbatterydriver.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearbyStationsFragment extends Fragment implements OnMapReadyCallback {


    /**
     * Child map fragment hosting the map; SetupMapIfNeeded looks it up under R.id.map or creates
     * and commits a new one.
     */
    private SupportMapFragment mMapFragment;
    /**
     * Static so that createCircle and clearOldCircle can draw without an instance; it stays null
     * until onMapReady runs, and every drawing path checks it or catches the failure.
     */
    public static GoogleMap googleMap;
    /**
     * Marker for the vehicle's position; updateMap removes and re-adds it, and the failure path of
     * GetLiveDataTask removes it when no position is known.
     */
    public static Marker rootMarker;
    /**
     * Replaced in setUpMap and in addItems, so the instance built in onActivityCreated only lasts
     * until the map is ready.
     */
    ClusterManager clusterManager;
    ProgressBar progressBar;
    ImageView locationIcon,QIS_location_icon;
    /**
     * Marker last tapped; both station lookup tasks write their results into it when they finish.
     */
    Marker seletedMarker=null;
    /**
     * Title of the tapped marker, which is the station serial number set in updateMapWithStation;
     * used as the query key by both lookup tasks.
     */
    String selectedStation=null;
    String TAG=NearbyStationsFragment.class.getName();
    /**
     * Stations parsed from stationList and sorted; GetNearByStation skips the server call while
     * this list holds any entry.
     */
    ArrayList<StationListModel> stationListModels=new ArrayList<>();
    /**
     * Set once GetNearByStationDataTask succeeds; updateMapWithStation draws nothing until it is
     * true.
     */
    boolean stationListRes=false;
    /**
     * Raw station array from the last successful fetch, written on the worker thread and read on
     * the main thread in updateMapWithStation.
     */
    JSONArray stationList=null;
    MenuItem language_id;
    MenuItem logoutMenu,refreshMenu,ic_location_icon=null;
    /**
     * isfromZone tells the shared token task which data task to start; isloadnewmap stops
     * onActivityCreated from reloading live data once a load has finished; isstationwaiting marks
     * stations parsed before the map existed.
     */
    boolean isfromstation=false,isfromZone=false,isloadnewmap=false,isstationwaiting=false;
    /**
     * Fallback position source when the live data request fails or returns no usable position.
     */
    GPSTracker gpsTracker=null;
    /**
     * Step in degrees added to both latitude and longitude of stacked stations, multiplied by the
     * station's index in the sorted list.
     */
    final static float COORDINATE_OFFSET = 0.00002f;

    /**
     * Vehicle position last placed on the map; null means no position, and the location button
     * does nothing then.
     */
    public static LatLng mVehicleLatLng;
    static Circle mapCircle;
    /**
     * Every circle drawn so far, so that clearOldCircle can remove them before a new one is drawn.
     */
    static List<Circle> circleList = new ArrayList<Circle>();
    public static LatLng mZoneLatLng;
    /**
     * Spinner entries; index 0 is the "My Zone" entry built from the stored vehicle position, and
     * the server zones follow it.
     */
    List<ZoneModel> zoneModelList=new ArrayList<>();
    Spinner spinner=null;

    /**
     * Draws a single zone circle (radius in metres) at the given center, after removing earlier
     * ones, and zooms the camera to 10.5 around it. Exceptions, such as a null map, are caught, so
     * a call before the map is ready draws nothing.
     */
    public static void createCircle(LatLng currentCircleCenter, int circleRadius) {

        clearOldCircle();
        try {
            CircleOptions circleOptions = new CircleOptions()
                    .center(currentCircleCenter).radius(circleRadius)
                    .fillColor(0xb9fec2d4).strokeColor(0xb9fec2d4)
                    .strokeWidth(2);
            mapCircle = googleMap.addCircle(circleOptions);
            circleList.add(mapCircle);
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentCircleCenter, 10.5f));
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Removes every circle in circleList from the map; an exception stops the loop and is only
     * logged.
     */
    private static void clearOldCircle() {
        try {
            for (int i = 0; i < circleList.size(); i++) {
                circleList.get(i).remove();
            }
        }catch (Exception e)
        {
            e.printStackTrace();

        }
    }


    /**
     * Makes the GPS tracker and registers the receiver for the "notify_tab2" broadcast before
     * inflating the layout; onDestroyView unregisters it, so these two calls stay paired with the
     * view's lifetime.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            gpsTracker=new GPSTracker(getActivity());
            getActivity().registerReceiver(langauagereceiverUpdate,
                    new IntentFilter("notify_tab2"));
        }catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG,e.getMessage());
        }
        return inflater.inflate(R.layout.map_view, container, false);
    }

    @Override
    public void onResume()
    {
        super.onResume();

    }

    /**
     * Wires the views, starts the loads and fills the zone spinner. The views are looked up
     * through the activity, so the layout must already be attached when this runs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try{
            // The map may still be null here; setUpMap builds the manager again with the real map
            // once it is ready.
            clusterManager=new ClusterManager(getActivity(),googleMap);
            setHasOptionsMenu(true);
            locationIcon=getActivity().findViewById(R.id.location_icon_current);
            QIS_location_icon=getActivity().findViewById(R.id.QIS_location_icon);
            locationIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Works only once a position exists; it recentres at zoom 18.5, moves the
                    // vehicle marker and copies the stored coordinates into the "My Zone" entry so
                    // a later selection of it draws at the current spot.
                    if (mVehicleLatLng != null) {
                        if (googleMap != null) {
                            googleMap.moveCamera(CameraUpdateFactory.newLatLng(mVehicleLatLng));
                            googleMap.animateCamera(CameraUpdateFactory.zoomTo(18.5f));
                            if (rootMarker != null) {
                                rootMarker.setPosition(mVehicleLatLng);
                            }

                            if(zoneModelList.size()>0)
                            {
                                ZoneModel zoneModel=zoneModelList.get(0);
                                zoneModel.setLongitude(BatterySharedPreference.getLongitude());
                                zoneModel.setLatitude(BatterySharedPreference.getLatitude());
                            }
                        }
                    }

                }
            });

            QIS_location_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Jumps back to the "My Zone" entry and redraws its circle; spinner is
                    // assigned further down, so this relies on the click coming after
                    // onActivityCreated has finished.
                    spinner.setSelection(0);
                    setSelected(0);
                }
            });

            // The progress bar has to be found before GetLiveData, because that method shows it at
            // once when the token is still valid.
            progressBar=(ProgressBar)getActivity().findViewById(R.id.progressBarmap);
            // Live data is fetched only while no load has finished; after one, a recreated view
            // keeps the stored position, and the refresh menu item fetches again.
            if(isloadnewmap==false) {
                GetLiveData();
            }
            SetupMapIfNeeded();

            // The listener maps the chosen position straight to an index of zoneModelList, so the
            // adapter must wrap that same list.
            spinner = (Spinner) getActivity().findViewById(R.id.zone_spinner);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    setSelected(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Fetches stations only when none have been parsed yet.
            GetNearByStation();

            // With zones already loaded, the spinner is rebuilt from the existing list, and the
            // "My Zone" entry at position 0 is replaced by a fresh one.
            if(zoneModelList.size()<=0) {
                GetZoneData();
            }else
            {
                // Rebuilds the "My Zone" entry from the stored position so that a position loaded
                // after the first zone fetch is used.
                ZoneModel zoneModel=new ZoneModel();
                zoneModel.setLongitude(BatterySharedPreference.getLongitude());
                zoneModel.setLatitude(BatterySharedPreference.getLatitude());
                zoneModel.setZoneName("My Zone");
                zoneModelList.set(0,zoneModel);

                ArrayAdapter<ZoneModel> dataAdapter = new ArrayAdapter<ZoneModel>(getActivity(),
                        android.R.layout.simple_spinner_item, zoneModelList);

                dataAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spinner.setAdapter(dataAdapter);
                spinner.setSelection(0);
                setSelected(0);
            }

        }catch (Exception e)
        {
            Log.e(TAG,e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Asks for the map on each start; SetupMapIfNeeded does nothing new while a map is already
     * stored.
     */
    @Override
    public void onStart() {
        try {
            super.onStart();
            SetupMapIfNeeded();
        }catch (Exception e)
        {
            Log.e(TAG,e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * this method will handle all the map setup and display
     */
    private void SetupMapIfNeeded() {
        try {
            // The child fragment manager is used because the map fragment is nested inside this
            // fragment's layout.
            FragmentManager fm = getChildFragmentManager();
            mMapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
            if (mMapFragment == null) {
                mMapFragment = SupportMapFragment.newInstance();
                fm.beginTransaction().replace(R.id.map, mMapFragment).commit();
            }

            // The map is requested only while none is stored; onDestroy clears it, so a new
            // fragment asks its own map fragment. onMapReady fills the static googleMap field,
            // which other static helpers such as createCircle use.
            if (googleMap == null) {
                mMapFragment.getMapAsync(this);
            }
        }catch (Exception e)
        {
            Log.e(TAG,e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * setup map with add station event
     */
    private void setUpMap() {
        // Sets the map type, the marker and info window listeners, and the custom info window
        // adapter, and hides the built-in location and zoom buttons, which this page replaces with
        // its own icons.
        try {
            if (googleMap != null) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                clusterManager=new ClusterManager<MarkerClusterItem>(getActivity(),googleMap);
                googleMap.setOnInfoWindowClickListener(listener);
                googleMap.setOnMarkerClickListener(markerClickListener);
                googleMap.setInfoWindowAdapter(new InfoWindowAdaptor(getContext()));
                UiSettings uiSettings=googleMap.getUiSettings();
                uiSettings.setMyLocationButtonEnabled(false);
                uiSettings.setZoomControlsEnabled(false);

                MarkerClusterRenderer<MarkerClusterItem> renderer = new MarkerClusterRenderer<MarkerClusterItem>(
                        getActivity(), googleMap, clusterManager);
                clusterManager.setRenderer(renderer);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Runs when the map is ready; the order matters: listeners first, then the vehicle marker from
     * the stored position, then any stations that arrived before the map.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            // The parameter shadows the field, so this writes the static field through the
            // instance.
            this.googleMap = googleMap;
            setUpMap();
            updateMap(); // a position stored before the map was ready
            if (isstationwaiting) { // stations that arrived before the map
                isstationwaiting = false;
                updateMapWithStation();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Turns a color string into a default marker tinted with that color's hue; for "#00FF00" the
     * hue is 120, and saturation and value are dropped. Color.parseColor throws
     * IllegalArgumentException for a string it cannot parse.
     */
    public BitmapDescriptor getMarkerIcon(String color) {
        float[] hsv = new float[3];
        Color.colorToHSV(Color.parseColor(color), hsv);
        return BitmapDescriptorFactory.defaultMarker(hsv[0]);
    }

    /**
     * Navigation icon on info window click
     */
    GoogleMap.OnInfoWindowClickListener listener = new GoogleMap.OnInfoWindowClickListener() {
        // Starts turn-by-turn navigation to the marker's position, sent as "latitude,longitude",
        // e.g. "12.97,77.59".
        @Override
        public void onInfoWindowClick(Marker marker) {
            String coordinate=marker.getPosition().latitude+","+marker.getPosition().longitude;
            navigateOnMap(coordinate);
        }
    };

    /**
     * this event will handle all the sweap station marker
     */
    GoogleMap.OnMarkerClickListener markerClickListener = new GoogleMap.OnMarkerClickListener() {
        // Handles a marker tap: moves the camera to the station, clears the previous station's
        // counts and starts the count and price lookups. Returning false lets the map run its
        // default tap behaviour, which opens the info window; returning true for a marker with no
        // title consumes the tap, so nothing else happens.
        @Override
        public boolean onMarkerClick(Marker marker) {

            seletedMarker=marker;
            selectedStation=seletedMarker.getTitle();
            LatLng latLng = seletedMarker.getPosition();

            if(selectedStation!=null)
            {
                progressBar.setVisibility(View.VISIBLE);
                // Zoom choice: at exactly 21 it only animates; from 17.5 up to 21 it goes to 21;
                // below 17.5 it goes to 17.5. For example, zoom 12 becomes 17.5 and zoom 18
                // becomes 21.
                float zoom=googleMap.getCameraPosition().zoom;

                if(zoom==21)
                {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 21f));
                }else
                if(zoom>=17.5 && zoom<=21) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 21f));
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 21f));
                }else
                {

                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.5f));
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.5f));
                }

                // Reset before the tasks start so values from the station tapped before are not
                // shown while the new lookups run.
                Utility.BPTIME=0;
                BatterySharedPreference.setTotal_bp_count("0");
                BatterySharedPreference.setAtlas_bp_count("0");


                // Both tasks run at the same time and may finish in either order; each one calls
                // showInfoWindow again so the window is redrawn with its new field.
                new GetStationAvailableBpCountTask().execute();
                new GetStationPricePlanTask().execute();

            }else
                return true;

            return false;
        }
    };

    /**
     *
     * @param coordinate send latitude and langitude
     *
     * Google Map will display the interface frame to the user
     */
    private void navigateOnMap(String coordinate) {
        // Builds a navigation URI such as "google.navigation:q= 12.97,77.59" and limits the intent
        // to the maps app package; a null coordinate leaves the URI empty and no activity is
        // started.
        String uri = "";
        if (coordinate != null) {
            uri = "google.navigation:q= " + coordinate;
        }

        if (!uri.equals("")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setPackage("com.google.android.apps.maps");
            getContext().startActivity(intent);
        }
    }


    /**
     * Starts the station fetch only while no stations have been parsed, so a rebuilt view reuses
     * what it already has.
     */
    private void GetNearByStation()
    {
        try{


            if(stationListModels.size()<=0) {
                GetLiveStation();
            }


        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    boolean stationAPI=false;
    /**
     * Parses stationList into models, sorts them, nudges stacked duplicates apart and adds a
     * marker for each. If the map is not ready yet it stops after sorting and sets
     * isstationwaiting, so that onMapReady calls this again. The models are rebuilt from
     * stationList on each call.
     */
    private void updateMapWithStation() {

        try{

            stationListModels.clear();

            if (stationList != null) {


                // Nothing is drawn until a fetch has succeeded.
                if(stationListRes==false)
                    return;

                for (int i = 0; i < stationList.length(); i++) {

                    JSONObject station = stationList.getJSONObject(i);
                    // Entries missing the serial number or either coordinate are skipped instead
                    // of stopping the whole loop.
                    if (!station.has("serial_number") || !station.has("latitude") || !station.has("longitude"))
                        continue;
                    System.out.println("station SerialNumber ::: " + station.getString("serial_number"));
                    StationListModel stationListModel = new StationListModel();
                    stationListModel.setLatitude(station.getDouble("latitude"));
                    stationListModel.setLongitude(station.getDouble("longitude"));
                    stationListModel.setSationId(station.getString("serial_number"));
                    stationListModels.add(stationListModel);
                }

                // Sorts by the latitude's text, not its numeric value, so equal latitudes end up
                // next to each other; in text order, 9.5 comes after 12.9.
                Collections.sort(stationListModels, new Comparator<StationListModel>() {
                    @Override
                    public int compare(StationListModel left, StationListModel right) {
                        int comp = 0;
                        try {
                            comp=String.valueOf(left.getLatitude()).compareTo(String.valueOf(right.getLatitude()));
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        return comp;
                    }
                });



                // The sorted models are kept, so the later call from onMapReady parses the same
                // array again.
                if (googleMap == null) {
                    isstationwaiting = true; // drawn by onMapReady
                    return;
                }
                // Copies of the sorted models, with stacked positions shifted; the sorted list
                // itself is left unchanged.
                ArrayList<StationListModel> stationListModels1=new ArrayList<StationListModel>();
                for (int y = 0; y < stationListModels.size(); y++) {

                    StationListModel stationListModel = new StationListModel();

                    if(y==0)
                    {
                        stationListModel.setLatitude(stationListModels.get(y).getLatitude());
                        stationListModel.setLongitude(stationListModels.get(y).getLongitude());
                        stationListModel.setSationId(stationListModels.get(y).getSationId());
                        stationListModels1.add(stationListModel);

                        continue;
                    }

                    // The comparison uses the unshifted previous entry, so a run of stacked
                    // stations still matches one after another. For three equal stations at
                    // indices 3, 4 and 5, index 3 stays put, index 4 moves 4 × 0.00002 = 0.00008
                    // degrees and index 5 moves 0.0001 degrees, on both axes.
                    double preLatitude=stationListModels.get(y-1).getLatitude();
                    double preLongitude=stationListModels.get(y-1).getLongitude();

                    if(preLatitude==stationListModels.get(y).getLatitude() && preLongitude==stationListModels.get(y).getLongitude()) {

                        // shift stations at the same spot so their markers don't overlap
                        double sLatitude=stationListModels.get(y).getLatitude()+ y * COORDINATE_OFFSET;

                        stationListModel.setLatitude(sLatitude);
                        stationListModel.setLongitude(stationListModels.get(y).getLongitude()+ y * COORDINATE_OFFSET);
                        stationListModel.setSationId(stationListModels.get(y).getSationId());
                        stationListModels1.add(stationListModel);

                    }else
                    {
                        stationListModel.setLatitude(stationListModels.get(y).getLatitude());
                        stationListModel.setLongitude(stationListModels.get(y).getLongitude());
                        stationListModel.setSationId(stationListModels.get(y).getSationId());
                        stationListModels1.add(stationListModel);
                    }
                }

                // Markers are added straight to the map, not through the cluster manager.
                for (int x = 0; x < stationListModels1.size(); x++) {

                    MarkerOptions markerOptions = new MarkerOptions();
                    LatLng latLng = new LatLng(stationListModels1.get(x).getLatitude(), stationListModels1.get(x).getLongitude());

                    markerOptions.position(latLng);
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.stationmarker));
                    Marker marker = googleMap.addMarker(markerOptions);
                    marker.setPosition(latLng);
                    // The snippet "-1" marks a count not yet loaded, and the title carries the
                    // serial number that the tap handler reads back as selectedStation.
                    marker.setSnippet("-1");
                    marker.setTitle(stationListModels1.get(x).getSationId());
                }
                // Marks a finished load, so onActivityCreated will not fetch live data again.
                isloadnewmap=true;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs each time the menu is prepared, so the click listeners are set again and the references
     * that other code uses (the menu titles, the location item) follow the current menu.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Utility.IconDisplay(menu, getContext());

        logoutMenu = menu.findItem(R.id.log_out);
        logoutMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ShowLogoutDialog();
                return true;
            }
        });

        // Refresh fetches the vehicle's live position again and does not fetch stations.
        refreshMenu= menu.findItem(R.id.reloadLocation);
        refreshMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                GetLiveData();
                return true;
            }
        });





        language_id= menu.findItem(R.id.language_id);

        language_id.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ShowLanguage();
                return true;
            }
        });

        // Kept so that GetLiveDataTask can show this item when it falls back to GPS and hide it
        // when live data is found; it stays null until the menu has been prepared.
        ic_location_icon=menu.findItem(R.id.ic_location_icon);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.station_menu, menu);
    }

    /**
     * Pairs each position in markerList with the station at the same index in the second list, so
     * that list must have at least as many entries. A non-empty markerList replaces the cluster
     * manager; an empty one re-clusters the current manager.
     */
    public void addItems(ArrayList<LatLng> markerList,ArrayList<StationListModel> stationListModelArrayList) {

        if(markerList.size()>0) {
            clusterManager=new ClusterManager(getActivity(),googleMap);
            for (int i = 0; i < markerList.size(); i++) {

                MarkerClusterItem clusterItem = new MarkerClusterItem(
                        stationListModelArrayList.get(i).getSationId(), markerList.get(i));

                clusterManager.addItem(clusterItem);

            }
        }

        if(clusterManager!=null) {
            clusterManager.cluster();
            // The manager is set as the camera-idle listener so that clusters are recomputed after
            // each pan or zoom.
            googleMap.setOnCameraIdleListener(clusterManager);

            MarkerClusterRenderer<MarkerClusterItem> renderer = new MarkerClusterRenderer<MarkerClusterItem>(
                    getActivity(), googleMap, clusterManager);
            clusterManager.setRenderer(renderer);
        }
       isloadnewmap=true;
    }

    /**
     * Places the vehicle marker at the stored position and centres the camera on it. A stored
     * latitude of 0 counts as no position, so the old marker is removed and nothing new is drawn.
     */
    private void updateMap() {

        try {

            if (googleMap == null)
                return;

            // The old marker is removed first, so the branch below always adds a fresh one, with
            // the icon for the current vehicle type.
            if(rootMarker!=null)
            {
                rootMarker.remove();
                rootMarker=null;
            }

            if(rootMarker==null)
            {
                if (BatterySharedPreference.getLatitude() != 0) {
                    mVehicleLatLng = new LatLng(BatterySharedPreference.getLatitude(), BatterySharedPreference.getLongitude());
                    System.out.println("inside if lat & long :::: " + BatterySharedPreference.getLatitude() + "\t" + BatterySharedPreference.getLongitude());
                    rootMarker = googleMap.addMarker(new MarkerOptions()
                            .icon(BitmapDescriptorFactory
                                    .fromResource(Utility.GetMarkerImage( BatterySharedPreference.getVehicleType())))
                            .position(new LatLng(BatterySharedPreference.getLatitude(), BatterySharedPreference.getLongitude()))
                            .flat(true));

                    // Moves first, then animates, keeping the current zoom if it is above 10.5 and
                    // raising it to 10.5 otherwise; zoom 4 becomes 10.5 and zoom 15 stays 15.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(mVehicleLatLng));
                    float zoom = googleMap.getCameraPosition().zoom;

                    if (zoom > 10.5f) {
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mVehicleLatLng, zoom));
                    } else
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mVehicleLatLng, 10.5f));
                }
            }else {
                if (BatterySharedPreference.getLatitude() != 0) {
                    mVehicleLatLng = new LatLng(BatterySharedPreference.getLatitude(), BatterySharedPreference.getLongitude());

                    rootMarker.setPosition(new LatLng(BatterySharedPreference.getLatitude(), BatterySharedPreference.getLongitude()));
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(mVehicleLatLng));
                    float zoom = googleMap.getCameraPosition().zoom;

                    if (zoom > 10.5f) {
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mVehicleLatLng, zoom));
                    } else
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mVehicleLatLng, 10.5f));
                }
            }


        }catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG,e.getMessage());
        }
    }

    /**
     * Uses the station token's own expiry, kept apart from the live-data token's. A stored expiry
     * of 0, or one that is not later than now in epoch milliseconds, gets a new token first, and
     * that task then starts the station fetch.
     */
    public void GetLiveStation()
    {

        try
        {
            long currentTime=System.currentTimeMillis();

            if (BatterySharedPreference.getBatteryAuthTokenExp_SN() != 0 && BatterySharedPreference.getBatteryAuthTokenExp_SN() > currentTime) {
                GetNearByStationDataTask task=new GetNearByStationDataTask();
                task.execute();
            }else
            {
                GetLiveDataTokenTaskSN task=new GetLiveDataTokenTaskSN();
                task.execute();
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Fetches the zone list, getting a live-data token first if needed. isfromZone is set to true
     * before the token task is made, because that task copies the flag at construction to decide
     * what to load next.
     */
    public  void  GetZoneData()
    {
        try
        {
            long currentTime=System.currentTimeMillis();

            if (BatterySharedPreference.getBatteryAuthTokenExp() != 0 && BatterySharedPreference.getBatteryAuthTokenExp() > currentTime) {

                progressBar.setVisibility(View.VISIBLE);
                GetZoneTask task=new GetZoneTask();
                task.execute();
            }else
            {
                isfromZone=true;
                progressBar.setVisibility(View.VISIBLE);
                GetLiveDataTokenTask task=new GetLiveDataTokenTask();
                task.execute();
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same token check as GetZoneData, but it clears isfromZone, so the token task goes on to load
     * the battery's position.
     */
    public void GetLiveData()
    {
        try
        {
            long currentTime=System.currentTimeMillis();

            if (BatterySharedPreference.getBatteryAuthTokenExp() != 0 && BatterySharedPreference.getBatteryAuthTokenExp() > currentTime) {

                progressBar.setVisibility(View.VISIBLE);
                GetLiveDataTask task=new GetLiveDataTask();
                task.execute();
            }else
            {
                isfromZone=false;
                GetLiveDataTokenTask task=new GetLiveDataTokenTask();
                task.execute();
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * @desc: Show the alert box for logout confirmation.
     */
    private void ShowLogoutDialog() {
        // The dialog cannot be dismissed by tapping outside it; only YES or NO closes it.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setCancelable(false);
        dialog.setMessage(R.string.LOGOUT_CNF);
        dialog.setPositiveButton(getResources().getString(R.string.YES),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Login state and stored settings are cleared before the process is
                        // killed, so the login screen comes up on the next launch; the login
                        // activity is started and this activity finished before the kill.
                        BatterySharedPreference.setLoginStatus(false);
                        BatterySharedPreference.clearPreference();
                        startActivity(new Intent(getContext(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        getActivity().finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
        dialog.setNegativeButton(getResources().getString(R.string.NO),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        dialog.show();
    }


    // get the price plan by station id
    class GetStationPricePlanTask extends AsyncTask<Void, Void, JSONObject> {

        /**
         * Asks for the price plan of the tapped station by its serial number and returns the
         * parsed response, or null when the request or parsing fails.
         */
        @Override
        protected JSONObject doInBackground(Void... params) {

            String url = "GetPricePlanByStation?stationId=" + selectedStation + "&source=app&userId=SMAdmin";
            JSONParser jParser = new JSONParser();
            JSONObject json = null;

            try {
                json = new JSONObject(jParser
                        .getJSONStringHashlog(url));
            } catch (Exception e) {
                System.out.println("GetStationPricePlanTask inside exception :::: " + e);
            }

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {
                if (json == null) {
                    Popup.ShowErrorMessage(getActivity(), R.string.CONNECT_ERROR, Toast.LENGTH_SHORT);
                    return;
                }

                int status = json.getInt("status");

                // Only a body whose "status" is 200 counts as success; any other status shows the
                // connection error and leaves the marker as it is.
                if (status != 200) {
                    Popup.ShowErrorMessage(getActivity(), R.string.CONNECT_ERROR, Toast.LENGTH_SHORT);
                    return;
                }

                // The price goes into the marker's tag, and the info window is redrawn so it can
                // show it.
                if (seletedMarker != null) {
                    JSONObject pricingList= json.getJSONObject("PricingList");
                    String price=pricingList.getString("price");
                    seletedMarker.setTag(price);
                    seletedMarker.showInfoWindow();
                } else {
                    seletedMarker.setTag("");
                    seletedMarker.showInfoWindow();

                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("", e.getMessage());
            }
        }
    }

    // get the BP Count by station id
    public class GetStationAvailableBpCountTask extends AsyncTask<Void, Void, String> {

        /**
         * POSTs a query for the tapped station's heartbeat records and reads its battery counts
         * from the first heartbeat found. Both counts are also written to preferences; the
         * dispensable count is returned, and defaults to "0".
         */
        @Override
        protected String doInBackground(Void... params) {

            String result="0";

            String url = JSONParser.urlBPCount;
            JSONParser jParser = new JSONParser();
            JSONObject jsonObject=null;

            try {

                // Request body shape: {"$query": {"station_serial_number": <serial>,
                // "sunmccu_recordtype": <heartbeat type>}}.
                JSONObject mainJSOn=new JSONObject();
                jsonObject=new JSONObject();

                jsonObject.put("station_serial_number",selectedStation);
                jsonObject.put("sunmccu_recordtype",Utility.SUNMCCURECORDTYPE_HEARTBEAT);

                mainJSOn.put("$query",jsonObject);
                JSONArray bpResult = new JSONArray(jParser
                        .getJSONStringPOST(url, mainJSOn.toString()));



                for (int i = 0; i < bpResult.length(); i++) {

                    JSONObject record = bpResult.getJSONObject(i);
                    // The time is taken from any record that has one, before the type check, so a
                    // record that is then skipped can still set it.
                    if(record.has("sunmccu_time"))
                    {
                        Utility.BPTIME=record.getLong("sunmccu_time");
                    }

                    if (!record.get("sunmccu_recordtype").equals(Utility.SUNMCCURECORDTYPE_HEARTBEAT))
                        continue;

                    System.out.println("station SerialNumber ::: " + record.getString("station_serial_number"));
                    // The record's data field holds JSON as a string, so it is parsed a second
                    // time.
                    String sunmccu_data=record.getString("sunmccu_data");
                    JSONObject jsonObject1=new JSONObject(sunmccu_data);
                    if(jsonObject1.has("dispensable-bp-count"))
                    {
                        result=jsonObject1.getString("dispensable-bp-count");
                        BatterySharedPreference.setTotal_bp_count(result);

                    }else
                    {
                        result="0";
                        BatterySharedPreference.setTotal_bp_count(result);

                    }
                    if(jsonObject1.has("ATLS012-count"))
                    {
                        String atlsresult=jsonObject1.getString("ATLS012-count");
                        BatterySharedPreference.setAtlas_bp_count(atlsresult);
                    }else
                    {
                        BatterySharedPreference.setAtlas_bp_count("0");
                    }
                    // Returns at the first heartbeat record; later records are not read.
                    return result;
                }
            } catch (Exception e) {
                System.out.println("inside exception :::: " + e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String count) {
            super.onPostExecute(count);
            try {

                // The progress bar shown on the marker tap is hidden here, once the count lookup
                // finishes, not when the price lookup does.
                progressBar.setVisibility(View.GONE);

                // The count goes into the marker's snippet, replacing the "-1" set when the
                // markers were drawn.
                if (count!=null&&seletedMarker!=null) {
                    seletedMarker.setSnippet(count);
                    seletedMarker.showInfoWindow();
                } else {
                    seletedMarker.setSnippet("-2");
                    seletedMarker.showInfoWindow();

                }

            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    // Get Auth Token from Server for battery live data and zones
    class GetLiveDataTokenTask extends AsyncTask<Void, Void, Boolean> {
        boolean forZone = isfromZone; // the caller that started this task

        @Override
        protected Boolean doInBackground(Void... params) {

            String url = JSONParser.urlAuthToken;

            JSONParser jParser = new JSONParser();


            try {
                // Stores the token and its expiry as now plus expires_in seconds, in epoch
                // milliseconds; for expires_in 3600 that is now + 3,600,000 ms, which GetLiveData
                // and GetZoneData compare with the current time.
                JSONObject dataOBJ=new JSONObject(jParser.getJSONStringAuthToken(url));
                String token=dataOBJ.getString("access_token");
                int expireTime=dataOBJ.getInt("expires_in");


                Calendar cal1=Calendar.getInstance();
                cal1.add(Calendar.SECOND,expireTime);

                Date exp = cal1.getTime();

                BatterySharedPreference.setBatteryAuthToken(token);
                BatterySharedPreference.setBatteryAuthTokenExp(exp.getTime());

            } catch (Exception e) {
                System.out.println("inside exception :::: " + e);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            try {
                if (result) {
                    progressBar.setVisibility(View.VISIBLE);

                    // One token task serves two callers. isfromZone, as it was when the task was
                    // made, decides whether the zone list or the battery live data is loaded once
                    // the token is stored.
                    if(forZone)
                    {
                        GetZoneTask task=new GetZoneTask();
                        task.execute();
                    }else {
                        GetLiveDataTask task = new GetLiveDataTask();
                        task.execute();
                    }
                } else {
                    Utility.showToastMessage(getActivity(), getResources().getString(R.string.ERROR_TOKEN));
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    // Get Auth Token from Server for all station Authentication
    class GetLiveDataTokenTaskSN extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            JSONParser jParser = new JSONParser();


            try {
                // Same token handling as GetLiveDataTokenTask, but it writes the separate station
                // token and expiry that GetLiveStation checks.
                JSONObject dataOBJ=new JSONObject(jParser.getJSONStringAuthTokenSN());
                String token=dataOBJ.getString("access_token");
                int expireTime=dataOBJ.getInt("expires_in");


                Calendar cal1=Calendar.getInstance();
                cal1.add(Calendar.SECOND,expireTime);

                Date exp = cal1.getTime();

                BatterySharedPreference.setBatteryAuthToken_SN(token);
                BatterySharedPreference.setBatteryAuthTokenExp_SN(exp.getTime());

            } catch (Exception e) {
                System.out.println("inside exception :::: " + e);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            try {
                if (result) {
                    GetNearByStationDataTask task = new GetNearByStationDataTask();
                    task.execute();
                } else {
                    Utility.showToastMessage(getActivity(), getResources().getString(R.string.ERROR_TOKEN));
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    // Get Station All Data from Server for all stations
    public class GetNearByStationDataTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Fetches every station with the station token and keeps the "result" array in
         * stationList. A body with isError true returns false; a caught exception leaves
         * stationList as it was and returns true.
         */
        @Override
        protected Boolean doInBackground(Void... params) {


            String url = JSONParser.urlBaseSMInter;
            url=url+"Station";


            System.out.println("live data  url by Station ::: " + url);
            JSONParser jParser = new JSONParser();

            try {

                JSONObject stationsJson = new JSONObject(jParser
                        .getJSONStringAutherization(url, BatterySharedPreference.getBatteryAuthToken_SN()));

                if ((stationsJson.has("isError")) && stationsJson.getBoolean("isError"))
                    return false;



                JSONArray stations = stationsJson.getJSONArray("result");
                stationList = stations;

            } catch (Exception e) {
                System.out.println("inside exception :::: " + e);
                return true;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {

                progressBar.setVisibility(View.GONE);
                if (result) {

                    // The flag is set before the call because updateMapWithStation draws nothing
                    // while it is false.
                    stationListRes=true;
                    updateMapWithStation();
                } else {
                    Popup.ShowErrorMessageString(getActivity(), getResources().getString(R.string.ERROR_SERVICE_LOC), Toast.LENGTH_SHORT);
                }

            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    // Get Live Data from Server for all the batteries
    class GetLiveDataTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Fetches the live records for the stored dock serial number and stores a battery position
         * in preferences. Records with a missing or zero latitude or longitude are skipped, and
         * each usable record overwrites the stored position, so the last usable one wins.
         */
        @Override
        protected Boolean doInBackground(Void... params) {

            String url = JSONParser.urlBaseSM + "v1/WheelerBatteryLive/GetByDockSerialNumber";

            JSONParser jParser = new JSONParser();

            try {
                JSONObject jsondata = new JSONObject();
                // The timestamp is the start of the current UTC day in seconds: today's date is
                // written as yyyy-MM-dd in UTC and parsed back as UTC midnight. At 15:30 UTC it
                // gives the 00:00 UTC value of that day divided by 1000.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                String reportDate = sdf.format(new Date());
                jsondata.put("dockSerialNumber", BatterySharedPreference.getDockSerial());
                jsondata.put("timestamp", (sdf.parse(reportDate).getTime())/1000);
                String json = jsondata.toString();


                JSONObject batteryJson = new JSONObject(jParser
                        .getJSONStringPOSTAunth(url, BatterySharedPreference.getBatteryAuthToken(), json));

                if (batteryJson.getBoolean("isError"))
                    return false;

                JSONArray batteries = batteryJson.getJSONArray("result");

                // An empty result counts as a failure, which sends onPostExecute to the GPS
                // fallback.
                if (batteries.length() <= 0)
                    return false;
                double latitutde = 0, longitude = 0;

                for (int i = 0; i < batteries.length(); i++) {
                    JSONObject battery = batteries.getJSONObject(i);
                    // The value is unused, but a record without this key throws, and the whole
                    // request then counts as failed.
                    battery.getString("batterySerialNumber");

                    if (battery.has("latitude")) {
                        latitutde = battery.getDouble("latitude");

                        if (latitutde == 0)
                            continue;
                    } else
                        continue;

                    if (battery.has("longitude")) {
                        longitude = battery.getDouble("longitude");

                        if (longitude == 0)
                            continue;
                    } else
                        continue;

                    BatterySharedPreference.setLongitude(longitude);
                    BatterySharedPreference.setLatitude(latitutde);

                }

                // Set to true even when no record had a usable position; the stored position then
                // stays as it was.
                Utility.networkSuccess = true;
            } catch (Exception e) {
                System.out.println("inside exception :::: " + e);
                Utility.networkSuccess = false;
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {

                progressBar.setVisibility(View.GONE);

                // On failure it uses GPS coordinates when both are nonzero; otherwise it clears
                // the stored position, the vehicle position and the marker, so the rest of the
                // page sees no position.
                if (result == false) {
                    Popup.ShowErrorMessageString(getActivity(), getResources().getString(R.string.LOCATION_UNAVAILABLE), Toast.LENGTH_SHORT);

                    // Set here as well, so a failed load is not retried automatically when the
                    // view is recreated.
                    isloadnewmap=true;

                    if(gpsTracker.getLatitude() != 0&& gpsTracker.getLongitude() != 0) {
                        BatterySharedPreference.setLongitude(gpsTracker.getLongitude());
                        BatterySharedPreference.setLatitude(gpsTracker.getLatitude());
                        updateMap();
                        if (ic_location_icon != null) // no menu yet while the page is offscreen
                            ic_location_icon.setVisible(true);
                    }else
                    {
                        BatterySharedPreference.setLongitude(0);
                        BatterySharedPreference.setLatitude(0);
                        mVehicleLatLng=null;
                        if(rootMarker!=null)
                        {
                            rootMarker.remove();
                            rootMarker=null;
                        }
                    }
                } else {
                    if (ic_location_icon != null)
                        ic_location_icon.setVisible(false);
                    updateMap();
                }


                // Copies whatever position is now stored into "My Zone", so selecting it centres
                // on that position.
                if(zoneModelList.size()>0)
                {
                    ZoneModel zoneModel=zoneModelList.get(0);
                    zoneModel.setLongitude(BatterySharedPreference.getLongitude());
                    zoneModel.setLatitude(BatterySharedPreference.getLatitude());
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            getActivity().unregisterReceiver(langauagereceiverUpdate); // registered in onCreateView
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        googleMap = null; // it belongs to this fragment's map fragment
    }


    /**
     * The stored language code is used directly as the spinner position, so "3" selects the fourth
     * entry of the array.
     */
    private void ShowLanguage() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setCancelable(false);
        View view=getLayoutInflater().inflate(R.layout.langlay,null);
        dialog.setView(view);
        final Spinner spinner_lang=(Spinner)view.findViewById(R.id.langid);
        final TextView lang_lable=(TextView)view.findViewById(R.id.lang_lable);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),  R.array.LANG_ARRAY,android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_lang.setAdapter(adapter);
        int position=Integer.parseInt(BatterySharedPreference.getAppLanguage());

        spinner_lang.setSelection(position);

        dialog.setMessage(getResources().getString(R.string.SUN_MOBILITY));
        dialog.setPositiveButton(getResources().getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        System.out.println(spinner_lang.getSelectedItem());
                        // The spinner's visible text, not its position, is passed on, so the names
                        // in the switch that follows must match the array's entries.
                        ShowInitializeApp(spinner_lang.getSelectedItem().toString());
                        dialog.dismiss();
                    }
                });
        dialog.setNegativeButton(getResources().getString(R.string.CANCEL),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        dialog.show();
    }


    private void ShowInitializeApp(final String languageName) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setCancelable(false);
        dialog.setTitle(getResources().getString(R.string.SUN_MOBILITY));
        dialog.setMessage(getResources().getString(R.string.LANG_ALERT));
        dialog.setPositiveButton(getResources().getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        String lang = "en";
                        int ordinal=-1;

                        // Maps the display name to an ordinal; a name not listed leaves -1, which
                        // the next switch treats as English.
                        switch (languageName) {
                            case "English":
                                ordinal=0;
                                break;

                            case "Hindi":
                                ordinal=1;
                                break;

                            case "Telugu":
                                ordinal=2;
                                break;

                            case "Tamil":
                                ordinal=3;
                                break;

                            case "Kannada":
                                ordinal=4;
                                break;

                            case "Malayalam":
                                ordinal=5;
                                break;

                        }


                        // The stored codes do not follow the ordinals: Kannada has ordinal 4 and
                        // is stored as "1", Hindi has ordinal 1 and is stored as "2". The receiver
                        // below reads these codes back into the same language tags.
                        switch (ordinal) {
                            case 0:
                                BatterySharedPreference.setAppLanguage("0");
                                lang = "en";
                                break;

                            case 1:
                                BatterySharedPreference.setAppLanguage("2");
                                lang = "hi";
                                break;

                            case 2:
                                BatterySharedPreference.setAppLanguage("3");
                                lang = "te";
                                break;

                            case 3:
                                BatterySharedPreference.setAppLanguage("4");
                                lang = "ta";
                                break;

                            case 4:
                                BatterySharedPreference.setAppLanguage("1");
                                lang = "kn";
                                break;

                            case 5:
                                BatterySharedPreference.setAppLanguage("5");
                                lang = "ml";
                                break;

                            default:
                                BatterySharedPreference.setAppLanguage("0");
                                lang = "en";
                                break;
                        }

                        // Applies the locale, then builds Resources for it so the two menu titles
                        // can be set in the new language before the restart.
                        Utility.setLocale(getActivity(), lang);
                        Configuration config = getResources().getConfiguration();
                        config.locale = new Locale(lang);
                        DisplayMetrics dm = new DisplayMetrics();
                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                        Resources resources = new Resources(getActivity().getAssets(), dm,
                                config);


                        logoutMenu.setTitle(resources.getString(R.string.LOGOUT));
                        language_id.setTitle(resources.getString(R.string.LANG));
                        // Tells the other pages to reload their language before the app restarts.
                        Utility.sendBroadCastReceiver2(getContext(),"notifylangauage",false);
                        Utility.sendBroadCastReceiver2(getContext(),"notifylangauageble",false);
                        Utility.sendBroadCastReceiver2(getContext(),"notify_tab3",false);
                        Utility.sendBroadCastReceiver2(getContext(),"notify_tab4",false);
                        Utility.sendBroadCastReceiver2(getContext(),"notify_tab5",false);

                        Utility.triggerReStart(getActivity());
                        dialog.dismiss();
                    }
                });
        dialog.setNegativeButton(getResources().getString(R.string.CANCEL),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        dialog.show();
    }

    /**
     * Runs on the "notify_tab2" broadcast and applies the stored language again. Stored code "1"
     * maps to "kn" and "2" to "hi", matching the codes written in ShowInitializeApp. A code not
     * listed leaves the tag as "0".
     */
    private final BroadcastReceiver langauagereceiverUpdate = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                String val=BatterySharedPreference.getAppLanguage();
                String lang = "0";
                switch (val) {
                    case "0":
                        lang = "en";
                        break;

                    case "1":
                        lang = "kn";
                        break;

                    case "2":
                        lang = "hi";
                        break;

                    case "3":
                        lang = "te";
                        break;

                    case "4":
                        lang = "ta";
                        break;

                    case "5":
                        lang = "ml";
                        break;
                }

                Utility.setLocale(getActivity(), lang);
                Configuration config = getResources().getConfiguration();
                config.locale = new Locale(lang);
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                Resources resources = new Resources(getActivity().getAssets(), dm,
                        config);

                // The Resources built for the new locale is only printed, not kept.
                System.out.println(resources);

            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Draws a 20,000 m circle around the zone at the given spinner position. A zone whose latitude
     * is 0, such as "My Zone" before any position is known, draws nothing and keeps the earlier
     * circle and mZoneLatLng.
     */
    private void setSelected(int selectedPosition) {
        try {
            ZoneModel zone = zoneModelList.get(selectedPosition);
            if(zone.getLatitude()!=0) {
                mZoneLatLng = new LatLng(zone.getLatitude(), zone.getLongitude());
                if(googleMap!=null) {
                    createCircle(mZoneLatLng, 20000);
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // Get the zone list from server
    class GetZoneTask extends AsyncTask<Void, Void, Boolean> {
        List<ZoneModel> zones = new ArrayList<>(); // the spinner's list changes on the main thread only

        @Override
        protected Boolean doInBackground(Void... params) {

            // Loads the zones with the live-data token and returns true only for a non-empty
            // "result" array without an error flag. Each entry's coordinates come from its
            // relatedAttributes object and its name from "description"; an entry missing any of
            // these fails the whole list.
            String url = JSONParser.urlBaseSMZONE;

            JSONParser jParser = new JSONParser();


            try {
                JSONObject dataOBJ=new JSONObject(jParser.getJSONStringAutherization(url, BatterySharedPreference.getBatteryAuthToken()));

                if ((dataOBJ.has("isError"))&&dataOBJ.getBoolean("isError"))
                    return false;

                JSONArray dataArray=dataOBJ.getJSONArray("result");

                if(dataArray.length()>0)
                {
                    for(int i=0;i<dataArray.length();i++)
                    {
                        ZoneModel zoneModel=new ZoneModel();
                        JSONObject zoneD=dataArray.getJSONObject(i);
                        JSONObject zoneAttributes=zoneD.getJSONObject("relatedAttributes");

                        zoneModel.setLatitude(zoneAttributes.getDouble("latitude"));
                        zoneModel.setLongitude(zoneAttributes.getDouble("longitude"));
                        zoneModel.setZoneName(zoneD.getString("description"));

                        zones.add(zoneModel);

                    }
                }else
                {
                    return  false;
                }


            } catch (Exception e) {
                System.out.println("inside exception :::: " + e);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            try {

                // On failure the list is not replaced, but "My Zone" is still added at index 0, so
                // the spinner shows at least that entry.
                progressBar.setVisibility(View.GONE);
                if (result) {
                    zoneModelList.clear();
                    zoneModelList.addAll(zones);
                }

                ZoneModel zoneModel=new ZoneModel();
                zoneModel.setLongitude(BatterySharedPreference.getLongitude());
                zoneModel.setLatitude(BatterySharedPreference.getLatitude());
                zoneModel.setZoneName("My Zone");
                // Inserted after any server zones are copied in, so "My Zone" sits at index 0,
                // where the location button and the spinner code expect it.
                zoneModelList.add(0,zoneModel);

                ArrayAdapter<ZoneModel> dataAdapter = new ArrayAdapter<ZoneModel>(getActivity(),
                        android.R.layout.simple_spinner_item, zoneModelList);

                dataAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                // The adapter wraps zoneModelList itself, so spinner positions index straight into
                // it in setSelected.
                spinner.setAdapter(dataAdapter);
                spinner.setSelection(0);
                setSelected(0);


            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
