/*
 * Persists login, user, vehicle, trip, battery, dock and token values as key/value pairs in one
 * private SharedPreferences file, and reads them back. Every method is static and opens the file
 * again through getPreferences, which depends on SmartBatteryApplication.getAppContext(). Each
 * setter starts its own editor, puts one key and passes the editor to applyPreferenceChanges,
 * which commits it synchronously, so no setter writes several keys together. Getters return a
 * per-key default when a key is absent. clearPreference empties the whole file, after which every
 * getter falls back to those defaults.
 */
package com.dorsavio.smartbatterydriver.settings;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Keeps no instance state. The constants below are key strings plus the file name. All values live
 * in the preference file, so they survive process restarts and are shared by every caller in the
 * process.
 */
public class BatterySharedPreference {

    /**
     * Key strings as written to storage. The constant names do not always match them;
     * VEHICLE_DOCK_ID is stored as "dock_id". Changing a string leaves data saved under the old
     * key unread, so an existing install would see defaults. Each string must stay unique: two
     * accessors sharing one would overwrite each other, and a getter would throw
     * ClassCastException if the key held another type.
     */
    public static final String DOCK_SERIAL = "dock_serial";
    public static final String VEHICLE_DOCK_ID = "dock_id";
    public static final String IS_TRACKING_CONNECTION_STATUS = "battery_connection_status";
    public static final String CONNECTION_STATUS_START_TIME = "connection_status_start_time";
    /**
     * The token is a string whose getter defaults to the literal text "null", not a Java null. A
     * caller checking for a missing token has to compare against "null" rather than test for null
     * or emptiness.
     */
    public static final String BATTERY_AUTH_TOKEN = "auth_Token";
    /**
     * A separate slot from BATTERY_AUTH_TOKEN. The _SN accessors touch only this key and
     * BATTERY_AUTH_TOKEN_EXP_SN, so the two tokens and their expiries never overwrite each other.
     */
    public static final String BATTERY_AUTH_TOKEN_SN = "auth_Token_SN";
    public static final String DOCKS_COUNT = "docks_count";
    /**
     * The name of the preference file, not a key. getPreferences opens the file by this name, so
     * renaming it would start every install from an empty file.
     */
    public static final String MY_CONFIG = "tiu_phone_data";
    public static final String LOGIN_STATUS = "login_status";
    public static final String USERNAME = "username";
    public static final String MOBILE_NUMBER = "mobilenumber";
    public static final String ADMIN_MOBILENO = "adminmobno";
    /**
     * The constant's spelling is used as it stands. The string actually stored is "companyId".
     */
    public static final String COMAPNY_ID = "companyId";
    public static final String USER_ID = "user_id";
    public static final String USER_CODE = "userCode";
    public static final String USER_TYPE = "usertype";
    public static final String VEHICLE_LIST = "vehiclelist";
    public static final String CUSTOMER_CODE = "customer_code";
    public static final String CURRENT_AGENT = "current_agent";
    public static final String CUSTOMER_TYPE = "customerType";
    public static final String RETAIL = "retail";
    public static final String FLEET = "fleet";
    public static final String RETAILSTR = "retail_str";
    public static final String RETAILCODE = "retail_code";
    public static final String FLEETSTR = "fleet_str";
    public static final String FLEETCODE = "fleet_code";
    /**
     * These counts and the two below are stored as strings, unlike DOCKS_COUNT, which is an int.
     * Their getters default to "0", so callers parse the number themselves.
     */
    public static final String LNMC400 = "LNMC400-count";
    public static final String LNMC415 = "LNMC415-count";
    public static final String total_bp_count = "total-bp-count";
    public static final String atlas_bp_count = "atlas_bp_count";
    public static final String SURYVEYENABLED = "surveyEnabled";
    public static final String FINANCEVEHICLE = "financeVehicle";
    public static final String VIDEO_SEEN = "video_seen";
    public static final String DRIVER_REGISTERED = "driver_registered";
    public static final String DRIVER_FIRST_LOGIN = "driver_first_login";
    /**
     * Both expiry keys hold longs with a default of 0. Nothing here converts units; the stored
     * value is whatever the caller passed.
     */
    public static final String BATTERY_AUTH_TOKEN_EXP_SN = "auth_Token_expiry_SN";
    public static final String BATTERY_AUTH_TOKEN_EXP = "auth_Token_expiry";

