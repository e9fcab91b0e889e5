/*
 * Shows the subscription plans offered for the current vehicle's zone and type, then lets the
 * driver buy one from the wallet. Plan data and wallet details come from the shared JSONObject
 * Utility.walletBalance, which must be set before the screen opens for any plan to be fetched. The
 * flow runs in order: GetSubScritionDetail loads plans into subscriptionModelslist, a list click
 * calls GotoModel, and getConfirmation shows a tax-inclusive price dialog that may start
 * AddVehicleSubscription. A "notifysub" broadcast re-enters the same path with a model held in
 * Utility.SubscriptionModelData. All steps share one blocking progress dialog.
 */
package com.dorsavio.smartbatterydriver;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorsavio.smartbatterydriver.adapter.SubscriptionListAdapter;
import com.dorsavio.smartbatterydriver.objects.SubscriptionModel;
import com.dorsavio.smartbatterydriver.settings.BatterySharedPreference;
import com.dorsavio.smartbatterydriver.settings.JSONParser;
import com.dorsavio.smartbatterydriver.util.Popup;
import com.dorsavio.smartbatterydriver.util.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that lists subscription plans and handles paying for a chosen plan.
 */
public class SubscriptionActivity extends AppCompatActivity {

    ImageView back;
    TextView noDataTV;
    ListView subscriptionplanlist;
    SubscriptionListAdapter adapter;
    /**
     * Holds the fetched plans in display order; the adapter is built on this same list, so a
     * clicked row index maps straight to an entry here.
     */
    ArrayList<SubscriptionModel> subscriptionModelslist = new ArrayList<>();
    /**
     * Non-cancellable loading dialog shared by the plan fetch, the subscription post and the
     * broadcast handler; each shows it before work and dismisses it when the result or an error
     * arrives.
     */
    ProgressDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        // Registered before the views are bound, so a "notifysub" broadcast can reach
        // recieverupdate as soon as this screen exists.
        registerReceiver(recieverupdate, new IntentFilter("notifysub"));

