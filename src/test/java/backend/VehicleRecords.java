package backend;

import org.json.JSONObject;

/** Test code only: a vehicle record as the server holds it, with one of its fields missing. */
public final class VehicleRecords {

    private VehicleRecords() {
    }

    /** Removes the field from the vehicle's record, so every later reply about it lacks that key. */
    public static void dropField(BackendServer server, String vin, String key) {
        Store db = server.store();
        synchronized (db) {
            for (JSONObject v : db.vehicles) {
                if (v.optString("vin").equals(vin)) v.remove(key);
            }
        }
    }
}
