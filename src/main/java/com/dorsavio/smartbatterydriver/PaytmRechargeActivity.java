/*
 * Runs a wallet recharge through the payment gateway SDK in three stages. First the entered
 * whole-number amount is validated, and fresh order and customer IDs are sent with merchant
 * settings to a generate_checksum endpoint. Next the returned CHECKSUMHASH and the same fields are
 * handed to PaytmPGService, and this activity acts as its callback. Finally, the outcome callbacks
 * (all except onErrorProceed) post the order ID and hash to a verify_checksum endpoint. The
 * verification result is stored in Utility.paytmTransactionResult before PaytmConfirmationActivity
 * opens. The fields ORDER_ID, CUST_ID, transactionAmount and CHECKSUMHASH carry state from one
 * stage to the next.
 */
package com.dorsavio.smartbatterydriver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.dorsavio.smartbatterydriver.settings.BatterySharedPreference;
import com.dorsavio.smartbatterydriver.settings.JSONParser;
import com.dorsavio.smartbatterydriver.util.MyTextView;
import com.dorsavio.smartbatterydriver.util.Popup;
import com.dorsavio.smartbatterydriver.util.Utility;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PaytmRechargeActivity extends Activity implements PaytmPaymentTransactionCallback {

    EditText txtAmount;
    Button loadWalletButton;
    TextView vinText;
    ImageView backImgView;
    /**
     * Holds the amount exactly as typed, for example "007" rather than 7, once it has parsed to a
     * positive int; both request payloads use this string.
     */
    String transactionAmount = "";
    MyTextView minBalLabel;

    ProgressBar progressBar;
    /**
     * Set anew on every proceed tap and reused by the SDK parameters and by callbacks that receive
     * no bundle, so all stages refer to one order.
     */
    String ORDER_ID;
    String CUST_ID;
    /**
     * Stays empty until the checksum response arrives, so a callback firing before then verifies
     * with an empty hash.
     */
    String CHECKSUMHASH = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.setStatusBarColor(this);

        // Must come before setContentView; Android rejects window feature requests once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_paytm_recharge);

        initViews();

    }

    private void initViews() {
        // Any exception while wiring views is printed and the remaining setup is skipped, which
        // would leave later views and listeners unset.
        try {

            backImgView = findViewById(R.id.back);
            txtAmount = findViewById(R.id.amount);
            vinText = findViewById(R.id.vehicle_vin);
            vinText.setText(BatterySharedPreference.getVehicleVin());

            progressBar = findViewById(R.id.progressRecharge);
            progressBar.setIndeterminate(true);
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_IN);
            loadWalletButton = findViewById(R.id.loadWalletProceed);

            minBalLabel = findViewById(R.id.minBalLabel);
            minBalLabel.setText(getResources().getText(R.string.ENTER_AMOUNT));
            loadWalletButton.setText(getResources().getText(R.string.PROCEED_TO_PAY));


            loadWalletButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String amount = txtAmount.getText().toString();

                    // The -1 sentinel survives empty or unparsable input, so "", "abc" and "12.50"
                    // all fail the positive check below.
                    int amt = -1;
                    if (amount != null && !amount.equals("")) {
                        try {
                            amt = Integer.parseInt(amount);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    // Example: "250" gives 250 and starts the checksum request, while "0" or "-5"
                    // show the VALID_AMOUNT error.
                    if (amt > 0) {
                        transactionAmount = amount;
                        GenerateCheckSum();
                    } else {
                        Popup.ShowErrorMessageString(PaytmRechargeActivity.this, getString(R.string.VALID_AMOUNT), Toast.LENGTH_LONG);
                    }

                }
            });

            backImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void GenerateCheckSum() {

        try {

            // Each ID is a random UUID with its four dashes removed, giving 32 hex characters; the
            // two IDs are generated independently.
            ORDER_ID = generateStringID();
            CUST_ID = generateStringID();

            JSONObject getCheckSumJson = new JSONObject();

            getCheckSumJson.put("ORDER_ID", ORDER_ID);
            getCheckSumJson.put("CUST_ID", CUST_ID);
            getCheckSumJson.put("TXN_AMOUNT", transactionAmount);

            // The isProduction flag picks the PRO_ or STAG_ merchant constants;
            // ProcessCheckSumGenerateResponse and validateTransaction make the same choice, so the
            // flag must not change mid-flow.
            if (JSONParser.isProduction) {
                getCheckSumJson.put("MID", Utility.PRO_MID);
                getCheckSumJson.put("CHANNEL_ID", Utility.PRO_CHANNEL_ID);
                getCheckSumJson.put("WEBSITE", Utility.PRO_WEBSITE);
                // The order ID is appended to the callback URL, so this value differs for every
                // order.
                getCheckSumJson.put("CALLBACK_URL", Utility.PRO_CALLBACK_URL + ORDER_ID);
                getCheckSumJson.put("EMAIL", Utility.PRO_EMAIL);
                getCheckSumJson.put("MOBILE_NO", Utility.PRO_MOBILE_NO);
                getCheckSumJson.put("INDUSTRY_TYPE_ID", Utility.PRO_INDUSTRY_TYPE_ID);
            } else {
                getCheckSumJson.put("MID", Utility.STAG_MID);
                getCheckSumJson.put("CHANNEL_ID", Utility.STAG_CHANNEL_ID);
                getCheckSumJson.put("WEBSITE", Utility.STAG_WEBSITE);
                getCheckSumJson.put("CALLBACK_URL", Utility.STAG_CALLBACK_URL + ORDER_ID);
                getCheckSumJson.put("EMAIL", Utility.STAG_EMAIL);
                getCheckSumJson.put("MOBILE_NO", Utility.STAG_MOBILE_NO);
                getCheckSumJson.put("INDUSTRY_TYPE_ID", Utility.STAG_INDUSTRY_TYPE_ID);
            }


            // Without a network only an error shows, and the inputs stay enabled for a retry.
            // Otherwise the amount field and button are locked until the task completes, so a
            // second tap cannot start another order.
            if (Utility.checkNetworkAvailability(this)) {
                progressBar.setVisibility(View.VISIBLE);
                txtAmount.setEnabled(false);
                loadWalletButton.setEnabled(false);
                new GetGenerateCheckSumTask().execute(getCheckSumJson);
            } else {
                Popup.ShowErrorMessage(this, R.string.CONNECT_ERROR, Toast.LENGTH_SHORT);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    class GetGenerateCheckSumTask extends AsyncTask<JSONObject, Void, JSONObject> {

        protected JSONObject doInBackground(JSONObject...arg0) {
            // The vehicle VIN from shared preferences is placed in the query string, while the
            // JSON built in GenerateCheckSum goes as the POST body.
            String URL = JSONParser.urlBaseHashlog+"generate_checksum?vehicleId="+ BatterySharedPreference.getVehicleVin()+"&source=app&userId=SMAdmin";
            JSONParser jParser = new JSONParser();
            JSONObject result = null;

            try {
                String str = arg0[0].toString();

                System.out.println(str);
                // Any failure here, from a network error to a non-JSON reply, is caught and leaves
                // result null, which onPostExecute treats as a connection error.
                result = new JSONObject(jParser.getJSONStringPOST(URL, str));

            } catch (Exception e) {
                System.out.println("GetGenerateCheckSumTask inside exception :::: " + e);


            }

            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            try {
                progressBar.setVisibility(View.INVISIBLE);

                // This branch is the only one that re-enables the inputs; on success they stay
                // disabled while the SDK screen runs.
                if (result == null) {
                    Popup.ShowErrorMessage(PaytmRechargeActivity.this, R.string.CONNECT_ERROR, Toast.LENGTH_SHORT);
                    txtAmount.setEnabled(true);
                    loadWalletButton.setEnabled(true);
                } else {
                    ProcessCheckSumGenerateResponse(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("", e.getMessage());
            }
        }
    }

    private void ProcessCheckSumGenerateResponse(JSONObject resObject) {

        try {

            String checksum_str = "";

            // If the response lacks CHECKSUMHASH, an empty string is stored and still passed to
            // the SDK.
            if (resObject.has("CHECKSUMHASH")) {
                checksum_str = resObject.getString("CHECKSUMHASH");
            }

            CHECKSUMHASH = checksum_str;

            Log.e("CheckSum result >>", CHECKSUMHASH);

            // These parameters mirror the fields sent for the checksum, with the same ORDER_ID,
            // CUST_ID, amount and callback URL, plus the returned hash. Editing one set without
            // the other makes them differ.
            HashMap<String, String> paramMap = new HashMap<String, String>();

            paramMap.put("ORDER_ID", ORDER_ID);
            paramMap.put("CUST_ID", CUST_ID);
            paramMap.put("TXN_AMOUNT", transactionAmount);
            paramMap.put("CHECKSUMHASH", CHECKSUMHASH);

            PaytmPGService Service = null;

            // getStagingService is given the staging transaction endpoint, while production uses
            // the SDK's built-in endpoint.
            if (JSONParser.isProduction) {

                Service = PaytmPGService.getProductionService();

                paramMap.put("MID", Utility.PRO_MID);
                paramMap.put("CHANNEL_ID", Utility.PRO_CHANNEL_ID);
                paramMap.put("WEBSITE", Utility.PRO_WEBSITE);
                paramMap.put("CALLBACK_URL", Utility.PRO_CALLBACK_URL + ORDER_ID);
                paramMap.put("EMAIL", Utility.PRO_EMAIL);
                paramMap.put("MOBILE_NO", Utility.PRO_MOBILE_NO);
                paramMap.put("INDUSTRY_TYPE_ID", Utility.PRO_INDUSTRY_TYPE_ID);
            } else {

                Service = PaytmPGService.getStagingService("https://securegw-stage.paytm.in/theia/processTransaction");

                paramMap.put("MID", Utility.STAG_MID);
                paramMap.put("CHANNEL_ID", Utility.STAG_CHANNEL_ID);
                paramMap.put("WEBSITE", Utility.STAG_WEBSITE);
                paramMap.put("CALLBACK_URL", Utility.STAG_CALLBACK_URL + ORDER_ID);
                paramMap.put("EMAIL", Utility.STAG_EMAIL);
                paramMap.put("MOBILE_NO", Utility.STAG_MOBILE_NO);
                paramMap.put("INDUSTRY_TYPE_ID", Utility.STAG_INDUSTRY_TYPE_ID);

            }


            // Order Creator

            PaytmOrder Order = new PaytmOrder(paramMap);

            System.out.println(paramMap.toString());

            // The order must be initialized before startPaymentTransaction, which then opens the
            // SDK flow and reports back through the callback methods of this activity.
            Service.initialize(Order, null);

            // start payment service call here
            Service.startPaymentTransaction(this, true, true, this);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onTransactionResponse(Bundle inResponse) {

        // A null bundle is ignored, so no verification runs. Otherwise the order ID and hash come
        // from the gateway's reply under the keys ORDERID and CHECKSUMHASH.
        if (inResponse != null) {

            System.out.println("inResponse : " + inResponse.toString());

            try {
                validateTransaction(inResponse.getString("ORDERID"), inResponse.getString("CHECKSUMHASH"));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void networkNotAvailable() {
        // Even without a network, verification is attempted with the stored IDs; ValidateCheckSum
        // then finds no network and shows its own error.
        Popup.ShowErrorMessageString(getApplicationContext(), getResources().getString(R.string.CHECK_NETWORK), Toast.LENGTH_LONG);

        try {
            validateTransaction(ORDER_ID, CHECKSUMHASH);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorProceed(String s) {
        // Unlike the other failure callbacks, this one only shows the message and starts no
        // verification.
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
    }

    @Override
    public void clientAuthenticationFailed(String s) {
        Popup.ShowErrorMessageString(getApplicationContext(), getResources().getString(R.string.ERROR_AUTHENTICATION) + s, Toast.LENGTH_LONG);

        try {
            validateTransaction(ORDER_ID, CHECKSUMHASH);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void someUIErrorOccurred(String inErrorMessage) {
        Popup.ShowErrorMessageString(getApplicationContext(), getResources().getString(R.string.UI_ERROR) + inErrorMessage, Toast.LENGTH_LONG);
        try {
            validateTransaction(ORDER_ID, CHECKSUMHASH);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
        Popup.ShowErrorMessageString(getApplicationContext(), getResources().getString(R.string.ERROR_WEBPAGE) + inErrorMessage, Toast.LENGTH_LONG);
        try {
            validateTransaction(ORDER_ID, CHECKSUMHASH);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressedCancelTransaction() {
        Popup.ShowErrorMessageString(getApplicationContext(), getResources().getString(R.string.TXN_CANCELLED), Toast.LENGTH_LONG);
        try {
            validateTransaction(ORDER_ID, CHECKSUMHASH);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTransactionCancel(String s, Bundle bundle) {
        // The message and bundle are shown together, and verification uses the IDs from the bundle
        // rather than the stored fields.
        Popup.ShowErrorMessageString(PaytmRechargeActivity.this, s + bundle.toString(), Toast.LENGTH_LONG);
        System.out.println(bundle.toString());
        try {
            validateTransaction(bundle.getString("ORDERID"), bundle.getString("CHECKSUMHASH"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void validateTransaction(String orderID, String checksumHashID) {
        try {

            // Only the merchant ID, order ID and hash are sent; the server is expected to report
            // the transaction status for that order.
            JSONObject validateCheckSumJson = new JSONObject();

            if (JSONParser.isProduction) {
                validateCheckSumJson.put("MID", Utility.PRO_MID);
            } else {
                validateCheckSumJson.put("MID", Utility.STAG_MID);
            }

            validateCheckSumJson.put("ORDERID", orderID);
            validateCheckSumJson.put("CHECKSUMHASH", checksumHashID);

            ValidateCheckSum(validateCheckSumJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void ValidateCheckSum(JSONObject data) {
        try {

            // The progress bar is shown here and hidden in onPostExecute; without a network the
            // request is not sent.
            if (Utility.checkNetworkAvailability(this)) {
                progressBar.setVisibility(View.VISIBLE);
                new ValidateChecksumTransactionTask().execute(data);
            } else {
                Popup.ShowErrorMessage(PaytmRechargeActivity.this, R.string.CONNECT_ERROR, Toast.LENGTH_SHORT);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    class ValidateChecksumTransactionTask extends AsyncTask<JSONObject, Void, JSONObject> {

        protected JSONObject doInBackground(JSONObject...arg0) {
            // Same VIN-based query as the checksum request, but posted to verify_checksum with the
            // JSON from validateTransaction.
            String URL = JSONParser.urlBaseHashlog+"verify_checksum?vehicleId="+ BatterySharedPreference.getVehicleVin()+"&source=app&userId=SMAdmin";
            JSONParser jParser = new JSONParser();
            JSONObject result = null;

            try {
                String str = arg0[0].toString();

                System.out.println(str);
                result = new JSONObject(jParser.getJSONStringPOST(URL, str));

            } catch (Exception e) {
                System.out.println("GetGenerateCheckSumTask inside exception :::: " + e);

            }

            return result;
        }

        @Override
        protected void onPostExecute(JSONObject paytmTransactionResult) {
            super.onPostExecute(paytmTransactionResult);
            try {
                progressBar.setVisibility(View.INVISIBLE);
                // A null result means the request or parse failed, so the user stays on this
                // screen with the error.
                if (paytmTransactionResult == null) {
                    Popup.ShowErrorMessage(PaytmRechargeActivity.this, R.string.CONNECT_ERROR, Toast.LENGTH_SHORT);
                } else {
                    // The result reaches PaytmConfirmationActivity through this static field
                    // rather than through intent extras.
                    Utility.paytmTransactionResult = paytmTransactionResult;

                    Intent intent = new Intent(PaytmRechargeActivity.this, PaytmConfirmationActivity.class);
                    startActivity(intent);
                    // Finishing keeps back navigation from returning to a payment that has already
                    // been verified.
                    PaytmRechargeActivity.this.finish();

                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("", e.getMessage());
            }
        }
    }

    public String generateStringID() {
        // UUID.toString gives 36 characters in 8-4-4-4-12 groups; removing the dashes leaves 32.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

}
