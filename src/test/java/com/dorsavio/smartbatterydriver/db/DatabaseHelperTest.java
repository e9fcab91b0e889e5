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
        helper.insertNewUser("Asha", "Rao", "asha", "secret", "KA01AB1234");

        assertTrue(helper.checkUserExist("asha", "secret"));
        assertFalse(helper.checkUserExist("asha", "other"));
        assertFalse(helper.checkUserExist("ravi", "secret"));
    }

    @Test
    public void summaryRowsComeBackNewestFirstFromTheTripListQuery() {
        insertTrip("trip-1", 1000L, 40.5);
        insertTrip("trip-2", 2000L, 55.5);

        // the query SummaryFragment runs
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT * FROM trip_summary order by Id desc", null);
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("trip-2", cursor.getString(cursor.getColumnIndex("TripId")));
        assertEquals(2000L, cursor.getLong(cursor.getColumnIndex("StartTime")));
        assertEquals(55.5, cursor.getDouble(cursor.getColumnIndex("StartTimeSoc1")), 0.0);
        cursor.moveToNext();
        assertEquals("trip-1", cursor.getString(cursor.getColumnIndex("TripId")));
        cursor.close();
    }

    private void insertTrip(String tripId, long start, double soc) {
        helper.insertSummaryData(tripId, "tiu1", "tiu2", "tiu3", "MD2A11CZ5KWA00001", "b1", "b2", "b3",
                "p1", "p2", "p3", "2024-05-01 10:00:00", start, start + 600, soc, 0, 0, soc - 10, 0, 0,
                20, 0, 0, 18, 5, 0, 0, 5.2, "eBike", 1.5, 0, 0, 1.2, 0, 0);
    }
}