    public static final String VEHICLE_MAKE = "vehicle_make";
    public static final String VEHICLE_MAKE_ID = "vehicle_make_id";
    public static final String IS_TRIP_ENDED = "is_trip_ended";

    public static final String CURRENT_TRIP_ID = "current_trip_id";
    public static final String VEHICLE_ID = "vehicle_id";
    public static final String BATTERY_ID = "battery_id";
    public static final String TIU_ID = "tiu_id";

    public static final String BATTERY_ZONE = "battery_zone";
    public static final String VEHICLE_VIN = "vehicle_vin";
    public static final String BATTERY_ID2 = "battery_id2";
    public static final String TIU_ID2 = "tiu_id2";
    public static final String BATTERY_ID3 = "battery_id3";
    public static final String TIU_ID3 = "tiu_id3";

    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String SPEED = "speed";

    /**
     * The stored key strings end in "epoc" although the constants are named *_TIME. Both values
     * are longs.
     */
    public static final String TRIP_START_TIME = "start_time_epoc";
    public static final String TRIP_END_TIME = "end_time_epoc";
    public static final String START_TIME_SOC1 = "start_time_soc1";
    public static final String START_TIME_SOC2 = "start_time_soc2";
    public static final String START_TIME_SOC3 = "start_time_soc3";
    public static final String END_TIME_SOC1 = "end_time_soc1";
    public static final String END_TIME_SOC2 = "end_time_soc2";
    public static final String END_TIME_SOC3 = "end_time_soc3";
    public static final String START_DISTANCE = "start_distance";
    public static final String END_DISTANCE = "end_distance";

    public static final String START_KILO_WATT_HOUR1 = "start_kilo_watt_hour1";
    public static final String START_KILO_WATT_HOUR2 = "start_kilo_watt_hour2";
    public static final String START_KILO_WATT_HOUR3 = "start_kilo_watt_hour3";
    public static final String END_KILO_WATT_HOUR1 = "end_kilo_watt_hour1";
    public static final String END_KILO_WATT_HOUR2 = "end_kilo_watt_hour2";
    public static final String END_KILO_WATT_HOUR3 = "end_kilo_watt_hour3";

    public static final String BATTERY_PACK_ID1 = "battery_pack_id1";
    public static final String BATTERY_PACK_ID2 = "battery_pack_id2";
    public static final String BATTERY_PACK_ID3 = "battery_pack_id3";

    public static final String VEHICLE_DETAIL_VIN = "vehicle_detail_vin";

    public static final String QUESTION_DETAIL = "qns-detail";
    public static final String VEHICLE_TYPE = "vehicle_type_str";
    public static final String APP_LANGUAGE = "appLanguage";

