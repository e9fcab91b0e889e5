/*
 * Shows a splash screen, asks for location, storage, Bluetooth and phone-state permissions, then
 * after a 50 ms delay opens the login, vehicle-scan or battery-chooser screen depending on stored
 * preference flags. onCreate routes at once when every permission is already held; otherwise
 * onRequestPermissionsResult does the routing. A nested background task queries two cloud tables
 * for one fixed partition and collects the rows as JSON into shared array fields. On the main
 * thread it then passes both arrays, each wrapped under a "data" key, to the trip map screen.
 * Helpers for reading a bundled JSON asset and round-tripping a UTC time string sit alongside.
 */
package com.dorsavio.smartbatterydriver;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.table.CloudTable;
import com.microsoft.azure.storage.table.CloudTableClient;
import com.microsoft.azure.storage.table.TableQuery;
import com.dorsavio.smartbatterydriver.objects.PhoneData;
import com.dorsavio.smartbatterydriver.objects.TiuData;
import com.dorsavio.smartbatterydriver.settings.BatterySharedPreference;
import com.dorsavio.smartbatterydriver.util.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
    TextView agentTxt;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST = 112;

    /**
     * All of these are checked together; if any one is missing, the whole list is requested again.
     */
    private static String[] permissions ={
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_PRIVILEGED,
            Manifest.permission.READ_PHONE_STATE
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utility.setStatusBarColor(this);

        // The no-title feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  /*to remove the title bar*/
        setContentView(R.layout.splash);

        agentTxt = (TextView) findViewById(R.id.sun_font);
        /*to change the font style*/
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "scifixb.ttf");
        agentTxt.setTypeface(myTypeface);

        // The live data fetch starts only for a user already marked as logged in, and it runs
        // whatever the permission outcome below.
        if(BatterySharedPreference.getLoginStatus()){
            Utility.GetLiveDatas();
        }

        // Routing happens either here or in the permission callback, never both in one pass.
        if (!hasPermissions(getBaseContext(), permissions)) {
            Log.d("TAG", "@@@ IN IF hasPermissions");
            ActivityCompat.requestPermissions(this, permissions, REQUEST );
        } else {
            Log.d("TAG", "@@@ IN ELSE hasPermissions");
            callNextActivity();
        }

    }

    /**
     * Returns true below API 23, or when context or permissions is null, since runtime checks are
     * skipped then; otherwise it returns false at the first permission not granted.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST: {
                // Only the first entry of grantResults decides whether the app continues; an empty
                // result array counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("TAG", "@@@ PERMISSIONS grant");
                    callNextActivity();
                } else {
                    Log.d("TAG", "@@@ PERMISSIONS Denied");
                    Toast.makeText(getBaseContext(), "PERMISSIONS Denied", Toast.LENGTH_LONG).show();
                    // On denial the splash closes without opening any other screen.
                    finish();
                }
            }
        }
    }
    public void callNextActivity(){
        // The handler is created on the main thread, so the delayed runnable runs there and may
        // start activities.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // A logged-in user also needs a stored, non-empty admin mobile number; otherwise
                // the user is sent back to login.
                if(BatterySharedPreference.getLoginStatus() && (BatterySharedPreference.getAdminmobilenumber() != null) && (!BatterySharedPreference.getAdminmobilenumber().equals(""))) {
                /* to start up the activity to another page*/
                    if (BatterySharedPreference.getDriverRegistered()) {
                        // finish() after each startActivity removes the splash from the back
                        // stack, so Back does not return to it.
                        startActivity(new Intent(SplashActivity.this, ChooseBatteryIdActivity.class));
                        finish();
                    } else {
                        startActivity(new Intent(SplashActivity.this, URVehicleScanActivity.class));
                        finish();
                    }
                }
                else{
                    // Before login, the video-seen flag is cleared and the first-login value is
                    // reset to 0.
                    BatterySharedPreference.setVideoSeen(false);
                    BatterySharedPreference.setDriverFirstLogin(0L);
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    finish();
                }
            }
        }, 50);
    }

    /**
     * Shared by the download task: rootArray collects phone rows and rootArray1 collects TIU rows,
     * and neither is cleared between runs.
     */
    JSONObject rootObject = new JSONObject();
    JSONObject rootObject1 = new JSONObject();
    JSONArray rootArray = new JSONArray();
    JSONArray rootArray1 = new JSONArray();

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8; returns
     * null if opening or reading throws IOException.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("testdata1.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }
    /**
     * doInBackground runs both table queries off the main thread; onPostExecute then runs on the
     * main thread after both queries have finished filling the arrays.
     */
    class DownloadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            getTiuData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // Wraps each array as {"data": [...]} so the map screen receives two JSON object
                // strings, under the extras "jsonStr" and "jsonStr1".
                rootObject.put("data", rootArray);
                rootObject1.put("data", rootArray1);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            startActivity(new Intent(SplashActivity.this, DrawTripMapActivity.class).putExtra("jsonStr", rootObject.toString()).putExtra("jsonStr1", rootObject1.toString()));
        }
    }
    /**
     * Parsed by CloudStorageAccount.parse in both query methods to build the table client.
     */
    public static final String storageConnectionString ="DefaultEndpointsProtocol=https;" + "AccountName=<ACCOUNT_NAME>;" + "AccountKey=<ACCOUNT_KEY>;" + "EndpointSuffix=core.windows.net";
    private void getPhoneData() {

        try{
            CloudStorageAccount storageAccount = CloudStorageAccount.parse(storageConnectionString);
// Create the table client.
            CloudTableClient tableClient = storageAccount.createCloudTableClient();
// Create a cloud table object for the table.
            CloudTable cloudTable = tableClient.getTableReference("PhoneData");
            // Only rows whose PartitionKey equals this fixed value are returned.
            String partitionFilter = TableQuery.generateFilterCondition("PartitionKey", TableQuery.QueryComparisons.EQUAL,"1807000001-1539320799460");
            String[] fieldsToSelect = { "Longitude", "Latitude", "Speed","Altitude" };
            // The projection limits the columns fetched to these four, and results are mapped onto
            // PhoneData objects.
            TableQuery<PhoneData> partitionQuery = TableQuery.from(PhoneData.class).select(fieldsToSelect).where(partitionFilter);
            // The timestamps printed before and after execute and inside the loop give rough
            // timings for the query and for each row.
            System.out.println("before excute ::: "+(new Date()));
            Iterable<PhoneData> list = cloudTable.execute(partitionQuery);
            System.out.println("after excute ::: "+(new Date()));
            Iterator<PhoneData> data = list.iterator();
            while(data.hasNext()) {
                System.out.println("inside loop "+(new Date()));
                JSONObject jsonObject = new JSONObject();
                PhoneData ph = data.next();
                // Each row becomes one JSON object holding its creation time, position, altitude
                // and speed, appended in iteration order.
                jsonObject.put("TimeStamp", ph.getCreatedAt());
                jsonObject.put("Latitude", ph.getLatitude());
                jsonObject.put("Longitude", ph.getLongitude());
                jsonObject.put("Altitude", ph.getAltitude());
                jsonObject.put("Speed", ph.getSpeed());
                rootArray.put(jsonObject);
            }
        } catch(Exception e){

            e.printStackTrace();
        }
    }

    private void getTiuData() {

        try{
            CloudStorageAccount storageAccount = CloudStorageAccount.parse(storageConnectionString);
// Create the table client.
            CloudTableClient tableClient = storageAccount.createCloudTableClient();
// Create a cloud table object for the table.
            CloudTable cloudTable = tableClient.getTableReference("TiuData");
            String partitionFilter = TableQuery.generateFilterCondition("PartitionKey", TableQuery.QueryComparisons.EQUAL,"1807000001-1539320799460");
            String[] fieldsToSelect = { "Longitude", "Latitude", "Speed","Altitude" };
            TableQuery<TiuData> partitionQuery = TableQuery.from(TiuData.class).select(fieldsToSelect).where(partitionFilter);
            System.out.println("before excute ::: "+(new Date()));
            Iterable<TiuData> list = cloudTable.execute(partitionQuery);
            System.out.println("after excute ::: "+(new Date()));
            Iterator<TiuData> data = list.iterator();
            while(data.hasNext()) {
                System.out.println("inside loop "+(new Date()));
                JSONObject jsonObject = new JSONObject();
                TiuData ph = data.next();
                // Same mapping as the phone rows, but without a timestamp field; objects go into
                // rootArray1.
                jsonObject.put("Latitude", ph.getLatitude());
                jsonObject.put("Longitude", ph.getLongitude());
                jsonObject.put("Altitude", ph.getAltitude());
                jsonObject.put("Speed", ph.getSpeed());

                rootArray1.put(jsonObject);
            }
        } catch(Exception e){

            e.printStackTrace();
        }
        // Runs after the TIU query on the same background thread, even when that query failed,
        // because the catch above completes first.
        getPhoneData();
    }

    private void timeFormatPoc(){
        // Parsing and formatting use the same UTC formatter, so converting the string to
        // milliseconds and back prints the original string again.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String timeStr = "09/17/2018 06:10:53";//to convert the time in this format
        System.out.println("String time :::: "+timeStr);
        Date dd = null;
        try {
            dd = sdf.parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long currentTime = dd.getTime();
        System.out.println("str to long time :::: "+currentTime);
        Date dd1 = new Date(currentTime);
        String timeStr1 = sdf.format(dd1);
        System.out.println("long to str time :::: "+timeStr1);
    }
}
