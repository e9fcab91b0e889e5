/*
 * Shows a vehicle's subscription history for a chosen date range and opens a subscription's PDF
 * when a row is tapped. Two date fields feed the shared selectedFrom/selectedTo dates and the text
 * sent to the server, and reload validates the range before GetSubscriptionHistoryTask fills the
 * list through a new SubscriptionHistoryAdapter. A row tap sends that row's JSON to
 * GetPDFFileSubscriptionTask, which decodes the returned Base64 PDF into Downloads and hands it to
 * a viewer through a FileProvider URI. The options menu offers logout and a language switch; the
 * switch, and any "notify_tab4" broadcast, re-localises the date hints and fetches the list again.
 */
package com.dorsavio.smartbatterydriver.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.dorsavio.smartbatterydriver.LoginActivity;
import com.dorsavio.smartbatterydriver.R;
import com.dorsavio.smartbatterydriver.adapter.SubscriptionHistoryAdapter;
import com.dorsavio.smartbatterydriver.settings.BatterySharedPreference;
import com.dorsavio.smartbatterydriver.settings.JSONParser;
import com.dorsavio.smartbatterydriver.util.Popup;
import com.dorsavio.smartbatterydriver.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views and the adapter are looked up in initViews, which onActivityCreated calls, so they are
 * null before that point; the nested AsyncTasks read progressBar, listView and adapter directly
 * from this instance.
 */
public class SubscriptionHistoryFragment extends Fragment implements View.OnClickListener {

    private EditText fromDateEtxt;
    private EditText toDateEtxt;
    private ImageView imageViewReload;

    /**
     * Built once in setDateTimeField and reused on every tap of a date field, so the dialogs keep
     * the last date picked.
     */
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    /**
     * Pattern yyyy-MM-dd; the same text goes to the server as dateFrom and dateTo, so the server
     * must accept this form.
     */
    private SimpleDateFormat dateFormatter;
    MenuItem logoutMenu, language_id;
    ListView listView;
    SubscriptionHistoryAdapter adapter;
    /**
     * Kept in step with the text in the two date fields; onClick uses these only for range
     * validation, while the request uses the field text.
     */
    Date selectedFrom, selectedTo;
    ProgressBar progressBar;

