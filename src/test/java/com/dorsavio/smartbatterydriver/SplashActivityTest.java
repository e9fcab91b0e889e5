/*
 * Launches the splash, answers its permission request through Robolectric's shadow, and checks
 * what follows: the login screen when granted, or a toast and finish when denied. Other tests call
 * launchAnswering to reach the splash's routing with a chosen answer.
 */
package com.dorsavio.smartbatterydriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Answers the permission prompt the splash raises: the first entry as given, the others granted. */
    static SplashActivity launchAnswering(int firstResult) {
        // setup() runs create through resume, and the splash must raise its permission request in
        // that span; a missing request makes the lines below throw.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        shadowOf(splash).getNextStartedActivity(); // the system's permission prompt
        // A new int array is all 0, which is PERMISSION_GRANTED, so every entry after the first
        // counts as granted.
        int[] results = new int[request.requestedPermissions.length];
        results[0] = firstResult;
        // Passing back the request's own code and permissions makes the splash treat these results
        // as the answer to its prompt.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return splash;
    }

    @Test
    public void freshInstallWithPermissionsGrantedOpensTheLoginScreen() {
        SplashActivity splash = launchAnswering(PackageManager.PERMISSION_GRANTED);

        LoginActivity login = Backend.follow(splash, LoginActivity.class);
        // The splash finishes itself once it hands over to login.
        assertTrue(splash.isFinishing());
        EditText mobile = login.findViewById(R.id.agent_code);
        assertEquals(login.getString(R.string.ENTER_MOBILE), mobile.getHint().toString());
        assertEquals(login.getString(R.string.LOGIN), ((Button) login.findViewById(R.id.verify)).getText().toString());
    }

    @Test
    public void deniedLocationPermissionToastsAndCloses() {
        SplashActivity splash = launchAnswering(PackageManager.PERMISSION_DENIED);

        // Denying the first requested permission toasts, finishes the splash and starts nothing.
        assertEquals("PERMISSIONS Denied", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
