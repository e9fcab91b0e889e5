/*
 * Verifies a four-digit one-time code for a driver and, when the launching intent asks for it, a
 * second code sent to an admin number. Typing four characters into either code field starts
 * verifyOTP, which sends otpCodeNum together with the driver's mobilenumber. On success the next
 * step depends on shared flags: adminOTP swaps to the admin field, points otpMobileNumber at the
 * admin number and runs GenerateOTP; callAsyn posts a new driver record through AddUserTask;
 * otherwise the user is marked logged in and moved on, with survey questions fetched first for
 * registered drivers. The resend button is revealed one minute after each send timer is posted.
 */
package com.dorsavio.smartbatterydriver;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsavio.smartbatterydriver.settings.BatterySharedPreference;
import com.dorsavio.smartbatterydriver.settings.JSONParser;
import com.dorsavio.smartbatterydriver.util.Popup;
import com.dorsavio.smartbatterydriver.util.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Purpose: This java file is used to verify the OTP for driver Login and also for generating OTP from authorization otp code for company user
 */
public class OTPVerificationActivity extends Activity {

	EditText otpCode,adminotpCode;
	/**
	 * The last four-character code typed into either field, read by verifyOTP on its background
	 * thread.
	 */
	String otpCodeNum;
	ProgressBar progressBar;
	Button btnAuth;
	TextView otpHint,info;
	String mobilenumber;
	String adminmobilenum;
	/**
	 * Number that GenerateOTP sends to: set to the driver number in onCreate and switched to
	 * adminmobilenum once the driver code is accepted.
	 */
	String otpMobileNumber;
	/**
	 * True while an accepted driver code must still be followed by an admin code; read from the
	 * adminOtp extra and cleared after the driver code passes.
	 */
	boolean adminOTP = false;
	boolean isfromadmin = false;
	String partnercode;
	String companyId;
	/**
	 * When true, an accepted code registers the driver through AddUserTask instead of logging in.
	 */
	boolean callAsyn;
	String userCode;
	String userName;
	
	String TAG = OTPVerificationActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utility.setStatusBarColor(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_otpverification);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		otpCode =  findViewById(R.id.otp_code);
		otpHint =  findViewById(R.id.otpHint);
		info = findViewById(R.id.info);

