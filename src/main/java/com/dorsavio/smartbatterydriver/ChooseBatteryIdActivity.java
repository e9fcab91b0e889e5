/*
 * Lets an owner or a driver choose the vehicle to work with, either from a list or by pairing a
 * 17-character VIN that is typed in or returned by ScanActivity. onCreate starts the owner-fleet
 * fetch and the token and vehicle-type check. initViews then loads the owner's vehicles
 * (GetVehicleTask) or the driver's allowed vehicles (GetUserqurt1Task), which are filtered against
 * the fleet that GetVehicleDCOTask stored. Pairing runs GetPairVinTask, then a phone OTP sign-in
 * for retail customers, and ends in PairVehicleTask, after which the list reloads. Tapping a row
 * runs SetVehicleIDTask and GetVehicleMakeTask, which store the vehicle in BatterySharedPreference
 * and open MainActivity. The token-gated calls share the flags setlist and forVehicleType, which
 * GetLiveDataTokenTask reads to decide what to resume once a new token is stored.
 */
package com.dorsavio.smartbatterydriver;

import android.Manifest;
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dorsavio.smartbatterydriver.adapter.VehicleListAdapter;
import com.dorsavio.smartbatterydriver.objects.CustomerModel;
import com.dorsavio.smartbatterydriver.objects.MasterDockModel;
import com.dorsavio.smartbatterydriver.objects.VehicleObject;
import com.dorsavio.smartbatterydriver.services.GPSTracker;
import com.dorsavio.smartbatterydriver.settings.BatterySharedPreference;
import com.dorsavio.smartbatterydriver.settings.JSONParser;
import com.dorsavio.smartbatterydriver.util.Popup;
import com.dorsavio.smartbatterydriver.util.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in instance and static fields shared by the UI callbacks and the nested
 * AsyncTask classes. Each onPostExecute runs on the main thread. Some doInBackground bodies also
 * write fields here, for example customerId, phoneNumber and customerType in GetPairVinTask and
 * forVehicleType in GetVehicleTypeTask, so those values change on a worker thread before the
 * matching onPostExecute reads them.
 */
public class ChooseBatteryIdActivity extends Activity {
	/**
	 * Request code passed to ActivityCompat.requestPermissions; onRequestPermissionsResult does
	 * not look at it.
	 */
	public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
	/**
	 * Request code for ScanActivity. onActivityResult reads the scanned value from the "vin_id"
	 * extra, puts it in the VIN field and starts pairing at once.
	 */
	private static final int VEHICLE_VIN = 101;
	/**
	 * Request code for the system prompt that turns Bluetooth on; a refusal finishes the activity
	 * in onActivityResult.
	 */
	private static final int REQUEST_ENABLE_BT = 3;
	/**
	 * Replaced by a new instance on every filladpter call rather than updated in place.
	 */
	VehicleListAdapter adapter;
	Toolbar toolbar;
	List<String> vehicleTypeList;
	List<String> vehicleIdList;
	List<String> batteryIdList;
	List<String> zoneList;
	List<String> tiuIdList;
	String TAG = ChooseBatteryIdActivity.class.getName();
	String txnType, txnidentifier, swapTxnId, swapTime, vehicleFleetType, stationId, companyId, vehicleId;
	/**
	 * Filled in initViews. HashMap.put replaces the value for an equal key, so running initViews
	 * again still leaves sixteen entries.
	 */
	Map<String, String> map = new HashMap<>();
	EditText mVehicleVinEditTxt;
	LinearLayout mainLayout;
	RadioGroup radioGroup = null;
	RadioButton radioButton = null;
	boolean isBatteryAvailabel;
	/**
	 * Phone-auth callbacks built in onCreate. They switch between the normal layout and the OTP
	 * layout and feed an auto-retrieved code into passwordEditTxt.
	 */
	private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
	/**
	 * Kept from onCodeSent so that resendVerificationCode can force a new SMS for the same number.
	 */
	private PhoneAuthProvider.ForceResendingToken mResendToken;
	private FirebaseAuth mAuth;
	/**
	 * Set by onCodeSent and combined with the typed six-character code in verifyVerificationCode
	 * to build the credential.
	 */
	private String mVerificationId;
	EditText passwordEditTxt;
	RelativeLayout mScanLay;
	/**
	 * True from the verification request until one of the completed or failed callbacks runs.
	 */
	private boolean mVerificationInProgress = false;
	/**
	 * Filled by GetPairVinTask from the vehicle's customer record. phoneNumber gets a +91 prefix,
	 * so a stored mobile of 9000000000 becomes +919000000000 before it is passed to Firebase.
	 */
	String phoneNumber = null, customerId = null;
	/**
	 * -1 means no pairing lookup has classified a customer yet. GetPairVinTask sets it to the
	 * retail or fleet constant, and it is not reset between pairing attempts.
	 */
	int customerType = -1;
	String Vehicletype = null, CustomerTypeSTr = null;
	/**
	 * progressDialog covers the first list load and pairingdialog covers one pairing attempt. Many
	 * error paths cancel both, and cancelling a dialog that is not showing has no visible effect.
	 */
	ProgressDialog progressDialog = null, pairingdialog=null;
	Button registerVehicle,search_Btn;
	/**
	 * Last vehicle-type array received by GetVehicleTypeTask, kept before validation.
	 */
	JSONArray jsonArray;
	LinearLayout battery_id_lay1;
	/**
	 * VIN typed or scanned for pairing. pairVehicle reads it from mVehicleVinEditTxt,
	 * GetPairVinTask looks it up, and GetLiveDataTokenTask checks whether it is non-empty to
	 * decide whether to resume pairing after a token refresh.
	 */
	String vin_no = null;
	ProgressBar progressBar;
	RelativeLayout Usual_Lay,otp_layout;
	String USERID=null;
	/**
	 * Set true only by GetLiveDatas, so that after a token refresh GetLiveDataTokenTask continues
	 * with SetVehicleIDTask. GetPairVin and GetToken set it false.
	 */
	boolean setlist = false;
	ListView vehicle_list;
	/**
	 * VIN of the tapped list row, used by SetVehicleIDTask. vin_no, by contrast, holds the VIN
	 * typed for pairing.
	 */
	String vinNO = null;
	/**
	 * Question position for poorDialogLoop; GetMessageDisplay resets it to 0 before each walk.
	 */
	int index = 0;
	TextView infotext,hintscan;
	JSONArray qndobjs = null;
	/**
	 * Answers collected by the feedback dialogs. textfeedback replaces the whole array, while
	 * openRemarks appends to it.
	 */
	JSONArray arrayQnsans = new JSONArray();
	int totalcount = 0, addcount = 0;
	/**
	 * Set true by GetToken when the token must be refreshed before the vehicle-type check, so that
	 * GetLiveDataTokenTask resumes with GetVehicleTypeTask instead of pairing or opening a
	 * vehicle. It is cleared inside GetVehicleTypeTask or when the token fetch fails.
	 */
	boolean forVehicleType=false;
	/**
	 * The driver's vehicles, rebuilt by GetUserqurt1Task. While the driver list is shown its
	 * positions match the rows, and onItemClick relies on that.
	 */
	private List<VehicleObject> drivervehicleObjects = new ArrayList<>();
	/**
	 * The owner's vehicles from GetVehicleTask. Because the list is static, a later instance of
	 * this screen shows the cached list without a new request, and onItemClick maps a row position
	 * straight into it.
	 */
	private static List<VehicleObject> dcovehicleObjects = new ArrayList<>();
	/**
	 * The whole owner fleet, loaded by GetVehicleDCOTask on every onCreate. GetUserqurt1Task looks
	 * up each VIN a driver may use in this list. The list is static and final, so the same list
	 * object is shared and is cleared and refilled in place.
	 */
	private static final List<VehicleObject> totaldcovehicleObjects = new ArrayList<>();
	Spinner language_spinner = null;
	/**
	 * mBluetoothAdapter is null on a device without Bluetooth, which ends the screen in onCreate.
	 * gpsTracker is created only once Bluetooth is on.
	 */
	private BluetoothAdapter mBluetoothAdapter = null;GPSTracker gpsTracker = null;
	/**
	 * Request code for the location-settings prompt started in enableLocationSettings; any result
	 * other than RESULT_OK finishes the activity.
	 */
	int REQUEST_CODE_CHECK_SETTINGS = 511;

	/**
	 * Builds the screen and starts background work in a set order: the owner-fleet fetch first,
	 * then the loading dialogs, then the token and vehicle-type check, and only after that the
	 * views and listeners. Bluetooth and location are checked last. A device with no Bluetooth
	 * adapter finishes here after those tasks have already been started.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utility.setStatusBarColor(ChooseBatteryIdActivity.this);
		// Must run before setContentView, because Android accepts window features only before the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choose_battery);
		mainLayout = findViewById(R.id.mainLayout);
		// Hides any open soft keyboard, using the root layout's window token.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
		// Started before initViews so that, on the default serial AsyncTask executor, this fleet
		// fetch finishes before the driver-list request that initViews may start. GetUserqurt1Task
		// filters against the list this task fills.
		new ChooseBatteryIdActivity.GetVehicleDCOTask().execute();
		// Both dialogs are created before initViews, because its owner and driver list paths
		// cancel progressDialog.
		progressDialog = new ProgressDialog(ChooseBatteryIdActivity.this);
		 pairingdialog = new ProgressDialog(ChooseBatteryIdActivity.this);
		progressDialog.setMessage(getResources().getString(R.string.LOADING));
		progressDialog.setCancelable(false);
		progressDialog.show();
		// Runs once progressDialog exists. It starts either GetVehicleTypeTask directly or
		// GetLiveDataTokenTask followed by GetVehicleTypeTask.
		GetToken();
		// checking and Requesting Permissions
		if (shouldAskPermissions()) {
			checkAndRequestPermissions();
		}
		// Needs the dialogs created above and must run before the spinner and auth listeners,
		// which use the views it binds.
		initViews();
		language_spinner = findViewById(R.id.language_spinner);
		//Creating the ArrayAdapter instance having the language list
		ArrayAdapter<CharSequence> aa =ArrayAdapter.createFromResource(this,R.array.LANG_ARRAY,
				android.R.layout.simple_spinner_item);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//Setting the ArrayAdapter data on the Spinner
		language_spinner.setAdapter(aa);
		// The stored language value is used directly as the spinner position, so it must be a
		// decimal integer within the size of LANG_ARRAY; otherwise parseInt or setSelection fails
		// here.
		int language = Integer.parseInt(BatterySharedPreference.getAppLanguage());
		language_spinner.setSelection(language);
		//performing action when ListItem changes
		language_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Maps the chosen label to an index, then to a stored language code and a locale tag.
			// The stored codes do not follow the spinner order: English 0, Kannada 1, Hindi 2,
			// Telugu 3, Tamil 4, Malayalam 5. For example, picking Kannada stores "1" and switches
			// to "kn". A label that is not listed keeps selected at -1 and takes the default
			// branch, which stores English.
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

				int selected = -1;
				String selectedlang = arg0.getItemAtPosition(position).toString();
				switch (selectedlang)
				{
					case "English":
						selected = 0;
						break;
					case "Hindi":
						selected = 1;
						break;
					case "Telugu":
						selected = 2;
						break;
					case "Tamil":
						selected = 3;
						break;
					case "Kannada":
						selected = 4;
						break;
					case "Malayalam":
						selected = 5;
						break;
				}

				// English needs no tag change, so "en" serves both case 0 and the default branch.
				String lang="en";

				switch (selected)
				{
					case 0:
						BatterySharedPreference.setAppLanguage("0");
						break;
					case 1:
						BatterySharedPreference.setAppLanguage("2");
						lang="hi";
						break;
					case 2:
						BatterySharedPreference.setAppLanguage("3");
						lang="te";
						break;
					case 3:
						BatterySharedPreference.setAppLanguage("4");
						lang="ta";
						break;
					case 4:
						BatterySharedPreference.setAppLanguage("1");
						lang="kn";
						break;
					case 5:
						BatterySharedPreference.setAppLanguage("5");
						lang="ml";
						break;
					default:
						BatterySharedPreference.setAppLanguage("0");
						break;
				}

				// After the app locale is set, a separate Resources object is built with the new
				// locale. This relabels the three visible texts without recreating the activity.
				Utility.setLocale(ChooseBatteryIdActivity.this, lang);
				Configuration config = getResources().getConfiguration();
				config.locale = new Locale(lang);

				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				Resources res = new Resources(getAssets(),dm,config);

				// mVehicleVinEditTxt, search_Btn and hintscan are bound in initViews, which runs
				// before this listener is registered.
				mVehicleVinEditTxt.setHint(res.getString(R.string.VIN_ID));
				search_Btn.setText(res.getString(R.string.PAIR_VIN));
				hintscan.setText(res.getString(R.string.SCAN_VIN_PAIR));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		mAuth = FirebaseAuth.getInstance();
		// Callbacks for Firebase phone verification. An auto-retrieved code is written into
		// passwordEditTxt, where the TextWatcher added in initViews submits it like a typed code.
		mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

			@Override
			public void onVerificationCompleted(PhoneAuthCredential credential) {
				// Writing the SMS code into the OTP field fires its TextWatcher. A six-character
				// code then calls verifyVerificationCode, so automatic and manual entry share one
				// sign-in path.
				progressBar.setVisibility(View.GONE);
				passwordEditTxt.setText(credential.getSmsCode());
				Log.d(TAG, "onVerificationCompleted:" + credential);
				mVerificationInProgress = false;
			}

			@Override
			public void onVerificationFailed(FirebaseException e) {
				// Invalid-number and quota errors show their specific popup first, and the generic
				// failure popup is shown afterwards in every case, so two popups can appear one
				// after the other.
				Log.w(TAG, "onVerificationFailed " + e.getMessage());
				mVerificationInProgress = false;
				progressBar.setVisibility(View.GONE);
				if (e instanceof FirebaseAuthInvalidCredentialsException) {
					Popup.ShowErrorMessageString(ChooseBatteryIdActivity.this, "Invalid Phone Number ", 1);
				} else if (e instanceof FirebaseTooManyRequestsException) {
					Popup.ShowErrorMessageString(ChooseBatteryIdActivity.this, "Quota exceeded ", 1);
				}
				Popup.ShowErrorMessageString(ChooseBatteryIdActivity.this, "onVerificationFailed ", 1);
			}

			@Override
			public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
				// Keeps the verification id and resend token, then hides the normal layout and the
				// toolbar and shows the OTP entry layout.
				Log.d(TAG, "onCodeSent:" + verificationId);
				progressBar.setVisibility(View.GONE);
				mResendToken = token;
				mVerificationId = verificationId;
				Usual_Lay.setVisibility(View.GONE);
				otp_layout.setVisibility(View.VISIBLE);
				toolbar.setVisibility(View.GONE);
			}
		};
		ImageView imgLogOut = (ImageView) findViewById(R.id.logout);
		imgLogOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowLogoutDialog();
			}
		});
		// getDefaultAdapter returns null on hardware without Bluetooth.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, getResources().getString(R.string.BLE_NOT_AVAIL), Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// If BT is not on, request that it be enabled.
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		} else {
			// With Bluetooth already on, location is checked here. Otherwise the check waits for
			// the REQUEST_ENABLE_BT result in onActivityResult.
			gpsTracker = new GPSTracker(ChooseBatteryIdActivity.this);
			if (!gpsTracker.getIsGPSTrackingEnabled()) {
				enableLocationSettings();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Runtime permission requests apply above API 22, which means Android 6.0 and later.
	 */
	protected boolean shouldAskPermissions() {
		return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
	}

