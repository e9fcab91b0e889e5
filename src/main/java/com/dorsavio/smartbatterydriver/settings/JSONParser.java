package com.dorsavio.smartbatterydriver.settings;

import android.util.Log;

import com.dorsavio.smartbatterydriver.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The HTTP client of every server call. All base URLs are derived from the string resource
 * server_url (setServerUrl re-derives them). Each request method returns the response body
 * whatever the HTTP status, and null when the server cannot be reached (getJSONStringSMDELETE
 * returns "" instead).
 */
public class JSONParser {

    private static final String TAG = "JSONParser";
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final String FORM_TYPE = "application/x-www-form-urlencoded";

    // Client credentials of the token endpoint: SM for sm/ calls, SN for the inter/ station API.
    private static final String SM_CLIENT_ID = "driver-app";
    private static final String SM_CLIENT_SECRET = "driver-app-secret";
    private static final String SM_SCOPE = "sm/.default";
    private static final String SN_CLIENT_ID = "driver-app-sn";
    private static final String SN_CLIENT_SECRET = "driver-app-sn-secret";
    private static final String SN_SCOPE = "inter/.default";

    public static boolean isProduction = false;

    private static String serverUrl;
    public static String urlBasepartner;
    public static String urlBaseSM;
    public static String urlBaseSMInter;
    public static String urlBaseSMZONE;
    public static String urlBPCount;
    public static String urlBaseHashlog;
    public static String urlAuthToken;
    public static String urlFleetVehicle;
    private static String urlGenerateOTP;
    private static String urlVerifyOTP;

    static {
        setServerUrl(SmartBatteryApplication.getAppContext().getString(R.string.server_url));
    }

    /**
     * Derives every base URL from the server URL, for example "http://127.0.0.1:8080" gives
     * urlBaseSM "http://127.0.0.1:8080/sm/".
     */
    public static void setServerUrl(String url) {
        serverUrl = url.endsWith("/") ? url : url + "/";
        urlBasepartner = serverUrl + "partner/";
        urlBaseSM = serverUrl + "sm/";
        urlBaseSMInter = serverUrl + "inter/";
        urlBaseSMZONE = serverUrl + "sm/Zone";
        urlBPCount = serverUrl + "bp/count";
        urlBaseHashlog = serverUrl + "hashlog/";
        urlAuthToken = serverUrl + "oauth2/v2.0/token";
        urlFleetVehicle = serverUrl + "onboarding/v1/vehicle";
        urlGenerateOTP = serverUrl + "otp/generate";
        urlVerifyOTP = serverUrl + "otp/verify";
    }

    public static String getSmVideoUrl() {
        return serverUrl + "media/driver.mp4";
    }

    public String getJSONString(String url) {
        return request("GET", url, null, null, null);
    }

    public String getJSONStringSM(String url) {
        return request("GET", url, null, null, null);
    }

    /**
     * The path is appended to urlBaseHashlog, e.g. "VehicleWalletBalance?vehicleId=...".
     */
    public String getJSONStringHashlog(String path) {
        return request("GET", urlBaseHashlog + path, null, null, null);
    }

    public String getJSONStringAutherization(String url, String token) {
        return request("GET", url, token, null, null);
    }

    public String getJSONStringPOST(String url, String json) {
        return request("POST", url, null, JSON_TYPE, json);
    }

    public String getJSONStringPOSTAunth(String url, String token, String json) {
        return request("POST", url, token, JSON_TYPE, json);
    }

    public String getJSONStringPUT(String url, String json) {
        return request("PUT", url, null, JSON_TYPE, json);
    }

    /**
     * DELETE with a JSON body. Returns "" when the server cannot be reached, so the caller's
     * JSON parse fails with a JSONException.
     */
    public String getJSONStringSMDELETE(String url, String json) {
        String response = request("DELETE", url, null, JSON_TYPE, json);
        return response == null ? "" : response;
    }

    public String getJSONStringAuthToken(String url) {
        return request("POST", url, null, FORM_TYPE, tokenForm(SM_CLIENT_ID, SM_CLIENT_SECRET, SM_SCOPE));
    }

    public String getJSONStringAuthTokenSN() {
        return request("POST", urlAuthToken, null, FORM_TYPE, tokenForm(SN_CLIENT_ID, SN_CLIENT_SECRET, SN_SCOPE));
    }

    /**
     * Returns the server's pipe-separated reply as it is, e.g. "success|9876543210|en|OTP sent".
     */
    public String GenerateOTPAPI(String mobileNumber) {
        String json = "{\"mobileNumber\":" + JSONObject.quote(mobileNumber) + "}";
        return request("POST", urlGenerateOTP, null, JSON_TYPE, json);
    }

    public String VerifyOTPAPI(String otp, String mobileNumber) {
        String json = "{\"mobileNumber\":" + JSONObject.quote(mobileNumber)
                + ",\"otp\":" + JSONObject.quote(otp) + "}";
        return request("POST", urlVerifyOTP, null, JSON_TYPE, json);
    }

    private static String tokenForm(String clientId, String clientSecret, String scope) {
        try {
            return "grant_type=client_credentials"
                    + "&client_id=" + URLEncoder.encode(clientId, "UTF-8")
                    + "&client_secret=" + URLEncoder.encode(clientSecret, "UTF-8")
                    + "&scope=" + URLEncoder.encode(scope, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Sends one request and returns the body as text (the error body for a status of 400 or
     * more), or null on a transport failure.
     */
    private static String request(String method, String url, String token, String contentType, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(legalUrl(url)).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                out.write(bytes);
                out.close();
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return in == null ? "" : readText(in);
        } catch (Exception e) {
            Log.e(TAG, method + " " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Callers put query values into the URL unencoded. This percent-encodes (UTF-8) what a
     * request line may not hold: spaces and other controls, non-ASCII, " < > \ ^ ` { | } and a %
     * not followed by two hex digits. Everything else, escapes included, stays as it is.
     */
    private static String legalUrl(String url) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            boolean validEscape = c == '%' && i + 2 < url.length()
                    && Character.digit(url.charAt(i + 1), 16) >= 0 && Character.digit(url.charAt(i + 2), 16) >= 0;
            if (c <= ' ' || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0 || (c == '%' && !validEscape)) {
                int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
                for (byte b : url.substring(i, end).getBytes(StandardCharsets.UTF_8)) {
                    sb.append('%').append(String.format("%02X", b & 0xff));
                }
                i = end - 1;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
