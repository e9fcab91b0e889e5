/*
 * Shows a vehicle's wallet figures (minimum balance, current balance and amount due) and lets the
 * driver log out or switch the app language from the options menu. CheckVehicleBalance runs both
 * when the view is set up and on every resume. For retail customers it starts a
 * GetVehicleWalletTask, whose reply is cached in the shared Utility.walletBalance and drawn by
 * updateViews when its status is 200. Any other outcome falls to updateViewsError. A language
 * choice stores a numeric code, relabels the views with resources for the new locale, broadcasts
 * to the other tabs and restarts the app, while langauagereceiverUpdate relabels this view when
 * the change comes from elsewhere.
 */
package com.dorsavio.smartbatterydriver.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dorsavio.smartbatterydriver.LoginActivity;
import com.dorsavio.smartbatterydriver.PaytmRechargeActivity;
import com.dorsavio.smartbatterydriver.R;
import com.dorsavio.smartbatterydriver.settings.BatterySharedPreference;
import com.dorsavio.smartbatterydriver.settings.JSONParser;
import com.dorsavio.smartbatterydriver.util.MyTextView;
import com.dorsavio.smartbatterydriver.util.Popup;
import com.dorsavio.smartbatterydriver.util.Utility;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Holds no balance state of its own: the figures live in Utility.walletBalance, and the fields
 * below only point at views and menu items.
 */
public class WalletBalanceFragment extends Fragment {
    /**
     * Filled in by initViews from the activity's view hierarchy, so they stay null until
     * onActivityCreated has run.
     */
    TextView vinText, timeText;
    TextView minBalanceText,balanceText,dueText;
    MyTextView minBalLabel,balLabel,minDueLabel;
    ImageView vehicleTypeimage;
    ProgressBar progressBar;
    Button loadWalletButton;
    /**
     * Set in onPrepareOptionsMenu; ShowInitializeApp retitles these two items directly, which
     * relies on the menu having been prepared first.
     */
    MenuItem logoutMenu,language_id;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return  inflater.inflate(R.layout.fragment_wallet_balance, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the fragment never gets onCreateOptionsMenu or onPrepareOptionsMenu,
        // so the logout and language items would not appear.
        setHasOptionsMenu(true);
        // The receiver is registered on the activity rather than the fragment, so it must be
        // unregistered through the activity too, as onDestroyView does.
        getActivity().registerReceiver(langauagereceiverUpdate, new IntentFilter("notify_tab3"));
        initViews();
    }

