/*
 * Robolectric tests for the wallet jobs: the balance page, recharge and its confirmation, the
 * statement and subscription history with their date ranges and PDFs, buying a subscription plan,
 * and when the pages listen for broadcasts. Each test stores an opened vehicle through
 * openVehicle, then hosts one page in a plain AppCompatActivity with show and reads that host's
 * views. The wallet statics are emptied before and after each test. External storage points at one
 * temporary directory for the whole run, and each test leaves it empty. Some tests resume the
 * saved controller to bring the balance page back after a purchase, and check that the balance has
 * changed.
 */
package com.dorsavio.smartbatterydriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dorsavio.smartbatterydriver.fragment.SubscriptionHistoryFragment;
import com.dorsavio.smartbatterydriver.fragment.WalletBalanceFragment;
import com.dorsavio.smartbatterydriver.fragment.WalletStatementFragment;
import com.dorsavio.smartbatterydriver.settings.BatterySharedPreference;
import com.dorsavio.smartbatterydriver.util.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.Comparator;
import java.util.stream.Stream;

import backend.PaidOrders;

/** Jobs 19-23: wallet balance, recharge, statement, subscription history, subscription plans. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    /**
     * Retail R1 has a balance above the minimum, retail R2 one below it, and F1 is a fleet
     * vehicle.
     */
    static final String R1 = "MD2A14AZ5PWA00001", R2 = "ME4PC3AX1PA000002", F1 = "MD2F10AZ1PWF00001";

    @Rule
    public Backend backend = new Backend();

    /**
     * Replaced on every show call; pausing and resuming it stands in for returning to the page.
     */
    ActivityController<AppCompatActivity> controller;
    AppCompatActivity host;

    static Path sdcard;

    @Before
    public void freshProcess() throws Exception {
        Utility.walletBalance = null; // statics start empty in a new app process
        Utility.paytmTransactionResult = null;
        // A device's layout: Downloads inside the external storage root that the FileProvider maps
        // (one root per run: FileProvider caches it).
        if (sdcard == null) {
            sdcard = Files.createTempDirectory("sdcard");
        }
        // Made again each time because cleanUp deletes the directory itself, along with its
        // contents.
        Files.createDirectories(sdcard);
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
    }

    @After
    public void cleanUp() throws Exception {
        Utility.walletBalance = null;
        Utility.paytmTransactionResult = null;
        try (Stream<Path> files = Files.walk(sdcard)) {
            // Files.walk lists a directory before its contents; reverse order deletes the files
            // first, so each directory is empty when its turn comes.
            files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
    }

    /**
     * The owner has opened a vehicle (the preferences login and ChooseBatteryIdActivity store) and
     * allowed MainActivity's permission prompt (storage among them).
     */
    static void openVehicle(String vin, String make, String type, int customerType) {
        BatterySharedPreference.setLoginStatus(true);
        BatterySharedPreference.setDriverRegistered(true);
        BatterySharedPreference.setUserType("Owner");
        BatterySharedPreference.setVehicleId(vin);
        BatterySharedPreference.setVehicleVin(vin);
        BatterySharedPreference.setVehicleMake(make);
        BatterySharedPreference.setVehicleType(type);
        BatterySharedPreference.setCustomerType(customerType);
        // Only storage is granted, which the PDF downloads need.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Hosts one of MainActivity's pages as its pager does: added to a running activity, which then
     * resumes it (the pages find their views through getActivity()). A plain host keeps the map page,
     * which MainActivity's pager creates beside these, out of these jobs.
     */
    <T extends Fragment> T show(T page) {
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        host = controller.get();
        // commitNow runs the page's lifecycle at once, so its views can be looked up from host
        // when show returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    void waitForBalance() {
        // The balance reads "... Credits" only after the fetch has filled it.
        Backend.waitUntil(() -> text(host, R.id.balance).endsWith("Credits"));
    }

    /** Taps the date field and picks the day `daysAgo` before today in its DatePickerDialog. */
    static void pick(View field, int daysAgo) {
        field.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // A negative offset moves back across month and year boundaries; Calendar months and the
        // dialog's months both count from 0, so they pass through unchanged.
        day.add(Calendar.DAY_OF_YEAR, -daysAgo);
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date-set callback so the field holds the new date before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps reload and waits for the list to be replaced. */
    static void reload(Activity a, int reloadId, ListView list) {
        Object before = list.getAdapter();
        a.findViewById(reloadId).performClick();
        // Waits on the adapter object itself changing, so a reload that returns the same rows
        // still counts.
        Backend.waitUntil(() -> list.getAdapter() != before);
    }

    /** The PDF handed to a viewer: a VIEW intent on the FileProvider URI of Downloads/<name>, and that file. */
    void assertPdfOpened(String name) throws Exception {
        Backend.waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent view = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.dorsavio.smartbatterydriver.provider/downloads/" + name, view.getData().toString());
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        // ISO-8859-1 maps each byte to one character, so any file can be read this way and its
        // first four bytes compared with "%PDF".
        assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("%PDF"));
    }

    // Job 19
    @Test
    public void walletPageShowsBalanceMinimumAndDueInRedBelowTheMinimum() {
        openVehicle(R2, "Piaggio", "eLoaderL5-3D", Utility.CUSTOMER_TYPE_RETAIL);
        show(new WalletBalanceFragment());
        waitForBalance();

        assertEquals(R2, text(host, R.id.vehicle_vin));
        // 1,000 minus 738.36 leaves 261.64 due, and both the balance and the due amount turn red.
        assertEquals("738.36 Credits", text(host, R.id.balance));
        assertEquals("1,000 Credits", text(host, R.id.minBalance));
        assertEquals("261.64 Credits", text(host, R.id.minDue));
        assertEquals(View.VISIBLE, host.findViewById(R.id.minDue).getVisibility());
        int red = host.getResources().getColor(R.color.red);
        assertEquals(red, ((TextView) host.findViewById(R.id.balance)).getCurrentTextColor());
        assertEquals(red, ((TextView) host.findViewById(R.id.minDue)).getCurrentTextColor());
        assertEquals(View.VISIBLE, host.findViewById(R.id.loadWallet).getVisibility());
    }

    @Test
    public void balanceAboveTheMinimumIsNotRedAndAFleetVehicleShowsNA() {
        openVehicle(R1, "Bajaj", "eAuto", Utility.CUSTOMER_TYPE_RETAIL);
        show(new WalletBalanceFragment());
        waitForBalance();
        assertEquals("1,204.36 Credits", text(host, R.id.balance));
        assertEquals(host.getResources().getColor(R.color.connected), ((TextView) host.findViewById(R.id.balance)).getCurrentTextColor());
        // 1,204.36 is above the 1,000 minimum, so no due amount is shown.
        assertEquals(View.INVISIBLE, host.findViewById(R.id.minDue).getVisibility());

        openVehicle(F1, "Bajaj", "eRickshaw", Utility.CUSTOMER_TYPE_FLEET);
        show(new WalletBalanceFragment());
        // No waitForBalance here: a fleet vehicle shows "NA", never "Credits", and cannot load its
        // wallet.
        assertEquals("NA", text(host, R.id.balance));
        assertEquals("NA", text(host, R.id.minBalance));
        assertEquals("NA", text(host, R.id.minDue));
        assertEquals(View.GONE, host.findViewById(R.id.loadWallet).getVisibility());
    }

    PaytmRechargeActivity openRecharge() {
        openVehicle(R1, "Bajaj", "eAuto", Utility.CUSTOMER_TYPE_RETAIL);
        show(new WalletBalanceFragment());
        waitForBalance();
        host.findViewById(R.id.loadWallet).performClick();
        // The load-wallet button must have started the recharge screen.
        return Backend.follow(host, PaytmRechargeActivity.class);
    }

    static void pay(PaytmRechargeActivity recharge, String amount) {
        ((TextView) recharge.findViewById(R.id.amount)).setText(amount);
        recharge.findViewById(R.id.loadWalletProceed).performClick();
    }

    // Job 20
    @Test
    public void rechargeGoesThroughPaytmAndShowsTheUnpaidTransactionAsFailed() {
        PaytmRechargeActivity recharge = openRecharge();
        assertEquals(R1, text(recharge, R.id.vehicle_vin));

        // Zero and a fractional amount are both refused, and nothing is started.
        pay(recharge, "0");
        assertEquals(recharge.getString(R.string.VALID_AMOUNT), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(recharge).getNextStartedActivity());
        // Cleared so the next check cannot pass on the earlier toast.
        ShadowToast.reset();
        pay(recharge, "12.5");
        assertEquals(recharge.getString(R.string.VALID_AMOUNT), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(recharge).getNextStartedActivity());

        pay(recharge, "100");
        PaytmConfirmationActivity confirmation = Backend.follow(recharge, PaytmConfirmationActivity.class);
        assertTrue(recharge.isFinishing());
        // The order is never paid, so the confirmation shows the failure, with the amount written
        // as "100.00".
        assertEquals("TXN_FAILURE", text(confirmation, R.id.txn_status));
        assertEquals("Payment not completed", text(confirmation, R.id.gateway_name));
        assertEquals("100.00", text(confirmation, R.id.txn_amount));
        assertEquals(confirmation.getString(R.string.TXN_FAILED), text(confirmation, R.id.labelTransaction));
    }

    @Test
    public void aPaidOrderShowsSuccessAndTheWalletIsCredited() throws Exception {
        PaytmRechargeActivity recharge = openRecharge();
        pay(recharge, "100");
        // generate_checksum runs on its own thread; once the server holds the order, the test pays
        // it (test code only) before the app's verify_checksum, which waits for the main looper.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try {
                // An IllegalArgumentException means the server does not hold the order yet;
                // retries every 20 ms fail the test after 20 s.
                PaidOrders.markPaid(backend.server, recharge.ORDER_ID);
                break;
            } catch (IllegalArgumentException notYet) {
                assertTrue(System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        }
        PaytmConfirmationActivity confirmation = Backend.follow(recharge, PaytmConfirmationActivity.class);
        assertEquals("TXN_SUCCESS", text(confirmation, R.id.txn_status));
        assertEquals(confirmation.getString(R.string.TXN_SUCCESS), text(confirmation, R.id.labelTransaction));

        controller.pause().resume(); // back on the wallet page
        // 1,204.36 plus the 100 paid gives 1,304.36.
        Backend.waitUntil(() -> text(host, R.id.balance).equals("1,304.36 Credits"));
    }

    @Test
    public void aFailedChecksumRequestLeavesTheAmountAndProceedForAnotherTry() {
        PaytmRechargeActivity recharge = openRecharge();
        backend.server.stop(); // the server cannot be reached
        pay(recharge, "100");
        // Waits for this exact text, since a later toast could replace an earlier one.
        Backend.waitUntil(() -> recharge.getString(R.string.CONNECT_ERROR).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the amount field and button are enabled again, so the user can retry.
        assertTrue(recharge.findViewById(R.id.amount).isEnabled());
        assertTrue(recharge.findViewById(R.id.loadWalletProceed).isEnabled());
        assertNull(shadowOf(recharge).getNextStartedActivity());
    }

    ListView statement() {
        openVehicle(R1, "Bajaj", "eAuto", Utility.CUSTOMER_TYPE_RETAIL);
        show(new WalletStatementFragment());
        ListView list = host.findViewById(R.id.listView_trans);
        // The statement loads the current week without a reload.
        Backend.waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    // Job 21
    @Test
    public void statementShowsTheWeekThenPickedDatesAndARowOpensItsPdf() throws Exception {
        ListView list = statement();

        // The default week has five rows, the oldest being the 1,000 credit recharge.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Opening balance : 647.18", text(host, R.id.opening_balance));
        assertEquals("Closing balance : 1,204.36", text(host, R.id.closing_balance));
        assertEquals("Battery swap at STN-BLR-002", rowText(list, 0, R.id.account_code));
        assertEquals("DR", rowText(list, 0, R.id.amount_symbol));
        assertEquals("Wallet recharge via Paytm", rowText(list, 4, R.id.account_code));
        assertEquals("1,000", rowText(list, 4, R.id.amount));
        assertEquals("CR", rowText(list, 4, R.id.amount_symbol));

        pick(host.findViewById(R.id.etxt_fromdate), 2);
        // A start date two days back leaves three rows, and the opening balance moves to that
        // start date.
        reload(host, R.id.reloadstmt, list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Opening balance : 1,602.18", text(host, R.id.opening_balance));

        // Row 0 of the reloaded list is a transaction, so it opens a receipt rather than an
        // invoice.
        list.performItemClick(null, 0, 0);
        assertPdfOpened("Receipt_TXN-0004.pdf");
    }

    ListView history() {
        openVehicle(R1, "Bajaj", "eAuto", Utility.CUSTOMER_TYPE_RETAIL);
        show(new SubscriptionHistoryFragment());
        // There is no wait: the history list has no adapter until a reload fills it.
        return host.findViewById(R.id.slistView_trans);
    }

    // Job 22
    @Test
    public void subscriptionHistoryListsTheMonthAndARowOpensItsInvoice() throws Exception {
        ListView list = history();
        // The reload fills the list with the current month's subscriptions, the newest first.
        reload(host, R.id.sreloadstmt, list);

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("SUB-0002", rowText(list, 0, R.id.sub_id));
        assertEquals("ACTIVE", rowText(list, 0, R.id.subsstatus));
        assertEquals("SUB-0001", rowText(list, 1, R.id.sub_id));
        assertEquals("EXPIRED", rowText(list, 1, R.id.subsstatus));

        list.performItemClick(null, 1, 0);
        assertPdfOpened("Invoice_SUB-0001.pdf");
    }

    // Job 23
    @Test
    public void plansForTheZoneAndTypeShortByDialogAndAnAffordablePlanIsBought() {
        openVehicle(R1, "Bajaj", "eAuto", Utility.CUSTOMER_TYPE_RETAIL);
        show(new WalletBalanceFragment());
        waitForBalance();
        // The wallet page has already loaded 1,204.36, and the plan prices below are compared
        // against that balance.
        SubscriptionActivity plans = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        ListView list = plans.findViewById(R.id.subscriptionplanlist);
        Backend.waitUntil(() -> list.getAdapter() != null);

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("eAuto Weekly", rowText(list, 0, R.id.sub_name));
        assertEquals("353", rowText(list, 0, R.id.totalAmount)); // 299 + 9% CGST + 9% SGST
        assertEquals("Zone : Bengaluru", rowText(list, 0, R.id.vehicleZone));
        assertEquals("eAuto Monthly", rowText(list, 1, R.id.sub_name));
        // 2499 plus 18% is 2948.82, shown rounded as 2949.
        assertEquals("2949", rowText(list, 1, R.id.totalAmount));

        list.performItemClick(null, 1, 0); // 2499 > 1204
        AlertDialog shortBy = ShadowAlertDialog.getLatestAlertDialog();
        // 2948.82 minus 1204.36 is 1744.46, shown as 1744.
        assertEquals("Vehicle wallet is short by 1744, please choose a different plan", // 2948.82 - 1204.36
                shadowOf(shortBy).getMessage().toString());
        shortBy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        list.performItemClick(null, 0, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your wallet will be debited by 353 and the plan is valid for 7 days",
                shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the confirmed purchase has closed the screen before the toast is checked.
        Backend.waitUntil(plans::isFinishing);
        assertEquals(plans.getString(R.string.vehicle_subscribed), ShadowToast.getTextOfLatestToast());

        controller.pause().resume(); // back on the wallet page: 1204.36 - 352.82
        Backend.waitUntil(() -> text(host, R.id.balance).equals("851.54 Credits"));
    }

    // Rules: the 7-day statement window, the 30-day history window, reversed ranges
    @Test
    public void dateRangesOverTheLimitOrReversedAreRefused() {
        ListView statement = statement();
        Object shown = statement.getAdapter();
        // Eight days back exceeds the 7-day window, so the reload is refused and the list keeps
        // its adapter.
        pick(host.findViewById(R.id.etxt_fromdate), 8);
        host.findViewById(R.id.reloadstmt).performClick();
        assertEquals(host.getString(R.string.QUERY_WINDOW_MSG), ShadowToast.getTextOfLatestToast());
        pick(host.findViewById(R.id.etxt_fromdate), 0);
        // From today to yesterday is a reversed range.
        pick(host.findViewById(R.id.etxt_todate), 1);
        host.findViewById(R.id.reloadstmt).performClick();
        assertEquals(host.getString(R.string.DATE_ERROR), ShadowToast.getTextOfLatestToast());
        assertEquals(shown, statement.getAdapter());

        // show replaces host, so the lookups below reach the history page.
        ListView history = history();
        // Thirty-one days back exceeds the 30-day window; the history never gets an adapter.
        pick(host.findViewById(R.id.stxt_fromdate), 31);
        host.findViewById(R.id.sreloadstmt).performClick();
        assertEquals(host.getString(R.string.day_validation), ShadowToast.getTextOfLatestToast());
        pick(host.findViewById(R.id.stxt_fromdate), 0);
        pick(host.findViewById(R.id.stxt_todate), 1);
        host.findViewById(R.id.sreloadstmt).performClick();
        assertEquals(host.getString(R.string.DATE_ERROR), ShadowToast.getTextOfLatestToast());
        assertNull(history.getAdapter());
    }

    /** How many receivers the app holds for a broadcast action. */
    static int listening(String action) {
        // Counts the receivers registered on the application that match a bare intent with this
        // action.
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(action)).size();
    }

    // Rules: a money page listens for the language broadcast only while its view lives (MainActivity's pager drops a
    // page's view when it is out of reach, makes it again on return, and removes the page when the screen closes)
    @Test
    public void aPagesLanguageReceiverGoesWithItsView() {
        openVehicle(R1, "Bajaj", "eAuto", Utility.CUSTOMER_TYPE_RETAIL);
        Fragment[] pages = {new WalletBalanceFragment(), new WalletStatementFragment(), new SubscriptionHistoryFragment()};
        // The statement and history pages both listen for the same action.
        String[] actions = {"notify_tab3", "notify_tab4", "notify_tab4"};
        for (int i = 0; i < pages.length; i++) {
            show(pages[i]);
            // Runs posted work so that the receiver is registered before it is counted.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, listening(actions[i]));
            // Detaching destroys the page's view, and its receiver must go with it; attaching
            // again makes a new view and registers exactly one receiver.
            host.getSupportFragmentManager().beginTransaction().detach(pages[i]).commitNow();
            assertEquals(0, listening(actions[i]));
            host.getSupportFragmentManager().beginTransaction().attach(pages[i]).commitNow();
            assertEquals(1, listening(actions[i]));
            host.getSupportFragmentManager().beginTransaction().remove(pages[i]).commitNow();
            assertEquals(0, listening(actions[i]));
        }
    }

    // Rules: which document a statement row opens
    @Test
    public void statementRowsOpenInvoiceForSubscriptionChargesAndNothingForFreeSwaps() throws Exception {
        ListView list = statement();

        assertEquals("Battery swap under subscription", rowText(list, 1, R.id.account_code));
        list.performItemClick(null, 1, 0);
        // A swap covered by a subscription has no document, so no download starts and the progress
        // bar stays hidden.
        assertEquals(View.GONE, host.findViewById(R.id.progressBarwalletStmt).getVisibility());

        assertEquals("Subscription eAuto Weekly", rowText(list, 2, R.id.account_code));
        list.performItemClick(null, 2, 0);
        // A subscription charge opens that subscription's invoice rather than a receipt.
        assertPdfOpened("Invoice_SUB-0002.pdf");
    }
}
