/*
 * Signs a driver in, opens the map page of the main screen, and checks the stations, the zone
 * spinner, the vehicle marker, the 20 km circle, camera moves and the station info window. Markers
 * appear in the map view as buttons, so station markers are found by walking that view for visible
 * buttons labelled STN-. The static map and marker on NearbyStationsFragment are reset before each
 * test. setGps seeds the shadow LocationManager for the case where the dock has no live position.
 */
package com.dorsavio.smartbatterydriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dorsavio.smartbatterydriver.fragment.NearbyStationsFragment;
import com.dorsavio.smartbatterydriver.settings.JSONParser;
import com.dorsavio.smartbatterydriver.util.Utility;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Jobs 27-28: stations on the map, station details. */
@RunWith(RobolectricTestRunner.class)
public class StationsMapJobsTest {

    /**
     * The Backend rule answers the app's requests during each test.
     */
    @Rule
    public Backend backend = new Backend();

    @Before
    public void noMapYet() { // the map and vehicle marker are static: a new process starts without them
        // Clearing both lets the waits on rootMarker below detect only the marker that this test's
        // map places.
        NearbyStationsFragment.googleMap = null;
        NearbyStationsFragment.rootMarker = null;
    }

    /** Suresh Babu's main screen: the map page loads beside the first page, then he opens it. */
    static MainActivity openMap(String dock) throws Exception {
        // Signs in as the driver whose zones and stations the assertions expect, then opens the
        // first page with the given dock, or with none.
        DriversJobsTest.signIn("9000000002", "Suresh Babu", "U-R-002", "Driver", "CUST-R-001");
        MainActivity main = DriversJobsTest.openPage(0, dock);
        // Waits for three station markers and three zone entries, My Zone plus two zones, before
        // switching pages.
        Backend.waitUntil(() -> stationButtons(main).size() == 3 && ((Spinner) main.findViewById(R.id.zone_spinner)).getCount() == 3);
        ((android.widget.ListView) main.findViewById(R.id.listview)).performItemClick(null, 1, 1);
        return main;
    }

    /** The marker buttons of the map stand-in, by their labels (a station's is its serial number). */
    static List<Button> stationButtons(MainActivity main) {
        List<Button> found = new ArrayList<>();
        // Recurses from the map view; a leaf that is not a matching button is ignored.
        collect(main.findViewById(R.id.map), found);
        return found;
    }

    private static void collect(View view, List<Button> found) {
        // Only visible buttons count, so a hidden marker is not treated as a station.
        if (view instanceof Button && view.getVisibility() == View.VISIBLE && ((Button) view).getText().toString().startsWith("STN-")) {
            found.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    static void assertAt(double lat, double lng, LatLng at) {
        // The tolerance is 1e-4 degrees, about 11 m of latitude.
        assertEquals(lat, at.latitude, 1e-4);
        assertEquals(lng, at.longitude, 1e-4);
    }

    static void assertOneCircleAround(double lat, double lng) {
        // Exactly one circle must exist, so each recentring must replace the old circle rather
        // than add another.
        List<Circle> circles = NearbyStationsFragment.googleMap.getCircles();
        assertEquals(1, circles.size());
        assertAt(lat, lng, circles.get(0).getCenter());
        // The radius is compared exactly against 20000 m.
        assertEquals(20000, circles.get(0).getRadius(), 0);
    }

    static void reloadLocation(MainActivity main) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.reloadLocation, 0);
        Backend.waitUntil(() -> main.findViewById(R.id.progressBarmap).getVisibility() == View.GONE);
    }

    static void setGps(double lat, double lng) {
        // Enables the GPS provider and sets its last-known fix on the shadow, so a
        // getLastKnownLocation call for GPS returns this fix.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        LocationManager manager = (LocationManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @Test
    public void mapShowsStationsZonesAndTheVehicleAtItsLivePosition() throws Exception {
        MainActivity main = openMap("DKM-0001");
        List<String> stations = new ArrayList<>();
        // Sorting makes the check independent of the order the markers were added.
        for (Button b : stationButtons(main)) stations.add(b.getText().toString());
        Collections.sort(stations);
        assertEquals("[STN-BLR-001, STN-BLR-002, STN-MYS-001]", stations.toString());
        Spinner zones = main.findViewById(R.id.zone_spinner);
        // My Zone sits at index 0 and is selected by default; the real zones follow from index 1.
        assertEquals("My Zone", zones.getSelectedItem().toString());
        assertEquals("Bengaluru", zones.getItemAtPosition(1).toString());
        assertEquals("Mysuru", zones.getItemAtPosition(2).toString());
        Backend.waitUntil(() -> NearbyStationsFragment.rootMarker != null);
        assertAt(12.9721, 77.6035, NearbyStationsFragment.rootMarker.getPosition()); // the dock's newest position
        assertOneCircleAround(12.9721, 77.6035);

        // Selecting Mysuru moves the single circle to that zone's centre.
        zones.setSelection(2);
        Backend.waitUntil(() -> true);
        assertOneCircleAround(12.2958, 76.6394);
        // The QIS location icon moves the circle back to the vehicle's position.
        main.findViewById(R.id.QIS_location_icon).performClick();
        assertOneCircleAround(12.9721, 77.6035);

        GoogleMap map = NearbyStationsFragment.googleMap;
        // The camera is moved away first, so the current-location click has a change to show.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(12.3, 76.6), 8));
        main.findViewById(R.id.location_icon_current).performClick();
        assertAt(12.9721, 77.6035, map.getCameraPosition().target);
        // That click centres on the vehicle at zoom 18.5.
        assertEquals(18.5f, map.getCameraPosition().zoom, 0);

        reloadLocation(main);
        assertAt(12.9721, 77.6035, NearbyStationsFragment.rootMarker.getPosition());
        // With a live dock position, reload keeps the marker there and the location menu item
        // stays hidden.
        assertFalse(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.ic_location_icon).isVisible());
    }

