/*
 * Runs the drivers features against the in-process test server: an owner's drivers page inside
 * MainActivity, the standalone DCODriverListActivity, the referral page, and DriverListAdapter on
 * its own. Each test first writes the signed-in user into BatterySharedPreference with signIn,
 * then opens a screen, waits with Backend.waitUntil for the background load to fill the list, and
 * reads the rows through rows(), which lays the list out so its row views exist. Changes another
 * phone would make are sent straight to the server through JSONParser, and the screen is then made
 * to reload.
 */
package com.dorsavio.smartbatterydriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dorsavio.smartbatterydriver.adapter.DriverListAdapter;
import com.dorsavio.smartbatterydriver.fragment.DCODriverFragment;
import com.dorsavio.smartbatterydriver.fragment.RefferelFragment;
import com.dorsavio.smartbatterydriver.objects.DriverListObject;
import com.dorsavio.smartbatterydriver.settings.BatterySharedPreference;
import com.dorsavio.smartbatterydriver.settings.JSONParser;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 24-26: an owner's drivers, deleting a driver, referring a driver. */
@RunWith(RobolectricTestRunner.class)
public class DriversJobsTest {

    /**
     * Each test gets its own server, started in the rule's before() and stopped in after(), so a
     * test that stops it early does not affect the others.
     */
    @Rule
    public Backend backend = new Backend();

    /** Signed in as that user (the prefs LoginActivity stores). */
    static void signIn(String mobile, String name, String userId, String type, String customer) {
        // Writing the prefs directly lets a screen start already signed in, skipping the login and
        // OTP screens; the tests pass users the server holds, such as U-R-001 under CUST-R-001.
        BatterySharedPreference.setLoginStatus(true);
        BatterySharedPreference.setDriverRegistered(true);
        BatterySharedPreference.setMobilenumber(mobile);
        BatterySharedPreference.setUsername(name);
        BatterySharedPreference.setUserId(userId);
        BatterySharedPreference.setUserType(type);
        BatterySharedPreference.setCustomerCode(customer);
    }

    /**
     * The main screen after opening vehicle R1 with that master dock (null: none), with what
     * ChooseBatteryIdActivity stores (token, vehicle); the permission prompt allowed, the video
     * already seen; then the page's drawer row.
     */
    static MainActivity openPage(int page, String dock) throws Exception {
        // The token is fetched on the test thread, and the call returns its reply, so it is stored
        // before MainActivity is built.
        JSONObject token = new JSONObject(new JSONParser().getJSONStringAuthToken(JSONParser.urlAuthToken));
        BatterySharedPreference.setBatteryAuthToken(token.getString("access_token"));
        // Expiry is kept in milliseconds since the epoch: with expires_in 3600 it is now plus
        // 3,600,000 ms.
        BatterySharedPreference.setBatteryAuthTokenExp(System.currentTimeMillis() + 1000L * token.getInt("expires_in"));
        BatterySharedPreference.setVehicleId("MD2A14AZ5PWA00001");
        BatterySharedPreference.setVehicleVin("MD2A14AZ5PWA00001");
        BatterySharedPreference.setVehicleMake("Bajaj");
        BatterySharedPreference.setVehicleType("eAuto");
        BatterySharedPreference.setBatteryZone("Z1");
        BatterySharedPreference.setCompanyId("CUST-R-001");
        if (dock != null) { // a vehicle without a master dock stores none
            BatterySharedPreference.setDockSerial(dock);
        }
        BatterySharedPreference.setVideoSeen(true);
        // setup() takes the activity through create, start and resume, so its permission request
        // has already been made when the next line reads it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isNeedToStart", true)).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(main.getApplication()).grantPermissions(request.requestedPermissions);
        // The prompt is answered by hand: the grant goes to the shadow application, and a new int
        // array is all zeros, which is PackageManager.PERMISSION_GRANTED for every requested
        // permission.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        // A non-empty tab strip is taken as the sign that the main screen has loaded; only then is
        // the drawer row at position page clicked (3 opens the drivers page, 4 the referral page
        // in these tests).
        Backend.waitUntil(() -> ((TabLayout) main.findViewById(R.id.tabs)).getTabCount() > 0);
        ((ListView) main.findViewById(R.id.listview)).performItemClick(null, page, page);
        return main;
    }

