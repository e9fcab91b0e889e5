/*
 * Robolectric tests for the vehicle jobs: listing, pairing, opening and scanning vehicles, the
 * vehicle list screen and the fleet VIN picker. Each job first calls login, which fills the
 * preferences and the static lists, vehicle types and customer codes the screens read. A screen is
 * then launched and its ListView is read through rows. Screens are driven through their own views,
 * and tests wait on toasts, adapters and logs until the backend's answers arrive. The helpers
 * share the backend rule's server and ShadowToast's global toast count, so each wait compares
 * against a value taken before the action.
 */
package com.dorsavio.smartbatterydriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.dorsavio.smartbatterydriver.settings.BatterySharedPreference;
import com.dorsavio.smartbatterydriver.util.Utility;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.List;

import backend.VehicleRecords;

/** Jobs 8-14: list, pair, open and scan vehicles; the vehicle list and fleet VIN screens. */
@RunWith(RobolectricTestRunner.class)
public class VehicleJobsTest {

    /**
     * Retail test VINs. The first customer's owner sees all three, and its driver sees only R1 and
     * R2 until R3 is paired.
     */
    static final String R1 = "MD2A14AZ5PWA00001", R2 = "ME4PC3AX1PA000002", R3 = "ME4PC3AX1PA000003";
    /**
     * Fleet test VINs. F2 is the one the fleet tests pair, search for and pick.
     */
    static final String F1 = "MD2F10AZ1PWF00001", F2 = "MD2F10AZ1PWF00002";

    /**
     * The test server every screen and Utility call talks to; tests stop it through backend.server
     * to reproduce an unreachable host.
     */
    @Rule
    public Backend backend = new Backend();

