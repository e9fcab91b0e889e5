/*
 * Lists the trips saved in the local trip_summary table, newest first, and when one is tapped,
 * downloads that trip's track points from Azure Table storage and opens them on a map screen.
 * showSummary fills summaryDataList and binds it to the adapter, and onResume repeats this when
 * the static isNeedToRefresh flag is set. A tap stores the trip id and first battery id in fields,
 * resets the JSON containers and starts DownloadTask, whose background step calls getTiuData to
 * append points to rootArray1. onPostExecute then wraps the arrays under "data" and passes them as
 * extras, so these fields are shared between the UI thread and the task.
 */
package com.dorsavio.smartbatterydriver.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.table.CloudTable;
import com.microsoft.azure.storage.table.CloudTableClient;
import com.microsoft.azure.storage.table.TableQuery;
import com.microsoft.azure.storage.table.TableQuery.QueryComparisons;
import com.dorsavio.smartbatterydriver.DrawTripMapActivity;
import com.dorsavio.smartbatterydriver.R;
import com.dorsavio.smartbatterydriver.adapter.TripSummaryAdapter;
import com.dorsavio.smartbatterydriver.db.DatabaseHelper;
import com.dorsavio.smartbatterydriver.objects.PhoneData;
import com.dorsavio.smartbatterydriver.objects.SummaryData;
import com.dorsavio.smartbatterydriver.objects.TiuData;
import com.dorsavio.smartbatterydriver.settings.SmartBatteryApplication;
import com.dorsavio.smartbatterydriver.util.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tapped trip's ids and JSON buffers are instance fields, so one download per fragment should
 * run at a time; the click handler keeps the list disabled for that span.
 */
public class SummaryFragment extends Fragment {

    ListView listView;
    TripSummaryAdapter adapter;
    List<SummaryData> summaryDataList;

    double tiuDistance;

    double phoneDistance;
    double tiuAvgSpeed;
    double phoneAvgSpeed;
    /**
     * Replaced with fresh instances on each tap. The task appends points only to the arrays, and
     * onPostExecute later puts each array under "data" in its object.
     */
    JSONObject rootObject = new JSONObject();
    JSONObject rootObject1 = new JSONObject();
    JSONArray rootArray = new JSONArray();
    JSONArray rootArray1 = new JSONArray();

    /**
     * Read once from string resources when the class is loaded, through the application's static
     * context, so that context must already be available before this class is first touched.
     */
    public static final String storageConnectionString =
            SmartBatteryApplication.getAppContext().getString(R.string.storage_connection_string);

    /**
     * Set by the click handler before the task starts. Both queries use the trip id as the
     * PartitionKey, and getPhoneData keeps only rows whose battery id equals
     * selectedFirstBatteryId.
     */
    String selectedTripId = "";
    String selectedFirstBatteryId = "";
    ProgressBar progressBar;

    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View mView = inflater.inflate(R.layout.summary_listview, null);

