/*
 * Registers an agent in two steps: executeValidation checks the three text fields and, if they
 * pass, starts GetUserqurt2Task, which calls the partner sign-in endpoint off the main thread. The
 * entered values travel through the activity fields mobno, agentname and customercode. The task
 * reads them both when it builds the URL and when it builds the next screen's intent. On a 200
 * status the task opens OTPVerificationActivity with those values and the returned admin user,
 * then finishes this activity. Any other outcome leaves the user on this screen with a message.
 */
package com.dorsavio.smartbatterydriver;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dorsavio.smartbatterydriver.settings.JSONParser;
import com.dorsavio.smartbatterydriver.util.Popup;
import com.dorsavio.smartbatterydriver.util.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegister extends Activity {

    EditText mobile_number, partner_code, agent_name;
    /**
     * These hold the text captured on the latest tap, and both the background task and its result
     * handler read them, so they match what was entered when verify was last pressed.
     * adminmobilenumber is set only from a successful response.
     */
    String mobno, customercode, adminmobilenumber, agentname;
    Button verify;
    boolean isvalid = false;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.setStatusBarColor(UserRegister.this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_register);

        progressBar = findViewById(R.id.progressBar);
        mobile_number = findViewById(R.id.mobile_number);
        partner_code = findViewById(R.id.partner_code);
        agent_name = findViewById(R.id.agent_name);

        verify = findViewById(R.id.verify);
        verify.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                executeValidation();
            }
        });

    }

    /**
     * The checks run in a fixed order and stop at the first failure, each showing a toast and
     * focusing the field to fix. When all three fields are empty, one combined message replaces
     * the agent-name one. Otherwise the first empty field wins, in the order agent name, partner
     * code, mobile.
     */
    public void executeValidation() {
        try {
            agentname = agent_name.getText().toString();
            customercode = partner_code.getText().toString();
            mobno = mobile_number.getText().toString();

            if ((agentname == null || agentname.equals("")) && (customercode == null || customercode.equals("")) && (mobno == null || mobno.equals(""))) {
                Popup.ShowErrorMessageString(this, getResources().getString(R.string.ENTER_DETAIL), Toast.LENGTH_LONG);
                agent_name.requestFocus();
                return;
            }
            if (agentname.equals("") || agentname == null) {
                Popup.ShowErrorMessageString(this, getResources().getString(R.string.ENTER_AGENT), Toast.LENGTH_LONG);
                agent_name.requestFocus();
                return;
            } else if (customercode.equals("") || customercode == null) {
                Popup.ShowErrorMessageString(this, getResources().getString(R.string.ENTER_CUSTOMER), Toast.LENGTH_LONG);
                partner_code.requestFocus();
                return;

            } else if (mobno.equals("") || mobno == null) {
                Popup.ShowErrorMessageString(this, getResources().getString(R.string.ENTER_MOBILE), Toast.LENGTH_LONG);
                mobile_number.requestFocus();
                return;

            } else if (mobno.length() != 10) {
                Popup.ShowErrorMessageString(this, getResources().getString(R.string.VALID_NUMBER), Toast.LENGTH_LONG);
                mobile_number.requestFocus();
                return;

            }
            // Shown before the task starts; onPostExecute hides it as its first step on every
            // outcome.
            progressBar.setVisibility(View.VISIBLE);
            new GetUserqurt2Task().execute();


        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    class GetUserqurt2Task extends AsyncTask<JSONObject, Void, JSONObject> {
        protected JSONObject doInBackground(JSONObject... args) {
            JSONParser json = new JSONParser();
            JSONObject jobj = null;
            // The task ignores its args and reads the activity fields captured in
            // executeValidation. They are encoded into the query, and qryType is always 2.
            String url = JSONParser.urlBasepartner + "driver/Signin?userMobileNumber=" + Uri.encode(mobno) + "&userName=" + Uri.encode(agentname) + "&customerId=" + Uri.encode(customercode) + "&qryType=2";
            try {
                // If this throws, null is returned, which onPostExecute shows as a connection
                // error.
                jobj = new JSONObject(json.getJSONStringSM(url));
                System.out.println(jobj);

            } catch (Exception ex) {
                ex.printStackTrace();

                System.out.println("inside exception :::: " + ex);

            }
            return jobj;
        }

        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            try {
                progressBar.setVisibility(View.INVISIBLE);

                if (result == null) {
                    Popup.ShowErrorMessage(UserRegister.this, R.string.CONNECT_ERROR, Toast.LENGTH_LONG);

                    return;
                }
                // Any status other than 200 shows the server's reason text and keeps the user on
                // this screen. A reply lacking status or reason throws JSONException, which the
                // catch below absorbs without a message.
                if (result.getInt("status") != 200) {

                    Popup.ShowErrorMessageString(UserRegister.this, result.getString("reason"), Toast.LENGTH_LONG);
                    return;
                }
                result.getInt("status");

                JSONObject data = result.getJSONObject("data");

                data.getString("message");
                // adminUser from the data object becomes the adminmobilenum extra for the OTP
                // screen.
                adminmobilenumber = data.getString("adminUser");

                Intent intent = new Intent(UserRegister.this, OTPVerificationActivity.class);
                intent.putExtra("mobilenumber", mobno);
                intent.putExtra("userName", agentname);
                intent.putExtra("userCode", agentname);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("adminOtp", true);
                intent.putExtra("show", true);
                intent.putExtra("callAsyn", true);
                intent.putExtra("adminmobilenum", adminmobilenumber);
                intent.putExtra("partnercode", customercode);

                // finish() takes the registration screen off the back stack, so going back from
                // the OTP screen does not land here.
                startActivity(intent);
                finish();

            } catch (JSONException e) {
                e.getMessage();
            }
        }
    }

}