    @Test
    public void withoutALivePositionTheVehicleIsAtTheGpsFixAndReloadFollowsIt() throws Exception {
        // The fix is seeded before the map opens, and no dock is given, so the vehicle has no live
        // position.
        setGps(12.95, 77.58);
        MainActivity main = openMap(null);
        Backend.waitUntil(() -> NearbyStationsFragment.rootMarker != null);
        // The map toasts that the vehicle's location is missing and places the marker at the GPS
        // fix.
        assertTrue(ShadowToast.showedToast("Vehicle location is not available"));
        assertAt(12.95, 77.58, NearbyStationsFragment.rootMarker.getPosition());

        // A new fix followed by a reload moves the marker to it, and this time the location menu
        // item shows.
        setGps(12.96, 77.59);
        reloadLocation(main);
        assertAt(12.96, 77.59, NearbyStationsFragment.rootMarker.getPosition());
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.ic_location_icon).isVisible());
    }

    @Test
    public void tappingAStationShowsItsNewestHeartbeatAndTheInfoWindowNavigates() throws Exception {
        MainActivity main = openMap("DKM-0001");
        Button station = null;
        // Picks the STN-BLR-001 marker. If that marker is absent, station stays null and the click
        // throws.
        for (Button b : stationButtons(main)) if (b.getText().toString().equals("STN-BLR-001")) station = b;
        station.performClick();
        // The price view is null-checked first because the info window may not exist yet. The wait
        // ends when it has a price and the progress bar is gone.
        Backend.waitUntil(() -> main.findViewById(R.id.price) != null && text(main.getWindow().getDecorView(), R.id.price).length() > 0
                && main.findViewById(R.id.progressBarmap).getVisibility() == View.GONE); // both tasks answered
        // The info window is the parent of the serial number view, and its fields are read
        // relative to it.
        View window = (View) main.findViewById(R.id.serialNumber).getParent();
        assertEquals("STN-BLR-001", text(window, R.id.serialNumber));
        assertEquals("12.50", text(window, R.id.price));
        assertEquals("6", text(window, R.id.textBplabel)); // newest heartbeat: 6 in all, 2 Atlas
        assertEquals("2", text(window, R.id.atlasBpCount));
        // Others is the total minus the Atlas count: 6 - 2 = 4.
        assertEquals("4", text(window, R.id.othersBpCount));
        // Queries the heartbeat endpoint through JSONParser for this station's heartbeat records
        // and formats the first record's time, so no time is hard-coded.
        JSONArray heartbeats = new JSONArray(new JSONParser().getJSONStringPOST(JSONParser.urlBPCount,
                "{\"$query\":{\"station_serial_number\":\"STN-BLR-001\",\"sunmccu_recordtype\":\"STATION-HEARTBEAT\"}}"));
        assertEquals("Last Updated : " + Utility.DateFormatterEpoch(heartbeats.getJSONObject(0).getLong("sunmccu_time")), text(window, R.id.textTimeEpoch));
        // Tapping a station zooms the camera to 17.5.
        assertEquals(17.5f, NearbyStationsFragment.googleMap.getCameraPosition().zoom, 0);

        // Clicking the window starts a view intent that navigates to the station's coordinates in
        // the named maps package.
        window.performClick();
        Intent navigate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigate.getAction());
        // The space after q= is part of the expected URI and must match exactly.
        assertEquals("google.navigation:q= 12.9756,77.6066", navigate.getData().toString());
        assertEquals("com.google.android.apps.maps", navigate.getPackage());
    }

    static String text(View in, int id) {
        // Throws a ClassCastException if the id is not a TextView, and a NullPointerException if
        // it is absent.
        return ((TextView) in.findViewById(id)).getText().toString();
    }
}
