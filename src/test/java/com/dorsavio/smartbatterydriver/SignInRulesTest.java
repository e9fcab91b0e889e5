/*
 * Drives the sign-in callbacks with canned replies and checks the toast, the stored login flag and
 * the next started activity that each one produces. The OTP and lookup tests call onPostExecute on
 * new inner task instances, so their replies never touch the network. The connection test stops
 * the Backend rule's server, so real requests fail. The last test seeds stored login state before
 * the splash runs, then checks where the splash routes and what it resets. Helpers come from
 * LoginJobsTest and SplashActivityTest.
 */
package com.dorsavio.smartbatterydriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.dorsavio.smartbatterydriver.settings.BatterySharedPreference;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules under jobs 1-4: OTP and Signin reply parsing, routing by stored state. */
@RunWith(RobolectricTestRunner.class)
public class SignInRulesTest {

    /**
     * Backend is a JUnit rule: one test stops its server, and another reads lastSms to confirm an
     * OTP send for a number.
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * Builds a fully set-up OTP screen with the mobile number extra; the number matches the second
     * field of every canned reply below.
     */
    private static OTPVerificationActivity otpScreen() {
        Intent intent = new Intent().putExtra("mobilenumber", "9000000077");
        return Robolectric.buildActivity(OTPVerificationActivity.class, intent).setup().get();
    }

    @Test
    public void verifyReplyTakesTheTrimmedFirstFieldAndTheLastMessageField() {
        OTPVerificationActivity otp = otpScreen();
        // A pipe-separated reply whose first field is not success toasts its last field as the
        // message.
        otp.new verifyOTP().onPostExecute("failure|9000000077|OTP expired");
        assertEquals("OTP expired", ShadowToast.getTextOfLatestToast());
        // A two-field success reply has no message field, so the toast is empty.
        otp.new verifyOTP().onPostExecute("success|9000000077");
        assertEquals("", ShadowToast.getTextOfLatestToast());
        // A null reply toasts the connection error string.
        otp.new verifyOTP().onPostExecute(null);
        assertEquals(otp.getString(R.string.CONNECT_ERROR), ShadowToast.getTextOfLatestToast());
        // None of the three replies above set the login flag or started a screen.
        assertFalse(BatterySharedPreference.getLoginStatus());
        assertNull(shadowOf(otp).getNextStartedActivity());

        // Unregistered: logged in, on to the vehicle scan screen, no survey questions fetched.
        otp.new verifyOTP().onPostExecute(" success |9000000077|en|OTP verified");
        // The spaces around the first field are trimmed, so this reply counts as success and sets
        // the login flag.
        assertTrue(BatterySharedPreference.getLoginStatus());
        assertEquals(URVehicleScanActivity.class.getName(), LoginJobsTest.startedClass(otp));
        // The question detail reads back as the literal text null, not as an empty value.
        assertEquals("null", BatterySharedPreference.getQuestionDetail());
    }

    @Test
    public void generateRepliesShowTheReasonField() {
        // On the OTP screen, a four-field failure reply toasts its fourth field.
        otpScreen().new GenerateOTP().onPostExecute("failure|9000000077|en|Invalid mobile number");
        assertEquals("Invalid mobile number", ShadowToast.getTextOfLatestToast());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login screen's task accepts both a three-field and a four-field reply, and toasts
        // the last field of each.
        login.new GenerateOTP().onPostExecute("failure|9000000077|Too many requests");
        assertEquals("Too many requests", ShadowToast.getTextOfLatestToast());
        login.new GenerateOTP().onPostExecute("failure|9000000077|en|Invalid mobile number");
        assertEquals("Invalid mobile number", ShadowToast.getTextOfLatestToast());
        login.new GenerateOTP().onPostExecute(null);
        assertEquals(login.getString(R.string.CONNECT_ERROR), ShadowToast.getTextOfLatestToast());
        // None of these replies opens another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signinLookupSendsAnOtpOnlyForAKnownOrUnregisteredNumber() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The number is set directly so the lookup handler has a number to send the OTP to;
        // lastSms checks that number below.
        login.userMobileNumber = "9000000077";
        // A 403 status toasts the reply's reason and goes no further.
        login.new GetUserqurt1Task().onPostExecute(new JSONObject("{\"status\":403,\"reason\":\"User blocked\"}"));
        assertEquals("User blocked", ShadowToast.getTextOfLatestToast());
        // A 404 status counts as an unregistered number: a fixed not-registered toast replaces the
        // reason, and the OTP screen opens.
        login.new GetUserqurt1Task().onPostExecute(new JSONObject("{\"status\":404,\"reason\":\"user not found\"}"));
        assertEquals(login.getString(R.string.USER_NOT_REG), ShadowToast.getTextOfLatestToast());
        assertEquals(OTPVerificationActivity.class.getName(), LoginJobsTest.startedClass(login));
        assertNull(shadowOf(login).getNextStartedActivity()); // tasks run in order: the blocked one sent none
        // The OTP send for this number reached the Backend server.
        assertNotNull(backend.lastSms("9000000077"));
    }

    @Test
    public void signinCallsThatReachNoServerShowTheConnectionError() {
        // With the server stopped, every sign-in request fails to connect.
        backend.server.stop();
        LoginActivity login = LoginJobsTest.loginAs("9000000002");
        assertEquals(login.getString(R.string.CONNECT_ERROR), LoginJobsTest.toastAfter(0));

        UserRegister register = Robolectric.buildActivity(UserRegister.class).setup().get();
        LoginJobsTest.type(register, R.id.agent_name, "Kiran Rao");
        LoginJobsTest.type(register, R.id.partner_code, "CUST-R-001");
        LoginJobsTest.type(register, R.id.mobile_number, "9000000099");
        // Verify is pressed with all three fields filled. It still ends on the connection error
        // and opens nothing.
        register.findViewById(R.id.verify).performClick();
        assertEquals(register.getString(R.string.CONNECT_ERROR), LoginJobsTest.toastAfter(1));
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void splashSendsAStoredLoginWithoutItsNumberBackToLogin() {
        // A stored login with the registration, video-seen and first-login values set, but no
        // stored mobile number.
        BatterySharedPreference.setLoginStatus(true);
        BatterySharedPreference.setDriverRegistered(true);
        BatterySharedPreference.setVideoSeen(true);
        BatterySharedPreference.setDriverFirstLogin(1700000000000L);
        // With the permission granted, the splash routes on the stored state. Without a number it
        // goes back to login.
        SplashActivity splash = SplashActivityTest.launchAnswering(PackageManager.PERMISSION_GRANTED);
        assertEquals(LoginActivity.class.getName(), LoginJobsTest.startedClass(splash));
        // The cleared video flag and the zero first-login time show that the splash reset the
        // stale login, not only routed away.
        assertFalse(BatterySharedPreference.getVideoSeen());
        assertEquals(0L, BatterySharedPreference.getDriverFirstLogin());
    }
}
