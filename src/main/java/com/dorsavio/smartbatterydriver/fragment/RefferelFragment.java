/*
 * Lets a logged-in driver refer another driver. It collects the referee's VIN, name and mobile
 * number, checks them, and posts them with the referrer's stored details to the partner
 * AddReferral endpoint from a background task, whose onPostExecute hides the progress bar and
 * shows a success or error popup on the main thread. The options menu offers logout, which wipes
 * stored preferences and restarts at the login screen. It also offers a language picker that
 * stores a numeric language index, relabels this screen, broadcasts to other tabs and restarts the
 * app. A receiver registered in onActivityCreated relabels the screen from that same stored index
 * whenever "notify_tab3" is broadcast.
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
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorsavio.smartbatterydriver.LoginActivity;
import com.dorsavio.smartbatterydriver.R;
import com.dorsavio.smartbatterydriver.settings.BatterySharedPreference;
import com.dorsavio.smartbatterydriver.settings.JSONParser;
import com.dorsavio.smartbatterydriver.util.Popup;
import com.dorsavio.smartbatterydriver.util.Utility;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RefferelFragment extends Fragment {
    /**
     * View references filled by initViews; they stay null if a lookup fails, and every handler
     * below assumes they are set.
     */
    TextView referee_vin, refreeName, refreeno;
    Button submitReferee;
    ProgressBar progressBar;
    /**
     * Menu items kept from onPrepareOptionsMenu so that ShowInitializeApp can retitle them in the
     * new language; they are null until the menu has been prepared.
     */
    MenuItem logoutMenu, language_id;

    /**
     * Relabels this screen in the stored language when another screen broadcasts "notify_tab3".
     */
    private BroadcastReceiver langauagereceiverUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String language = "0";
                // Maps the stored index back to a locale code, the inverse of the mapping in
                // ShowInitializeApp; for example a stored "4" gives "ta".
                switch (BatterySharedPreference.getAppLanguage()) {
                    case "0":
                        language = "en";
                        break;
                    case "1":
                        language = "kn";
                        break;
                    case "2":
                        language = "hi";
                        break;
                    case "3":
                        language = "te";
                        break;
                    case "4":
                        language = "ta";
                        break;

                    case "5":
                        language = "ml";
                        break;
                    default:
                        language = "0";
                }
                Utility.setLocale(getActivity(), language);
                Configuration configuration = getResources().getConfiguration();
                configuration.locale = new Locale(language);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // A separate Resources object built over the app's assets with the new locale, so
                // strings resolve in the chosen language without depending on the activity's
                // current resources.
                Resources resources = new Resources(getActivity().getAssets(), displayMetrics,
                        configuration);

                // The three fields take the labels as hints, so what the user has typed stays.
                referee_vin.setHint(resources.getString(R.string.referee_vin));
                refreeName.setHint(resources.getString(R.string.referee_driver_name));
                refreeno.setHint(resources.getString(R.string.referee_mobile_no));
                submitReferee.setText(resources.getString(R.string.SUBMIT));

            } catch (Exception ex) {
                // Any failure here, such as a null activity while the fragment is detached, is
                // only printed, and the labels stay as they were.
                ex.printStackTrace();
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment machinery adds the
        // returned view itself.
        return inflater.inflate(R.layout.fragment_refferel, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Required for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this
        // fragment.
        setHasOptionsMenu(true);
        // The receiver is registered each time the view is created and unregistered in
        // onDestroyView, so every later language broadcast for this tab reaches it once.
        getActivity().registerReceiver(langauagereceiverUpdate, new IntentFilter("notify_tab3"));
        initViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Wrapped because unregistering a receiver that is not registered throws
            // IllegalArgumentException; the exception is printed and ignored.
            getActivity().unregisterReceiver(langauagereceiverUpdate);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks views up through the activity, not through the fragment's own view, so the fragment
     * layout must already be in the activity's hierarchy when onActivityCreated calls this. If a
     * lookup fails, the remaining fields stay null and the submit button gets no listener.
     */
    private void initViews() {
        try {
            referee_vin = (TextView) getActivity().findViewById(R.id.referee_vin);
            refreeName = (TextView) getActivity().findViewById(R.id.refreeName);
            refreeno = (TextView) getActivity().findViewById(R.id.refreeno);
            progressBar = (ProgressBar) getActivity().findViewById(R.id.progressBarRefree);
            submitReferee = (Button) getActivity().findViewById(R.id.submitReferee);
            submitReferee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddReferel();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empties the three input fields; any failure, such as a field not yet looked up, is printed
     * and ignored.
     */
    private void clear() {
        try {
            referee_vin.setText("");
            refreeName.setText("");
            refreeno.setText("");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Validates the form in order and stops at the first failure, so only one error popup shows. A
     * VIN that is not exactly 17 characters fails first, then an empty driver name, then an empty
     * mobile number. For example, a 16-character VIN with an empty name reports only the VIN
     * error.
     */
    private void AddReferel() {
        try {
            String vin = referee_vin.getText().toString();
            if (vin.equals("") || vin.length() != 17) {
                Popup.ShowErrorMessageString(getContext(), getString(R.string.Enter_valid_VIN), Toast.LENGTH_LONG);
            } else {

                String driverName = refreeName.getText().toString();
                if (driverName.equals("")) {
                    Popup.ShowErrorMessageString(getContext(), getString(R.string.Enter_driver), Toast.LENGTH_LONG);
                } else {

                    String driverNumber = refreeno.getText().toString();
                    if (driverNumber.equals("")) {
                        Popup.ShowErrorMessageString(getContext(), getString(R.string.Enter_Driver_mobile_no), Toast.LENGTH_LONG);
                    } else {
                        // The referee fields come from the form and the referrer fields from
                        // stored preferences; createdBy and modifiedBy both carry the stored
                        // username.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("refereeVIN", vin);
                        jsonObject.put("refereeDrivername", driverName);
                        jsonObject.put("refereeMobilenumber", driverNumber);
                        jsonObject.put("referrerMobilenumber", BatterySharedPreference.getMobilenumber());
                        jsonObject.put("referrerDrivervin", BatterySharedPreference.getVehicleVin());
                        jsonObject.put("createdBy", BatterySharedPreference.getUsername());
                        jsonObject.put("modifiedBy", BatterySharedPreference.getUsername());
                        // Checked before the progress bar shows, so with no network only the
                        // connection error appears and nothing is sent.
                        if (Utility.checkNetworkAvailability(getContext())) {
                            // Made visible here and hidden again in AddReferalTask.onPostExecute
                            // on every outcome, including a null reply.
                            progressBar.setVisibility(View.VISIBLE);
                            new AddReferalTask().execute(jsonObject);
                        } else {
                            Popup.ShowErrorMessage(getContext(), R.string.CONNECT_ERROR, Toast.LENGTH_SHORT);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            // Only JSONException from the put calls is caught here; other exceptions propagate to
            // the click handler.
            e.printStackTrace();
        }
    }

    /**
     * Sends the referral JSON off the main thread and reports the server reply; as an inner class
     * it reads the fragment's progressBar and context in onPostExecute.
     */
    class AddReferalTask extends AsyncTask<JSONObject, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            JSONObject jobj = null;
            // Endpoint is the partner base URL with "AddReferral" appended.
            String URL = JSONParser.urlBasepartner + "AddReferral";

           JSONParser parser = new JSONParser();
            try {
                String data = params[0].toString();
                System.out.println(data);
                // Any failure, whether in the request or in parsing the reply as JSON, leaves jobj
                // null, which onPostExecute treats as a connection error.
                jobj = new JSONObject(parser.getJSONStringPOST(URL, data));
            } catch (Exception e) {

                System.out.println("AddReferral inside exception :::: " + e);
            }

            return jobj;

        }

        @Override
        protected void onPostExecute(JSONObject jobj) {
            super.onPostExecute(jobj);
            try {
                progressBar.setVisibility(View.INVISIBLE);
                if (jobj == null) {
                    Popup.ShowErrorMessage(getContext(), R.string.CONNECT_ERROR, Toast.LENGTH_SHORT);
                } else {
                    // A "status" of 200 means success; any other status shows the server's
                    // "reason" text. A reply missing either key throws JSONException, which is
                    // caught below, so no popup appears.
                    if (jobj.getInt("status") == 200) {
                        Popup.ShowSuccessMessageStr(getContext(), getString(R.string.Refferal_added), Toast.LENGTH_LONG);
                    } else {
                        Popup.ShowErrorMessageString(getContext(), jobj.getString("reason"), Toast.LENGTH_LONG);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("", e.getMessage());
            }
        }
    }

    /**
     * Runs each time the menu is prepared, rebinding the two items' listeners and refreshing the
     * stored references; the items come from the wallet_popup menu inflated in
     * onCreateOptionsMenu.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Utility.IconDisplay(menu, getContext());
        logoutMenu = menu.findItem(R.id.log_out);
        logoutMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ShowLogoutDialog();
                return true;
            }
        });

        language_id = menu.findItem(R.id.language_id);

        language_id.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                ShowLanguage();
                return true;
            }
        });



    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.wallet_popup, menu);
    }
    /**
     * Asks for confirmation in a dialog that back presses and outside taps cannot dismiss.
     */
    private void ShowLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setCancelable(false);
        builder.setMessage(R.string.LOGOUT_CNF);
        builder.setPositiveButton(getResources().getString(R.string.YES),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {

                        // Login state and preferences are cleared before LoginActivity starts, so
                        // the login screen sees a logged-out user. The activity then finishes and
                        // the process is killed, which ends all app state in memory.
                        BatterySharedPreference.setLoginStatus(false);
                        BatterySharedPreference.clearPreference();
                        startActivity(new Intent(getContext(),
                                LoginActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        getActivity().finish();
                        android.os.Process.killProcess(android.os.Process
                                .myPid());
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.NO),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Shows a spinner of languages, preselected from the stored index.
     */
    private void ShowLanguage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.langlay, null);
        builder.setView(dialogLayout);
        final Spinner spinner_lang = (Spinner) dialogLayout.findViewById(R.id.langid);
        final TextView langLabel = (TextView) dialogLayout.findViewById(R.id.lang_lable);

        ArrayAdapter<CharSequence> languageAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.LANG_ARRAY, android.R.layout.simple_spinner_item);
        languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_lang.setAdapter(languageAdapter);
        // The stored index doubles as the spinner position, so LANG_ARRAY must list languages in
        // the same order as the indexes in ShowInitializeApp. A non-numeric stored value makes
        // parseInt throw.
        spinner_lang.setSelection(Integer.parseInt(BatterySharedPreference.getAppLanguage()));
        builder.setMessage(getResources().getString(R.string.SUN_MOBILITY));
        builder.setPositiveButton(getResources().getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        System.out.println(spinner_lang.getSelectedItem());
                        // Passes the displayed language name rather than its position, because
                        // ShowInitializeApp matches on those names.
                        ShowInitializeApp(spinner_lang.getSelectedItem().toString());
                        dialog.dismiss();


                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.CANCEL),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * After confirmation, stores the chosen language, relabels this screen, notifies other screens
     * and restarts the app.
     */
    private void ShowInitializeApp(String languageName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.SUN_MOBILITY));
        builder.setMessage(getResources().getString(R.string.LANG_ALERT));
        builder.setPositiveButton(getResources().getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {

                        String language = "en";
                        // Maps the displayed name to a locale code and stores its index; for
                        // example "Telugu" gives "te" and stores "3". Any name not listed keeps
                        // "en" and stores "0".
                        switch (languageName) {
                            case "English":
                                language = "en";
                                BatterySharedPreference.setAppLanguage("" + 0);
                                break;
                            case "Kannada":
                                language = "kn";
                                BatterySharedPreference.setAppLanguage("" + 1);
                                break;
                            case "Hindi":
                                language = "hi";
                                BatterySharedPreference.setAppLanguage("" + 2);
                                break;
                            case "Telugu":
                                language = "te";
                                BatterySharedPreference.setAppLanguage("" + 3);
                                break;
                            case "Tamil":
                                language = "ta";
                                BatterySharedPreference.setAppLanguage("" + 4);
                                break;
                            case "Malayalam":
                                language = "ml";
                                BatterySharedPreference.setAppLanguage("" + 5);
                                break;
                            default:
                                BatterySharedPreference.setAppLanguage("" + 0);
                        }
                        Utility.setLocale(getActivity(), language);
                        Configuration configuration = getResources().getConfiguration();
                        configuration.locale = new Locale(language);
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        Resources resources = new Resources(getActivity().getAssets(), displayMetrics,
                                configuration);
                        // logoutMenu and language_id are set in onPrepareOptionsMenu, which has
                        // already run for the language item to be tappable.
                        logoutMenu.setTitle(resources.getString(R.string.LOGOUT));
                        language_id.setTitle(resources.getString(R.string.LANG));
                        // Unlike the receiver, which sets hints, these calls write the labels as
                        // the fields' text, replacing anything already typed.
                        referee_vin.setText(resources.getString(R.string.referee_vin));
                        refreeName.setText(resources.getString(R.string.referee_driver_name));
                        refreeno.setText(resources.getString(R.string.referee_mobile_no));

                        submitReferee.setText(resources.getString(R.string.SUBMIT));
                        // Let the other tabs refresh their texts before restarting
                        Utility.sendBroadCastReceiver2(getContext(),
                                "notifylangauage", false);
                        // "notify_tab3" is not sent, since this fragment has just relabeled itself
                        // directly.
                        Utility.sendBroadCastReceiver2(getContext(),
                                "notifylangauageble", false);
                        Utility.sendBroadCastReceiver2(getContext(),
                                "notify_tab2", false);
                        Utility.sendBroadCastReceiver2(getContext(),
                                "notify_tab4", false);
                        Utility.sendBroadCastReceiver2(getContext(),
                                "notify_tab5", false);
                        // Runs after setAppLanguage has saved the new index, so the restarted app
                        // reads the chosen language.
                        Utility.triggerReStart(getActivity());
                        dialog.dismiss();

                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.CANCEL),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }
}
