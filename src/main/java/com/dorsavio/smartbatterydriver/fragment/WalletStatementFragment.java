/*
 * Shows a vehicle's wallet statement for a chosen date range and lets the user open a PDF for any
 * row. On resume, on reload, and after a language change, showTotalCreditsTransfrred sends the
 * vehicle id and the two date texts to GetVehicleWalletHistoryTask, which fetches the
 * transactions, fills the list and sets the opening and closing balances. Clicking a row starts
 * one of two PDF tasks; each decodes the returned Base64 into the Downloads folder and hands it to
 * a PDF viewer through a FileProvider URI. The options menu offers logout and a language dialog. A
 * broadcast receiver reloads labels and data when another screen changes the language.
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
import com.dorsavio.smartbatterydriver.adapter.MyWalletHistoryAdapter;
import com.dorsavio.smartbatterydriver.settings.BatterySharedPreference;
import com.dorsavio.smartbatterydriver.settings.JSONParser;
import com.dorsavio.smartbatterydriver.util.Popup;
import com.dorsavio.smartbatterydriver.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that also acts as the click listener for the two date fields and the reload icon;
 * onClick tells them apart by identity.
 */
public class WalletStatementFragment extends Fragment implements View.OnClickListener {
    ListView listView;
    private ImageView imageViewReload;
    MyWalletHistoryAdapter adapter;
    private EditText fromDateEtxt;
    private EditText toDateEtxt;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    private SimpleDateFormat dateFormatter;
    /**
     * Date values kept alongside the date texts: the texts are sent to the server, and these are
     * used only for the range check in onClick. Every path that changes one also changes the
     * other.
     */
    Date selectedFrom;
    Date selectedTo;
    ProgressBar progressBar;
    TextView accountCode;
    TextView openingBalance;
    TextView closingBalance;

    /**
     * Kept in fields so that ShowInitializeApp can retitle them in the new language. They are only
     * set once onPrepareOptionsMenu has run.
     */
    MenuItem logoutMenu;
    MenuItem language_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        return inflater.inflate(R.layout.fragment_wallet_statement, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the framework would not call onCreateOptionsMenu or
        // onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        getActivity().registerReceiver(langauagereceiverUpdate, new IntentFilter("notify_tab4"));


        initViews();
    }

