/*
 * Checks that the static BatterySharedPreference setters write to the application's preference
 * file and that clearPreference resets each stored value to its default.
 */
package com.dorsavio.smartbatterydriver.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatterySharedPreferenceTest {

    @Test
    public void preferencesLiveInTheApplicationAndClearPreferenceEmptiesThem() {
        BatterySharedPreference.setLoginStatus(true);
        BatterySharedPreference.setUserType("Owner");
        BatterySharedPreference.setVehicleVin("MD2A11CZ5KWA00001");
        BatterySharedPreference.setLatitude(12.9716);

        assertTrue(BatterySharedPreference.getLoginStatus());
        assertEquals("Owner", BatterySharedPreference.getUserType());
        // Reads the VIN straight from the preference file named MY_CONFIG (mode 0 is
        // MODE_PRIVATE). This shows the setter persists the value to the application's
        // SharedPreferences rather than keeping it only in memory.
        assertEquals("MD2A11CZ5KWA00001", SmartBatteryApplication.getAppContext()
                .getSharedPreferences(BatterySharedPreference.MY_CONFIG, 0)
                .getString(BatterySharedPreference.VEHICLE_VIN, null));
        assertEquals(12.9716, BatterySharedPreference.getLatitude(), 1e-5);

        // After clearing, the getters fall back to their defaults: false for the login flag, ""
        // for strings and 0.0 for the latitude.
        BatterySharedPreference.clearPreference();

        assertFalse(BatterySharedPreference.getLoginStatus());
        assertEquals("", BatterySharedPreference.getVehicleVin());
        // A delta of 0.0 demands exactly 0.0, so any leftover latitude fails.
        assertEquals(0.0, BatterySharedPreference.getLatitude(), 0.0);
    }
}