        back=findViewById(R.id.back);
        noDataTV=findViewById(R.id.noDataTV);
        subscriptionplanlist=findViewById(R.id.subscriptionplanlist);
        // Built once here and reused by every request, so later calls only show or dismiss it.
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getResources().getString(R.string.LOADING));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The plan query needs vehicleZone and vehicleType from the wallet object, so without it
        // the screen skips the request and shows the no-plans text instead.
        if (Utility.walletBalance != null){
            // get subscription details
            try {
                dialog.show();
                new GetSubScritionDetail().execute();
            }catch(Exception e){
                e.printStackTrace();
                dialog.dismiss();
            }
        }else{
            Popup.ShowErrorMessage(SubscriptionActivity.this,R.string.CONNECT_ERROR, Toast.LENGTH_SHORT);
            subscriptionplanlist.setVisibility(View.GONE);
            String message = getString(R.string.No_Subscriptions_plan);
            noDataTV.setText(message);
            noDataTV.setVisibility(View.VISIBLE);
            subscriptionplanlist.setVisibility(View.GONE);
        }

        // Any row click goes straight to GotoModel, which picks either the pay dialog or the
        // short-balance dialog.
        subscriptionplanlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                SubscriptionModel item = subscriptionModelslist.get(i);
                GotoModel(item);
            }
        });

    }

    /**
     * Chooses which confirmation dialog to show by comparing the wallet's integer balance with the
     * plan's base price, not the tax-inclusive total. A null model does nothing, and a JSON error
     * while reading the balance is only printed.
     */
    public void GotoModel(SubscriptionModel modelUnit){
        if (modelUnit != null){
            try {

                    // For example, a balance of 80 against a price of 100 takes the first branch
                    // and shows the shortfall dialog; a balance of 100 or more takes the second
                    // and offers payment.
                    if (Utility.walletBalance.getInt("walletBalance") < modelUnit.getPrice()) {
                        getConfirmation(false, modelUnit.getPrice(), modelUnit.getDays(), modelUnit);
                    } else {
                        getConfirmation(true, modelUnit.getPrice(), modelUnit.getDays(), modelUnit);
                    }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /***************** API *******************/

    class GetSubScritionDetail extends AsyncTask<Void, Void, JSONObject> {

        /**
         * Runs off the main thread and returns the parsed response, or null when building the
         * query, the request or the parsing throws, which onPostExecute reports as a connection
         * error.
         */
        @Override
        protected JSONObject doInBackground(Void... voids) {

            try {
                // The query is filtered by the vehicle's zone and type, both read from the shared
                // wallet object.
                String url = "GetSubscriptionPlanList?vehicleZone=" + Utility.walletBalance.getString("vehicleZone")
                        + "&vehicleType=" + Utility.walletBalance.getString("vehicleType");
                JSONParser jsonParser = new JSONParser();
                return new JSONObject(jsonParser.getJSONStringHashlog(url));
            } catch (Exception e) {
                dialog.dismiss();
                System.out.println("GetSubscriptionPlanList inside exception :::: " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            try {
                dialog.dismiss();


                // Each failure path (no response, a non-200 status, or an empty result) hides the
                // list and shows the same message naming the vehicle type and zone.
                if (jsonObject == null) {
                    Popup.ShowErrorMessage(SubscriptionActivity.this,R.string.CONNECT_ERROR, Toast.LENGTH_SHORT);
                    subscriptionplanlist.setVisibility(View.GONE);
                    final String message = getString(R.string.No_Subscriptions_plan) + " " + Utility.walletBalance.getString("vehicleType")
                            + " " + getString(R.string.under) + " " + Utility.walletBalance.getString("vehicleZone");
                    noDataTV.setText(message);
                    noDataTV.setVisibility(View.VISIBLE);
                } else if (jsonObject.getInt("status") != 200) {
                    subscriptionplanlist.setVisibility(View.GONE);
                    final String message = getString(R.string.No_Subscriptions_plan) + " " + Utility.walletBalance.getString("vehicleType")
                            + " " + getString(R.string.under) + " " + Utility.walletBalance.getString("vehicleZone");
                    noDataTV.setText(message);
                    noDataTV.setVisibility(View.VISIBLE);
                } else {
                    // add this data to model list for the list view
                    JSONArray jsonArray;

                    // Each result entry becomes one SubscriptionModel; a missing field throws, is
                    // caught below, and leaves the list holding any entries already added.
                    jsonArray = jsonObject.getJSONArray("results");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject dataobj =jsonArray.getJSONObject(i);
                            SubscriptionModel model = new SubscriptionModel();
                            model.setSubscriptionId(dataobj.getString("planName"));
                            model.setDays(dataobj.getInt("validityDays"));
                            model.setPrice(dataobj.getInt("price"));
                            model.setKmslimit(dataobj.getInt("kmsLimit"));
                            model.setSwapPerDayLimit(dataobj.getInt("swapPerDayLimit"));
                            model.setSwapMaxLimit(dataobj.getInt("swapMaxLimit"));
                            model.setRenewalAlert1(dataobj.getInt("renewalAlert1"));
                            model.setRenewalAlert2(dataobj.getInt("renewalAlert2"));
                            model.setRenewalAlert3(dataobj.getInt("renewalAlert3"));
                            // Company id comes from the wallet object and vehicle id from stored
                            // preferences, not from the plan entry, so every plan carries the same
                            // values.
                            model.setCompanyId(Utility.walletBalance.getString("companyId"));
                            model.setSgstPer(dataobj.getDouble("sgstPer"));
                            model.setCgstPer(dataobj.getDouble("cgstPer"));
                            model.setVehicleId(BatterySharedPreference.getVehicleVin());
                            subscriptionModelslist.add(model);
                        }
                    }

                    // The list is only appended to, never cleared, so the size check also counts
                    // any entries already present.
                    if (subscriptionModelslist.size() > 0) {
                        subscriptionplanlist.setVisibility(View.VISIBLE);
                        noDataTV.setVisibility(View.GONE);
                        adapter = new SubscriptionListAdapter(SubscriptionActivity.this, subscriptionModelslist, SubscriptionActivity.this);
                        subscriptionplanlist.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        subscriptionplanlist.setVisibility(View.GONE);
                        final String message = getString(R.string.No_Subscriptions_plan) + " " + Utility.walletBalance.getString("vehicleType")
                                + " " + getString(R.string.under) + " " + Utility.walletBalance.getString("vehicleZone");
                        noDataTV.setText(message);
                        noDataTV.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                dialog.dismiss();
                Log.e("", e.getMessage());
            }
        }
    }

    /**
     * Maps a vehicle type name to its numeric code sent with the subscription request: eBike 1,
     * eRickshaw 2, eAuto 3, eLoaderL5-3D 4, eLoaderL5-4D 5. Any other name gives 0, and matching
     * is exact and case-sensitive. vehicleType must be non-null.
     */
    public int getVehicleTypeString(String vehicleType) {
        int vehicleTypeCode = 0;
        if (vehicleType.equals("eBike")) {
            vehicleTypeCode = 1;
        } else if (vehicleType.equals("eRickshaw")) {
            vehicleTypeCode = 2;
        } else if (vehicleType.equals("eAuto")) {
            vehicleTypeCode = 3;
        } else if (vehicleType.equals("eLoaderL5-3D")) {
            vehicleTypeCode = 4;
        } else if (vehicleType.equals("eLoaderL5-4D")) {
            vehicleTypeCode = 5;
        }
        return vehicleTypeCode;
    }

    /********************* Vehicle Subscription Add *****************************/

    class AddVehicleSubscription extends AsyncTask<JSONObject, Void, JSONObject> {

        /**
         * Posts the subscription JSON built in getConfirmation and returns the parsed reply, or
         * null on any failure.
         */
        @Override
        protected JSONObject doInBackground(JSONObject... jsonObjectMain) {

            try {
                String data = jsonObjectMain[0].toString();

                // Unlike the plan query, this URL is built with the parser's base address before
                // being passed to the POST call.
                String url = JSONParser.urlBaseHashlog + "AddVehicleSubscription?userId=SMAdmin";
                JSONParser jsonParser = new JSONParser();
                return new JSONObject(jsonParser.getJSONStringPOST(url, data));
            } catch (Exception e) {
                dialog.dismiss();
                System.out.println("GetSubscriptionPlanList inside exception :::: " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject){
            super.onPostExecute(jsonObject);
            try {
                dialog.dismiss();
                if (jsonObject == null) {
                    Popup.ShowErrorMessage(SubscriptionActivity.this, R.string.CONNECT_ERROR, Toast.LENGTH_SHORT);
                    String message = getString(R.string.vehicle_not_subscribed);
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }else{
                   // Only status 200 counts as success; any other status or a null reply shows the
                   // not-subscribed toast and keeps the screen open.
                   if (jsonObject.getInt("status") != 200) {
                      String message = getString(R.string.vehicle_not_subscribed);
                      Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                   } else{
                        String message = getString(R.string.vehicle_subscribed);
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        // After success the screen closes and a "notifywalletrefresh" broadcast
                        // goes out, so listeners can reload the wallet balance that the purchase
                        // changed.
                        finish();
                        Utility.sendBroadCastReceiver(getApplicationContext(), "notifywalletrefresh",true);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                dialog.dismiss();
                Log.e("",e.getMessage());
            }

        }

    }

    /**
     * Shows either the payment confirmation (f true) or the short-balance notice (f false).
     * updatedwalletamount arrives as the plan's base price and is replaced with the rounded total
     * including both taxes.
     */
    public void getConfirmation(boolean f, int updatedwalletamount, int days, final SubscriptionModel modelData){
        String str;
        // Each tax is the price times its percentage divided by 100; for a price of 100 with 9
        // percent CGST and 9 percent SGST, both sums are 9 and the total becomes 118.
        double mSum = modelData.getPrice() * (modelData.getCgstPer() / 100);
        double zSum = modelData.getPrice() * (modelData.getSgstPer() / 100);
        updatedwalletamount = (int)Math.round(updatedwalletamount + mSum + zSum);

        if (f) {

            // Picks the singular or plural day label, and the string closes the bold tag opened
            // before the day count.
            if (days == 1){
                str = " " + getString(R.string.day) + "</b>";
            }else{
                str = " " + getString(R.string.days) + "</b>";
            }

            // The message is HTML so the amount and the day count show in bold through
            // Html.fromHtml.
            String message = getString(R.string.debited_by) + " <b>" + updatedwalletamount +
                    "</b> " + getString(R.string.valid_for) + " <b>" + days + str;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(Html.fromHtml(message));
            builder.setPositiveButton(getResources().getString(R.string.PROCEED_TO_PAY), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The tax amounts are worked out again inside the click handler because the
                    // outer locals are not final; the formula is the same, so the values match the
                    // dialog.
                    double mSum = modelData.getPrice() * (modelData.getCgstPer() / 100);
                    double zSum = modelData.getPrice() * (modelData.getSgstPer() / 100);

                    try {
                        // The request carries both the type name and its numeric code from
                        // getVehicleTypeString.
                        int vehicleTypeCode = getVehicleTypeString(Utility.walletBalance.getString("vehicleType"));

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("vehicleZone", Utility.walletBalance.getString("vehicleZone"));
                        jsonObject.put("vehicleTypeCode", vehicleTypeCode);
                        jsonObject.put("vehicleType",  Utility.walletBalance.getString("vehicleType"));
                        jsonObject.put("subscriptionName", modelData.getSubscriptionId());
                        jsonObject.put("kmsLimit", modelData.getKmslimit());
                        jsonObject.put("swapPerDayLimit", modelData.getSwapPerDayLimit());
                        jsonObject.put("swapMaxLimit", modelData.getSwapMaxLimit());
                        jsonObject.put("companyId", modelData.getCompanyId());
                        jsonObject.put("vehicleId", modelData.getVehicleId());
                        jsonObject.put("subscriptionPrice", modelData.getPrice());
                        jsonObject.put("renewalAlert1", modelData.getRenewalAlert1());
                        jsonObject.put("renewalAlert2", modelData.getRenewalAlert2());
                        jsonObject.put("renewalAlert3", modelData.getRenewalAlert3());
                        // Alert channel, creator code and creating user are set by this screen,
                        // not read from the plan; the creating user is the vehicle id.
                        jsonObject.put("alertChannel", "Both");
                        jsonObject.put("validityDays", modelData.getDays());
                        jsonObject.put("createdBy", "01");
                        jsonObject.put("createdUser", modelData.getVehicleId());
                        jsonObject.put("cgstPer", modelData.getCgstPer());
                        jsonObject.put("cgstAmount", mSum);
                        jsonObject.put("sgstPer", modelData.getSgstPer());
                        jsonObject.put("sgstAmount", zSum);
                        // The shared progress dialog stays up until AddVehicleSubscription's
                        // onPostExecute dismisses it.
                        dialog.show();
                        new AddVehicleSubscription().execute(jsonObject);

                        dialogInterface.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();

                }
            });
            builder.create();
            builder.show();
        } else {
            // Shortfall is the tax-inclusive total minus the balance, rounded; with a total of 118
            // and a balance of 80 the dialog shows 38. optDouble returns NaN when the key is
            // absent.
            String message = getString(R.string.Vehicle_Wallet_is_short_by) + " <b>"
                    + Math.round(modelData.getPrice() + mSum + zSum - Utility.walletBalance.optDouble("walletBalance")) + "</b>, "
                    + getString(R.string.choose_a_different_plan);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(Html.fromHtml(message));
            builder.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    dialogInterface.dismiss();

                }
            });
            builder.create();
            builder.show();
        }

    }

    /************** NOTIFICATION LISTENER FOR SUBSCRIPTION CONFIRMATION *********************/
    private BroadcastReceiver recieverupdate = new BroadcastReceiver() {
        // Handles a "notifysub" broadcast by showing the progress dialog and running the normal
        // plan-selection step with the model stored in Utility.SubscriptionModelData; a null model
        // leaves GotoModel doing nothing.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                dialog.show();
                SubscriptionModel model = Utility.SubscriptionModelData;
                GotoModel(model);



            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
