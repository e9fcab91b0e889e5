/*
 * Serves the driver app's HTTP calls from one in-memory Store. The constructor registers each
 * route with its method, its lowercased path pattern (a '*' takes one segment as an argument) and
 * its reply family, then starts a JDK HttpServer on the loopback address with daemon threads.
 * handle matches paths case-insensitively and takes the reply family from the first route on that
 * path even when the method differs, which gives a 405. It checks a Bearer token for sm/ and
 * inter/, then runs the handler while holding the Store's lock, so no two handlers run at once. A
 * Fail from a handler becomes an error reply in that family with its HTTP status, and any other
 * exception becomes a 500. Some routes build on each other: Signin with qryType 2 opens a
 * registration, otp/verify moves it from driver to admin to approved, and CustomerUser needs it
 * approved; generate_checksum records the order that verify_checksum checks.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * Stand-in for every server the driver app talks to, on one port (default 8080, 127.0.0.1):
 * the company's partner API (partner/), its SM vehicle API (sm/) and station API (inter/), the
 * station battery-count service (bp/count), the hashlog service (hashlog/: wallet, statements,
 * PDFs, subscriptions, surveys, Paytm checksums), the SMS OTP service (otp/), the identity
 * provider's client-credentials token endpoint (oauth2/v2.0/token), the fleet onboarding VIN list
 * (onboarding/v1/vehicle) and the onboarding video (media/driver.mp4).
 * State is seeded from stubs/server/seed.json (directory overridable with
 * -Dbackend.dir) and kept in memory; "SMS to <number>: <code>" lines go to the log stream.
 */
public final class BackendServer {
    private static final String JSON = "application/json; charset=utf-8";
    private static final long OTP_TTL = 5 * 60_000L, REGISTRATION_TTL = 30 * 60_000L;

    private final Path dir;
    private final PrintStream log;
    private final Store db;
    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Route> routes = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    private interface Handler {
        Object run(Req r) throws Exception;
    }

    /**
     * env: the shape of the route's replies, errors included: S {status, reason}, C {isError,
     * statusCode, reason, result}, E as C with message for reason, M as E without result (the
     * DELETE reply), T the OTP service's text line, O the token endpoint's, and A (a bare array)
     * and P (Paytm's checksum replies), whose errors are shaped as S.
     */
    private record Route(String method, String[] path, char env, Handler handler) {
    }

    private record Media(String type, byte[] body) {
    }