		btnAuth = findViewById(R.id.resend_otp);
		otpHint.setText(getResources().getString(R.string.OTP_MOBILE));
		Utility.GetLiveDatas();
		otpCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Acts only when the text is exactly four characters, so earlier digits do
				// nothing; editing back to four characters starts another verification.
				if(!s.toString().equals("") && s.toString().length() == 4){

					otpCodeNum = s.toString();
					// call AsynTask to perform network operation on separate thread
					new verifyOTP().execute();
					// The keyboard is hidden once the code has been submitted.
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(otpCode.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s)
			{


			}

		});
		adminotpCode =  findViewById(R.id._admin_otp_code);
		adminotpCode.addTextChangedListener(new TextWatcher() {

							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								// Same four-character trigger as the driver field, and
								// verification still passes mobilenumber.
								if(!s.toString().equals("") && s.toString().length() == 4){
									if(isfromadmin)
									{
										adminOTP = false;
									}
									otpCodeNum = s.toString();
									// call AsynTask to perform network operation on separate thread
									new verifyOTP().execute();
									InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
									inputMethodManager.hideSoftInputFromWindow(adminotpCode.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
								}
							}

							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {

							}

							@Override
							public void afterTextChanged(Editable s)
							{


							}

						});

		// The watchers react only to later typing, so reading the extras after attaching them
		// changes nothing.
		adminOTP = getIntent().getBooleanExtra("adminOtp",false);
		mobilenumber = getIntent().getStringExtra("mobilenumber");
		// Without the admin stage adminmobilenum stays null.
		if(adminOTP)
			adminmobilenum = getIntent().getStringExtra("adminmobilenum");
		boolean showInfo = getIntent().getBooleanExtra("show",false);
		callAsyn = getIntent().getBooleanExtra("callAsyn",false);
		if(showInfo == true){
			info.setVisibility(View.VISIBLE);
			info.setText(getResources().getString(R.string.USER_AUTHORIZE));
		}
		 userName = getIntent().getStringExtra("userName");
		 companyId = getIntent().getStringExtra("companyId");
		 partnercode = getIntent().getStringExtra("partnercode");
		 userCode = getIntent().getStringExtra("userCode");
		// With no mobile number, no timer is posted to reveal the resend button.
		if(mobilenumber!=null) {
			otpMobileNumber = mobilenumber;
			postdelay();
		}
		//handle click OTP button event
		btnAuth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hiding the button stops repeated taps; it reappears when a pending postdelay
				// timer fires, including the one started by a successful resend.
				btnAuth.setVisibility(View.GONE);
				new GenerateOTP().execute();
			}
		});



	}

	// shows the resend button after one minute
	public void postdelay()
	{
		// The Handler is created on the UI thread, so run may touch the button; 60000 ms is one
		// minute, and each call posts its own timer without cancelling earlier ones.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			public void run() {
				btnAuth.setVisibility(View.VISIBLE);
			}
		}, 60000);
	}

	//class to verify the entered OTP by user
	class verifyOTP extends AsyncTask<Void, Void, String> {



		@Override
		protected String doInBackground(Void... params) {
			String objJSON = null;

			JSONParser mSmartBatteryAPI = new JSONParser();

			try {
				// Any exception leaves objJSON null, which onPostExecute reports as a connection
				// error.
				objJSON = mSmartBatteryAPI.VerifyOTPAPI(otpCodeNum,mobilenumber);

			} catch (Exception e) {
				System.out.println("Login inside exception :::: " + e);

			}

			return objJSON;
		}

		// processes the pipe separated response from the server
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);


			try {

				if (result != null) {

					String message = "";
					// Example: "success|x|en|Verified" gives tag "success" and message "Verified".
					// With exactly three tokens the message is tokens[2]. With fewer than three
					// the tag stays empty, so the error branch shows an empty message.
					String[] tokens = result.split("\\|");
					String messageTag = "";
					if (tokens.length >= 3) {
						messageTag = tokens[0].trim();
						message = tokens[2].trim();
						if (tokens.length > 3) {
							message = tokens[3].trim();
						}
					}
					if (messageTag.equals("success")) {

						if(adminOTP){
							otpCode.setText("");
							otpCode.setVisibility(View.GONE);
							adminotpCode.setVisibility(View.VISIBLE);
							adminotpCode.setText("");
							// Set before GenerateOTP starts so its background call reads the admin
							// number; clearing adminOTP sends the next accepted code down the else
							// path.
							otpMobileNumber = adminmobilenum;
							adminOTP = false;
							new GenerateOTP().execute();
						}
						else {
							if(callAsyn)
							{
								try {
									progressBar.setVisibility(View.VISIBLE);

									// Registration payload with a fixed country code of 91, empty
									// email and profile, and partnercode as customerId.
									JSONObject jsonobj = new JSONObject();
									jsonobj.put("userType", "Driver");
									jsonobj.put("userName", userName);
									jsonobj.put("userEmail", "");
									jsonobj.put("userMobileNumber", mobilenumber);
									jsonobj.put("countryCode", "91");
									jsonobj.put("userRole", "user");
									jsonobj.put("isActive", true);
									jsonobj.put("profile", "");
									jsonobj.put("customerId",partnercode);
									jsonobj.put("createdBy", userName);
									jsonobj.put("modifiedBy", userName);

									new AddUserTask().execute(jsonobj);

								} catch (JSONException ex) {

									ex.getMessage() ;
									progressBar.setVisibility(View.GONE);
								}

								// Returning skips the login steps below; AddUserTask moves the
								// user to LoginActivity on success.
								return;
							}
							otpCode.setText("");
							// set log in status to 'true'
							BatterySharedPreference.setLoginStatus(true);

							// GetSurveyTask starts just before finish, so it may complete after
							// this screen has closed; its result goes only to shared preferences
							// and Utility.
							if(BatterySharedPreference.getDriverRegistered()) {
								// call AsynTask to perform network operation on separate thread
								new GetSurveyTask().execute();
								Intent in = new Intent(OTPVerificationActivity.this,ChooseBatteryIdActivity.class);
								startActivity(in);
								finish();
							}
							else
							{
								startActivity(new Intent(OTPVerificationActivity.this, URVehicleScanActivity.class));
								finish();
							}

						}
					} else {
						// message is the field picked by the token parse above.
						Popup.ShowErrorMessageString(OTPVerificationActivity.this,message,Toast.LENGTH_SHORT);

					}

				} else {
					Popup.ShowErrorMessage(OTPVerificationActivity.this, R.string.CONNECT_ERROR, Toast.LENGTH_SHORT);
				}

			} catch (Exception e) {
				e.printStackTrace();
				Log.e("", e.getMessage());
			}

		}

	}

	//class to send a new OTP to otpMobileNumber
	class GenerateOTP extends AsyncTask<Void, Void, String> {



		@Override
		protected String doInBackground(Void... params) {

			String objJSON = null;

			JSONParser mSmartBatteryAPI = new JSONParser();

			try {
				// Sends to otpMobileNumber, which is the driver number at first and the admin
				// number after the first stage.
				objJSON = mSmartBatteryAPI.GenerateOTPAPI(otpMobileNumber);

			} catch (Exception e) {
				System.out.println("Login inside exception :::: " + e);

			}

			return objJSON;
		}

		// processes the pipe separated response from the server
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {

				if (result != null) {

					String status = "";
					String data = "";
					String languageCode = "";
					String reason = "";
					String[] tokens = result.split("\\|");

					// At least four tokens are needed. For example, "failed|-|en|Invalid number"
					// shows "Invalid number", while a shorter reply leaves status empty and shows
					// an empty reason.
					if (tokens.length > 3) {
						status = tokens[0];
						data = tokens[1];
						languageCode = tokens[2];
						reason = tokens[3];
					}

					if (status.equals("success")) {

						Popup.ShowErrorMessageString(OTPVerificationActivity.this, getResources().getString(R.string.OTP_SENT), Toast.LENGTH_SHORT);
						// Starts a fresh one-minute timer so the button hidden by the tap comes
						// back.
						postdelay();
					} else {
						Popup.ShowErrorMessageString(OTPVerificationActivity.this, reason, Toast.LENGTH_SHORT);
					}


				} else {
					Popup.ShowErrorMessage(OTPVerificationActivity.this, R.string.CONNECT_ERROR, Toast.LENGTH_SHORT);
				}

			} catch (Exception e) {
				e.printStackTrace();
				Log.e("", e.getMessage());
			}

		}

	}


	class GetSurveyTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			// On a failed request or parse the empty object is returned instead of null.
			JSONObject jObj = new JSONObject();

			// GET request with the fixed userId SMAdmin.
			String url = JSONParser.urlBaseHashlog+"GetSurveyQuestionList?userId=SMAdmin";

			JSONParser mSmartBatteryAPI = new JSONParser();
			try {
				String resp = mSmartBatteryAPI.getJSONStringSM(url);
				jObj = new JSONObject(resp);

				System.out.println(jObj);

			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("inside exception :::: " + e);
			}

			return jObj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {

				progressBar.setVisibility(View.INVISIBLE);
				// For the empty object this lookup throws a JSONException, which the catch below
				// absorbs, so nothing is stored.
				String status =	result.getString("status");

				if(result != null){

					// The status is read again as an int and must equal 200.
					if(result.getInt("status") != 200){

						Popup.ShowErrorMessageString(OTPVerificationActivity.this, result.getString("reason"),Toast.LENGTH_LONG);

					}else {

						JSONArray questionDetail = result.getJSONArray("results");

						// Only a non-empty list is saved, both as a string in preferences and in
						// Utility.
						if(questionDetail != null && questionDetail.length() > 0 ){

							BatterySharedPreference.setQuestionDetail(questionDetail
									.toString());
							Utility.setSurveyQns(questionDetail);


						}

					}

				}

				} catch(JSONException ex){

					ex.getMessage() ;

				}

		}
	}

	class AddUserTask extends AsyncTask<JSONObject, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			JSONObject jObj = null ;
			// POSTs the payload's JSON text to the CustomerUser endpoint; any failure returns
			// null.
			String url = JSONParser.urlBasepartner+"CustomerUser";


			JSONParser mSmartBatteryAPI = new JSONParser();

			try {
				String userDetails = params[0].toString();
				System.out.println(userDetails);


				String res = mSmartBatteryAPI.getJSONStringPOST(url,userDetails);
				jObj = new JSONObject(res);

			}

			catch (Exception e)	{
				System.out.println("Login inside exception :::: " + e);

			}

			return jObj ;
		}

		// on success the driver is sent back to the login screen
		@Override
		protected void onPostExecute(JSONObject result)	{
			super.onPostExecute(result);

			try {

				progressBar.setVisibility(View.INVISIBLE);

				if (result == null) {

					Utility.showToastMessage(OTPVerificationActivity.this, "Unable to Register Driver");



				} else {
					// An error is shown only when isError is true and statusCode is not 200; a
					// missing key throws, which the catch logs.
					if (result.getBoolean("isError") && result.getInt("statusCode") != 200) {

						Popup.ShowErrorMessageString(OTPVerificationActivity.this, result.getString("reason"), Toast.LENGTH_LONG);

					} else {

						// Every other reply counts as success and returns the driver to
						// LoginActivity.
						adminotpCode.setText("");
						Utility.showToastMessage(OTPVerificationActivity.this, "Driver Registered Successfully Please Login...");
						startActivity(new Intent(OTPVerificationActivity.this, LoginActivity.class));
						finish();

					}

				}

			}

			catch (Exception e)	{
				e.printStackTrace();
				Log.e("", e.getMessage());
			}




		}

	}

}
