/*
 * Shows a recorded trip on two map panels and saves a summary of it. The intent carries two JSON
 * trip strings; when the second map is ready, GetTripLatLngTask parses the "jsonStr1" string off
 * the main thread, snaps its points to roads with snapToRoads in overlapping pages, and sums leg
 * lengths with distance. Its onPostExecute then fills the labels, stores a summary row built
 * mostly from BatterySharedPreference values through DatabaseHelper, and draws markers and a
 * polyline for the snapped path. The point lists are activity fields written by the background
 * step and read on the UI thread; isFromSummary skips the distance sum and the save.
 */
package com.dorsavio.smartbatterydriver;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.GeoApiContext;
import com.google.maps.RoadsApi;
import com.google.maps.model.SnappedPoint;
import com.dorsavio.smartbatterydriver.adapter.TripSummaryAdapter;
import com.dorsavio.smartbatterydriver.db.DatabaseHelper;
import com.dorsavio.smartbatterydriver.fragment.SummaryFragment;
import com.dorsavio.smartbatterydriver.objects.SummaryData;
import com.dorsavio.smartbatterydriver.settings.BatterySharedPreference;
import com.dorsavio.smartbatterydriver.settings.JSONParser;
import com.dorsavio.smartbatterydriver.util.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class DrawTripMapActivity extends AppCompatActivity {

	GoogleMap googleMap,googleMap1;
	ProgressBar progressBar;
	/**
	 * Each doInBackground run replaces these lists with new ones, so they hold the points of the
	 * most recently parsed trip only.
	 */
	List<Double> latitudeList,longitudeList;
	List<LatLng> latLngList;
	List<String> timeStampList;
	List<Double> speedList;
	List<com.google.maps.model.LatLng> roadsLatLngList;
	ImageView backImg;
	TextView totalDistanceTxt,totalDistanceTxt1,avgSpeedTxt,avgSpeedTxt1,socLabelTxt,socTxt;
	SupportMapFragment mMapFragment,mMapFragment1 ;
	private GeoApiContext geoApiContext;
	/**
	 * snappedPointList is set from snappedPointList1 in the background step and is what
	 * onPostExecute draws; if it is still null there, it is swapped for an empty list before
	 * drawing.
	 */
	List<SnappedPoint> snappedPointList,snappedPointList1;
	String phoneJson ="",tiuJson="";
	/**
	 * Raised by one in either branch of onPostExecute when isFromSummary is false, so it counts
	 * the tasks that finished their label and save step.
	 */
	int excutedTask;
	/**
	 * tiuAvgSpeed2, tiuAvgSpeed3, tiuTotalDistance2 and tiuTotalDistance3 are not assigned in this
	 * class, so the ones passed to insertSummaryData keep the double default 0.0.
	 */
	double phoneAvgSpeed,tiuAvgSpeed1,tiuAvgSpeed2,tiuAvgSpeed3,phoneTotalDistance,tiuTotalDistance1,tiuTotalDistance2,tiuTotalDistance3;
	/**
	 * Largest number of points sent in one Roads API request; snapToRoads slices the path into
	 * windows of this size.
	 */
	private static final int PAGE_SIZE_LIMIT = 100;
	/**
	 * Number of points each page after the first re-sends from the end of the previous page;
	 * snapToRoads drops their snapped results so that no point is kept twice.
	 */
	private static final int PAGINATION_OVERLAP = 5;
	TripSummaryAdapter adapter;
	SummaryData summaryData;
	ListView listView;
	boolean isFromSummary;
	double totalDistance,totalDistance1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utility.setStatusBarColor(this);
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trip_map_view);
		initViews();

	}

	private void initViews(){

		getSupportActionBar().hide();
		backImg = (ImageView)findViewById(R.id.back);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		totalDistanceTxt = (TextView)findViewById(R.id.phone_total_distance);
		totalDistanceTxt1 = (TextView)findViewById(R.id.tiu_total_distance);
		avgSpeedTxt = (TextView)findViewById(R.id.phone_avg_speed);
		avgSpeedTxt1 = (TextView)findViewById(R.id.tiu_avg_speed);
		socLabelTxt = (TextView)findViewById(R.id.soc_label);
		socTxt = (TextView)findViewById(R.id.soc);
		mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		mMapFragment1 = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map1);
		// Both strings may be null if the extra is missing; new JSONObject then throws inside
		// doInBackground, which is caught there and returns false.
		phoneJson = getIntent().getStringExtra("jsonStr");
		tiuJson = getIntent().getStringExtra("jsonStr1");
		System.out.println("json --- :::: "+phoneJson);
		// This context is the one snapToRoads uses for every Roads API request, so the key from
		// the string resource authorises all snapping.
		geoApiContext = new GeoApiContext().setApiKey(getString(R.string.road_map_debug_api_key));

		mMapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {

				DrawTripMapActivity.this.googleMap = googleMap;

				// If neither location permission is granted the callback returns early; the map is
				// kept and only the setMyLocationEnabled call is skipped.
				if (ActivityCompat.checkSelfPermission(DrawTripMapActivity.this,
						Manifest.permission.ACCESS_FINE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED
						&& ActivityCompat.checkSelfPermission(DrawTripMapActivity.this,
						Manifest.permission.ACCESS_COARSE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED) {
					return;
				}

				DrawTripMapActivity.this.googleMap.setMyLocationEnabled(false);
			}
		});

		mMapFragment1.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {

				DrawTripMapActivity.this.googleMap1 = googleMap;
				// The trip task starts here, before the permission check, so the path is drawn
				// even when location permission is missing. The first map gets no task of its own
				// in this class.
				new GetTripLatLngTask(DrawTripMapActivity.this.googleMap1,tiuJson).execute();

				if (ActivityCompat.checkSelfPermission(DrawTripMapActivity.this,
						Manifest.permission.ACCESS_FINE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED
						&& ActivityCompat.checkSelfPermission(DrawTripMapActivity.this,
						Manifest.permission.ACCESS_COARSE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED) {
					return;
				}

				DrawTripMapActivity.this.googleMap1.setMyLocationEnabled(false);
			}
		});

		final DecimalFormat decimalFormat = new DecimalFormat("0.00");
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		});

		isFromSummary = getIntent().getBooleanExtra("isFromSummary",false);
		summaryData = new SummaryData();
		listView = (ListView)findViewById(R.id.listView);
		listView.setVisibility(View.VISIBLE);
		List<SummaryData> list = new ArrayList<>();
		// The list starts with the entry from Utility.getSummaryData(); onPostExecute may later
		// replace the adapter with one built from summaryData.
		list.add(Utility.getSummaryData());
		adapter = new TripSummaryAdapter(this,list);
		listView.setAdapter(adapter);

	}

	/**
	 * Reads the whole "testdata1.json" asset into a UTF-8 string, with the buffer sized by
	 * available() and filled by a single read; returns null when opening or reading throws
	 * IOException.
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

	//get total trip distance covered and avg speed from the given trip data
	class GetTripLatLngTask extends AsyncTask<Void,Void,Boolean> {

		/**
		 * These fields shadow the activity's totalDistance1 and googleMap, so each task keeps its
		 * own sums and map and the labels use the task's values.
		 */
		double totalSpeed,avgSpeed,totalDistance1;
		GoogleMap googleMap;
		String tripJson;

		public GetTripLatLngTask(GoogleMap googleMap,String tripJson) {
			this.googleMap = googleMap;
			this.tripJson = tripJson;
		}

		@Override
		protected Boolean doInBackground(Void... voids) {

			JSONParser jsonParser = new JSONParser();

			latitudeList = new ArrayList<>();
			longitudeList = new ArrayList<>();
			longitudeList = new ArrayList<>();
			latLngList = new ArrayList<>();
			timeStampList = new ArrayList<>();
			speedList = new ArrayList<>();
			roadsLatLngList = new ArrayList<>();

			try {

				System.out.println("before convert to json object :::  "+tripJson);

				JSONObject jsonObject = new JSONObject(tripJson);
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				System.out.println("data array size ::: "+jsonArray.length());

				for(int i=0;i<jsonArray.length();i++){

					JSONObject objj = jsonArray.getJSONObject(i);
					totalSpeed = totalSpeed + Double.parseDouble(objj.getString("Speed"));

					latitudeList.add(Double.parseDouble(objj.getString("Latitude")));
					longitudeList.add(Double.parseDouble(objj.getString("Longitude")));
					LatLng latLng = new LatLng(Double.parseDouble(objj.getString("Latitude")),Double.parseDouble(objj.getString("Longitude")));

					latLngList.add(latLng);

					roadsLatLngList.add(new com.google.maps.model.LatLng(Double.parseDouble(objj.getString("Latitude")),Double.parseDouble(objj.getString("Longitude"))));
				}

				// The divisor is the number of parsed rows; with an empty data array this is 0/0,
				// which gives NaN in double arithmetic.
				avgSpeed = (totalSpeed/latitudeList.size());

				int pageCount = latLngList.size() / PAGE_SIZE_LIMIT;
				int leftOverCount = latLngList.size() % PAGE_SIZE_LIMIT;

				snappedPointList1 = snapToRoads(geoApiContext,roadsLatLngList);
				System.out.println("total distance covered by :::: "+totalDistance);
				System.out.println("after convert new list size :::: "+roadsLatLngList.size());
				snappedPointList = snappedPointList1;
				System.out.println("snap to road list size :::: "+snappedPointList.size()+"\t"+snappedPointList1.size());

				if(!isFromSummary) {
					for (int i = 0; i < snappedPointList1.size(); i++) {

						if (i != snappedPointList1.size() - 1) {

							double lat1 = snappedPointList1.get(i).location.lat;
							double lng1 = snappedPointList1.get(i).location.lng;
							double lat2 = snappedPointList1.get(i + 1).location.lat;
							double lng2 = snappedPointList1.get(i + 1).location.lng;

							// A leg is summed only when none of its four coordinates is exactly 0
							// and the two ends differ. For example, points
							// (10,20),(10,20),(10.1,20) add just the second leg.
							if (lat1 != 0 && lng1 != 0 && lat2 != 0 && lng2 != 0 && (lat1 != lat2 || lng1 != lng2)) {
								// Adds the great-circle length in km of one leg; the fallback
								// points from snapToRoads carry only a location, so they are
								// measured the same way.
								totalDistance1 += distance(lat1, lng1, lat2, lng2);
							}
						}

					}
				}
				System.out.println("total distance ::: "+totalDistance1);

			} catch (Exception e) {
				System.out.println("error while parsing station url ::: "+e);
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);

			progressBar.setVisibility(View.GONE);

			// The driven distance is the difference of the end and start distances stored in
			// BatterySharedPreference, not a value from the parsed points.
			double distanceDriven = BatterySharedPreference.getEndDistance()-BatterySharedPreference.getStartDistance();

			if(!isFromSummary) {
				DecimalFormat decimalFormat = new DecimalFormat("0.00");

				// Reference comparison of this task's map with the activity's googleMap1 chooses
				// which panel's labels and fields get the results; the task built in this class is
				// given googleMap1, so it takes the else branch.
				if (googleMap != googleMap1) {
					excutedTask++;
					phoneAvgSpeed = avgSpeed;

					phoneTotalDistance = totalDistance1;
					totalDistanceTxt.setText("Distance : " + decimalFormat.format(totalDistance1) + " km");
					avgSpeedTxt.setText("Avg Speed : " + decimalFormat.format(avgSpeed) + "/km");


				} else {

					excutedTask++;
					tiuAvgSpeed1 = avgSpeed;
					tiuTotalDistance1 = totalDistance1;
					totalDistanceTxt1.setText("Distance : " + decimalFormat.format(totalDistance1) + " km");
					avgSpeedTxt1.setText("Avg Speed : " + decimalFormat.format(avgSpeed) + "/km");
					// This second setText replaces the one two lines above, so the label ends up
					// showing distanceDriven rather than the snapped-path sum.
					totalDistanceTxt1.setText("Distance : " + decimalFormat.format(distanceDriven) + " km");

					summaryData.setDistance1(distanceDriven);
					summaryData.setDistance2(tiuTotalDistance1);
					summaryData.setSpeed1(tiuAvgSpeed1);
					List<SummaryData> list = new ArrayList<>();
					list.add(summaryData);
					// The adapter is rebuilt with the new summaryData, after which the list view
					// is hidden with GONE.
					adapter = new TripSummaryAdapter(DrawTripMapActivity.this, list);
					listView.setAdapter(adapter);
					listView.setVisibility(View.GONE);

				}


				DatabaseHelper dbHelper = new DatabaseHelper(DrawTripMapActivity.this);
				// The saved timestamp is the current time formatted in UTC as day.month.year with
				// 24-hour time, independent of the device time zone.
				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				String timeStamp = sdf.format(new Date());
				dbHelper.insertSummaryData(BatterySharedPreference.getCurrentTripId(), BatterySharedPreference.getTiuId(), BatterySharedPreference.getTiuId2(), BatterySharedPreference.getTiuId3(),BatterySharedPreference.getVehicleId(),
						BatterySharedPreference.getBatteryId(), BatterySharedPreference.getBatteryId2(), BatterySharedPreference.getBatteryId3(), BatterySharedPreference.getBatteryPackId1(), BatterySharedPreference.getBatteryPackId2(),
						BatterySharedPreference.getBatteryPackId3(), timeStamp,BatterySharedPreference.getTripStartTime(),BatterySharedPreference.getTripEndTime(), BatterySharedPreference.getStartTimeSoc1(), BatterySharedPreference.getStartTimeSoc2(),
						BatterySharedPreference.getStartTimeSoc3(), BatterySharedPreference.getEndTimeSoc1(), BatterySharedPreference.getEndTimeSoc2(), BatterySharedPreference.getEndTimeSoc3(),
						tiuAvgSpeed1, tiuAvgSpeed2, tiuAvgSpeed3, phoneAvgSpeed, distanceDriven, tiuTotalDistance1, tiuTotalDistance3,
						phoneTotalDistance,BatterySharedPreference.getVehicleType(),BatterySharedPreference.getStartKiloWattHour1(),BatterySharedPreference.getStartKiloWattHour2(),BatterySharedPreference.getStartKiloWattHour3(),
						BatterySharedPreference.getEndKiloWattHour1(),BatterySharedPreference.getEndKiloWattHour2(),BatterySharedPreference.getEndKiloWattHour3());

				// Sets the static refresh flag on SummaryFragment once the new row has been
				// inserted; the helper is closed right after.
				SummaryFragment.isNeedToRefresh = true;
				dbHelper.close();
			}

			try {

				if(snappedPointList==null){
					snappedPointList = new ArrayList<>();
				}
				// Drawing needs only snappedPointList; an empty list makes builder.build() throw,
				// and the empty catch below swallows it, so the map stays blank.
				LatLng[] coordinateArray = new LatLng[snappedPointList.size()];

				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				int i=0;
				for (SnappedPoint latLng : snappedPointList) {

					coordinateArray[i] = new LatLng(latLng.location.lat, latLng.location.lng);
					builder.include(coordinateArray[i]);
					// The first point gets a green default marker, the last a red one and all
					// others the dot1 drawable; a single-point path gets only the green marker.
					if(i==0){
						MarkerOptions markerOptions = new MarkerOptions();
						markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
						markerOptions.position(coordinateArray[i]);
						googleMap.addMarker(markerOptions);
					}else if(i==snappedPointList.size()-1){
						MarkerOptions markerOptions = new MarkerOptions();
						markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
						markerOptions.position(coordinateArray[i]);
						googleMap.addMarker(markerOptions);

					}else {
						MarkerOptions markerOptions = new MarkerOptions();
						markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.dot1));
						markerOptions.position(coordinateArray[i]);
						googleMap.addMarker(markerOptions);
					}

					i++;
				}

				// The polyline joins the snapped points in order in one fixed colour parsed from
				// the hex string.
				googleMap.addPolyline(new PolylineOptions()
						.add(coordinateArray).color(Color.parseColor("#f8ab32")));

				// Moves the camera to fit every included point with zero padding.
				googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));


			}catch (Exception e){}



		}

	}


	/**
	 * Snap a list of latitude,longitude coordinates to the road, in pages of
	 * at most 100 coordinates. If a request fails, the remaining unsnapped
	 * coordinates are returned as they are.
	 * <p>
	 * The interpolate flag is enabled to ensure dense data for animation.
	 */
	private List<SnappedPoint> snapToRoads(GeoApiContext context, List<com.google.maps.model.LatLng> points)
			throws Exception {
		// Since only 100 coordinates are allowed per request to the Roads API, we
		// have to partition the list of coordinates into pages of 100 coordinates.

		List<SnappedPoint> snappedPoints = new ArrayList<>();
		// offset is the index of the first point of the next page that has not yet been kept; it
		// moves back by PAGINATION_OVERLAP at the start of each page after the first.
		int offset = 0;

		while (offset < points.size()) {
			// Grab points for this page, plus a few points before the current page
			// (to give the Roads API a sense of continuity between pages).
			if (offset > 0) {
				offset -= PAGINATION_OVERLAP;   // Rewind to include some previous points.
			}

			int lowerBound = offset;
			// Example with 230 points: pages cover 0 to 100, 95 to 195 and 190 to 230, and offset
			// ends at 230, which stops the loop. An empty list never enters the loop and returns
			// an empty result.
			int upperBound = Math.min(offset + PAGE_SIZE_LIMIT, points.size());

			// Grab the data we need for this page.
			com.google.maps.model.LatLng[] page = points
					.subList(lowerBound, upperBound)
					.toArray(new com.google.maps.model.LatLng[upperBound - lowerBound]);

			// Perform the request. Because we have interpolate=true, we will get
			// extra data points between our originally requested path.
			try {
				SnappedPoint[] pageSnappedPoints =
						RoadsApi.snapToRoads(context, true, page).await();
				// Once past the overlap, keep every following point of this page.
				boolean passedOverlap = false;
				for (SnappedPoint point : pageSnappedPoints) {
					if (offset == 0 || point.originalIndex >= PAGINATION_OVERLAP) {
						passedOverlap = true;
					}
					if (passedOverlap) {
						snappedPoints.add(point);
					}
				}
				offset = upperBound;
			} catch (Exception e){
				SnappedPoint[] pageSnappedPoints =
						new SnappedPoint[points.size()];
				// Earlier pages already kept the points before this page's overlap.
				for (int i = offset == 0 ? 0 : offset + PAGINATION_OVERLAP; i < points.size(); i++) {
					// Each fallback point has only its location set, taken straight from the input
					// coordinate.
					SnappedPoint point = new SnappedPoint();
					point.location = points.get(i);
					snappedPoints.add(point);
				}

				// After a failure no further pages are requested, so the rest of the path stays
				// unsnapped.
				break;
			}
		}

		return snappedPoints;
	}

	class SendInsertInfoTask extends AsyncTask<Void,Void,Boolean>{


		@Override
		protected Boolean doInBackground(Void... voids) {

			try {

				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost("http://203.0.113.10:5004/bddv2/add");
				JSONObject json = new JSONObject();

				json.accumulate("TransId", BatterySharedPreference.getCurrentTripId());
				json.accumulate("Category", "Wheeler");
				json.accumulate("BatteryPack", BatterySharedPreference.getBatteryId());
				json.accumulate("DeviceId", BatterySharedPreference.getTiuId());
				json.accumulate("DeviceType", "App");
				json.accumulate("StartTime", BatterySharedPreference.getTripStartTime());
				json.accumulate("StopTime", BatterySharedPreference.getTripEndTime());
				json.accumulate("ChargeDischargeFlag", 0);
				json.accumulate("IsRequest", 0);

				String jsonStr = json.toString();
				StringEntity stringEntity = new StringEntity(jsonStr);
				httpPost.setEntity(stringEntity);
				httpPost.setHeader("Accept", "application/json");
				httpPost.setHeader("Content-type", "application/json");

				HttpResponse httpResponse = httpClient.execute(httpPost);
				InputStream inputStream = httpResponse.getEntity().getContent();
				System.out.println("result code ::: "+httpResponse.getStatusLine().getStatusCode());
				if (inputStream == null) {
					return false;
				} else {
					String result = "";
					result=convertInputStreamToString(inputStream);
					System.out.println("after insert user info result ::: "+result);
					return true;
				}

			} catch (Exception e) {
				Log.d("InputStream", e.getLocalizedMessage());
				return false;
			}
		}

	}

	//convert inputStream to String
	private static String convertInputStreamToString(InputStream inputStream) throws IOException{
		BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
		String result="";
		String line="";
		while((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;

	}

	/**
	 * Spherical law of cosines: the central angle in degrees times 60 gives nautical miles, times
	 * 1.1515 statute miles, times 1.609344 kilometres. Math.min caps the cosine at 1 so rounding
	 * cannot push acos out of range for identical or very close points.
	 */
	private double distance(double lat1, double lon1, double lat2,double lon2) {
		double theta = lon1 - lon2;
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));

		dist = Math.acos(Math.min(dist, 1));
		dist = rad2deg(dist);
		dist = dist * 60 * 1.1515 * 1.609344;
		return dist;
	}

	// This function converts decimal degrees to radians
	private double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}


	// This function converts radians to decimal degrees
	private double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}

}