        initViews(mView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Blocks a second tap from starting another task on the same shared fields;
                // onPostExecute enables the list again.
                listView.setEnabled(false);
                // Fresh containers keep points from an earlier trip out of this one, since the
                // queries only append.
                rootObject = new JSONObject();
                rootObject1 = new JSONObject();
                rootArray = new JSONArray();
                rootArray1 = new JSONArray();
                progressBar.setVisibility(View.VISIBLE);
                // position indexes summaryDataList, the same list handed to the adapter, so the
                // tapped row and its data match.
                selectedTripId = summaryDataList.get(position).getTripId();
                System.out.println("selected trip id ::: " + selectedTripId);
                selectedFirstBatteryId = summaryDataList.get(position).getBatteryId1();
                Utility.setSummaryData(summaryDataList.get(position));
                // doInBackground runs off the UI thread, and onPostExecute runs back on it once
                // the query has finished.
                new DownloadTask().execute();
            }
        });
        return mView;
    }

    /**
     * Static, so it outlives this instance; onResume reloads the list once when it is true and
     * clears it.
     */
    public static boolean isNeedToRefresh;

    private void initViews(View view) {
        // Both views must be assigned before showSummary runs, because showSummary ends by setting
        // the adapter on listView.
        listView = view.findViewById(R.id.listView);
        progressBar = view.findViewById(R.id.progressBar);

        showSummary();
    }

    private void showSummary() {
        // A new list on every call, so a reload replaces the rows instead of adding duplicates.
        summaryDataList = new ArrayList<SummaryData>();
        SQLiteDatabase readableDatabase = new DatabaseHelper(getActivity()).getReadableDatabase();
        // Ordering by Id descending puts the newest row first: rows with Ids 1, 2, 3 show as 3, 2,
        // 1, and tapping position 0 picks Id 3.
        Cursor totalDataCursor = readableDatabase.rawQuery("SELECT * FROM trip_summary order by Id desc", null);
        System.out.println("cursor1 count ::: " + totalDataCursor.getCount());
        if (totalDataCursor != null && totalDataCursor.getCount() > 0) {

            try {
                // Any exception while reading ends the loop quietly, and the rows added before it
                // stay in the list.
                if (totalDataCursor.moveToFirst()) {
                    do {
                        SummaryData summaryData = new SummaryData();
                        double startSoc1 = totalDataCursor.getDouble(totalDataCursor.getColumnIndex("StartTimeSoc1"));
                        double startSoc2 = totalDataCursor.getDouble(totalDataCursor.getColumnIndex("StartTimeSoc2"));
                        double endSoc1 = totalDataCursor.getDouble(totalDataCursor.getColumnIndex("EndTimeSoc1"));
                        double endSoc2 = totalDataCursor.getDouble(totalDataCursor.getColumnIndex("EndTimeSoc2"));
                        double startKwh1 = totalDataCursor.getDouble(totalDataCursor.getColumnIndex("StartKwh1"));
                        double startKwh2 = totalDataCursor.getDouble(totalDataCursor.getColumnIndex("StartKwh2"));
                        double endKwh1 = totalDataCursor.getDouble(totalDataCursor.getColumnIndex("EndKwh1"));
                        double endKwh2 = totalDataCursor.getDouble(totalDataCursor.getColumnIndex("EndKwh2"));
                        double tiuAvgSpeed = totalDataCursor.getDouble(totalDataCursor.getColumnIndex("TiuAvgSpeed1"));
                        double distance1 = totalDataCursor.getDouble(totalDataCursor.getColumnIndex("TiuTotalDistance1"));
                        double distance2 = totalDataCursor.getDouble(totalDataCursor.getColumnIndex("TiuTotalDistance2"));
                        double phoneAvgSpeed = totalDataCursor.getDouble(totalDataCursor.getColumnIndex("PhoneAvgSpeed"));
                        String vehicleType = totalDataCursor.getString(totalDataCursor.getColumnIndex("VehicleType"));
                        double phoneDistance = totalDataCursor.getDouble(totalDataCursor.getColumnIndex("PhoneTotalDistance"));
                        String tiuId = totalDataCursor.getString(totalDataCursor.getColumnIndex("DeviceId1"));
                        String batteryId1 = totalDataCursor.getString(totalDataCursor.getColumnIndex("BatteryPackId1"));
                        String batteryId2 = totalDataCursor.getString(totalDataCursor.getColumnIndex("BatteryPackId2"));

                        String tripId = totalDataCursor.getString(totalDataCursor.getColumnIndex("TripId"));
                        String vin = totalDataCursor.getString(totalDataCursor.getColumnIndex("VIN"));
                        long startTime = totalDataCursor.getLong(totalDataCursor.getColumnIndex("StartTime"));
                        long endTime = totalDataCursor.getLong(totalDataCursor.getColumnIndex("EndTime"));

                        summaryData.setStartSoc1(startSoc1);
                        summaryData.setStartSoc2(startSoc2);
                        summaryData.setEndSoc1(endSoc1);
                        summaryData.setEndSoc2(endSoc2);
                        summaryData.setStartKwh1(startKwh1);
                        summaryData.setStartKwh2(startKwh2);
                        summaryData.setEndKwh1(endKwh1);
                        summaryData.setEndKwh2(endKwh2);
                        summaryData.setStartTime(startTime);
                        summaryData.setEndTime(endTime);
                        // The TIU average speed column TiuAvgSpeed1 becomes speed1 of the summary.
                        summaryData.setSpeed1(tiuAvgSpeed);
                        summaryData.setDistance1(distance1);
                        summaryData.setDistance2(distance2);
                        summaryData.setTiuId(tiuId);
                        summaryData.setTripId(tripId);
                        summaryData.setBatteryId1(batteryId1);
                        summaryData.setBatteryId2(batteryId2);
                        summaryData.setVin(vin);
                        summaryData.setVehicleType(vehicleType);
                        summaryDataList.add(summaryData);
                        // Together with the isAfterLast check, this visits each row once: after
                        // the last row, moveToNext leaves the cursor past the end and the loop
                        // stops.
                        totalDataCursor.moveToNext();
                    } while (!totalDataCursor.isAfterLast());
                }
            } catch (Exception e) {
            }
        }

        // The cursor is closed before its database; both come from a helper opened anew on each
        // call.
        totalDataCursor.close();
        readableDatabase.close();

        // Set even when the table is empty, so a list that was filled earlier drops its old rows
        // after a refresh.
        adapter = new TripSummaryAdapter(getActivity(), summaryDataList);
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isNeedToRefresh) {
            // Cleared before reloading, so the next resume does not reload again unless the flag
            // is set once more.
            isNeedToRefresh = false;
            showSummary();
        }
    }

    // Loads the TIU track of the selected trip, then opens it on the map.
    class DownloadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // The blocking network query runs here, off the UI thread, and its points go into
            // rootArray1.
            getTiuData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // Wrapping happens on the UI thread after the background appends are done, so each
                // extra is {"data":[...]}, with an empty array if the query failed.
                rootObject.put("data", rootArray);
                rootObject1.put("data", rootArray1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs whether the query succeeded or not, so the list becomes usable again in both
            // cases.
            listView.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            // jsonStr holds the phone points (rootArray) and jsonStr1 holds the TIU points
            // (rootArray1). Each has the form {"data":[{TimeStamp, Latitude, Longitude, Altitude,
            // Speed}, ...]}. A user who left the screen meanwhile has detached this fragment, which
            // then cannot start it.
            if (!isAdded()) {
                return;
            }
            startActivity(new Intent(getActivity(), DrawTripMapActivity.class)
                    .putExtra("jsonStr", rootObject.toString())
                    .putExtra("jsonStr1", rootObject1.toString())
                    .putExtra("isFromSummary", true));
        }
    }

    private void getPhoneData() {
        try {
            CloudStorageAccount storageAccount = CloudStorageAccount.parse(storageConnectionString);
            CloudTableClient tableClient = storageAccount.createCloudTableClient();

            CloudTable cloudTable = tableClient.getTableReference("PhoneData");
            // For trip id T1 this builds the OData filter PartitionKey eq 'T1', which selects that
            // trip's partition.
            String partitionFilter = TableQuery.generateFilterCondition(
                    "PartitionKey",
                    QueryComparisons.EQUAL,
                    selectedTripId);
            String columns[] = new String[]{
                    "Longitude", "Latitude", "Speed", "Altitude"
            };
            TableQuery<PhoneData> query = TableQuery.from(PhoneData.class)
                    .select(columns)
                    .where(partitionFilter);
            System.out.println("before excute phone query ::: " + new Date());
            // The returned Iterable pages through results as the loop walks it, so network calls
            // can also happen inside the for loop.
            Iterable<PhoneData> phoneDataIterable = cloudTable.execute(query);
            System.out.println("after excute phone query ::: " + new Date());
            for (PhoneData phoneData : phoneDataIterable) {
                // Rows of the trip that belong to other batteries are skipped; only the tapped
                // row's first battery contributes points.
                if (phoneData.getBatteryId().equals(selectedFirstBatteryId)) {
                    // A new local object per point; it hides the field of the same name, which
                    // this loop leaves as it is.
                    JSONObject rootObject = new JSONObject();
                    rootObject.put("TimeStamp", phoneData.getCreatedAt());
                    rootObject.put("Latitude", phoneData.getLatitude());
                    rootObject.put("Longitude", phoneData.getLongitude());
                    rootObject.put("Altitude", phoneData.getAltitude());
                    rootObject.put("Speed", phoneData.getSpeed());
                    rootArray.put(rootObject);
                }
            }
        } catch (Exception e) {
            // A failure is only printed, and rootArray keeps the points appended before it.
            e.printStackTrace();
        }
    }

    private void getTiuData() {
        try {
            CloudStorageAccount storageAccount = CloudStorageAccount.parse(storageConnectionString);
            CloudTableClient tableClient = storageAccount.createCloudTableClient();

            CloudTable cloudTable = tableClient.getTableReference("TiuData");
            // Same partition filter as the phone query: every TIU row of the selected trip, with
            // no battery check.
            String partitionFilter = TableQuery.generateFilterCondition(
                    "PartitionKey",
                    QueryComparisons.EQUAL, selectedTripId);
            String columns[] = new String[]{
                    "Longitude", "Latitude", "Speed", "Altitude"
            };
            TableQuery<TiuData> query = TableQuery.from(TiuData.class)
                    .select(columns)
                    .where(partitionFilter);

            System.out.println("before excute tiu query::: " + new Date());
            // Called only from DownloadTask.doInBackground, so this network access stays off the
            // UI thread.
            Iterable<TiuData> tiuDataIterable = cloudTable.execute(query);
            System.out.println("after excute tiu query ::: " + new Date());
            for (TiuData tiuData : tiuDataIterable) {
                // Each point gets the same five keys as a phone point, so the map screen can read
                // both arrays the same way.
                JSONObject rootObject = new JSONObject();
                rootObject.put("TimeStamp", tiuData.getCreatedAt());
                rootObject.put("Latitude", tiuData.getLatitude());
                rootObject.put("Longitude", tiuData.getLongitude());
                rootObject.put("Altitude", tiuData.getAltitude());
                rootObject.put("Speed", tiuData.getSpeed());
                rootArray1.put(rootObject);
            }
        } catch (Exception e) {
            // A failure is only printed. The map still opens with whatever points were appended to
            // rootArray1, possibly none.
            e.printStackTrace();
        }
    }

}
