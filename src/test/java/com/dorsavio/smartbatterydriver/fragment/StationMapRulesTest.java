/*
 * Checks how the nearby-stations map page places station markers, draws zone circles, survives
 * view and activity re-creation, and colours the counts in a marker's info window. hostMap does
 * the shared setup before each fragment is added. It clears the fragment's static googleMap and
 * rootMarker, which outlive a single test. It also fetches and stores an auth token with its
 * expiry and sets the vehicle type. Once the fragment is added, the tests wait on its loaded
 * flags. Markers are looked up as views carrying the station's text, and clicking one centres the
 * camera on it. Reading the camera target after a click therefore gives that marker's position.
 */
package com.dorsavio.smartbatterydriver.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dorsavio.smartbatterydriver.Backend;
import com.dorsavio.smartbatterydriver.R;
import com.dorsavio.smartbatterydriver.adapter.InfoWindowAdaptor;
import com.dorsavio.smartbatterydriver.settings.BatterySharedPreference;
import com.dorsavio.smartbatterydriver.settings.JSONParser;
import com.dorsavio.smartbatterydriver.util.Utility;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The rules jobs 27-28 rest on: co-located stations, zone circles, count colours. */
@RunWith(RobolectricTestRunner.class)
public class StationMapRulesTest {

    /**
     * Rule applied to each test; its static waitUntil is how every test lets the fragment's
     * loading finish before asserting.
     */
    @Rule
    public Backend backend = new Backend();

    /** The map page in a plain activity, for a vehicle with no master dock and a phone without a fix. */
    static NearbyStationsFragment hostMap() throws Exception {
        // setup() takes the activity through create, start and resume, so the fragment can be
        // added to a live screen.
        return hostMap(Robolectric.buildActivity(FragmentActivity.class).setup());
    }

    static NearbyStationsFragment hostMap(ActivityController<FragmentActivity> screen) throws Exception {
        // Both fields are static and survive from one test to the next, so they are cleared to
        // keep an earlier test's map or marker from satisfying the waits below.
        NearbyStationsFragment.googleMap = null;
        NearbyStationsFragment.rootMarker = null;
        // expires_in is in seconds, so the stored expiry is now plus 1000 times that value in
        // milliseconds, e.g. 3600 gives now + 3,600,000.
        JSONObject token = new JSONObject(new JSONParser().getJSONStringAuthToken(JSONParser.urlAuthToken));
        BatterySharedPreference.setBatteryAuthToken(token.getString("access_token"));
        BatterySharedPreference.setBatteryAuthTokenExp(System.currentTimeMillis() + 1000L * token.getInt("expires_in"));
        BatterySharedPreference.setVehicleType("eAuto");
        FragmentActivity activity = screen.get();
        NearbyStationsFragment map = new NearbyStationsFragment();
        // commitNow runs the transaction at once, so the fragment's view exists before the wait
        // starts.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, map).commitNow();
        // Three spinner entries are My Zone plus the two zones the later tests select.
        Backend.waitUntil(() -> map.isloadnewmap && map.stationListRes && map.spinner.getCount() == 3);
        return map;
    }

