/*
 * Robolectric tests that drive MainActivity against the HTTP server held by the Backend rule and
 * check what it shows and what the server ends up holding. open seeds BatterySharedPreference the
 * way sign-in and vehicle choice would, calls Utility.GetLiveDatas, starts the activity and waits
 * for its loading dialog to close. Tests then read tabs, pager fragments, the drawer, dialogs and
 * toasts, and query the server with http to confirm what was saved. Preferences are cleared on
 * every open, every started controller is kept in started for teardown, and settle must run after
 * each UI action so that queued main-looper work has happened before anything is asserted.
 */
package com.dorsavio.smartbatterydriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorsavio.smartbatterydriver.ble.BleHomeFragment;
import com.dorsavio.smartbatterydriver.fragment.DCODriverFragment;
import com.dorsavio.smartbatterydriver.fragment.RefferelFragment;
import com.dorsavio.smartbatterydriver.fragment.SubscriptionHistoryFragment;
import com.dorsavio.smartbatterydriver.fragment.WalletBalanceFragment;
import com.dorsavio.smartbatterydriver.settings.BatterySharedPreference;
import com.dorsavio.smartbatterydriver.util.Utility;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import backend.PaidOrders;

/** Jobs 15-18: MainActivity's tabs, drawer and header; the dashboard page; the post-swap survey; the onboarding video. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    /**
     * As a JUnit rule it wraps each test, and http builds its URLs from the port of its server.
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * open compares the VIN only with R1: R1 gets make id "1", type eAuto and zone Z1, and any
     * other VIN gets make id "2", eLoaderL5-3D and Z2.
     */
    static final String R1 = "MD2A14AZ5PWA00001", R2 = "ME4PC3AX1PA000002"; // Bajaj eAuto, Piaggio eLoaderL5-3D
    /**
     * open reads these arrays by index: mobile number, username, user type, then a survey-enabled
     * flag parsed with Boolean.parseBoolean, so MANOJ has the survey on and RAVI has it off.
     */
    static final String[] RAVI = {"9000000001", "Ravi Kumar", "Owner", "false"}, MANOJ = {"9000000003", "Manoj Gowda", "Driver", "true"};
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @After
    public void closeActivities() {
        // Each activity left running is taken through pause, stop and destroy in that order, so
        // none outlives its test.
        for (ActivityController<MainActivity> c : started) c.pause().stop().destroy();
    }

    /**
     * Stores what a sign-in (LoginActivity, OTPVerificationActivity; null user = unregistered) and a vehicle
     * opening (SetVehicleIDTask and GetVehicleMakeTask of ChooseBatteryIdActivity / URVehicleScanActivity) store,
     * starts MainActivity as they do and waits for the driver-logon reply that closes its loading dialog.
     */
    private MainActivity open(String[] user, String number, String vin) throws Exception {
        // Granted on the application before setup, so the activity finds these permissions already
        // held when it is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // Cleared first because one test can call open several times, and values from the earlier
        // call must not carry into the next.
        BatterySharedPreference.clearPreference();
        BatterySharedPreference.setLoginStatus(true);
        // A null user means unregistered, with an empty username; in that case the caller's number
        // is used, and user type, customer code and survey questions are never set.
        BatterySharedPreference.setDriverRegistered(user != null);
        BatterySharedPreference.setUsername(user == null ? "" : user[1]);
        if (user != null) {
            number = user[0];
            BatterySharedPreference.setUserType(user[2]);
            BatterySharedPreference.setCustomerCode("CUST-R-001");
            // The questions are fetched from the server and stored before the activity starts,
            // because the survey dialog later reads them from storage.
            storeQuestions(new JSONObject(http("GET", "hashlog/GetSurveyQuestionList?userId=SMAdmin", null)).getJSONArray("results"));
            BatterySharedPreference.setSuryveyenabled(Boolean.parseBoolean(user[3]));
        }
        Utility.GetLiveDatas(); // sign-in: token, vehicle and customer types
        // GetLiveDatas fills preferences from server replies; this polls until the retail code is
        // non-empty, which is the sign that the reply has arrived.
        Backend.waitUntil(() -> !BatterySharedPreference.getRetailcode().isEmpty());
        BatterySharedPreference.setMobilenumber(number);
        BatterySharedPreference.setAdminmobilenumber(number);
        BatterySharedPreference.setVehicleId(vin);
        BatterySharedPreference.setVehicleVin(vin);
        // For example, open(MANOJ, null, R2) gives bajaj false, so make id "2", zone Z2 and type
        // eLoaderL5-3D.
        boolean bajaj = vin.equals(R1);
        BatterySharedPreference.setVehicleMakeId(bajaj ? "1" : "2");
        BatterySharedPreference.setVehicleMake(bajaj ? "Bajaj" : "Piaggio");
        BatterySharedPreference.setVehicleType(bajaj ? "eAuto" : "eLoaderL5-3D");
        BatterySharedPreference.setBatteryZone(bajaj ? "Z1" : "Z2");
        BatterySharedPreference.setCompanyId("CUST-R-001");
        BatterySharedPreference.setCustomerType(Utility.CUSTOMER_TYPE_RETAIL);
        // setup takes the activity through create, start and resume, with the isNeedToStart extra
        // set to true.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isNeedToStart", true)).setup();
        started.add(c);
        MainActivity a = c.get();
        // Also accepts a dialog that was never created, so a run that showed none does not wait
        // forever.
        Backend.waitUntil(() -> a.progressDialog == null || !a.progressDialog.isShowing());
        return a;
    }

    static void settle() {
        // Ten steps of 20 ms move the main looper 200 ms ahead, running posted and short-delayed
        // work in order.
        for (int i = 0; i < 10; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Each tab as "title:icon", a hidden one as "(title)". */
    static String tabs(MainActivity a) {
        TabLayout tabs = a.findViewById(R.id.tabs);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab t = tabs.getTabAt(i);
            // A tab whose view is not VISIBLE shows only its title in parentheses, with no icon,
            // as in "(Subscriptions)".
            s.append(i > 0 ? " " : "").append(t.view.getVisibility() != View.VISIBLE ? "(" + t.getText() + ")"
                    : t.getText() + ":" + a.getResources().getResourceEntryName(shadowOf(t.getIcon()).getCreatedFromResId()));
        }
        return s.toString();
    }

    static Fragment page(MainActivity a, int i) {
        ViewPager pager = a.findViewById(R.id.viewpager);
        // Relies on the tag format "android:switcher:<pager id>:<position>" that the pager adapter
        // gives its fragments; returns null if that page has not been built.
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Dialog video() {
        // Returns the first dialog that is showing and contains a videoview, or null if there is
        // none.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.videoview) != null) return d;
        return null;
    }

    /** A plain request to the backend stand-in. */
    String http(String method, String path, String body) throws Exception {
        // Every request goes to localhost on the port of the rule's server.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.server.getPort() + "/" + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // For codes of 400 and above, getInputStream throws, so the body is read from the error
        // stream instead.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    JSONObject surveyOnServer(String txnId) throws Exception {
        return new JSONObject(http("GET", "hashlog/GetSurveyResult?txnId=" + txnId, null)).getJSONObject("results");
    }

    /** A survey page: its questions in order, then the button that ends it. */
    static String surveyPage(AlertDialog d) {
        // Settled first so the list has laid out its rows; only rows that are attached as
        // children, meaning on screen, are read.
        settle();
        ListView rows = d.findViewById(R.id.feedback_qns);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // A row with its text50lay visible is a free-text question whose wording is in
            // qnstext2; every other row uses qnstext1.
            s.append(text(row, row.findViewById(R.id.text50lay).getVisibility() == View.VISIBLE ? R.id.qnstext2 : R.id.qnstext1)).append(" / ");
        }
        return s + (d.findViewById(R.id.avg_submit).getVisibility() == View.VISIBLE ? "Submit" : "Next");
    }

    // Job 15
    @Test
    public void ownerScreenShowsTabsHeaderDrawerPagesFooterLinkAndExitDialog() throws Exception {
        // An owner whose vehicle is R2, so every tab appears, including Wallet and Drivers.
        MainActivity a = open(RAVI, null, R2);

        assertEquals("Dashboard:dashboard_blue Stations:qis_grey Wallet:energy_grey Statement:payment_grey Drivers:graygroup"
                + " (Subscriptions) (Referral)", tabs(a));
        // The header shows the vehicle VIN in company_code, and for the second make it shows the
        // e_loader_medium image.
        assertEquals(R2, text(a.getWindow().getDecorView(), R.id.company_code));
        assertEquals(R.drawable.e_loader_medium, shadowOf(((ImageView) a.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        assertEquals("Version 6.21", text(a.getWindow().getDecorView(), R.id.versionNumber));

        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        drawer.openDrawer(a.findViewById(R.id.listview_layout), false);
        settle();
        ListView rows = a.findViewById(R.id.listview);
        // Drawer row 5 is Subscriptions, a page with no visible tab, so choosing it from the
        // drawer is the only way to reach it.
        assertEquals("Subscriptions", text(rows.getChildAt(5), R.id.text));
        rows.performItemClick(rows.getChildAt(5), 5, 0);
        settle();
        assertTrue(page(a, 5) instanceof SubscriptionHistoryFragment && page(a, 5).getUserVisibleHint());
        // With a hidden page selected, the Dashboard icon turns grey and no visible tab shows a
        // blue icon.
        assertEquals("Dashboard:dashboard_grey Stations:qis_grey Wallet:energy_grey Statement:payment_grey Drivers:graygroup"
                + " (Subscriptions) (Referral)", tabs(a));
        rows.performItemClick(rows.getChildAt(6), 6, 0);
        settle();
        assertTrue(page(a, 6) instanceof RefferelFragment && page(a, 6).getUserVisibleHint());

        a.findViewById(R.id.txtTerms).performClick();
        // The Terms link does not show a page inside the app; it starts an ACTION_VIEW intent for
        // the terms URL.
        Intent link = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://company.example/tou.html", link.getDataString());

        a.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        // Back shows a confirmation dialog instead of leaving; the negative button closes the
        // dialog and leaves the activity running.
        assertEquals(a.getString(R.string.EXIT_CONFIRM_APP), shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(exit.isShowing());
        assertFalse(a.isFinishing());
    }

    // Job 16
    @Test
    public void dashboardShowsVehicleAndBalanceAndRefreshesWhenItsPageIsSelected() throws Exception {
        MainActivity a = open(MANOJ, null, R2);
        View dash = page(a, 0).getView();
        // For a driver on R2, page 0 holds BleHomeFragment.
        assertTrue(page(a, 0) instanceof BleHomeFragment);
        TextView balance = dash.findViewById(R.id.ble_balance);
        // The balance arrives from the server after the screen has opened, so the test polls for
        // it. At 738.36 it is below the 1,000 minimum and is shown in red.
        Backend.waitUntil(() -> balance.getText().toString().equals("738.36 Credits"));
        assertEquals("1,000 Credits", text(dash, R.id.ble_minBalance));
        assertEquals(a.getColor(R.color.red), balance.getCurrentTextColor());
        assertEquals(R2, text(dash, R.id.ble_vehicle_vin));
        assertEquals(R.drawable.e_loader_medium, shadowOf(((ImageView) dash.findViewById(R.id.ble_vehicle_type)).getDrawable()).getCreatedFromResId());

        // Creates a 500-credit order on the server and marks it paid, without the screen being
        // told.
        http("POST", "hashlog/generate_checksum?vehicleId=" + R2 + "&source=app&userId=SMAdmin",
                "{\"ORDER_ID\":\"ORD-T16\",\"MID\":\"YOUR_PAYTM_STAGING_MID\",\"TXN_AMOUNT\":\"500\"}");
        PaidOrders.markPaid(backend.server, "ORD-T16");
        TabLayout tabs = a.findViewById(R.id.tabs);
        tabs.getTabAt(1).view.performClick();
        settle();
        // Moving to another page leaves the dashboard's balance as it was.
        assertEquals("738.36 Credits", balance.getText().toString());
        tabs.getTabAt(0).view.performClick();
        // Returning to page 0 fetches it again: 738.36 + 500 = 1,238.36, which is at least 1,000,
        // so the text turns to the connected color.
        Backend.waitUntil(() -> balance.getText().toString().equals("1,238.36 Credits"));
        assertEquals(a.getColor(R.color.connected), balance.getCurrentTextColor());
    }

    /** What OTPVerificationActivity stores from GetSurveyQuestionList at a registered sign-in. */
    static void storeQuestions(JSONArray questions) {
        // Kept both as a JSON string in preferences and in Utility's copy.
        BatterySharedPreference.setQuestionDetail(questions.toString());
        Utility.setSurveyQns(questions);
    }

    // Job 17
    @Test
    public void surveyRatedPageByPageIsSubmittedAndHeldByTheServer() throws Exception {
        MainActivity a = open(MANOJ, null, R2);
        // A survey-enabled driver gets a rating dialog after opening, naming the station and time
        // of the last swap.
        Backend.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(text(rating.getWindow().getDecorView(), R.id.msgid_info).startsWith("Your last swap was at station STN-MYS-001 on "));

        rating.findViewById(R.id.goodid).performClick();
        settle();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(rating.isShowing());
        // Choosing Good opens the first question page for rating 4, titled "Good(4)", and closes
        // the rating dialog.
        assertEquals("Good(4)", text(first.getWindow().getDecorView(), R.id.headerText));
        assertEquals("How long did you wait at the station? / How many minutes did the swap take? / Next", surveyPage(first));
        ListView rows = first.findViewById(R.id.feedback_qns);
        ((Spinner) rows.getChildAt(0).findViewById(R.id.spinner1)).setSelection(2);
        ((EditText) rows.getChildAt(1).findViewById(R.id.anstext1)).setText("7");
        settle();
        first.findViewById(R.id.avg_next).performClick();
        settle();

        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Any other comments? / Submit", surveyPage(second));
        ((EditText) ((ListView) second.findViewById(R.id.feedback_qns)).getChildAt(0).findViewById(R.id.anstext2)).setText("Quick swap");
        second.findViewById(R.id.avg_submit).performClick();
        // Waits for the FEEDBACK toast, which is shown once submission ends, before the server is
        // read.
        Backend.waitUntil(() -> a.getString(R.string.FEEDBACK).equals(ShadowToast.getTextOfLatestToast()));

        JSONObject held = surveyOnServer("SWP-0004");
        assertEquals("SUCCESS", held.getString("ratingStatus"));
        assertEquals(4, held.getInt("ratingId"));
        JSONArray answers = held.getJSONArray("responseList");
        assertEquals("15+ min 7 Quick swap", answers.getJSONObject(0).getString("Answer") + " "
                + answers.getJSONObject(1).getString("Answer") + " " + answers.getJSONObject(2).getString("Answer"));
        // After submission, GetSurveySwap for the vehicle returns a null results value, so no
        // survey is left pending.
        assertEquals("null", new JSONObject(http("GET", "hashlog/GetSurveySwap?userId=SMAdmin&vehicleId=" + R2, null)).get("results").toString());
    }

    @Test
    public void surveySkipIsRecordedSkippedWithoutThePopup() throws Exception {
        // R1's last swap is SWP-0002.
        MainActivity a = open(MANOJ, null, R1);
        Backend.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.skip_btn).performClick();
        // collectingFb turns false once the skip request has ended.
        Backend.waitUntil(() -> !a.collectingFb);
        JSONObject held = surveyOnServer("SWP-0002");
        // A skip is saved with status SKIPPED and ratingId 0, and no FEEDBACK toast is shown.
        assertEquals("SKIPPED 0", held.getString("ratingStatus") + " " + held.getInt("ratingId"));
        assertFalse(ShadowToast.showedToast(a.getString(R.string.FEEDBACK)));
    }

    // Job 18
    @Test
    public void onboardingVideoPlaysToItsEndIsReportedSeenAndSupportItemReplaysIt() throws Exception {
        MainActivity a = open(RAVI, null, R1);
        Dialog first = video();
        assertNotNull(first);
        // On first viewing the player has no controller, so the video cannot be skipped or
        // scrubbed.
        assertFalse(((PlayerView) first.findViewById(R.id.videoview)).getUseController());
        // Once playback ends, the dialog closes and the local seen flag is set; the server's logon
        // record is then checked for the same flag.
        Backend.waitUntil(() -> !first.isShowing() && BatterySharedPreference.getVideoSeen());
        JSONObject logon = new JSONObject(http("GET", "hashlog/GetDriverLogon?userId=SMAdmin&driverMobileNumber=9000000001"
                + "&driverRegistered=true&userName=Ravi%20Kumar&appName=Retail", null)).getJSONObject("results");
        assertTrue(logon.getBoolean("videoSeen"));

        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.support_id).isVisible());
        // The Support menu item plays the video again, this time with the controller turned on.
        menu.performIdentifierAction(R.id.support_id, 0);
        Dialog replay = video();
        assertNotNull(replay);
        assertTrue(((PlayerView) replay.findViewById(R.id.videoview)).getUseController());
    }

    // Rules: the page set per user type, make and registration (MyAdapter, Utility menus, setupTabIcons, onPageSelected)
    @Test
    public void pagesTabsAndIconsFollowUserTypeMakeAndRegistration() throws Exception {
        // Each call passes the index of the last visible tab. RAVI on R2 has five visible tabs, so
        // index 4 is Drivers, whose icon changes from graygroup to group when chosen.
        check(open(RAVI, null, R2), BleHomeFragment.class, 4,
                "Dashboard:dashboard_blue Stations:qis_grey Wallet:energy_grey Statement:payment_grey Drivers:graygroup (Subscriptions) (Referral)",
                "Dashboard:dashboard_grey Stations:qis_grey Wallet:energy_grey Statement:payment_grey Drivers:group (Subscriptions) (Referral)");
        // With R1 the Wallet tab is absent and page 0 holds WalletBalanceFragment instead of
        // BleHomeFragment.
        check(open(RAVI, null, R1), WalletBalanceFragment.class, 3,
                "Dashboard:dashboard_blue Stations:qis_grey Statement:payment_grey Drivers:graygroup (Subscriptions) (Referral)",
                "Dashboard:dashboard_grey Stations:qis_grey Statement:payment_grey Drivers:group (Subscriptions) (Referral)");
        // A driver has no Drivers tab, so Statement is the last tab and its icon turns to
        // payment_blue.
        check(open(MANOJ, null, R2), BleHomeFragment.class, 3,
                "Dashboard:dashboard_blue Stations:qis_grey Wallet:energy_grey Statement:payment_grey (Subscriptions) (Referral)",
                "Dashboard:dashboard_grey Stations:qis_grey Wallet:energy_grey Statement:payment_blue (Subscriptions) (Referral)");
        check(open(MANOJ, null, R1), WalletBalanceFragment.class, 2,
                "Dashboard:dashboard_blue Stations:qis_grey Statement:payment_grey (Subscriptions) (Referral)",
                "Dashboard:dashboard_grey Stations:qis_grey Statement:payment_blue (Subscriptions) (Referral)");
        // An unregistered user gets only Dashboard and Stations, with no hidden pages.
        check(open(null, "9000000099", R2), BleHomeFragment.class, 1,
                "Dashboard:dashboard_blue Stations:qis_grey", "Dashboard:dashboard_grey Stations:qis_blue");
        // This second open comes after check has already destroyed the activities from the earlier
        // opens.
        MainActivity bajajDriver = open(MANOJ, null, R1); // the Statement tab keeps its icon when Stations is chosen
        ((TabLayout) bajajDriver.findViewById(R.id.tabs)).getTabAt(1).view.performClick();
        settle();
        // Unlike choosing it as the last tab, choosing Stations leaves Statement at payment_grey.
        assertEquals("Dashboard:dashboard_grey Stations:qis_blue Statement:payment_grey (Subscriptions) (Referral)", tabs(bajajDriver));
    }

    /** The layout as opened, page 0's fragment, the drawer rows (one per page, same titles), then after tab `last` is chosen. */
    private void check(MainActivity a, Class<?> home, int last, String opened, String chosen) {
        settle();
        assertEquals(opened, tabs(a));
        assertEquals(home, page(a, 0).getClass());
        ListView rows = a.findViewById(R.id.listview);
        TabLayout tabs = a.findViewById(R.id.tabs);
        // The drawer has one row per tab, including the hidden ones, and each row's title matches
        // its tab.
        assertEquals(tabs.getTabCount(), rows.getAdapter().getCount());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // getView with a null convertView builds a fresh row for every position, even those
            // not on screen.
            assertEquals(tabs.getTabAt(i).getText().toString(), text(rows.getAdapter().getView(i, null, rows), R.id.text));
        }
        tabs.getTabAt(last).view.performClick();
        settle();
        assertEquals(chosen, tabs(a));
        // The test waits until the driver list's progress view is no longer visible, so its
        // request ends before the activity is destroyed.
        if (page(a, last) instanceof DCODriverFragment) { // its list request ends before the screen closes
            View loading = page(a, last).getView().findViewById(R.id.progressdriver);
            Backend.waitUntil(() -> loading.getVisibility() != View.VISIBLE);
        }
        // Index 0 is this activity, because each check call takes the one open started just before
        // it and the earlier ones have already been removed.
        started.remove(0).pause().stop().destroy();
    }

    // Rules: the survey's pages per level (GetMessageDisplay, GetLevelQn, SortList)
    @Test
    public void surveyPagesGoByAscendingLevelSortedBySequenceAtMostFourWithText50Alone() throws Exception {
        MainActivity a = open(RAVI, null, R1);
        JSONArray mixed = new JSONArray();
        // Pairs of {levelId, sequence}, deliberately unordered. Level 1 has five questions, level
        // 2 has one, and level 3 has a NUMBER at sequence 1 and the single TEXT_50 at sequence 2.
        int[][] levelSeq = {{3, 1}, {1, 3}, {3, 2}, {1, 1}, {1, 5}, {1, 2}, {1, 4}, {2, 1}};
        for (int[] ls : levelSeq) {
            mixed.put(new JSONObject().put("levelId", ls[0]).put("sequence", ls[1])
                    .put("type", ls[0] == 3 && ls[1] == 2 ? "TEXT_50" : "NUMBER").put("questionEnglish", "L" + ls[0] + "S" + ls[1]));
        }
        // Belongs to rating 2, so it must not appear when rating 4 is shown.
        JSONObject other = new JSONObject("{'levelId':1,'sequence':1,'type':'NUMBER','questionEnglish':'other'}");
        storeQuestions(new JSONArray()
                .put(new JSONObject().put("ratingId", 2).put("ratingLabelEnglish", "Poor").put("questionMasters", new JSONArray().put(other)))
                .put(new JSONObject().put("ratingId", 4).put("ratingLabelEnglish", "Good").put("questionMasters", mixed)));

        // Called directly, opening the survey for rating 4 in English without going through the
        // rating dialog.
        a.GetMessageDisplay(4, "English");
        AlertDialog page = ShadowAlertDialog.getLatestAlertDialog();
        // Level 1 is sorted by sequence and stops at four questions, so L1S5 is never shown.
        assertEquals("L1S1 / L1S2 / L1S3 / L1S4 / Next", surveyPage(page));
        page.findViewById(R.id.avg_next).performClick();
        settle();
        page = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("L2S1 / Next", surveyPage(page));
        page.findViewById(R.id.avg_next).performClick();
        settle();
        // On level 3 only the TEXT_50 question is shown and L3S1 is left out; being the last
        // level, its page ends with Submit.
        assertEquals("L3S2 / Submit", surveyPage(ShadowAlertDialog.getLatestAlertDialog()));
    }

    // Rules: a survey row drawn again, after a scroll or in place, shows and keeps its own question's answer (SuveyQnsListAdapter)
    @Test
    public void surveyRowsDrawnAgainShowAndKeepEachQuestionsOwnAnswer() throws Exception {
        MainActivity a = open(MANOJ, null, R2);
        Backend.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The added line breaks make each row taller than half the list, so only two rows fit on
        // screen.
        String lines = "\nat the station\nwhere you swapped\nthe battery?"; // rows taller than half the list
        storeQuestions(new JSONArray().put(new JSONObject().put("ratingId", 4).put("ratingLabelEnglish", "Good").put("questionMasters", new JSONArray()
                .put(new JSONObject().put("levelId", 1).put("sequence", 1).put("type", "NUMBER").put("defaultValues", "1").put("questionEnglish", "Q1" + lines))
                .put(new JSONObject().put("levelId", 1).put("sequence", 2).put("type", "NUMBER").put("defaultValues", "2").put("questionEnglish", "Q2" + lines))
                .put(new JSONObject().put("levelId", 1).put("sequence", 3).put("type", "LIST").put("values", "A/B/C").put("questionEnglish", "Q3" + lines))
                .put(new JSONObject().put("levelId", 1).put("sequence", 4).put("type", "NUMBER").put("defaultValues", "3").put("questionEnglish", "Q4" + lines))
                .put(new JSONObject().put("levelId", 2).put("sequence", 1).put("type", "TEXT_50").put("questionEnglish", "Q5")))));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.goodid).performClick();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        settle();
        ListView rows = first.findViewById(R.id.feedback_qns);
        // Only positions 0 and 1 are on screen, so scrolling forces rows to be reused.
        assertEquals(1, rows.getLastVisiblePosition());

        ((EditText) row(rows, 0).findViewById(R.id.anstext1)).setText("7");
        // Q4's row must show its own default value "3", not the "7" typed into the row it reuses.
        scrollTo(rows, 3); // Q1's row, scrolled away, is drawn again for Q4
        assertEquals("3", text(row(rows, 3), R.id.anstext1));
        ((Spinner) row(rows, 2).findViewById(R.id.spinner1)).setSelection(2);
        ((EditText) row(rows, 3).findViewById(R.id.anstext1)).setText("8");
        ((EditText) row(rows, 1).findViewById(R.id.anstext1)).setText("8"); // the value just given to Q4
        settle();
        scrollTo(rows, 0);
        assertEquals("7", text(row(rows, 0), R.id.anstext1));
        assertEquals("8", text(row(rows, 1), R.id.anstext1));
        scrollTo(rows, 3);
        assertEquals("C", ((Spinner) row(rows, 2).findViewById(R.id.spinner1)).getSelectedItem());
        first.findViewById(R.id.avg_next).performClick();
        settle();

        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        ListView comment = second.findViewById(R.id.feedback_qns);
        ((EditText) row(comment, 0).findViewById(R.id.anstext2)).setText("Quick swap");
        ((BaseAdapter) comment.getAdapter()).notifyDataSetChanged(); // the row drawn again in place
        settle();
        assertEquals("Quick swap", text(row(comment, 0), R.id.anstext2));
        second.findViewById(R.id.avg_submit).performClick();
        Backend.waitUntil(() -> a.getString(R.string.FEEDBACK).equals(ShadowToast.getTextOfLatestToast()));

        JSONArray answers = surveyOnServer("SWP-0004").getJSONArray("responseList");
        StringBuilder held = new StringBuilder();
        // Five answers joined by spaces with no trailing space, since only indexes 0 to 3 add one.
        for (int i = 0; i < answers.length(); i++) held.append(answers.getJSONObject(i).getString("Answer")).append(i < 4 ? " " : "");
        assertEquals("7 8 C 8 Quick swap", held.toString());
    }

    /** Scrolls the list a little at a time, as a finger does, until that row is on screen. */
    static void scrollTo(ListView rows, int position) {
        // Moves 50 pixels per step, up if the row is above the window and down otherwise, and
        // gives up after 20 steps.
        for (int i = 0; i < 20 && (position < rows.getFirstVisiblePosition() || position > rows.getLastVisiblePosition()); i++) {
            rows.scrollListBy(position < rows.getFirstVisiblePosition() ? -50 : 50);
            settle();
        }
    }

    static View row(ListView rows, int position) {
        // Child views are indexed from the first visible position, so the result is null when that
        // row is off screen.
        return rows.getChildAt(position - rows.getFirstVisiblePosition());
    }

    // Rules: the video is forced only while unseen and within 30 days of the first login (GetDriverLogonTask)
    @Test
    public void videoIsForcedOnlyWhileUnseenWithinThirtyDaysOfFirstLogin() throws Exception {
        // MANOJ's logon record on the server already has the video as seen, so opening shows none.
        MainActivity a = open(MANOJ, null, R2); // seen on the server
        assertNull(video());
        // 30 × 24 + 2 = 722 hours is just past 30 days, so an unseen video is still not forced; at
        // 718 hours it is.
        a.new GetDriverLogonTask().onPostExecute(logon(30 * 24 + 2));
        assertNull(video());
        a.new GetDriverLogonTask().onPostExecute(logon(30 * 24 - 2));
        assertNotNull(video());
    }

    /** A GetDriverLogon reply: video unseen, first login that many hours ago. */
    static JSONObject logon(int hoursAgo) throws Exception {
        // The long literal keeps the product from overflowing: 722 × 3,600,000 = 2,599,200,000,
        // which is above Integer.MAX_VALUE. The time is formatted to the minute.
        String first = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - hoursAgo * 3_600_000L));
        return new JSONObject().put("status", 200).put("results", new JSONObject().put("videoSeen", false).put("firstLoginTime", first));
    }
}