	/**
	 * Requests READ_PHONE_STATE when it is not yet granted and returns false in that case, or true
	 * when nothing was missing. onCreate ignores the return value.
	 */
	private boolean checkAndRequestPermissions() {
		int permissionPhone = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
		List<String> listPermissionsNeeded = new ArrayList<>();
		if (permissionPhone != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
		}
		//noinspection SimplifiableIfStatement
		if (!listPermissionsNeeded.isEmpty()) {
			ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
			return false;
		}
		return true;
	}

	/**
	 * The grant result is not acted on, so the screen continues whether or not READ_PHONE_STATE
	 * was granted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	}

	/**
	 * Converts a Unix time in seconds to a relative phrase at minute resolution. For example, a
	 * time 120 seconds before now gives text such as "2 minutes ago". A value already in
	 * milliseconds would be multiplied by 1000 again and land far in the future.
	 */
	private String getTimeAgo(long time) {
		// time is given in seconds
		return DateUtils.getRelativeTimeSpanString(time * 1000L, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
	}

	/**
	 * Binds views and listeners, starts the list load for the user's role, and resets the vehicle,
	 * battery and trip values left in BatterySharedPreference. The role comes from getUserType,
	 * compared case-insensitively with "Owner" and "Driver"; any other role loads no list.
	 */
	private void initViews() {
		radioGroup = (RadioGroup) findViewById(R.id.radio);
		toolbar=(Toolbar)findViewById(R.id.toolbar);
		toolbar.setVisibility(View.VISIBLE);
		otp_layout=(RelativeLayout)findViewById(R.id.otp_layout);
		otp_layout.setVisibility(View.GONE);
		Usual_Lay=(RelativeLayout)findViewById(R.id.Usual_Lay);
		Usual_Lay.setVisibility(View.VISIBLE);
		progressBar=(ProgressBar)findViewById(R.id.progressBars);
		mScanLay=(RelativeLayout)findViewById(R.id.scan_lays);
		mVehicleVinEditTxt=(EditText)findViewById(R.id.vehicle_vin_edit_txts);
		battery_id_lay1=(LinearLayout)findViewById(R.id.battery_id_lay1s);
		passwordEditTxt=(EditText) findViewById(R.id.otp_codes);
		vehicle_list = findViewById(R.id.vehicle_lists);
		search_Btn=(Button)findViewById(R.id.search_Btns);
		infotext=findViewById(R.id.infotexts);
		USERID= BatterySharedPreference.getUserId();
		hintscan=(TextView)findViewById(R.id.hintscan);

		passwordEditTxt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Submits as soon as the field holds exactly six characters. Clearing the field
				// after a successful pairing gives length 0, which does not submit, and a seventh
				// character does not submit a second time.
				if (!s.toString().isEmpty() && s.toString().length() == 6) {
					progressBar.setVisibility(View.VISIBLE);
					verifyVerificationCode(s.toString());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		search_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pairVehicle();
			}
		});

		// The row position indexes the same list that filladpter was given for the current role:
		// dcovehicleObjects for an owner and drivervehicleObjects for a driver.
		vehicle_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

				if(BatterySharedPreference.getUserType().equalsIgnoreCase("Owner")) {
					vinNO = dcovehicleObjects.get(position).getVehicleId();
					if (vinNO != null) {
						// GetLiveDatas fetches a new token first when needed, then opens the
						// vehicle.
						GetLiveDatas();
					}
				}

