/*
 * Signs a driver in by mobile number. The login button first checks that the number is 10
 * characters long. GetUserqurt1Task then looks the user up on the server, and GenerateOTP asks for
 * a one-time code; each task works on a background thread and handles its result on the UI thread.
 * The lookup passes its outcome to GenerateOTP through the registered flag in
 * BatterySharedPreference and the dataRes field, and GenerateOTP uses them to save the profile
 * before it opens OTPVerificationActivity. A language spinner saves the chosen language and
 * relabels the screen in place, and Firebase phone-auth callbacks, a resend button and credential
 * sign-in are set up alongside.
 */
package com.dorsavio.smartbatterydriver;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.dorsavio.smartbatterydriver.settings.BatterySharedPreference;
import com.dorsavio.smartbatterydriver.settings.JSONParser;
import com.dorsavio.smartbatterydriver.util.Popup;
import com.dorsavio.smartbatterydriver.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    EditText agentCodeEditTxt, agentPasswordEditTxt;
    ProgressBar progressBar;
    Button verifyBtn;
    Button btn_resgister;
    TextView newuser_text, or;
    List<String> agentList = new ArrayList<String>();
    List<String> agentCodeList = new ArrayList<>();
    Map<String, String> map = new HashMap<String, String>();


    String TAG = LoginActivity.class.getSimpleName();


    Button btnAuth = null;

    /**
     * Number given to startPhoneNumberVerification; resendVerificationCode sends to this same
     * number.
     */
    String phoneNumber = null;

    /**
     * Set from the input field on each login click and read on background threads by both tasks,
     * so it must be set before either task starts.
     */
    String userMobileNumber = "";

    Spinner language_spinner = null;


    /**
     * Holds the matched user record when the lookup succeeded, or an empty object for an
     * unregistered number; GenerateOTP reads it only when the registered flag is true.
     */
    JSONObject dataRes = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Utility.setStatusBarColor(this);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LoginActivity.this.setContentView(R.layout.login_activity);

        initViews();


    }

    private void initViews() {


        language_spinner = (Spinner) findViewById(R.id.language_spinner);


        ArrayAdapter<CharSequence> dataAdapter = ArrayAdapter.createFromResource(this, R.array.LANG_ARRAY, android.R.layout.simple_spinner_item);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        language_spinner.setAdapter(dataAdapter);
        // The saved language is a string holding a spinner position, so each value written in the
        // listener below must match that language's position in LANG_ARRAY. For example, choosing
        // Hindi saves "2", which selects position 2 on the next start; a non-numeric saved value
        // would make parseInt throw.
        language_spinner.setSelection(Integer.parseInt(BatterySharedPreference.getAppLanguage()));

        // Spinner selections are delivered after layout, by which point the views assigned further
        // down in initViews exist. The listener also fires for the initial selection, so the
        // labels start out in the saved language.
        language_spinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String language = parent.getItemAtPosition(position).toString();

                        // Maps the displayed language name to a locale code; any name not listed
                        // falls back to English and saves "0".
                        switch (language) {
                            case "English":
                                language = "en";
                                BatterySharedPreference.setAppLanguage("0");
                                break;
                            case "Hindi":
                                language = "hi";
                                BatterySharedPreference.setAppLanguage("2");
                                break;
                            case "Telugu":
                                language = "te";
                                BatterySharedPreference.setAppLanguage("3");
                                break;
                            case "Tamil":
                                language = "ta";
                                BatterySharedPreference.setAppLanguage("4");
                                break;
                            case "Kannada":
                                language = "kn";
                                BatterySharedPreference.setAppLanguage("1");
                                break;
                            case "Malayalam":
                                language = "ml";
                                BatterySharedPreference.setAppLanguage("5");
                                break;
                            default:
                                language = "en";
                                BatterySharedPreference.setAppLanguage("0");
                                break;
                        }

                        Utility.setLocale(LoginActivity.this, language);


        /*Creating an Configuration object */
                        Configuration config = getResources().getConfiguration();
                        config.locale = new Locale(language);
                        /*updating locale */
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        // A separate Resources object built with the new locale, so the strings
                        // below come out in the chosen language at once without recreating the
                        // activity.
                        Resources resources = new Resources(getAssets(), metrics, config);

                        String ENTER_MOBILE = resources.getString(R.string.ENTER_MOBILE);
                        String LOGIN = resources.getString(R.string.LOGIN);
                        String NEW_USER = resources.getString(R.string.NEW_USER);
                        String OR = resources.getString(R.string.OR);



                        System.out.println(ENTER_MOBILE + LOGIN + NEW_USER + OR );

                        // Only these four views are relabelled here; other text keeps the language
                        // it was inflated with.
                        agentCodeEditTxt.setHint(ENTER_MOBILE);
                        verifyBtn.setText(LOGIN);
                        btn_resgister.setText(NEW_USER);
                        or.setText(OR);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        agentCodeEditTxt = findViewById(R.id.agent_code);
        agentPasswordEditTxt = findViewById(R.id.agent_password);
        newuser_text = findViewById(R.id.newuser_text);
        or = findViewById(R.id.or);

        btn_resgister = findViewById(R.id.create_user);

        getIntent();


        agentPasswordEditTxt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // This method is called to notify you that, within s, the count characters beginning at start have just replaced old text that had length before.
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                //when six digits are entered, hide the keyboard
                if (!s.toString().isEmpty() && s.toString().length() == 6) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(agentPasswordEditTxt.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);


                }


            }
        });


        verifyBtn = findViewById(R.id.verify);

        btnAuth = (Button) findViewById(R.id.resend);

        btnAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is stored in onCodeSent, which is also where this button is made
                // visible.
                resendVerificationCode(mResendToken);

            }
        });


        // Registration replaces this screen: finish() keeps the login activity off the back stack.
        btn_resgister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(LoginActivity.this, PrivacyActivity.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // if already in stack this activity will clear all above

                startActivity(intent);
                finish();
            }
        });

        map.put("sm080100", "Zip");
        map.put("sm080200", "NH10");
        map.put("sm080300", "Eiffel");
        map.put("sm080400", "Gin");


        verifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


