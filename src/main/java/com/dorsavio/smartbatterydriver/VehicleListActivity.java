/*
 * Shows the vehicles the signed-in user may pick, lets the user narrow them by a typed or scanned
 * vehicle id, and on a tap loads that vehicle's details into preferences before opening the main
 * screen. onCreate starts the token and type loads, then picks the owner fetch (GetVehicleTask) or
 * the driver fetch (GetUserqurt1Task) by the user type held in preferences. Both fetches fill the
 * static full list and pass it to filladpter. filter and the scan result build smaller lists from
 * that full list and show them the same way, and filladpter records the shown list so a row tap
 * can find its vehicle id. A tap sets vinNO and calls GetLiveData(false), which either refreshes
 * the auth token first or runs GetVehicleVinTask directly.
 */
package com.dorsavio.smartbatterydriver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsavio.smartbatterydriver.adapter.VehicleListAdapter;
import com.dorsavio.smartbatterydriver.objects.CustomerModel;
import com.dorsavio.smartbatterydriver.objects.MasterDockModel;
import com.dorsavio.smartbatterydriver.objects.VehicleObject;
import com.dorsavio.smartbatterydriver.settings.BatterySharedPreference;
import com.dorsavio.smartbatterydriver.settings.JSONParser;
import com.dorsavio.smartbatterydriver.util.Popup;
import com.dorsavio.smartbatterydriver.util.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One progress dialog, created in onCreate, blocks the screen while the first load runs, and the
 * callbacks of the list fetches cancel it in each branch they take.
 */
public class VehicleListActivity extends Activity  {

    //initialize views
       RelativeLayout mScanLay;
       EditText mVehicleVinEditTxt;
       Button search_Btn,registerVehicle;
       ListView vehicle_list;
       // Declare Variables
             private static final int VEHICLE_VIN = 101;
             JSONArray VehicleTypeArray,CustomertypeArray;
             /**
              * Working list: both fetches append to it, the empty-text branch of the watcher
              * clears it, and filter replaces it with a new list on each call.
              */
             List<VehicleObject> vehicleObjects = new ArrayList<VehicleObject>();
             /**
              * Because this list is static it outlives the activity and is shared by every
              * instance of it. Each fetch that succeeds replaces its content, and the empty-text
              * branch of the search watcher clears it before fetching again.
              */
             private static final List<VehicleObject> totalvehicleObjects = new ArrayList<>();
             /**
              * Rebuilt on every filladpter call rather than updated in place.
              */
             VehicleListAdapter adapter;
             /**
              * Empty-state message; it is shown whenever the list view is hidden and hidden
              * whenever filladpter shows the list.
              */
             TextView infotext;
             String Vehicletype = null;
             /**
              * Scratch value that GetVehicleTask overwrites for each vehicle it parses before
              * copying it into that vehicle.
              */
             String CustomerTypeSTr = null;
             /**
              * Last text read by the search button.
              */
             String vin_no;
             ProgressDialog progressDialog = null;
             boolean isDCO = false;
             List<VehicleObject> drivervehicleObjects = new ArrayList<VehicleObject>();
             /**
              * List currently bound to the ListView, so a row position indexes straight into it;
              * it stays null until the first filladpter call, which is also when the first rows
              * appear.
              */
             List<VehicleObject> shownvehicleObjects;
             /**
              * Vehicle id of the tapped row; GetLiveData, GetLiveDataTokenTask and
              * GetVehicleVinTask all read it, the last one to build its request URL.
              */
             String vinNO;