    private void initViews() {

        try {
            // Views are looked up through the activity, not through the fragment's root view,
            // which works only because the fragment's layout is already attached to the activity
            // by now.
            vinText = (TextView) getActivity().findViewById(R.id.vehicle_vin);
            String vin = BatterySharedPreference.getVehicleVin();
            vinText.setText(vin);
            timeText = (TextView) getActivity().findViewById(R.id.time);

            minBalanceText = (TextView) getActivity().findViewById(R.id.minBalance);
            balanceText = (TextView) getActivity().findViewById(R.id.balance);
            dueText = (TextView) getActivity().findViewById(R.id.minDue);
            minBalLabel = (MyTextView) getActivity().findViewById(R.id.minBalLabel);
            balLabel = (MyTextView) getActivity().findViewById(R.id.balLabel);
            minDueLabel = (MyTextView) getActivity().findViewById(R.id.minDueLabel);

            vehicleTypeimage = (ImageView) getActivity().findViewById(R.id.vehicle_type);
            String vehicleType = BatterySharedPreference.getVehicleType();
            Drawable vehicleTypeImage = Utility.getVehicleTypeImage(vehicleType, getActivity());
            vehicleTypeimage.setImageDrawable(vehicleTypeImage);
            progressBar = (ProgressBar) getActivity().findViewById(R.id.progressBarwallet);


            loadWalletButton = (Button) getActivity().findViewById(R.id.loadWallet);
            loadWalletButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), PaytmRechargeActivity.class));
                }
            });

            // The fetch starts before the cached figures are drawn; the task completes later on
            // the UI thread and overwrites whatever updateViews shows below.
            CheckVehicleBalance();

            // A reply cached by an earlier fetch is shown at once, so the screen is not blank
            // while the new request runs.
            if (Utility.walletBalance != null) {
                updateViews();
            }

        } catch (Exception ex) {
            // A failure here stops the remaining lookups, leaving later fields null for the rest
            // of the fragment's life.
            ex.printStackTrace();
        }
    }


    private void updateViews() {
        try {

            // Each getDouble or getBoolean throws a JSONException when its key is missing, and the
            // catch below then leaves the views only partly updated.
            JSONObject jsonObject = Utility.walletBalance;
            double walletBalance = jsonObject.getDouble("walletBalance");
            double minimumWalletBalance = jsonObject.getDouble("minimumWalletBalance");
            double cashNeededForMinimumBalance = jsonObject.getDouble("CashNeedForMinBalance");
            boolean allowSwap = jsonObject.getBoolean("AllowSwap");

            // NumberFormat with Locale.US adds grouping and at most three fraction digits, so
            // 1234.5678 is shown as "1,234.568" followed by the credits suffix.
            minBalanceText.setText(NumberFormat.getNumberInstance(Locale.US).format(minimumWalletBalance)+getResources().getString(R.string.CREDITS));
            balanceText.setText(NumberFormat.getNumberInstance(Locale.US).format(walletBalance)+getResources().getString(R.string.CREDITS));

            // When swapping is blocked, the due amount is shown and both figures turn red.
            // Otherwise the due text is made INVISIBLE, so it keeps its layout space, and the
            // figures use the connected colour.
            if (allowSwap==false){
                dueText.setText(NumberFormat.getNumberInstance(Locale.US).format(cashNeededForMinimumBalance)+getResources().getString(R.string.CREDITS));
                dueText.setVisibility(View.VISIBLE);
                balanceText.setTextColor(getActivity().getResources().getColor(R.color.red));
                dueText.setTextColor(getActivity().getResources().getColor(R.color.red));
            }
            else{
                dueText.setText(NumberFormat.getNumberInstance(Locale.US).format(cashNeededForMinimumBalance)+getResources().getString(R.string.CREDITS));
                dueText.setVisibility(View.INVISIBLE);
                balanceText.setTextColor(getActivity().getResources().getColor(R.color.connected));
                dueText.setTextColor(getActivity().getResources().getColor(R.color.connected));
            }
            // Button visibility is set again here because updateViews can run from initViews with
            // a cached reply, before or without a fresh check.
            if (BatterySharedPreference.getCustomerType() == Utility.CUSTOMER_TYPE_RETAIL){
                loadWalletButton.setVisibility(View.VISIBLE);
            } else{
                loadWalletButton.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Replaces all three figures with the NA string and shows the due line in red, the same look
     * as a blocked swap but with no numbers.
     */
    private void updateViewsError() {
        try{
            minBalanceText.setText(getResources().getString(R.string.NA));
            balanceText.setText(getResources().getString(R.string.NA));
            dueText.setText(getResources().getString(R.string.NA));
            dueText.setVisibility(View.VISIBLE);
            balanceText.setTextColor(getActivity().getResources().getColor(R.color.red));
            dueText.setTextColor(getActivity().getResources().getColor(R.color.red));
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Only retail customers ever trigger a network fetch; every other customer type goes straight
     * to the NA placeholders.
     */
    public void CheckVehicleBalance(){
        if (BatterySharedPreference.getCustomerType() == Utility.CUSTOMER_TYPE_RETAIL) {
            loadWalletButton.setVisibility(View.VISIBLE);
            // When offline, only a popup is shown, and the views keep what they showed before,
            // which may be a cached reply from an earlier fetch.
            if (Utility.checkNetworkAvailability(getActivity())) {
                // The progress bar shown here is hidden again in onPostExecute, whatever the
                // outcome.
                progressBar.setVisibility(View.VISIBLE);
                (new GetVehicleWalletTask()).execute();
            } else {
                Popup.ShowErrorMessage(getActivity(), R.string.CONNECT_ERROR, Toast.LENGTH_SHORT);
            }
        } else {
            loadWalletButton.setVisibility(View.GONE);
            updateViewsError();
        }
    }

    /**
     * Runs the wallet request off the UI thread and hands the parsed reply, or null on any
     * failure, to onPostExecute.
     */
    class GetVehicleWalletTask extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... params) {
            // The stored VIN is sent as the vehicleId query parameter.
            String vehicleId = BatterySharedPreference.getVehicleVin();

            JSONObject jsonObj = null;
            String urlString = "VehicleWalletBalance?vehicleId=" + vehicleId + "&source=app&userId=SMAdmin";

            JSONParser jsonParser = new JSONParser();
            try {
                // Any exception, from the network call or from parsing the returned string, leaves
                // jsonObj null, which onPostExecute reports as a connection error.
                jsonObj = new JSONObject(jsonParser.getJSONStringHashlog(urlString));
            } catch (Exception ex) {
                System.out.println("VehicleWalletBalance inside exception :::: " + ex);
            }

            return jsonObj;
        }


        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            try {
                // onPostExecute runs on the UI thread, so views can be touched directly here.
                progressBar.setVisibility(View.INVISIBLE);
                String currentTime = Utility.getCurrentTimeString();
                // The refresh time is stamped on every completion, including failed ones.
                timeText.setText(currentTime);
                if (result == null) {
                    Popup.ShowErrorMessage(getActivity(), R.string.CONNECT_ERROR, Toast.LENGTH_SHORT);
                    updateViewsError();
                } else {
                    // A reply without a status field makes getInt throw, and the catch below only
                    // logs it, so the views stay as they were.
                    int status = result.getInt("status");
                    if (status == 200) {
                        // The reply is cached in shared static state, which lets a later initViews
                        // draw it without waiting for the network.
                        Utility.walletBalance = result;

                        updateViews();
                    } else {
                        // On a non-200 reply, button visibility follows the reply's own
                        // vehicleType rather than the stored customer type.
                        String vehicleType = result.getString("vehicleType");
                        if (vehicleType != null && vehicleType.equals("Retail")) {
                            loadWalletButton.setVisibility(View.VISIBLE);
                        } else {
                            loadWalletButton.setVisibility(View.GONE);
                        }
                        updateViewsError();
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("", ex.getMessage());
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume means returning from the recharge screen shows the new balance
        // without any extra call.
        CheckVehicleBalance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // The receiver registered with each new view in onActivityCreated goes with that view.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(langauagereceiverUpdate);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Utility.IconDisplay(menu,getContext());
        // Listeners are rebound each time the menu is prepared, and the item references are kept
        // so the language change can retitle them.
        logoutMenu = menu.findItem(R.id.log_out);
        logoutMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem arg0)
            {
                ShowLogoutDialog();
                return true;
            }
        });
        language_id = menu.findItem(R.id.language_id);
        language_id.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem arg0)
            {
                ShowLanguage();
                return true;
            }
        });

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The wallet_popup menu must contain the log_out and language_id items, because
        // onPrepareOptionsMenu uses what findItem returns without a null check.
        inflater.inflate(R.menu.wallet_popup,menu);

    }

    private void ShowLogoutDialog()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // The dialog cannot be dismissed by tapping outside it, so the driver must answer yes or
        // no.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(R.string.LOGOUT_CNF);
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.YES), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Logging out clears the login flag and all stored preferences, then opens the
                // login screen in a new task.
                BatterySharedPreference.setLoginStatus(false);
                BatterySharedPreference.clearPreference();
                startActivity(new Intent(getContext(), LoginActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                getActivity().finish();
                // Killing the process after finishing the activity also drops static state such as
                // the cached Utility.walletBalance.
                android.os.Process.killProcess(android.os.Process.myPid());
            } });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.NO), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();
    }

    private void ShowLanguage()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(false);
        // A dialog layout holding a spinner of language names loaded from LANG_ARRAY.
        View view = getLayoutInflater().inflate(R.layout.langlay, null);
        alertDialogBuilder.setView(view);

        Spinner spinner_lang = (Spinner) view.findViewById(R.id.langid);
        TextView view1 = (TextView) view.findViewById(R.id.lang_lable);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),R.array.LANG_ARRAY,android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_lang.setAdapter(adapter);
        // The stored language code is used directly as the spinner position, so LANG_ARRAY must
        // list English, Kannada, Hindi, Telugu, Tamil and Malayalam at positions 0 to 5, matching
        // the codes ShowInitializeApp saves.
        spinner_lang.setSelection(Integer.parseInt(BatterySharedPreference.getAppLanguage()));

        alertDialogBuilder.setMessage((getResources().getString(R.string.SUN_MOBILITY)));
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                System.out.println(spinner_lang.getSelectedItem());
                // The displayed name is passed on, and ShowInitializeApp matches it against fixed
                // English names, so array entries must read exactly that way.
                ShowInitializeApp(spinner_lang.getSelectedItem().toString());
                arg0.dismiss();
            } });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Relabels only the three labels and the recharge button; unlike ShowInitializeApp, it leaves
     * the menu titles unchanged.
     */
    private BroadcastReceiver langauagereceiverUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Stored language code -> locale tag; unknown codes fall back to "0"
                String deviceLocale="0";
                String lang = BatterySharedPreference.getAppLanguage();
                switch (lang) {
                    case "0":
                        deviceLocale = "en";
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
                    case "1":
                        deviceLocale = "kn";
                        break;
                    case "5":
                        deviceLocale = "ml";
                        break;
                }

                Utility.setLocale(getActivity(), deviceLocale);
                // A separate Resources object is built for the target locale so strings can be
                // fetched in the new language without recreating the view.
                Configuration config = getResources().getConfiguration();
                config.locale = new Locale(deviceLocale);
                DisplayMetrics dMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dMetrics);

                Resources applicationResources = new Resources(getActivity().getAssets(), dMetrics, config);

                minBalLabel.setText(applicationResources.getString(R.string.MIN_BAL));
                balLabel.setText(applicationResources.getString(R.string.WALLET_BAL));
                minDueLabel.setText(applicationResources.getString(R.string.MIN_DUE));
                loadWalletButton.setText(applicationResources.getString(R.string.RECHARGE));

            }  catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * A second confirmation, shown after the picker, before the language is applied and the app
     * restarted.
     */
    private void ShowInitializeApp(String val)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle((getResources().getString(R.string.SUN_MOBILITY)));
        alertDialogBuilder.setMessage(getResources().getString(R.string.LANG_ALERT));
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Starts at "en" so that an unmatched name stores "0" and keeps English. For
                // example, "Tamil" stores "4" and uses "ta", and the picker later opens at
                // position 4.
                String deviceLocale="en";
                switch (val) {
                    case "English":
                        BatterySharedPreference.setAppLanguage("0");
                        deviceLocale = "en";
                        break;
                    case "Hindi":
                        BatterySharedPreference.setAppLanguage("2");
                        deviceLocale = "hi";
                        break;

                    case "Kannada":
                        BatterySharedPreference.setAppLanguage("1");
                        deviceLocale = "kn";
                        break;
                    case "Tamil":
                        BatterySharedPreference.setAppLanguage("4");
                        deviceLocale = "ta";
                        break;
                    case "Telugu":
                        BatterySharedPreference.setAppLanguage("3");
                        deviceLocale = "te";
                        break;
                    case "Malayalam":
                        BatterySharedPreference.setAppLanguage("5");
                        deviceLocale = "ml";
                        break;
                    default:
                        BatterySharedPreference.setAppLanguage("0");
                        break;

                }
                Utility.setLocale(getActivity(), deviceLocale);
                // This mirrors the receiver's approach: strings for the new locale come from a
                // Resources object built with an updated configuration.
                Configuration config = getResources().getConfiguration();
                config.locale = new Locale(deviceLocale);
                DisplayMetrics dMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dMetrics);

                Resources applicationResources = new Resources(getActivity().getAssets(), dMetrics, config);
                // The menu items can be retitled directly because this dialog is only reachable
                // from the menu, so onPrepareOptionsMenu has already set them.
                logoutMenu.setTitle(applicationResources.getString(R.string.LOGOUT));
                language_id.setTitle(applicationResources.getString(R.string.LANG));

                minBalLabel.setText(applicationResources.getString(R.string.MIN_BAL));
                balLabel.setText(applicationResources.getString(R.string.WALLET_BAL));
                minDueLabel.setText(applicationResources.getString(R.string.MIN_DUE));
                loadWalletButton.setText(applicationResources.getString(R.string.RECHARGE));
                // The other screens are told to relabel through their own actions; "notify_tab3"
                // is not sent, since this fragment has just relabelled itself.
                Utility.sendBroadCastReceiver2(getContext(), "notifylangauage", false);
                Utility.sendBroadCastReceiver2(getContext(), "notifylangauageble", false);
                Utility.sendBroadCastReceiver2(getContext(), "notify_tab2", false);
                Utility.sendBroadCastReceiver2(getContext(), "notify_tab4", false);

                Utility.sendBroadCastReceiver2(getContext(), "notify_tab5", false);



                // The restart is requested only after every broadcast has been sent and the new
                // code stored.
                Utility.triggerReStart(getActivity());
                arg0.dismiss();
            } });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();
    }


}
