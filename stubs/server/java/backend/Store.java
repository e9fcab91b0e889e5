/*
 * Loads the seed lists into memory and reshapes them once: each vehicle's docks array becomes
 * dockCount, dockSerialNumber and up to three dock objects, relative ages become "_t" times
 * counted back from now, and subscriptions are rebuilt from their plans before the wallet
 * transactions read a missing Subscription Charges debit from them. One counter, seq, numbers both
 * dock ids and transaction order. Look-ups return a list's first match. statement sorts a
 * vehicle's transactions by time, then seq, and chains two-decimal balances; times print in the
 * JVM's default zone except in isoUtc.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;

/**
 * Stand-in for the backend's databases: the records of stubs/server/seed.json, kept in memory and
 * changed by the write calls. Internal fields start with "_" (times in epoch ms) and are never sent.
 */
final class Store {
    static final long DAY = 86_400_000L;

    final List<JSONObject> clients, merchants, customerTypes, vehicleTypes, manufacturers, zones, customers,
            users, vehicles, stations, stationRecords, batteryLive, wallets, txns, plans, subscriptions, swaps,
            ratings, questions, finance, logons, referrals;
    /** token -> {api ("sm" or "inter"), expiry ms}; mobile -> {code, expiry ms}. */
    final Map<String, Object[]> tokens = new HashMap<>(), otps = new HashMap<>();
    final Map<String, JSONObject> registrations = new HashMap<>(), orders = new HashMap<>();
    final Map<String, String> deviceTokens = new HashMap<>();
    private long seq;

    Store(Path file) throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        clients = list(seed, "oauthClients");
        merchants = list(seed, "merchants");
        customerTypes = list(seed, "customerTypes");
        vehicleTypes = list(seed, "vehicleTypes");
        manufacturers = list(seed, "manufacturers");
        zones = list(seed, "zones");
        customers = list(seed, "customers");
        users = list(seed, "users");
        vehicles = list(seed, "vehicles");
        stations = list(seed, "stations");
        stationRecords = list(seed, "stationRecords");
        batteryLive = list(seed, "batteryLive");
        wallets = list(seed, "wallets");
        txns = list(seed, "walletTransactions");
        plans = list(seed, "plans");
        subscriptions = list(seed, "subscriptions");
        swaps = list(seed, "swaps");
        ratings = list(seed, "surveyRatings");
        questions = list(seed, "surveyQuestions");
        finance = list(seed, "finance");
        logons = list(seed, "driverLogons");
        referrals = list(seed, "referrals");

