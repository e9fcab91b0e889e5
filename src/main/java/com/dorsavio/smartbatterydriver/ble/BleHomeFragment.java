/*
 * Shows the vehicle stored in BatterySharedPreference and fetches its wallet balance on a
 * background task. onActivityCreated registers both receivers on the activity and fills the VIN
 * and type image. onResume and the dashboard broadcast call CheckVehicleBalance, which starts
 * GetVehicleWalletTask only for retail customers with a network. The task's onPostExecute hides
 * the spinner, stamps the time, and either fills the balances through updateViews or shows NA
 * through updateViewsError. The language receiver builds a separate Resources in the stored
 * language just to relabel the two balance labels, and onDestroy unregisters both receivers.
 */
package com.dorsavio.smartbatterydriver.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dorsavio.smartbatterydriver.R;
import com.dorsavio.smartbatterydriver.settings.BatterySharedPreference;
import com.dorsavio.smartbatterydriver.settings.JSONParser;
import com.dorsavio.smartbatterydriver.util.Popup;
import com.dorsavio.smartbatterydriver.util.Utility;

import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Dashboard page for vehicles whose make is not Bajaj: the opened vehicle (VIN and type image)
 * and its wallet balance. "notifydashboard" (a vehicle was checked) refreshes it and
 * "notifylangauageble" (language changed) relabels it in the stored language.
 */
