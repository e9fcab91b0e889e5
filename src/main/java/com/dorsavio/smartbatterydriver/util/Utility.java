/*
 * Holds app-wide static state and helpers for an Android client. It keeps shared JSON caches and
 * models, picks menu labels and icons by user type and vehicle make, maps vehicle types to codes,
 * values and images, sends broadcasts, and formats dates and locales. GetLiveDatas loads reference
 * data: when the stored token expiry is zero or past, GetLiveDataTokenTask runs first and its
 * onPostExecute starts GetVehicleTypeTask and GetCustomerTypeTask; otherwise those two start
 * directly. GetVehicleTypeTask fills vehicleTypeArray, which the lookup methods read, falling back
 * to defaults while it is null. getMenuItemArray and getMenuIconArray branch identically, so their
 * arrays line up by index.
 */
package com.dorsavio.smartbatterydriver.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.dorsavio.smartbatterydriver.R;
import com.dorsavio.smartbatterydriver.SplashActivity;
import com.dorsavio.smartbatterydriver.objects.SubscriptionModel;
import com.dorsavio.smartbatterydriver.objects.SummaryData;
import com.dorsavio.smartbatterydriver.objects.VehicleObject;
import com.dorsavio.smartbatterydriver.settings.BatterySharedPreference;
import com.dorsavio.smartbatterydriver.settings.JSONParser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utility {

    public static String SUNMCCURECORDTYPE_HEARTBEAT = "STATION-HEARTBEAT";
    public static byte[] scanRecord;
    public static boolean blueToothSuccess, networkSuccess;
    public static boolean searhByVin = false;

    public static String PRO_CALLBACK_URL = "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=";
    public static String PRO_CHANNEL_ID = "WAP";
    public static String PRO_MID = "YOUR_PAYTM_MID";
    public static String PRO_WEBSITE = "DEFAULT";
    public static String PRO_MOBILE_NO = "1234512345";
    public static String PRO_EMAIL = "payer@mail.example";
    public static String PRO_INDUSTRY_TYPE_ID = "Retail100";

    public static String STAG_CALLBACK_URL = "https://securegw-stage.paytm.in/theia/paytmCallback?ORDER_ID=";
    public static String STAG_CHANNEL_ID = "WAP";
    public static String STAG_MID = "YOUR_PAYTM_STAGING_MID";
    public static String STAG_WEBSITE = "APPSTAGING";
    public static String STAG_MOBILE_NO = "1234512345";
    public static String STAG_EMAIL = "payer@mail.example";
    public static String STAG_INDUSTRY_TYPE_ID = "Retail";

    public static long BPTIME;


    /**
     * These literals are the same strings that getVehicleTypeImage, GetMarkerImage and
     * GetDashBoard compare against inline, so editing a value here does not change what those
     * methods match.
     */
    public static final String SVEHICLE_TYPE_BIKE = "eBike";
    public static final String SVEHICLE_TYPE_RICKSHAW = "eRickshaw";
    public static final String SVEHICLE_TYPE_AUTO = "eAuto";
    public static final String SVEHICLE_TYPE_ELOADERL5_3D = "eLoaderL5-3D";
    public static final String SVEHICLE_TYPE_ELOADERL5_4D = "eLoaderL5-4D";


    public static int CUSTOMER_TYPE_RETAIL = 1;
    public static int CUSTOMER_TYPE_FLEET = 2;


    /**
     * Plain static caches: each holds one process-wide value that the latest writer replaces, and
     * each stays null until something assigns it.
     */
    public static JSONArray vehicleFinData;
    public static JSONArray surveyQns;
    public static JSONObject walletBalance;
    public static JSONObject paytmTransactionResult;
    public static JSONObject SubscriptionDetail;

    public static JSONArray Vehicletype;
    /**
     * Within this class, this is assigned only by GetVehicleTypeTask from the server's "result"
     * array; GetDockCountofVehicleType, getVehicleDock and getVehicleTypeString scan it by
     * "description" or "code".
     */
    public static JSONArray vehicleTypeArray;

    public static String lastRefresedTime;
    public static int speed;
    public static String TestMobileNo = "9999999999";
    public static String TestOTP = "4321";
    public static double sysCurrent;


    public static String downloadDirectory = "SMBilling";

    public static SummaryData summaryData;

    public static List<VehicleObject> VehicleList;

    public static SubscriptionModel SubscriptionModelData;
    public static JSONObject SubscriptionHistoryModel;



    public static SummaryData getSummaryData() {
        return summaryData;
    }

    public static void setSummaryData(SummaryData summaryData) {
        Utility.summaryData = summaryData;
    }

    public static JSONArray getSurveyQns() {
        return surveyQns;
    }

    public static void setSurveyQns(JSONArray surveyQns) {
        Utility.surveyQns = surveyQns;
    }

    public static void setVehicleFinData(JSONArray vehicleFinData) {
        Utility.vehicleFinData = vehicleFinData;
    }

    public static JSONArray getVehicleFinData() {
        return vehicleFinData;
    }

    /**
     * The message string becomes the intent action, so receivers must register that exact string.
     * The boolean "action" extra is attached only when isFromSMMain is true, so a receiver reading
     * it with a default of false sees the same thing for false and for absent. Any exception is
     * printed and swallowed.
     */
    public static void sendBroadCastReceiver(Context context, String message,boolean isFromSMMain) {
        try {
            Intent intent = new Intent(message);
            if (isFromSMMain) {
                intent.putExtra("action", isFromSMMain);
            }
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Unlike sendBroadCastReceiver, this always attaches the flag, under the key "isFromMAp";
     * receivers must read that exact spelling.
     */
    public static void sendBroadCastReceiver2(Context context, String message,boolean isFromMap) {
        try {
            Intent intent = new Intent(message);
            intent.putExtra("isFromMAp",isFromMap);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up two toolbar items from stored preferences. The R.id.icon item gets one icon plus a
     * click handler when isBajajLogin holds, a different icon with no handler when the make
     * matches the second check, and is hidden otherwise. The menu must contain R.id.icon, since
     * that item is used without a null check, whereas R.id.user is optional.
     */
    public  static void IconDisplay(Menu menu, final Context context){

        MenuItem menuItem = menu.findItem(R.id.icon);
        if(isBajajLogin())
        {
            menuItem.setIcon(R.drawable.bajaj);
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                  try {
                        String packagename ="com.merabajaj";
                        // getLaunchIntentForPackage returns null when the package is not
                        // installed, so the else branch opens its store listing instead. Any
                        // exception thrown while starting either activity ends in the toast.
                        // Returning true marks the click as consumed.
                        Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage(packagename);
                        if (LaunchIntent != null) {
                            context.startActivity(LaunchIntent);
                        } else
                            {
                            context.startActivity(
                                    new Intent(Intent.ACTION_VIEW,
                                            Uri.parse
                                                    ("https://play.google.com/store/apps/details?id=com.merabajaj")));
                            }

                  }catch (Exception e)
                  {
                      Toast.makeText(context, "App not found", Toast.LENGTH_SHORT).show();
                  }
                    return true;
                }
            });

        }
        else if(BatterySharedPreference.getVehicleMake().equalsIgnoreCase("Piaggio"))
        {
            menuItem.setIcon(R.drawable.piaggio);
        }
        else
        {
            menuItem.setVisible(false);
        }

        MenuItem menuItemuser = menu.findItem(R.id.user);
        if (menuItemuser!=null) {
            // The user icon reflects only the stored driver-registered flag, read fresh each time
            // the menu is built.
            if (BatterySharedPreference.getDriverRegistered()) {
                menuItemuser.setIcon(R.drawable.driver_registered);
            } else {
                menuItemuser.setIcon(R.drawable.driver_not_registered);
            }
        }

    }

    // Bajaj vehicles are recognised by their VIN prefix or by the vehicle make
    public static boolean isBajajLogin() {
        // Either stored value alone is enough. Both getters must return non-null strings, since
        // startsWith and equalsIgnoreCase are called on them directly.
        return BatterySharedPreference.getVehicleVin().startsWith("MD2")
                || BatterySharedPreference.getVehicleMake().equalsIgnoreCase("Bajaj");
    }

    /**
     * Builds one of four label sets. An "Owner" user type, matched case-insensitively, adds
     * DRIVER, and a failed isBajajLogin check adds WALLET. For example, an owner outside
     * isBajajLogin gets seven labels: DASHBOARD, MAP, WALLET, STATEMENT, DRIVER, SUBSCRIPTIONS,
     * REFERRAL. Each branch has a twin in getMenuIconArray of the same length, so any label added
     * or moved here must be mirrored there.
     */
    public static String[] getMenuItemArray(Context context) {
        Resources res = context.getResources();
        if (BatterySharedPreference.getUserType().equalsIgnoreCase("Owner")) {
            if (isBajajLogin()) {
                return new String[]{res.getString(R.string.DASHBOARD), res.getString(R.string.MAP),
                        res.getString(R.string.STATEMENT), res.getString(R.string.DRIVER),
                        res.getString(R.string.SUBSCRIPTIONS), context.getString(R.string.REFERRAL)};
            } else {
                return new String[]{res.getString(R.string.DASHBOARD), res.getString(R.string.MAP),
                        res.getString(R.string.WALLET), res.getString(R.string.STATEMENT),
                        res.getString(R.string.DRIVER), res.getString(R.string.SUBSCRIPTIONS),
                        context.getString(R.string.REFERRAL)};
            }
        } else {
            if (isBajajLogin()) {
                return new String[]{res.getString(R.string.DASHBOARD), res.getString(R.string.MAP),
                        res.getString(R.string.STATEMENT), res.getString(R.string.SUBSCRIPTIONS),
                        context.getString(R.string.REFERRAL)};
            } else {
                return new String[]{res.getString(R.string.DASHBOARD), res.getString(R.string.MAP),
                        res.getString(R.string.WALLET), res.getString(R.string.STATEMENT),
                        res.getString(R.string.SUBSCRIPTIONS), context.getString(R.string.REFERRAL)};
            }
        }
    }

    /**
     * Index-aligned with getMenuItemArray. The two trailing zeros pair with SUBSCRIPTIONS and
     * REFERRAL and stand for no icon resource. Example: an owner outside isBajajLogin gets seven
     * ids, where energy_blue lines up with WALLET and group with DRIVER.
     */
    public static int[] getMenuIconArray() {
        if (BatterySharedPreference.getUserType().equalsIgnoreCase("Owner")) {
            if (isBajajLogin()) {
                return new int[]{R.mipmap.dashboard_blue, R.mipmap.qis_blue, R.mipmap.payment_blue, R.mipmap.group, 0, 0};
            } else {
                return new int[]{R.mipmap.dashboard_blue, R.mipmap.qis_blue, R.mipmap.energy_blue, R.mipmap.payment_blue,
                        R.mipmap.group, 0, 0};
            }
        } else {
            if (isBajajLogin()) {
                return new int[]{R.mipmap.dashboard_blue, R.mipmap.qis_blue, R.mipmap.payment_blue, 0, 0};
            } else {
                return new int[]{R.mipmap.dashboard_blue, R.mipmap.qis_blue, R.mipmap.energy_blue, R.mipmap.payment_blue, 0, 0};
            }
        }
    }

    /**
     * Reduced two-entry menu whose labels pair by index with getMenuIconArrayUR.
     */
    public static String[] getMenuItemArrayUR(Context context) {
        return new String[]{context.getResources().getString(R.string.DASHBOARD),
                context.getResources().getString(R.string.MAP)};
    }

    public static int[] getMenuIconArrayUR() {
        return new int[]{R.mipmap.dashboard_blue, R.mipmap.qis_blue};
    }

    /**
     * Starts SplashActivity in a fresh task that clears the old back stack, finishes the caller,
     * then ends the process with status 0. Every static field in this class therefore starts empty
     * again in the new process. The exit must come last, because nothing after it runs.
     */
    public static void triggerReStart(Activity activity) {
        Intent intent = new Intent(activity, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
        Runtime.getRuntime().exit(0);
    }


    /**
     * Only acts on API 21 and above; on older devices the window is left untouched. The
     * translucent-status flag is cleared and the system-bar-background flag added because
     * setStatusBarColor only takes effect in that state.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarColor(Activity activity)
    {      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor("#7C8BAA"));
        }
    }

    /**
     * Returns a two-element array holding dockCount and dteWhpkm as strings for the first entry
     * whose description equals vehicle_type exactly, case included. Example: an entry with
     * dockCount 2 and dteWhpkm 35.5 yields {"2", "35.5"}. When vehicleTypeArray is null the result
     * is {"0", "28"}. When the array is loaded but nothing matches, both elements stay null.
     */
    public static String[] GetDockCountofVehicleType(String vehicle_type)
    {
        String[] DOCK_RANGE = new String[2];
        try {

            if (vehicleTypeArray != null){
                for (int i = 0; i < vehicleTypeArray.length(); i++) {
                    // The per-entry catch skips an entry with missing or mistyped fields and moves
                    // on to the next, so one bad entry does not stop the search. A null
                    // vehicle_type throws here for every entry, which also ends in {null, null}.
                    try {

                        if (vehicle_type.equals(vehicleTypeArray.getJSONObject(i).getString("description"))) {
                            JSONObject relatedAttributes = vehicleTypeArray.getJSONObject(i).getJSONObject("relatedAttributes");
                            DOCK_RANGE[0]=String.valueOf(relatedAttributes.getInt("dockCount"));
                            DOCK_RANGE[1]=String.valueOf(relatedAttributes.getDouble("dteWhpkm"));
                            return DOCK_RANGE;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }else
            {
                DOCK_RANGE[0]="0";
                DOCK_RANGE[1]="28";
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return DOCK_RANGE;
    }

    /**
     * Looks up by description and returns that entry's numeric "code" as a string, the reverse of
     * getVehicleTypeString. It returns "None" when the array is not loaded or nothing matches. A
     * null vehicle_type simply matches nothing, because the comparison is called on the stored
     * description.
     */
    public static final String getVehicleDock(String vehicle_type) {

        if (vehicleTypeArray != null){
            for (int i = 0; i < vehicleTypeArray.length(); i++) {
                try {
                    if (vehicleTypeArray.getJSONObject(i).getString("description").equals(vehicle_type)) {

                        return String.valueOf(vehicleTypeArray.getJSONObject(i).getInt("code"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return "None";
    }

    public static void showToastMessage(Activity that, String title)
    {
        Toast.makeText( that, title, Toast.LENGTH_LONG).show();

    }

    public static long getCurrentTime()
    {
        return new Date().getTime();
    }

    /**
     * Returns true only when the first active-network lookup is non-null and connected. On every
     * other path it sets networkSuccess to false and returns false: each branch of the second
     * lookup either returns false or falls through to the still-false status. Any exception, such
     * as a null service, also yields false. Nothing in this method sets networkSuccess back to
     * true.
     */
    public static boolean checkNetworkAvailability(Context context)
    {boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nw = cm.getActiveNetworkInfo();

            if(nw != null && nw.isConnected())
            {
                status = true;
            }
            else
            {
                networkSuccess = false;
                // The reason is logged only when network info exists but is not connected; with no
                // active network the log ends with an empty string.
                Log.i("Utility", "Network not availale : "+(nw != null ? nw.getReason() : "" ));
               {
                    NetworkInfo netInfo = cm.getActiveNetworkInfo();
                   if(netInfo == null) {
                        return false;
                    } else if(!netInfo.isConnected()) {
                        return false;
                    } else if(!netInfo.isAvailable()) {
                        return false;
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.i("Utility", "Error checking network information");
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Formats the current wall-clock time as 24-hour HH:mm:ss in the default time zone, for
     * example "14:05:09". It returns null only if formatting throws.
     */
    public static String getCurrentTimeString() {
        String result = null;
        try {
            DateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            result = sdf.format(new Date());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reverse of getVehicleDock: it matches the integer "code" and returns the entry's
     * description. Entries whose code is missing or not an integer are skipped, and "None" is
     * returned when nothing matches or the array is null.
     */
    public static final String getVehicleTypeString(int vehicle_type) {

        if (vehicleTypeArray != null){
            for (int i = 0; i < vehicleTypeArray.length(); i++) {
                try {
                    if (vehicle_type == vehicleTypeArray.getJSONObject(i).getInt("code")) {
                        return vehicleTypeArray.getJSONObject(i).getString("description");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return "None";
    }

    /**
     * The comparison ignores case, since equalsIgnoreCase already does so after the lowercasing,
     * so "EAUTO" picks the e_auto drawable. Any string outside the five known types keeps the
     * default logo. A null vehicle_type throws, because nothing here catches it.
     */
    public static final Drawable getVehicleTypeImage(String vehicle_type, Context context) {
        Drawable img = context.getResources().getDrawable(R.mipmap.sun_mobility_logo);
        if (vehicle_type.toLowerCase().equalsIgnoreCase("eBike")) {
                img = context.getResources().getDrawable(R.drawable.e_bikes);
            }
            else if (vehicle_type.toLowerCase().equalsIgnoreCase("eRickshaw")) {
                img = context.getResources().getDrawable(R.drawable.e_rikshaw);
            }
            else if (vehicle_type.toLowerCase().equalsIgnoreCase("eAuto")) {
                img = context.getResources().getDrawable(R.drawable.e_auto);
            }
            else if (vehicle_type.toLowerCase().equalsIgnoreCase("eLoaderL5-3D")) {
            img = context.getResources().getDrawable(R.drawable.e_loader_medium);
        }
            else if (vehicle_type.toLowerCase().equalsIgnoreCase("eLoaderL5-4D")) {
            img = context.getResources().getDrawable(R.drawable.etruck_4bp);
        }
        return img;
    }

    /**
     * Same five-way, case-insensitive match as getVehicleTypeImage, but it returns a resource id
     * rather than a loaded Drawable; unknown types get the logo id.
     */
    public static final int GetMarkerImage(String vehicle_type) {
        int img = R.mipmap.sun_mobility_logo;
        if (vehicle_type.toLowerCase().equalsIgnoreCase("eBike")) {
            img =  R.drawable.e_bike;
        }
        else if (vehicle_type.toLowerCase().equalsIgnoreCase("eRickshaw")) {
            img =  R.drawable.rsz_e_rikshaw;
        }
        else if (vehicle_type.toLowerCase().equalsIgnoreCase("eAuto")) {
            img =  R.drawable.auto_new;
        }
        else if (vehicle_type.toLowerCase().equalsIgnoreCase("eLoaderL5-3D")) {
            img =  R.drawable.eloader_3d;
        }
        else if (vehicle_type.toLowerCase().equalsIgnoreCase("eLoaderL5-4D")) {
            img =  R.drawable.eloader4bp_new;
        }

        return img;
    }

    /**
     * Third copy of the same match, returning the dashboard image id; adding a vehicle type means
     * extending all three methods.
     */
    public static final int GetDashBoard(String vehicle_type) {
        int img = R.mipmap.sun_mobility_logo;
        if (vehicle_type.toLowerCase().equalsIgnoreCase("eBike")) {
            img =  R.mipmap.two_wheeler;
        }
        else if (vehicle_type.toLowerCase().equalsIgnoreCase("eRickshaw")) {
            img =  R.mipmap.goods_auto_copy_2;
        }
        else if (vehicle_type.toLowerCase().equalsIgnoreCase("eAuto")) {
            img =  R.mipmap.auto;
        }
        else if (vehicle_type.toLowerCase().equalsIgnoreCase("eLoaderL5-3D")) {
            img =  R.drawable.e_loader_medium;
        }
        else if (vehicle_type.toLowerCase().equalsIgnoreCase("eLoaderL5-4D")) {
            img =  R.drawable.eloader_4d;
        }

        return img;
    }

    /**
     * Does nothing when context is null. Otherwise it broadcasts an intent whose action is the
     * given string, with no extras.
     */
    public static void SendBroaCast(Context context, String message){
        try {
            if (context!=null){
            Intent intent = new Intent(message);
            context.sendBroadcast(intent);
        }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The stored expiry is epoch milliseconds written by GetLiveDataTokenTask, and zero means no
     * token has been fetched yet. Example: an expiry one minute ahead of now skips the token call
     * and starts both lookups at once, while an expiry a second in the past fetches a token first.
     * The token task's onPostExecute then chains the lookups, so they only start after the new
     * token is stored.
     */
    public static void GetLiveDatas()
    {
        try {
            long dateNow = System.currentTimeMillis();
            if (BatterySharedPreference.getBatteryAuthTokenExp()!=0 && BatterySharedPreference.getBatteryAuthTokenExp()>dateNow) {
                new GetVehicleTypeTask().execute();
                new GetCustomerTypeTask().execute();
            }else
                {
                new GetLiveDataTokenTask().execute();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Intent action strings used with the broadcast helpers above. Senders and receivers must use
     * the same value, so change a value only together with every registration that uses it.
     */
    public static final String NOTIFY_DASHBOARD = "notifydashboard";
    public static final String NOTIFY_FEEDBACK = "notifyfeedback";
    public static final String NOTIFY_LANG = "notifylangauage";
    public static final String NOTIFY_TAB1 = "notifylangauageble";
    public static final String NOTIFY_TAB2 = "notify_tab2";
    public static final String NOTIFY_TAB3 = "notify_tab3";
    public static final String NOTIFY_TAB4 = "notify_tab4";
    public static final String NOTIFY_TAB5 = "notify_tab5";
    public static final String NOTIFY_WALLET_REFRESH = "notifywalletrefresh";
    public static final String NOTIFY_PROGRESS_DIALOG = "notifyprogressdialog";
    public static final String NOTIFY_DRIVER_LIST = "NotifydriverList";
    public static final String NOTIFY_VEHICLE_LIST = "NotifyvehicleList";
    public static final String NOTIFY_SuB = "notifysub";
    public static final String NOTIFY_SUB_HISTORY = "NOTIFY_SUB_HISTORY" ;
    public static String NOTIFY_LOCATION = "notify_location";

    /**
     * Reassigned on each GetLanguages call; it has no other role in this class.
     */
    static String[] SurveyLanguage;


    //Show Languages for Driver Survey
    public static String[] GetLanguages(){
        try {
            // A new five-element array is built and returned on each call, with "English" first.
            // getlang recognises exactly these five strings, so any change to this list must be
            // made there too.
            SurveyLanguage = new String[]{
                    "English",
                    "\u0939\u093f\u0902\u0926\u0940",
                    "\u0c95\u0ca8\u0ccd\u0ca8\u0ca1",
                    "\u0d2e\u0d32\u0d2f\u0d3e\u0d33\u0d02",
                    "\u0c24\u0c46\u0c32\u0c41\u0c17\u0c41",
            };
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return SurveyLanguage;
    }






    /**
     * Maps one of the five strings from GetLanguages to the English name written in its branch, by
     * exact, case-sensitive comparison. Any other input returns an empty string, and a null input
     * throws.
     */
    public static String getlang(String string) {

        String Str_string =  "";

            if (string.equals("English")){
                Str_string =  "English";
            }else if (string.equals("\u0939\u093f\u0902\u0926\u0940")){
                Str_string =  "Hindi";
            }else if (string.equals("\u0c95\u0ca8\u0ccd\u0ca8\u0ca1")){
                Str_string =  "Kanada";
            }else if (string.equals("\u0d2e\u0d32\u0d2f\u0d3e\u0d33\u0d02")){
                Str_string =  "Malayalam";
            }
            else if (string.equals("\u0c24\u0c46\u0c32\u0c41\u0c17\u0c41")){
                Str_string =  "Tamil";
            }


        return Str_string;
    }


    /**
     * Formats epoch milliseconds in the default zone. The same-day test compares the dd-MM-yyyy
     * strings of the value and of now, so it is true for any time on today's calendar date.
     * Example: 14:05 today gives "Today 02:05 PM" in an English locale, while the same time
     * yesterday gives the full "dd-MM-yyyy 02:05 PM" form. An empty string is returned only if
     * formatting throws.
     */
    public static String DateFormatterEpoch(long ULongDateTime)
    {String ReturnStr="";
        try {
            Date date = new Date(ULongDateTime);
            DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
            DateFormat formatterDate = new SimpleDateFormat("dd-MM-yyyy");
            String formattedDate = formatterDate.format(date);
            String CurrentDt = formatterDate.format(new Date());
            if (formattedDate.equals(CurrentDt)) {
                formatterDate = new SimpleDateFormat("hh:mm a");
                ReturnStr = "Today " + formatterDate.format(date);
                System.out.println("same Day");
                return ReturnStr;
            }
            else
            {
              return formatter.format(date);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return ReturnStr;
    }
    /**
     * Changes the JVM default locale and this activity's resource configuration. Resources looked
     * up after this call use the new language.
     */
    public static void setLocale(Activity activity, String languageCode) {
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }



    /**
     * Fetches the vehicle-type list with the stored token and caches the "result" array in
     * vehicleTypeArray. It returns false only when the response has isError set. A network or
     * parse exception is printed and still returns true, leaving the previous array in place.
     * onPostExecute adds nothing, so the result is not acted on.
     */
    static class GetVehicleTypeTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Void... arg0)
        {
            String URL = JSONParser.urlBaseSM + "VehicleType";

            // Logs only whether a token is present, not the token itself.
            System.out.println("live data  Token ::: " + (BatterySharedPreference.getBatteryAuthToken() != null ? "<set>" : "null"));

            JSONParser jsonParser = new JSONParser();

            try {

                JSONObject finalObject=new JSONObject(jsonParser.getJSONStringAutherization(URL , BatterySharedPreference.getBatteryAuthToken()));

                System.out.println(finalObject.toString());

                if (finalObject.getBoolean("isError"))
                {
                    return false;
                }else
                    {

                        vehicleTypeArray = finalObject.getJSONArray("result");

                }
            }
            catch (Exception e)
            {
                System.out.println("inside exception :::: "+e);
            }


            return true;
        }

        @Override
        protected void onPostExecute(Boolean validLogin)
        {
            super.onPostExecute(validLogin);
        }

    }
    /**
     * Scans the customer-type list and stores id, description and code in preferences for entries
     * described exactly as "Retail" or "Fleet"; all other entries are ignored. With duplicate
     * descriptions, the last entry wins. A missing key throws a JSONException that the outer catch
     * handles, which stops the loop but keeps any preferences already written. It returns false
     * only when isError is set.
     */
    static class GetCustomerTypeTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Void... arg0)
        {

            String URL = JSONParser.urlBaseSM + "CustomerType";

            System.out.println("live data  Token ::: " + (BatterySharedPreference.getBatteryAuthToken() != null ? "<set>" : "null"));

            JSONParser jsonParser = new JSONParser();

            try {

                JSONObject finalObject=new JSONObject(jsonParser.getJSONStringAutherization(URL , BatterySharedPreference.getBatteryAuthToken()));
                boolean errorStatus = finalObject.getBoolean("isError");
                if (errorStatus)
                {
                    return false;
                }else
                {
                        JSONArray SubFinalArray = finalObject.getJSONArray("result");
                        for(int i=0; i<SubFinalArray.length(); i++)
                        {

                            // get(...).toString() turns numeric ids and codes into plain strings
                            // before they are stored.
                            if(SubFinalArray.getJSONObject(i).get("description").toString().equals("Retail"))
                            {
                                if(SubFinalArray.getJSONObject(i).get("id").toString()!=null)
                                    BatterySharedPreference.setRetailid( SubFinalArray.getJSONObject(i).get("id").toString());
                                else
                                    BatterySharedPreference.setRetailid("");

                                if(SubFinalArray.getJSONObject(i).get("description").toString()!=null)
                                    BatterySharedPreference.setRetailstr(SubFinalArray.getJSONObject(i).get("description").toString());
                                else
                                    BatterySharedPreference.setRetailstr("");

                                if(SubFinalArray.getJSONObject(i).get("code").toString()!=null)
                                    BatterySharedPreference.setRetailcode(SubFinalArray.getJSONObject(i).get("code").toString());
                                else
                                    BatterySharedPreference.setRetailcode("");
                            }
                            if(SubFinalArray.getJSONObject(i).get("description").toString().equals("Fleet"))
                                {
                                    if(SubFinalArray.getJSONObject(i).get("id").toString()!=null)
                                        BatterySharedPreference.setFleetid( SubFinalArray.getJSONObject(i).get("id").toString());
                                    else
                                        BatterySharedPreference.setFleetid("");

                                    if(SubFinalArray.getJSONObject(i).get("description").toString()!=null)
                                        BatterySharedPreference.setFleetstr(SubFinalArray.getJSONObject(i).get("description").toString());
                                    else
                                        BatterySharedPreference.setFleetstr("");

                                    if(SubFinalArray.getJSONObject(i).get("code").toString()!=null)
                                        BatterySharedPreference.setFleetcode(SubFinalArray.getJSONObject(i).get("code").toString());
                                    else
                                        BatterySharedPreference.setFleetcode("");
                                }
                        }



                }
            }
            catch (Exception e)
            {

                System.out.println("inside exception :::: "+e);
            }


            return true;
        }

        @Override
        protected void onPostExecute(Boolean validLogin)
        {
            super.onPostExecute(validLogin);
        }

    }


    /**
     * Obtains an access token and stores it together with an absolute expiry. Example: expires_in
     * 3600 fetched at 10:00 stores the epoch milliseconds for 11:00, which GetLiveDatas compares
     * against the current time. doInBackground returns true on every path, so onPostExecute starts
     * both lookups after any attempt, and they use whatever token is stored at that point.
     */
    static class GetLiveDataTokenTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Void... arg0)
        {
            String URL = JSONParser.urlAuthToken;

            JSONParser jsonParser = new JSONParser();

            try {
                JSONObject finalObject=new JSONObject(jsonParser.getJSONStringAuthToken(URL));
                String val = finalObject.getString("access_token");

                int expires = finalObject.getInt("expires_in");

                Calendar datenow = Calendar.getInstance();
                // The server gives a relative lifetime in seconds; adding it to now turns it into
                // the absolute time that GetLiveDatas needs.
                datenow.add(Calendar.SECOND, expires);
                Date aspDate = datenow.getTime();

                BatterySharedPreference.setBatteryAuthToken(val);
                BatterySharedPreference.setBatteryAuthTokenExp(aspDate.getTime());

            }
            catch (Exception e)
            {
                System.out.println("inside exception :::: "+e);
            }


            return true;
        }

        @Override
        protected void onPostExecute(Boolean validLogin)
        {
            super.onPostExecute(validLogin);
            try {
                // The two lookups are started here, not in doInBackground, so they begin only
                // after the token above has been written.
                if(validLogin)
                {
                    new GetVehicleTypeTask().execute();
                    new GetCustomerTypeTask().execute();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }


    /**
     * Maps ratings 1 to 5 to labels from "Very Poor" up to "Excellent"; any other id, including 0
     * or negatives, gives an empty string.
     */
    public static String getStatusbyId(int id) {
        String result="";

        if (id == 1){
            result = "Very Poor";
        }else if (id == 2){
            result = "Poor";
        }else if (id == 3){
            result = "Average";
        }else if (id == 4){
            result = "Good";
        }else if (id == 5){
            result = "Excellent";
        }


        return result;
    }

    /**
     * Returns 1270 for ids 9 and 11, 1870 for id 12, and 0 for every other id.
     */
    public static int getWHPBC(int id)
    {int AMP=0;
        if(id==9 || id==11 ) {
            AMP = 1270;
        }
        else if(id==12){
            AMP = 1870;
        }
        return AMP;
    }
}