       /**
        * Wires the screen and starts loading; the views are looked up before the list fetch
        * starts, because the fetch callbacks write to the list view and the info text.
        */
       @Override
         protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_list);

        // The dialog cannot be cancelled by the user, so the screen stays blocked until a fetch
        // callback cancels it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        Log.d("tag13", "Initial all values" + new Date());

        // Runs before the views are looked up; the tasks it starts are asynchronous and their
        // callbacks touch no views. vinNO is still null here, so no vehicle lookup is started.
        GetLiveData(true);


        //get the objects of views
        mScanLay = (RelativeLayout) findViewById(R.id.scan_lay);
        vehicle_list = (ListView) findViewById(R.id.vehicle_list);
        mVehicleVinEditTxt = (EditText) findViewById(R.id.vehicle_vin_edit_text);
        search_Btn = (Button) findViewById(R.id.search_Btn);
        registerVehicle = (Button) findViewById(R.id.registerVehicle);
        infotext = (TextView) findViewById(R.id.infotext);
        registerVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished, so returning from registration lands back on this
                // list.
                startActivity(new Intent(VehicleListActivity.this, ChooseBatteryIdActivity.class));
            }
        });

        //list view list item click listner
        vehicle_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                 // filladpter sets shownvehicleObjects to the same list the adapter holds, so row
                 // n maps to element n even after a filter or a scan has narrowed the list.
                 vinNO=shownvehicleObjects.get(position).getVehicleId();
                if(vinNO!=null){
                    Log.d("tag12", "GET VIN BY CLICK" + new Date());
                    // With a valid token this goes straight to GetVehicleVinTask; with an expired
                    // one the token task runs first and then starts the lookup itself.
                    GetLiveData(false);
                }

            }
        });

        // On Clicking SCAN LAYOUT , SCANNER SCREEN OPEN
        mScanLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(VehicleListActivity.this, ScanActivity.class);
                // The scanner answers through onActivityResult with the scanned id in the "vin_id"
                // extra.
                startActivityForResult(intent, VEHICLE_VIN);


            }
        });

        //   On SEARCH BUTTON CLICK
           search_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                 vin_no =mVehicleVinEditTxt.getText().toString();

                                // Any non-empty text goes to filter; empty text only shows a
                                // toast.
                                if (vin_no.isEmpty() || vin_no.equals("") || vin_no.length() < 0) {

                                    Utility.showToastMessage(VehicleListActivity.this, "Please enter Vehicle Id");
                                } else {

                                    // The key is lowercased here and filter lowercases each
                                    // vehicle id, so the match ignores case on both sides.
                                    filter(vin_no.toLowerCase());
                                }
            }
        });

        // search key data chaging
        mVehicleVinEditTxt.addTextChangedListener(new TextWatcher() {
            // Acts only when the text becomes empty. Typing does no filtering; that waits for the
            // search button.
            public void afterTextChanged(Editable s) {
                if (s.toString().equals("") && s.toString().length() <= 0) {
                    // If vehicles are already held, the full list is shown again without any
                    // network call; a refetch happens only when nothing is held.
                    if (totalvehicleObjects.size() > 0) {
                        filladpter(totalvehicleObjects);
                    } else {
                        vehicleObjects.clear();
                        totalvehicleObjects.clear();
                        // The user type comes from preferences, and GetUserqurt1Task overwrites it
                        // with the server's value, so a later refetch follows whatever type the
                        // server last returned.
                        if (BatterySharedPreference.getUserType().equalsIgnoreCase("Owner")) {
                            if (Utility.checkNetworkAvailability(VehicleListActivity.this)) {
                                Log.d("tag14", "search1 Owner"+new Date());
                                // The owner fetch replaces the static full list with the new
                                // result.
                                getvehiclelist();
                            } else {
                                Popup.ShowErrorMessage(VehicleListActivity.this, R.string.CONNECT_ERROR, 0);
                            }
                        }
                        else if (BatterySharedPreference.getUserType().equalsIgnoreCase("Driver")) {
                            if (Utility.checkNetworkAvailability(VehicleListActivity.this)) {
                                Log.d("tag15", "search2 Driver"+new Date());
                                new GetUserqurt1Task().execute();

                            } else {
                                Popup.ShowErrorMessage(VehicleListActivity.this, R.string.CONNECT_ERROR, 0);
                            }
                        }

                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

        });

        // Initial list fetch, chosen by user type; a type that is neither "Owner" nor "Driver"
        // starts no fetch.
        if (Utility.checkNetworkAvailability(VehicleListActivity.this)) {

            if(BatterySharedPreference.getUserType().equalsIgnoreCase("Owner")){
                Log.d("tag 40" , "getvehiclelist"+new Date());
                getvehiclelist();}
            else if(BatterySharedPreference.getUserType().equalsIgnoreCase("Driver")) {
                Log.d("tag16", "Initial Driver response sending"+new Date());
                new GetUserqurt1Task().execute();}

        }
        else
        {
            Popup.ShowErrorMessage(VehicleListActivity.this, R.string.CONNECT_ERROR, 0);

        }





    }

    /**
     * Fetches the driver record for the stored mobile number; the allowed vehicles in each
     * returned record become list entries, and some of the record's fields are saved to
     * preferences.
     */
    class GetUserqurt1Task extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject json = null;
                            //qryType=1. get driver info for stored mobile number.
                            String url = JSONParser.urlBasepartner + "driver/Signin?userMobileNumber=" + BatterySharedPreference.getMobilenumber() + "&qryType=1";
                            JSONParser jsonParser = new JSONParser();
                            try {
                                // Any failure while fetching or parsing leaves json null, which
                                // onPostExecute reports as a connection error.
                                json = new JSONObject(jsonParser.getJSONStringSM(url));
                                Log.d("tag24", "driver list vehicle"+url+new Date());
                                System.out.println(json);}

                              catch (Exception e) {
                                e.printStackTrace();
                                progressDialog.cancel();
                                System.out.println("inside exception :::: " + e);

                            }



            return json;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            try {
                int Statuscode;
                 // Cancelled before any branch runs, so every outcome, including a JSON error
                 // further down, releases the dialog.
                 progressDialog.cancel();
                if (result == null) {
                    Log.d("tag25", "null response"+new Date());
                    Popup.ShowErrorMessage(VehicleListActivity.this, R.string.CONNECT_ERROR, 1);
                } else {
                     // This endpoint reports its code under "status", while the owner endpoint
                     // uses "statusCode"; a missing key throws JSONException and skips to the
                     // handler at the end, which shows nothing.
                     Statuscode = result.getInt("status");
                     if(Statuscode!=200){
                          Log.d("tag26", "backend response"+new Date());
                          Popup.ShowErrorMessageString(VehicleListActivity.this, result.getString("reason"), 1);
                  }else{
                         JSONArray DriverArray = result.getJSONArray("data");
                         // replace the held list instead of appending duplicates on a later fetch
                         totalvehicleObjects.clear();
                                for (int i = 0; i < DriverArray.length(); i++) {
                                    Log.d("tag27", "looping driver response"+new Date());
                                    JSONObject object = DriverArray.getJSONObject(i);

                                    // Name, mobile number, user id and user type are saved from
                                    // every record, so when several records come back the last
                                    // one's values remain.
                                    BatterySharedPreference.setUsername(object.getString("userName"));
                                    // The values read only into locals still go through getString
                                    // and getBoolean, which throw when a key is missing, so a
                                    // record without them aborts the whole parse before the list
                                    // is shown.
                                    String userEmail = object.getString("userEmail");
                                    BatterySharedPreference.setMobilenumber(object.getString("userMobileNumber"));
                                    String countryCode = object.getString("countryCode");
                                    String userROle = object.getString("userRole");
                                    BatterySharedPreference.setUserId(object.getString("userId"));
                                    BatterySharedPreference.setUserType(object.getString("userType"));
                                    String CustomerId = object.getString("customerId");
                                    boolean isActive = object.getBoolean("isActive");
                                            // A missing or JSON-null profile adds no vehicles for
                                            // that record.
                                            if (object.has("profile")) {
                                                if(!object.isNull("profile")){
                                                    JSONObject Profile = object.getJSONObject("profile");

                                                    // Allowed vehicles are plain ids. Each one becomes a
                                                    // VehicleObject with only its vehicle id and an
                                                    // empty type (the row's type image needs one) set,
                                                    // which is enough for filtering and for the row
                                                    // click lookup.
                                                    JSONArray AllowedVehiclesArray = Profile.getJSONArray("allowedVehicles");

                                                    if (AllowedVehiclesArray.length() > 0) {

                                                        for (int j = 0; j < AllowedVehiclesArray.length(); j++) {

                                                            VehicleObject vehicleObj = new VehicleObject();
                                                            vehicleObj.setVehicleId(AllowedVehiclesArray.get(j).toString());
                                                            vehicleObj.setVehicleType("");
                                                            // The same object goes into both lists, so a change
                                                            // made through one is seen through the other.
                                                            vehicleObjects.add(vehicleObj);
                                                            totalvehicleObjects.add(vehicleObj);
                                                        }
                                                    }

                                                }else{
                                                    Log.d(" tag41 OwnerLogin","Owner as DCO"+new Date());
                                                }



                                            }
                                            // Like the locals above, these reads only check that
                                            // the keys exist; a missing one aborts the parse.
                                            String createdAt = object.getString("createdAt");
                                            String lastModifiedAt = object.getString("lastModifiedAt");
                                            String createdUser = object.getString("createdUser");
                                            String lastUpdatedUser = object.getString("lastUpdatedUser");


                                }

                                    // The check is on the static full list, which now holds this
                                    // fetch's vehicles only.
                                    if (totalvehicleObjects.size() > 0) {
                                        Log.d("tag28", "fill adpter"+new Date());
                                        filladpter(totalvehicleObjects);
                                    } else {
                                        Log.d("tag29", "no list from backend"+new Date());
                                        Utility.showToastMessage(VehicleListActivity.this, "No List Found");
                                        // Empty state: the message replaces the list, the reverse
                                        // of what filladpter does.
                                        infotext.setVisibility(View.VISIBLE);
                                        vehicle_list.setVisibility(View.GONE);
                                    }

                   }
                }
            } catch (JSONException e) {
                e.getMessage();
            }

        }
    }


    /**
     * GET VEHICLE LIST FROM API
     */
    public void getvehiclelist() {
        // Network is checked again here because this is also reached from the watcher; when
        // offline the dialog is cancelled so the screen is not left blocked.
        try {
            if (Utility.checkNetworkAvailability(this)) {

                Log.d("tag17", "getVehicleTask async"+new Date());
                new GetVehicleTask().execute();
            } else {
                progressDialog.cancel();
                Popup.ShowErrorMessage(this, R.string.CONNECT_ERROR, 0);

            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // async task for get vehiclelist Details
    class GetVehicleTask extends AsyncTask<Void, Void, JSONObject> {
        /**
         * Fetches all vehicles for the stored customer code; any failure in the request or the
         * parse leaves json null.
         */
        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject json = null;
                String customerCode = BatterySharedPreference.getCustomerCode();
                // The customer code is appended as the last path segment.
                String url = JSONParser.urlBasepartner + "Vehicle/GetByVehicleOwnerId/" + customerCode;
                Log.d("tag18", url+"sended request"+new Date());
                JSONParser jsonParser = new JSONParser();
                try {
                    json = new JSONObject(jsonParser.getJSONStringSM(url));
                }catch (Exception e){
                    Log.d("tag88 eception" ,"url parse or jsonparser error");
                            }

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            try {
                // Null means the request or parse failed; a non-200 "statusCode" shows the
                // server's "reason" text instead.
                if (result == null) {
                    Log.d("tag19", "no response"+new Date());
                    progressDialog.cancel();
                    Popup.ShowErrorMessage(VehicleListActivity.this, R.string.CONNECT_ERROR, 0);
                } else if(result.getInt("statusCode")!=200){

                    Log.d("tag20", "backendresponse"+new Date());
                    progressDialog.cancel();
                    Popup.ShowErrorMessageString(VehicleListActivity.this, result.getString("reason"), 1);

                } else{

                    // Each element of "result" becomes one VehicleObject with its master dock and
                    // customer nested inside.
                    JSONArray vehiclesArray = result.getJSONArray("result");
                    // replace the held list instead of appending duplicates on a later fetch
                    totalvehicleObjects.clear();

                    if (vehiclesArray.length() > 0) {
                        Log.d("tag21", "recieved response"+new Date());
                            for (int i = 0; i < vehiclesArray.length(); i++) {
                                Log.d("tag30","inside loop "+vehiclesArray.length()+" size "+new Date());
                                JSONObject object = vehiclesArray.getJSONObject(i);

                                VehicleObject vehicleObj = new VehicleObject();
                                // The vin is copied into three fields; the vehicle id is the one
                                // that filter, the scan match and the row tap read.
                                vehicleObj.setVehicleId(object.getString("vin"));
                                vehicleObj.setVehicleVIN(object.getString("vin"));
                                vehicleObj.setVin(object.getString("vin"));
                                vehicleObj.setRegistrationNumber(object.getString("registrationNumber"));
                                // getInt throws when a key is missing or not numeric; that aborts
                                // the loop, and the vehicles added before it stay in the full list
                                // but are not shown.
                                vehicleObj.setMakeId(object.getInt("makeId"));
                                vehicleObj.setVehicleTypeId(object.getInt("vehicleTypeId"));
                                vehicleObj.setOdometer(object.getInt("odometer"));
                                vehicleObj.setVehicleCategoryId(object.getString("vehicleCategoryId"));
                                vehicleObj.setDockCount(object.getInt("dockCount"));
                                vehicleObj.setDockSerialNumber(object.getString("dockSerialNumber"));

                                ArrayList<MasterDockModel> Dockmodels = new ArrayList<>();
                                // A JSON null comes back as JSONObject.NULL, whose equals(null) is
                                // true, so the second test catches it; the first test catches the
                                // literal string "null". A missing key makes get throw.
                                if(object.get("masterDock").equals("null") || object.get("masterDock").equals(null)){
                                }else{

                                    JSONObject Dock= object.getJSONObject("masterDock");

                                    if (Dock != null) {

                                        MasterDockModel masterDockModel = new MasterDockModel();
                                        masterDockModel.setId(Dock.getInt("id"));
                                        masterDockModel.setSerialNumber(Dock.getString("serialNumber"));
                                        masterDockModel.setMaster(Dock.getBoolean("isMaster"));
                                        masterDockModel.setMapped(Dock.getBoolean("isMapped"));
                                        masterDockModel.setCreatedDate(Dock.getString("createdDate"));
                                        masterDockModel.setModifiedDate(Dock.getString("modifiedDate"));
                                        masterDockModel.setCreatedBy(Dock.getString("createdBy"));
                                        masterDockModel.setModifiedBy(Dock.getString("modifiedBy"));

                                        // Each vehicle gets at most one master dock, and always a
                                        // non-null list, which is empty when there is no dock.
                                        Dockmodels.add(masterDockModel);
                                    }
                                }
                                if (Dockmodels.size() > 0) {
                                    vehicleObj.setMasterDockModelsList(Dockmodels);
                                } else {
                                    vehicleObj.setMasterDockModelsList(new ArrayList<MasterDockModel>());
                                }

                                vehicleObj.setVehicleOwnerId(object.getString("vehicleOwnerId"));
                                vehicleObj.setDealerId(object.getString("dealerId"));
                                vehicleObj.setOemId(object.getString("oemId"));

                                // A null customer leaves an empty CustomerModel, and the customer
                                // type is not set.
                                if(object.get("customer").equals("null") || object.get("customer").equals(null)){
                                    vehicleObj.setCustomerModel(new CustomerModel());
                                }else{
                                    CustomerModel customerModel = new CustomerModel();
                                    JSONObject assigneObj= object.getJSONObject("customer");

                                    if (assigneObj != null) {
                                        customerModel.setCustomerId(assigneObj.getString("customerId"));
                                        customerModel.setCustomerTypeId(assigneObj.getInt("customerTypeId"));
                                        customerModel.setPartnerId(assigneObj.getString("partnerId"));
                                        customerModel.setCustomerRole(assigneObj.getString("customerRole"));
                                        customerModel.setCustomerUserType(assigneObj.getString("customerUserType"));
                                        customerModel.setBrandName(assigneObj.getString("brandName"));
                                        customerModel.setIsActive(assigneObj.getString("isActive"));
                                        customerModel.setFirstName(assigneObj.getString("firstName"));
                                        // The first name is also copied onto the vehicle itself,
                                        // besides the customer model.
                                        vehicleObj.setCustomerName(assigneObj.getString("firstName"));
                                        customerModel.setMiddleName(assigneObj.getString("middleName"));
                                        customerModel.setLastName(assigneObj.getString("lastName"));
                                        customerModel.setMobileNumber(assigneObj.getString("mobileNumber"));
                                        customerModel.setAlternateMobileNumber(assigneObj.getString("alternateMobileNumber"));
                                        customerModel.setEmailAddress(assigneObj.getString("emailAddress"));
                                        customerModel.setAddress(assigneObj.getString("address"));
                                        customerModel.setCity(assigneObj.getString("city"));
                                        customerModel.setState(assigneObj.getString("state"));
                                        customerModel.setCountry(assigneObj.getString("country"));
                                        customerModel.setPincode(assigneObj.getString("pincode"));
                                        customerModel.setCountryCode(assigneObj.getString("countryCode"));
                                        customerModel.setBankAccount(assigneObj.getString("bankAccount"));
                                        // Documents are kept as the raw JSON array.
                                        customerModel.setDocuments(assigneObj.getJSONArray("documents"));
                                        customerModel.setCreatedDate(assigneObj.getString("createdDate"));
                                        customerModel.setModifiedDate(assigneObj.getString("modifiedDate"));
                                        customerModel.setCreatedBy(assigneObj.getString("createdBy"));
                                        customerModel.setModifiedBy(assigneObj.getString("modifiedBy"));
                                        int customerType=assigneObj.getInt("customerTypeId");

                                        // The customer type id is mapped to the label saved with
                                        // the matching retail or fleet code, and no match gives
                                        // "". The label goes into the vehicle's customer type.
                                        if (BatterySharedPreference.getRetailcode().equals(String.valueOf(customerType))) {
                                            CustomerTypeSTr =BatterySharedPreference.getRetailstr();

                                        }else if (BatterySharedPreference.getFleetcode().equals(String.valueOf(customerType))) {
                                            CustomerTypeSTr = BatterySharedPreference.getFleetstr();

                                        } else {
                                            CustomerTypeSTr = "";
                                        }
                                        vehicleObj.setCustomerType(CustomerTypeSTr);
                                        vehicleObj.setCustomerModel(customerModel);
                                    }else{
                                        vehicleObj.setCustomerModel(new CustomerModel());
                                    }
                                }
                                vehicleObj.setZoneId(object.getString("zoneId"));
                                // Both dates are read as ints, so a value that is not numeric
                                // aborts the parse.
                                vehicleObj.setCreatedDate(object.getInt("createdDate"));
                                vehicleObj.setModifiedDate(object.getInt("modifiedDate"));
                                vehicleObj.setCreatedBy(object.getString("createdBy"));
                                vehicleObj.setModifiedBy(object.getString("modifiedBy"));

                                    // Set vechicleType
                                int vehicleType=object.getInt("vehicleTypeId");
                                // The type label is derived from the numeric type id by Utility.
                                vehicleObj.setVehicleType(Utility.getVehicleTypeString(vehicleType));

                                    vehicleObjects.add(vehicleObj);
                                    totalvehicleObjects.add(vehicleObj);
                                    Log.d("tag31","inside loop added to list "+totalvehicleObjects.size()+" size "+new Date());

                            }



                    }

                    // The dialog is cancelled in both branches, so it closes whether or not
                    // vehicles came back.
                    if (totalvehicleObjects != null && totalvehicleObjects.size() > 0) {
                        progressDialog.cancel();
                    Log.d("tag22", "fill adapter"+new Date());
                    filladpter(totalvehicleObjects);


                } else {
                        progressDialog.cancel();
                        Log.d("tag23", "no list size from backend"+new Date());
                        Utility.showToastMessage(VehicleListActivity.this, "No Vehicle List Found");
                        infotext.setVisibility(View.VISIBLE);
                        vehicle_list.setVisibility(View.GONE);
                }
                }



            } catch (JSONException e) {
                // A JSON error cancels the dialog and shows the vehicle error text; the list on
                // screen is not refilled.
                e.printStackTrace();
                progressDialog.cancel();
                Utility.showToastMessage(VehicleListActivity.this, getResources().getString(R.string.ERROR_VEHICLE));
                Log.e("", e.getMessage());
                Log.d("tag88 JsonException" ,e.getMessage()+new Date());
            }


        }
    }




    /// filter list


    public void filter(String Key){

        // vehicleObjects takes a new list for the filtered result, so the list an adapter on
        // screen shows is not emptied under it. A null key leaves it empty with no toast. When nothing matches, only a toast is shown and the list
        // already on screen stays as it is.
        vehicleObjects = new ArrayList<VehicleObject>();
        // The key is expected in lowercase, because only the vehicle id side is lowercased here.
        if (Key != null) {
            for (int i = 0; i < totalvehicleObjects.size(); i++) {

                String name = totalvehicleObjects.get(i).getVehicleId();
                // Substring match: key "ab12" matches vehicle id "XAB123", since that id
                // lowercases to "xab123", which contains "ab12".
                if (name.toLowerCase().contains(Key)) {
                    vehicleObjects.add(totalvehicleObjects.get(i));
                }
            }
            if(vehicleObjects.size()==0){
                Utility.showToastMessage(this,"No Vehicle list Found");
            }else{

                filladpter(vehicleObjects);
            }
        }

    }




    //FILL ADAPETR

    public void filladpter(List<VehicleObject> vehicleObjectsList) {
        // Each call binds a new adapter and stores the same list as shownvehicleObjects, so row
        // taps resolve against exactly what is displayed.
        Log.d("tag32","inside Adapter total list to populate  "+vehicleObjectsList.size()+" size "+new Date());
        adapter = new VehicleListAdapter(this, vehicleObjectsList, VehicleListActivity.this, false,0);
        shownvehicleObjects = vehicleObjectsList;
        vehicle_list.setVisibility(View.VISIBLE);
        infotext.setVisibility(View.GONE);
        vehicle_list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

         /**
          * Handles the scanner's answer with an exact, case-sensitive match that keeps only the
          * first hit, unlike filter's substring search.
          */
         @Override
          protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

                        try {
                            if (resultCode == RESULT_OK) {
                                System.out.println("request code && battery id ::: " + data.getStringExtra("vin_id"));

                                if (requestCode == VEHICLE_VIN) {

                                     String vin_no = data.getStringExtra("vin_id");

                                    // setText fires the watcher, but the text is not empty, so the
                                    // watcher does nothing. Only the display is uppercased: the
                                    // comparison below uses the raw value, so a scanned "ab12"
                                    // shows "AB12" but matches only an id that is exactly "ab12".
                                    mVehicleVinEditTxt.setText(vin_no.toUpperCase());

                                    List<VehicleObject> vehicleObjectsList = new ArrayList<>();

                                            for (int i = 0; i < totalvehicleObjects.size(); i++) {

                                                String name = totalvehicleObjects.get(i).getVehicleId();
                                                if (vin_no.equals(name)) {
                                                    vehicleObjectsList.add(totalvehicleObjects.get(i));
                                                    break;
                                                }
                                            }
                                            if (vehicleObjectsList.size() > 0) {

                                            filladpter(vehicleObjectsList);
                                            } else {

                                            Utility.showToastMessage(this, "No Vehicle List Found");
                                    }

                                }
                            } else {

                                // Any result other than OK, including backing out of the scanner,
                                // lands here.
                                Utility.showToastMessage(this, "Invalid Vehicle Id");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }



    }

    // API Calling start

    public void GetLiveData(boolean loadTypes) {
        // With loadTypes true this loads vehicle and customer types. With false it loads
        // details for the tapped vinNO. An expired token always goes through GetLiveDataTokenTask
        // first.
        try {
            // The stored expiry is an absolute time in milliseconds, as written by
            // GetLiveDataTokenTask, so it compares directly with this clock value.
            long now = System.currentTimeMillis();

            //api token check
            if ((BatterySharedPreference.getBatteryAuthTokenExp() == 0) || BatterySharedPreference.getBatteryAuthTokenExp() <= now) {
                Log.d( " tag43 GetTokenRequest","GetLiveDataTokenTask"+new Date());
                // Zero means no token was ever stored, and an expiry at or before now counts as
                // expired. Example: expiry 5000 with now 5000 refetches. The token task then
                // starts the type loads and, when vinNO is set, the lookup, so both modes continue
                // from it.
                new GetLiveDataTokenTask().execute();
            } else if (loadTypes) {
                Log.d("tag1", "GetVehicleTypeTask and GetCustomerType"+new Date());
                // execute() queues tasks on AsyncTask's serial executor. onCreate calls this
                // before the owner fetch, so with a valid token the customer codes are saved
                // before the owner list is parsed. After a token refresh these tasks start only
                // when the refresh returns, so that order does not hold.
                new GetVehicleTypeTask().execute();
                new GetCustomerTypeTask().execute();
            } else {
                // A tap on a row with an empty id starts nothing.
                if(vinNO!=null && !vinNO.equals("")){
                    Log.d("tag2", "GetVehiclevin"+new Date());
                    new GetVehicleVinTask().execute();
                }



            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets a new auth token, stores it with its absolute expiry, and then runs the loads that
     * GetLiveData skipped while the token was expired.
     */
    class GetLiveDataTokenTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            JSONParser jsonParser = new JSONParser();
            try {
                String url = JSONParser.urlAuthToken;
                JSONObject json = new JSONObject(jsonParser.getJSONStringAuthToken(url));
                String accessToken = json.getString("access_token");
                int expiresIn = json.getInt("expires_in");

                // set cal to today Date and Time
                Calendar calendar = Calendar.getInstance();
                // expires_in is in seconds and is added to the current time. Example: 3600 gives
                // an expiry one hour from now, which is stored in milliseconds.
                calendar.add(Calendar.SECOND, expiresIn); // add seconds to current date n time
                Date after2Minutes = calendar.getTime();

                BatterySharedPreference.setBatteryAuthToken(accessToken);
                BatterySharedPreference.setBatteryAuthTokenExp(after2Minutes.getTime());
            } catch (Exception e) {
                System.out.println("inside exception :::: " + e);
                // Any failure returns false and only shows a toast; nothing retries.
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                if (result) {
                    Log.d("tag7", "token recieved"+new Date());
                    // The types are reloaded on every refresh, even when the refresh was triggered
                    // by a row tap.
                    new GetVehicleTypeTask().execute();
                    new GetCustomerTypeTask().execute();
                    // On the onCreate path vinNO is still null, so only the types load.
                    if(vinNO!=null && !vinNO.equals("")){
                        Log.d("tag8", "getting vin"+new Date());
                        new GetVehicleVinTask().execute();
                    }

                } else {
                    Utility.showToastMessage(VehicleListActivity.this, "Unable to get Auth Token");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Loads one vehicle by vinNO with the stored token. It saves the vehicle id, VIN, type,
     * company, zone, dock count, customer type and master dock serial into preferences, then opens
     * MainActivity.
     */
    class GetVehicleVinTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Every failure path leaves isCompleted false: a true isError, no "result" key, or any
         * exception.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean isCompleted = false;
            String url = JSONParser.urlBaseSM + "Vehicle/v2/GetByVin/" + vinNO;
            System.out.println("live data  Token ::: ***");
            JSONParser jsonParser = new JSONParser();

            try {

                JSONObject json = new JSONObject(jsonParser.getJSONStringAutherization(url, BatterySharedPreference.getBatteryAuthToken()));

                boolean isError = json.getBoolean("isError");

                if (isError) {
                    Log.d("tag3", "response error"+new Date());
                    isCompleted = false;
                } else {
                    if (json.has("result")) {
                        Log.d("tag9", "response recieved"+new Date());
                        JSONObject result = json.getJSONObject("result");

                        // Preferences are written one at a time, so a failure partway leaves the
                        // earlier values saved even though the task reports failure.
                        int vehicleTypeId = result.getInt("vehicleTypeId");
                        BatterySharedPreference.setVehicleId(result.getString("vin"));
                        BatterySharedPreference.setVehicleVin(result.getString("vin"));
                        BatterySharedPreference.setVehicleType(Utility.getVehicleTypeString(vehicleTypeId));
                        BatterySharedPreference.setCompanyId(result.getString("vehicleOwnerId"));
                        String zoneId = result.getString("zoneId");

                        BatterySharedPreference.setBatteryZone(zoneId);

                        // dockCount is read as a string and parsed, so a non-numeric value throws
                        // NumberFormatException and the task fails.
                        int dockCount = Integer.parseInt(result.getString("dockCount"));
                        BatterySharedPreference.setDocksCount(dockCount);


                                    // A customer whose type matches neither saved code leaves the
                                    // stored customer type unchanged, while a missing or JSON-null
                                    // customer stores fleet.
                                    if (result.has("customer") && !result.isNull("customer")) {
                                            JSONObject customerObject = result.getJSONObject("customer");
                                            if (customerObject != null) {
                                                int customertypeId = customerObject.getInt("customerTypeId");

                                                if (BatterySharedPreference.getRetailcode().equals(String.valueOf(customertypeId))) {
                                                    BatterySharedPreference.setCustomerType(Utility.CUSTOMER_TYPE_RETAIL);
                                                } else if (BatterySharedPreference.getFleetcode().equals(String.valueOf(customertypeId))) {
                                                    BatterySharedPreference.setCustomerType(Utility.CUSTOMER_TYPE_FLEET);
                                                }

                                            }
                                    }else{
                                        BatterySharedPreference.setCustomerType(Utility.CUSTOMER_TYPE_FLEET);
                                    }



                                // getString returns the text "null" for a JSON null, so the inner
                                // test skips it and the stored dock serial keeps its earlier
                                // value; a missing key throws and fails the task.
                                if(!(result.getString("masterDock")==null)){
                        if(!(result.getString("masterDock").equals("null"))){
                            JSONObject masterDock = result.getJSONObject("masterDock");


                                if (masterDock != null) {
                                    String dockSerial = masterDock.getString("serialNumber");
                                    BatterySharedPreference.setDockSerial(dockSerial);
                                }
                            }}


                        Log.d("tag4", "response sharedprefrence setted"+new Date());
                        // Set only after all preferences above are written.
                        isCompleted = true;
                    }else{
                        Log.d("tag5", "response false"+new Date());
                    }
                }

            } catch (Exception e) {
                Log.d("tag6", "exception"+new Date());
                System.out.println("inside exception :::: " + e);
            }

            return isCompleted;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                if (result) {
                    // finish() removes this screen, so going back from MainActivity does not
                    // return to the list.
                    startActivity(new Intent(VehicleListActivity.this,MainActivity.class).putExtra("isNeedToStart",true));

                    finish();

                } else {
                    Utility.showToastMessage(VehicleListActivity.this, "Error getting vehicle information ");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

/// Get Vehicle type Data

    class GetVehicleTypeTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Checks that the vehicle type list loads, but keeps nothing from it. It returns false
         * only when isError is true, and onPostExecute ignores the result either way.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            String url = JSONParser.urlBaseSM + "VehicleType";
            System.out.println("live data  Token ::: ***");
            JSONParser jsonParser = new JSONParser();

            try {

                JSONObject json = new JSONObject(jsonParser.getJSONStringAutherization(url, BatterySharedPreference.getBatteryAuthToken()));
                System.out.println(json.toString());
                boolean isError = json.getBoolean("isError");

                if (isError) {
                    return false;
                } else {

                     // The read only confirms that "result" is an array; a failure goes to the
                     // catch, which still returns true.
                     json.getJSONArray("result");
                    Log.d("tag10", "vehicleType response recieved"+new Date());

                }

            } catch (Exception e) {

                System.out.println("inside exception :::: " + e);
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

        }
    }
    /// Get Customer type Data

    class GetCustomerTypeTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Scans the customer types for the entries described as "Retail" and "Fleet" and saves
         * each one's id, description and code to preferences. GetVehicleTask and GetVehicleVinTask
         * compare customer type ids against those codes.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            String url = JSONParser.urlBaseSM + "CustomerType";
            System.out.println("live data  Token ::: ***");
            JSONParser jsonParser = new JSONParser();

            try {

                JSONObject json = new JSONObject(jsonParser.getJSONStringAutherization(url, BatterySharedPreference.getBatteryAuthToken()));

                boolean isError = json.getBoolean("isError");

                if (isError) {
                    Log.d("tag10", "CustomerType response fails"+new Date());
                    return false;
                } else {

                     JSONArray CustomertypeArray = json.getJSONArray("result");
                    for (int i = 0; i < CustomertypeArray.length(); i++){

                        // The match on the description is exact and case-sensitive, so an entry
                        // described as "retail" is not picked up. If two entries match, the later
                        // one's values remain.
                        if(CustomertypeArray.getJSONObject(i).get("description").toString().equals("Retail")){
                            Log.d("tag11", "CustomerType response pass"+new Date());
                            if(CustomertypeArray.getJSONObject(i).get("id").toString()!=null){
                                 BatterySharedPreference.setRetailid(CustomertypeArray.getJSONObject(i).get("id").toString());
                            }else{
                                    BatterySharedPreference.setRetailid("");
                            }
                            if(CustomertypeArray.getJSONObject(i).get("description").toString()!=null){
                                BatterySharedPreference.setRetailstr(CustomertypeArray.getJSONObject(i).get("description").toString());
                            }else{
                                BatterySharedPreference.setRetailstr("");
                            }
                            if(CustomertypeArray.getJSONObject(i).get("code").toString()!=null){
                                // This code is compared with String.valueOf(customerTypeId).
                                // Example: code "2" matches a customer whose type id is 2.
                                BatterySharedPreference.setRetailcode(CustomertypeArray.getJSONObject(i).get("code").toString());
                            }else{
                                BatterySharedPreference.setRetailcode("");
                            }

                        }
                        // If neither description appears, the preferences keep whatever values
                        // were saved before.
                        if(CustomertypeArray.getJSONObject(i).get("description").toString().equals("Fleet")){
                            if(CustomertypeArray.getJSONObject(i).get("id").toString()!=null){
                                BatterySharedPreference.setFleetid(CustomertypeArray.getJSONObject(i).get("id").toString());
                            }else{
                                BatterySharedPreference.setFleetid("");
                            }
                            if(CustomertypeArray.getJSONObject(i).get("description").toString()!=null){
                                BatterySharedPreference.setFleetstr(CustomertypeArray.getJSONObject(i).get("description").toString());
                            }else{
                                BatterySharedPreference.setFleetstr("");
                            }
                            if(CustomertypeArray.getJSONObject(i).get("code").toString()!=null){
                                BatterySharedPreference.setFleetcode(CustomertypeArray.getJSONObject(i).get("code").toString());
                            }else{
                                BatterySharedPreference.setFleetcode("");
                            }

                        }



                }

            }
            } catch (Exception e) {

                System.out.println("inside exception :::: " + e);
            }

            // True is also returned after an exception; onPostExecute does nothing with the
            // result.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

        }
    }

}