    /** The rows on screen: "name / type", with " [Delete]" where the row shows its button. */
    static List<String> rows(ListView list) {
        // A ListView creates row views only during layout, so without these two calls
        // getChildCount would be 0; measure(0, 0) passes UNSPECIFIED specs, and 3000 pixels leaves
        // room for the few rows these tests use.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A button's label is appended only when it is VISIBLE, so an INVISIBLE or GONE button
            // adds nothing to the row.
            View button = list.getChildAt(i).findViewById(R.id.deletedriver_Btn);
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.drivername)).getText()
                    + (button.getVisibility() == View.VISIBLE ? " [" + ((TextView) button).getText() + "]" : ""));
        }
        return rows;
    }

    static ListView listOf(android.app.Activity activity, int count) {
        return waitFor(activity.findViewById(R.id.driver_list), count);
    }

    static ListView waitFor(ListView list, int count) {
        // The adapter is null until the first load ends, and the exact count means a reload is
        // seen only once its result is in, e.g. 2 after one of three drivers is deleted.
        Backend.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /**
     * showedToast matches any toast shown so far in the test, not only the latest; on the
     * 20-second timeout the assertion below replaces the bare timeout with the text actually shown
     * last.
     */
    static void awaitToast(String text) {
        try {
            Backend.waitUntil(() -> ShadowToast.showedToast(text));
        } catch (AssertionError timedOut) {
            assertEquals(text, ShadowToast.getTextOfLatestToast());
        }
    }

    /** A driver registered from another phone: the registration, the driver's and the owner's codes, the new user. */
    void registeredElsewhere(String mobile, String name, String customer, String owner) throws Exception {
        // Registers a driver through JSONParser as another phone would: the sign-in request, the
        // driver's code, a code for the owner checked against the driver's number, then the
        // CustomerUser record.
        JSONParser parser = new JSONParser();
        parser.getJSONStringSM(JSONParser.urlBasepartner + "driver/Signin?userMobileNumber=" + mobile + "&userName=" + name + "&customerId=" + customer + "&qryType=2");
        // lastSms returns the newest code sent to a number, so each verify has to follow the
        // request that sent its code.
        parser.VerifyOTPAPI(backend.lastSms(mobile), mobile);
        parser.GenerateOTPAPI(owner);
        parser.VerifyOTPAPI(backend.lastSms(owner), mobile);
        String created = parser.getJSONStringPOST(JSONParser.urlBasepartner + "CustomerUser", new JSONObject().put("userType", "Driver")
                .put("userName", name).put("userEmail", "").put("userMobileNumber", mobile).put("countryCode", "91").put("userRole", "user")
                .put("isActive", true).put("profile", "").put("customerId", customer).put("createdBy", owner).put("modifiedBy", owner).toString());
        // The reply doubles as the assertion message, so a failure shows what the server answered.
        assertTrue(created, created.contains("User created"));
    }

    /**
     * Counts receivers registered on the application whose filter matches the action, i.e. how
     * many times screens have registered for it.
     */
    static int receiversFor(String action) {
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(action)).size();
    }

    /**
     * rows() must have laid the list out first, since getChildAt only returns laid-out row views;
     * getLatestAlertDialog then returns the dialog this click just opened.
     */
    static void answerDelete(ListView list, int row, int button) {
        list.getChildAt(row).findViewById(R.id.deletedriver_Btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to delete this driver?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
    }

    /**
     * The driver is deleted on the server directly, so the rows change only if the refresh button
     * really reloads; progressdriver turning GONE marks the end of that reload.
     */
    @Test
    public void ownersDriversPageListsThemAndRefreshReloads() throws Exception {
        signIn("9000000001", "Ravi Kumar", "U-R-001", "Owner", "CUST-R-001");
        MainActivity main = openPage(3, "DKM-0001");
        ListView list = listOf(main, 3);
        assertEquals(Arrays.asList("Ravi Kumar / Owner", "Suresh Babu / Driver [Delete]", "Manoj Gowda / Driver [Delete]"), rows(list));

        new JSONParser().getJSONStringSMDELETE(JSONParser.urlBasepartner + "CustomerUser/U-R-003", "{}"); // Manoj removed from another phone
        main.findViewById(R.id.refresh_driverlist).performClick();
        Backend.waitUntil(() -> main.findViewById(R.id.progressdriver).getVisibility() == View.GONE);
        assertEquals(Arrays.asList("Ravi Kumar / Owner", "Suresh Babu / Driver [Delete]"), rows(list));
    }

    @Test
    public void deletingADriverAsksFirstThenTheListReloadsWithoutIt() throws Exception {
        signIn("9000000001", "Ravi Kumar", "U-R-001", "Owner", "CUST-R-001");
        MainActivity main = openPage(3, "DKM-0001");
        ListView list = listOf(main, 3);

        // No on Manoj must keep all three rows; after Yes on Suresh, Manoj moves up to row 1,
        // which is why the third delete uses row 1 again.
        answerDelete(list, 2, DialogInterface.BUTTON_NEGATIVE); // Manoj: No
        answerDelete(list, 1, DialogInterface.BUTTON_POSITIVE); // Suresh: Yes
        awaitToast("Driver deleted");
        waitFor(list, 2);
        assertEquals(Arrays.asList("Ravi Kumar / Owner", "Manoj Gowda / Driver [Delete]"), rows(list));

        answerDelete(list, 1, DialogInterface.BUTTON_POSITIVE); // the last driver
        awaitToast("No drivers found");
        assertEquals(View.GONE, list.getVisibility());
        // Looked up from the list's parent, the page's own layout, rather than from the whole
        // activity.
        View infotext = ((View) list.getParent()).findViewById(R.id.infotext);
        assertEquals(View.VISIBLE, infotext.getVisibility());

        // Refreshing from the empty state must bring the list back and hide the info text again.
        registeredElsewhere("9000000055", "Vijay", "CUST-R-001", "9000000001");
        main.findViewById(R.id.refresh_driverlist).performClick(); // refresh with no rows
        Backend.waitUntil(() -> main.findViewById(R.id.progressdriver).getVisibility() == View.GONE);
        assertEquals(Arrays.asList("Ravi Kumar / Owner", "Vijay / Driver [Delete]"), rows(list));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, infotext.getVisibility());
    }

    @Test
    public void driverListScreenListsDeletesAndSaysWhenThereAreNone() throws Exception {
        signIn("9000000011", "Example Fleet Admin", "U-F-001", "Owner", "CUST-F-001");
        DCODriverListActivity screen = Robolectric.buildActivity(DCODriverListActivity.class).setup().get();
        ListView list = listOf(screen, 2);
        assertEquals(Arrays.asList("Example Fleet Admin / Owner", "Anil Sharma / Driver [Delete]"), rows(list));

        answerDelete(list, 1, DialogInterface.BUTTON_POSITIVE);
        // The standalone screen toasts a different text from the page when emptied, though its
        // info text reads No drivers found.
        awaitToast("No DriverList Found");
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.infotext).getVisibility());
        assertEquals("No drivers found", ((TextView) screen.findViewById(R.id.infotext)).getText().toString());

        registeredElsewhere("9000000056", "Vijay", "CUST-F-001", "9000000011");
        screen.sendBroadcast(new Intent("notifyprogressdialog").putExtra("action", true)); // a delete on the drivers page
        screen.sendBroadcast(new Intent("NotifydriverList").putExtra("action", true));
        // This screen reloads on these broadcasts rather than on a button, and the wait checks for
        // Vijay's row by content, since rows() lays the list out afresh on each poll.
        Backend.waitUntil(() -> rows(list).contains("Vijay / Driver [Delete]"));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.infotext).getVisibility());
    }

    @Test
    public void driverListsSayWhenTheServerCannotBeReached() {
        signIn("9000000011", "Example Fleet Admin", "U-F-001", "Owner", "CUST-F-001");
        // With the server stopped before either screen is built, both first loads fail to connect.
        backend.server.stop();
        Robolectric.buildActivity(DCODriverListActivity.class).setup();
        awaitToast("Unable to connect to the server. Please check your network and try again.");

        // Reset so the next wait cannot be met by the activity's earlier toast, since showedToast
        // looks at every toast shown.
        ShadowToast.reset();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment and creates its view at once, so its load is under way
        // before the wait starts.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DCODriverFragment()).commitNow();
        awaitToast("Unable to connect to the server. Please check your network and try again.");
    }

    @Test
    public void aRecreatedDriversPageListensOnce() {
        signIn("9000000011", "Example Fleet Admin", "U-F-001", "Owner", "CUST-F-001");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DCODriverFragment page = new DCODriverFragment();
        FragmentManager fragments = host.getSupportFragmentManager();
        fragments.beginTransaction().add(android.R.id.content, page).commitNow();
        listOf(host, 2);
        fragments.beginTransaction().detach(page).commitNow(); // as the pager does with a page out of reach
        fragments.beginTransaction().attach(page).commitNow();
        // Reattaching builds a new view, so this looks up and waits for the new list.
        listOf(host, 2);
        // Though the view was built twice, each action must have exactly one receiver, and
        // removing the fragment must bring the list receiver down to zero.
        for (String action : new String[]{"NotifydriverList", "notifyprogressdialog", "notify_tab5"}) {
            assertEquals(action, 1, receiversFor(action));
        }
        fragments.beginTransaction().remove(page).commitNow();
        assertEquals(0, receiversFor("NotifydriverList"));
    }

    @Test
    public void referringADriverAddsTheReferralOnce() throws Exception {
        signIn("9000000002", "Suresh Babu", "U-R-002", "Driver", "CUST-R-001");
        MainActivity main = openPage(4, "DKM-0001");
        // The referral page is added after the drawer click, so its views only exist some loop
        // turns later.
        Backend.waitUntil(() -> main.findViewById(R.id.submitReferee) != null);
        ((TextView) main.findViewById(R.id.referee_vin)).setText("ME4PC3AX1PA000003");
        ((TextView) main.findViewById(R.id.refreeName)).setText("Kumar Swamy");
        ((TextView) main.findViewById(R.id.refreeno)).setText("9000000077");
        // The first submit is accepted; the second, with the same fields still filled in, must be
        // refused instead of adding another referral.
        main.findViewById(R.id.submitReferee).performClick();
        awaitToast("Referral added");
        main.findViewById(R.id.submitReferee).performClick(); // the same number again
        awaitToast("Driver already referred");
    }

    @Test
    public void onlyDriverRowsOfferDeleteAndOnlyDriversAskToConfirm() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<DriverListObject> users = new ArrayList<>();
        for (String type : new String[]{"Owner", "OWNER", "Driver", "Manager"}) {
            DriverListObject user = new DriverListObject();
            user.setDrivername("A");
            user.setUserType(type);
            users.add(user);
        }
        ListView list = new ListView(activity);
        list.setAdapter(new DriverListAdapter(activity, users, activity));
        // Owner and OWNER both hide the button, so the owner check ignores case; Manager shows it
        // like Driver.
        assertEquals(Arrays.asList("A / Owner", "A / OWNER", "A / Driver [Delete]", "A / Manager [Delete]"), rows(list));

        // Manager's button opens no dialog while Driver's asks to confirm; the null check holds
        // because no dialog has been shown earlier in this test.
        list.getChildAt(3).findViewById(R.id.deletedriver_Btn).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        list.getChildAt(2).findViewById(R.id.deletedriver_Btn).performClick();
        assertEquals("Do you want to delete this driver?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void referralNeedsA17CharacterVinANameAndANumber() {
        signIn("9000000002", "Suresh Babu", "U-R-002", "Driver", "CUST-R-001");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RefferelFragment()).commitNow();
        // Each case breaks one field: an empty VIN, a 16-character VIN, an empty name, an empty
        // number; validation fails before anything is sent, so no server call is needed.
        String[][] cases = {
                {"", "Kumar Swamy", "9000000077", "Please enter a valid 17-character VIN"},
                {"ME4PC3AX1PA00000", "Kumar Swamy", "9000000077", "Please enter a valid 17-character VIN"},
                {"ME4PC3AX1PA000003", "", "9000000077", "Please enter the driver name"},
                {"ME4PC3AX1PA000003", "Kumar Swamy", "", "Please enter the driver mobile number"}};
        for (String[] c : cases) {
            // Reset per case so the latest toast is this case's; the message joins the three
            // inputs with | to name a failing case.
            ShadowToast.reset();
            ((TextView) activity.findViewById(R.id.referee_vin)).setText(c[0]);
            ((TextView) activity.findViewById(R.id.refreeName)).setText(c[1]);
            ((TextView) activity.findViewById(R.id.refreeno)).setText(c[2]);
            activity.findViewById(R.id.submitReferee).performClick();
            assertEquals(c[0] + "|" + c[1] + "|" + c[2], c[3], ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, activity.findViewById(R.id.progressBarRefree).getVisibility()); // nothing sent
        }
    }
}
