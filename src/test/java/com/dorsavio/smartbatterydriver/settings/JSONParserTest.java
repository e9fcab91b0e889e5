/*
 * Tests JSONParser over real HTTP against a loopback HttpServer. setUp points JSONParser's static
 * server URL at that server, and every URL base is derived from that URL. Each request is recorded
 * by the handler into the volatile fields, and the handler answers with replyStatus and replyBody.
 * A test calls one parser method and then compares the recorded fields with assertRequest.
 * tearDown restores the URL from the app resource because it is static state shared by every test.
 */
package com.dorsavio.smartbatterydriver.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorsavio.smartbatterydriver.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

/**
 * JSONParser against a small in-test HTTP server that records the last request and answers
 * with a set status and body.
 */
@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {

    private HttpServer server;
    private String base;

    /**
     * These fields are volatile because the handler writes them on the server's dispatcher thread,
     * while the test thread reads them after the parser call returns.
     */
    private volatile String method, pathAndQuery, authorization, contentType, body;
    /**
     * JUnit makes a new instance for each test, so a test that changes replyStatus or replyBody
     * does not affect the others.
     */
    private volatile int replyStatus = 200;
    private volatile String replyBody = "{\"status\":200}";

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS choose a free port. The backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            // The path and query are rebuilt from the raw, still percent-encoded parts. Tests
            // therefore see exactly what was sent, which the encoding test depends on.
            pathAndQuery = exchange.getRequestURI().getRawPath()
                    + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery());
            // getFirst gives null when the header is absent, so assertRequest uses null to mean
            // "not sent".
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            body = read(exchange.getRequestBody());
            byte[] reply = replyBody.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count, so non-ASCII reply text
            // is not cut short.
            exchange.sendResponseHeaders(replyStatus, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
        // The port is read back after start because the one chosen for port 0 is only known once
        // the server is bound.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        JSONParser.setServerUrl(base); // no trailing '/': JSONParser adds it
    }

    @After
    public void tearDown() {
        server.stop(0);
        // setServerUrl is static, and two tests point it elsewhere. Without this reset, the next
        // test class would talk to a stopped server.
        JSONParser.setServerUrl(RuntimeEnvironment.getApplication().getString(R.string.server_url));
    }

    @Test
    public void everyBaseFollowsServerUrl() {
        assertEquals(base + "/partner/", JSONParser.urlBasepartner);
        assertEquals(base + "/sm/", JSONParser.urlBaseSM);
        assertEquals(base + "/inter/", JSONParser.urlBaseSMInter);
        assertEquals(base + "/sm/Zone", JSONParser.urlBaseSMZONE);
        assertEquals(base + "/bp/count", JSONParser.urlBPCount);
        assertEquals(base + "/hashlog/", JSONParser.urlBaseHashlog);
        assertEquals(base + "/oauth2/v2.0/token", JSONParser.urlAuthToken);
        assertEquals(base + "/onboarding/v1/vehicle", JSONParser.urlFleetVehicle);
        assertEquals(base + "/media/driver.mp4", JSONParser.getSmVideoUrl());

        JSONParser.setServerUrl(RuntimeEnvironment.getApplication().getString(R.string.server_url));
        // Switching back to the resource URL recomputes the bases again, so setServerUrl can be
        // called any number of times.
        assertEquals("http://127.0.0.1:8080/sm/", JSONParser.urlBaseSM);
    }

    @Test
    public void getsSendNoBodyAndTheBearerTokenWhenGiven() {
        JSONParser parser = new JSONParser();

        // getJSONStringSM returns the response body text unchanged.
        assertEquals("{\"status\":200}", parser.getJSONStringSM(JSONParser.urlBasepartner + "driver/Signin?userMobileNumber=9876543210&qryType=1"));
        // A GET sends no Authorization header, no Content-Type and an empty body.
        assertRequest("GET", "/partner/driver/Signin?userMobileNumber=9876543210&qryType=1", null, null, "");

        parser.getJSONString(JSONParser.urlBasepartner + "VehicleManufacturer/1");
        assertRequest("GET", "/partner/VehicleManufacturer/1", null, null, "");

        // getJSONStringHashlog takes a path relative to urlBaseHashlog, not a full URL.
        parser.getJSONStringHashlog("VehicleWalletBalance?vehicleId=VIN1&source=app&userId=SMAdmin");
        assertRequest("GET", "/hashlog/VehicleWalletBalance?vehicleId=VIN1&source=app&userId=SMAdmin", null, null, "");

        // The token is sent as "Bearer " followed by the token.
        parser.getJSONStringAutherization(JSONParser.urlBaseSMZONE, "tok123");
        assertRequest("GET", "/sm/Zone", "Bearer tok123", null, "");
    }

    @Test
    public void queryValuesAreMadeLegalWithoutReencoding() {
        new JSONParser().getJSONStringHashlog("GetVehicleWalletTransaction?dateFrom=2024-05-01 00:00&dateTo=2024-05-01+23%3A59&n=\u00e9|x");
        // Worked example: the space becomes %20, while the existing "+" and "%3A" stay as they
        // are. The colon stays literal, é becomes its UTF-8 bytes %C3%A9, and "|" becomes %7C.
        assertEquals("/hashlog/GetVehicleWalletTransaction?dateFrom=2024-05-01%2000:00&dateTo=2024-05-01+23%3A59&n=%C3%A9%7Cx", pathAndQuery);
    }

    @Test
    public void jsonBodiesGoWithTheirVerb() {
        JSONParser parser = new JSONParser();
        String json = "{\"refereeVIN\":\"VIN1\"}";
        // All four verbs send their JSON with exactly this Content-Type.
        String utf8 = "application/json; charset=utf-8";

        parser.getJSONStringPOST(JSONParser.urlBasepartner + "AddReferral", json);
        assertRequest("POST", "/partner/AddReferral", null, utf8, json);

        parser.getJSONStringPOSTAunth(JSONParser.urlBaseSM + "v1/WheelerBatteryLive/GetByDockSerialNumber", "tok123", json);
        assertRequest("POST", "/sm/v1/WheelerBatteryLive/GetByDockSerialNumber", "Bearer tok123", utf8, json);

        parser.getJSONStringPUT(JSONParser.urlBasepartner + "driver/PairVehicleToDriver?userMobileNumber=9876543210", json);
        assertRequest("PUT", "/partner/driver/PairVehicleToDriver?userMobileNumber=9876543210", null, utf8, json);

        // The DELETE also carries a JSON body.
        parser.getJSONStringSMDELETE(JSONParser.urlBasepartner + "CustomerUser/U2", "{\"modifiedBy\":\"U1\"}");
        assertRequest("DELETE", "/partner/CustomerUser/U2", null, utf8, "{\"modifiedBy\":\"U1\"}");
    }

    @Test
    public void tokenRequestsPostClientCredentials() {
        JSONParser parser = new JSONParser();

        parser.getJSONStringAuthToken(JSONParser.urlAuthToken);
        // The client credentials go as a form-urlencoded body, and the "/" in the scope is sent as
        // %2F.
        assertRequest("POST", "/oauth2/v2.0/token", null, "application/x-www-form-urlencoded",
                "grant_type=client_credentials&client_id=driver-app&client_secret=driver-app-secret&scope=sm%2F.default");

        // getJSONStringAuthTokenSN takes no URL but still posts to the token path under the
        // current server URL.
        parser.getJSONStringAuthTokenSN();
        assertRequest("POST", "/oauth2/v2.0/token", null, "application/x-www-form-urlencoded",
                "grant_type=client_credentials&client_id=driver-app-sn&client_secret=driver-app-sn-secret&scope=inter%2F.default");
    }

    @Test
    public void otpCallsReturnTheTextExactly() {
        JSONParser parser = new JSONParser();
        // The reply is plain pipe-separated text, not JSON. The OTP calls must hand it back as it
        // is.
        replyBody = "success|9876543210|en|OTP sent";

        assertEquals("success|9876543210|en|OTP sent", parser.GenerateOTPAPI("9876543210"));
        // The JSON body is built from the arguments. For verify, mobileNumber comes before otp.
        assertRequest("POST", "/otp/generate", null, "application/json; charset=utf-8", "{\"mobileNumber\":\"9876543210\"}");

        replyBody = "failure|9876543210|en|Invalid OTP";
        assertEquals("failure|9876543210|en|Invalid OTP", parser.VerifyOTPAPI("1234", "9876543210"));
        assertRequest("POST", "/otp/verify", null, "application/json; charset=utf-8",
                "{\"mobileNumber\":\"9876543210\",\"otp\":\"1234\"}");
    }

    @Test
    public void theBodyComesBackWhateverTheStatus() {
        JSONParser parser = new JSONParser();
        // Error statuses such as 404, 401 and 400 still yield the body text, not null. Callers
        // must read the status or error fields from the JSON.
        replyStatus = 404;
        replyBody = "{\"status\":404,\"reason\":\"User Not Found\"}";
        assertEquals(replyBody, parser.getJSONStringSM(JSONParser.urlBasepartner + "driver/Signin?userMobileNumber=1&qryType=1"));

        replyStatus = 401;
        replyBody = "{\"isError\":true,\"message\":\"Unauthorized\"}";
        assertEquals(replyBody, parser.getJSONStringAutherization(JSONParser.urlBaseSMZONE, "expired"));

        replyStatus = 400;
        replyBody = "{\"isError\":true,\"message\":\"Owner cannot be deleted\"}";
        assertEquals(replyBody, parser.getJSONStringSMDELETE(JSONParser.urlBasepartner + "CustomerUser/U1", "{}"));
    }

    @Test
    public void aRefusedConnectionGivesNullAndDeleteGivesEmpty() throws Exception {
        int closedPort;
        // The socket binds a free port and then closes it, so connecting to that port is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        JSONParser.setServerUrl("http://127.0.0.1:" + closedPort + "/");
        JSONParser parser = new JSONParser();

        // On a refused connection these methods return null.
        assertNull(parser.getJSONStringSM(JSONParser.urlBasepartner + "driver/Signin?qryType=1"));
        assertNull(parser.getJSONStringHashlog("GetZone"));
        assertNull(parser.getJSONStringPOST(JSONParser.urlBaseHashlog + "SubmitSurvey", "{}"));
        assertNull(parser.getJSONStringAuthTokenSN());
        assertNull(parser.GenerateOTPAPI("9876543210"));
        // getJSONStringSMDELETE returns "" instead of null.
        assertEquals("", parser.getJSONStringSMDELETE(JSONParser.urlBasepartner + "CustomerUser/U2", "{}"));
        // The handler never ran, so the recorded method is still null.
        assertNull(method); // nothing reached the test server
    }

    /**
     * Passing null for the authorization or content type asserts that the header was not sent at
     * all.
     */
    private void assertRequest(String expectedMethod, String expectedPathAndQuery, String expectedAuthorization,
                               String expectedContentType, String expectedBody) {
        assertEquals(expectedMethod, method);
        assertEquals(expectedPathAndQuery, pathAndQuery);
        assertEquals(expectedAuthorization, authorization);
        assertEquals(expectedContentType, contentType);
        assertEquals(expectedBody, body);
    }

    /**
     * Reads the stream to its end in 4 KB chunks and decodes the whole thing as UTF-8. An empty
     * stream gives "".
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }
}
