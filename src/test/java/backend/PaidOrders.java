package backend;

import org.json.JSONException;
import org.json.JSONObject;

/** Test code only (BACKEND.md §3.9): what the payment stand-in never does, an order settled. */
public final class PaidOrders {

    private PaidOrders() {
    }

    /** The order answers TXN_SUCCESS and credits its wallet once. */
    public static void markPaid(BackendServer server, String orderId) {
        Store db = server.store();
        synchronized (db) {
            try {
                JSONObject o = db.orders.get(orderId);
                if (o == null) throw new IllegalArgumentException("Unknown order " + orderId);
                if (!o.getBoolean("paid")) {
                    o.put("paid", true);
                    o.put("_paidAt", System.currentTimeMillis());
                    db.addTxn(o.getString("vehicleId"), o.getString("TXNID"), "Wallet Recharge",
                            "Wallet recharge via Paytm", "credit", o.getDouble("amount"));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