/*looking up the user by mobile number*/

                userMobileNumber = agentCodeEditTxt.getText().toString();

                // An empty field asks the user for a number; any length other than 10 characters,
                // such as 5 digits, is reported as invalid.
                if (userMobileNumber.equals(null) || userMobileNumber.equals("") || userMobileNumber.length() == 0) {
                    Utility.showToastMessage(LoginActivity.this, getResources().getString(R.string.PLZ_ENTER_MOBILE));
                    agentCodeEditTxt.requestFocus();

                } else if (userMobileNumber.length() != 10) {
                    Utility.showToastMessage(LoginActivity.this, getResources().getString(R.string.INVALID_MOBILE));
                    agentCodeEditTxt.requestFocus();

                } else {
                    // Hidden again in the lookup task's onPostExecute, whatever the result.
                    progressBar.setVisibility(View.VISIBLE);

                    GetUserqurt1Task getUserqurt1Task = new GetUserqurt1Task();

                    // Starts the chain: the lookup runs first, and its onPostExecute starts the
                    // OTP request.
                    getUserqurt1Task.execute();


                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                    // Any view's token from this window is enough to hide the keyboard.
                    imm.hideSoftInputFromWindow(agentPasswordEditTxt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                }


            }
        });


        // Needed by signInWithPhoneAuthCredential.
        mAuth = FirebaseAuth.getInstance();


        // Passed to every verifyPhoneNumber call, so these callbacks must exist before
        // startPhoneNumberVerification or resendVerificationCode runs.
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {


                // Shows the automatically read code in the code field before signing in; Firebase
                // can leave the SMS code null when verification finished without an SMS.
                agentPasswordEditTxt.setText(credential.getSmsCode());

                Log.d(TAG, "onVerificationCompleted:" + credential);

                mVerificationInProgress = false;
                signInWithPhoneAuthCredential(credential);

                btnAuth.setVisibility(View.GONE);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                Log.w(TAG, "onVerificationFailed " + e.getMessage());

                // Clearing the flag on both completion and failure ends the in-progress state set
                // by startPhoneNumberVerification.
                mVerificationInProgress = false;

                // The two known causes get their own message, and the generic message below
                // follows in every case.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                    Popup.ShowErrorMessageString(LoginActivity.this, "Invalid Phone Number ", Toast.LENGTH_LONG);
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    // The SMS quota for the project has been exceeded
                    Popup.ShowErrorMessageString(LoginActivity.this, "Quota exceeded ", Toast.LENGTH_LONG);
                }
                // Show a message and update the UI
                Popup.ShowErrorMessageString(LoginActivity.this, "onVerificationFailed ", Toast.LENGTH_LONG);


                // The login button is shown again so the user can retry.
                verifyBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {

                // showing the button and text box when the otp sent and triggers the button status
                Log.d(TAG, "onCodeSent:" + verificationId);

                mResendToken = token;                    // Save verification ID and resending token so we can use them later

                mVerificationId = verificationId;


                // Switches the screen to code entry. The number field is INVISIBLE, so it keeps
                // its space, while the login and register controls are GONE.
                verifyBtn.setVisibility(View.GONE);
                btnAuth.setVisibility(View.VISIBLE);
                btn_resgister.setVisibility(View.GONE);
                newuser_text.setVisibility(View.GONE);
                agentCodeEditTxt.setVisibility(View.INVISIBLE);
                agentPasswordEditTxt.setVisibility(View.VISIBLE);
            }


        };


    }

    /**
     * Same target and flag as the register button's listener, but this activity is not finished,
     * so it stays under the privacy screen.
     */
    public void registerClick(View view) {

        Intent intent = new Intent(LoginActivity.this, PrivacyActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // if already in stack this activity will clear all above

        startActivity(intent);
    }

    // OTP & Verification Code

    private String mVerificationId;

    private FirebaseAuth mAuth;

    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    /**
     * Set in onCodeSent and handed back to verifyPhoneNumber to force the SMS to be sent again.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;


    /**
     * True from startPhoneNumberVerification until a verification callback completes or fails.
     */
    private boolean mVerificationInProgress = false;


    private void verifyVerificationCode(String code) {
        //creating the credential

        try {
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, code);

            //signing the user
            signInWithPhoneAuthCredential(credential);

        } catch (Exception e) {
            Popup.ShowErrorMessageString(LoginActivity.this, "Verification Code is wrong ", Toast.LENGTH_LONG);

        }
    }


    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        // The listener is bound to this activity, so Play services removes it when the activity
        // stops and a later result is not delivered here.
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success

                            Log.d(TAG, "signInWithCredential:success");

                            task.getResult().getUser();

                        } else {
                            // Sign in failed

                            Log.w(TAG, "signInWithCredential:failure" + task.getException());

                            // Any other sign-in failure is only logged.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                // The verification code entered was invalid

                                Popup.ShowErrorMessageString(LoginActivity.this, "Invalid code ", Toast.LENGTH_LONG);

                            }
                        }
                    }
                });

    }


    private void startPhoneNumberVerification(String phoneNumber) {

        // Requests a code with a 60-second auto-retrieval timeout; the outcome arrives through
        // mCallbacks.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,            // Phone number to verify
                60,                    // Timeout duration
                TimeUnit.SECONDS,    // Unit of timeout
                LoginActivity.this,             // Activity (for callback binding)
                mCallbacks);          // OnVerificationStateChangedCallbacks

        // Stored so that resendVerificationCode sends to the same number.
        this.phoneNumber = phoneNumber;
        mVerificationInProgress = true;
    }

    /**
     * Sends to the phoneNumber field, the number startPhoneNumberVerification was given, using
     * the token from the latest onCodeSent.
     */
    private void resendVerificationCode(PhoneAuthProvider.ForceResendingToken token) {
        // Same request as the first one, with the token added so a fresh SMS is sent.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,        // Phone number to verify
                60,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                LoginActivity.this,        // Activity (for callback binding)
                mCallbacks,         // OnVerificationStateChangedCallbacks
                token);

    }


    private boolean validatePhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {

            Popup.ShowErrorMessageString(LoginActivity.this, "Invalid Phone Number ", Toast.LENGTH_LONG);
            return false;
        }

        return true;
    }


    /**
     * Looks up the entered number on the server on a background thread, then decides on the UI
     * thread whether to request an OTP.
     */
    class GetUserqurt1Task extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... voids) {
            JSONObject jsonObject = new JSONObject();

            // qryType is fixed at 1; the number has already passed the 10-character check in the
            // click handler.
            String ROUTE = JSONParser.urlBasepartner + "driver/Signin?userMobileNumber=" + userMobileNumber + "&qryType=" + "1";

            try {


                JSONParser jsonParser = new JSONParser();

                String jsonString = jsonParser.getJSONStringSM(ROUTE);


                // A reply that does not parse goes to the catch and leaves the empty object
                // created above.
                jsonObject = new JSONObject(jsonString);

                System.out.println(jsonObject);

            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("inside exception :::: " + e);
            }


            // On any failure this returns an empty object, not null. The status lookup in
            // onPostExecute then throws, and the connection error is shown.
            return jsonObject;
        }


        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);

            try {
                // Hidden first so the progress bar clears even when the reply is unusable and the
                // catch runs.
                progressBar.setVisibility(View.INVISIBLE);

                // This throws JSONException when "status" is absent, which skips every branch
                // below for the connection error in the catch.
                jsonObject.getString("status");

                if (jsonObject != null) {
                    // getInt also accepts a numeric string such as "200"; any other code goes on
                    // to the reason check.
                    if (jsonObject.getInt("status") != 200) {
                        // Matched case-insensitively, so "user not found" also counts. An
                        // unregistered number still gets an OTP, with an empty dataRes.
                        if (jsonObject.getString("reason").equalsIgnoreCase("User Not Found")) {

                            Popup.ShowErrorMessageString(LoginActivity.this, getString(R.string.USER_NOT_REG), Toast.LENGTH_LONG);
                            // This flag, not dataRes, decides which branch GenerateOTP takes, so
                            // it must be written before that task starts.
                            BatterySharedPreference.setDriverRegistered(false);
                            dataRes = new JSONObject();
                            GenerateOTP generateOTP = new GenerateOTP();
                            generateOTP.execute();

                        } else {
                            // Any other failure shows the server's reason and stops here, with no
                            // OTP requested.
                            Popup.ShowErrorMessageString(LoginActivity.this, jsonObject.getString("reason"), Toast.LENGTH_LONG);

                        }
                    } else {

                        BatterySharedPreference.setDriverRegistered(true);

                        Utility.GetLiveDatas();

                        // Only the first record is kept; a missing or empty data array throws
                        // JSONException and shows the connection error instead of requesting an
                        // OTP.
                        dataRes = jsonObject.getJSONArray("data").getJSONObject(0);

                        GenerateOTP generateOTP = new GenerateOTP();
                        generateOTP.execute();
                    }
                } else {
                    Popup.ShowErrorMessage(LoginActivity.this, R.string.CONNECT_ERROR, Toast.LENGTH_LONG);

                }


            } catch (JSONException e) {
                Popup.ShowErrorMessage(LoginActivity.this, R.string.CONNECT_ERROR, Toast.LENGTH_LONG);
            }


        }
    }


    /**
     * Requests an OTP for userMobileNumber; on success it saves the user's details to preferences
     * and opens the code screen.
     */
    class GenerateOTP extends AsyncTask<Void, Void, String> {

        String jsonString = null;

        @Override
        protected String doInBackground(Void... voids) {
            JSONParser jsonParser = new JSONParser();

            try {
                // Any exception becomes null, which onPostExecute shows as a connection error.
                jsonString = jsonParser.GenerateOTPAPI(userMobileNumber);

            } catch (Exception e) {
                System.out.println("Login inside exception :::: " + e);
                jsonString = null;


            }


            return jsonString;
        }

        @Override
        protected void onPostExecute(String msg) {
            super.onPostExecute(msg);
            try {


                if (msg == null) {

                    Popup.ShowErrorMessage(LoginActivity.this, R.string.CONNECT_ERROR, Toast.LENGTH_SHORT);


                } else {

                    String status = "";
                    String reason = "";


                    // response format: status|txnStatus|reason[|reason]
                    String[] msgSplit = msg.split("\\|");

                    // Fewer than three parts leave status empty, so the reply counts as a failure
                    // with an empty reason. For "fail|0|Limit" the reason is "Limit"; when a
                    // fourth part exists, as in "success|1|ok|Sent", the fourth part is used.
                    if (msgSplit.length >= 3) {
                        status = msgSplit[0].trim();
                        msgSplit[1].trim();

                        reason = msgSplit[2].trim();

                        if (msgSplit.length > 3) {
                            reason = msgSplit[3].trim();

                        }
                    }


                    // Exact, case-sensitive match on the first part of the reply.
                    if (status.equals("success")) {

                        if (BatterySharedPreference.getDriverRegistered()) {

                            // Any missing key below throws JSONException; the catch at the end
                            // logs it and the code screen is not opened.
                            JSONObject data = dataRes;

                            BatterySharedPreference.setUsername(data.getString("userName"));
                            BatterySharedPreference.setMobilenumber(data.getString("userMobileNumber"));
                            BatterySharedPreference.setUserId(data.getString("userId"));
                            BatterySharedPreference.setUserType(data.getString("userType"));
                            BatterySharedPreference.setCustomerCode(data.getString("customerId"));

                            boolean statusemployeeactive = data.getBoolean("isActive");

                            //Share surveyenabled status
                            statusemployeeactive = data.getBoolean("surveyEnabled");
                            BatterySharedPreference.setSuryveyenabled(statusemployeeactive);

                            if (data.has("profile")) {
                                if (!data.isNull("profile")) {
                                    JSONObject profileObject = data.getJSONObject("profile");
                                    JSONArray allowedVehicles = profileObject.getJSONArray("allowedVehicles");
                                } else {
                                    Log.d("OwnerLogin", "Owner as DCO");
                                }
                            }

                            // The entered number is saved as the admin number on both branches.
                            BatterySharedPreference.setAdminmobilenumber(userMobileNumber);

                        } else {
                            // An unregistered driver has no record, so the name and customer code
                            // are cleared and the entered number is saved as the mobile number.
                            BatterySharedPreference.setUsername("");

                            BatterySharedPreference.setAdminmobilenumber(userMobileNumber);

                            BatterySharedPreference.setMobilenumber(userMobileNumber);
                            BatterySharedPreference.setCustomerCode("");
                        }


                        Intent loginintent = new Intent(LoginActivity.this, OTPVerificationActivity.class);


                        // The extras are read back from the preferences just written, so both
                        // branches supply the same keys; userCode is not set in this method and
                        // keeps whatever was stored before.
                        loginintent.putExtra("mobilenumber", BatterySharedPreference.getMobilenumber());
                        loginintent.putExtra("userName", BatterySharedPreference.getUsername());
                        loginintent.putExtra("companyId", BatterySharedPreference.getCustomerCode());
                        loginintent.putExtra("userCode", BatterySharedPreference.getUserCode());


                        loginintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // if already in stack this activity will clear all above
                        loginintent.putExtra("adminOtp", false);

                        startActivity(loginintent);


                        // Finishing removes the login screen, so pressing back on the code screen
                        // does not return here.
                        finish();


                    } else {

                        Popup.ShowErrorMessageString(LoginActivity.this, reason, Toast.LENGTH_SHORT);

                    }
                }


            } catch (Exception e) {
                // Errors are only logged here, so a failed parse shows the user nothing.
                e.printStackTrace();
                Log.e("", e.getMessage());
            }


        }
    }


}
