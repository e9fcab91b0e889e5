/*
 * Loads the users under the current customer code from the partner API and lists them as drivers,
 * falling back to an empty-state text when there are none. onCreate registers two broadcast
 * receivers and starts the first load. A "notifyprogressdialog" broadcast with action true creates
 * and shows a blocking "Deleting Driver.." dialog. A later "NotifydriverList" broadcast hides that
 * dialog and reloads the list when its action is true. Both receivers share progressDialog, so
 * they rely on that order, and both stay registered until onDestroy.
 */
package com.dorsavio.smartbatterydriver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsavio.smartbatterydriver.adapter.DriverListAdapter;
import com.dorsavio.smartbatterydriver.objects.DriverListObject;
import com.dorsavio.smartbatterydriver.settings.BatterySharedPreference;
import com.dorsavio.smartbatterydriver.settings.JSONParser;
import com.dorsavio.smartbatterydriver.util.Popup;
import com.dorsavio.smartbatterydriver.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCODriverListActivity extends Activity {

    ListView driver_list;
    DriverListAdapter adapter;
    /**
     * Replaced with a fresh list on each successful load with non-null data.
     */
    List<DriverListObject> driverListObjects;
    DriverListObject driverListObject;
    TextView toolbar_title, infotext;
    /**
     * Null until the first true "notifyprogressdialog" broadcast arrives.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dcodriver_list);
        driver_list = (ListView) findViewById(R.id.driver_list);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        infotext = (TextView) findViewById(R.id.infotext);

        toolbar_title.setText("Driver List");
        // Registered here and unregistered in onDestroy, so both receivers keep receiving
        // broadcasts while the activity is in the background.
        registerReceiver(receiverVehicleUpdate, new IntentFilter("NotifydriverList"));
        registerReceiver(receiverUpdate, new IntentFilter("notifyprogressdialog"));


        getDriverList();

    }


    private BroadcastReceiver receiverVehicleUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            try {
                // A missing "action" extra counts as false, which hides the dialog without
                // reloading.
                boolean data = intent.getBooleanExtra("action", false);
                if (data) {

                    // If this broadcast arrives before any dialog exists, progressDialog is null
                    // and the resulting exception is caught below, so no reload happens.
                    progressDialog.hide();
                    getDriverList();
                } else {
                    progressDialog.hide();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver receiverUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            try {
                boolean data = intent.getBooleanExtra("action", false);
                if (data) {

                    // Each true broadcast builds a new dialog and overwrites the reference; the
                    // old dialog is not hidden here.
                    progressDialog = new ProgressDialog(DCODriverListActivity.this);
                    progressDialog.setMessage("Deleting Driver..");
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Called from onCreate and after a delete completes. When offline it shows a short connection
     * error and leaves the current list unchanged.
     */
    public void getDriverList() {
        try {
            if (Utility.checkNetworkAvailability(DCODriverListActivity.this)) {
                new GetDriverListTask().execute();
            } else {
                Popup.ShowErrorMessage(DCODriverListActivity.this, R.string.CONNECT_ERROR, Toast.LENGTH_SHORT);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a new adapter for every load rather than updating the existing one, passing this
     * activity both as the context and as the third argument.
     */
    public void filladpter(List<DriverListObject> driverListObjects) {
        adapter = new DriverListAdapter(DCODriverListActivity.this, driverListObjects,DCODriverListActivity.this);
        driver_list.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }

    class GetDriverListTask extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... params) {
            // On a failed request or a reply that is not JSON, null is returned, and onPostExecute
            // shows the connection error.
            JSONObject response = new JSONObject();
            // The customer code from shared preferences is appended to the path; for example, code
            // "C1" requests urlBasepartner + "CustomerUser/GetByParentId/C1".
            String url = JSONParser.urlBasepartner + "CustomerUser/GetByParentId/" + BatterySharedPreference.getCustomerCode();
            JSONParser jParser = new JSONParser();

            try {
                // The JSONObject constructor throws when the reply is not a JSON object, which
                // leads to the null return below.
                response = new JSONObject(jParser.getJSONStringSM(url));
                System.out.println(response);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("inside exception :::: " + e);
                return null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            try {
                if (jsonObject == null) {
                    Popup.ShowErrorMessage(DCODriverListActivity.this, R.string.CONNECT_ERROR, Toast.LENGTH_LONG);
                    return;
                }
                // A reply without an integer "status" throws here; the catch at the end swallows
                // it, so nothing is shown.
                int status = jsonObject.getInt("status");
                if (status == 200) {

                    // A missing or JSON-null "data", or an empty array, shows the empty-state text.
                    if (!jsonObject.isNull("data")) {
                        driverListObjects = new ArrayList<>();
                        JSONArray data = jsonObject.getJSONArray("data");
                        // Every field is read with a strict getter, so one entry missing any key
                        // throws and aborts the whole list, leaving the previous contents on
                        // screen.
                        for (int i = 0; i < data.length(); i++) {
                            DriverListObject driverListObject = new DriverListObject();
                            JSONObject dataObjects = data.getJSONObject(i);
                            driverListObject.setDrivername(dataObjects.getString("userName"));
                            driverListObject.setUserEmail(dataObjects.getString("userEmail"));
                            driverListObject.setMobilenumber(dataObjects.getString("userMobileNumber"));
                            driverListObject.setCountryCode(dataObjects.getString("countryCode"));
                            driverListObject.setUserRole(dataObjects.getString("userRole"));

                            driverListObject.setUserId(dataObjects.getString("userId"));
                            driverListObject.setUserType(dataObjects.getString("userType"));
                            driverListObject.setCustomerId(dataObjects.getString("customerId"));
                            driverListObject.setIsActive(dataObjects.getBoolean("isActive"));
                            driverListObject.setProfile(dataObjects.getString("profile"));
                            driverListObject.setCreatedAt(dataObjects.getString("createdAt"));
                            driverListObject.setLastModifiedAt(dataObjects.getString("lastModifiedAt"));
                            driverListObject.setCreatedUser(dataObjects.getString("createdUser"));
                            driverListObject.setLastUpdatedUser(dataObjects.getString("lastUpdatedUser"));

                            driverListObjects.add(driverListObject);

                        }
                        // An empty array shows the empty-state text with no toast, while null data
                        // also shows a toast.
                        if (driverListObjects.size() > 0) {
                            filladpter(driverListObjects);
                            driver_list.setVisibility(View.VISIBLE);
                            infotext.setVisibility(View.GONE);
                        } else {
                            driver_list.setVisibility(View.GONE);
                            infotext.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Utility.showToastMessage(
                                DCODriverListActivity.this,
                                "No DriverList Found"
                        );
                        driver_list.setVisibility(View.GONE);
                        infotext.setVisibility(View.VISIBLE);

                    }
                } else {
                    // For any status other than 200, the server's "reason" text is shown; a reply
                    // without it throws and is swallowed below.
                    Popup.ShowErrorMessageString(DCODriverListActivity.this, jsonObject.getString("reason"), Toast.LENGTH_LONG);
                }
            } catch (JSONException e) {
                // The message is discarded, so JSON errors produce no visible feedback.
                e.getMessage();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering throws IllegalArgumentException if a receiver is not registered; the
            // catch keeps onDestroy from failing.
            unregisterReceiver(receiverVehicleUpdate);
            unregisterReceiver(receiverUpdate);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
