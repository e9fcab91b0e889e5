/*
 * Walks the app's screen chain one activity at a time. For each screen it prints the visible text,
 * answers any pending permission request with allow, and waits up to three seconds for the next
 * started intent. It then builds that activity from the intent. The loop ends when a screen starts
 * nothing within the wait. Printing recurses from the decor view and writes each visible
 * TextView's class and text.
 */
package com.dorsavio.smartbatterydriver;

/*
 * Start example, not a test (README "Start"): the host's part of running the app. It starts the
 * backend stand-in, launches SplashActivity in Robolectric, answers the permission prompt as a user
 * would (allow), follows each activity the app starts and prints what each screen shows.
 * Run: mvn -B -q test -Dtest=StartApp
 */

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * The Backend rule serves the app's requests while the walk runs.
     */
    @Rule
    public Backend backend = new Backend();

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (activity != null) {
            print(activity);
            // Only screens that asked for permissions have a request; the others go straight to
            // waiting.
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null) {
                shadowOf(activity).getNextStartedActivity(); // the system's prompt
                int[] allowed = new int[request.requestedPermissions.length];
                Arrays.fill(allowed, PackageManager.PERMISSION_GRANTED);
                // Granting on the application as well as passing granted results makes later
                // permission checks agree with the answer given.
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
                System.out.println("  (permission prompt answered: allow)");
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, allowed);
            }
            // A final copy is needed because the lambda cannot capture activity, which the loop
            // reassigns.
            Activity from = activity;
            long end = System.currentTimeMillis() + 3000;
            // Waits until the screen has started something or three seconds have passed. peek
            // leaves the intent queued for the get below.
            Backend.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null || System.currentTimeMillis() > end);
            Intent next = shadowOf(from).getNextStartedActivity();
            // The class is loaded by the intent's component name and built with that same intent,
            // so its extras reach the new screen.
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void print(Activity activity) {
        // Waits one second through Backend.waitUntil before printing, so the screen has time to
        // fill.
        long settled = System.currentTimeMillis() + 1000;
        Backend.waitUntil(() -> System.currentTimeMillis() > settled);
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Button and EditText are TextView subclasses, so they print here. A TextView is never a
        // ViewGroup, so stopping here skips no children.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String line = "  " + view.getClass().getSimpleName() + ": " + text.getText();
            // The hint is added only when the field is empty, the one case where it shows.
            if (text.getHint() != null && text.getText().length() == 0) {
                line += "[hint: " + text.getHint() + "]";
            }
            System.out.println(line);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