				if(BatterySharedPreference.getUserType().equalsIgnoreCase("Driver")) {
					vinNO = drivervehicleObjects.get(position).getVehicleId();
					if (vinNO != null) {
						GetLiveDatas();
					}
				}
			}
		});
		// An owner reuses the static dcovehicleObjects when an earlier instance already loaded it;
		// only an empty cache starts GetVehicleTask. Without a connection a popup is shown
		// instead.
		if(BatterySharedPreference.getUserType().equalsIgnoreCase("Owner")) {
			if (Utility.checkNetworkAvailability(ChooseBatteryIdActivity.this)) {
				Log.d("tag14","search1 Owner" + new Date());
				if(dcovehicleObjects.size() > 0){
					progressDialog.cancel();
					filladpter(dcovehicleObjects, false, -1);
				}else{
					getvehiclelist();
				}
			} else {
				Popup.ShowErrorMessage(ChooseBatteryIdActivity.this, R.string.CONNECT_ERROR, 0);
			}
		}

		// A driver's list is built by GetUserqurt1Task from the sign-in response, matched against
		// the fleet list.
		if(BatterySharedPreference.getUserType().equalsIgnoreCase("Driver")) {
			if (Utility.checkNetworkAvailability(ChooseBatteryIdActivity.this)) {
				Log.d("tag15","search2 Driver" + new Date());
				if(drivervehicleObjects.size() > 0){
					progressDialog.cancel();
					filladpter(drivervehicleObjects, false, -1);
				}else{
					GetUserqurt1Task getUserqurt1Task = new GetUserqurt1Task();
					getUserqurt1Task.execute();
				}
			} else {
				Popup.ShowErrorMessage(ChooseBatteryIdActivity.this, R.string.CONNECT_ERROR, 0);
			}
		}

		tiuIdList = new ArrayList<>();
		vehicleIdList = new ArrayList<>();
		vehicleTypeList = new ArrayList<>();
		batteryIdList = new ArrayList<>();
		zoneList = new ArrayList<>();
		// Sixteen fixed key-to-number pairs are loaded on each initViews call.
		map.put("1807000001", "+910000000001");
		map.put("1807000020", "+910000000002");
		map.put("1807000002", "+910000000003");
		map.put("1807000019", "+910000000004");
		map.put("1807000008", "+910000000005");
		map.put("1807000017", "+910000000006");
		map.put("1807000010", "+910000000007");
		map.put("1807000004", "+910000000008");
		map.put("1807000014", "+910000000009");
		map.put("1807000018", "+910000000010");
		map.put("1807000009", "+910000000011");
		map.put("1807000012", "+910000000012");
		map.put("1807000016", "+910000000013");
		map.put("1807000015", "+910000000014");
		map.put("1807000022", "+910000000015");
		map.put("1807000030", "+910000000016");
		// Every stored battery, TIU, SoC, kWh, vehicle and trip value is reset to empty or 0, so
		// no value from an earlier vehicle is still present when a new one is chosen on this
		// screen.
		BatterySharedPreference.setBatteryPackId1("");
		BatterySharedPreference.setBatteryPackId2("");
		BatterySharedPreference.setBatteryPackId3("");
		BatterySharedPreference.setTiuId("");
		BatterySharedPreference.setTiuId2("");
		BatterySharedPreference.setTiuId3("");
		BatterySharedPreference.setBatteryId("");
		BatterySharedPreference.setBatteryId2("");
		BatterySharedPreference.setBatteryId3("");
		BatterySharedPreference.setStartTimeSoc1(0);
		BatterySharedPreference.setStartTimeSoc2(0);
		BatterySharedPreference.setStartTimeSoc3(0);
		BatterySharedPreference.setEndTimeSoc1(0);
		BatterySharedPreference.setEndTimeSoc2(0);
		BatterySharedPreference.setEndTimeSoc3(0);
		BatterySharedPreference.setStartKiloWattHour1(0);
		BatterySharedPreference.setStartKiloWattHour2(0);
		BatterySharedPreference.setStartKiloWattHour3(0);
		BatterySharedPreference.setEndKiloWattHour1(0);
		BatterySharedPreference.setEndKiloWattHour2(0);
		BatterySharedPreference.setEndKiloWattHour3(0);
		BatterySharedPreference.setVehicleId("");
		BatterySharedPreference.setVehicleType("");
		BatterySharedPreference.setTripStartTime(0);
		BatterySharedPreference.setTripEndTime(0);
		BatterySharedPreference.setCurrentTripId("");
		// The scan area opens ScanActivity. Its result comes back through onActivityResult under
		// VEHICLE_VIN.
		mScanLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChooseBatteryIdActivity.this, ScanActivity.class);
				startActivityForResult(intent, VEHICLE_VIN);
			}
		});

	}

	/**
	 * Validates the VIN in mVehicleVinEditTxt, then either highlights it in the loaded list or
	 * looks it up on the server. The checks run in this order: empty input, network, then exactly
	 * 17 characters. Each failure cancels pairingdialog and shows a toast.
	 */
	private void pairVehicle(){
		pairingdialog.setMessage(getResources().getString(R.string.PAIRING));
		pairingdialog.setCancelable(false);
		pairingdialog.show();
		Log.d("pair1" , "loadingshow" + new Date());
		vin_no=mVehicleVinEditTxt.getText().toString();
		if (vin_no.isEmpty() && vin_no.equals("")) {
			pairingdialog.cancel();
			Log.d("pair2" , "no valid popup" + new Date());
			Utility.showToastMessage(ChooseBatteryIdActivity.this, getResources().getString(R.string
					.ENTER_VIN));
			return;
		}else if (Utility.checkNetworkAvailability(ChooseBatteryIdActivity.this)) {
			// Only the length is checked here, not the characters, so a 16- or 18-character value
			// is rejected while any 17 characters pass.
			if(vin_no.length() == 17){
				Log.d("pair3" , "17length" + new Date());
			}else{
				Log.d("pair15" , "no length of 17" + new Date());
				pairingdialog.cancel();
				Utility.showToastMessage(ChooseBatteryIdActivity.this, getResources().getString(R.string
						.INVALID_VEHICLE));
				return;
			}

			// A listed vehicle whose id contains the input counts as already paired, so that row
			// is highlighted for two seconds instead of being sent to the server.
			if(BatterySharedPreference.getUserType().equalsIgnoreCase("Owner")) {
				Log.d("pair4" , "pairfor owner" + new Date());
				if(dcovehicleObjects.size()>0){
					// counter counts the vehicles that did not match, and break stops at the first
					// match, so counter reaches the list size only when nothing matched. For
					// example, with 3 listed vehicles and no match, counter ends at 3 and
					// GetPairVin runs.
					int counter = 0;
					for(int i=0; i<dcovehicleObjects.size(); i++){
							if(dcovehicleObjects.get(i).getVehicleId().contains(vin_no)){
								pairingdialog.cancel();
								Log.d("pair5" , "vin already avalilable" + new Date());
								Utility.showToastMessage(ChooseBatteryIdActivity.this, vin_no + " "+getResources().getString(R.string
										.ALREADY_PAIRED));
								filladpter(dcovehicleObjects,true,i);
								break;
							}else{
								counter=counter+1;
								Log.d("pair6" , "counter for not in list" + new Date());
							}
					}
					if(counter==dcovehicleObjects.size()){
						Log.d("pair7" , "no in list get data" + new Date());
						GetPairVin();
					}
				}else{
					// An empty cache goes straight to the server lookup.
					Log.d("pair8" , "no list from backend initial" + new Date());
					GetPairVin();
				}
			}else if(BatterySharedPreference.getUserType().equalsIgnoreCase("Driver")){
				Log.d("pair9" , "driver pair" + new Date());
				// Same check as the owner path, but against the driver's list, with the
				// driver-specific toast text.
				if(drivervehicleObjects.size()>0) {
					int counter=0;
					for(int i =0; i<drivervehicleObjects.size() ; i++){

						if(drivervehicleObjects.get(i).getVehicleId().contains(vin_no)) {
							pairingdialog.setMessage(getResources().getString(R.string.PAIRED));
							pairingdialog.cancel();
							Log.d("pair10" , "driver vin available inlist" + new Date());
							Utility.showToastMessage(ChooseBatteryIdActivity.this, vin_no +" "+ getResources().getString(R.string
									.ISPAIRED));
							filladpter(drivervehicleObjects,true,i);
							break;
						}else{
							Log.d("pair11" , "counter for checking" + new Date());
							counter=counter+1;
						}
					}
					if(counter==drivervehicleObjects.size()){
						Log.d("pair12" , "not in list" + new Date());
						GetPairVin();
					}
				}else{
					Log.d("pair13" , "no vin in initial" + new Date());
					GetPairVin();
				}
			}else{
				Log.d("pair14" , "if no driver or owner" + new Date());
				return;
			}
		} else {
			Log.d("pair16" , "no internet" + new Date());
			pairingdialog.cancel();
			Utility.showToastMessage(ChooseBatteryIdActivity.this, getResources().getString(R.string
					.CHECK_NETWORKS));
		}
	}

	/**
	 * Handles three request codes in turn, and isBatteryAvailabel is set false for every result. A
	 * scanned VIN is placed in the input field and paired at once. A refused Bluetooth prompt or
	 * an unresolved location prompt finishes the activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			isBatteryAvailabel = false;
			if (requestCode == VEHICLE_VIN) {
				System.out.println("request code && battery id ::: " + data.getStringExtra("vin_id"));
				// Reads the "vin_id" extra that ScanActivity returns with RESULT_OK.
				String vin_id = data.getStringExtra("vin_id");
				mVehicleVinEditTxt.setText(vin_id);
				// pairVehicle reads the VIN back from the field, so the text has to be set first.
				pairVehicle();
			}
		} else {
			isBatteryAvailabel = false;
		}

		// Bluetooth is now on, so the location check that onCreate left for later happens here.
		if (requestCode == REQUEST_ENABLE_BT) {
			if (resultCode == Activity.RESULT_OK) {
				gpsTracker = new GPSTracker(ChooseBatteryIdActivity.this);
				if (!gpsTracker.getIsGPSTrackingEnabled()) {
					enableLocationSettings();
				}
			} else {
				Log.d(TAG, "BT not enabled");
				Toast.makeText(this, getResources().getString(R.string.BLE_DISABLE), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		// Result of the resolution prompt started in enableLocationSettings.
		if (REQUEST_CODE_CHECK_SETTINGS == requestCode) {
			if (Activity.RESULT_OK != resultCode) {
				Toast.makeText(this, "Locaion Disabled", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * Installs a new VehicleListAdapter over list and shows the list in place of infotext. With
	 * ishighlight true, the row at position is shown highlighted, and a Handler swaps in a plain
	 * adapter 2000 ms later; for example filladpter(list, true, 2) highlights row 2 for two
	 * seconds. The delayed adapter holds the same list reference, so changes made to that list in
	 * the meantime appear when it is installed.
	 */
	public void filladpter(final List<VehicleObject> list,boolean ishighlight,int position){
		if(ishighlight) {
			adapter = new VehicleListAdapter(ChooseBatteryIdActivity.this, list,
					ChooseBatteryIdActivity.this,ishighlight,position);
			vehicle_list.setVisibility(View.VISIBLE);
			infotext.setVisibility(View.GONE);
			vehicle_list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			// new Handler() binds to the calling thread's looper. filladpter is called from the
			// main thread throughout this class, so the delayed swap also runs there.
			new Handler().postDelayed(() -> {
				adapter = new VehicleListAdapter(ChooseBatteryIdActivity.this, list,
						ChooseBatteryIdActivity.this,false,-1);
				vehicle_list.setVisibility(View.VISIBLE);
				infotext.setVisibility(View.GONE);
				vehicle_list.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}, 2000);
		}else{
			Log.d("tag32", "inside Adapter total list to populate " +" "+ list.size() + " size " + new Date());
			adapter = new VehicleListAdapter(ChooseBatteryIdActivity.this, list,
					ChooseBatteryIdActivity.this,ishighlight,position);
			vehicle_list.setVisibility(View.VISIBLE);
			infotext.setVisibility(View.GONE);
			vehicle_list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Starts GetVehicleTask when online, otherwise shows the connection popup. It is used for the
	 * first owner load and again after a successful owner pairing.
	 */
	public void getvehiclelist(){
		try {
			if (Utility.checkNetworkAvailability(ChooseBatteryIdActivity.this)) {
				Log.d("tag17","getVehicleTask async" + new Date());
				GetVehicleTask getVehicleTask=new GetVehicleTask();
				getVehicleTask.execute();
			} else {
				Popup.ShowErrorMessage(ChooseBatteryIdActivity.this, R.string.CONNECT_ERROR, 0);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Builds a credential from the id stored by onCodeSent and the six-character code. An
	 * exception while building it shows a wrong-code popup instead of signing in.
	 */
	private void verifyVerificationCode(String code) {
		try {
			PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, code);
			signInWithPhoneAuthCredential(credential);
		}catch (Exception e){
			Popup.ShowErrorMessageString(ChooseBatteryIdActivity.this, "Verification Code is wrong", 1);
		}
	}

	/**
	 * On a successful sign-in, sends the pairing request. The body holds the mobile number,
	 * customer code and user id from preferences, plus profile.allowedVehicles with the single VIN
	 * that GetPairVinTask stored with setVehicleId. A failure is reported only for
	 * invalid-credential errors.
	 */
	private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
		mAuth.signInWithCredential(credential)
				.addOnCompleteListener(ChooseBatteryIdActivity.this, new OnCompleteListener<AuthResult>() {
					@Override
					public void onComplete(@NonNull Task<AuthResult> task) {
						// Hidden first, then shown again on success while PairVehicleTask runs;
						// PairVehicleTask hides it when it finishes.
						progressBar.setVisibility(View.GONE);
						if (task.isSuccessful()) {
							Log.d("", "signInWithCredential:success");
							task.getResult().getUser();
							progressBar.setVisibility(View.VISIBLE);
							System.out.println("dock id ::: " + BatterySharedPreference.getDockSerial());
							try {
								Log.d("pair56" , "OTP success and pair vehivle task" + new Date());
								JSONObject sendjson = new JSONObject();

								sendjson.put("userMobileNumber", BatterySharedPreference.getMobilenumber());
								sendjson.put("customerId", BatterySharedPreference.getCustomerCode());
								sendjson.put("userId", BatterySharedPreference.getUserId());
								JSONObject profile = new JSONObject();
								JSONArray array = new JSONArray();
								array.put(BatterySharedPreference.getVehicleId());
								profile.put("allowedVehicles", array);
								sendjson.put("profile", profile);

								PairVehicleTask pairdrivertask = new PairVehicleTask();
								pairdrivertask.execute(sendjson);
							} catch (JSONException e) {
								Log.d("pair57" , "jsonexpection" + new Date());
								e.getMessage();
							}
						} else {
							Log.w("", "signInWithCredential:failure" + task.getException());
							if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
								Popup.ShowErrorMessageString(ChooseBatteryIdActivity.this, " " + task.getException(), 1);
							}
						}
					}
				});
	}

	/**
	 * Asks Firebase to send a code to phoneNumber1 with a 60-second auto-retrieval timeout. The
	 * outcome arrives through mCallbacks, bound to this activity.
	 */
	private void startPhoneNumberVerification(String phoneNumber1) {
		try {
			PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber1, 60, TimeUnit.SECONDS, this, mCallbacks);
			mVerificationInProgress = true;
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Repeats the request from startPhoneNumberVerification for the stored phoneNumber, passing
	 * the token from onCodeSent to force a new SMS.
	 */
	private void resendVerificationCode(PhoneAuthProvider.ForceResendingToken token) {
		PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS, this, mCallbacks, token);
	}

	/**
	 * Rejects only null or empty input, with a popup; any non-empty text passes.
	 */
	private boolean validatePhoneNumber(String phone) {
		if (TextUtils.isEmpty(phone)) {
			Popup.ShowErrorMessageString(ChooseBatteryIdActivity.this, "Invalid Phone Number ", 1);
			return false;
		}
		return true;
	}

	/**
	 * Runs GetPairVinTask when the stored token has not expired. An expiry of zero or in the past
	 * starts GetLiveDataTokenTask with setlist false instead. That task runs GetPairVinTask itself
	 * once the new token is stored, because vin_no is still set.
	 */
	public void GetPairVin() {
		try {
			long systemTime = System.currentTimeMillis();//current system time
			// The expiry is held in epoch milliseconds, and 0 is treated as no token stored.
			if(BatterySharedPreference.getBatteryAuthTokenExp() != 0
					&& BatterySharedPreference.getBatteryAuthTokenExp() > systemTime) {
				// token still valid
			} else {
				setlist = false;
				GetLiveDataTokenTask getLiveDataToken = new GetLiveDataTokenTask();
				getLiveDataToken.execute();
				return;
			}
			if(vin_no != null  || vin_no.length()>0) {
				Log.d("pair17" , "to pair vin" + new Date());
				GetPairVinTask subTask = new GetPairVinTask();
				subTask.execute();
			}else{
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the tapped vehicle in vinNO. With a valid token, SetVehicleIDTask runs now. Otherwise
	 * setlist is set true so that GetLiveDataTokenTask runs SetVehicleIDTask after the refresh.
	 */
	public void GetLiveDatas() {
		try {
			long systemTime = System.currentTimeMillis();//current system time
			if(BatterySharedPreference.getBatteryAuthTokenExp() != 0
					&& BatterySharedPreference.getBatteryAuthTokenExp() > systemTime) {
				SetVehicleIDTask tasks = new SetVehicleIDTask();
				tasks.execute();
			} else {
				setlist = true;
				GetLiveDataTokenTask getLiveDataToken = new GetLiveDataTokenTask();
				getLiveDataToken.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Startup check of the vehicle-type list. With a valid token, GetVehicleTypeTask runs at once.
	 * Otherwise forVehicleType tells GetLiveDataTokenTask to run it after the refresh instead of
	 * pairing or opening a vehicle.
	 */
	public void GetToken() {
		try {
			long systemTime = System.currentTimeMillis();//current system time
			if(BatterySharedPreference.getBatteryAuthTokenExp() != 0
					&& BatterySharedPreference.getBatteryAuthTokenExp() > systemTime) {
				new GetVehicleTypeTask().execute();
			} else {
				setlist = false;
				forVehicleType=true;
				GetLiveDataTokenTask getLiveDataToken = new GetLiveDataTokenTask();
				getLiveDataToken.execute();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds the survey entry whose ratingId matches and picks the rating label and first question
	 * for the named language. English, Hindi, Kanada, Malayalam and Tamil are recognised; any
	 * other name leaves both strings empty. Ratings 4 and 5 go to the single free-text dialog.
	 * Every other rating resets index and arrayQnsans and starts poorDialogLoop at 0. An id with
	 * no match does nothing.
	 */
	public void GetMessageDisplay(int ratingid, String lanuage) {
		try {
			JSONArray jsonarray1 = Utility.getSurveyQns();
			// Falls back to the question JSON stored in preferences when the in-memory copy is
			// null. A stored value that is not a JSON array throws JSONException, and nothing is
			// shown.
			if (jsonarray1 == null) {
				jsonarray1 = new JSONArray(BatterySharedPreference.getQuestionDetail());
			}

			JSONObject json = null;
			for (int k = 0; k < jsonarray1.length(); k++) {
				JSONObject candidate = jsonarray1.getJSONObject(k);
				if (candidate.getInt("ratingId") == ratingid) {
					json = candidate;
					break;
				}
			}

			if (json != null) {
				String question = "";
				String remarksmsg = "";
				jsonarray1 = json.getJSONArray("questionMasters");
				qndobjs = jsonarray1;
				// getJSONObject(0) throws on an empty questionMasters array, and the JSONException
				// catch absorbs it, so no dialog appears.
				JSONObject jsonobject = jsonarray1.getJSONObject(0);
				if (lanuage.equals("English")) {
					remarksmsg = json.getString("ratingLabelEnglish");
					question = jsonobject.getString("questionEnglish");
				} else if (lanuage.equals("Hindi")) {
					remarksmsg = json.getString("ratingLabelHindi");
					question = jsonobject.getString("questionHindi");
				} else if (lanuage.equals("Kanada")) {
					remarksmsg = json.getString("ratingLabelKanada");
					question = jsonobject.getString("questionKanada");
				} else if (lanuage.equals("Malayalam")) {
					remarksmsg = json.getString("ratingLabelMalayalam");
					question = jsonobject.getString("questionMalayalam");
				} else if (lanuage.equals("Tamil")) {
					remarksmsg = json.getString("ratingLabelTamil");
					question = jsonobject.getString("questionTamil");
				}

				if (jsonobject.has("type")) {
					jsonobject.getString("type");
				}

				if (jsonobject.has("values")) {
					jsonobject.getString("values");
				}

				if (jsonobject.has("suffix")) {
					jsonobject.getString("suffix");
				}

				// For example, ratingid 5 opens textfeedback with the first question's text, while
				// ratingid 2 resets the answers and starts the question walk at position 0.
				if (ratingid == 4 || ratingid == 5) {
					String actual_status = "";
					actual_status = Utility.getStatusbyId(ratingid);
					textfeedback(question, jsonarray1, actual_status);
				} else if (ratingid == 3) {
					index = 0;
					arrayQnsans = new JSONArray();
					poorDialogLoop(jsonarray1, remarksmsg, index, lanuage, ratingid);
				} else {
					index = 0;
					arrayQnsans = new JSONArray();
					poorDialogLoop(jsonarray1, remarksmsg, index, lanuage, ratingid);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks the questions by position countvalue. Once countvalue reaches the array length, it
	 * opens the remarks dialog with the ANY_FEEDBACK prompt and the status text for status_id; for
	 * example, two questions and countvalue 2 go straight to openRemarks. Below the length, it
	 * reads the question at that position in lang.
	 */
	public void poorDialogLoop(JSONArray jsonarray1, String master, int countvalue, String lang, int status_id) {
		try {
			if (countvalue >= jsonarray1.length()) {
				String notice_with_amount = getResources().getString(R.string.ANY_FEEDBACK);
				String actual_status = Utility.getStatusbyId(status_id);
				openRemarks(notice_with_amount, status_id, actual_status);
				return;
			}
			if (countvalue < jsonarray1.length()) {
				JSONObject jsonobject = jsonarray1.getJSONObject(countvalue);

				if (jsonobject.has("type")) {
					jsonobject.getString("type");
				}

				if (jsonobject.has("values")) {
					jsonobject.getString("values");
				}

				if (jsonobject.has("defaultValues")) {
					jsonobject.getString("defaultValues");
				}

				if (jsonobject.has("suffix")) {
					jsonobject.getString("suffix");
				}
				if (lang.equals("English")) {
					jsonobject.getString("questionEnglish");
				} else if (lang.equals("Hindi")) {
					jsonobject.getString("questionHindi");
				} else if (lang.equals("Kanada")) {
					jsonobject.getString("questionKanada");
				} else if (lang.equals("Malayalam")) {
					jsonobject.getString("questionMalayalam");
				} else if (lang.equals("Tamil")) {
					jsonobject.getString("questionTamil");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a non-cancelable dialog with one text field. Save appends the text to arrayQnsans with
	 * levelId 2 and questionId 1, then wraps the list with ratingId status_id, status SUCCESS and
	 * txnidentifier. Because it appends, answers collected earlier for the same rating stay in the
	 * list.
	 */
	public void openRemarks(String notice_with_amount, final int status_id, final String actual_status) {
		try {
			RelativeLayout rl = new RelativeLayout(ChooseBatteryIdActivity.this);
			final EditText et = new EditText(ChooseBatteryIdActivity.this);
			et.setInputType(InputType.TYPE_CLASS_TEXT);

			// The container is 50 pixels tall; an int passed to LayoutParams is in pixels, not dp,
			// so its height on screen depends on display density.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 50);

			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params1.addRule(RelativeLayout.CENTER_HORIZONTAL);

			rl.setLayoutParams(params);
			rl.addView(et, params1);
			android.app.AlertDialog.Builder builder1 = new AlertDialog.Builder(ChooseBatteryIdActivity.this);
			builder1.setCancelable(false);
			builder1.setView(rl);
			builder1.create();
			builder1.setMessage(notice_with_amount);
			builder1.setPositiveButton(getResources().getString(R.string.SAVE), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String value = et.getText().toString();
					dialog.dismiss();
					try {
						System.out.println("Total length " + arrayQnsans.length());


						JSONObject json1 = new JSONObject();
						json1.put("levelId", 2);
						json1.put("questionId", 1);
						json1.put("Answer", value);
						arrayQnsans.put(json1);

						final JSONObject json = new JSONObject();
						json.put("ratingId", status_id);
						json.put("ratingStatus", "SUCCESS");
						json.put("txnId", txnidentifier);
						json.put("questionList", arrayQnsans);
					} catch (Exception e) {
						e.printStackTrace();
					}
					dialog.dismiss();
				}
			});
			builder1.show();
			builder1.setCancelable(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a non-cancelable dialog with one text field under the question text. Save replaces
	 * arrayQnsans with one answer per question in questionarray, all carrying the same typed text;
	 * for example, three questions give three entries with identical Answer values. ratingId is
	 * taken from the first question object.
	 */
	public void textfeedback(String notice_with_amount, final JSONArray questionarray, final String actual_status) {
		try {
			RelativeLayout rl = new RelativeLayout(ChooseBatteryIdActivity.this);
			final EditText et = new EditText(ChooseBatteryIdActivity.this);
			et.setInputType(InputType.TYPE_CLASS_TEXT);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 50);

			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params1.addRule(RelativeLayout.CENTER_HORIZONTAL);

			rl.setLayoutParams(params);
			rl.addView(et, params1);
			android.app.AlertDialog.Builder builder1 = new AlertDialog.Builder(ChooseBatteryIdActivity.this);
			builder1.setCancelable(false);
			builder1.setView(rl);
			builder1.create();
			builder1.setMessage(notice_with_amount);
			builder1.setPositiveButton(getResources().getString(R.string.SAVE), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String value = et.getText().toString();
					if (value == null) {
						value = "";
					}
					try {
						arrayQnsans = new JSONArray();

						JSONObject json = new JSONObject();
						json.put("ratingId", questionarray.getJSONObject(0).get("ratingId"));
						json.put("ratingStatus", "SUCCESS");
						json.put("lastUpdateUser", "SMAdminDev");
						json.put("txnId", txnidentifier);
						for (int k = 0; k < questionarray.length(); k++) {
							JSONObject json1 = new JSONObject();
							json1.put("levelId", questionarray.getJSONObject(k).get("levelId"));
							json1.put("questionId", questionarray.getJSONObject(k).get("questionId"));
							json1.put("Answer", value);
							arrayQnsans.put(json1);
						}
						json.put("responseList", arrayQnsans);
					} catch (Exception e) {
						e.printStackTrace();
					}
					dialog.dismiss();
				}
			});
			builder1.show();
			builder1.setCancelable(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the FCM token for the current vehicle to the server, for retail customers only.
	 *
	 * @param token The new token.
	 */
	private void sendRegistrationToServer(String token) {
		JSONObject jsonObject = new JSONObject();
		// Nothing is built or sent when getVehicleVin returns null.
		if (BatterySharedPreference.getVehicleVin() != null) {
			String vin = null;
			String mob = null;
			try {
				vin = BatterySharedPreference.getVehicleVin();
				mob = BatterySharedPreference.getMobilenumber();
				jsonObject.put("vehicleId", vin);
				jsonObject.put("token", token);
				jsonObject.put("mobileNumber", mob);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The request also needs a connection; when offline the built JSON is dropped without
			// a retry.
			if (BatterySharedPreference.getCustomerType() == Utility.CUSTOMER_TYPE_RETAIL) {
				if (Utility.checkNetworkAvailability(ChooseBatteryIdActivity.this)) {
					AddTokenTask addTokenTask = new AddTokenTask();
					addTokenTask.execute(jsonObject);
				}
			}
		}
	}

	/**
	 * Shown when the vehicle-type check fails. OK clears the login state and all preferences,
	 * opens LoginActivity in a new task, finishes, and then ends the process, so the app starts
	 * again from login.
	 */
	public void ShowDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ChooseBatteryIdActivity.this);
		builder.setMessage(getResources().getString(R.string.ERROR_TYPE_FETCH));
		builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				BatterySharedPreference.setLoginStatus(false);
				BatterySharedPreference.clearPreference();
				Intent i = new Intent(ChooseBatteryIdActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Checks the vehicle-type entries in order. For each entry it reads code, then description,
	 * then relatedAttributes dockCount, keyfobCode and dteWhpkm; an entry that passes all five
	 * moves the walk on to the next entry. Parse errors are caught inside. GetVehicleTypeTask
	 * stores the array in Utility.vehicleTypeArray when this returns true.
	 */
	public boolean validateVehicleType(JSONArray jsonarray) {
		try {
			JSONObject obj = null;
			for (int i = 0; i < jsonarray.length(); i++) {
				obj = jsonarray.getJSONObject(i);
				if (obj.has("code") && !obj.isNull("code") && obj.getInt("code") > 0) {

					if (obj.has("description") && !obj.isNull("description") && !obj.getString("description").equals("")
							&& !obj.getString("description").equals("null")) {

						// getJSONObject throws when relatedAttributes is absent or is not an
						// object, and the catch below handles that.
						JSONObject objs = obj.getJSONObject("relatedAttributes");
						if (objs.has("dockCount") && !objs.isNull("dockCount") && objs.getInt("dockCount") > 0) {
						} else {
							return true;
						}

						if (objs.has("keyfobCode") && !objs.isNull("keyfobCode") && objs.getInt("keyfobCode") > 0) {
						} else {
							return true;
						}

						if (objs.has("dteWhpkm") && !objs.isNull("dteWhpkm") && objs.getInt("dteWhpkm") > 0) {

						} else {
							return true;
						}

					} else {
						return true;
					}
				} else {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
		return true;
	}

	/**
	 * Logout confirmation that back or outside taps cannot dismiss. YES clears the session and
	 * restarts at login the same way ShowDialog does; NO only closes the dialog.
	 */
	private void ShowLogoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ChooseBatteryIdActivity.this);
		builder.setCancelable(false);
		builder.setMessage(R.string.LOGOUT_CNF);
		builder.setPositiveButton(getResources().getString(R.string.YES), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				BatterySharedPreference.setLoginStatus(false);
				BatterySharedPreference.clearPreference();
				Intent i = new Intent(getBaseContext(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});

		builder.setNegativeButton(getResources().getString(R.string.NO), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Asks Play services whether the current settings meet a high-accuracy location request. A
	 * resolvable failure opens the system prompt, whose answer returns to onActivityResult under
	 * REQUEST_CODE_CHECK_SETTINGS. A failure that cannot be resolved shows nothing.
	 */
	protected void enableLocationSettings() {
		LocationRequest locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

		LocationSettingsRequest.Builder builder = new LocationSettingsRequest
				.Builder()
				.addLocationRequest(locationRequest);

		Task<LocationSettingsResponse> task =
				LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());

		task.addOnSuccessListener(this, locationSettingsResponse -> {
			// All location settings are satisfied.
		});

		task.addOnFailureListener(this, e -> {
			if (e instanceof ResolvableApiException) {
				// Location settings are not satisfied, but this can be fixed
				// by showing the user a dialog.
				try {
					// Show the dialog by calling startResolutionForResult(),
					// and check the result in onActivityResult().
					ResolvableApiException resolvable = (ResolvableApiException) e;
					resolvable.startResolutionForResult(ChooseBatteryIdActivity.this,
							REQUEST_CODE_CHECK_SETTINGS);
				} catch (IntentSender.SendIntentException sendEx) {
					// Ignore the error.
				}
			}
		});
	}

    /**
     * Loads the tapped vehicle vinNO with the bearer token and writes its VIN, make id, type,
     * zone, dock count, owner id, customer type and master dock serial into
     * BatterySharedPreference for later screens. doInBackground returns true only after all those
     * writes. An isError response, a missing result or any exception returns false, possibly after
     * some values were already written.
     */
    class SetVehicleIDTask extends AsyncTask<Void, Void, Boolean> {

        public SetVehicleIDTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // The same GetByVin endpoint that GetPairVinTask uses, but with the tapped VIN.
            String url = JSONParser.urlBaseSM + "Vehicle/v2/GetByVin/" + vinNO;
            System.out.println("live data  Token ::: " + (TextUtils.isEmpty(BatterySharedPreference.getBatteryAuthToken()) ? "missing" : "present"));
            JSONParser jsonParser = new JSONParser();
            boolean message = false;
            try {
                // A response that is not JSON throws to the outer catch, which returns false.
                JSONObject json = new JSONObject(jsonParser.getJSONStringAutherization(url, BatterySharedPreference.getBatteryAuthToken()));
                if (json.getBoolean("isError")) {
                    Log.d("tag3" , "response error" + new Date());
                    return message;
                }
                if (json.has("result")) {
                    Log.d("tag9" , "response recieved" + new Date());
                    JSONObject jsonResultObject = json.getJSONObject("result");
                    BatterySharedPreference.setVehicleId(jsonResultObject.getString("vin"));
                    BatterySharedPreference.setVehicleVin(jsonResultObject.getString("vin"));
                    // A missing makeId clears both the make id and the make name instead of
                    // failing the whole load.
                    try {
                        BatterySharedPreference.setVehicleMakeId(jsonResultObject.getString("makeId"));
                    } catch (JSONException e) {
                        BatterySharedPreference.setVehicleMakeId("");
                        BatterySharedPreference.setVehicleMake("");
                    }
                    int vehicleTypeId = jsonResultObject.getInt("vehicleTypeId");
                    Vehicletype = Utility.getVehicleTypeString(vehicleTypeId);
                    BatterySharedPreference.setVehicleType(Vehicletype);
                    BatterySharedPreference.setBatteryZone(jsonResultObject.getString("zoneId"));
                    // dockCount is read as a string and parsed, so a non-integer value throws and
                    // the load returns false.
                    BatterySharedPreference.setDocksCount(Integer.parseInt(jsonResultObject.getString("dockCount")));
                    BatterySharedPreference.setCompanyId(jsonResultObject.getString("vehicleOwnerId"));

                    // A customerTypeId that matches neither the retail nor the fleet code leaves
                    // the stored customer type as it was. A vehicle with no customer key is stored
                    // as fleet.
                    if (jsonResultObject.has("customer")) {
                        JSONObject customerJObject = jsonResultObject.getJSONObject("customer");
                        if (customerJObject != null) {
                            int customerTypeId = customerJObject.getInt("customerTypeId");
                            if (BatterySharedPreference.getRetailcode().equals(String.valueOf(customerTypeId))) {
                                BatterySharedPreference.setCustomerType(Utility.CUSTOMER_TYPE_RETAIL);
                            } else if (BatterySharedPreference.getFleetcode().equals(String.valueOf(customerTypeId))) {
                                BatterySharedPreference.setCustomerType(Utility.CUSTOMER_TYPE_FLEET);
                            }
                        }
                    } else {
                        BatterySharedPreference.setCustomerType(Utility.CUSTOMER_TYPE_FLEET);
                    }

                    // getString turns a JSON null into the text "null", which is why that text is
                    // compared. A missing masterDock key throws instead.
                    if (jsonResultObject.getString("masterDock") != null && !jsonResultObject.getString("masterDock")
                            .equals("null")) {
                        JSONObject masterDockObject = jsonResultObject.getJSONObject("masterDock");
                        if (masterDockObject != null) {
                            BatterySharedPreference.setDockSerial(masterDockObject.getString("serialNumber"));
                        }
                    }
                    Log.d("tag4" , "response sharedprefrence setted" + new Date());
                    message = true;
                } else {
                    Log.d("tag5" , "response false" + new Date());
                }

            } catch (Exception e) {
                Log.d("tag6" , "exception" + new Date());
                System.out.println("inside exception :::: " + e);
            }
            return message;
        }

        /**
         * Only a retail vehicle can be opened from here. A failed load shows ERROR_VEHICLE, any
         * stored customer type other than retail shows RETAIL_ERROR, and only retail continues to
         * GetVehicleMakeTask.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                if (!result) {
                    Utility.showToastMessage(ChooseBatteryIdActivity.this, getResources().getString(R.string.ERROR_VEHICLE));
                    return;
                }


                if (BatterySharedPreference.getCustomerType() != Utility.CUSTOMER_TYPE_RETAIL){
                    progressDialog.dismiss();
                    Utility.showToastMessage(ChooseBatteryIdActivity.this,getString(R.string.RETAIL_ERROR));
                    return;
                }

                new GetVehicleMakeTask().execute();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Looks up the make id stored by SetVehicleIDTask and stores the make's description. A missing
     * result or an exception stores an empty make. onPostExecute continues the same way whatever
     * the outcome.
     */
    class GetVehicleMakeTask extends AsyncTask<Void, Void, Boolean> {

        public GetVehicleMakeTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            String url = JSONParser.urlBasepartner + "VehicleManufacturer/" + BatterySharedPreference.getVehicleMakeId();

            JSONParser jsonParser = new JSONParser();

            JSONObject json = null;
            boolean message = false;
            try {
                json = new JSONObject(jsonParser.getJSONString(url));
                if (json.getBoolean("isError")) {
                    Log.d("tag3" , "response error" + new Date());
                    return message;
                }
                if (json.has("result")) {
                    JSONObject jsonResultObject = json.getJSONObject("result");
                    try {
                        // A missing description leaves the previously stored make untouched and
                        // still counts as success.
                        BatterySharedPreference.setVehicleMake(jsonResultObject.getString("description"));
                    } catch (JSONException e) {
                    }
                    message = true;
                } else {
                    BatterySharedPreference.setVehicleMake("");
                    Log.d("tag5" , "response false" + new Date());
                }
            } catch (Exception e) {
                BatterySharedPreference.setVehicleMake("");
                Log.d("tag6" , "exception" + new Date());
                System.out.println("inside exception :::: " + e);
            }
            return message;
        }

        /**
         * Starts the finance check and the FCM token registration, then opens MainActivity with
         * isNeedToStart and finishes this screen. Both tasks may still be running after the
         * finish; GetVehicleValidateTask broadcasts through getApplicationContext, which stays
         * usable after this activity is gone.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                GetVehicleValidateTask getVehicleValidateTask = new GetVehicleValidateTask();
                getVehicleValidateTask.execute();
                String token = FirebaseInstanceId.getInstance().getToken();

                sendRegistrationToServer(token);

                startActivity(new Intent(ChooseBatteryIdActivity.this, MainActivity.class).putExtra("isNeedToStart", true));
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches a new access token and stores it with its absolute expiry. The expiry is now plus
     * expires_in seconds, in epoch milliseconds; for example, expires_in 3600 fetched at 10:00
     * expires at 11:00, after which GetPairVin, GetLiveDatas and GetToken refresh again.
     */
    class GetLiveDataTokenTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            JSONParser jParser = new JSONParser();
            JSONObject json = null;
            try {
                String url = JSONParser.urlAuthToken;

                json = new JSONObject(jParser.getJSONStringAuthToken(url));
                String access_token = json.getString("access_token");
                int expiresIn = json.getInt("expires_in");
                Calendar authTokenExpiry = Calendar.getInstance();//current system time
                authTokenExpiry.add(Calendar.SECOND, expiresIn);
                Date calculateExpiryDate = authTokenExpiry.getTime();
                BatterySharedPreference.setBatteryAuthToken(access_token);
                BatterySharedPreference.setBatteryAuthTokenExp(calculateExpiryDate.getTime());
                return true;
            } catch (Exception e) {
                System.out.println("inside exception :::: " + e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean message) {
            super.onPostExecute(message);
            try {
                // What resumes depends on the flags. forVehicleType runs only GetVehicleTypeTask.
                // Otherwise a non-empty vin_no reruns GetPairVinTask and setlist reruns
                // SetVehicleIDTask; these two checks are independent, so both run when both hold.
                if (message) {
                    if(forVehicleType){
                        new GetVehicleTypeTask().execute();
                    }else{
                        if (vin_no != null && vin_no.length() > 0) {
                            GetPairVinTask subTask = new GetPairVinTask();
                            subTask.execute();
                        }

                        if (setlist) {
                            SetVehicleIDTask tasks = new SetVehicleIDTask();
                            tasks.execute();
                        }
                    }
                } else {
                    // On failure the flag is cleared, so a later refresh does not resume the
                    // vehicle-type check. pairingdialog is cancelled and ERROR_TOKEN is shown,
                    // with no retry.
                    forVehicleType = false;
                    pairingdialog.cancel();
                    Utility.showToastMessage(ChooseBatteryIdActivity.this, getResources().getString(R.string.ERROR_TOKEN));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Fetches the vehicle-type list with the bearer token. An empty or null result, a failed
     * validation or any exception gives false, and onPostExecute then calls ShowDialog, which logs
     * the user out. A list that passes is stored in Utility.vehicleTypeArray.
     */
    class GetVehicleTypeTask extends AsyncTask<Void, Void, Boolean> {

        public GetVehicleTypeTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            String url = JSONParser.urlBaseSM + "VehicleType";
            System.out.println("live data  Token ::: " + (TextUtils.isEmpty(BatterySharedPreference.getBatteryAuthToken()) ? "missing" : "present"));
            JSONParser jsonParser = new JSONParser();
            JSONObject json = null;
            boolean message = false;
            try {
                json = new JSONObject(jsonParser.getJSONStringAutherization(url, BatterySharedPreference.getBatteryAuthToken()));
                System.out.println(json.toString());
                message = false;
                // Clearing forVehicleType here ends the token-refresh detour that GetToken
                // started, before the response is examined.
                forVehicleType = false;

                // Any of these conditions returns false. getJSONArray throws when result is not an
                // array, which reaches the catch and also gives false.
                if (json.isNull("result") || json.toString().equals("") || json.toString().equals("null") || json.toString().equals("NA")
                        || json.getJSONArray("result").length() <= 0)
                    return message;

                JSONArray jsonArrayResultObject = json.getJSONArray("result");
                jsonArray = jsonArrayResultObject;
                message = validateVehicleType(jsonArray);
                if (message) {
                    Utility.vehicleTypeArray = jsonArray;
                }
            } catch (Exception e) {
                System.out.println("inside exception :::: " + e);
            }
            return message;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (!result) {
                ShowDialog();
            }
        }

    }

    /**
     * Loads the driver list. It signs in by mobile number with qryType=1 and reads the allowed
     * VINs from the profile in the response. Each VIN is matched to a vehicle in
     * totaldcovehicleObjects, so only vehicles in the fleet loaded by GetVehicleDCOTask are shown;
     * for example, allowed [A, B, C] against a fleet holding A and C shows A and C.
     */
    class GetUserqurt1Task extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... params) {

            JSONObject jsonObject = null;
            String url  = JSONParser.urlBasepartner + "driver/Signin?userMobileNumber="
                    +BatterySharedPreference.getMobilenumber()+"&qryType=1";
            JSONParser jParser = new JSONParser();
            try {
                jsonObject=new JSONObject(jParser.getJSONStringSM(url));
                Log.d("pair64" , "driver list vehicle" + url + new Date());
                System.out.println(jsonObject);
                return jsonObject;
            }catch (Exception e){
                e.printStackTrace();
                progressDialog.cancel();
                System.out.println("inside exception :::: " + e);
            }
            return jsonObject;
        }
        @Override
        protected void onPostExecute(JSONObject jsonobject) {
            super.onPostExecute(jsonobject);
            List<VehicleObject> addVehicles = new ArrayList<>();

            try{
                // A null result means the request or the parse failed in doInBackground. A non-200
                // status shows the server's reason text.
                if(jsonobject==null){
                    Log.d("pair65" , "null response" + new Date());
                    progressDialog.cancel();
                    Popup.ShowErrorMessage(ChooseBatteryIdActivity.this,R.string.CONNECT_ERROR,1);
                }else if(jsonobject.getInt("status")!=200){
                    Log.d("pair66" , "backend response" + new Date());
                    progressDialog.cancel();
                    Popup.ShowErrorMessageString(ChooseBatteryIdActivity.this,jsonobject.getString("reason"),1);
                }else if(jsonobject.getInt("status")==200){
                    jsonobject.getString("status");

                    JSONArray driverVehicle = null;
                    JSONArray fetchdata= jsonobject.getJSONArray("data");
                    // When several data entries carry a profile, driverVehicle ends up holding the
                    // last one's allowedVehicles.
                    for(int m=0; m<fetchdata.length(); m++){
                        Log.d("pair67" , "looping driver response" + new Date());
                        JSONObject fetchobj = fetchdata.getJSONObject(m);
                        if(fetchobj.has("profile")){
                            if(!fetchobj.isNull("profile")){
                                JSONObject profileobj = fetchobj.getJSONObject("profile");
                                driverVehicle = profileobj.getJSONArray("allowedVehicles");
                            }else{
                                Log.d(" tag41 OwnerLogin", "Owner as DCO"+ new Date());
                            }
                        }
                    }

                    if(driverVehicle !=null) {
                        if (driverVehicle.length()>0) {
                            int totallength = driverVehicle.length();
                            Log.d("pair68" , "fill adpter" + new Date());

                            if (totaldcovehicleObjects.size() > 0) {
                                for(int i =0; i<driverVehicle.length(); i++){
                                    if(totallength == i){
                                        break;
                                    }
                                    String driver_vin = driverVehicle.getString(i);

                                    // Only the first fleet vehicle with an equal VIN is taken;
                                    // allowed VINs missing from the fleet are dropped without a
                                    // message.
                                    for(int dco=0; dco<totaldcovehicleObjects.size(); dco++){
                                        VehicleObject driverMappedVIN = totaldcovehicleObjects.get(dco);
                                        if(driverMappedVIN.getVehicleId().equals(driver_vin)){
                                            addVehicles.add(driverMappedVIN);
                                            break;
                                        }
                                    }
                                }

                            }

                            // drivervehicleObjects is replaced rather than appended to, so
                            // onItemClick positions line up with the rows just shown.
                            if(addVehicles.size()>0) {
                                if (drivervehicleObjects.size() > 0) {
                                    drivervehicleObjects.clear();
                                    drivervehicleObjects.addAll(addVehicles);
                                } else {
                                    drivervehicleObjects.addAll(addVehicles);
                                }

                                progressDialog.cancel();
                                filladpter(addVehicles,false, -1);

                            }else{
                                Utility.showToastMessage(ChooseBatteryIdActivity.this, getResources().getString(R.string.NO_VEHICLE));
                                progressDialog.cancel();
                                infotext.setVisibility(View.VISIBLE);
                                vehicle_list.setVisibility(View.GONE);
                            }
                        }else{
                            Log.d("pair69" , "no list from backend" + new Date());
                            Utility.showToastMessage(ChooseBatteryIdActivity.this, getResources().getString(R.string.NO_VEHICLE));
                            progressDialog.cancel();
                            infotext.setVisibility(View.VISIBLE);
                            vehicle_list.setVisibility(View.GONE);
                        }
                    }else{
                        Log.d("pair69" , "no list from backend" + new Date());
                        Utility.showToastMessage(ChooseBatteryIdActivity.this, getResources().getString(R.string.NO_VEHICLE));
                        progressDialog.cancel();
                        infotext.setVisibility(View.VISIBLE);
                        vehicle_list.setVisibility(View.GONE);
                    }
                }
            }catch (JSONException e) {
                progressDialog.cancel();
                e.getMessage();
            }
        }
    }

    /**
     * Looks up vin_no and classifies its customer. It returns true only when the returned vin
     * equals vin_no exactly, a customer is present, and its customerTypeId equals the stored
     * retail or fleet code; it then records customerId, the +91 phone number and customerType.
     * vin_no is stored with setVehicleId before the customer checks, so that value is kept even
     * when the lookup then returns false.
     */
    class GetPairVinTask extends AsyncTask<Void, Void, Boolean>{

        public GetPairVinTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String url = JSONParser.urlBaseSM + "Vehicle/v2/GetByVin/" + vin_no;
            Log.d("pair19" , url + " formation" + new Date());
            System.out.println("live data  Token ::: " + (TextUtils.isEmpty(BatterySharedPreference.getBatteryAuthToken()) ? "missing" : "present"));
            JSONParser jsonParser = new JSONParser();
            try {
                JSONObject json = new JSONObject(jsonParser.getJSONStringAutherization(url, BatterySharedPreference.getBatteryAuthToken()));
                Log.d("pair20" , "request sent" + new Date());
                if(json.getBoolean("isError")){
                    Log.d("pair21" , "response error" + new Date());
                    return false;
                }

                if(json.has("result")){
                    Log.d("pair22" , "response recieved" + new Date());
                    JSONObject jsonResultObject = json.getJSONObject("result");
                    // This is exact equality, whereas pairVehicle's list check used contains.
                    if(jsonResultObject.getString("vin").equals(vin_no)) {
                        BatterySharedPreference.setVehicleId(vin_no);
                        JSONObject cus_object=null;
                        if (jsonResultObject.has("customer")){
                            cus_object = jsonResultObject.getJSONObject("customer");
                            if ((cus_object != null)) {
                                customerId = cus_object.getString("customerId");
                                int customerTypeId = cus_object.getInt("customerTypeId");
                                String mobileNumber = cus_object.getString("mobileNumber");
                                // Puts the number into +91 form for Firebase phone auth.
                                phoneNumber = "+91" + mobileNumber;
                                if (BatterySharedPreference.getRetailcode().equals(String.valueOf(customerTypeId))) {
                                    customerType = Utility.CUSTOMER_TYPE_RETAIL;
                                    Log.d("pair23" , "retail customer" + new Date());
                                    return true;
                                } else if (BatterySharedPreference.
                                        getFleetcode().equals(String.valueOf(customerTypeId))) {
                                    customerType = Utility.CUSTOMER_TYPE_FLEET;
                                    Log.d("pair24" , "fleet customer" + new Date());
                                    return true;
                                } else {
                                    return false;
                                }

                            } else {
                                return false;
                            }
                        }else{
                            return false;
                        }
                    }else{
                        return false;
                    }
                }else{
                    return false;
                }
            }catch (Exception e){
                Log.d("pair26" , "expection catch" + new Date());
                System.out.println("inside exception :::: " + e);
                Log.d("pair25" , "resultfalse" + new Date());
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try{
                if(!result){
                    progressDialog.cancel();
                    pairingdialog.cancel();
                    Utility.showToastMessage(ChooseBatteryIdActivity.this, getResources().getString(R.string.INVALID_VEHICLE));
                    return;
                }

                if(customerType == -1){
                    return;
                }
                // A retail vehicle must belong to the logged-in customer code. Pairing then waits
                // for an OTP sent to the vehicle customer's number, and
                // signInWithPhoneAuthCredential sends the pair request after the code is accepted.
                if (customerType == Utility.CUSTOMER_TYPE_RETAIL) {
                    Log.d("pair27" , "retail response" + new Date());
                    String cusomerCode = BatterySharedPreference.getCustomerCode();
                    if(cusomerCode.equals(customerId )){
                        if (Utility.checkNetworkAvailability(ChooseBatteryIdActivity.this)) {
                            Log.d("pair48", "retail driver logon");
                            Log.d("pair54", "start firebase otp verification" + new Date());
                            pairingdialog.cancel();
                            progressBar.setVisibility(View.GONE);
                            startPhoneNumberVerification(phoneNumber);
                        } else {
                            Log.d("pair28" , "no internet" + new Date());
                            pairingdialog.cancel();
                            progressBar.setVisibility(View.GONE);
                            Popup.ShowErrorMessage(ChooseBatteryIdActivity.this, R.string.CONNECT_ERROR, 0);
                        }
                    } else {
                        Log.d("pair29" , "retail dco mismatch" + new Date());
                        progressBar.setVisibility(View.GONE);
                        pairingdialog.cancel();
                        Utility.showToastMessage(ChooseBatteryIdActivity.this, getResources().getString(R.string
                                .DCO_MISMATCH));
                    }
                } else if(customerType == Utility.CUSTOMER_TYPE_FLEET) {
                    Log.d("pair30" , "fleet response" + new Date());
                    System.out.println("dock id ::: " + BatterySharedPreference.getDockSerial());
                    try {
                        String customerCode = BatterySharedPreference.getCustomerCode();
                        if (customerCode.equals(customerId)) {
                            JSONObject sendjson = new JSONObject();
                            JSONObject profile = new JSONObject();
                            JSONArray array = new JSONArray();
                            array.put(BatterySharedPreference.getVehicleId());
                            profile.put("allowedVehicles", array);
                            sendjson.put("profile", profile);
                            Log.d("pair31" , "start of pair fleet vin" + new Date());
                            PairVehicleTask pairVehicleTask= new PairVehicleTask();
                            pairVehicleTask.execute(sendjson);
                        } else {
                            Log.d("pair32" , "dco mismatch for fleet" + new Date());
                            progressBar.setVisibility(View.GONE);
                            pairingdialog.cancel();
                            Utility.showToastMessage(ChooseBatteryIdActivity.this, getResources().getString(R.string
                                    .DCO_MISMATCH));
                        }
                    } catch (JSONException e) {
                        Log.d("pair33" , "JSON expection" + e + new Date());
                        progressDialog.cancel();
                        pairingdialog.cancel();
                        e.getMessage();
                    }

                }

            }catch (Exception e){
                progressDialog.cancel();
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the body from params[0] with PUT to driver/PairVehicleToDriver, with mobile number,
     * customer code and user id as query parameters. A failed request or a response that cannot be
     * parsed returns null. Success needs status 200 and reason "Success" in any case; it then
     * clears the OTP field, restores the normal layout and reloads the list for the user's role.
     */
    class PairVehicleTask extends AsyncTask<JSONObject, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            String url = JSONParser.urlBasepartner + "driver/PairVehicleToDriver?userMobileNumber="
                    + BatterySharedPreference.getMobilenumber() + "&customerId="
                    + BatterySharedPreference.getCustomerCode()+"&userId="
                    + BatterySharedPreference.getUserId();
            Log.d("pair34" , url + "driver login for otp mobile" + new Date());
            JSONParser jsonParser = new JSONParser();
            JSONObject json = null;

            try {
                String send_data = params[0].toString();
                System.out.println(send_data);
                Log.d("pair35" , "request rseent driver login" + new Date());
                json = new JSONObject(jsonParser.getJSONStringPUT(url, send_data));
                Log.d("pair36" , json + "response" + new Date());
            } catch (Exception e) {
                Log.d("pair37" , "ctach expection" + new Date());
                System.out.println("Login inside exception :::: " + e);
            }
            Log.d("pair38" , "result" + json + new Date());
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {
                progressBar.setVisibility(View.INVISIBLE);
                pairingdialog.cancel();
                // A 200 status with any other reason falls to the last branch and shows NOPAIR.
                if (json == null) {
                    Log.d("pair39" , "result null" + new Date());
                    Popup.ShowErrorMessage(ChooseBatteryIdActivity.this, R.string.CONNECT_ERROR, 0);
                    return;
                }else if (json.getInt("status") != 200) {
                    Log.d("pair40" , "result ststus error" + new Date());
                    Popup.ShowErrorMessageString(ChooseBatteryIdActivity.this, json.getString("reason"), 1);
                    return;
                } else if (json.getInt("status") == 200 && json.getString("reason").equalsIgnoreCase("Success")) {
                    Utility.showToastMessage(ChooseBatteryIdActivity.this, getResources().getString(R.string
                            .VEHICLE_PAIRED));
                    Log.d("pair41" , "paired success" + new Date());

                    // Clearing the field leaves it at length 0, so the OTP watcher does not submit
                    // again.
                    passwordEditTxt.setText("");

                    //if Owner then reload the vehicle list
                    if(BatterySharedPreference.getUserType().equalsIgnoreCase("Owner")) {
                        if (Utility.checkNetworkAvailability(ChooseBatteryIdActivity.this)) {
                            Usual_Lay.setVisibility(View.VISIBLE);
                            otp_layout.setVisibility(View.GONE);
                            toolbar.setVisibility(View.VISIBLE);
                            Log.d("pair42" , "owner call vehicle list" + new Date());
                            getvehiclelist();
                        } else {
                            Log.d("pair45" , "no internet" + new Date());
                            Popup.ShowErrorMessage(ChooseBatteryIdActivity.this, R.string.CONNECT_ERROR, 0);
                        }
                    }

                    //if Driver then reload the Driver list
                    if(BatterySharedPreference.getUserType().equalsIgnoreCase("Driver")) {
                        if (Utility.checkNetworkAvailability(ChooseBatteryIdActivity.this)) {
                            Usual_Lay.setVisibility(View.VISIBLE);
                            otp_layout.setVisibility(View.GONE);
                            toolbar.setVisibility(View.VISIBLE);
                            Log.d("pair43" , "call driver list" + new Date());
                            new GetUserqurt1Task().execute();
                        } else {
                            Log.d("pair44" , "no internet" + new Date());
                            Popup.ShowErrorMessage(ChooseBatteryIdActivity.this, R.string.CONNECT_ERROR, 0);
                        }
                    }
                } else {
                    Log.d("pair46" , "backend error" + new Date());
                    Utility.showToastMessage(ChooseBatteryIdActivity.this, getResources().getString(R.string
                            .NOPAIR));
                }
            } catch (Exception e) {
                Log.d("pair47" , "catch expection" + new Date());
                e.printStackTrace();
                Log.e("", e.getMessage());
            }
        }
    }

    /**
     * Asks the finance endpoint whether the stored VIN is financed. Status 200 stores the financed
     * flag and, when it is true, the vehicleDetail array; any other status stores not financed.
     * Either way it broadcasts notifydashboard. A null response throws at getInt and is caught, so
     * neither the flag nor the broadcast is updated.
     */
    class GetVehicleValidateTask extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... params) {
            String url = "GetValidateFinVehicle?vin=" + BatterySharedPreference.getVehicleVin() + "&source=app" + "&userId=SMAdmin";
            JSONParser jsonParser = new JSONParser();
            JSONObject json = null;
            try {
                json = new JSONObject(jsonParser.getJSONStringHashlog(url));
            } catch (Exception e) {
                System.out.println("VehicleWalletBalance inside exception :::: " + e);
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {
                System.out.println(json);
                if (json.getInt("status") == 200) {
                    BatterySharedPreference.setFinancevehicle(json.getBoolean("financed"));
                    if (json.getBoolean("financed")) {
                        Utility.setVehicleFinData(json.getJSONArray("vehicleDetail"));
                    } else
                        Utility.setVehicleFinData(null);
                } else {
                    BatterySharedPreference.setFinancevehicle(false);
                    Utility.setVehicleFinData(null);
                }
                Utility.sendBroadCastReceiver(getApplicationContext(), "notifydashboard", true);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("", e.getMessage());
            }
        }
    }

    /**
     * Registers the FCM token for the vehicle through AddDeviceToken, using the VIN, mobile number
     * and token from the object built in sendRegistrationToServer as query values. The result is
     * only logged and never retried.
     */
    class AddTokenTask extends AsyncTask<JSONObject, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            String url = null;
            try {
                String vin = params[0].getString("vehicleId");
                String token = params[0].getString("token");
                String mob = params[0].getString("mobileNumber");
                url = "AddDeviceToken?vehicleId=" + vin + "&mobileNumber=" + mob + "&source=app&token="
                        + token + "&userId=SMAdminDev";
                System.out.println(url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONParser jsonParser = new JSONParser();
            JSONObject json = null;
            try {
                json = new JSONObject(jsonParser.getJSONStringHashlog(url));
            } catch (Exception e) {
                System.out.println("GetVehicleWalletTransaction inside exception :::: " + e);
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {
                if (json == null)
                    Log.d("FCM", "Error");
                else {
                    if (json.getInt("status") != 200)
                        Log.d("FCM", "Erorr status");
                    else
                        Log.d("FCM", "Success");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("", e.getMessage());
            }
        }
    }

    /**
     * Loads every vehicle of the logged-in customer code into totaldcovehicleObjects, which the
     * driver list filters against. Errors are quiet: a null or non-200 response returns without
     * touching the UI, and a JSONException only cancels both dialogs. Each vehicle keeps its
     * master dock and slave docks 1 and 2, in that order, when they are present.
     */
    class GetVehicleDCOTask extends AsyncTask<Void, Void, JSONObject> {

        public GetVehicleDCOTask() {
        }

        @Override
        protected JSONObject doInBackground(Void... params) {

            String url = JSONParser.urlBasepartner + "Vehicle/GetByVehicleOwnerId/"
                    + BatterySharedPreference.getCustomerCode();
            Log.d("pair58" , url + "sended request" + new Date());
            JSONParser jsonParser = new JSONParser();

            JSONObject json = null;
            try {
                json = new JSONObject(jsonParser.getJSONStringSM(url));
            } catch (Exception e) {
                Log.d("pair88 eception" , "url parse or jsonparser error" + new Date());
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {

                if (json == null) {
                    Log.d("pair59" , "no response " + json + new Date());
                    return;
                }

                if (json.getInt("statusCode") != 200) {
                    Log.d("pair60" , "backendresponse" + json + json.getInt("statusCode") + new Date());
                    return;
                }

                // A missing result key throws to the catch. The clear runs only after result has
                // been read, so a failed response keeps the previous list.
                JSONArray jsonArrayResultObject = json.getJSONArray("result");
                // replace the held list instead of appending duplicates on a later fetch
                totaldcovehicleObjects.clear();
                if (jsonArrayResultObject != null && jsonArrayResultObject.length() > 0) {
                    Log.d("pair61" , "recieved response" + new Date());

                    // A JSONException on any vehicle stops the loop, and vehicles added before it
                    // stay in the list.
                    for (int a = 0; a < jsonArrayResultObject.length(); a++) {
                        Log.d("pair80" , "inside loop " + jsonArrayResultObject.length() + " size " + new Date());
                        JSONObject jsonResultObject = jsonArrayResultObject.getJSONObject(a);
                        VehicleObject vehicleObject = new VehicleObject();
                        vehicleObject.setVehicleId(jsonResultObject.getString("vin"));
                        vehicleObject.setVehicleVIN(jsonResultObject.getString("vin"));
                        vehicleObject.setVin(jsonResultObject.getString("vin"));
                        vehicleObject.setRegistrationNumber(jsonResultObject.getString("registrationNumber"));
                        vehicleObject.setMakeId(jsonResultObject.getInt("makeId"));
                        vehicleObject.setVehicleTypeId(jsonResultObject.getInt("vehicleTypeId"));
                        vehicleObject.setOdometer(jsonResultObject.getInt("odometer"));
                        vehicleObject.setVehicleCategoryId(jsonResultObject.getString("vehicleCategoryId"));
                        vehicleObject.setDockCount(jsonResultObject.getInt("dockCount"));
                        vehicleObject.setDockSerialNumber(jsonResultObject.getString("dockSerialNumber"));

                        ArrayList<MasterDockModel> MasterDockModelList = new ArrayList<>();

                        // get throws when the key is missing. A JSON null is JSONObject.NULL,
                        // whose equals(null) returns true, so that case is skipped, and so is the
                        // text "null".
                        if (!jsonResultObject.get("masterDock").equals("null") && !jsonResultObject.get("masterDock").equals(null)) {
                            JSONObject masterDock = jsonResultObject.getJSONObject("masterDock");
                            if (masterDock != null) {
                                MasterDockModel masterDockModel = new MasterDockModel();
                                masterDockModel.setId(masterDock.getInt("id"));
                                masterDockModel.setSerialNumber(masterDock.getString("serialNumber"));
                                masterDockModel.setMaster(masterDock.getBoolean("isMaster"));
                                masterDockModel.setMapped(masterDock.getBoolean("isMapped"));
                                masterDockModel.setCreatedDate(masterDock.getString("createdDate"));
                                masterDockModel.setModifiedDate(masterDock.getString("modifiedDate"));
                                masterDockModel.setCreatedBy(masterDock.getString("createdBy"));
                                masterDockModel.setModifiedBy(masterDock.getString("modifiedBy"));
                                MasterDockModelList.add(masterDockModel);
                            }
                        }

                        if (!jsonResultObject.get("slaveDock1").equals("null") && !jsonResultObject.get("slaveDock1").equals(null)) {
                            JSONObject slaveDock1 = jsonResultObject.getJSONObject("slaveDock1");
                            if (slaveDock1 != null) {
                                MasterDockModel masterDockModel = new MasterDockModel();
                                masterDockModel.setId(slaveDock1.getInt("id"));
                                masterDockModel.setSerialNumber(slaveDock1.getString("serialNumber"));
                                masterDockModel.setMaster(slaveDock1.getBoolean("isMaster"));
                                masterDockModel.setMapped(slaveDock1.getBoolean("isMapped"));
                                masterDockModel.setCreatedDate(slaveDock1.getString("createdDate"));
                                masterDockModel.setModifiedDate(slaveDock1.getString("modifiedDate"));
                                masterDockModel.setCreatedBy(slaveDock1.getString("createdBy"));
                                masterDockModel.setModifiedBy(slaveDock1.getString("modifiedBy"));
                                MasterDockModelList.add(masterDockModel);
                            }
                        }

                        if (!jsonResultObject.get("slaveDock2").equals("null") && !jsonResultObject.get("slaveDock2").equals(null)) {
                            JSONObject salveDock2= jsonResultObject.getJSONObject("slaveDock2");
                            if (salveDock2 != null) {
                                MasterDockModel masterDockModel = new MasterDockModel();
                                masterDockModel.setId(salveDock2.getInt("id"));
                                masterDockModel.setSerialNumber(salveDock2.getString("serialNumber"));
                                masterDockModel.setMaster(salveDock2.getBoolean("isMaster"));
                                masterDockModel.setMapped(salveDock2.getBoolean("isMapped"));
                                masterDockModel.setCreatedDate(salveDock2.getString("createdDate"));
                                masterDockModel.setModifiedDate(salveDock2.getString("modifiedDate"));
                                masterDockModel.setCreatedBy(salveDock2.getString("createdBy"));
                                masterDockModel.setModifiedBy(salveDock2.getString("modifiedBy"));
                                MasterDockModelList.add(masterDockModel);
                            }
                        }

                        // A vehicle without docks gets an empty list rather than null. For
                        // example, a master dock and slaveDock1 with a null slaveDock2 give a list
                        // of two.
                        if(MasterDockModelList.size()>0){
                            vehicleObject.setMasterDockModelsList(MasterDockModelList);
                        }else{
                            vehicleObject.setMasterDockModelsList(new ArrayList<>());
                        }
                        vehicleObject.setVehicleOwnerId(jsonResultObject.getString("vehicleOwnerId"));
                        vehicleObject.setDealerId(jsonResultObject.getString("dealerId"));
                        vehicleObject.setOemId(jsonResultObject.getString("oemId"));
                        if (!jsonResultObject.get("customer").equals("null") && !jsonResultObject.get("customer").equals(null)) {
                            CustomerModel customerModel = new CustomerModel();
                            JSONObject customerJSONObject = jsonResultObject.getJSONObject("customer");
                            if (customerJSONObject != null) {
                                customerModel.setCustomerId(customerJSONObject.getString("customerId"));
                                customerModel.setCustomerTypeId(customerJSONObject.getInt("customerTypeId"));
                                customerModel.setPartnerId(customerJSONObject.getString("partnerId"));
                                customerModel.setCustomerRole(customerJSONObject.getString("customerRole"));
                                customerModel.setCustomerUserType(customerJSONObject.getString("customerUserType"));
                                customerModel.setBrandName(customerJSONObject.getString("brandName"));
                                customerModel.setIsActive(customerJSONObject.getString("isActive"));
                                customerModel.setFirstName(customerJSONObject.getString("firstName"));
                                vehicleObject.setCustomerName(customerJSONObject.getString("firstName"));
                                customerModel.setMiddleName(customerJSONObject.getString("middleName"));
                                customerModel.setLastName(customerJSONObject.getString("lastName"));
                                customerModel.setMobileNumber(customerJSONObject.getString("mobileNumber"));
                                customerModel.setAlternateMobileNumber(customerJSONObject.getString("alternateMobileNumber"));
                                customerModel.setEmailAddress(customerJSONObject.getString("emailAddress"));
                                customerModel.setAddress(customerJSONObject.getString("address"));
                                customerModel.setCity(customerJSONObject.getString("city"));
                                customerModel.setState(customerJSONObject.getString("state"));
                                customerModel.setCountry(customerJSONObject.getString("country"));
                                customerModel.setPincode(customerJSONObject.getString("pincode"));
                                customerModel.setCountryCode(customerJSONObject.getString("countryCode"));
                                customerModel.setBankAccount(customerJSONObject.getString("bankAccount"));
                                customerModel.setDocuments(customerJSONObject.getJSONArray("documents"));
                                customerModel.setCreatedDate(customerJSONObject.getString("createdDate"));
                                customerModel.setModifiedDate(customerJSONObject.getString("modifiedDate"));
                                customerModel.setCreatedBy(customerJSONObject.getString("createdBy"));
                                customerModel.setModifiedBy(customerJSONObject.getString("modifiedBy"));
                                // customerTypeId is compared as text with the stored retail and
                                // fleet codes; if neither matches, the type string is empty.
                                int customerTypeId = customerJSONObject.getInt("customerTypeId");
                                if (BatterySharedPreference.getRetailcode().equals(String.valueOf(customerTypeId))) {
                                    CustomerTypeSTr = BatterySharedPreference.getRetailstr();
                                } else if (BatterySharedPreference.
                                        getFleetcode().equals(String.valueOf(customerTypeId))) {
                                    CustomerTypeSTr = BatterySharedPreference.getFleetstr();
                                } else {
                                    CustomerTypeSTr = "";
                                }
                                vehicleObject.setCustomerType(CustomerTypeSTr);
                                vehicleObject.setCustomerModel(customerModel);
                            } else {
                                vehicleObject.setCustomerModel(new CustomerModel());
                            }
                        } else {
                            vehicleObject.setCustomerModel(new CustomerModel());
                        }
                        vehicleObject.setZoneId(jsonResultObject.getString("zoneId"));
                        // createdDate and modifiedDate are read with getInt, so a non-numeric
                        // value or one outside the int range throws and ends the loop.
                        vehicleObject.setCreatedDate(jsonResultObject.getInt("createdDate"));
                        vehicleObject.setModifiedDate(jsonResultObject.getInt("modifiedDate"));
                        vehicleObject.setCreatedBy(jsonResultObject.getString("createdBy"));
                        vehicleObject.setModifiedBy(jsonResultObject.getString("modifiedBy"));
                        int vehicleTypeId = jsonResultObject.getInt("vehicleTypeId");
                        Vehicletype = Utility.getVehicleTypeString(vehicleTypeId);
                        vehicleObject.setVehicleType(Vehicletype);
                        totaldcovehicleObjects.add(vehicleObject);
                        Log.d("pair81" , "inside loop added to list " + totaldcovehicleObjects.size()+" size "
                                + new Date());
                    }

                    if (totaldcovehicleObjects.size() > 0) {
                        Log.d("initialDCOListrecieved" , " "+ totaldcovehicleObjects.size()+" "+ new Date());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.cancel();
                pairingdialog.cancel();
                String message = e.getMessage();
                Log.e("", message);
                Log.d("tag88 JsonException" , message + new Date());
            }

        }
    }

    /**
     * Loads the owner list from the same endpoint as GetVehicleDCOTask, fills dcovehicleObjects
     * and shows it. Unlike that task it keeps only the master dock and reports errors: null,
     * non-200 and JSON errors cancel both dialogs, and the first two also show a popup.
     */
    class GetVehicleTask extends AsyncTask<Void, Void, JSONObject> {

        public GetVehicleTask() {
        }

        @Override
        protected JSONObject doInBackground(Void... params) {

            String url = JSONParser.urlBasepartner + "Vehicle/GetByVehicleOwnerId/"
                    + BatterySharedPreference.getCustomerCode();
            Log.d("pair58" , url + "sended request" + new Date());
            JSONParser jsonParser = new JSONParser();

            JSONObject json = null;
            try {
                json = new JSONObject(jsonParser.getJSONStringSM(url));
            } catch (Exception e) {
                Log.d("pair88 eception" , "url parse or jsonparser error" + new Date());
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {

                if (json == null) {
                    Log.d("pair59" , "no response" + new Date());
                    progressDialog.cancel();
                    pairingdialog.cancel();
                    Popup.ShowErrorMessage(ChooseBatteryIdActivity.this, R.string.CONNECT_ERROR, 0);
                    return;
                }

                if (json.getInt("statusCode") != 200) {
                    Log.d("pair60" , "backendresponse" + new Date());
                    progressDialog.cancel();
                    pairingdialog.cancel();
                    Popup.ShowErrorMessageString(ChooseBatteryIdActivity.this, json.getString("reason"), 1);
                    return;
                }

                // A missing result key throws to the catch.
                JSONArray jsonArrayResultObject = json.getJSONArray("result");
                // dcovehicleObjects is cleared only when the new result has entries. An empty
                // result keeps the cached vehicles, and the check below then shows those.
                if (jsonArrayResultObject != null && jsonArrayResultObject.length() > 0) {
                    Log.d("pair61" , "recieved response" + new Date());
                    // replace the cached list instead of appending duplicates on reload
                    dcovehicleObjects.clear();

                    for (int a = 0; a < jsonArrayResultObject.length(); a++) {
                        Log.d("pair80" , "inside loop " + jsonArrayResultObject.length() + " size " + new Date());
                        JSONObject jsonResultObject = jsonArrayResultObject.getJSONObject(a);
                        VehicleObject vehicleObject = new VehicleObject();
                        vehicleObject.setVehicleId(jsonResultObject.getString("vin"));
                        vehicleObject.setVehicleVIN(jsonResultObject.getString("vin"));
                        vehicleObject.setVin(jsonResultObject.getString("vin"));
                        vehicleObject.setRegistrationNumber(jsonResultObject.getString("registrationNumber"));
                        vehicleObject.setMakeId(jsonResultObject.getInt("makeId"));
                        vehicleObject.setVehicleTypeId(jsonResultObject.getInt("vehicleTypeId"));
                        vehicleObject.setOdometer(jsonResultObject.getInt("odometer"));
                        vehicleObject.setVehicleCategoryId(jsonResultObject.getString("vehicleCategoryId"));
                        vehicleObject.setDockCount(jsonResultObject.getInt("dockCount"));
                        vehicleObject.setDockSerialNumber(jsonResultObject.getString("dockSerialNumber"));

                        ArrayList<MasterDockModel> MasterDockModelList = new ArrayList<>();

                        if (!jsonResultObject.get("masterDock").equals("null") && !jsonResultObject.get("masterDock").equals(null)) {
                            JSONObject masterDock = jsonResultObject.getJSONObject("masterDock");
                            if (masterDock != null) {
                                MasterDockModel masterDockModel = new MasterDockModel();
                                masterDockModel.setId(masterDock.getInt("id"));
                                masterDockModel.setSerialNumber(masterDock.getString("serialNumber"));
                                masterDockModel.setMaster(masterDock.getBoolean("isMaster"));
                                masterDockModel.setMapped(masterDock.getBoolean("isMapped"));
                                masterDockModel.setCreatedDate(masterDock.getString("createdDate"));
                                masterDockModel.setModifiedDate(masterDock.getString("modifiedDate"));
                                masterDockModel.setCreatedBy(masterDock.getString("createdBy"));
                                masterDockModel.setModifiedBy(masterDock.getString("modifiedBy"));
                                MasterDockModelList.add(masterDockModel);
                            }
                        }

                        if(MasterDockModelList.size()>0){
                            vehicleObject.setMasterDockModelsList(MasterDockModelList);
                        }else{
                            vehicleObject.setMasterDockModelsList(new ArrayList<>());
                        }
                        vehicleObject.setVehicleOwnerId(jsonResultObject.getString("vehicleOwnerId"));
                        vehicleObject.setDealerId(jsonResultObject.getString("dealerId"));
                        vehicleObject.setOemId(jsonResultObject.getString("oemId"));
                        if (!jsonResultObject.get("customer").equals("null") && !jsonResultObject.get("customer").equals(null)) {
                            CustomerModel customerModel = new CustomerModel();
                            JSONObject customerJSONObject = jsonResultObject.getJSONObject("customer");
                            if (customerJSONObject != null) {
                                customerModel.setCustomerId(customerJSONObject.getString("customerId"));
                                customerModel.setCustomerTypeId(customerJSONObject.getInt("customerTypeId"));
                                customerModel.setPartnerId(customerJSONObject.getString("partnerId"));
                                customerModel.setCustomerRole(customerJSONObject.getString("customerRole"));
                                customerModel.setCustomerUserType(customerJSONObject.getString("customerUserType"));
                                customerModel.setBrandName(customerJSONObject.getString("brandName"));
                                customerModel.setIsActive(customerJSONObject.getString("isActive"));
                                customerModel.setFirstName(customerJSONObject.getString("firstName"));
                                vehicleObject.setCustomerName(customerJSONObject.getString("firstName"));
                                customerModel.setMiddleName(customerJSONObject.getString("middleName"));
                                customerModel.setLastName(customerJSONObject.getString("lastName"));
                                customerModel.setMobileNumber(customerJSONObject.getString("mobileNumber"));
                                customerModel.setAlternateMobileNumber(customerJSONObject.getString("alternateMobileNumber"));
                                customerModel.setEmailAddress(customerJSONObject.getString("emailAddress"));
                                customerModel.setAddress(customerJSONObject.getString("address"));
                                customerModel.setCity(customerJSONObject.getString("city"));
                                customerModel.setState(customerJSONObject.getString("state"));
                                customerModel.setCountry(customerJSONObject.getString("country"));
                                customerModel.setPincode(customerJSONObject.getString("pincode"));
                                customerModel.setCountryCode(customerJSONObject.getString("countryCode"));
                                customerModel.setBankAccount(customerJSONObject.getString("bankAccount"));
                                customerModel.setDocuments(customerJSONObject.getJSONArray("documents"));
                                customerModel.setCreatedDate(customerJSONObject.getString("createdDate"));
                                customerModel.setModifiedDate(customerJSONObject.getString("modifiedDate"));
                                customerModel.setCreatedBy(customerJSONObject.getString("createdBy"));
                                customerModel.setModifiedBy(customerJSONObject.getString("modifiedBy"));
                                int customerTypeId = customerJSONObject.getInt("customerTypeId");
                                if (BatterySharedPreference.getRetailcode().equals(String.valueOf(customerTypeId))) {
                                    CustomerTypeSTr = BatterySharedPreference.getRetailstr();
                                } else if (BatterySharedPreference.
                                        getFleetcode().equals(String.valueOf(customerTypeId))) {
                                    CustomerTypeSTr = BatterySharedPreference.getFleetstr();
                                } else {
                                    CustomerTypeSTr = "";
                                }
                                vehicleObject.setCustomerType(CustomerTypeSTr);
                                vehicleObject.setCustomerModel(customerModel);
                            } else {
                                vehicleObject.setCustomerModel(new CustomerModel());
                            }
                        } else {
                            vehicleObject.setCustomerModel(new CustomerModel());
                        }
                        vehicleObject.setZoneId(jsonResultObject.getString("zoneId"));
                        vehicleObject.setCreatedDate(jsonResultObject.getInt("createdDate"));
                        vehicleObject.setModifiedDate(jsonResultObject.getInt("modifiedDate"));
                        vehicleObject.setCreatedBy(jsonResultObject.getString("createdBy"));
                        vehicleObject.setModifiedBy(jsonResultObject.getString("modifiedBy"));
                        int vehicleTypeId = jsonResultObject.getInt("vehicleTypeId");
                        Vehicletype = Utility.getVehicleTypeString(vehicleTypeId);
                        vehicleObject.setVehicleType(Vehicletype);
                        dcovehicleObjects.add(vehicleObject);
                        Log.d("pair81" , "inside loop added to list " + dcovehicleObjects.size()+" size "
                                + new Date());
                    }
                }

                // A non-empty list is shown in place of infotext. Otherwise NO_VEHICLE is shown
                // and infotext takes the list's place.
                if (dcovehicleObjects != null && dcovehicleObjects.size() > 0) {
                    progressDialog.cancel();
                    pairingdialog.cancel();
                    Log.d("pair62" , "fill adapter" + new Date());
                    filladpter(dcovehicleObjects,false,-1);

                } else {
                    progressDialog.cancel();
                    pairingdialog.cancel();
                    Log.d("pair63" , "no list size from backend" + new Date());
                    Utility.showToastMessage(ChooseBatteryIdActivity.this, getResources().getString(R.string.NO_VEHICLE));
                    infotext.setVisibility(View.VISIBLE);
                    vehicle_list.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.cancel();
                pairingdialog.cancel();
                String message = e.getMessage();
                Log.e("", message);
                Log.d("tag88 JsonException" , message + new Date());
            }

        }
    }
}