    /** An error reply: HTTP status = code, rendered in the route's family. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final Map<String, Object> extra = new HashMap<>();

        Fail(int code, String reason) {
            super(reason, null, false, false);
            this.code = code;
        }

        Fail with(String key, Object value) {
            extra.put(key, value);
            return this;
        }
    }

    private static final class Req {
        String method, body;
        List<String> path = new ArrayList<>(), args = new ArrayList<>();
        Map<String, String> query;
        String auth;

        String q(String key) {
            String v = query.get(key);
            return v == null ? "" : v;
        }

        JSONObject json() {
            try {
                return new JSONObject(body);
            } catch (JSONException e) {
                throw new Fail(400, "Bad Request");
            }
        }

        /** A field of a JSON or form body, else of the query. */
        String field(String key) {
            if (body.trim().startsWith("{")) {
                try {
                    JSONObject o = new JSONObject(body);
                    if (o.has(key)) return o.get(key).toString();
                } catch (JSONException e) {
                    // fall back to the query
                }
            } else if (parseQuery(body).containsKey(key)) {
                return parseQuery(body).get(key);
            }
            return q(key);
        }
    }

    public static BackendServer start(int port, PrintStream log) {
        try {
            return new BackendServer(port, log);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load the seed data: " + e, e);
        }
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, System.out);
        System.out.println("Backend stand-in on http://127.0.0.1:" + server.getPort() + "/");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The in-memory state, for the test tree's code in this package. */
    Store store() {
        return db;
    }

    private BackendServer(int port, PrintStream log) throws Exception {
        this.dir = Paths.get(System.getProperty("backend.dir", "stubs/server"));
        this.log = log;
        this.db = new Store(dir.resolve("seed.json"));
        on("POST", "oauth2/v2.0/token", 'O', this::token);
        on("POST", "otp/generate", 'T', this::otpGenerate);
        on("POST", "otp/verify", 'T', this::otpVerify);
        on("GET", "partner/driver/Signin", 'S', this::signin);
        on("POST", "partner/CustomerUser", 'C', this::addUser);
        on("GET", "partner/CustomerUser/GetByParentId/*", 'S', this::usersOfCustomer);
        on("DELETE", "partner/CustomerUser/*", 'M', this::deleteUser);
        on("POST", "partner/AddReferral", 'S', this::addReferral);
        on("GET", "partner/VehicleManufacturer/*", 'C', this::manufacturer);
        on("PUT", "partner/driver/PairVehicleToDriver", 'S', this::pair);
        on("GET", "partner/Vehicle/GetByVehicleOwnerId/*", 'C', this::vehiclesOfCustomer);
        on("GET", "sm/VehicleType", 'E', r -> envE(new JSONArray(db.vehicleTypes)));
        on("GET", "sm/CustomerType", 'E', r -> envE(new JSONArray(db.customerTypes)));
        on("GET", "sm/Vehicle/v2/GetByVin/*", 'E', this::vehicleByVin);
        on("POST", "sm/v1/WheelerBatteryLive/GetByDockSerialNumber", 'E', this::batteryLive);
        on("GET", "sm/Zone", 'E', r -> envE(new JSONArray(db.zones)));
        on("GET", "inter/Station", 'E', this::stations);
        on("POST", "bp/count", 'A', this::bpCount);
        on("GET", "hashlog/GetSurveyQuestionList", 'S', this::surveyQuestions);
        on("GET", "hashlog/GetSurveySwap", 'S', this::surveySwap);
        on("POST", "hashlog/SubmitSurvey", 'S', this::submitSurvey);
        on("GET", "hashlog/GetSurveyResult", 'S', this::surveyResult); // test code only
        on("GET", "hashlog/GetDriverLogon", 'S', this::driverLogon);
        on("POST", "hashlog/AddDriverLogon", 'S', this::addDriverLogon);
        on("GET", "hashlog/VehicleWalletBalance", 'S', this::walletBalance);
        on("GET", "hashlog/GetVehicleWalletTransaction", 'S', this::walletTransactions);
        on("GET", "hashlog/GeneratePdf", 'S', this::receiptPdf);
        on("GET", "hashlog/GeneratePdfSubscription", 'S', this::invoicePdf);
        on("GET", "hashlog/GetVehicleSubscriptionListALL", 'S', this::subscriptionList);
        on("GET", "hashlog/GetSubscriptionPlanList", 'S', this::planList);
        on("POST", "hashlog/AddVehicleSubscription", 'S', this::addSubscription);
        on("POST", "hashlog/generate_checksum", 'P', this::generateChecksum);
        on("POST", "hashlog/verify_checksum", 'P', this::verifyChecksum);
        on("GET", "hashlog/GetValidateFinVehicle", 'S', this::financed);
        on("GET", "hashlog/AddDeviceToken", 'S', this::addDeviceToken);
        on("GET", "hashlog/GetPricePlanByStation", 'S', this::pricePlan);
        on("GET", "media/driver.mp4", 'S', r -> new Media("video/mp4", Files.readAllBytes(dir.resolve("driver.mp4"))));
        on("GET", "onboarding/v1/vehicle", 'A', this::fleetVins);
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.pool = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    private void on(String method, String path, char env, Handler handler) {
        routes.add(new Route(method, path.toLowerCase().split("/"), env, handler));
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) {
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            for (String s : ex.getRequestURI().getPath().split("/")) if (!s.isEmpty()) r.path.add(s);
            r.query = parseQuery(ex.getRequestURI().getRawQuery());
            r.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            r.auth = ex.getRequestHeaders().getFirst("Authorization");
            Route route = null, sameDir = null;
            for (Route rt : routes) {
                List<String> args = match(rt.path, r.path);
                if (args == null) continue;
                if (sameDir == null) sameDir = rt;
                if (rt.method.equals(r.method)) {
                    route = rt;
                    r.args = args;
                    break;
                }
            }
            String first = r.path.isEmpty() ? "" : r.path.get(0).toLowerCase();
            char env = sameDir != null ? sameDir.env
                    : first.equals("sm") || first.equals("inter") ? 'E' : first.equals("otp") ? 'T' : first.equals("oauth2") ? 'O' : 'S';
            int code = 200;
            Object out;
            try {
                if (route == null) throw sameDir == null ? new Fail(404, "Not Found") : new Fail(405, "Method Not Allowed");
                synchronized (db) {
                    if (first.equals("sm") || first.equals("inter")) checkToken(r.auth, first);
                    out = route.handler.run(r);
                }
            } catch (Fail f) {
                code = f.code;
                out = error(env, f, r);
            } catch (Exception e) {
                e.printStackTrace(log);
                code = 500;
                out = error(env, new Fail(500, "Internal Server Error"), r);
            }
            send(ex, code, out);
        } catch (Exception e) {
            e.printStackTrace(log);
        } finally {
            ex.close();
        }
    }

    private static List<String> match(String[] pattern, List<String> path) {
        if (pattern.length != path.size()) return null;
        List<String> args = new ArrayList<>();
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].equals("*")) args.add(path.get(i));
            else if (!pattern[i].equals(path.get(i).toLowerCase())) return null;
        }
        return args;
    }

    /** Split on '&', then at the first '='; percent-decode when the escapes are valid, else keep the text. */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(decode(k), decode(v));
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void send(HttpExchange ex, int code, Object out) throws IOException {
        String type = JSON;
        byte[] body;
        if (out instanceof Media m) {
            type = m.type();
            body = m.body();
        } else if (out instanceof String s) {
            type = "text/plain; charset=utf-8";
            body = s.getBytes(StandardCharsets.UTF_8);
        } else {
            body = out.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    private Object error(char env, Fail f, Req r) throws JSONException {
        String reason = f.getMessage();
        JSONObject o = new JSONObject();
        switch (env) {
            case 'T':
                return otpLine("failure", r.field("mobileNumber"), reason);
            case 'O':
                return o.put("error", reason);
            case 'C':
                return o.put("isError", true).put("statusCode", f.code).put("reason", reason).put("result", JSONObject.NULL);
            case 'E':
                return o.put("isError", true).put("statusCode", f.code).put("message", reason).put("result", JSONObject.NULL);
            case 'M':
                return o.put("isError", true).put("statusCode", f.code).put("message", reason);
            default:
                o.put("status", f.code).put("reason", reason);
                for (Map.Entry<String, Object> e : f.extra.entrySet()) o.put(e.getKey(), e.getValue());
                return o;
        }
    }

    private static JSONObject envS() throws JSONException {
        return new JSONObject().put("status", 200).put("reason", "Success");
    }

    private static JSONObject envC(Object result) throws JSONException {
        return new JSONObject().put("isError", false).put("statusCode", 200).put("reason", "Success").put("result", result);
    }

    private static JSONObject envE(Object result) throws JSONException {
        return new JSONObject().put("isError", false).put("statusCode", 200).put("message", "OK").put("result", result);
    }

    private JSONObject vehicleOr404(String vin) {
        JSONObject v = db.vehicle(vin);
        if (v == null) throw new Fail(404, "Vehicle Not Found");
        return v;
    }

    // ---- token (O) ----

    private Object token(Req r) throws Exception {
        // Only client_id and client_secret are read, so grant_type and any requested scope are
        // ignored, although OAuth 2.0's client-credentials grant requires
        // grant_type=client_credentials. The API a token opens (sm or inter) is the part of the
        // seeded client's scope before its first '/'.
        JSONObject client = null;
        for (JSONObject c : db.clients) {
            if (c.getString("client_id").equals(r.field("client_id")) && c.getString("client_secret").equals(r.field("client_secret"))) client = c;
        }
        if (client == null) throw new Fail(401, "invalid_client");
        String token = hex(32);
        String scope = client.getString("scope");
        db.tokens.put(token, new Object[]{scope.substring(0, scope.indexOf('/')), System.currentTimeMillis() + 3599_000L});
        return new JSONObject().put("token_type", "Bearer").put("expires_in", 3599).put("ext_expires_in", 3599).put("access_token", token);
    }

    /** sm/ takes tokens of the SM client, inter/ those of the SN client. */
    private void checkToken(String auth, String api) {
        Object[] t = auth != null && auth.startsWith("Bearer ") ? db.tokens.get(auth.substring(7).trim()) : null;
        if (t == null || !t[0].equals(api) || (long) t[1] < System.currentTimeMillis()) throw new Fail(401, "Unauthorized");
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    // ---- OTP (T) ----

    private static String otpLine(String status, String mobile, String reason) {
        String m = mobile.replace("|", "").trim();
        return status + "|" + (m.isEmpty() ? "unknown" : m) + "|en|" + reason;
    }

    private void sendOtp(String mobile) {
        String code = String.format("%04d", random.nextInt(10_000));
        db.otps.put(mobile, new Object[]{code, System.currentTimeMillis() + OTP_TTL});
        log.println("SMS to " + mobile + ": " + code);
        log.flush();
    }

    /** null when code is the live code sent to mobile, else the failure reason. */
    private String checkOtp(String mobile, String code) {
        Object[] o = db.otps.get(mobile);
        if (o == null) return "OTP not requested";
        if ((long) o[1] < System.currentTimeMillis()) return "OTP expired";
        return o[0].equals(code) ? null : "Invalid OTP";
    }

    private JSONObject openRegistration(String mobile) throws JSONException {
        JSONObject reg = db.registrations.get(mobile);
        return reg != null && reg.getLong("_exp") > System.currentTimeMillis() ? reg : null;
    }

    private Object otpGenerate(Req r) {
        String m = r.field("mobileNumber");
        if (!m.matches("\\d{10}")) return otpLine("failure", m, "Invalid mobile number");
        sendOtp(m);
        return otpLine("success", m, "OTP sent");
    }

    private Object otpVerify(Req r) throws JSONException {
        String m = r.field("mobileNumber"), code = r.field("otp");
        if (!m.matches("\\d{10}")) return otpLine("failure", m, "Invalid mobile number");
        JSONObject reg = openRegistration(m);
        String adminReason = null;
        if (reg != null && reg.getString("stage").equals("admin")) {
            String admin = reg.getString("adminUser");
            adminReason = checkOtp(admin, code);
            if (adminReason == null) {
                db.otps.remove(admin);
                reg.put("stage", "approved");
                return otpLine("success", m, "OTP verified");
            }
        }
        String reason = checkOtp(m, code);
        if (reason == null) {
            db.otps.remove(m);
            if (reg != null && reg.getString("stage").equals("driver")) reg.put("stage", "admin");
            return otpLine("success", m, "OTP verified");
        }
        return otpLine("failure", m, adminReason != null ? adminReason : reason);
    }

    // ---- partner ----

    private Object signin(Req r) throws JSONException {
        String m = r.q("userMobileNumber");
        if (r.q("qryType").equals("2")) {
            String cid = r.q("customerId");
            if (db.customer(cid) == null) throw new Fail(404, "Customer Not Found");
            String admin = "";
            for (JSONObject u : db.users) {
                if (u.getString("customerId").equals(cid) && u.getString("userType").equals("Owner")) admin = u.getString("userMobileNumber");
            }
            JSONObject reg = new JSONObject().put("mobile", m).put("userName", r.q("userName")).put("customerId", cid)
                    .put("adminUser", admin).put("stage", "driver").put("_exp", System.currentTimeMillis() + REGISTRATION_TTL);
            db.registrations.put(m, reg);
            sendOtp(m);
            return envS().put("data", new JSONObject().put("message", "OTP sent").put("adminUser", admin));
        }
        JSONArray data = new JSONArray();
        for (JSONObject u : db.users) if (u.getString("userMobileNumber").equals(m) && u.getBoolean("isActive")) data.put(u);
        if (data.length() == 0) throw new Fail(404, "User Not Found");
        return envS().put("data", data);
    }

    private Object addUser(Req r) throws JSONException {
        JSONObject b = r.json();
        String m = b.optString("userMobileNumber"), cid = b.optString("customerId");
        JSONObject reg = openRegistration(m);
        if (reg == null || !reg.getString("stage").equals("approved") || !reg.getString("customerId").equals(cid)) {
            throw new Fail(403, "Registration not authorised");
        }
        String now = Store.time(System.currentTimeMillis());
        JSONObject u = new JSONObject();
        u.put("userName", b.optString("userName", reg.getString("userName")));
        u.put("userEmail", b.optString("userEmail"));
        u.put("userMobileNumber", m);
        u.put("countryCode", b.optString("countryCode", "91"));
        u.put("userRole", b.optString("userRole", "user"));
        u.put("userId", Store.newId("U-N-", id -> Store.find(db.users, "userId", id) != null));
        u.put("userType", "Driver");
        u.put("customerId", cid);
        u.put("isActive", b.optBoolean("isActive", true));
        u.put("surveyEnabled", true);
        u.put("profile", JSONObject.NULL);
        u.put("createdAt", now);
        u.put("lastModifiedAt", now);
        u.put("createdUser", b.optString("createdBy"));
        u.put("lastUpdatedUser", b.optString("modifiedBy"));
        db.users.add(u);
        db.registrations.remove(m);
        return new JSONObject().put("isError", false).put("statusCode", 200).put("reason", "User created").put("result", u);
    }

    private Object usersOfCustomer(Req r) throws JSONException {
        String cid = r.args.get(0);
        if (db.customer(cid) == null) throw new Fail(404, "Customer Not Found");
        JSONArray data = new JSONArray();
        for (String type : new String[]{"Owner", "Driver"}) {
            for (JSONObject u : db.users) if (u.getString("customerId").equals(cid) && u.getString("userType").equals(type)) data.put(u);
        }
        boolean drivers = data.length() > 0 && data.getJSONObject(data.length() - 1).getString("userType").equals("Driver");
        return envS().put("data", drivers ? data : JSONObject.NULL); // no Driver: the app's NO_DRIVERS
    }

    private Object deleteUser(Req r) throws JSONException {
        if (!r.body.isEmpty()) r.json(); // {"modifiedBy": ...} or ?modifiedBy=, not checked
        JSONObject u = Store.find(db.users, "userId", r.args.get(0));
        if (u == null) throw new Fail(404, "User Not Found");
        if (u.getString("userType").equals("Owner")) throw new Fail(400, "Owner cannot be deleted");
        db.users.remove(u);
        return new JSONObject().put("message", "Ok").put("statusCode", 200).put("isError", false);
    }

    private Object addReferral(Req r) throws JSONException {
        JSONObject b = r.json();
        if (Store.find(db.referrals, "refereeMobilenumber", b.optString("refereeMobilenumber")) != null) {
            throw new Fail(409, "Driver already referred");
        }
        db.referrals.add(b);
        return envS();
    }

    private Object manufacturer(Req r) throws JSONException {
        JSONObject m = Store.find(db.manufacturers, "id", r.args.get(0));
        if (m == null) throw new Fail(404, "Manufacturer Not Found");
        return envC(m);
    }

    private Object pair(Req r) throws JSONException {
        JSONObject b = r.json();
        JSONObject user = null;
        for (JSONObject u : db.users) {
            if (u.getString("userMobileNumber").equals(r.q("userMobileNumber")) && u.getBoolean("isActive")
                    && (user == null || u.getString("userId").equals(r.q("userId")))) user = u;
        }
        if (user == null) throw new Fail(404, "User Not Found");
        JSONObject profile = b.optJSONObject("profile");
        JSONArray vins = profile == null || profile.optJSONArray("allowedVehicles") == null ? new JSONArray() : profile.getJSONArray("allowedVehicles");
        for (int i = 0; i < vins.length(); i++) {
            JSONObject v = db.vehicle(vins.getString(i));
            if (v == null || !v.getString("vehicleOwnerId").equals(user.getString("customerId"))) throw new Fail(404, "Vehicle Not Found");
        }
        if (user.isNull("profile")) user.put("profile", new JSONObject().put("allowedVehicles", new JSONArray()));
        JSONArray allowed = user.getJSONObject("profile").getJSONArray("allowedVehicles");
        for (int i = 0; i < vins.length(); i++) {
            boolean present = false;
            for (int j = 0; j < allowed.length(); j++) present |= allowed.getString(j).equals(vins.getString(i));
            if (!present) allowed.put(vins.getString(i));
        }
        user.put("lastModifiedAt", Store.time(System.currentTimeMillis()));
        return envS();
    }

    private Object vehiclesOfCustomer(Req r) throws JSONException {
        String cid = r.args.get(0);
        if (db.customer(cid) == null) throw new Fail(404, "Customer Not Found");
        JSONArray result = new JSONArray();
        for (JSONObject v : db.vehicles) if (v.getString("vehicleOwnerId").equals(cid)) result.put(db.vehicleJson(v));
        return envC(result);
    }

    // ---- sm, inter (E), bp (A) ----

    private Object vehicleByVin(Req r) throws JSONException {
        return envE(db.vehicleJson(vehicleOr404(r.args.get(0))));
    }

    private Object batteryLive(Req r) throws JSONException {
        JSONObject b = r.json();
        long since = b.optLong("timestamp", 0) * 1000;
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject o : db.batteryLive) {
            if (o.getString("dockSerialNumber").equals(b.optString("dockSerialNumber")) && o.getLong("_t") >= since) found.add(o);
        }
        found.sort(Comparator.comparingLong(o -> o.optLong("_t")));
        JSONArray result = new JSONArray();
        for (JSONObject o : found) {
            result.put(new JSONObject().put("batterySerialNumber", o.getString("batterySerialNumber"))
                    .put("latitude", o.getDouble("latitude")).put("longitude", o.getDouble("longitude"))
                    .put("timestamp", o.getLong("_t") / 1000));
        }
        return envE(result);
    }

    private Object stations(Req r) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject s : db.stations) {
            result.put(new JSONObject().put("serial_number", s.getString("serial_number")).put("latitude", s.getDouble("latitude"))
                    .put("longitude", s.getDouble("longitude")).put("name", s.getString("name")));
        }
        return envE(result);
    }

    private Object bpCount(Req r) throws JSONException {
        JSONObject query = r.json().optJSONObject("$query");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject rec : db.stationRecords) {
            boolean all = true;
            for (Iterator<String> it = query == null ? Collections.<String>emptyIterator() : query.keys(); it.hasNext(); ) {
                String k = it.next();
                all &= rec.has(k) && rec.get(k).toString().equals(query.get(k).toString());
            }
            if (all) found.add(rec);
        }
        found.sort(Comparator.comparingLong((JSONObject o) -> o.optLong("_t")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject rec : found) {
            out.put(new JSONObject().put("station_serial_number", rec.getString("station_serial_number"))
                    .put("sunmccu_recordtype", rec.getString("sunmccu_recordtype")).put("sunmccu_time", rec.getLong("_t"))
                    .put("sunmccu_data", rec.getJSONObject("sunmccu_data").toString()));
        }
        return out;
    }

    // ---- hashlog: survey, driver logon ----

    private Object surveyQuestions(Req r) throws JSONException {
        JSONArray results = new JSONArray();
        for (JSONObject rating : db.ratings) {
            results.put(Store.pub(rating).put("questionMasters", new JSONArray(db.questions)));
        }
        return envS().put("results", results);
    }

    private Object surveySwap(Req r) throws JSONException {
        JSONObject v = vehicleOr404(r.q("vehicleId"));
        JSONObject newest = null;
        for (JSONObject s : db.swaps) {
            if (s.getString("vehicleId").equals(v.getString("vin")) && s.getBoolean("surveyOpen")
                    && (newest == null || s.getLong("_t") > newest.getLong("_t"))) newest = s;
        }
        if (newest == null) return envS().put("results", JSONObject.NULL);
        return envS().put("results", new JSONObject().put("txnidentifier", newest.getString("txnidentifier"))
                .put("txnType", newest.getString("txnType")).put("companyId", v.getString("vehicleOwnerId"))
                .put("vehicleId", v.getString("vin")).put("vehicleFleetType", db.customerTypeName(v))
                .put("swapTime", Store.isoUtc(newest.getLong("_t"))).put("stationId", newest.getString("stationId"))
                .put("swapTxnId", newest.getString("swapTxnId")));
    }

    private Object submitSurvey(Req r) throws JSONException {
        JSONObject b = r.json();
        JSONObject swap = Store.find(db.swaps, "txnidentifier", b.optString("txnId"));
        if (swap == null) throw new Fail(404, "Transaction Not Found");
        swap.put("ratingId", b.optInt("ratingId")).put("ratingStatus", b.optString("ratingStatus"))
                .put("lastUpdateUser", b.optString("lastUpdateUser")).put("surveyOpen", false);
        if (b.has("responseList")) swap.put("responseList", b.get("responseList"));
        return envS();
    }

    /** Test code only: what SubmitSurvey stored on the swap (ratingId, ratingStatus, responseList). */
    private Object surveyResult(Req r) throws JSONException {
        JSONObject swap = Store.find(db.swaps, "txnidentifier", r.q("txnId"));
        if (swap == null) throw new Fail(404, "Transaction Not Found");
        return envS().put("results", Store.pub(swap));
    }

    private JSONObject logon(String mobile, String app) throws JSONException {
        for (JSONObject l : db.logons) {
            if (l.getString("driverMobileNumber").equals(mobile) && l.getString("appName").equals(app)) return l;
        }
        JSONObject l = new JSONObject().put("driverMobileNumber", mobile).put("appName", app).put("videoSeen", false)
                .put("_t", System.currentTimeMillis());
        db.logons.add(l);
        return l;
    }

    private Object driverLogon(Req r) throws JSONException {
        JSONObject l = logon(r.q("driverMobileNumber"), r.q("appName"));
        if (!l.has("userName")) l.put("userName", r.q("userName")).put("driverRegistered", Boolean.parseBoolean(r.q("driverRegistered")));
        return envS().put("results", Store.pub(l).put("firstLoginTime", Store.time(l.getLong("_t"))));
    }

    private Object addDriverLogon(Req r) throws JSONException {
        JSONObject b = r.json();
        JSONObject l = logon(b.optString("driverMobileNumber"), b.optString("appName", "Retail"));
        l.put("videoSeen", b.optBoolean("videoSeen", l.getBoolean("videoSeen")));
        l.put("userName", b.optString("userName", l.optString("userName")));
        l.put("driverRegistered", b.optBoolean("driverRegistered", l.optBoolean("driverRegistered")));
        return envS();
    }

    // ---- hashlog: wallet, statement, PDFs ----

    private Object walletBalance(Req r) throws JSONException {
        JSONObject v = db.vehicle(r.q("vehicleId"));
        if (v == null) throw new Fail(404, "Vehicle Not Found").with("vehicleType", "");
        JSONObject w = db.wallet(v.getString("vin"));
        if (w == null) throw new Fail(404, "Wallet Not Found").with("vehicleType", db.customerTypeName(v));
        double balance = db.balance(v.getString("vin")), min = w.getDouble("minimumWalletBalance");
        return envS().put("vehicleId", v.getString("vin")).put("accountCode", w.getString("accountCode"))
                .put("walletBalance", balance).put("minimumWalletBalance", min)
                .put("CashNeedForMinBalance", Store.r2(Math.max(0, min - balance))).put("AllowSwap", balance >= min)
                .put("vehicleZone", db.zoneName(v)).put("vehicleType", db.typeName(v)).put("companyId", v.getString("vehicleOwnerId"));
    }

    private Object walletTransactions(Req r) throws JSONException {
        String vin = vehicleOr404(r.q("vehicleId")).getString("vin");
        Long from = Store.parseTime(r.q("dateFrom")), to = Store.parseTime(r.q("dateTo"));
        if (from == null || to == null) throw new Fail(400, "Invalid date range");
        List<JSONObject> rows = db.statement(vin);
        JSONArray list = new JSONArray();
        int limit = r.q("limit").matches("\\d+") ? Integer.parseInt(r.q("limit")) : Integer.MAX_VALUE;
        for (int i = rows.size() - 1; i >= 0 && list.length() < limit; i--) {
            long t = rows.get(i).getLong("_t");
            if (t >= from && t < to + 60_000) list.put(Store.pub(rows.get(i)));
        }
        return envS().put("walletList", list);
    }

    private Object receiptPdf(Req r) throws JSONException {
        String id = r.q("txnIdentifier");
        JSONObject txn = Store.find(db.txns, "txnIdentifier", id);
        JSONObject row = txn == null ? null : Store.find(db.statement(txn.getString("vehicleId")), "txnIdentifier", id);
        if (row == null || !row.getString("accountCode").equals(r.q("accountCode"))) throw new Fail(404, "Transaction Not Found");
        byte[] pdf = Pdf.page("Wallet Transaction Receipt", Store.pub(row));
        return envS().put("pdfDetail", Base64.getEncoder().encodeToString(pdf)).put("filename", "Receipt_" + id);
    }

    private Object invoicePdf(Req r) throws JSONException {
        String id = r.q("subscriptionId");
        JSONObject s = db.subscription(id);
        if (s == null) throw new Fail(404, "Subscription Not Found");
        byte[] pdf = Pdf.page("Subscription Invoice", db.subscriptionJson(s));
        return envS().put("pdfDetail", Base64.getEncoder().encodeToString(pdf)).put("filename", "Invoice_" + id);
    }

    // ---- hashlog: subscriptions ----

    private Object subscriptionList(Req r) throws JSONException {
        Long from = Store.parseTime(r.q("dateFrom")), to = Store.parseTime(r.q("dateTo"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject s : db.subscriptions) {
            JSONObject out = db.subscriptionJson(s);
            boolean keep = (from == null || s.getLong("_end") >= from) && (to == null || s.getLong("_t") < to + 60_000);
            for (String key : new String[]{"companyId", "vehicleId", "vehicleZone", "subscriptionStatus"}) {
                String want = r.q(key);
                keep &= want.isEmpty() || want.equals("ALL") || want.equals(out.getString(key));
            }
            if (keep) found.add(s);
        }
        found.sort(Comparator.comparingLong((JSONObject s) -> s.optLong("_t")).reversed());
        JSONArray results = new JSONArray();
        for (JSONObject s : found) results.put(db.subscriptionJson(s));
        return envS().put("results", results);
    }

    private Object planList(Req r) throws JSONException {
        JSONArray results = new JSONArray();
        for (JSONObject p : db.plans) {
            if (p.getString("vehicleZone").equals(r.q("vehicleZone")) && p.getString("vehicleType").equals(r.q("vehicleType"))) results.put(p);
        }
        if (results.length() == 0) throw new Fail(404, "No subscription plan");
        return envS().put("results", results);
    }

    private Object addSubscription(Req r) throws JSONException {
        JSONObject b = r.json();
        JSONObject v = vehicleOr404(b.optString("vehicleId"));
        JSONObject plan = db.plan(b.optString("subscriptionName"), b.optString("vehicleZone"), b.optString("vehicleType"));
        if (plan == null) throw new Fail(404, "Subscription plan not found");
        JSONObject s = db.newSubscription(Store.newId("SUB-", id -> db.subscription(id) != null), v, plan, System.currentTimeMillis());
        double total = s.getDouble("totalAmount");
        if (db.balance(v.getString("vin")) < total) throw new Fail(400, "Insufficient wallet balance");
        db.subscriptions.add(s);
        db.addTxn(v.getString("vin"), s.getString("subscriptionId"), "Subscription Charges", "Subscription " + plan.getString("planName"), "debit", total);
        return envS().put("results", db.subscriptionJson(s));
    }

    // ---- hashlog: Paytm (P) ----

    private String merchantKey(String mid) throws JSONException {
        JSONObject m = Store.find(db.merchants, "MID", mid);
        return m == null ? null : m.getString("key");
    }

    /** HMAC-SHA256 (merchant key) over the values sorted by key, joined with '|', in standard Base64. */
    static String checksum(Map<String, String> params, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String joined = String.join("|", new TreeMap<>(params).values());
            return Base64.getEncoder().encodeToString(mac.doFinal(joined.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Object generateChecksum(Req r) throws JSONException {
        String vin = vehicleOr404(r.q("vehicleId")).getString("vin");
        JSONObject b = r.json();
        String key = merchantKey(b.optString("MID"));
        if (key == null) throw new Fail(400, "Unknown MID");
        BigDecimal amount;
        try {
            amount = new BigDecimal(b.optString("TXN_AMOUNT"));
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        if (amount.signum() <= 0) throw new Fail(400, "Invalid amount");
        Map<String, String> params = new TreeMap<>();
        for (Iterator<String> it = b.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!k.equals("CHECKSUMHASH")) params.put(k, b.get(k).toString());
        }
        String hash = checksum(params, key), orderId = b.optString("ORDER_ID");
        JSONObject order = new JSONObject().put("ORDER_ID", orderId).put("MID", b.optString("MID")).put("vehicleId", vin)
                .put("TXNID", Store.newId("TXN-", this::txnIdUsed)).put("amount", amount.doubleValue())
                .put("TXNAMOUNT", amount.setScale(2, RoundingMode.HALF_UP).toPlainString())
                .put("params", new JSONObject(params)).put("paid", false).put("_t", System.currentTimeMillis());
        db.orders.put(orderId, order);
        return new JSONObject().put("CHECKSUMHASH", hash).put("ORDER_ID", orderId).put("payt_STATUS", "1");
    }

    private boolean txnIdUsed(String id) {
        for (JSONObject o : db.orders.values()) if (o.optString("TXNID").equals(id)) return true;
        return Store.find(db.txns, "txnIdentifier", id) != null;
    }

    private Object verifyChecksum(Req r) throws JSONException {
        JSONObject b = r.json();
        String mid = b.optString("MID"), orderId = b.optString("ORDERID");
        JSONObject o = db.orders.get(orderId);
        JSONObject out = new JSONObject().put("MID", mid).put("ORDERID", orderId);
        if (o == null) return out.put("STATUS", "TXN_FAILURE").put("RESPCODE", "334").put("RESPMSG", "Invalid Order Id");
        if (!o.getString("MID").equals(mid) || !o.getString("vehicleId").equals(r.q("vehicleId"))) {
            return out.put("STATUS", "TXN_FAILURE").put("RESPCODE", "334").put("RESPMSG", "Order does not match merchant or vehicle");
        }
        Map<String, String> params = new TreeMap<>();
        JSONObject p = o.getJSONObject("params");
        for (Iterator<String> it = p.keys(); it.hasNext(); ) {
            String k = it.next();
            params.put(k, p.getString(k));
        }
        if (!checksum(params, merchantKey(mid)).equals(b.optString("CHECKSUMHASH"))) {
            return out.put("STATUS", "TXN_FAILURE").put("RESPCODE", "330").put("RESPMSG", "Checksum mismatch");
        }
        boolean paid = o.getBoolean("paid");
        long when = paid ? o.getLong("_paidAt") : o.getLong("_t");
        out.put("TXNID", o.getString("TXNID")).put("TXNAMOUNT", o.getString("TXNAMOUNT")).put("CURRENCY", "INR")
                .put("STATUS", paid ? "TXN_SUCCESS" : "TXN_FAILURE").put("RESPCODE", paid ? "01" : "227")
                .put("RESPMSG", paid ? "Txn Success" : "Payment not completed")
                .put("TXNDATE", Store.time(when / 1000 * 1000) + ".0")
                .put("BANKNAME", paid ? "Example Bank" : "").put("BANKTXNID", paid ? "BANK" + o.getString("TXNID") : "")
                .put("GATEWAYNAME", paid ? "WALLET" : "").put("PAYMENTMODE", paid ? "PPI" : "");
        return out;
    }

    // ---- hashlog: vehicle extras ----

    private Object financed(Req r) throws JSONException {
        JSONObject f = Store.find(db.finance, "vin", vehicleOr404(r.q("vin")).getString("vin"));
        boolean financed = f != null && f.getBoolean("financed");
        return envS().put("financed", financed).put("vehicleDetail", financed ? f.getJSONArray("vehicleDetail") : new JSONArray());
    }

    private Object addDeviceToken(Req r) throws JSONException {
        String vin = vehicleOr404(r.q("vehicleId")).getString("vin");
        db.deviceTokens.put(vin + "|" + r.q("mobileNumber"), r.q("token"));
        return envS();
    }

    private Object pricePlan(Req r) throws JSONException {
        JSONObject s = db.station(r.q("stationId"));
        if (s == null) throw new Fail(404, "Station Not Found");
        return envS().put("PricingList", new JSONObject().put("stationId", s.getString("serial_number")).put("price", s.getString("price")));
    }

    // ---- onboarding (A) ----

    private Object fleetVins(Req r) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject v : db.vehicles) {
            if (db.customerTypeName(v).equals("Fleet")) {
                out.put(new JSONObject().put("CustomerName", db.customer(v.getString("vehicleOwnerId")).getString("brandName")).put("VIN", v.getString("vin")));
            }
        }
        return out;
    }
}