        for (JSONObject v : vehicles) {
            // docks: master first, then up to two slaves
            JSONArray docks = (JSONArray) v.remove("docks");
            String[] keys = {"masterDock", "slaveDock1", "slaveDock2"};
            v.put("dockCount", docks.length());
            v.put("dockSerialNumber", docks.getString(0));
            for (int i = 0; i < keys.length; i++) {
                if (i >= docks.length()) {
                    v.put(keys[i], JSONObject.NULL);
                    continue;
                }
                JSONObject d = new JSONObject();
                d.put("id", (int) ++seq);
                d.put("serialNumber", docks.getString(i));
                d.put("isMaster", i == 0);
                d.put("isMapped", true);
                d.put("createdDate", time(v.getLong("createdDate") * 1000));
                d.put("modifiedDate", time(v.getLong("modifiedDate") * 1000));
                d.put("createdBy", v.getString("createdBy"));
                d.put("modifiedBy", v.getString("modifiedBy"));
                v.put(keys[i], d);
            }
        }
        long now = System.currentTimeMillis();
        long utcDay = now - now % DAY;
        for (JSONObject o : stationRecords) resolve(o);
        for (JSONObject o : swaps) resolve(o);
        for (JSONObject o : logons) resolve(o);
        // live positions stay inside "since 00:00 UTC today", the window the app asks for
        for (JSONObject o : batteryLive) o.put("_t", Math.max(resolve(o), utcDay));
        for (int i = 0; i < subscriptions.size(); i++) {
            JSONObject s = subscriptions.get(i);
            JSONObject v = vehicle(s.getString("vehicleId"));
            subscriptions.set(i, newSubscription(s.getString("subscriptionId"), v,
                    plan(s.getString("subscriptionName"), zoneName(v), typeName(v)), resolve(s)));
        }
        for (JSONObject t : txns) {
            resolve(t);
            t.put("_seq", ++seq);
            if (t.getString("txnType").equals("Subscription Charges") && !t.has("debit")) {
                t.put("debit", subscription(t.getString("txnIdentifier")).getDouble("totalAmount"));
            }
        }
    }

    private static List<JSONObject> list(JSONObject seed, String key) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = seed.getJSONArray(key);
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    /** Replaces daysAgo/hoursAgo/minutesAgo by "_t" (epoch ms) and returns it. */
    private static long resolve(JSONObject o) throws JSONException {
        long ago = 0;
        Object d = o.remove("daysAgo"), h = o.remove("hoursAgo"), m = o.remove("minutesAgo");
        ago += (d == null ? 0 : ((Number) d).longValue()) * DAY;
        ago += (h == null ? 0 : ((Number) h).longValue()) * 3_600_000L;
        ago += (m == null ? 0 : ((Number) m).longValue()) * 60_000L;
        long t = System.currentTimeMillis() - ago;
        o.put("_t", t);
        return t;
    }

    // ---- look-ups (null when absent) ----

    static JSONObject find(List<JSONObject> list, String key, String value) {
        for (JSONObject o : list) if (o.opt(key) != null && o.opt(key).toString().equals(value)) return o;
        return null;
    }

    JSONObject vehicle(String vin) { return find(vehicles, "vin", vin); }
    JSONObject customer(String id) { return find(customers, "customerId", id); }
    JSONObject wallet(String vin) { return find(wallets, "vehicleId", vin); }
    JSONObject subscription(String id) { return find(subscriptions, "subscriptionId", id); }
    JSONObject station(String serial) { return find(stations, "serial_number", serial); }

    JSONObject plan(String name, String zone, String type) throws JSONException {
        for (JSONObject p : plans) {
            if (p.getString("planName").equals(name) && p.getString("vehicleZone").equals(zone)
                    && p.getString("vehicleType").equals(type)) return p;
        }
        return null;
    }

    String zoneName(JSONObject v) throws JSONException {
        return find(zones, "id", v.getString("zoneId")).getString("description");
    }

    String typeName(JSONObject v) throws JSONException {
        return find(vehicleTypes, "code", v.getString("vehicleTypeId")).getString("description");
    }

    /** "Retail" or "Fleet": the description of the vehicle's customer's type. */
    String customerTypeName(JSONObject v) throws JSONException {
        JSONObject c = customer(v.getString("vehicleOwnerId"));
        return find(customerTypes, "code", c.getString("customerTypeId")).getString("description");
    }

    /** A vehicle as the partner and sm APIs send it: the record with its customer object. */
    JSONObject vehicleJson(JSONObject v) throws JSONException {
        JSONObject out = new JSONObject(v.toString());
        out.put("customer", new JSONObject(customer(v.getString("vehicleOwnerId")).toString()));
        return out;
    }

    // ---- subscriptions ----

    JSONObject newSubscription(String id, JSONObject v, JSONObject plan, long start) throws JSONException {
        double price = plan.getDouble("price"), cgst = plan.getDouble("cgstPer"), sgst = plan.getDouble("sgstPer");
        JSONObject s = new JSONObject();
        s.put("subscriptionId", id);
        s.put("vehicleId", v.getString("vin"));
        s.put("companyId", v.getString("vehicleOwnerId"));
        s.put("subscriptionName", plan.getString("planName"));
        s.put("vehicleZone", plan.getString("vehicleZone"));
        s.put("vehicleType", plan.getString("vehicleType"));
        for (String k : new String[]{"validityDays", "kmsLimit", "swapPerDayLimit", "swapMaxLimit"}) {
            s.put(k, plan.getInt(k));
        }
        s.put("subscriptionPrice", price);
        s.put("cgstPer", cgst);
        s.put("cgstAmount", r2(price * cgst / 100));
        s.put("sgstPer", sgst);
        s.put("sgstAmount", r2(price * sgst / 100));
        s.put("totalAmount", r2(price * (1 + cgst / 100 + sgst / 100)));
        s.put("_t", start);
        s.put("_end", start + plan.getInt("validityDays") * DAY);
        return s;
    }

    JSONObject subscriptionJson(JSONObject s) throws JSONException {
        JSONObject out = pub(s);
        long now = System.currentTimeMillis();
        out.put("subscriptionStartTime", time(s.getLong("_t")));
        out.put("subscriptionEndTime", time(s.getLong("_end")));
        out.put("subscriptionStatus", now < s.getLong("_t") ? "UPCOMING" : now > s.getLong("_end") ? "EXPIRED" : "ACTIVE");
        return out;
    }

    // ---- wallet ----

    /** The vehicle's transactions, oldest first, with their balances chained from the opening balance. */
    List<JSONObject> statement(String vin) throws JSONException {
        JSONObject w = wallet(vin);
        double balance = w == null ? 0 : w.getDouble("openingBalance");
        String account = w == null ? "" : w.getString("accountCode");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject t : txns) if (t.getString("vehicleId").equals(vin)) mine.add(t);
        mine.sort(Comparator.comparingLong((JSONObject t) -> t.optLong("_t")).thenComparingLong(t -> t.optLong("_seq")));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : mine) {
            boolean credit = t.has("credit");
            double amount = t.getDouble(credit ? "credit" : "debit");
            JSONObject r = new JSONObject();
            r.put("txnIdentifier", t.getString("txnIdentifier"));
            r.put("accountCode", account);
            r.put("vehicleId", vin);
            r.put("txnType", t.getString("txnType"));
            r.put("txnDescription", t.getString("txnDescription"));
            r.put("txnDateTime", format(t.getLong("_t"), "yyyy-MM-dd HH:mm"));
            r.put("amount", amount);
            r.put(credit ? "credit" : "debit", amount);
            r.put("creditOpenBalance", balance);
            balance = r2(credit ? balance + amount : balance - amount);
            r.put("closingBalance", balance);
            r.put("_t", t.getLong("_t"));
            out.add(r);
        }
        return out;
    }

    double balance(String vin) throws JSONException {
        List<JSONObject> s = statement(vin);
        JSONObject w = wallet(vin);
        if (!s.isEmpty()) return s.get(s.size() - 1).getDouble("closingBalance");
        return w == null ? 0 : w.getDouble("openingBalance");
    }

    void addTxn(String vin, String id, String type, String description, String side, double amount) throws JSONException {
        JSONObject t = new JSONObject();
        t.put("vehicleId", vin);
        t.put("txnIdentifier", id);
        t.put("txnType", type);
        t.put("txnDescription", description);
        t.put(side, amount);
        t.put("_t", System.currentTimeMillis());
        t.put("_seq", ++seq);
        txns.add(t);
    }

    /** prefix + the first 4-digit number that used rejects. */
    static String newId(String prefix, Predicate<String> used) {
        for (int n = 1; ; n++) {
            String id = prefix + String.format("%04d", n);
            if (!used.test(id)) return id;
        }
    }

    // ---- helpers ----

    /** A copy without the internal "_" fields. */
    static JSONObject pub(JSONObject o) throws JSONException {
        JSONObject out = new JSONObject();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!k.startsWith("_")) out.put(k, o.get(k));
        }
        return out;
    }

    static double r2(double x) { return Math.round(x * 100) / 100.0; }

    static String format(long t, String pattern) { return new SimpleDateFormat(pattern).format(new Date(t)); }

    static String time(long t) { return format(t, "yyyy-MM-dd HH:mm:ss"); }

    static String isoUtc(long t) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(t));
    }

    /** A local time in one of the forms the app sends, or null. */
    static Long parseTime(String s) {
        for (String p : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            SimpleDateFormat f = new SimpleDateFormat(p);
            f.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(s.trim(), pos);
            if (d != null && pos.getIndex() == s.trim().length()) return d.getTime();
        }
        return null;
    }
}
