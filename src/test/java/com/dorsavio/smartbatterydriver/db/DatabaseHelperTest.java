/*
 * Checks the local database helper against Robolectric's application context by writing through
 * its insert, update and delete methods and reading back through the helper's own queries or raw
 * SQL on its readable database. The tests cover four areas: a user's name and password pair, the
 * order of trip summary rows, the notification message table with its count and last row id, and
 * phone trip rows. All tests share the helper built in the field.
 */
package com.dorsavio.smartbatterydriver.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private final DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());

    @Test
    public void storedUserIsFoundOnlyWithItsOwnPassword() {
        // Only the exact username and password pair stored here should match: a wrong password or
        // an unknown username both give false.
        helper.insertNewUser("Asha", "Rao", "asha", "secret", "KA01AB1234");

        assertTrue(helper.checkUserExist("asha", "secret"));
        assertFalse(helper.checkUserExist("asha", "other"));
        assertFalse(helper.checkUserExist("ravi", "secret"));
    }

    @Test
    public void summaryRowsComeBackNewestFirstFromTheTripListQuery() {
        // trip-2 is inserted second, so under the "order by Id desc" query it must come back
        // first, whatever the StartTime values are.
        insertTrip("trip-1", 1000L, 40.5);
        insertTrip("trip-2", 2000L, 55.5);

        // the query SummaryFragment runs
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT * FROM trip_summary order by Id desc", null);
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("trip-2", cursor.getString(cursor.getColumnIndex("TripId")));
        assertEquals(2000L, cursor.getLong(cursor.getColumnIndex("StartTime")));
        // The soc argument lands in StartTimeSoc1, so 55.5 proves this row is trip-2's.
        assertEquals(55.5, cursor.getDouble(cursor.getColumnIndex("StartTimeSoc1")), 0.0);
        cursor.moveToNext();
        assertEquals("trip-1", cursor.getString(cursor.getColumnIndex("TripId")));
        cursor.close();
    }

    @Test
    public void messagesAreStoredUpdatedCountedAndDeletedInTheirOwnTable() {
        // An empty message table reports 0 as its last row id.
        assertEquals(0, helper.getLastRowId());
        helper.insertMsg("Swap done", "swap.png", "G1", "F1", "group", "9000000001", "info", "10:00");
        helper.insertMsg("Low balance", "wallet.png", "G1", "F2", "group", "9000000001", "alert", "10:05");
        // Two inserts give a count of 2 and a last row id of 2.
        assertEquals(2, helper.getNotificationCount());
        assertEquals(2, helper.getLastRowId());

        // Same FeedId F2 as the second message; the count staying at 2 shows the row is changed in
        // place, not added.
        helper.updateMsg("Low balance: recharge", "wallet.png", "G1", "F2", "group", "9000000001", "alert", "10:06");
        assertEquals(2, helper.getNotificationCount());
        try (Cursor c = helper.getReadableDatabase().rawQuery("select Message, Time from NotificationTable where FeedId=?", new String[]{"F2"})) {
            assertTrue(c.moveToFirst());
            // Message and Time are joined so one assertion checks both updated columns.
            assertEquals("Low balance: recharge 10:06", c.getString(0) + " " + c.getString(1));
        }

        // Deleting row 2 leaves row 1 as the last, then deleting by FeedId F1 empties the table.
        helper.deleteRow(2);
        assertEquals(1, helper.getLastRowId());
        helper.deleteRowByFeedId("F1");
        assertEquals(0, helper.getNotificationCount());
    }

    @Test
    public void phoneTripRowsKeepTheirVehicleType() {
        helper.insertPhoneTripdata("trip-1", "phone", "MD2A11CZ5KWA00001", "b1", "p1", "2024-05-01 10:00:00",
                12.97, 77.59, 920, 5, "eBike", 24.5, 1714557600000L);
        try (Cursor c = helper.getReadableDatabase().rawQuery("select VehicleType, Speed from PhoneTripTracker", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("eBike", c.getString(0));
            assertEquals(24.5, c.getDouble(1), 0.0);
        }
    }

    private void insertTrip(String tripId, long start, double soc) {
        // Only tripId, start and soc vary; they end up in TripId, StartTime and StartTimeSoc1,
        // which the ordering test reads back.
        helper.insertSummaryData(tripId, "tiu1", "tiu2", "tiu3", "MD2A11CZ5KWA00001", "b1", "b2", "b3",
                "p1", "p2", "p3", "2024-05-01 10:00:00", start, start + 600, soc, 0, 0, soc - 10, 0, 0,
                20, 0, 0, 18, 5, 0, 0, 5.2, "eBike", 1.5, 0, 0, 1.2, 0, 0);
    }
}