    /**
     * Every setter follows one pattern: open the file, start a fresh editor, put one value, commit
     * through applyPreferenceChanges. Passing null to putString removes the key instead of storing
     * null, so the next getVehicleMake returns "".
     */
    public static void setVehicleMake(String vehicle_make) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(VEHICLE_MAKE, vehicle_make);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * Returns "" when no make ID has been saved or after clearPreference. The make and its ID are
     * separate keys written by separate commits.
     */
    public static String getVehicleMakeId() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(VEHICLE_MAKE_ID, "");
    }

    public static void setVehicleMakeId(String vehicle_make_id) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(VEHICLE_MAKE_ID, vehicle_make_id);
        applyPreferenceChanges(preferenceEditor);
    }

    public static String getVehicleMake() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(VEHICLE_MAKE, "");
    }

    /**
     * Stores whatever language value the caller passes; nothing here checks it against a list.
     */
    public static void setAppLanguage(String app_lang) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(APP_LANGUAGE, app_lang);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * Defaults to the string "0" rather than "", so a fresh or cleared file reports "0" as the
     * language.
     */
    public static String getAppLanguage() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(APP_LANGUAGE, "0");
    }

    /**
     * The detail is kept as one opaque string. Any structure inside it is built and parsed by
     * callers.
     */
    public static void setQuestionDetail(String qns_detail) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(QUESTION_DETAIL, qns_detail);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * The default is the four-letter text "null". An absent key and a saved value of "null" read
     * back identically.
     */
    public static String getQuestionDetail() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(QUESTION_DETAIL, "null");
    }

    /**
     * Overwrites any earlier zone; no previous value is kept.
     */
    public static void setBatteryZone(String battery_zone) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(BATTERY_ZONE, battery_zone);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * Like getQuestionDetail, this falls back to "null" rather than the "" used by most string
     * getters here.
     */
    public static String getBatteryZone() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(BATTERY_ZONE, "null");
    }

    /**
     * Stored under its own key, separate from VEHICLE_VIN, so setting one never changes the other.
     */
    public static void setVehicleDetailVin(String vehicle_detail_vin) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(VEHICLE_DETAIL_VIN, vehicle_detail_vin);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * Defaults to "null", while getVehicleVin defaults to "". Code reading both VINs needs a
     * different emptiness check for each.
     */
    public static String getVehicleDetailVin() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(VEHICLE_DETAIL_VIN, "null");
    }

    public static void setVehicleVin(String vehicle_vin) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(VEHICLE_VIN, vehicle_vin);
        applyPreferenceChanges(preferenceEditor);
    }

    public static String getVehicleVin() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(VEHICLE_VIN, "");
    }

    /**
     * Writes only the trip ID. IS_TRIP_ENDED, the trip times and the start and end readings are
     * separate keys that callers set themselves.
     */
    public static void setCurrentTripId(String trip_id) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(CURRENT_TRIP_ID, trip_id);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * Returns "" if no trip ID has been stored or the file was cleared.
     */
    public static String getCurrentTripId() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(CURRENT_TRIP_ID, "");
    }

    /**
     * TIU_ID, TIU_ID2 and TIU_ID3 are three independent keys. Nothing here ties the n-th TIU to
     * the n-th battery ID or pack ID, so keeping the slots aligned is up to callers.
     */
    public static void setTiuId(String tiu_id) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(TIU_ID, tiu_id);
        applyPreferenceChanges(preferenceEditor);
    }

    public static String getTiuId() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(TIU_ID, "");
    }

    public static void setTiuId2(String tiu_id) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(TIU_ID2, tiu_id);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * An unused second slot reads as "", the same default as the first and third slots.
     */
    public static String getTiuId2() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(TIU_ID2, "");
    }

    public static void setTiuId3(String tiu_id) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(TIU_ID3, tiu_id);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * Third slot; also "" when unset, so a caller can tell filled slots from empty ones by testing
     * for an empty string.
     */
    public static String getTiuId3() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(TIU_ID3, "");
    }

    /**
     * The ID is stored as a string, so formatting the caller supplies, such as leading zeros in
     * "007", is preserved exactly.
     */
    public static void setVehicleId(String vehicle_id) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(VEHICLE_ID, vehicle_id);
        applyPreferenceChanges(preferenceEditor);
    }

    public static String getVehicleId() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(VEHICLE_ID, "");
    }

    /**
     * BATTERY_ID, BATTERY_ID2 and BATTERY_ID3 are separate keys, each written by its own commit.
     * Updating all three takes three calls, and a reader between them can see a mix of old and new
     * IDs.
     */
    public static void setBatteryId(String battery_id) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(BATTERY_ID, battery_id);
        applyPreferenceChanges(preferenceEditor);
    }

    public static String getBatteryId() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(BATTERY_ID, "");
    }

    /**
     * Second battery slot; passing null removes the key, after which getBatteryId2 returns "".
     */
    public static void setBatteryId2(String battery_id) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(BATTERY_ID2, battery_id);
        applyPreferenceChanges(preferenceEditor);
    }

    public static String getBatteryId2() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(BATTERY_ID2, "");
    }

    /**
     * Third battery slot, independent of the other two and of the TIU slots.
     */
    public static void setBatteryId3(String battery_id) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(BATTERY_ID3, battery_id);
        applyPreferenceChanges(preferenceEditor);
    }

    public static String getBatteryId3() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(BATTERY_ID3, "");
    }

    /**
     * Stored as a boolean. Until the first call, isTripEnded reports false, so a fresh or cleared
     * file reads as a trip that has not ended.
     */
    public static void setIsTripEnded(boolean is_trip_ended) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putBoolean(IS_TRIP_ENDED, is_trip_ended);
        applyPreferenceChanges(preferenceEditor);
    }

    public static boolean isTripEnded() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getBoolean(IS_TRIP_ENDED, false);
    }

    /**
     * Writes only the login flag. Setting it to false leaves user details, tokens and trip data in
     * place; only clearPreference removes them all in one step.
     */
    public static void setLoginStatus(boolean login_status) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putBoolean(LOGIN_STATUS, login_status);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * Stored under the key "vehicle_type_str" as a plain string, with "" as its default.
     */
    public static void setVehicleType(String vehicle_type) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(VEHICLE_TYPE, vehicle_type);
        applyPreferenceChanges(preferenceEditor);
    }

    public static String getVehicleType() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(VEHICLE_TYPE, "");
    }

    /**
     * Returns false when the flag was never set, so a new or cleared install reads as not logged
     * in.
     */
    public static boolean getLoginStatus() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getBoolean(LOGIN_STATUS, false);
    }

    /**
     * Looks the file up by name on every call. The platform keeps one SharedPreferences instance
     * per file name in a process, so all accessors share the same in-memory values. A null context
     * from getAppContext() would throw NullPointerException here, before any read or write.
     */
    public static SharedPreferences getPreferences() {
        return SmartBatteryApplication.getAppContext().getSharedPreferences(MY_CONFIG, Context.MODE_PRIVATE); // 0 - for private mode
    }

    /**
     * Every setter ends here, so this is the one place deciding how writes reach storage. commit()
     * writes synchronously on the calling thread. It returns a success flag that is not passed
     * back to the setters.
     */
    public static void applyPreferenceChanges(SharedPreferences.Editor editor) {
        editor.commit();
    }

    /**
     * Removes every key in the file in a single commit, including login state, user details,
     * tokens and trip readings. Afterwards each getter returns its default, for example "null"
     * from getBatteryAuthToken and -1 from getCustomerType. It calls commit directly rather than
     * through applyPreferenceChanges, with the same synchronous effect.
     */
    public static void clearPreference() {
        SharedPreferences sharedPreferences = getPreferences();
        sharedPreferences.edit().clear().commit();
    }

    /**
     * The double is narrowed to float before storing, keeping about seven significant digits. A
     * latitude of 12.3456789 lies where floats step by about 9.5e-7, so it comes back as roughly
     * 12.345679.
     */
    public static void setLatitude(double latitude) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putFloat(LATITUDE, (float) latitude);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * Widens the stored float back to double; the lost digits are not recovered. An unset latitude
     * reads as 0.0, which is also a valid coordinate, so "unset" cannot be told from the equator.
     */
    public static double getLatitude() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getFloat(LATITUDE, 0.0f);
    }

    /**
     * Same float narrowing as setLatitude. Near a longitude of 77, floats step by about 7.6e-6
     * degrees, which bounds how finely the value survives.
     */
    public static void setLongitude(double longitude) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putFloat(LONGITUDE, (float) longitude);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * Defaults to 0.0 when unset, so a pair of 0.0 coordinates may mean no fix was ever saved.
     */
    public static double getLongitude() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getFloat(LONGITUDE, 0.0f);
    }

    /**
     * Speed is an int, so any fraction is lost when the caller converts to int before the call.
     * The default is 0.
     */
    public static void setSpeed(int speed) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putInt(SPEED, speed);
        applyPreferenceChanges(preferenceEditor);
    }

    public static int getSpeed() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getInt(SPEED, 0);
    }

    /**
     * Stores the long exactly, with no unit conversion. A 0 from getTripStartTime means no start
     * time has been saved.
     */
    public static void setTripStartTime(long start_time_epoc) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putLong(TRIP_START_TIME, start_time_epoc);
        applyPreferenceChanges(preferenceEditor);
    }

    public static long getTripStartTime() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getLong(TRIP_START_TIME, 0);
    }

    /**
     * The end time is a separate key from the start time and is committed on its own.
     */
    public static void setTripEndTime(long end_time_epoc) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putLong(TRIP_END_TIME, end_time_epoc);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * Also defaults to 0. With a start of 1000 saved and no end yet, end minus start gives -1000,
     * so callers must check for 0 before computing a duration.
     */
    public static long getTripEndTime() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getLong(TRIP_END_TIME, 0);
    }

    //SOC related
    public static void setStartTimeSoc1(double start_time_soc) {
        // State-of-charge readings for up to three batteries each have their own key, stored as
        // floats. Each slot is committed separately, so a reader between calls can see slot 1
        // updated and slots 2 and 3 still old.
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putFloat(START_TIME_SOC1, (float) start_time_soc);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * Returns 0.0 for an unset slot, which cannot be told apart from a real reading of 0.
     */
    public static double getStartTimeSoc1() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getFloat(START_TIME_SOC1, 0.0f);
    }

    public static void setStartTimeSoc2(double start_time_soc) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putFloat(START_TIME_SOC2, (float) start_time_soc);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * Second start slot, narrowed to float like the others; whole and half values such as 85.5
     * survive the narrowing exactly.
     */
    public static double getStartTimeSoc2() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getFloat(START_TIME_SOC2, 0.0f);
    }

    public static void setStartTimeSoc3(double start_time_soc) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putFloat(START_TIME_SOC3, (float) start_time_soc);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * Third start slot, defaulting to 0.0 like the first two.
     */
    public static double getStartTimeSoc3() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getFloat(START_TIME_SOC3, 0.0f);
    }

    /**
     * End readings use keys separate from the start readings. With a start of 80.0 and no end
     * saved, start minus end reads 80.0 rather than signalling that the end is missing.
     */
    public static void setEndTimeSoc1(double end_time_soc) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putFloat(END_TIME_SOC1, (float) end_time_soc);
        applyPreferenceChanges(preferenceEditor);
    }

    public static double getEndTimeSoc1() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getFloat(END_TIME_SOC1, 0.0f);
    }

    public static void setEndTimeSoc2(double end_time_soc) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putFloat(END_TIME_SOC2, (float) end_time_soc);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * Second end slot; independent of START_TIME_SOC2, so either can be set without the other.
     */
    public static double getEndTimeSoc2() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getFloat(END_TIME_SOC2, 0.0f);
    }

    public static void setEndTimeSoc3(double end_time_soc) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putFloat(END_TIME_SOC3, (float) end_time_soc);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * Third end slot, 0.0 when unset.
     */
    public static double getEndTimeSoc3() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getFloat(END_TIME_SOC3, 0.0f);
    }

    // KiloWatt Reading
    public static void setStartKiloWattHour1(double start_kiloWattHour) {
        // Energy readings go through the same float narrowing as the charge slots. Near 12345.678,
        // floats step by about 0.00098, so the stored value is within about 0.0005 of what was
        // passed.
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putFloat(START_KILO_WATT_HOUR1, (float) start_kiloWattHour);
        applyPreferenceChanges(preferenceEditor);
    }

    public static double getStartKiloWattHour1() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getFloat(START_KILO_WATT_HOUR1, 0.0f);
    }

    public static void setStartKiloWattHour2(double start_kiloWattHour) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putFloat(START_KILO_WATT_HOUR2, (float) start_kiloWattHour);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * Second start energy slot; defaults to 0.0 like every float getter in this class.
     */
    public static double getStartKiloWattHour2() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getFloat(START_KILO_WATT_HOUR2, 0.0f);
    }

    public static void setStartKiloWattHour3(double start_kiloWattHour) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putFloat(START_KILO_WATT_HOUR3, (float) start_kiloWattHour);
        applyPreferenceChanges(preferenceEditor);
    }

    public static double getStartKiloWattHour3() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getFloat(START_KILO_WATT_HOUR3, 0.0f);
    }

    /**
     * End energy slots are separate keys from the start slots, so a start-minus-end difference is
     * only meaningful once both have been written.
     */
    public static void setEndKiloWattHour1(double end_kiloWattHour) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putFloat(END_KILO_WATT_HOUR1, (float) end_kiloWattHour);
        applyPreferenceChanges(preferenceEditor);
    }

    public static double getEndKiloWattHour1() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getFloat(END_KILO_WATT_HOUR1, 0.0f);
    }

    public static void setEndKiloWattHour2(double end_kiloWattHour) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putFloat(END_KILO_WATT_HOUR2, (float) end_kiloWattHour);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * Second end energy slot, independent of the others.
     */
    public static double getEndKiloWattHour2() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getFloat(END_KILO_WATT_HOUR2, 0.0f);
    }

    public static void setEndKiloWattHour3(double end_kiloWattHour) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putFloat(END_KILO_WATT_HOUR3, (float) end_kiloWattHour);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * Third end energy slot; 0.0 until set.
     */
    public static double getEndKiloWattHour3() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getFloat(END_KILO_WATT_HOUR3, 0.0f);
    }

    // Battery Pack Ids
    public static void setBatteryPackId1(String battery_pack_id) {
        // Pack IDs are strings defaulting to "", unlike the numeric readings, which default to 0.
        // The three pack slots are independent keys.
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(BATTERY_PACK_ID1, battery_pack_id);
        applyPreferenceChanges(preferenceEditor);
    }

    public static String getBatteryPackId1() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(BATTERY_PACK_ID1, "");
    }

    public static void setBatteryPackId2(String battery_pack_id) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(BATTERY_PACK_ID2, battery_pack_id);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * Second pack slot; "" when unset or cleared.
     */
    public static String getBatteryPackId2() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(BATTERY_PACK_ID2, "");
    }

    public static void setBatteryPackId3(String battery_pack_id) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(BATTERY_PACK_ID3, battery_pack_id);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * Third pack slot, stored and read exactly like the first two.
     */
    public static String getBatteryPackId3() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(BATTERY_PACK_ID3, "");
    }

    // Distance

    public static void setStartDistance(double distance) {
        // The distance is narrowed to float. 123456.78 lies where floats step by 0.0078125, so it
        // is stored as 123456.78125.
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putFloat(START_DISTANCE, (float) distance);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * Widening back returns the float's value, such as 123456.78125 in the example above. An
     * end-minus-start difference can therefore be off by up to about one such step.
     */
    public static double getStartDistance() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getFloat(START_DISTANCE, 0.0f);
    }

    /**
     * The end distance is its own key. Until it is set it reads 0.0, so end minus start is
     * negative when only a start has been saved.
     */
    public static void setEndDistance(double distance) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putFloat(END_DISTANCE, (float) distance);
        applyPreferenceChanges(preferenceEditor);
    }

    public static double getEndDistance() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getFloat(END_DISTANCE, 0.0f);
    }


    /**
     * The serial is a string whose getter defaults to "null", like the auth tokens.
     */
    public static void setDockSerial(String serial) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(DOCK_SERIAL, serial);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * Returns "null" when no serial is stored, while getVehicleDockId returns "" in the same
     * situation, so the two need different checks.
     */
    public static String getDockSerial() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(DOCK_SERIAL, "null");
    }

    /**
     * Stored under the key "dock_id", not a name matching the constant.
     */
    public static void setVehicleDockId(String dockId) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(VEHICLE_DOCK_ID, dockId);
        applyPreferenceChanges(preferenceEditor);
    }

    public static String getVehicleDockId() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(VEHICLE_DOCK_ID, "");
    }

    /**
     * The flag defaults to false, so until a caller sets it, isTrackingConnectionStatus reports
     * false.
     */
    public static void setTrackingConnectionStatus(boolean connectionStatus) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putBoolean(IS_TRACKING_CONNECTION_STATUS, connectionStatus);
        applyPreferenceChanges(preferenceEditor);
    }

    public static boolean isTrackingConnectionStatus() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getBoolean(IS_TRACKING_CONNECTION_STATUS, false);
    }

    /**
     * The start time is a string, not a long like the trip times. Its format is whatever the
     * caller writes, and the default is "".
     */
    public static void setConnectionStatusStartTime(String start_time) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(CONNECTION_STATUS_START_TIME, start_time);
        applyPreferenceChanges(preferenceEditor);
    }

    public static String getConnectionStatusStartTime() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(CONNECTION_STATUS_START_TIME, "");
    }

    /**
     * Overwrites any earlier token under "auth_Token". The expiry is stored separately by
     * setBatteryAuthTokenExp, so the two can be updated out of step.
     */
    public static void setBatteryAuthToken(String authToken) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(BATTERY_AUTH_TOKEN, authToken);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * Defaults to the text "null" rather than "", so an empty check alone treats a missing token
     * as present.
     */
    public static String getBatteryAuthToken() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(BATTERY_AUTH_TOKEN, "null");
    }

    /**
     * The expiry is a long with no conversion applied; it holds whatever unit the caller uses.
     */
    public static void setBatteryAuthTokenExp(long authTokenExp) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putLong(BATTERY_AUTH_TOKEN_EXP, authTokenExp);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * An unset expiry reads as 0. Any comparison against a positive current time would treat it as
     * already past.
     */
    public static long getBatteryAuthTokenExp() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getLong(BATTERY_AUTH_TOKEN_EXP, 0);
    }

    /**
     * The dock count is an int defaulting to 0, unlike the string-typed pack counts further down.
     */
    public static void setDocksCount(int count) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putInt(DOCKS_COUNT, count);
        applyPreferenceChanges(preferenceEditor);
    }

    public static int getDocksCount() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getInt(DOCKS_COUNT, 0);
    }

    public static void setCustomerType(int customer_type) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putInt(CUSTOMER_TYPE, customer_type);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * Defaults to -1, so -1 marks "not set" while 0 stays available as a stored value.
     */
    public static int getCustomerType() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getInt(CUSTOMER_TYPE, -1);
    }
    /**
     * Stored under the key "retail". The related RETAILSTR and RETAILCODE values are separate keys
     * written by separate calls.
     */
    public static void setRetailid(String retail) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(RETAIL, retail);
        applyPreferenceChanges(preferenceEditor);
    }

    public static String getRetailid() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(RETAIL, "");
    }

    /**
     * Stored under "fleet"; FLEETSTR and FLEETCODE are kept in their own keys.
     */
    public static void setFleetid(String fleet) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(FLEET, fleet);
        applyPreferenceChanges(preferenceEditor);
    }

    public static String getFleetid() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(FLEET, "");
    }

    public static void setRetailcode(String retailcode) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(RETAILCODE, retailcode);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * Returns "" when no retail code is stored.
     */
    public static String getRetailcode() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(RETAILCODE, "");
    }
    public static void setFleetcode(String fleetcode) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(FLEETCODE, fleetcode);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * Returns "" when no fleet code is stored; retail and fleet values do not overwrite each
     * other.
     */
    public static String getFleetcode() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(FLEETCODE, "");
    }

    public static void setRetailstr(String retailstr) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(RETAILSTR, retailstr);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * Kept under "retail_str", independent of the retail ID and code.
     */
    public static String getRetailstr() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(RETAILSTR, "");
    }

    public static void setFleetstr(String fleetstr) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(FLEETSTR, fleetstr);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * Kept under "fleet_str", defaulting to "" like the other fleet values.
     */
    public static String getFleetstr() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(FLEETSTR, "");
    }

    /**
     * The username is stored as given, with no trimming, unlike setMobilenumber.
     */
    public static void setUsername(String username) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(USERNAME, username);
        applyPreferenceChanges(preferenceEditor);
    }

    public static String getUsername() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(USERNAME, "");
    }

    public static void setMobilenumber(String mobilenumber) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        // Leading and trailing whitespace is removed first, so " 12345 " is saved as "12345". A
        // null argument throws NullPointerException at trim() before anything is written.
        preferenceEditor.putString(MOBILE_NUMBER, mobilenumber.trim());
        applyPreferenceChanges(preferenceEditor);
    }

    public static String getMobilenumber() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(MOBILE_NUMBER, "");
    }

    /**
     * Stored untrimmed, so spaces around the admin number are kept.
     */
    public static void setAdminmobilenumber(String mobilenumber) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(ADMIN_MOBILENO, mobilenumber);
        applyPreferenceChanges(preferenceEditor);
    }

    public static String getAdminmobilenumber() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(ADMIN_MOBILENO, "");
    }

    public static void setCompanyId(String companyId) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(COMAPNY_ID, companyId);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * Reads the key "companyId"; "" when never set.
     */
    public static String getCompanyId() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(COMAPNY_ID, "");
    }

    /**
     * The user ID is a string, separate from the user code below; the two are never written
     * together.
     */
    public static void setUserId(String userId) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(USER_ID, userId);
        applyPreferenceChanges(preferenceEditor);
    }

    public static String getUserId() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(USER_ID, "");
    }

    /**
     * The user code has its own key, "userCode", distinct from the user ID.
     */
    public static void setUserCode(String usercode) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(USER_CODE, usercode);
        applyPreferenceChanges(preferenceEditor);
    }

    public static String getUserCode() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(USER_CODE, "");
    }

    /**
     * Stores the current agent as a plain string; "" is returned when unset.
     */
    public static void setCurrentAgent(String currentAgent) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(CURRENT_AGENT, currentAgent);
        applyPreferenceChanges(preferenceEditor);
    }

    public static String getCurrentAgent() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(CURRENT_AGENT, "");
    }

    /**
     * The customer code is a string, separate from the int customer type stored by
     * setCustomerType.
     */
    public static void setCustomerCode(String customerCode) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(CUSTOMER_CODE, customerCode);
        applyPreferenceChanges(preferenceEditor);
    }

    public static String getCustomerCode() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(CUSTOMER_CODE, "");
    }

    /**
     * Serialises the object with toString() and stores the text. A null object throws
     * NullPointerException at toString(), before the put and commit, so nothing is written.
     */
    public static void setVehicleList(JSONObject jsonobj) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(VEHICLE_LIST, jsonobj.toString());
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * Returns the raw JSON text, or "" if none was saved. "" is not valid JSON, so callers must
     * handle the empty case before constructing a JSONObject from it.
     */
    public static String getVehicleList() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(VEHICLE_LIST, "");
    }

    /**
     * The user type is stored as a string with "" as its default.
     */
    public static void setUserType(String userType) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(USER_TYPE, userType);
        applyPreferenceChanges(preferenceEditor);
    }

    public static String getUserType() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(USER_TYPE, "");
    }

    /**
     * The count is kept as a string. Any text is accepted; nothing checks that it is numeric.
     */
    public static void setLnmc415(String lnmc415) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(LNMC415, lnmc415);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * Defaults to "0", so parsing the result with Integer.parseInt on an unset key gives 0 instead
     * of throwing on "".
     */
    public static String getLnmc415() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(LNMC415, "0");
    }

    public static void setLnmc400(String lnmc400) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(LNMC400, lnmc400);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * Same "0" default as getLnmc415 for its own key.
     */
    public static String getLnmc400() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(LNMC400, "0");
    }

    /**
     * Stored under "total-bp-count", a key with hyphens, as a string.
     */
    public static void setTotal_bp_count(String count) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(total_bp_count, count);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * Defaults to "0"; the total is not derived from the other counts, only read back as stored.
     */
    public static String getTotal_bp_count() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(total_bp_count, "0");
    }

    public static void setAtlas_bp_count(String count) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(atlas_bp_count, count);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * Defaults to "0" and is independent of the total count above.
     */
    public static String getAtlas_bp_count() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(atlas_bp_count, "0");
    }

    /**
     * Boolean flags like this one default to false when absent and persist until set again or
     * cleared.
     */
    public static void setSuryveyenabled(boolean isenabled) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putBoolean(SURYVEYENABLED, isenabled);
        applyPreferenceChanges(preferenceEditor);
    }

    public static boolean getSuryveyenabled() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getBoolean(SURYVEYENABLED, false);
    }

    public static void setFinancevehicle(boolean isenabled) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putBoolean(FINANCEVEHICLE, isenabled);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * Returns false until setFinancevehicle(true) has been called.
     */
    public static boolean getFinancevehicle() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getBoolean(FINANCEVEHICLE, false);
    }

    /**
     * Once set to true the flag stays true across restarts until it is set false or
     * clearPreference runs.
     */
    public static void setVideoSeen(boolean isenabled) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putBoolean(VIDEO_SEEN, isenabled);
        applyPreferenceChanges(preferenceEditor);
    }

    public static boolean getVideoSeen() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getBoolean(VIDEO_SEEN, false);
    }

    public static void setDriverRegistered(boolean isenabled) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putBoolean(DRIVER_REGISTERED, isenabled);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * Returns false for a fresh or cleared file.
     */
    public static boolean getDriverRegistered() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getBoolean(DRIVER_REGISTERED, false);
    }

    /**
     * The value is a long, not a boolean, despite the name. 0 is returned when nothing has been
     * saved.
     */
    public static void setDriverFirstLogin(long first_login) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putLong(DRIVER_FIRST_LOGIN, first_login);
        applyPreferenceChanges(preferenceEditor);
    }

    public static long getDriverFirstLogin() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getLong(DRIVER_FIRST_LOGIN, 0);
    }

    /**
     * A second token slot with the same "null" default as getBatteryAuthToken but its own key.
     */
    public static void setBatteryAuthToken_SN(String authToken) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putString(BATTERY_AUTH_TOKEN_SN, authToken);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * Returns "null" when unset, independent of whether BATTERY_AUTH_TOKEN holds a value.
     */
    public static String getBatteryAuthToken_SN() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getString(BATTERY_AUTH_TOKEN_SN, "null");
    }

    /**
     * The expiry for the _SN token, kept apart from BATTERY_AUTH_TOKEN_EXP.
     */
    public static void setBatteryAuthTokenExp_SN(long authTokenExp) {
        SharedPreferences sharedPreferences = getPreferences();
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putLong(BATTERY_AUTH_TOKEN_EXP_SN, authTokenExp);
        applyPreferenceChanges(preferenceEditor);
    }

    /**
     * Defaults to 0, like getBatteryAuthTokenExp, when no expiry has been stored.
     */
    public static long getBatteryAuthTokenExp_SN() {
        SharedPreferences sharedPreferences = getPreferences();
        return sharedPreferences.getLong(BATTERY_AUTH_TOKEN_EXP_SN, 0);
    }
}