    /** The stand-in map's marker buttons labelled with that station. */
    static ArrayList<View> markers(NearbyStationsFragment map, String station) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case.
        map.getView().findViewsWithText(found, station, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    static LatLng tapped(NearbyStationsFragment map, String station) {
        // get(0) throws when no marker carries that text, so a missing marker fails the test here.
        markers(map, station).get(0).performClick(); // the map centres on the marker
        return NearbyStationsFragment.googleMap.getCameraPosition().target;
    }

    @Test
    public void stationsSharingAPositionAreSpreadByTheirIndex() throws Exception {
        NearbyStationsFragment map = hostMap();
        // Three stations share one spot, S-D stands alone and S-E has no latitude.
        map.stationList = new JSONArray( // a Station reply with three stations at one spot
                "[{\"serial_number\":\"S-A\",\"latitude\":12.9,\"longitude\":77.6},"
                + "{\"serial_number\":\"S-B\",\"latitude\":12.9,\"longitude\":77.6},{\"serial_number\":\"S-C\",\"latitude\":12.9,\"longitude\":77.6},"
                + "{\"serial_number\":\"S-D\",\"latitude\":12.85,\"longitude\":77.5},{\"serial_number\":\"S-E\",\"longitude\":77.5}]");
        // Called directly on the test thread with stationList already set, so only the drawing
        // step runs.
        map.new GetNearByStationDataTask().onPostExecute(true);

        // Once sorted, S-D takes index 0 and S-A index 1. S-A is first at the shared spot, so it
        // keeps the original position. S-B at index 2 moves by 2 * step on both axes, and S-C at
        // index 3 moves by 3 * step.
        double step = NearbyStationsFragment.COORDINATE_OFFSET;
        assertAt(12.85, 77.5, tapped(map, "S-D"));      // sorted first, alone
        assertAt(12.9, 77.6, tapped(map, "S-A"));       // first of the shared spot keeps it
        assertAt(12.9 + 2 * step, 77.6 + 2 * step, tapped(map, "S-B"));
        assertAt(12.9 + 3 * step, 77.6 + 3 * step, tapped(map, "S-C"));
        assertEquals(0, markers(map, "S-E").size()); // no latitude: skipped
    }

    @Test
    public void stationsThatArriveBeforeTheMapAreDrawnWhenItIsReady() throws Exception {
        NearbyStationsFragment map = hostMap();
        GoogleMap ready = NearbyStationsFragment.googleMap;
        // The map is saved and then nulled, so the station reply arrives before any map exists.
        NearbyStationsFragment.googleMap = null; // the map not delivered yet
        map.stationList = new JSONArray("[{\"serial_number\":\"S-A\",\"latitude\":12.9,\"longitude\":77.6}]");
        map.new GetNearByStationDataTask().onPostExecute(true);
        // With no map yet, nothing is drawn; passing the saved map to onMapReady must draw the
        // waiting list exactly once.
        assertEquals(0, markers(map, "S-A").size());
        map.onMapReady(ready);
        assertEquals(1, markers(map, "S-A").size());
    }

    @Test
    public void aRecreatedViewListensOnceAndKeepsOneMyZone() throws Exception {
        NearbyStationsFragment map = hostMap();
        FragmentManager fragments = map.getFragmentManager();
        // Detaching destroys the fragment's view and attaching builds it again, so view set-up
        // runs a second time on the same fragment.
        fragments.beginTransaction().detach(map).commitNow(); // as the pager does with a page out of reach
        fragments.beginTransaction().attach(map).commitNow();
        // An always-true condition just gives pending work one chance to run.
        Backend.waitUntil(() -> true);
        // A second view set-up must not add another My Zone or repeat the zones.
        assertEquals(3, map.spinner.getCount()); // My Zone, Bengaluru, Mysuru
        assertEquals("My Zone", map.spinner.getItemAtPosition(0).toString());
        // Exactly one receiver for notify_tab2 must remain after re-creation, and removing the
        // fragment must leave none.
        assertEquals(1, receiversFor("notify_tab2"));
        fragments.beginTransaction().remove(map).commitNow();
        assertEquals(0, receiversFor("notify_tab2"));
    }

    @Test
    public void aRecreatedScreenDrawsOnItsOwnMap() throws Exception {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        hostMap(screen);
        GoogleMap first = NearbyStationsFragment.googleMap;
        // recreate destroys and rebuilds the activity, and the fragment manager restores the page
        // into the same container.
        screen.recreate(); // turned sideways
        NearbyStationsFragment again = (NearbyStationsFragment) screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        Backend.waitUntil(() -> again.stationListRes && markers(again, "STN-BLR-001").size() == 1);
        // The static map must now be the new screen's map, not the one from the destroyed screen.
        assertNotSame(first, NearbyStationsFragment.googleMap);
    }

    @Test
    public void anExpiredTokenAtStartStillLoadsTheVehicleAndTheZones() throws Exception {
        NearbyStationsFragment.googleMap = null;
        NearbyStationsFragment.rootMarker = null;
        // An expiry of 0 means the stored token has already expired, so the fragment must obtain a
        // fresh token itself before loading.
        BatterySharedPreference.setBatteryAuthTokenExp(0); // live data and zones each ask for a token
        // With a dock serial set, rootMarker is expected at the dock's live position rather than
        // staying null.
        BatterySharedPreference.setDockSerial("DKM-0001");
        BatterySharedPreference.setVehicleType("eAuto");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NearbyStationsFragment map = new NearbyStationsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, map).commitNow();
        Backend.waitUntil(() -> NearbyStationsFragment.rootMarker != null && map.spinner.getCount() == 3);
        assertEquals(12.9721, NearbyStationsFragment.rootMarker.getPosition().latitude, 1e-4); // the dock's live position
        assertEquals(77.6035, NearbyStationsFragment.rootMarker.getPosition().longitude, 1e-4);
    }

