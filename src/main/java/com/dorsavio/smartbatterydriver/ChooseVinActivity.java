/*
 * Shows a searchable list of vehicle VINs fetched from the fleet vehicle endpoint and hands the
 * tapped VIN back to the calling activity. onCreate shows a progress bar and starts a background
 * task that reads a JSON array and keeps the VIN of each entry whose CustomerName matches one
 * fixed fleet name. On success with at least one VIN, the task builds the adapter on the UI
 * thread. Search text is passed to that adapter's filter, and tapping a row returns RESULT_OK with
 * the VIN in the "vin_id" extra.
 */
package com.dorsavio.smartbatterydriver;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.dorsavio.smartbatterydriver.adapter.VehicleVinListAdaptor;
import com.dorsavio.smartbatterydriver.settings.JSONParser;
import com.dorsavio.smartbatterydriver.util.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseVinActivity extends Activity implements SearchView.OnQueryTextListener {
    ListView list;
    VehicleVinListAdaptor adapter;
    SearchView editsearch;
    /**
     * Filled on the background thread in doInBackground and read on the UI thread only after the
     * task completes, in onPostExecute.
     */
    ArrayList<String> vehicleIdList = new ArrayList<>();
    ProgressBar mProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.setStatusBarColor(ChooseVinActivity.this);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vin_search_view);
        list = (ListView) findViewById(R.id.listview);
        mProgressBar= (ProgressBar) findViewById(R.id.progressBar);
        editsearch = (SearchView) findViewById(R.id.search);
        editsearch.setOnQueryTextListener(this);
        mProgressBar.setVisibility(View.VISIBLE);
        new GetVehicleDataTask().execute();

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The VIN is read from the tapped row's own TextView rather than by position from
                // vehicleIdList, so the value matches what the row shows after filtering.
                String vinId = ((TextView) view.findViewById(R.id.vin)).getText().toString();
                Intent i = new Intent();
                i.putExtra("vin_id", vinId);
                setResult(RESULT_OK, i);
                finish();
            }
        });
    }


    @Override
    public boolean onQueryTextChange(String newText) {
        // The adapter exists only once the vehicle list has loaded
        if (adapter != null) {
            adapter.filter(newText);
        }
        // Returning false leaves the SearchView to do its default handling as well.
        return false;
    }

    class GetVehicleDataTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            JSONParser jParser = new JSONParser();

            try {
                // Getting JSON from URL
                String json = jParser.getJSONString(JSONParser.urlFleetVehicle);
                JSONArray response = new JSONArray(json);
                for (int i = 0; i < response.length(); i++) {
                    JSONObject jsonObject = response.getJSONObject(i);
                   String customerName=jsonObject.getString("CustomerName");
                    // The match ignores case and surrounding spaces, so "  Example Fleet " is
                    // kept; an entry without CustomerName or VIN makes getString throw, which ends
                    // the whole load as a failure.
                    if(customerName!=null && customerName.toLowerCase().trim().equals("example fleet")) {
                        String vehicleSerialNumber = jsonObject.getString("VIN");
                        vehicleIdList.add(vehicleSerialNumber);
                    }
                }

            } catch (Exception e) {
                System.out.println("inside exception :::: " + e);
                // On failure onPostExecute only hides the progress bar, so no adapter is created
                // and search input does nothing.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            mProgressBar.setVisibility(View.GONE);
            // An empty result is handled the same way as a failure: the list stays empty and
            // adapter stays null.
            if (aBoolean && vehicleIdList.size() > 0) {
                adapter = new VehicleVinListAdaptor(getApplicationContext(), vehicleIdList);
                list.setAdapter(adapter);

            }
        }
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView apply its default submit behaviour; filtering
        // already happens on each text change.
        return false;
    }
}