    /**
     * Looks views up through the activity rather than the fragment's own view. It therefore relies
     * on the inflated layout being attached, which is the case by onActivityCreated.
     */
    private void initViews() {
        listView = (ListView)getActivity().findViewById(R.id.listView_trans);

        // The text in the date fields uses this pattern, and that text is sent as dateFrom and
        // dateTo, so the server receives yyyy-MM-dd strings.
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd");

        fromDateEtxt = (EditText) getActivity().findViewById(R.id.etxt_fromdate);
        // TYPE_NULL keeps the soft keyboard from opening, so dates can only be entered through the
        // picker dialogs opened in onClick.
        fromDateEtxt.setInputType(InputType.TYPE_NULL);
        fromDateEtxt.requestFocus();

        toDateEtxt = (EditText) getActivity().findViewById(R.id.etxt_todate);
        toDateEtxt.setInputType(InputType.TYPE_NULL);

        imageViewReload = (ImageView) getActivity().findViewById(R.id.reloadstmt);

        imageViewReload.setOnClickListener(this);

        accountCode = (TextView) getActivity().findViewById(R.id.agent_code);
        accountCode.setText(BatterySharedPreference.getVehicleVin());

        openingBalance = (TextView) getActivity().findViewById(R.id.opening_balance);
        closingBalance = (TextView) getActivity().findViewById(R.id.closing_balance);


        setDateTimeField();

        // Row clicks take the row's JSON from the adapter, which only exists after a history fetch
        // has succeeded. Missing txnType or amount keys raise a JSONException, which is printed
        // and ends the click.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                try {
                    /* open the PDF of the selected transaction */
                    JSONObject items = adapter.getSelectedItem(position);

                    final String txnType = items.getString("txnType");
                    final int amount = items.getInt("amount");


                    if((amount==0) && txnType.equalsIgnoreCase("Subcription Swap Charges")) {
                        // zero-amount swap charges have no document to open
                    } else {
                        // Subscription rows send their txnIdentifier as a subscription id to the
                        // subscription PDF endpoint. Every other row sends txnIdentifier plus
                        // accountCode to the general one. With no network, nothing starts and the
                        // progress bar stays hidden.
                        if (txnType.equalsIgnoreCase("Subscription Charges")) {
                            if(Utility.checkNetworkAvailability(getActivity())) {
                                new GetPDFFileSubscriptionTask().execute(items);
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        } else{
                            if(Utility.checkNetworkAvailability(getActivity())) {
                                new GetPDFFileTask().execute(items);
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Assigned after the click listener is installed; the listener reads it only when a row is
        // clicked later, and the fetch that fills the list also needs it.
        progressBar = (ProgressBar) getActivity().findViewById(R.id.progressBarwalletStmt);
    }

    /**
     * Sets the default range, from seven days ago to today, and builds the two picker dialogs.
     * Both pickers open on today's date, whatever the fields show.
     */
    private void setDateTimeField() {
        Locale current = getResources().getConfiguration().locale;
        // Makes the resource configuration's locale the JVM default. Formatting done later with
        // the default locale follows the app language.
        Locale.setDefault(current);

        Calendar newCalendar = Calendar.getInstance();
        // Seven days back matches the largest window the reload check accepts. For example, today
        // minus 7 gives a day difference of 7, which passes.
        newCalendar.add(Calendar.DAY_OF_YEAR, -7);
        fromDateEtxt.setText(dateFormatter.format(newCalendar.getTime()));
        selectedFrom = newCalendar.getTime();


        toDateEtxt.setText(dateFormatter.format(new Date()));
        selectedTo = new Date();

        fromDateEtxt.setOnClickListener(this);
        toDateEtxt.setOnClickListener(this);

        Calendar newCalendar1 = Calendar.getInstance();
        fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // getInstance carries the current time of day, and set only replaces year, month
                // and day. The chosen Date therefore has today's clock time, which matters for the
                // day-number arithmetic in onClick.
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                selectedFrom = newDate.getTime();
                fromDateEtxt.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar1.get(Calendar.YEAR), newCalendar1.get(Calendar.MONTH), newCalendar1.get(Calendar.DAY_OF_MONTH));

        toDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                selectedTo = newDate.getTime();
                toDateEtxt.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar1.get(Calendar.YEAR), newCalendar1.get(Calendar.MONTH), newCalendar1.get(Calendar.DAY_OF_MONTH));


        // No date after the moment the dialogs are built can be picked, so the range end cannot be
        // set in the future.
        fromDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        toDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
    }

    @Override
    public void onClick(View view) {
        if(view == fromDateEtxt) {
            fromDatePickerDialog.show();
        } else if(view == toDateEtxt) {
            toDatePickerDialog.show();
        } else if(view == imageViewReload) {
            // Dividing epoch milliseconds by 86,400,000 gives whole UTC day numbers, so time of
            // day is ignored. For example, from day 19000 to day 19008 gives diff 8, which is
            // rejected. Day 19001 to 19008 gives 7, which is fetched. A to before from gives a
            // negative diff and shows DATE_ERROR.
            long datems_to = selectedTo.getTime();
            long dayNum_to = datems_to / (24*60*60*1000);
            long datems_from = selectedFrom.getTime();
            long dayNum_from = datems_from / (24*60*60*1000);
            long diff = dayNum_to - dayNum_from;
            if(diff < 0) {
                Popup.ShowErrorMessageString(getActivity(), getResources().getString(R.string.DATE_ERROR), Toast.LENGTH_LONG);
            } else if(diff > 7) {
                Popup.ShowErrorMessageString(getActivity(), getResources().getString(R.string.QUERY_WINDOW_MSG), Toast.LENGTH_LONG);
            } else {
                showTotalCreditsTransfrred();
            }
        }
    }

    /**
     * Refreshes the statement each time the fragment comes back to the foreground, using whatever
     * dates are currently shown.
     */
    @Override public void onResume() {
        super.onResume();
        showTotalCreditsTransfrred();
    }

    // The receiver registered with each new view in onActivityCreated goes with that view.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(langauagereceiverUpdate);
    }

    /**
     * Requests the statement for the shown dates. Nothing is sent when no vehicle VIN is stored,
     * when the customer type is not retail, or when there is no network. In those cases the list
     * keeps its previous content.
     */
    public void showTotalCreditsTransfrred() {
        // fill the list from the server
        String fromDate = fromDateEtxt.getText().toString();
        String toDate = toDateEtxt.getText().toString();
        JSONObject filter = new JSONObject();
        if(BatterySharedPreference.getVehicleVin() != null) {
            try {
                filter.put("vehicleId", BatterySharedPreference.getVehicleVin());
                filter.put("dateFrom", fromDate);
                filter.put("dateTo", toDate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The progress bar is shown only after the task is started. The task's onPostExecute
            // hides it on every outcome.
            if(BatterySharedPreference.getCustomerType() == Utility.CUSTOMER_TYPE_RETAIL) {
                if(Utility.checkNetworkAvailability(getActivity())) {
                    new GetVehicleWalletHistoryTask().execute(filter);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        Utility.IconDisplay(menu,getContext());
        // Listeners are reattached on every prepare, and the field references are refreshed so
        // that later retitling affects the current menu items.
        logoutMenu = menu.findItem(R.id.log_out);
        logoutMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                ShowLogoutDialog();
                return true;
            }
        });

        language_id = menu.findItem(R.id.language_id);
        language_id.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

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
     * Fetches the wallet transactions on a background thread and fills the list and balance labels
     * on the main thread. The input is the filter built by showTotalCreditsTransfrred.
     */
    class GetVehicleWalletHistoryTask extends AsyncTask<JSONObject, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            JSONObject jObj = null;
            String url = null;
            try {
                String vin = params[0].getString("vehicleId");
                // Starts as null because the encoding of dateTo may fail before assignment. If
                // only dateFrom fails, dateTo keeps its encoded value. Null values are
                // concatenated into the URL as the text null.
                String toDateString = null;
                String fromDateString;
                try {
                    // Appends times so that the range covers the start of the first day through
                    // 23:59 of the last. URL encoding turns the space into + and the colon into
                    // %3A.
                    toDateString = URLEncoder.encode(params[0].getString("dateTo") + " 23:59", "UTF-8");
                    fromDateString = URLEncoder.encode(params[0].getString("dateFrom") + " 00:00", "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                    fromDateString = null;
                }
                String limit = "null";
                // A relative endpoint name with query parameters. The limit parameter is the
                // literal text null.
                url = "GetVehicleWalletTransaction?vehicleId=" + vin + "&source=app&dateFrom=" + fromDateString + "&dateTo=" + toDateString + "&limit=" + limit + "&userId=SMAdmin";
                System.out.println(url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONParser parser = new JSONParser();
            try {
                // Any failure in the request or in JSON parsing is caught here and leaves jObj
                // null. onPostExecute reports a null result as a connection error.
                jObj = new JSONObject(parser.getJSONStringHashlog(url));
            } catch (Exception e) {
                System.out.println("GetVehicleWalletTransaction inside exception :::: " + e);
            }
            return jObj;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            // Hidden before any checks, so it disappears on the error returns as well as on
            // success.
            progressBar.setVisibility(View.GONE);
            try {
                if(jsonObject == null) {
                    Popup.ShowErrorMessage(getActivity(), R.string.CONNECT_ERROR, Toast.LENGTH_SHORT);
                    return;
                }
                int status = jsonObject.getInt("status");

                // A non-200 status shows the server's reason text. A missing reason key throws
                // instead, which the outer catch logs.
                if(status != 200) {
                    Popup.ShowErrorMessageString(getActivity(), jsonObject.getString("reason"), Toast.LENGTH_LONG);
                    return;
                }

                JSONArray jsonArray = jsonObject.getJSONArray("walletList");

                // Takes the opening balance from creditOpenBalance of the last element and the
                // closing balance from closingBalance of the first. With a single element, both
                // come from the same record. With an empty list, both labels keep their previous
                // text.
                if(jsonArray.length() > 0) {
                    JSONObject first = jsonArray.getJSONObject(0);
                    JSONObject last = jsonArray.getJSONObject(jsonArray.length() - 1);
                    double opening = last.getDouble("creditOpenBalance");
                    double closing = first.getDouble("closingBalance");
                    // US number format groups thousands and rounds to three decimals. For example,
                    // 12345.5 shows as 12,345.5 and 1234.5678 as 1,234.568.
                    openingBalance.setText (getResources().getString(R.string.OPEN_BAL) + " : " + NumberFormat.getNumberInstance(Locale.US).format(opening));
                    closingBalance.setText(getResources().getString(R.string.CLOSE_BAL) + " : " + NumberFormat.getNumberInstance(Locale.US).format(closing));
                }

                // A new adapter replaces the old one on each success, so an empty walletList
                // clears the list. PDF clicks read rows from this adapter.
                adapter = new MyWalletHistoryAdapter(getActivity(), jsonArray);
                listView.setAdapter(adapter);
            } catch(Exception e) {
                e.printStackTrace();
                Log.e("", e.getMessage());
            }
        }
    }

    /**
     * new File(name).getName() keeps only the last path segment. For example, a/b/report with type
     * pdf gives the Downloads path plus /report.pdf. The Downloads directory is created first if
     * it does not exist.
     */
    public static String getReportPath(String sampleFileName,String type) {
        File mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        String mediapath =  mediaStorageDir.getAbsolutePath() +
                "/"+ new File(sampleFileName).getName() + "." + type;
        return  mediapath;
    }

    /**
     * Fetches a subscription PDF for a clicked row, saves it to Downloads and opens it in a
     * viewer. Its steps match GetPDFFileTask except for the endpoint and its parameters.
     */
    class GetPDFFileSubscriptionTask extends AsyncTask<JSONObject, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            JSONObject jObj = null;
            String url = null;
            try {

                String subscriptionId = params[0].getString("txnIdentifier");
                // The row's txnIdentifier is sent as subscriptionId.
                url = "GeneratePdfSubscription?subscriptionId=" + subscriptionId + "&source=app&userId=SMAdmin";
                System.out.println(url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONParser parser = new JSONParser();
            try {
                jObj = new JSONObject(parser.getJSONStringHashlog(url));
            } catch (Exception e) {
                System.out.println("GeneratePdf inside exception :::: " + e);
            }
            return jObj;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            progressBar.setVisibility(View.GONE);
            try {
                if(jsonObject == null) {
                    Popup.ShowErrorMessage(getActivity(), R.string.CONNECT_ERROR, Toast.LENGTH_SHORT);
                    return;
                }

                int status = jsonObject.getInt("status");
                if(status != 200) {
                    Popup.ShowErrorMessageString(getActivity(), jsonObject.getString("reason"), Toast.LENGTH_LONG);
                    return;
                }

                // Both keys must be present; a missing key throws JSONException, which the outer
                // catch logs without opening anything.
                String pdfDetail = jsonObject.getString("pdfDetail");
                String filename = jsonObject.getString("filename");

                // A write that fails shows its error, and no viewer is opened.
                String path = "";
                if(pdfDetail != null) {
                    try {
                        File mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        if (!mediaStorageDir.exists()) {
                            mediaStorageDir.mkdirs();
                        }
                        String mediapath = getReportPath(filename, "pdf");
                        path = mediapath;
                        File file = new File(mediapath);
                        // Opening with append false replaces any earlier file of the same name.
                        // try-with-resources closes the stream even when decoding or writing
                        // throws.
                        try (FileOutputStream fileOutputStream = new FileOutputStream(file, false)) {
                            byte[] pdfbytes = Base64.decode(pdfDetail, Base64.DEFAULT);
                            fileOutputStream.write(pdfbytes);
                            fileOutputStream.flush();
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                        Popup.ShowErrorMessageString(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                        return;
                    }
                }

                // The authority is the package name plus .provider. FileProvider only builds a URI
                // when a provider declared with that authority covers the Downloads path;
                // otherwise it throws, and the outer catch logs it.
                Uri pdfUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(path));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(pdfUri, "application/pdf");
                // setFlags replaces every flag, so it has to come before addFlags. In the reverse
                // order the read grant would be dropped and the viewer could not open the content
                // URI.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.PDF_VIEW_ERROR), Toast.LENGTH_SHORT).show();
                }
            } catch(Exception e) {
                e.printStackTrace();
                Log.e("", e.getMessage());
            }
        }
    }

    /**
     * Fetches the PDF for a non-subscription row by transaction identifier and account code, then
     * saves and opens it the same way as GetPDFFileSubscriptionTask.
     */
    class GetPDFFileTask extends AsyncTask<JSONObject, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            JSONObject jObj = null;
            String url = null;
            try {

                String transactionId = params[0].getString("txnIdentifier");
                String accountCode = params[0].getString("accountCode");

                // Sends the row's own accountCode, not the VIN shown in the agent code label.
                url = "GeneratePdf?txnIdentifier=" + transactionId + "&accountCode=" + accountCode + "&source=app&userId=SMAdmin";
                System.out.println(url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONParser parser = new JSONParser();
            try {
                jObj = new JSONObject(parser.getJSONStringHashlog(url));
            } catch (Exception e) {
                System.out.println("GeneratePdf inside exception :::: " + e);
            }
            return jObj;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            progressBar.setVisibility(View.GONE);
            try {
                if(jsonObject == null) {
                    Popup.ShowErrorMessage(getActivity(), R.string.CONNECT_ERROR, Toast.LENGTH_SHORT);
                    return;
                }

                int status = jsonObject.getInt("status");
                if(status != 200) {
                    Popup.ShowErrorMessageString(getActivity(), jsonObject.getString("reason"), Toast.LENGTH_LONG);
                    return;
                }

                String pdfDetail = jsonObject.getString("pdfDetail");
                String filename = jsonObject.getString("filename");

                String path = "";
                if(pdfDetail != null) {
                    try {
                        File mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        if (!mediaStorageDir.exists()) {
                            mediaStorageDir.mkdirs();
                        }
                        String mediapath = getReportPath(filename, "pdf");
                        path = mediapath;
                        File file = new File(mediapath);
                        try (FileOutputStream fileOutputStream = new FileOutputStream(file, false)) {
                            byte[] pdfbytes = Base64.decode(pdfDetail, Base64.DEFAULT);
                            fileOutputStream.write(pdfbytes);
                            fileOutputStream.flush();
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                        Popup.ShowErrorMessageString(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                        return;
                    }
                }

                Uri pdfUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(path));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(pdfUri, "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.PDF_VIEW_ERROR), Toast.LENGTH_SHORT).show();
                }
            } catch(Exception e) {
                e.printStackTrace();
                Log.e("", e.getMessage());
            }
        }
    }

    /**
     * On Yes, the login flag is cleared and then the preferences are wiped. After that the login
     * screen is started in a new task, this activity finishes and the process is killed. Because
     * the process is killed last, the login screen launch has already been requested. No leaves
     * everything unchanged.
     */
    private void ShowLogoutDialog() {
        AlertDialog.Builder dlg=new AlertDialog.Builder(getActivity());
        dlg.setCancelable(false);
        dlg.setMessage(R.string.LOGOUT_CNF);

        dlg.setPositiveButton(getResources().getString(R.string.YES), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                BatterySharedPreference.setLoginStatus(false);
                BatterySharedPreference.clearPreference();

                startActivity(new Intent(getContext(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                getActivity().finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });


        dlg.setNegativeButton(getResources().getString(R.string.NO), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
            }

        });

        dlg.show();
    }


    /**
     * Shows a spinner filled from R.array.LANG_ARRAY. OK passes the selected label text to
     * ShowInitializeApp.
     */
    private void ShowLanguage() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
        dlg.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.langlay, null);
        dlg.setView(convertView);
        final Spinner spinner_lang = (Spinner) convertView.findViewById(R.id.langid);
        TextView lang_lable = (TextView) convertView.findViewById(R.id.lang_lable);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.LANG_ARRAY,
                android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinner_lang.setAdapter(adapter);

        // The stored language value is used directly as the spinner index, so it must be a numeric
        // string within the array's range, or parseInt or setSelection fails.
        spinner_lang.setSelection(Integer.parseInt(BatterySharedPreference.getAppLanguage()));
        dlg.setMessage(getResources().getString(R.string.SUN_MOBILITY));
        dlg.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.out.println(spinner_lang.getSelectedItem());
                ShowInitializeApp(spinner_lang.getSelectedItem().toString());
                dialog.dismiss();
            }
        });

        dlg.setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
        dlg.show();
    }

    /**
     * Asks for confirmation and then applies the chosen language. It maps the label to a locale
     * code and a stored preference value, relabels this screen, refetches the data, notifies other
     * screens and restarts the app.
     */
    private void ShowInitializeApp(final String val) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
        dlg.setCancelable(false);
        dlg.setTitle(getResources().getString(R.string.SUN_MOBILITY));
        dlg.setMessage(getResources().getString(R.string.LANG_ALERT));
        dlg.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                int position = 0;
                // Any label not listed leaves position at 0, so an unknown choice is treated as
                // English.
                switch (val) {
                    case "English":
                        position = 0;
                        break;
                    case "Hindi":
                        position = 1;
                        break;
                    case "Telugu":
                        position = 2;
                        break;
                    case "Malayalam":
                        position = 5;
                        break;
                    case "Kannada":
                        position = 4;
                        break;
                    case "Tamil":
                        position = 3;
                        break;
                }


                String languages = "en";

                // The stored value is the code that the broadcast receiver decodes. For example,
                // Tamil gives position 3, code ta and stored 4, and the receiver maps 4 back to
                // ta. Kannada stores 1 and Hindi stores 2.
                switch (position) {
                    case 0://English
                        languages="en";
                        BatterySharedPreference.setAppLanguage("0");
                        break;

                    case 1://Hindi
                        languages="hi";
                        BatterySharedPreference.setAppLanguage("2");
                        break;

                    case 2://Telugu
                        languages="te";
                        BatterySharedPreference.setAppLanguage("3");
                        break;

                    case 3://Tamil
                        languages="ta";

                        BatterySharedPreference.setAppLanguage("4");

                        break;

                    case 4://Kannada
                        languages="kn";

                        BatterySharedPreference.setAppLanguage("1");
                        break;

                    case 5://Malayalam
                        languages="ml";
                        BatterySharedPreference.setAppLanguage("5");

                        break;
                }

                // A separate Resources object built with the new locale reads the strings in the
                // chosen language right away, without waiting for the activity to be recreated.
                Utility.setLocale(getActivity(), languages);
                Configuration config = getResources().getConfiguration();
                Locale locale = new Locale(languages);
                config.locale = locale;
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                Resources resources = new Resources(getActivity().getAssets(), dm, config);
                fromDateEtxt.setHint(resources.getString(R.string.FROM_DATE));
                toDateEtxt.setHint(resources.getString(R.string.TO_DATE));
                // The balance labels are reset to bare captions, losing their amounts. The
                // showTotalCreditsTransfrred call below refills them when the fetch succeeds.
                closingBalance.setText(resources.getString(R.string.CLOSE_BAL));
                openingBalance.setText(resources.getString(R.string.OPEN_BAL));

                logoutMenu.setTitle(resources.getString(R.string.LOGOUT));
                language_id.setTitle(resources.getString(R.string.LANG));

                showTotalCreditsTransfrred();

                // Sends a notification broadcast for each of these action names so other screens
                // can update their language. This fragment listens on notify_tab4, which is not
                // among them.
                Utility.sendBroadCastReceiver2(getContext(), "notifylangauage", false);
                Utility.sendBroadCastReceiver2(getContext(), "notifylangauageble", false);
                Utility.sendBroadCastReceiver2(getContext(), "notify_tab2", false);
                Utility.sendBroadCastReceiver2(getContext(), "notify_tab3", false);
                Utility.sendBroadCastReceiver2(getContext(), "notify_tab5", false);
                // Called after the local updates and broadcasts, so the restart follows them.
                Utility.triggerReStart(getActivity());
                dialog.dismiss();
            }
        });
        dlg.setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
        dlg.show();
    }

    /**
     * Registered in onActivityCreated for the notify_tab4 action. When triggered, it re-reads the
     * stored language, relabels the date hints and balance captions, and refetches the statement.
     */
    private BroadcastReceiver langauagereceiverUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String language;
            try {
                // Decodes the stored value using the same numbering ShowInitializeApp writes, from
                // 0 for en to 5 for ml. Any other value falls to the default branch.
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
                Configuration config = getResources().getConfiguration();
                Locale locale = new Locale(language);
                config.locale = locale;
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                Resources resources = new Resources(getActivity().getAssets(), dm, config);


                fromDateEtxt.setHint(resources.getString(R.string.FROM_DATE));
                toDateEtxt.setHint(resources.getString(R.string.TO_DATE));
                closingBalance.setText(resources.getString(R.string.CLOSE_BAL));
                openingBalance.setText(resources.getString(R.string.OPEN_BAL));

                // The refetch refills the balance amounts that the relabeling above replaced with
                // bare captions. Any exception in this handler is printed and otherwise ignored.
                showTotalCreditsTransfrred();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
