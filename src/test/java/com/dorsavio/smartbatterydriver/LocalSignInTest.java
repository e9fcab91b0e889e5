/*
 * Covers the local account screens, with no server rule: SignUpActivity checks its form and adds a
 * row to the SQLite User table through DatabaseHelper, and SignInActivity checks a user id and
 * password against that table. Each refusal shows a toast and starts nothing; a success sets the
 * login flag and starts MainActivity.
 */
package com.dorsavio.smartbatterydriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;

import com.dorsavio.smartbatterydriver.db.DatabaseHelper;
import com.dorsavio.smartbatterydriver.settings.BatterySharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 6: local sign-up and sign-in against the SQLite User table. */
@RunWith(RobolectricTestRunner.class)
public class LocalSignInTest {

    @Test
    public void signUpStoresAUserAndSignInChecksIdAndPassword() {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.sign_up).performClick();
        SignUpActivity signUp = Backend.follow(signIn, SignUpActivity.class);
        signUp.findViewById(R.id.register).performClick();
        assertEquals("Please enter First Name", ShadowToast.getTextOfLatestToast());
        // The confirm field is mistyped on purpose, so the first full submit fails the match
        // check; retyping only confirm_password then lets the form through.
        String[] form = {"Ravi", "Kumar", "secret", "secrte", "KA01AB1234"};
        int[] ids = {R.id.first_name, R.id.last_name, R.id.password, R.id.confirm_password, R.id.vehicle_no};
        for (int i = 0; i < ids.length; i++) {
            LoginJobsTest.type(signUp, ids[i], form[i]);
        }
        signUp.findViewById(R.id.register).performClick();
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
        // A refused form must start no activity.
        assertNull(shadowOf(signUp).getNextStartedActivity());
        LoginJobsTest.type(signUp, R.id.confirm_password, "secret");
        signUp.findViewById(R.id.register).performClick();
        assertEquals(MainActivity.class.getName(), LoginJobsTest.startedClass(signUp));
        assertTrue(BatterySharedPreference.getLoginStatus());
        // The table is read directly, so the test checks the stored row and not only the screen
        // change.
        try (Cursor c = new DatabaseHelper(signUp).getReadableDatabase()
                .rawQuery("select FirstName, VehicleNo from User", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Ravi KA01AB1234", c.getString(0) + " " + c.getString(1));
        }

        // Cleared so the second half starts signed out; the user added below has user id anil and
        // password pw1.
        BatterySharedPreference.setLoginStatus(false);
        new DatabaseHelper(signUp).insertNewUser("Anil", "Sharma", "anil", "pw1", "KA05FL0001");
        signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.sign_in).performClick();
        assertEquals("Please enter user id", ShadowToast.getTextOfLatestToast());
        LoginJobsTest.type(signIn, R.id.user_id, "anil");
        signIn.findViewById(R.id.sign_in).performClick();
        assertEquals("Please enter password", ShadowToast.getTextOfLatestToast());
        // pw2 is wrong for anil and is refused; pw1 then signs in.
        LoginJobsTest.type(signIn, R.id.password, "pw2");
        signIn.findViewById(R.id.sign_in).performClick();
        assertEquals("Invalid User id or Password", ShadowToast.getTextOfLatestToast());
        LoginJobsTest.type(signIn, R.id.password, "pw1");
        signIn.findViewById(R.id.sign_in).performClick();
        assertEquals("Login Success", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), LoginJobsTest.startedClass(signIn));
        assertTrue(BatterySharedPreference.getLoginStatus());
    }
}