    static int receiversFor(String action) {
        // Counts the receivers registered on the application that match an intent with this
        // action.
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(action)).size();
    }

    @Test
    public void choosingAZoneDrawsOneCircleAndMyZoneWithoutAPositionKeepsIt() throws Exception {
        NearbyStationsFragment map = hostMap();
        // My Zone is selected first, and with no live position and no fix it draws no circle.
        assertEquals(0, NearbyStationsFragment.googleMap.getCircles().size()); // My Zone: no live position, no GPS fix
        assertNull(NearbyStationsFragment.rootMarker);

        // Index 1 selects the first zone; its circle must centre on that zone with a 20000 m
        // radius.
        map.spinner.setSelection(1);
        Backend.waitUntil(() -> true);
        assertOneCircleAround(12.9716, 77.5946);
        // Going back to My Zone without a position leaves the previous zone's circle in place.
        map.QIS_location_icon.performClick(); // My Zone, which has no position: the circle stays
        assertOneCircleAround(12.9716, 77.5946);
        // Selecting another zone replaces the circle rather than adding a second one.
        map.spinner.setSelection(2);
        Backend.waitUntil(() -> true);
        assertOneCircleAround(12.2958, 76.6394);
    }

    @Test
    public void countsAreGreenWhenPositiveAndRedZeroOtherwise() {
        Context context = RuntimeEnvironment.getApplication();
        int green = context.getColor(R.color.green);
        int red = context.getColor(R.color.red);
        // Each case gives the total count, the atlas count, the expected total, atlas and others
        // texts, and their colours. Others is total minus atlas, floored at 0: 6 and 2 give 4,
        // while 2 and 3 give 0, shown in red.
        String[][] cases = {{"6", "2", "6 2 4", "+++"}, {"0", "0", "0 0 0", "---"}, {"2", "3", "2 3 0", "++-"}};
        // A BPTIME of 0 means no heartbeat time, so the time line must be hidden in each case.
        Utility.BPTIME = 0;
        for (String[] c : cases) {
            BatterySharedPreference.setTotal_bp_count(c[0]);
            BatterySharedPreference.setAtlas_bp_count(c[1]);
            // A marker titled S is built directly, without a map, so only the adaptor's own layout
            // and counts are checked.
            View window = new InfoWindowAdaptor(context).getInfoContents(new Marker(null, new MarkerOptions().title("S"), new Button(context)));
            int[] ids = {R.id.textBplabel, R.id.atlasBpCount, R.id.othersBpCount};
            StringBuilder texts = new StringBuilder();
            StringBuilder colours = new StringBuilder();
            for (int id : ids) {
                TextView count = window.findViewById(id);
                texts.append(texts.length() > 0 ? " " : "").append(count.getText());
                // + marks green, - marks red, and ? marks any other colour, so an unexpected
                // colour fails the comparison.
                colours.append(count.getCurrentTextColor() == green ? "+" : count.getCurrentTextColor() == red ? "-" : "?");
            }
            // Texts and colours are compared in one string, so a failure shows both, e.g. "6 2 4
            // +++".
            assertEquals(c[2] + " " + c[3], texts + " " + colours);
            assertEquals(View.GONE, window.findViewById(R.id.textTimeEpoch).getVisibility()); // no heartbeat time
        }
    }

    static void assertOneCircleAround(double lat, double lng) {
        List<Circle> circles = NearbyStationsFragment.googleMap.getCircles();
        assertEquals(1, circles.size());
        assertAt(lat, lng, circles.get(0).getCenter());
        assertEquals(20000, circles.get(0).getRadius(), 0);
    }

    static void assertAt(double lat, double lng, LatLng at) {
        // Positions must match within 1e-7 degrees on each axis.
        assertEquals(lat, at.latitude, 1e-7);
        assertEquals(lng, at.longitude, 1e-7);
    }
}
