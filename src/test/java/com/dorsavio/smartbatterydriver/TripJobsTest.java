/*
 * Covers the trip list, the trip map, driver history and the trip summary numbers. Trips are
 * written to the local database with storeTrip. SummaryFragment is then hosted in a plain
 * activity, and its rows are read by view id. The TIU track test starts a local Azurite table
 * service, seeds TiuData rows per trip, and follows the DrawTripMapActivity that opens; a finally
 * block destroys Azurite. Map tests build DrawTripMapActivity from an intent carrying points as
 * JSON, then read marker labels from the TextViews under the map fragment.
 */
package com.dorsavio.smartbatterydriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dorsavio.smartbatterydriver.db.DatabaseHelper;
import com.dorsavio.smartbatterydriver.fragment.DriverHistoryFragment;
import com.dorsavio.smartbatterydriver.fragment.SummaryFragment;
import com.dorsavio.smartbatterydriver.objects.SummaryData;
import com.dorsavio.smartbatterydriver.objects.TiuData;
import com.dorsavio.smartbatterydriver.settings.BatterySharedPreference;
import com.dorsavio.smartbatterydriver.util.Utility;
import com.google.android.gms.maps.model.LatLng;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.table.CloudTable;
import com.microsoft.azure.storage.table.TableOperation;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TripJobsTest {

    /** A trip as DrawTripMapActivity stores it (insertSummaryData), with the values the list shows. */
    static void storeTrip(String tripId, String packId1, String vehicleType, double startKwh1, double endKwh1,
                          double distance1, double distance2, long startTime, long endTime) {
        // The other columns are fixed. Packs 1 and 2 start at SoC 90.5 and 80.25 and end at 60.5
        // and 55.75. Speed is 24.5, and battery 2 goes from 3.5 to 2.25 kWh. The row assertions
        // below rely on these values.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insertSummaryData(tripId, "TIU-1", "TIU-2", "TIU-3",
                "MD2F10AZ1PWF00001", "B1", "B2", "B3", packId1, "PACK-2", "PACK-3", "01.05.2024 10:00:00",
                startTime, endTime, 90.5, 80.25, 0, 60.5, 55.75, 0, 24.5, 0, 0, 0, distance1, distance2, 0, 0,
                vehicleType, startKwh1, 3.5, 0, endKwh1, 2.25, 0);
    }

    /** Hosts the fragment in a plain activity, as the app's pages would. */
    static AppCompatActivity host(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment at once, and idling the main looper then runs any posted
        // work so the list is filled.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The labels of the markers on a map stand-in (each marker is a button labelled with its position). */
    static List<String> markerLabels(AppCompatActivity activity, int fragmentId) {
        List<String> labels = new ArrayList<>();
        // Looks up the map fragment by id and collects every TextView label under its view; an
        // absent fragment makes this throw.
        collect(activity.getSupportFragmentManager().findFragmentById(fragmentId).getView(), labels);
        return labels;
    }

    private static void collect(View view, List<String> labels) {
        // Every TextView counts, buttons included, since a Button is a TextView.
        if (view instanceof TextView) {
            labels.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), labels);
            }
        }
    }

    /** Azurite's table service from the build's npm install, on its default port (the app's setting). */
    static Process startAzurite() throws Exception {
        // The azurite.dir property overrides the install directory, which defaults to
        // target/azurite.
        File dir = new File(System.getProperty("azurite.dir", "target/azurite"));
        File bin = new File(dir, "node_modules/.bin/azurite-table");
        // In-memory persistence gives each start an empty store. Output and errors both go to
        // azurite.log in that directory.
        Process process = new ProcessBuilder("node", bin.getPath(), "--tableHost", "127.0.0.1", "--tablePort", "10002",
                "--inMemoryPersistence", "--disableTelemetry", "--silent")
                .redirectErrorStream(true).redirectOutput(new File(dir, "azurite.log")).start();
        // Polls the port every 100 ms for up to 20 s. A successful connect means the service is
        // listening, and try-with-resources closes the socket at once.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", 10002)) {
                return process;
            } catch (Exception e) {
                // If the process has exited or time has run out, the process is destroyed and the
                // test fails, pointing at the log.
                if (!process.isAlive() || System.currentTimeMillis() > end) {
                    process.destroy();
                    throw new AssertionError("Azurite did not start, see " + dir + "/azurite.log", e);
                }
                Thread.sleep(100);
            }
        }
    }

    /** TIU points as the TIU uploads them: one row per point, the trip id as partition key. */
    static void seedTiu(String tripId, double[]... points) throws Exception {
        // Uses the same connection string as SummaryFragment, so the app reads the table seeded
        // here.
        CloudTable table = CloudStorageAccount.parse(SummaryFragment.storageConnectionString)
                .createCloudTableClient().getTableReference("TiuData");
        try {
            // A 409 Conflict means the table already exists from an earlier seed call and is
            // ignored; any other status fails.
            table.create();
        } catch (StorageException e) {
            if (e.getHttpStatusCode() != 409) {
                throw e;
            }
        }
        for (int i = 0; i < points.length; i++) {
            // Row keys are zero-padded indices (000, 001, and so on), so string order matches
            // point order for up to 1000 points.
            TiuData point = new TiuData(tripId, String.format("%03d", i));
            point.setLatitude(points[i][0]);
            point.setLongitude(points[i][1]);
            point.setSpeed(points[i][2]);
            table.execute(TableOperation.insert(point));
        }
    }

    @Test
    public void job29TripListNewestFirstTapOpensTheTripsTiuTrack() throws Exception {
        // Both trips start at time 0 and differ in end time. The assertions below expect TRIP-NEW,
        // stored later, as the first row.
        storeTrip("TRIP-OLD", "PACK-OLD", "eAuto", 10.5, 9.0, 30, 0, 0, 3600000);
        storeTrip("TRIP-NEW", "PACK-NEW", "eAuto", 8.5, 8.0, 5, 0, 0, 600000);
        // Azurite must be up before seeding and before the fragment fetches points.
        Process azurite = startAzurite();
        try {
            seedTiu("TRIP-OLD", new double[]{12.9716, 77.5946, 20.5}, new double[]{12.9816, 77.6046, 30.5});
            seedTiu("TRIP-NEW", new double[]{13.1, 77.7, 10.5});
            SummaryFragment fragment = new SummaryFragment();
            AppCompatActivity activity = host(fragment);
            ListView list = activity.findViewById(R.id.listView);
            assertEquals("PACK-NEW", text(list.getChildAt(0), R.id.battery_pack_id1));
            assertEquals("PACK-OLD", text(list.getChildAt(1), R.id.battery_pack_id1));

            // Tapping the older trip's row loads its TIU points and opens the trip map with them
            // in jsonStr1.
            list.performItemClick(list.getChildAt(1), 1, 0);
            DrawTripMapActivity map = Backend.follow(activity, DrawTripMapActivity.class);

            // The two points seeded for TRIP-OLD arrive in row-key order, with their speeds.
            JSONArray points = new JSONObject(map.getIntent().getStringExtra("jsonStr1")).getJSONArray("data");
            assertEquals(2, points.length());
            assertEquals(12.9716, points.getJSONObject(0).getDouble("Latitude"), 1e-9);
            assertEquals(77.6046, points.getJSONObject(1).getDouble("Longitude"), 1e-9);
            assertEquals(30.5, points.getJSONObject(1).getDouble("Speed"), 1e-9);
            assertTrue(map.getIntent().getBooleanExtra("isFromSummary", false));
            // Idling lets the map activity fill its one-row list for the tapped trip.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("PACK-OLD", text(((ListView) map.findViewById(R.id.listView)).getChildAt(0), R.id.battery_pack_id1));

            // tapped, then the user leaves the list before the points arrive: nothing opens, no crash
            View progress = activity.findViewById(R.id.progressBar);
            // The fragment is removed right after the tap, so the fetch finishes with no attached
            // fragment.
            list.performItemClick(list.getChildAt(0), 0, 0);
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
            // The progress view was captured before removal, and its turning gone marks the fetch
            // finished.
            Backend.waitUntil(() -> progress.getVisibility() == View.GONE);
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            // Destroying and waiting frees the port for the next test that starts Azurite.
            azurite.destroy();
            azurite.waitFor();
        }
    }

    /**
     * Builds the trip map's intent. jsonStr holds an empty data array. jsonStr1 holds the points
     * with Latitude, Longitude, Speed and a fixed Altitude of 0.5. isFromSummary marks a trip
     * opened from the list.
     */
    static Intent tripIntent(boolean fromSummary, double[]... points) throws Exception {
        JSONArray data = new JSONArray();
        for (double[] p : points) {
            data.put(new JSONObject().put("Latitude", p[0]).put("Longitude", p[1]).put("Altitude", 0.5).put("Speed", p[2]));
        }
        return new Intent(RuntimeEnvironment.getApplication(), DrawTripMapActivity.class)
                .putExtra("jsonStr", "{\"data\":[]}")
                .putExtra("jsonStr1", new JSONObject().put("data", data).toString())
                .putExtra("isFromSummary", fromSummary);
    }

    /**
     * A SummaryData with a pack id, a vehicle type and distance 12.5, which shows as 12.50 km in
     * the map's row.
     */
    static SummaryData summary(String packId, String vehicleType) {
        SummaryData data = new SummaryData();
        data.setBatteryId1(packId);
        data.setVehicleType(vehicleType);
        data.setDistance1(12.5);
        return data;
    }

    @Test
    public void job30TripMapDrawsTheTrackWithMarkersAndPolylineAndBackCloses() throws Exception {
        // Grants fine location, which only the my-location layer needs; a later test draws the
        // track without it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Utility.setSummaryData supplies the row that the map activity shows.
        Utility.setSummaryData(summary("PACK-OLD", "eAuto"));
        DrawTripMapActivity map = Robolectric.buildActivity(DrawTripMapActivity.class, tripIntent(true,
                new double[]{12.9, 77.5, 20.5}, new double[]{12.95, 77.55, 25.5}, new double[]{13.0, 77.6, 30.5}))
                .setup().get();
        // The progress bar turning gone marks the drawing finished.
        Backend.waitUntil(() -> map.progressBar.getVisibility() == View.GONE);

        View row = ((ListView) map.findViewById(R.id.listView)).getChildAt(0);
        assertEquals("PACK-OLD", text(row, R.id.battery_pack_id1));
        assertEquals("12.50 km", text(row, R.id.distance1));
        // start (green), the dot between, end (red): one marker a point, in track order
        assertEquals(Arrays.asList("12.9,77.5", "12.95,77.55", "13.0,77.6"), markerLabels(map, R.id.map1));
        // The first polyline joins the same points in the same order.
        assertEquals(Arrays.asList(new LatLng(12.9, 77.5), new LatLng(12.95, 77.55), new LatLng(13.0, 77.6)),
                map.googleMap1.getPolylines().get(0).getPoints());
        // 12.95 is both the middle point and the midpoint of 12.9 and 13.0, so either way of
        // centring passes.
        assertEquals(12.95, map.googleMap1.getCameraPosition().target.latitude, 1e-9);
        // The other map, R.id.map, has no markers in this mode.
        assertEquals(0, markerLabels(map, R.id.map).size());

        map.findViewById(R.id.back).performClick();
        assertTrue(map.isFinishing());
    }

    /** A user who never granted location still gets the trip's track; the permission only gates the my-location layer. */
    @Test
    public void tripMapWithoutLocationPermissionStillDrawsTheTrack() throws Exception {
        // No permission is granted here, unlike the test above.
        Utility.setSummaryData(summary("PACK-OLD", "eAuto"));
        DrawTripMapActivity map = Robolectric.buildActivity(DrawTripMapActivity.class, tripIntent(true,
                new double[]{12.9, 77.5, 20.5}, new double[]{13.0, 77.6, 30.5})).setup().get();
        Backend.waitUntil(() -> map.progressBar.getVisibility() == View.GONE);

        // With two points there is no middle dot, only the start and end markers.
        assertEquals(Arrays.asList("12.9,77.5", "13.0,77.6"), markerLabels(map, R.id.map1));
    }

    @Test
    public void job31DriverHistoryVehicleSelectionAndCaptureScreensOpen() {
        // The date filter offers four options, with Last 7 days selected first and Last 2 months
        // fourth.
        Spinner spinner = host(new DriverHistoryFragment()).findViewById(R.id.date_filter);
        assertEquals(4, spinner.getAdapter().getCount());
        assertEquals("Last 7 days", ((TextView) spinner.getSelectedView()).getText().toString());
        assertEquals("Last 2 months", spinner.getAdapter().getItem(3));

        Activity selection = Robolectric.buildActivity(VehicleSelectionActivity.class).setup().get();
        ViewGroup content = selection.findViewById(android.R.id.content);
        // The selection screen's content root holds a layout whose first child is an image.
        assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof ImageView);

        Activity capture = Robolectric.buildActivity(CaptureActivityAnyOrientation.class).setup().get();
        // The scanner view and status text come from the zxing library's layout; the status shows
        // the library's default message.
        DecoratedBarcodeView scanner = capture.findViewById(com.google.zxing.client.android.R.id.zxing_barcode_scanner);
        assertTrue(scanner.isShown());
        assertEquals(capture.getString(com.google.zxing.client.android.R.string.zxing_msg_default_status),
                ((TextView) capture.findViewById(com.google.zxing.client.android.R.id.zxing_status_view)).getText().toString());
    }

    /**
     * A live trip (not from the list): average speed is the mean of the points' speeds; the track
     * distance sums the legs between points in km, skipping a repeated point and a point at 0,0 and
     * adding next to nothing for two points a hair apart; both are stored with the trip, and its end
     * kWh of batteries 2 and 3 are the end readings.
     */
    @Test
    public void tripFromPointsAverageSpeedDistanceAndStoredEndKwh() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Utility.setSummaryData(summary("PACK-PREV", "eAuto"));
        // The stored preferences describe the live trip, while the intent's points supply the
        // track.
        BatterySharedPreference.setCurrentTripId("TRIP-LIVE");
        BatterySharedPreference.setVehicleType("eRickshaw");
        BatterySharedPreference.setBatteryPackId1("PACK-LIVE");
        BatterySharedPreference.setStartDistance(100.25);
        BatterySharedPreference.setEndDistance(112.75);
        BatterySharedPreference.setStartKiloWattHour2(4.5);
        BatterySharedPreference.setEndKiloWattHour2(3.25);
        DrawTripMapActivity map = Robolectric.buildActivity(DrawTripMapActivity.class, tripIntent(false,
                new double[]{12.9, 77.6, 10.5}, new double[]{12.95, 77.6, 20.5}, new double[]{12.9500001, 77.6, 20.5},
                new double[]{13.0, 77.6, 20.5}, new double[]{13.0, 77.6, 30.5},
                new double[]{13.1, 77.6, 40.5}, new double[]{0, 0, 0.5})).setup().get();
        Backend.waitUntil(() -> map.progressBar.getVisibility() == View.GONE);

        // The mean covers all seven speeds, the 0,0 point included: 143.5 / 7 = 20.5.
        assertEquals("Avg Speed : 20.50/km", ((TextView) map.findViewById(R.id.tiu_avg_speed)).getText().toString());
        // The shown distance matches the stored end distance minus the start distance: 112.75 -
        // 100.25 = 12.50.
        assertEquals("Distance : 12.50 km", ((TextView) map.findViewById(R.id.tiu_total_distance)).getText().toString());

        // Opening the map stored the trip, so a new list shows it as the first row.
        View row = ((ListView) host(new SummaryFragment()).findViewById(R.id.listView)).getChildAt(0);
        assertEquals("PACK-LIVE", text(row, R.id.battery_pack_id1));
        // 0.2 degrees of latitude = 0.2 * 60 nautical miles = 0.2 * 60 * 1.1515 * 1.609344 km
        assertEquals("12.50 km\t22.24 km", text(row, R.id.distance1));
        // The average speed is stored with the trip too.
        assertEquals("20.50 km/h", text(row, R.id.speed1));
        // Battery 2's end kWh is the stored end reading of 3.25, not the summary's.
        assertEquals("3.25", text(row, R.id.end_kwh2));
    }

    /** Each trip_summary column reaches its place in the row; the second battery shows for eRickshaw only. */
    @Test
    public void tripListRowShowsEachColumnAndSecondBatteryOnlyForERickshaw() {
        // 1 May 2024, 10:00 to 11:05 UTC
        storeTrip("TRIP-C", "PACK-C", "eAuto", 10.5, 9.0, 30, 0, 1714557600000L, 1714561500000L);
        // TRIP-A runs 5430000 ms, which is 1 h 30 m 30 s, shown below as 1.30 hr.
        storeTrip("TRIP-A", "PACK-A", "eAuto", 10.5, 9.0, 30, 0, 0, 5430000);
        // TRIP-B is an eRickshaw with a second distance of 7.25. It runs 9000000 ms, which is 2 h
        // 30 m, shown as 2.30 hrs.
        storeTrip("TRIP-B", "PACK-B", "eRickshaw", 10.5, 9.0, 30, 7.25, 0, 9000000);
        ListView list = host(new SummaryFragment()).findViewById(R.id.listView);

        // Rows come in reverse storing order: B, then A, then C.
        View rickshaw = list.getChildAt(0);
        // SoC used is 90.50 - 60.50 = 30.00 and kWh used is 10.50 - 9.00 = 1.50. Wh/km is 1500 /
        // 30 = 50.00, from battery 1 and the first distance.
        assertEquals(Arrays.asList("PACK-B", "90.50", "60.50", "10.50", "9.00", "PACK-2", "80.25", "55.75", "3.50", "2.25",
                        "30.00 km\t7.25 km", "24.50 km/h", "30.00 %", "1.50 kWh", "50.00", "2.30 hrs"),
                Arrays.asList(text(rickshaw, R.id.battery_pack_id1), text(rickshaw, R.id.start_soc1),
                        text(rickshaw, R.id.end_soc1), text(rickshaw, R.id.start_kwh1), text(rickshaw, R.id.end_kwh1),
                        text(rickshaw, R.id.battery_pack_id2), text(rickshaw, R.id.start_soc2), text(rickshaw, R.id.end_soc2),
                        text(rickshaw, R.id.start_kwh2), text(rickshaw, R.id.end_kwh2), text(rickshaw, R.id.distance1),
                        text(rickshaw, R.id.speed1), text(rickshaw, R.id.soc_used), text(rickshaw, R.id.kwh_used),
                        text(rickshaw, R.id.whkm), text(rickshaw, R.id.duration)));
        assertEquals(View.VISIBLE, rickshaw.findViewById(R.id.battery_layout2).getVisibility());

        View auto = list.getChildAt(1);
        assertEquals("PACK-A", text(auto, R.id.battery_pack_id1));
        assertEquals("30.00 km", text(auto, R.id.distance1));
        assertEquals("1.30 hr", text(auto, R.id.duration));
        // An eAuto hides the second battery block.
        assertEquals(View.GONE, auto.findViewById(R.id.battery_layout2).getVisibility());

        // Times are formatted in the default zone, so it is set to UTC for the check and restored
        // in finally, leaving later tests unaffected.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // getView builds row 2 directly rather than relying on it being a laid-out child of
            // the list.
            View hourAndFive = list.getAdapter().getView(2, null, list);
            // The 3900000 ms between the times is 1 h 5 m, shown as 1.05 hr.
            assertEquals(Arrays.asList("1 May 2024 10:00 AM", "1 May 2024 11:05 AM", "1.05 hr"),
                    Arrays.asList(text(hourAndFive, R.id.start_time), text(hourAndFive, R.id.end_time),
                            text(hourAndFive, R.id.duration)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Trips gone from the table: the list refreshed on resume shows none of the old rows. */
    @Test
    public void tripListRefreshedOnResumeDropsRowsNoLongerStored() {
        storeTrip("TRIP-A", "PACK-A", "eAuto", 10.5, 9.0, 30, 0, 0, 5430000);
        // The controller is kept so the activity can be paused and resumed later.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SummaryFragment()).commitNow();
        ListView list = controller.get().findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());

        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Empties the table directly, outside the fragment.
        db.getWritableDatabase().delete("trip_summary", null, null);
        db.close();
        // The static refresh flag is set so the resume reloads the list from the now-empty table.
        SummaryFragment.isNeedToRefresh = true;
        controller.pause().resume();
        // The same list's adapter now holds no rows.
        assertEquals(0, list.getAdapter().getCount());
    }
}