    /** The phone as the app's permission prompts leave it once allowed, with Bluetooth on. */
    @Before
    public void phone() {
        // Bluetooth is switched on and every permission granted before each test, so no screen
        // stops at a prompt.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    }

    /**
     * A new app process where this user has logged in: the preferences LoginActivity stores, and
     * Utility.GetLiveDatas' token, vehicle types and customer-type codes.
     */
    static void login(String mobile, String userId, String userType, String customerId, boolean registered) throws Exception {
        // These lists are static, so they outlive a test in the same JVM; clearing them keeps one
        // login's rows from showing under the next, as job8 and job12 log in twice.
        for (Object[] f : new Object[][]{{ChooseBatteryIdActivity.class, "dcovehicleObjects"},
                {ChooseBatteryIdActivity.class, "totaldcovehicleObjects"}, {VehicleListActivity.class, "totalvehicleObjects"}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            ((List<?>) field.get(null)).clear();
        }
        // Nulled so the wait below sees the array this login's fetch fills, not one left from
        // before.
        Utility.vehicleTypeArray = null;
        BatterySharedPreference.setLoginStatus(true);
        BatterySharedPreference.setDriverRegistered(registered);
        BatterySharedPreference.setAdminmobilenumber(mobile);
        BatterySharedPreference.setMobilenumber(mobile);
        BatterySharedPreference.setUserId(userId);
        BatterySharedPreference.setUserType(userType);
        BatterySharedPreference.setCustomerCode(customerId);
        // Fetches in the background; the two values waited on just below are what it fills, so the
        // wait marks the end of the login.
        Utility.GetLiveDatas();
        Backend.waitUntil(() -> Utility.vehicleTypeArray != null && !BatterySharedPreference.getFleetcode().isEmpty());
    }

    /**
     * setup() takes the activity through create, start and resume, so its network loads have begun
     * when this returns.
     */
    static <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Each row of the list as the screen shows it: "VIN: x | R.No: y | customer | Retail/Fleet". */
    static String rows(ListView list) {
        // One row, for example: "VIN: MD2A14AZ5PWA00001 | R.No: KA01AB1234 | <customer> | Retail"
        // followed by a newline.
        StringBuilder b = new StringBuilder();
        // A hidden list or a list without an adapter gives an empty string, so a screen that hid
        // its list compares as having no rows.
        for (int i = 0; list.getVisibility() == View.VISIBLE && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            for (int id : new int[]{R.id.vin, R.id.vehicle_id, R.id.zone, R.id.retailfleet}) {
                // Fields after the first three get " | " appended, and the retail/fleet field ends
                // the row with a newline.
                b.append(((TextView) row.findViewById(id)).getText()).append(id == R.id.retailfleet ? "\n" : " | ");
            }
        }
        return b.toString();
    }

    static String rowsWhenShown(ListView list, int count) {
        // Waits for the exact count, because a list can show an earlier set of rows before the
        // expected one arrives.
        Backend.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return rows(list);
    }

    static int typeImage(ListView list, int position) {
        ImageView image = list.getAdapter().getView(position, null, list).findViewById(R.id.vehicle_type);
        // Gives the drawable resource id the row's type image was built from, so tests can compare
        // it with R.drawable ids.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** Runs the action and returns the text of the next toast it shows. */
    static String toastAfter(Runnable action) {
        // Counted before the action, so a toast shown earlier cannot satisfy the wait; if the
        // action shows several toasts, the latest at the time of the check is returned.
        int shown = ShadowToast.shownToastCount();
        action.run();
        Backend.waitUntil(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    static Runnable typeAndPress(Activity activity, int field, String text, int button) {
        // Returned as a Runnable so a test can run it directly or hand it to toastAfter.
        return () -> {
            ((TextView) activity.findViewById(field)).setText(text);
            activity.findViewById(button).performClick();
        };
    }

    /** Opens the scanner from the caller's scan area, types the code into it, presses its button. */
    static void scan(Activity caller, int scanArea, String code) {
        caller.findViewById(scanArea).performClick();
        // The scan area must have started an activity for result, or request is null and the next
        // line fails.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, request.intent).setup().get();
        // The scanner fragment's view holds a text field as child 0 and a button as child 1; the
        // test types the code and presses that button.
        ViewGroup reader = (ViewGroup) scanner.getSupportFragmentManager().findFragmentById(R.id.barcode_scanner).getView();
        ((TextView) reader.getChildAt(0)).setText(code);
        reader.getChildAt(1).performClick();
        assertTrue(scanner.isFinishing());
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals(code, result.getStringExtra("vin_id"));
        // Handing back the same request intent lets Robolectric deliver the result under the
        // caller's own request code.
        shadowOf(caller).receiveResult(request.intent, shadowOf(scanner).getResultCode(), result);
    }

    static String smsCodeTo(String number) {
        // The SMS text is logged under this tag, and only the first entry is read. For "SMS to
        // +919000000001: 123456", the code returned is "123456", the text after the last space.
        Backend.waitUntil(() -> !ShadowLog.getLogsForTag("PhoneAuthProvider").isEmpty());
        String sms = ShadowLog.getLogsForTag("PhoneAuthProvider").get(0).msg;
        assertTrue(sms, sms.startsWith("SMS to " + number + ": "));
        return sms.substring(sms.lastIndexOf(' ') + 1);
    }

    /** The opened vehicle as stored for MainActivity, and MainActivity showing its VIN. */
    static void landsOnMainActivityWith(Activity from, String vin, String type) {
        // Fails unless the screen started MainActivity; the checks below then show that the VIN is
        // stored as both vehicle VIN and vehicle id.
        MainActivity main = Backend.follow(from, MainActivity.class);
        assertTrue(main.getIntent().getBooleanExtra("isNeedToStart", false));
        assertEquals(vin, BatterySharedPreference.getVehicleVin());
        assertEquals(vin, BatterySharedPreference.getVehicleId());
        assertEquals(type, BatterySharedPreference.getVehicleType());
        assertEquals(vin, ((TextView) main.findViewById(R.id.company_code)).getText().toString());
    }

    // ---- one test a job ----

    @Test
    public void job8_ownerListsTheCustomersVehiclesAndADriverItsAllowedOnes() throws Exception {
        // The owner of the first retail customer sees all three of its vehicles.
        login("9000000001", "U-R-001", "Owner", "CUST-R-001", true);
        ListView list = launch(ChooseBatteryIdActivity.class).findViewById(R.id.vehicle_lists);
        assertEquals("VIN: " + R1 + " | R.No: KA01AB1234 | Ravi | Retail\n"
                + "VIN: " + R2 + " | R.No: KA09CD5678 | Ravi | Retail\n"
                + "VIN: " + R3 + " | R.No: KA01EF9012 | Ravi | Retail\n", rowsWhenShown(list, 3));

        // Same customer, but a driver: two rows, without R3.
        login("9000000002", "U-R-002", "Driver", "CUST-R-001", true);
        list = launch(ChooseBatteryIdActivity.class).findViewById(R.id.vehicle_lists);
        assertEquals("VIN: " + R1 + " | R.No: KA01AB1234 | Ravi | Retail\n"
                + "VIN: " + R2 + " | R.No: KA09CD5678 | Ravi | Retail\n", rowsWhenShown(list, 2));
    }

    @Test
    public void job9_driverPairsARetailVinWithTheCodeSentToTheVehiclesCustomer() throws Exception {
        login("9000000002", "U-R-002", "Driver", "CUST-R-001", true);
        ChooseBatteryIdActivity screen = launch(ChooseBatteryIdActivity.class);
        ListView list = screen.findViewById(R.id.vehicle_lists);
        rowsWhenShown(list, 2);

        // R3 belongs to the driver's customer but is not among the driver's vehicles, so pairing
        // sends a code by SMS to the owner's number logged in job8.
        typeAndPress(screen, R.id.vehicle_vin_edit_txts, R3, R.id.search_Btns).run();
        String code = smsCodeTo("+919000000001");
        Backend.waitUntil(() -> screen.findViewById(R.id.otp_layout).getVisibility() == View.VISIBLE);
        // Setting the code text is enough to pair; no button is pressed.
        assertEquals("Vehicle paired", toastAfter(() -> ((TextView) screen.findViewById(R.id.otp_codes)).setText(code)));
        assertTrue(rowsWhenShown(list, 3).contains("VIN: " + R3));
        assertEquals(View.GONE, screen.findViewById(R.id.otp_layout).getVisibility());
    }

    @Test
    public void job10_tappingAVehicleOpensMainActivityWithIt() throws Exception {
        login("9000000001", "U-R-001", "Owner", "CUST-R-001", true);
        ChooseBatteryIdActivity screen = launch(ChooseBatteryIdActivity.class);
        ListView list = screen.findViewById(R.id.vehicle_lists);
        rowsWhenShown(list, 3);

        shadowOf(list).performItemClick(0);
        landsOnMainActivityWith(screen, R1, "eAuto");
        assertEquals("CUST-R-001", BatterySharedPreference.getCompanyId());
        assertEquals("Bajaj", BatterySharedPreference.getVehicleMake());
        assertEquals(Utility.CUSTOMER_TYPE_RETAIL, BatterySharedPreference.getCustomerType());
        // The financed flag is set after the screen has opened, so the test waits for it.
        Backend.waitUntil(BatterySharedPreference::getFinancevehicle); // R1 is financed
    }

    @Test
    public void job11_unregisteredDriverOpensOnlyARetailVehicle() throws Exception {
        // Empty user, type and customer ids with registered set to false make an unregistered
        // driver.
        login("9000000099", "", "", "", false);
        // what the screen prints goes to the device log: its customer type fetch and lookup name no token
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Screen output is caught so the checks below can see what was printed during the
        // token-using calls.
        System.setOut(new PrintStream(printed, true));
        URVehicleScanActivity screen;
        try {
            screen = launch(URVehicleScanActivity.class);
            assertEquals(screen.getString(R.string.RETAIL_ERROR),
                    toastAfter(typeAndPress(screen, R.id.vehicle_vin_edit_txt, F1, R.id.search_Btn)));
        } finally {
            // Restored in finally so that a failing assertion does not leave System.out redirected
            // for later tests.
            System.setOut(stdout);
        }
        assertTrue(printed.toString().contains("live data  Token ::: "));
        // The token value itself must not appear in the printed text, only the label before it.
        assertFalse(printed.toString().contains(BatterySharedPreference.getBatteryAuthToken()));
        assertEquals(screen.getString(R.string.ERROR_VEHICLE),
                toastAfter(typeAndPress(screen, R.id.vehicle_vin_edit_txt, "MD2A14AZ5PWA99999", R.id.search_Btn)));
        // Neither a fleet VIN nor an unknown VIN starts any screen.
        assertNull(shadowOf(screen).peekNextStartedActivity());

        typeAndPress(screen, R.id.vehicle_vin_edit_txt, R2, R.id.search_Btn).run();
        landsOnMainActivityWith(screen, R2, "eLoaderL5-3D");
    }

    @Test
    public void job12_aScannedCodeReturnsToEachOfTheThreeCallers() throws Exception {
        login("9000000002", "U-R-002", "Driver", "CUST-R-001", true);
        ChooseBatteryIdActivity pairing = launch(ChooseBatteryIdActivity.class);
        rowsWhenShown(pairing.findViewById(R.id.vehicle_lists), 2);
        // R1 is already among the driver's vehicles, so the scan ends in the paired message, and
        // the scanned code is left in the VIN field.
        assertEquals(R1 + " is paired", toastAfter(() -> scan(pairing, R.id.scan_lays, R1)));
        assertEquals(R1, ((TextView) pairing.findViewById(R.id.vehicle_vin_edit_txts)).getText().toString());

        URVehicleScanActivity unregistered = launch(URVehicleScanActivity.class);
        // On the unregistered screen, a scanned fleet VIN is refused just as a typed one is.
        assertEquals(unregistered.getString(R.string.RETAIL_ERROR), toastAfter(() -> scan(unregistered, R.id.scan_lays, F1)));
        assertEquals(F1, ((TextView) unregistered.findViewById(R.id.vehicle_vin_edit_txt)).getText().toString());

        login("9000000001", "U-R-001", "Owner", "CUST-R-001", true);
        VehicleListActivity vehicles = launch(VehicleListActivity.class);
        ListView list = vehicles.findViewById(R.id.vehicle_list);
        rowsWhenShown(list, 3);
        scan(vehicles, R.id.scan_lay, R2);
        // On the vehicle list, a scan filters the rows down to the scanned VIN instead of opening
        // it.
        assertEquals("VIN: " + R2 + " | R.No: KA09CD5678 | Ravi | Retail\n", rowsWhenShown(list, 1));
    }

    @Test
    public void job13_vehicleListFiltersAndOpensTheTappedVehicleOrRegistersOne() throws Exception {
        login("9000000001", "U-R-001", "Owner", "CUST-R-001", true);
        VehicleListActivity screen = launch(VehicleListActivity.class);
        ListView list = screen.findViewById(R.id.vehicle_list);
        assertEquals("VIN: " + R1 + " | R.No: KA01AB1234 | Ravi | Retail\n"
                + "VIN: " + R2 + " | R.No: KA09CD5678 | Ravi | Retail\n"
                + "VIN: " + R3 + " | R.No: KA01EF9012 | Ravi | Retail\n", rowsWhenShown(list, 3));
        // Position 1 is R2, whose type is eLoaderL5-3D.
        assertEquals(R.drawable.e_loader_medium, typeImage(list, 1));

        screen.findViewById(R.id.registerVehicle).performClick();
        assertEquals(ChooseBatteryIdActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // A lower-case query still matches R3's "PA000003", and rows reads the list straight away
        // because the filtering is done by the time the click returns.
        typeAndPress(screen, R.id.vehicle_vin_edit_text, "pa000003", R.id.search_Btn).run();
        assertEquals("VIN: " + R3 + " | R.No: KA01EF9012 | Ravi | Retail\n", rows(list));
        shadowOf(list).performItemClick(0);
        landsOnMainActivityWith(screen, R3, "eAuto");
        assertEquals("CUST-R-001", BatterySharedPreference.getCompanyId());
    }

    @Test
    public void job14_pickAFleetVinFromTheFilteredList() {
        // No login is done; this screen loads its fleet VINs on its own.
        ChooseVinActivity screen = launch(ChooseVinActivity.class);
        ListView list = screen.findViewById(R.id.listview);
        Backend.waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(F1, list.getAdapter().getItem(0));
        assertEquals(F2, list.getAdapter().getItem(1));

        ((SearchView) screen.findViewById(R.id.search)).setQuery("f00002", false);
        // The adapter count changes within setQuery itself, but the click is made only after the
        // main looper has run the work it posted.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(screen.getMainLooper()).idle();
        shadowOf(list).performItemClick(0);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(F2, shadowOf(screen).getResultIntent().getStringExtra("vin_id"));
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void pairingRefusesAnEmptyOrShortVinAPairedOneAnUnknownOneAndAnotherCustomersOne() throws Exception {
        login("9000000002", "U-R-002", "Driver", "CUST-R-001", true);
        ChooseBatteryIdActivity screen = launch(ChooseBatteryIdActivity.class);
        ListView list = screen.findViewById(R.id.vehicle_lists);
        rowsWhenShown(list, 2);

        // Each case is a typed VIN and the toast it must give. R1 without its first character is
        // one short, R1 is already paired, the all-9 tail is unknown, and F2 belongs to a fleet
        // customer.
        String[][] cases = {{"", screen.getString(R.string.ENTER_VIN)},
                {R1.substring(1), screen.getString(R.string.INVALID_VEHICLE)},
                {R1, R1 + " " + screen.getString(R.string.ISPAIRED)},
                {"MD2A14AZ5PWA99999", screen.getString(R.string.INVALID_VEHICLE)},
                {F2, screen.getString(R.string.DCO_MISMATCH)}};
        for (String[] c : cases) {
            // The typed VIN is the assertion message, so a failure names its case; none of the
            // cases may send an SMS or add a row.
            assertEquals(c[0], c[1], toastAfter(typeAndPress(screen, R.id.vehicle_vin_edit_txts, c[0], R.id.search_Btns)));
        }
        assertTrue(ShadowLog.getLogsForTag("PhoneAuthProvider").isEmpty());
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void aFleetVinPairsDirectlyWithoutACode() throws Exception {
        login("9000000012", "U-F-002", "Driver", "CUST-F-001", true);
        ChooseBatteryIdActivity screen = launch(ChooseBatteryIdActivity.class);
        ListView list = screen.findViewById(R.id.vehicle_lists);
        rowsWhenShown(list, 1);

        // A fleet VIN is paired at once, with no SMS code and the pairing dialog closed
        // afterwards.
        assertEquals(screen.getString(R.string.VEHICLE_PAIRED),
                toastAfter(typeAndPress(screen, R.id.vehicle_vin_edit_txts, F2, R.id.search_Btns)));
        assertEquals("VIN: " + F1 + " | R.No: KA05FL0001 | Example Fl... | Fleet\n"
                + "VIN: " + F2 + " | R.No: KA05FL0002 | Example Fl... | Fleet\n", rowsWhenShown(list, 2));
        assertTrue(ShadowLog.getLogsForTag("PhoneAuthProvider").isEmpty());
        assertFalse(screen.pairingdialog.isShowing());
    }

    /** After a relaunch (preferences kept, the process's vehicle types gone) the screen's own type fetch serves the rows. */
    @Test
    public void anOwnersFleetVehiclesShowTheirTypeAlreadyPairedAndDoNotOpen() throws Exception {
        login("9000000011", "U-F-001", "Owner", "CUST-F-001", true);
        // Cleared after login so the screen must fetch the types for its rows itself.
        Utility.vehicleTypeArray = null;
        ChooseBatteryIdActivity screen = launch(ChooseBatteryIdActivity.class);
        ListView list = screen.findViewById(R.id.vehicle_lists);
        assertTrue(rowsWhenShown(list, 2).endsWith("| Fleet\n"));
        assertEquals(R.drawable.e_rikshaw, typeImage(list, 0));
        assertEquals(R.drawable.etruck_4bp, typeImage(list, 1));

        // The owner already holds F2, so the search says so instead of pairing.
        assertEquals(F2 + " " + screen.getString(R.string.ALREADY_PAIRED),
                toastAfter(typeAndPress(screen, R.id.vehicle_vin_edit_txts, F2, R.id.search_Btns)));
        // A fleet row cannot be opened from here; it gives the retail error and starts nothing.
        assertEquals(screen.getString(R.string.RETAIL_ERROR), toastAfter(() -> shadowOf(list).performItemClick(0)));
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }

    @Test
    public void aDriversVehicleListHoldsItsAllowedVehiclesOnly() throws Exception {
        login("9000000002", "U-R-002", "Driver", "CUST-R-001", true);
        ListView list = launch(VehicleListActivity.class).findViewById(R.id.vehicle_list);
        String rows = rowsWhenShown(list, 2);
        assertTrue(rows, rows.startsWith("VIN: " + R1) && rows.contains("\nVIN: " + R2));
    }

    @Test
    public void aSecondVehicleListShowsEachVehicleOnceAndASearchMatchingNothingKeepsTheShownRows() throws Exception {
        login("9000000001", "U-R-001", "Owner", "CUST-R-001", true);
        // The first screen fills the static vehicle list; the second screen must show each of the
        // three vehicles once, not twice.
        rowsWhenShown(launch(VehicleListActivity.class).findViewById(R.id.vehicle_list), 3);
        VehicleListActivity screen = launch(VehicleListActivity.class);
        ListView list = screen.findViewById(R.id.vehicle_list);
        // Only the adapter is waited on, because by then the rows are already complete.
        Backend.waitUntil(() -> list.getAdapter() != null);
        assertEquals("VIN: " + R1 + " | R.No: KA01AB1234 | Ravi | Retail\n"
                + "VIN: " + R2 + " | R.No: KA09CD5678 | Ravi | Retail\n"
                + "VIN: " + R3 + " | R.No: KA01EF9012 | Ravi | Retail\n", rows(list));

        typeAndPress(screen, R.id.vehicle_vin_edit_text, "pa000003", R.id.search_Btn).run();
        // A query matching nothing leaves the R3-only result of the previous search on screen.
        assertEquals("No Vehicle list Found", toastAfter(typeAndPress(screen, R.id.vehicle_vin_edit_text, "zz", R.id.search_Btn)));
        assertEquals("VIN: " + R3 + " | R.No: KA01EF9012 | Ravi | Retail\n", rows(list));
    }

    @Test
    public void anOwnersVehicleRecordMissingAFieldEndsTheLoadingWithAMessage() throws Exception {
        login("9000000001", "U-R-001", "Owner", "CUST-R-001", true);
        // R2's record on the server loses its odometer field before the screen loads.
        VehicleRecords.dropField(backend.server, R2, "odometer");
        // Counted before launch because the toast may appear during setup.
        int shown = ShadowToast.shownToastCount();
        VehicleListActivity screen = launch(VehicleListActivity.class);
        // The error ends the loading: the progress dialog closes, and the toast is checked after
        // that.
        Backend.waitUntil(() -> !screen.progressDialog.isShowing());
        assertTrue(ShadowToast.shownToastCount() > shown);
        assertEquals(screen.getString(R.string.ERROR_VEHICLE), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnreachableServerIsReportedAndLeavesNoDialogUp() throws Exception {
        login("9000000012", "U-F-002", "Driver", "CUST-F-001", true);
        ChooseBatteryIdActivity pairing = launch(ChooseBatteryIdActivity.class);
        rowsWhenShown(pairing.findViewById(R.id.vehicle_lists), 1);
        VehicleListActivity vehicles = launch(VehicleListActivity.class);
        ListView list = vehicles.findViewById(R.id.vehicle_list);
        // Both screens finish loading before the server stops, so only the later calls meet the
        // outage.
        rowsWhenShown(list, 1);
        backend.server.stop();

        assertEquals(pairing.getString(R.string.CONNECT_ERROR), toastAfter(() -> launch(VehicleListActivity.class)));

        // With the token's expiry set to 0, the search below reports ERROR_TOKEN rather than
        // CONNECT_ERROR.
        BatterySharedPreference.setBatteryAuthTokenExp(0);
        assertEquals(pairing.getString(R.string.ERROR_TOKEN),
                toastAfter(typeAndPress(pairing, R.id.vehicle_vin_edit_txts, F2, R.id.search_Btns)));
        assertFalse(pairing.pairingdialog.isShowing());
        // The row tap on the earlier list runs into the same token failure and reports it in its
        // own words.
        assertEquals("Unable to get Auth Token", toastAfter(() -> shadowOf(list).performItemClick(0)));
    }
}
