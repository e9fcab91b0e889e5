/*
 * Lets a driver enter or scan a vehicle VIN, looks the vehicle up on the server, stores its
 * details in BatterySharedPreference and then opens MainActivity. Startup requests
 * READ_PHONE_STATE on newer Android versions, then InitView wires the views and the language
 * picker, starts a customer-type fetch, and checks Bluetooth and then location settings, closing
 * the screen if either is refused. A search or a scan calls GetLiveDatas, which reuses the stored
 * bearer token while its expiry lies in the future and otherwise runs GetLiveDataTokenTask first;
 * the chain continues through SetVehicleIDTask and, for retail customers, GetVehicleMakeTask. All
 * tasks share one progressDialog, and the customerTypeReq flag tells the token task which request
 * to resume.
 */
package com.dorsavio.smartbatterydriver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.Manifest;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dorsavio.smartbatterydriver.services.GPSTracker;
import com.dorsavio.smartbatterydriver.settings.BatterySharedPreference;
import com.dorsavio.smartbatterydriver.settings.JSONParser;
import com.dorsavio.smartbatterydriver.util.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class URVehicleScanActivity extends Activity {


    TextView hintscan;
    EditText mVehicleVinEditTxt;
    Button search_Btn;
    RelativeLayout mScanLay;
    /**
     * VIN taken from the edit text just before a lookup; SetVehicleIDTask reads it on its
     * background thread to build the URL, so it must be set before the task is executed.
     */
    String vin_no;
    /**
     * Written by SetVehicleIDTask from the numeric vehicleTypeId through
     * Utility.getVehicleTypeString.
     */
    String Vehicletype = null;
    /**
     * Request code for ScanActivity; onActivityResult acts on it only together with RESULT_OK.
     */
    private static final int VEHICLE_VIN = 101;
    Spinner language_spinner = null;
    /**
     * One dialog shared by every request chain: GetLiveDatas and GetCustomerType show it, and the
     * last task of each chain, or any failure branch, dismisses it.
     */
    ProgressDialog progressDialog = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Request code for the system prompt that enables Bluetooth; a refusal closes this screen in
     * onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 3;
    ProgressBar progressBar;
    /**
     * Created only once Bluetooth is on, either in InitView or after the enable prompt returns
     * RESULT_OK.
     */
    GPSTracker gpsTracker = null;
    /**
     * Set only when a token fetch is made for GetCustomerType, and cleared by GetLiveDataTokenTask
     * when it routes on or the fetch fails.
     */
    boolean customerTypeReq = false;
    /**
     * Passed to requestPermissions; onRequestPermissionsResult does not compare it.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * Request code for the location settings resolution dialog opened by enableLocationSettings.
     */
    int REQUEST_CODE_CHECK_SETTINGS = 511;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.setStatusBarColor(URVehicleScanActivity.this);
        // requestWindowFeature has to run before setContentView, since Android rejects window
        // features requested after content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_urvehicle_scan);

        // Built before InitView because GetCustomerType, called from InitView, shows this dialog
        // at once.
        progressDialog = new ProgressDialog(URVehicleScanActivity.this);

        // On API 23 and up InitView runs here only when READ_PHONE_STATE is already granted;
        // otherwise the permission request goes out and onRequestPermissionsResult runs InitView
        // instead.
        if (shouldAskPermissions()){
            if(checkAndRequestPermissions())
                InitView();
        }else{
            InitView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Wires the scan area, search button, logout icon and language spinner, then starts the
     * customer-type fetch and finally the Bluetooth and location checks, so a device without
     * Bluetooth is closed only after that fetch has started.
     */
    public void InitView()
    {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        mScanLay = (RelativeLayout) findViewById(R.id.scan_lays);
        mVehicleVinEditTxt = (EditText) findViewById(R.id.vehicle_vin_edit_txt);
        search_Btn = (Button) findViewById(R.id.search_Btn);
        hintscan = (TextView) findViewById(R.id.hintscan);

        // The VIN picked up by ScanActivity comes back in onActivityResult under VEHICLE_VIN and
        // triggers the same lookup as the search button.
        mScanLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent scanIntent = new Intent(URVehicleScanActivity.this, ScanActivity.class);
                startActivityForResult(scanIntent, VEHICLE_VIN);
            }
        });

        search_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the soft keyboard so it does not stay over the progress dialog.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(search_Btn.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                vin_no = mVehicleVinEditTxt.getText().toString();
                // Only an empty field is rejected; text of spaces alone passes and goes into the
                // lookup URL as it is.
                if(vin_no.isEmpty()){
                    Utility.showToastMessage(URVehicleScanActivity.this, getResources().getString(R.string.ENTER_VIN));
                }else{
                    // Without a network no request is made; only a toast is shown.
                    if (Utility.checkNetworkAvailability(getBaseContext())) {
                        GetLiveDatas();
                    } else {
                        Utility.showToastMessage(URVehicleScanActivity.this, getResources().getString(R.string.CHECK_NETWORK));
                    }
                }
            }
        });

        ImageView logout= (ImageView) findViewById(R.id.logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowLogoutDialog();
            }
        });


        language_spinner= (Spinner) findViewById(R.id.language_spinner);

        // Spinner Drop down elements
        ArrayAdapter<CharSequence> lang_adapter = ArrayAdapter.createFromResource(this,
                R.array.LANG_ARRAY, android.R.layout.simple_spinner_item);
        lang_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        language_spinner.setAdapter(lang_adapter);

        // The stored language code is used directly as the spinner position and must parse as an
        // integer, otherwise NumberFormatException leaves InitView. The listener is attached only
        // after this selection is set.
        language_spinner.setSelection(Integer.parseInt(BatterySharedPreference.getAppLanguage()));
        language_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                String lang = parent.getItemAtPosition(position).toString();
                // The label picked in the spinner is turned into an index; a label not listed
                // leaves i at -1, which reaches the default case below.
                int i = -1;
                switch (lang) {
                    case "English":
                        i = 0;
                        break;
                    case "Hindi":
                        i = 1;
                        break;
                    case "Telugu":
                        i = 2;
                        break;
                    case "Tamil":
                        i = 3;
                        break;
                    case "Kannada":
                        i = 4;
                        break;
                    case "Malayalam":
                        i = 5;
                        break;
                }
                String lang_type ="en";
                // Maps the index to the stored code and the locale tag, for example "Kannada"
                // gives i = 4, stored code "1" and tag "kn". The default case stores "0" and keeps
                // "en".
                switch (i) {
                    case 0:
                        BatterySharedPreference.setAppLanguage("0");
                        lang_type = "en";
                        break;
                    case 1:
                        BatterySharedPreference.setAppLanguage("2");
                        lang_type = "hi";
                        break;
                    case 2:
                        BatterySharedPreference.setAppLanguage("3");
                        lang_type = "te";
                        break;
                    case 3:
                        BatterySharedPreference.setAppLanguage("4");
                        lang_type = "ta";
                        break;
                    case 4:
                        BatterySharedPreference.setAppLanguage("1");
                        lang_type ="kn";
                        break;
                    case 5:
                        BatterySharedPreference.setAppLanguage("5");
                        lang_type ="ml";
                        break;
                    default:
                        BatterySharedPreference.setAppLanguage("0");
                        break;
                }
                // After the app locale is set, a separate Resources built with the new locale
                // relabels the hint, the button and the scan hint right away; other text on screen
                // keeps its current language until it is loaded again.
                Utility.setLocale(URVehicleScanActivity.this, lang_type);
                Configuration configuration = getResources().getConfiguration();
                configuration.locale = new Locale(lang_type);
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                Resources resources = new Resources(getAssets(), metrics, configuration);
                mVehicleVinEditTxt.setHint(resources.getString(R.string.VIN_ID));
                search_Btn.setText(resources.getString(R.string.SEARCH));
                hintscan.setText(resources.getString(R.string.SCAN_VIN_BARCODE));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Runs on every InitView call and shows the shared progress dialog until
        // GetCustomerTypeTask ends.
        GetCustomerType();

        //check ble is enabled
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, getResources().getString(R.string.BLE_NOT_AVAIL), Toast.LENGTH_LONG).show();
            // A device without a Bluetooth adapter cannot use this screen, so it closes and the
            // return skips the location checks.
            finish();
            return;
        }
        // Ensures Bluetooth is enabled on the device.  If Bluetooth is not currently enabled,
        // fire an intent to display a dialog asking the user to grant permission to enable it.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The location check is put off until the enable prompt returns with RESULT_OK in
            // onActivityResult.
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
        else
        {
            // With Bluetooth already on, location is checked at once and the settings dialog is
            // asked for when GPS tracking is off.
            gpsTracker = new GPSTracker(URVehicleScanActivity.this);
            if (!gpsTracker.getIsGPSTrackingEnabled()) {
                enableLocationSettings();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == VEHICLE_VIN) {
            System.out.println("request code && battery id ::: " + data.getStringExtra("vin_id"));
            String vin_id = data.getStringExtra("vin_id");
            // The scanned VIN is put into the edit text and read back, so the field on screen and
            // vin_no hold the same value.
            mVehicleVinEditTxt.setText(vin_id);
            vin_no = mVehicleVinEditTxt.getText().toString();
            // An empty scan result shows the ENTER_VIN toast; any other value follows the same
            // network check and lookup as the search button.
            if (vin_no.isEmpty() || vin_no.equals("") || vin_no.length() < 0) {
                Utility.showToastMessage(URVehicleScanActivity.this, getResources().getString(R.string.ENTER_VIN));
            } else {
                if (Utility.checkNetworkAvailability(getBaseContext())) {
                    GetLiveDatas();
                } else {
                    Utility.showToastMessage(URVehicleScanActivity.this, getResources().getString(R.string.CHECK_NETWORK));
                }
            }
        }
        if (requestCode == REQUEST_ENABLE_BT) {
            // When the request to enable Bluetooth returns
            if (resultCode == Activity.RESULT_OK) {
                // Bluetooth has just been enabled, so the GPS check that InitView skipped is done
                // now.
                gpsTracker = new GPSTracker(URVehicleScanActivity.this);
                if (!gpsTracker.getIsGPSTrackingEnabled()) {
                    enableLocationSettings();
                }

            }
            else {
                // User did not enable Bluetooth or an error occurred
                Toast.makeText(this, getResources().getString(R.string.BLE_DISABLE), Toast.LENGTH_SHORT).show();
                // A refused or failed Bluetooth prompt closes the screen.
                finish();
            }
        }

        if (REQUEST_CODE_CHECK_SETTINGS == requestCode) {
            // Any result other than RESULT_OK from the location dialog, including the user backing
            // out, closes the screen.
            if (Activity.RESULT_OK != resultCode)
            {//The user did not turn the GPS on, so close the screen
                Toast.makeText(URVehicleScanActivity.this, "Locaion Disabled", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Starts the vehicle lookup, taking a new token first when needed; customerTypeReq stays false
     * here, so the token task then routes to SetVehicleIDTask.
     */
    public void GetLiveDatas()
    {
        try
        {
            progressDialog.setMessage(getResources().getString(R.string.LOADING));
            progressDialog.setCancelable(false);
            progressDialog.show();

            long timestamp = System.currentTimeMillis();
            long auth_exp = BatterySharedPreference.getBatteryAuthTokenExp();
            // auth_exp is a millisecond time written by GetLiveDataTokenTask. For example an
            // expiry of 1,000,000 against a current time of 999,000 skips the token call, while 0,
            // meaning none was stored, or a past time fetches a new one.
            if(auth_exp != 0 && auth_exp > timestamp ) { //token is valid--skip to get token
                new URVehicleScanActivity.SetVehicleIDTask().execute();
            } else {
                new URVehicleScanActivity.GetLiveDataTokenTask().execute();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Same token check as GetLiveDatas, but it ends in GetCustomerTypeTask, which stores the
     * retail customer code that SetVehicleIDTask compares against later.
     */
    public void GetCustomerType()
    {
        try
        {
            progressDialog.setMessage(getResources().getString(R.string.LOADING));
            progressDialog.setCancelable(false);
            progressDialog.show();

            long timestamp = System.currentTimeMillis();
            long auth_exp = BatterySharedPreference.getBatteryAuthTokenExp();
            if(auth_exp != 0 && auth_exp > timestamp ) { //token is valid--skip to get token
                new URVehicleScanActivity.GetCustomerTypeTask().execute();
            } else {
                // Set before the token task runs so its onPostExecute routes to
                // GetCustomerTypeTask; the flag is cleared by whichever token task finishes first.
                customerTypeReq = true;
                new URVehicleScanActivity.GetLiveDataTokenTask().execute();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    //======Logout Dialogue======
    private void ShowLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(URVehicleScanActivity.this);
        builder.setCancelable(false);
        builder.setMessage(R.string.LOGOUT_CNF);
        builder.setPositiveButton(getResources().getString(R.string.YES), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Login status is set to false and then all preferences are cleared, which also
                // drops the stored token and vehicle data.
                BatterySharedPreference.setLoginStatus(false);
                BatterySharedPreference.clearPreference();
                Intent i = new Intent(getBaseContext(), LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
                // Killing the process right after starting LoginActivity also ends any AsyncTask
                // still running and all in-memory state of this screen.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.NO), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Asks Play services whether the settings allow high-accuracy location. Success does nothing;
     * a resolvable failure opens the system dialog whose answer returns under
     * REQUEST_CODE_CHECK_SETTINGS, and any other failure is passed over.
     */
    protected void enableLocationSettings() {
        LocationRequest locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(URVehicleScanActivity.this).checkLocationSettings(builder.build());
        // Listeners registered with the activity are removed by the Tasks API when the activity
        // stops, so a result arriving later is not delivered.
        result.addOnSuccessListener(URVehicleScanActivity.this, (locationSettingsResponse) -> {
        });
        result.addOnFailureListener(URVehicleScanActivity.this, (e) -> {
            if (e instanceof ResolvableApiException) {
                // Location settings are not satisfied, but this can be fixed by showing the user a dialog.
                try {
                    // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
                    ResolvableApiException rae = (ResolvableApiException) e;
                    rae.startResolutionForResult(URVehicleScanActivity.this, REQUEST_CODE_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException sie) {
                    // Ignore the error.
                }
            }
        });
    }

    protected boolean shouldAskPermissions() {
        // Runtime permissions exist from API 23, the first level above LOLLIPOP_MR1.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Only READ_PHONE_STATE is checked. It returns true when it is already granted; otherwise it
     * sends the request and returns false, so the caller waits for onRequestPermissionsResult.
     */
    private boolean checkAndRequestPermissions() {
        int permissionCall = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionCall != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        InitView();
    }

    //fetch the vehicle details by VIN and store them
    class SetVehicleIDTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Void... arg0)
        {
            // The VIN is added to the path as typed, with no URL encoding.
            String url_str = JSONParser.urlBaseSM + "Vehicle/v2/GetByVin/" + vin_no;
            System.out.println("live data  Token ::: ***");
            JSONParser jsonParser = new JSONParser();
            JSONObject response_obj = null;
            boolean success = false;
            try
            {
                // Sends the stored bearer token. A reply without an isError boolean throws, and
                // the catch below returns false.
                response_obj = new JSONObject(jsonParser.getJSONStringAutherization(url_str, BatterySharedPreference.getBatteryAuthToken()));
                if (!response_obj.getBoolean("isError"))
                {
                    if(response_obj.has("result")) {
                        Log.d("tag9", "response recieved"  + new Date());

                        JSONObject json_obj = response_obj.getJSONObject("result");
                        // The VIN from the reply is stored both as vehicle id and as vehicle VIN.
                        BatterySharedPreference.setVehicleId(json_obj.getString("vin"));
                        BatterySharedPreference.setVehicleVin(json_obj.getString("vin"));
                        // makeId is optional. When it is absent, the stored make id and make are
                        // cleared, so the previous vehicle's make is not kept for this one.
                        try {
                            BatterySharedPreference.setVehicleMakeId(json_obj.getString("makeId"));
                        }catch (JSONException jsonElement){
                            BatterySharedPreference.setVehicleMakeId("");
                            BatterySharedPreference.setVehicleMake("");
                        }
                        // vehicleTypeId, zoneId, dockCount and vehicleOwnerId are required: a
                        // missing key, or a dockCount that is not an integer, throws into the
                        // catch and the task returns false, although values stored before that
                        // point stay written.
                        int vehicletype = json_obj.getInt("vehicleTypeId");
                        Vehicletype = Utility.getVehicleTypeString(vehicletype);
                        BatterySharedPreference.setVehicleType(Vehicletype);
                        BatterySharedPreference.setBatteryZone(json_obj.getString("zoneId"));
                        BatterySharedPreference.setDocksCount(Integer.parseInt(json_obj.getString("dockCount")));
                        BatterySharedPreference.setCompanyId(json_obj.getString("vehicleOwnerId"));

                        // customerTypeId is compared as text with the stored retail and fleet
                        // codes. For example, a retail code of "2" and customerTypeId 2 store the
                        // retail type. When neither code matches, the customer type from the
                        // previous lookup stays, and a vehicle with no customer object counts as
                        // fleet.
                        if(json_obj.has("customer")) {
                            JSONObject customJsonObject = json_obj.getJSONObject("customer");
                            if (customJsonObject != null) {
                                int customType = customJsonObject.getInt("customerTypeId");
                                if (BatterySharedPreference.getRetailcode().equals(String.valueOf(customType))) {
                                    BatterySharedPreference.setCustomerType(Utility.CUSTOMER_TYPE_RETAIL);
                                } else if (BatterySharedPreference.getFleetcode().equals(String.valueOf(customType))) {
                                    BatterySharedPreference.setCustomerType(Utility.CUSTOMER_TYPE_FLEET);
                                }
                            }
                        }else{
                            BatterySharedPreference.setCustomerType(Utility.CUSTOMER_TYPE_FLEET);
                        }

                        // org.json returns the text "null" for a JSON null, so this skips a null
                        // masterDock and keeps the previous dock serial. A reply without any
                        // masterDock key throws and fails the whole lookup.
                        if (json_obj.getString("masterDock")!=null && !json_obj.getString("masterDock").equals("null")){
                            JSONObject masterDockJsonObject = json_obj.getJSONObject("masterDock");
                            if (masterDockJsonObject != null) {
                                String dockserial = masterDockJsonObject.getString("serialNumber");
                                BatterySharedPreference.setDockSerial(dockserial);
                            }
                        }

                        Log.d("tag4", "response sharedprefrence setted"  + new Date());
                        success = true;

                    }else {
                        Log.d("tag5", "response false"  + new Date());
                        success = false;
                    }
                }
                else {
                    Log.d("tag3", "response error"  + new Date());

                    success = false;
                }
            }
            catch(Exception ex)
            {
                Log.d("tag6", "exception"  + new Date());

                System.out.println("inside exception :::: " + ex);
            }
            // An exception leaves success false, so the caller sees the same result as an error
            // reply.
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            try
            {
                // A failed lookup ends the chain here, so the shared dialog is dismissed before
                // the error toast.
                if(result == false)
                {
                    progressDialog.dismiss();

                    Utility.showToastMessage(URVehicleScanActivity.this, getResources().getString(R.string.ERROR_VEHICLE));
                }
                else
                {
                    // Only retail customers go on to the make lookup, which keeps the dialog open;
                    // fleet or unmatched customers get the RETAIL_ERROR toast and stay on this
                    // screen.
                    if(BatterySharedPreference.getCustomerType() == Utility.CUSTOMER_TYPE_RETAIL){
                        new URVehicleScanActivity.GetVehicleMakeTask().execute();
                    }else{
                        progressDialog.dismiss();
                        Utility.showToastMessage(URVehicleScanActivity.this, getString(R.string.RETAIL_ERROR));
                    }
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    //fetches the bearer token
    class GetLiveDataTokenTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Void... arg0)
        {
            // Fetches a new access token and stores it together with its absolute expiry time,
            // which GetLiveDatas and GetCustomerType compare with the clock.
            String url_str = JSONParser.urlAuthToken;
            JSONParser jsonParser = new JSONParser();
            JSONObject response_obj = null;
            try
            {
                response_obj = new JSONObject(jsonParser.getJSONStringAuthToken(url_str));
                String access_token = response_obj.getString("access_token");
                int expires_in = response_obj.getInt("expires_in");
                Calendar now_date = Calendar.getInstance();
                // expires_in is in seconds and is added to the current time. For example 3600 at
                // 10:00:00 stores the millisecond time of 11:00:00.
                now_date.add(now_date.SECOND, expires_in);
                Date now = now_date.getTime();
                // Token and expiry are written only after both fields have parsed, so a failed
                // reply leaves the earlier pair as it was.
                BatterySharedPreference.setBatteryAuthToken(access_token);
                BatterySharedPreference.setBatteryAuthTokenExp(now.getTime());
            }
            catch(Exception ex)
            {
                System.out.println("inside exception :::: " + ex);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            try
            {
                // A successful fetch resumes the request that asked for it: the customer-type
                // fetch when customerTypeReq is set, otherwise the vehicle lookup.
                if(result == true)
                {
                    if(customerTypeReq == true) {
                        customerTypeReq = false;
                        new URVehicleScanActivity.GetCustomerTypeTask().execute();
                    }
                    else
                        new URVehicleScanActivity.SetVehicleIDTask().execute();
                }
                else
                {
                    // On failure the flag is reset as well, so a later search is not routed to the
                    // customer-type fetch.
                    customerTypeReq = false;
                    progressDialog.dismiss();
                    Utility.showToastMessage(URVehicleScanActivity.this, getResources().getString(R.string.ERROR_TOKEN));
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    class GetVehicleMakeTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Void... arg0)
        {
            // The make id may be empty when SetVehicleIDTask found no makeId, in which case the
            // URL ends in "VehicleManufacturer/". This call sends no bearer token.
            String url_str = JSONParser.urlBasepartner + "VehicleManufacturer/" +  BatterySharedPreference.getVehicleMakeId();
            JSONParser jsonParser = new JSONParser();
            JSONObject response_obj = null;
            boolean success = false;
            try
            {
                response_obj = new JSONObject(jsonParser.getJSONString(url_str));
                if (!response_obj.getBoolean("isError"))
                {
                    // A reply without result clears the stored make, and success stays false.
                    if(!response_obj.has("result"))
                    {
                        BatterySharedPreference.setVehicleMake("");
                        Log.d("tag5", "response false"  + new Date());
                    }
                    else
                    {
                        JSONObject json_obj = response_obj.getJSONObject("result");
                        // A result without description leaves the make as it was stored before.
                        try {
                            BatterySharedPreference.setVehicleMake(json_obj.getString("description"));
                        }catch (JSONException jsonElement){

                        }
                        success = true;
                    }
                }
                else
                {
                    Log.d("tag3", "response error"  + new Date());
                    success = false;
                }
            }
            catch(Exception ex)
            {
                // Any exception, a bad reply included, clears the stored make.
                BatterySharedPreference.setVehicleMake("");

                Log.d("tag6", "exception"  + new Date());
                System.out.println("inside exception :::: " + ex);
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            try
            {
                // The result is ignored: success or failure both dismiss the dialog, open
                // MainActivity with isNeedToStart set and close this screen, so a failed make
                // lookup never blocks the driver.
                progressDialog.dismiss();

                // getting new FCM generated registers ID:
                String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                //run on main thread
                Intent mainIntent = new Intent(URVehicleScanActivity.this, MainActivity.class);
                mainIntent.putExtra("isNeedToStart",true);
                startActivity(mainIntent);
                finish();

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    class GetCustomerTypeTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Void... arg0)
        {
            // Looks up the customer type list and stores the code of the entry described as
            // "Retail"; SetVehicleIDTask later compares each vehicle's customerTypeId with that
            // code.
            String url_str = JSONParser.urlBaseSM + "CustomerType";
            System.out.println("live data  Token ::: ***");
            JSONParser jsonParser = new JSONParser();
            JSONObject response_obj = null;
            try
            {
                response_obj = new JSONObject(jsonParser.getJSONStringAutherization(url_str, BatterySharedPreference.getBatteryAuthToken()));
                if (response_obj.getBoolean("isError"))
                {
                    return false;
                }
                JSONArray jsonArray = response_obj.getJSONArray("result");
                // The first entry whose description is exactly "Retail" sets the code and ends the
                // loop; if none matches, the stored retail code stays as it was.
                for (int i = 0; i < jsonArray.length(); i++) {
                    String des = jsonArray.getJSONObject(i).get("description").toString();
                    if (des.equals("Retail")) {
                        if (jsonArray.getJSONObject(i).get("code").toString() != null) {
                            BatterySharedPreference.setRetailcode(jsonArray.getJSONObject(i).get("code").toString());
                            break;
                        } else {
                            BatterySharedPreference.setRetailcode("");
                        }
                    }
                }
            }
            catch(Exception ex)
            {
                System.out.println("inside exception :::: " + ex);
            }
            // Exceptions are logged and still return true, and an isError reply returns false;
            // onPostExecute does the same in both cases.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            // Dismisses the shared dialog, which also closes it when a vehicle lookup started
            // meanwhile is still running.
            progressDialog.dismiss();
        }
    }


    class GetVehicleValidateTask extends AsyncTask<Void, Void, JSONObject>
    {
        @Override
        protected JSONObject doInBackground(Void... arg0)
        {
            // The path is relative and carries the stored VIN with fixed source and user
            // parameters; getJSONStringHashlog receives it as given.
            String url_str = "GetValidateFinVehicle?vin=" + BatterySharedPreference.getVehicleVin()+"&source=app&userId=SMAdmin";
            JSONParser jsonParser = new JSONParser();
            JSONObject response_obj = null;

            try
            {
                // On any failure response_obj stays null and is returned as it is, and the null
                // then throws in onPostExecute, where the catch logs it.
                response_obj = new JSONObject(jsonParser.getJSONStringHashlog(url_str));

            }
            catch(Exception ex)
            {
                System.out.println("VehicleWalletBalance inside exception :::: " + ex);
            }
            return response_obj;
        }

        @Override
        protected void onPostExecute(JSONObject result)
        {
            super.onPostExecute(result);
            try
            {

                System.out.println(result);
                // Only status 200 reads the financed flag; a financed vehicle passes its
                // vehicleDetail array to Utility.setVehicleFinData, and any other case stores not
                // financed and null data.
                boolean valid = result.getInt("status") == 200;
                if(valid)
                {
                    BatterySharedPreference.setFinancevehicle(result.getBoolean("financed"));
                    if(result.getBoolean("financed")) {
                        JSONArray array = result.getJSONArray("vehicleDetail");
                        Utility.setVehicleFinData(array);
                    }else
                        Utility.setVehicleFinData(null);
                }
                else {
                    BatterySharedPreference.setFinancevehicle(false);
                    Utility.setVehicleFinData(null);
                }
                // The dashboard is told to refresh after either branch, so it re-reads the finance
                // values just stored.
                Utility.sendBroadCastReceiver(getApplicationContext(),"notifydashboard",true);

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                Log.e("", ex.getMessage());
            }
        }
    }
}