public class BleHomeFragment extends Fragment {
    /**
     * Views bound in onCreateView and null before it runs, which is why CheckVehicleBalance tests
     * balanceText before touching them.
     */
    TextView vinText, timeText, balanceText, minBalanceText, balLabel, minBalLabel;
    ImageView vehicleTypeimage;
    ProgressBar progressBar;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so this one
     * must stay.
     */
    public BleHomeFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.ble_home, container, false);
        vinText = (TextView) view.findViewById(R.id.ble_vehicle_vin);
        timeText = (TextView) view.findViewById(R.id.ble_time);
        balanceText = (TextView) view.findViewById(R.id.ble_balance);
        minBalanceText = (TextView) view.findViewById(R.id.ble_minBalance);
        balLabel = (TextView) view.findViewById(R.id.ble_balLabel);
        minBalLabel = (TextView) view.findViewById(R.id.ble_minBalLabel);
        vehicleTypeimage = (ImageView) view.findViewById(R.id.ble_vehicle_type);
        progressBar = (ProgressBar) view.findViewById(R.id.ble_progressBar);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered on the activity rather than the fragment, so onDestroy must unregister them
        // from the same activity.
        getActivity().registerReceiver(dashboardReceiver, new IntentFilter("notifydashboard"));
        getActivity().registerReceiver(langauagereceiverUpdate, new IntentFilter("notifylangauageble"));
        // Only the vehicle is shown here; the balance fetch follows from onResume, which runs
        // after this.
        showVehicle();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the foreground starts a fresh wallet request.
        CheckVehicleBalance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that is not registered throws, and getActivity can be null by
        // now; both are caught and printed.
        try {
            getActivity().unregisterReceiver(dashboardReceiver);
            getActivity().unregisterReceiver(langauagereceiverUpdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showVehicle() {
        try {
            // Both values are re-read from preferences on each call, so a dashboard broadcast
            // after the preferences change shows the new vehicle.
            vinText.setText(BatterySharedPreference.getVehicleVin());
            vehicleTypeimage.setImageDrawable(
                    Utility.getVehicleTypeImage(BatterySharedPreference.getVehicleType(), getActivity()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only retail customers have a wallet; others see NA. Does nothing before the view exists.
     */
    public void CheckVehicleBalance() {
        // isAdded guards the getActivity and getResources calls below, and a null balanceText
        // means the view is not inflated yet.
        if (!isAdded() || balanceText == null) {
            return;
        }
        if (BatterySharedPreference.getCustomerType() == Utility.CUSTOMER_TYPE_RETAIL) {
            if (Utility.checkNetworkAvailability(getActivity())) {
                // The spinner is hidden only in onPostExecute; the offline branch never shows it.
                progressBar.setVisibility(View.VISIBLE);
                (new GetVehicleWalletTask()).execute();
            } else {
                // No request is made, so the balances shown before stay as they were.
                Popup.ShowErrorMessage(getActivity(), R.string.CONNECT_ERROR, Toast.LENGTH_SHORT);
            }
        } else {
            // Non-retail customers get NA without any network call.
            updateViewsError();
        }
    }

    /**
     * All three values are read before any view is set, so a missing key throws and leaves every
     * view unchanged. For walletBalance 12345.5 the US number format gives "12,345.5", followed by
     * the CREDITS string.
     */
    private void updateViews(JSONObject jsonObject) {
        try {
            double walletBalance = jsonObject.getDouble("walletBalance");
            double minimumWalletBalance = jsonObject.getDouble("minimumWalletBalance");
            boolean allowSwap = jsonObject.getBoolean("AllowSwap");
            balanceText.setText(NumberFormat.getNumberInstance(Locale.US).format(walletBalance) + getResources().getString(R.string.CREDITS));
            minBalanceText.setText(NumberFormat.getNumberInstance(Locale.US).format(minimumWalletBalance) + getResources().getString(R.string.CREDITS));
            // The colour follows the server's AllowSwap flag, not a comparison of the balance with
            // the minimum.
            balanceText.setTextColor(getResources().getColor(allowSwap ? R.color.connected : R.color.red));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void updateViewsError() {
        try {
            balanceText.setText(getResources().getString(R.string.NA));
            minBalanceText.setText(getResources().getString(R.string.NA));
            balanceText.setTextColor(getResources().getColor(R.color.red));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An inner class so onPostExecute, which runs on the main thread, can reach the fragment's
     * views; doInBackground runs on a worker thread.
     */
    class GetVehicleWalletTask extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject jsonObj = null;
            // getJSONStringHashlog prefixes urlBaseHashlog to this path.
            String urlString = "VehicleWalletBalance?vehicleId=" + BatterySharedPreference.getVehicleVin() + "&source=app&userId=SMAdmin";
            JSONParser jsonParser = new JSONParser();
            try {
                // A body that is not a JSON object, including a failed request, makes this throw,
                // which is caught below.
                jsonObj = new JSONObject(jsonParser.getJSONStringHashlog(urlString));
            } catch (Exception ex) {
                System.out.println("VehicleWalletBalance inside exception :::: " + ex);
            }
            // null: the request or the JSON parse failed
            return jsonObj;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            try {
                // Runs on every outcome, so the spinner is hidden and the time updated even when
                // the request failed.
                progressBar.setVisibility(View.INVISIBLE);
                timeText.setText(Utility.getCurrentTimeString());
                if (result == null) {
                    Popup.ShowErrorMessage(getActivity(), R.string.CONNECT_ERROR, Toast.LENGTH_SHORT);
                    updateViewsError();
                } else if (result.getInt("status") == 200) {
                    // The whole response is kept in the static Utility.walletBalance before the
                    // views are filled.
                    Utility.walletBalance = result;
                    updateViews(result);
                } else {
                    updateViewsError();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // A vehicle was checked (URVehicleScanActivity, ChooseBatteryIdActivity): show it afresh.
    private BroadcastReceiver dashboardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showVehicle();
            // Starts a new wallet request, with the same retail and network checks as onResume.
            CheckVehicleBalance();
        }
    };

    /**
     * Relabels only the two balance labels in the stored language.
     */
    private BroadcastReceiver langauagereceiverUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Stored language code -> locale tag
                String deviceLocale = "en";
                // Codes other than "1" to "5" keep the English default; for example "2" gives
                // "hi".
                switch (BatterySharedPreference.getAppLanguage()) {
                    case "1":
                        deviceLocale = "kn";
                        break;
                    case "2":
                        deviceLocale = "hi";
                        break;
                    case "3":
                        deviceLocale = "te";
                        break;
                    case "4":
                        deviceLocale = "ta";
                        break;
                    case "5":
                        deviceLocale = "ml";
                        break;
                }
                Utility.setLocale(getActivity(), deviceLocale);
                // A Resources built from the activity's assets, the current display metrics and a
                // configuration carrying the chosen locale returns that language's strings without
                // recreating the fragment.
                Configuration config = getResources().getConfiguration();
                config.locale = new Locale(deviceLocale);
                DisplayMetrics dMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
                Resources applicationResources = new Resources(getActivity().getAssets(), dMetrics, config);

                balLabel.setText(applicationResources.getString(R.string.WALLET_BAL));
                minBalLabel.setText(applicationResources.getString(R.string.MIN_BAL));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
