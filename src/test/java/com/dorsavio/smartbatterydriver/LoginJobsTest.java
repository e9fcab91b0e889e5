/*
 * Walks the sign-in screens against the in-process test server: SplashActivity routing by stored
 * prefs, LoginActivity by mobile number, OTPVerificationActivity with wrong, resent and admin
 * codes, UserRegister via the privacy screen, the language spinner, and logout from
 * URVehicleScanActivity. Each step clicks or types as a user would, then waits for the background
 * call's result, either a toast counted by toastAfter or the next activity read by startedClass or
 * Backend.follow. Codes come from the server's SMS log through lastSms, and results are checked in
 * BatterySharedPreference.
 */
package com.dorsavio.smartbatterydriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorsavio.smartbatterydriver.settings.BatterySharedPreference;
import com.dorsavio.smartbatterydriver.util.Utility;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 1-5 and 7: launch and route, log in, OTP, register, language, log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Sets the text directly; on the OTP screen typing alone starts the check, with no click.
     */
    static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * shown is the number of toasts before the expected one: toastAfter(2) in job2 waits for the
     * third toast, after the empty-number and too-short-number toasts.
     */
    static String toastAfter(int shown) {
        Backend.waitUntil(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Returns right after the click, before the server has answered.
     */
    static LoginActivity loginAs(String number) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.agent_code, number);
        login.findViewById(R.id.verify).performClick();
        return login;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a second call waits for the
     * following start.
     */
    static String startedClass(android.app.Activity from) {
        Backend.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void job1_launchRoutesAStoredLoginAndFetchesTokenAndTypes() {
        // The vehicle types live in a static field; clearing it lets the wait below see this
        // launch load them.
        Utility.vehicleTypeArray = null;
        BatterySharedPreference.setLoginStatus(true);
        BatterySharedPreference.setAdminmobilenumber("9000000002");
        BatterySharedPreference.setDriverRegistered(true);
        SplashActivity splash = SplashActivityTest.launchAnswering(PackageManager.PERMISSION_GRANTED);
        assertEquals(ChooseBatteryIdActivity.class.getName(), startedClass(splash));

        Backend.waitUntil(() -> Utility.vehicleTypeArray != null && !BatterySharedPreference.getFleetcode().isEmpty());
        assertTrue(BatterySharedPreference.getBatteryAuthTokenExp() > System.currentTimeMillis());
        assertEquals("eAuto", Utility.getVehicleTypeString(3));
        assertEquals("1", BatterySharedPreference.getRetailcode());
        assertEquals("2", BatterySharedPreference.getFleetcode());

        // Same stored login but no registered driver: the splash routes to the vehicle scan screen
        // instead.
        BatterySharedPreference.setDriverRegistered(false);
        splash = SplashActivityTest.launchAnswering(PackageManager.PERMISSION_GRANTED);
        assertEquals(URVehicleScanActivity.class.getName(), startedClass(splash));
    }

    @Test
    public void job2_loginByMobileNumber() {
        LoginActivity login = loginAs("");
        assertEquals(login.getString(R.string.PLZ_ENTER_MOBILE), ShadowToast.getTextOfLatestToast());
        // Nine digits is refused on the phone, before any request.
        type(login, R.id.agent_code, "900000000");
        login.findViewById(R.id.verify).performClick();
        assertEquals(login.getString(R.string.INVALID_MOBILE), ShadowToast.getTextOfLatestToast());
        type(login, R.id.agent_code, "9000000077");
        login.findViewById(R.id.verify).performClick();
        // An unknown number still gets an SMS and the OTP screen, but is stored as not registered.
        assertEquals(login.getString(R.string.USER_NOT_REG), toastAfter(2));
        Backend.follow(login, OTPVerificationActivity.class);
        assertFalse(BatterySharedPreference.getDriverRegistered());
        assertNotNull(backend.lastSms("9000000077"));

        // A known driver's details from the server's answer are written into the prefs.
        login = loginAs("9000000002");
        OTPVerificationActivity otp = Backend.follow(login, OTPVerificationActivity.class);
        assertEquals("9000000002", otp.getIntent().getStringExtra("mobilenumber"));
        assertNotNull(backend.lastSms("9000000002"));
        assertTrue(BatterySharedPreference.getDriverRegistered());
        assertEquals("Suresh Babu", BatterySharedPreference.getUsername());
        assertEquals("U-R-002", BatterySharedPreference.getUserId());
        assertEquals("Driver", BatterySharedPreference.getUserType());
        assertEquals("CUST-R-001", BatterySharedPreference.getCustomerCode());
        assertEquals("9000000002", BatterySharedPreference.getAdminmobilenumber());
        assertTrue(BatterySharedPreference.getSuryveyenabled());
    }

    @Test
    public void job3_wrongCodeThenResendThenTheNewCodeLogsIn() throws Exception {
        OTPVerificationActivity otp = Backend.follow(loginAs("9000000003"), OTPVerificationActivity.class);
        String first = backend.lastSms("9000000003");
        // Whichever of 1111 and 2222 differs from the sent code is typed, so the code is surely
        // wrong.
        type(otp, R.id.otp_code, first.equals("1111") ? "2222" : "1111");
        assertEquals("Invalid OTP", toastAfter(0));

        // Moves the main looper clock 60 seconds on, so anything the screen has delayed on it runs
        // before resend is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        otp.findViewById(R.id.resend_otp).performClick();
        assertEquals(otp.getString(R.string.OTP_SENT), toastAfter(1));
        type(otp, R.id.otp_code, backend.lastSms("9000000003"));
        Backend.follow(otp, ChooseBatteryIdActivity.class);
        assertTrue(BatterySharedPreference.getLoginStatus());
        // The survey questions are stored after the screen change; until then the stored value
        // reads as the text null.
        Backend.waitUntil(() -> !BatterySharedPreference.getQuestionDetail().equals("null"));
        assertEquals(5, new JSONArray(BatterySharedPreference.getQuestionDetail()).length());
    }

    @Test
    public void job4_registerANewDriverWithDriverAndAdminCodes() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.create_user).performClick();
        PrivacyActivity privacy = Backend.follow(login, PrivacyActivity.class);
        privacy.findViewById(R.id.acceptbtn).performClick();
        UserRegister register = Backend.follow(privacy, UserRegister.class);
        type(register, R.id.agent_name, "Kiran Rao #2");
        type(register, R.id.partner_code, "CUST-R-001");
        register.findViewById(R.id.verify).performClick();
        // The mobile number is checked before the name, so a missing number is reported even with
        // a name typed.
        assertEquals(register.getString(R.string.ENTER_MOBILE), ShadowToast.getTextOfLatestToast());
        type(register, R.id.agent_name, "");
        type(register, R.id.mobile_number, "9000000099");
        register.findViewById(R.id.verify).performClick();
        assertEquals(register.getString(R.string.ENTER_AGENT), ShadowToast.getTextOfLatestToast());
        type(register, R.id.agent_name, "Kiran Rao #2");
        register.findViewById(R.id.verify).performClick();

        OTPVerificationActivity otp = Backend.follow(register, OTPVerificationActivity.class);
        assertEquals(otp.getString(R.string.USER_AUTHORIZE), ((TextView) otp.findViewById(R.id.info)).getText().toString());
        type(otp, R.id.otp_code, backend.lastSms("9000000099"));
        // The driver's code alone leads to a second code, sent to the owner, and reveals the admin
        // code field.
        assertEquals(otp.getString(R.string.OTP_SENT), toastAfter(2));
        assertEquals(View.VISIBLE, otp.findViewById(R.id._admin_otp_code).getVisibility());
        type(otp, R.id._admin_otp_code, backend.lastSms("9000000001")); // the Retail owner's number
        Backend.follow(otp, LoginActivity.class);
        assertEquals("Driver Registered Successfully Please Login...", ShadowToast.getTextOfLatestToast());

        // Logging in with the new number shows the name and customer given at registration.
        Backend.follow(loginAs("9000000099"), OTPVerificationActivity.class);
        assertEquals("Kiran Rao #2", BatterySharedPreference.getUsername());
        assertEquals("CUST-R-001", BatterySharedPreference.getCustomerCode());
    }

    @Test
    public void job5_choosingHindiRelabelsTheLoginScreenAndStoresItsCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((Spinner) login.findViewById(R.id.language_spinner)).setSelection(2);
        // Spinner selection callbacks are posted to the main looper, so it is idled before the
        // labels are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("मोबाइल नंबर दर्ज करें", ((EditText) login.findViewById(R.id.agent_code)).getHint().toString());
        assertEquals("लॉग इन", ((Button) login.findViewById(R.id.verify)).getText().toString());
        assertEquals("नया उपयोगकर्ता", ((Button) login.findViewById(R.id.create_user)).getText().toString());
        assertEquals("या", ((TextView) login.findViewById(R.id.or)).getText().toString());
        // Other screens select their language spinner (LANG_ARRAY) at the stored code.
        String code = BatterySharedPreference.getAppLanguage();
        // The stored language is an index into LANG_ARRAY, kept as a string.
        assertEquals("Hindi", login.getResources().getStringArray(R.array.LANG_ARRAY)[Integer.parseInt(code)]);
    }

    @Test
    public void job7_logOutFromTheVehicleScanScreen() {
        BatterySharedPreference.setLoginStatus(true);
        BatterySharedPreference.setAdminmobilenumber("9000000077");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        URVehicleScanActivity scan = Robolectric.buildActivity(URVehicleScanActivity.class).setup().get();
        scan.findViewById(R.id.logout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(scan.getString(R.string.LOGOUT_CNF), shadowOf(dialog).getMessage().toString());
        // Confirming clears the login flag and the admin number and opens LoginActivity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        LoginActivity login = Backend.follow(scan, LoginActivity.class);
        assertFalse(BatterySharedPreference.getLoginStatus());
        assertEquals("", BatterySharedPreference.getAdminmobilenumber());
        assertEquals(login.getString(R.string.ENTER_MOBILE), ((EditText) login.findViewById(R.id.agent_code)).getHint().toString());
    }
}