    /**
     * Builds "<Downloads>/<strName>.<fExt>" and creates the Downloads directory first if it is
     * missing; for example ("receipt", "pdf") gives ".../receipt.pdf". strName is not cleaned
     * here, so callers must check the result stays inside the directory.
     */
    public static String getReportPath(String strName, String fExt) {
        File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!sdDir.exists()) {
            sdDir.mkdirs();
        }
        return (sdDir.getAbsolutePath() + "/" + strName + "." + fExt);
    }

    public SubscriptionHistoryFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the fragment_subscription_history layout.
        View rootView = inflater.inflate(R.layout.fragment_subscription_history, container, false);

        return rootView;
    }

    /**
     * Registering here, after the activity exists, pairs with the unregister in onDestroyView;
     * setHasOptionsMenu makes the host call onCreateOptionsMenu and onPrepareOptionsMenu for this
     * fragment.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Register receiver to get notified when the app language changes.
        getActivity().registerReceiver(langauagereceiverUpdate, new IntentFilter("notify_tab4"));
        initViews();
    }

    /**
     * Views are found through the activity, not rootView, so the fragment layout must already be
     * attached to the activity's hierarchy when this runs.
     */
    private void initViews() {
        listView = getActivity().findViewById(R.id.slistView_trans);

        // Created before setDateTimeField changes the default locale, so it formats with whatever
        // default locale was in effect at this point.
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        fromDateEtxt = getActivity().findViewById(R.id.stxt_fromdate);
        // TYPE_NULL stops the soft keyboard, so the dates can only change through the picker
        // dialogs opened in onClick.
        fromDateEtxt.setInputType(InputType.TYPE_NULL);
        fromDateEtxt.requestFocus();

        toDateEtxt = getActivity().findViewById(R.id.stxt_todate);
        toDateEtxt.setInputType(InputType.TYPE_NULL);

        imageViewReload = getActivity().findViewById(R.id.sreloadstmt);
        imageViewReload.setOnClickListener(this);

        setDateTimeField();

        // Rows can only be tapped once a history fetch has set adapter, so adapter is non-null
        // here; getSelectedItem supplies the JSON whose subscriptionId the PDF task reads.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                JSONObject selectedItem = null;
                try {
                    selectedItem = adapter.getSelectedItem(position);
                    // With no network the tap does nothing, and the progress bar stays hidden.
                    if (Utility.checkNetworkAvailability(getActivity())) {
                        new GetPDFFileSubscriptionTask().execute(selectedItem);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Assigned after the listener is attached, but the listener only runs on a later tap, so
        // progressBar is set by then.
        progressBar = getActivity().findViewById(R.id.sprogressBarwalletStmt);

    }

    /**
     * Sets the starting range to 30 days before now through today, so a first reload passes the
     * 30-day check in onClick exactly (difference 30).
     */
    private void setDateTimeField() {

        // Makes the JVM default locale match the app's configured locale before the picker dialogs
        // are built.
        Locale.setDefault(getResources().getConfiguration().locale);
        Calendar newCalendar = Calendar.getInstance();
        newCalendar.add(Calendar.DAY_OF_YEAR, -30);
        fromDateEtxt.setText(dateFormatter.format(newCalendar.getTime()));
        selectedFrom = newCalendar.getTime();
        toDateEtxt.setText(dateFormatter.format(new Date())); //Set Current Date
        selectedTo = new Date();
        fromDateEtxt.setOnClickListener(this);
        toDateEtxt.setOnClickListener(this);
        // Both dialogs open on today's date; each listener rebuilds a fresh Calendar so the picked
        // day keeps the current time of day.
        Calendar newDate = Calendar.getInstance();

        fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                selectedFrom = newDate.getTime();
                fromDateEtxt.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newDate.get(Calendar.YEAR), newDate.get(Calendar.MONTH), newDate.get(Calendar.DAY_OF_MONTH));

        toDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);

                selectedTo = newDate.getTime();
                toDateEtxt.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newDate.get(Calendar.YEAR), newDate.get(Calendar.MONTH), newDate.get(Calendar.DAY_OF_MONTH));

        // Caps both pickers at the current moment, so neither date can be in the future.
        fromDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        toDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
    }

    /**
     * Routes taps by view identity among the two date fields and the reload icon; any other view
     * is ignored.
     */
    @Override
    public void onClick(View view) {
        if (view == fromDateEtxt) {
            fromDatePickerDialog.show();
        } else if (view == toDateEtxt) {
            toDatePickerDialog.show();
        } else if (view == imageViewReload) {
            // Each epoch-millisecond value is divided by 86400000 to give a whole-day number, and
            // the day numbers are subtracted. For the default range, today minus 30 days, this
            // gives 30, which still passes; 31 days apart is rejected as too long, and a start
            // after the end gives a negative value and the date error.
            int difference = (int) ((selectedTo.getTime() / 86400000) - (int) (selectedFrom.getTime() / 86400000));
            if (difference < 0) {
                Popup.ShowErrorMessageString(getActivity(), getResources().getString(R.string.DATE_ERROR), Toast.LENGTH_LONG);
            } else if (difference > 30) {
                Popup.ShowErrorMessageString(getActivity(), getString(R.string.day_validation), Toast.LENGTH_LONG);
            } else {
                showTotalCreditsTransfrred();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // The receiver registered with each new view in onActivityCreated goes with that view.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(langauagereceiverUpdate);
    }

    /**
     * Sends the date text as typed, without the time suffixes; those are added in
     * GetSubscriptionHistoryTask. Nothing is fetched when no vehicle VIN is stored, when the
     * customer type is not retail, or when the network is down, and the list keeps its old
     * contents in those cases.
     */
    public void showTotalCreditsTransfrred() {

        String selectedDateFromEndDate = fromDateEtxt.getText().toString();
        String selectedDateToEndDate = toDateEtxt.getText().toString();
        JSONObject requestObject = new JSONObject();
        String vehicleNo = BatterySharedPreference.getVehicleVin();
        if (vehicleNo != null) {
            try {
                requestObject.put("vehicleId", BatterySharedPreference.getVehicleVin());
                requestObject.put("dateFrom", selectedDateFromEndDate);
                requestObject.put("dateTo", selectedDateToEndDate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (BatterySharedPreference.getCustomerType() == Utility.CUSTOMER_TYPE_RETAIL) {
                if (Utility.checkNetworkAvailability(getActivity())) {
                    new GetSubscriptionHistoryTask().execute(requestObject);
                    // The progress bar is shown only after the task is started; both task
                    // onPostExecute methods hide it again.
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Runs each time the menu is prepared, so listeners are attached again each time; the two
     * MenuItem fields are kept so ShowInitializeApp can retitle them in a new language.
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
            public boolean onMenuItemClick(MenuItem item) {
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
     * Logout clears stored preferences and login state, starts LoginActivity as a new task,
     * finishes this activity and then kills the process, so no code after killProcess runs.
     */
    private void ShowLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage(R.string.LOGOUT_CNF);

        builder.setPositiveButton(getResources().getString(R.string.YES), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                BatterySharedPreference.setLoginStatus(false);
                BatterySharedPreference.clearPreference();
                startActivity(new Intent(getContext(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                getActivity().finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }

        });

        builder.setNegativeButton(getResources().getString(R.string.NO), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Offers the languages from R.array.LANG_ARRAY; the stored language code is parsed as an int
     * and used directly as the initial spinner position, so a non-numeric stored value throws
     * NumberFormatException here.
     */
    private void ShowLanguage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        View alertLayout = getLayoutInflater().inflate(R.layout.langlay, null);
        builder.setView(alertLayout);

        final Spinner spinner_lang = alertLayout.findViewById(R.id.langid);
        TextView lang_lable = alertLayout.findViewById(R.id.lang_lable);
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.LANG_ARRAY, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_lang.setAdapter(adapter);
        spinner_lang.setSelection(Integer.parseInt(BatterySharedPreference.getAppLanguage()));

        builder.setMessage(getResources().getString(R.string.SUN_MOBILITY));
        // Add the buttons

        builder.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
                System.out.println(spinner_lang.getSelectedItem());
                // The spinner label text, not its position, is what ShowInitializeApp maps to a
                // language.
                String lang = spinner_lang.getSelectedItem().toString();
                ShowInitializeApp(lang);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Maps the chosen label to an index, then the index to a stored code and locale tag. The
     * stored codes differ from the index order: English 0, Kannada 1, Hindi 2, Telugu 3, Tamil 4,
     * Malayalam 5, which matches the switch in langauagereceiverUpdate. A label outside the six
     * cases leaves i at 0 and falls back to English.
     */
    private void ShowInitializeApp(final String language) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);

        builder.setTitle(getResources().getString(R.string.SUN_MOBILITY));
        builder.setMessage(getResources().getString(R.string.LANG_ALERT));

        // Add the buttons
        builder.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
                String data = "";
                int i=0;
                switch (language) {
                    case "English":
                        i = 0;
                        break;
                    case "Hindi":
                        i = 1;
                        break;
                    case "Telugu":
                        i = 2;
                        break;
                    case "Tamil":
                        i = 3;
                        break;
                    case "Kannada":
                        i = 4;
                        break;
                    case "Malayalam":
                        i = 5;
                        break;

                }
                switch (i) {
                    case 0:
                        BatterySharedPreference.setAppLanguage("0");
                        data = "en";
                        break;
                    case 1:
                        BatterySharedPreference.setAppLanguage("2");
                        data = "hi";
                        break;
                    case 2:
                        BatterySharedPreference.setAppLanguage("3");
                        data = "te";
                        break;
                    case 3:
                        BatterySharedPreference.setAppLanguage("4");
                        data = "ta";
                        break;
                    case 4:
                        BatterySharedPreference.setAppLanguage("1");
                        data = "kn";
                        break;
                    case 5:
                        BatterySharedPreference.setAppLanguage("5");
                        data = "ml";
                        break;
                    default:
                        BatterySharedPreference.setAppLanguage("0");
                        data = "en";
                        break;
                }
                // A separate Resources object is built for the new locale so the hints and menu
                // titles below are looked up in that language straight away, before any restart.
                Utility.setLocale(getActivity(), data);
                Resources resources = getResources();
                Configuration configuration = resources.getConfiguration();
                configuration.locale = new Locale(data);

                DisplayMetrics dm = new DisplayMetrics();
                android.view.Display display = getActivity().getWindowManager().getDefaultDisplay();
                display.getMetrics(dm);
                Resources res = new Resources(getActivity().getAssets(), dm, configuration);

                fromDateEtxt.setHint(res.getString(R.string.FROM_DATE));
                toDateEtxt.setHint(res.getString(R.string.TO_DATE));

                logoutMenu.setTitle(res.getString(R.string.LOGOUT));
                language_id.setTitle(res.getString(R.string.LANG));
                // Fetches the history again with the current date text; this still goes through
                // the retail and network checks in showTotalCreditsTransfrred.
                showTotalCreditsTransfrred();
                //************************************* Change Language all tabs ***************************************//
                Utility.sendBroadCastReceiver2(getContext(), "notifylangauage", false);
                // "notify_tab4", the action this fragment registers for, is not sent; this
                // fragment has already updated itself above.
                Utility.sendBroadCastReceiver2(getContext(), "notifylangauageble", false);
                Utility.sendBroadCastReceiver2(getContext(), "notify_tab2", false);
                Utility.sendBroadCastReceiver2(getContext(), "notify_tab3", false);
                Utility.sendBroadCastReceiver2(getContext(), "notify_tab5", false);
                // Restarting comes last, after the new language is stored and the other tabs are
                // notified.
                Utility.triggerReStart(getActivity());
                dialog.dismiss();
            }
        });

        // Add the buttons
        builder.setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.dismiss();

            }
        });

        builder.show();

    }

    /**
     * Runs on each "notify_tab4" broadcast while the view exists; it reads the stored language
     * code, rebuilds localised Resources, resets the date hints and refetches the list. Any
     * exception, such as a detached fragment making getActivity return null, is caught and only
     * printed.
     */
    private final BroadcastReceiver langauagereceiverUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            try {
                String data = "0";
                // Uses the stored-code mapping (1 is Kannada, 2 Hindi), the same one
                // ShowInitializeApp writes.
                switch (BatterySharedPreference.getAppLanguage()) {

                    case "0":
                        data = "en";
                        break;
                    case "1":
                        data = "kn";
                        break;
                    case "2":
                        data = "hi";
                        break;
                    case "3":
                        data = "te";
                        break;
                    case "4":
                        data = "ta";
                        break;
                    case "5":
                        data = "ml";
                        break;

                }
                Utility.setLocale(getActivity(), data);
                Resources resources = getResources();
                Configuration configuration = resources.getConfiguration();
                configuration.locale = new Locale(data);
                DisplayMetrics dm = new DisplayMetrics();
                android.view.Display display = getActivity().getWindowManager().getDefaultDisplay();
                display.getMetrics(dm);
                Resources res = new Resources(getActivity().getAssets(), dm, configuration);
                //************************************* Change Language each screen ***************************************//
                fromDateEtxt.setHint(res.getString(R.string.FROM_DATE));
                toDateEtxt.setHint(res.getString(R.string.TO_DATE));
                showTotalCreditsTransfrred();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Takes one row's JSON, asks the GeneratePdfSubscription service for that subscription's PDF,
     * and on the main thread saves and opens it.
     */
    class GetPDFFileSubscriptionTask extends AsyncTask<JSONObject, Void, JSONObject> {

        protected JSONObject doInBackground(JSONObject... params) {
            String methodName = null;
            try {
                // If subscriptionId is missing, methodName stays null; the request below then
                // fails inside its try, and onPostExecute shows the connection error.
                methodName = "GeneratePdfSubscription?subscriptionId=" + params[0].getString("subscriptionId") + "&source=app&userId=SMAdmin";
                System.out.println(methodName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONParser jsonParser = new JSONParser();
            JSONObject responseObject = null;
            try {
                // Any failure in the call or in parsing leaves responseObject null, which
                // onPostExecute reports as a connection error.
                responseObject = new JSONObject(jsonParser.getJSONStringHashlog(methodName));
            } catch (Exception e) {
                System.out.println("GeneratePdf inside exception :::: " + e);
            }
            return responseObject;
        }

        protected void onPostExecute(JSONObject out) {
            super.onPostExecute(out);
            progressBar.setVisibility(View.GONE);
            try {
                // A null result means the request or parse failed; a status other than 200 shows
                // the server's reason text instead.
                if (out == null) {
                    /*Internet Connection Error!!*/
                    Popup.ShowErrorMessage(getActivity(), R.string.CONNECT_ERROR, Toast.LENGTH_SHORT);
                    return;
                }
                if (out.getInt("status") != 200) {
                    Popup.ShowErrorMessageString(getActivity(), out.getString("reason"), Toast.LENGTH_LONG);
                    return;
                }
                String pdfDetail = out.getString("pdfDetail");
                String filename = out.getString("filename");

                String filePath = "";
                if (pdfDetail != null) {
                    try {
                        File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        if (!sdDir.exists()) {
                            sdDir.mkdirs();
                        }
                        String reportPath = getReportPath(filename, "pdf");
                        // Resolves both paths canonically and demands the report path lie strictly
                        // inside the Downloads directory; a filename such as "../x" resolves
                        // outside and is rejected, and the catch below shows its message.
                        if (!new File(reportPath).getCanonicalPath().startsWith(sdDir.getCanonicalPath() + File.separator)) {
                            throw new IOException("Invalid file name: " + filename);
                        }
                        filePath = reportPath;
                        // Opened with append false, so a file with the same name is replaced;
                        // try-with-resources closes the stream even if the decode or write throws.
                        try (FileOutputStream fos = new FileOutputStream(filePath, false)) {
                            byte[] pdfBytes = Base64.decode(pdfDetail, Base64.DEFAULT);
                            fos.write(pdfBytes);
                            fos.flush();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Popup.ShowErrorMessageString(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                        return;
                    }
                }
                // The authority must match a FileProvider declared as "<package>.provider", and
                // its paths must cover Downloads, or getUriForFile throws and the outer catch only
                // logs it.
                Uri pdfUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(filePath));
                // open the PDF in an installed viewer app
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(pdfUri, "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Gives the viewer app temporary read access to the content URI, since it cannot
                // read the file path itself.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.PDF_VIEW_ERROR), Toast.LENGTH_SHORT).show();
                }
            } catch (
                    Exception e) {
                e.printStackTrace();
                Log.e("", e.getMessage());
            }
        }
    }

    /**
     * Fetches every subscription for the stored vehicle over the chosen days and replaces the list
     * adapter with the results.
     */
    class GetSubscriptionHistoryTask extends AsyncTask<JSONObject, Void, JSONObject> {

        protected JSONObject doInBackground(JSONObject... params) {
            String methodName = null;
            String fromDate = null;
            String toDate = null;
            try {
                String vehicleNumber = params[0].getString("vehicleId");
                try {
                    // Adds times so the range covers whole days, start of the first day through
                    // 23:59 of the last; URLEncoder turns the space into "+" and the colon into
                    // "%3A", so " 23:59" becomes "+23%3A59". If encoding fails, the date stays
                    // null and "null" is put in the query.
                    toDate = URLEncoder.encode(params[0].getString("dateTo") + " 23:59", "UTF-8");
                    fromDate = URLEncoder.encode(params[0].getString("dateFrom") + " 00:00", "UTF-8");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // vehicleNumber is added without encoding, unlike the dates.
                methodName = "GetVehicleSubscriptionListALL?companyId=ALL&vehicleId=" + vehicleNumber + "&source=app&dateFrom=" + fromDate + "&dateTo=" + toDate + "&vehicleZone=ALL&userId=SMAdmin&subscriptionStatus=ALL";
                System.out.println(methodName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONParser jsonParser = new JSONParser();
            JSONObject responseObject = null;
            try {
                responseObject = new JSONObject(jsonParser.getJSONStringHashlog(methodName));
            } catch (Exception e) {
                System.out.println("GetVehicleWalletTransaction inside exception :::: " + e);
            }
            return responseObject;
        }

        protected void onPostExecute(JSONObject out) {
            super.onPostExecute(out);
            progressBar.setVisibility(View.GONE);
            try {
                if (out == null) {
                    /*Internet Connection Error!!*/
                    Popup.ShowErrorMessage(getActivity(), R.string.CONNECT_ERROR, Toast.LENGTH_SHORT);
                    return;
                }
                // A non-200 status returns with no message, and the previous list and adapter stay
                // in place.
                if (out.getInt("status") != 200) {
                    return;
                }
                JSONArray array = out.getJSONArray("results");
                // A new adapter is made for each result, and the row click listener reads from
                // this field, so taps always use the latest list.
                adapter = new SubscriptionHistoryAdapter(getActivity(), array);
                listView.setAdapter(adapter);

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("", e.getMessage());
            }
        }

    }

}
