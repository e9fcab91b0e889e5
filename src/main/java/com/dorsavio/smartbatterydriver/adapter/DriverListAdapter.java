/*
 * Lists the users of an account and lets drivers be removed. Each row shows the mobile number and
 * "name / type", and rows whose type is Owner hide the delete button. Tapping delete on a Driver
 * row opens a confirmation dialog, and confirming starts DeleteDriverTask. That task sends a
 * DELETE request for the user id with the current user as modifiedBy. The outcome reaches the
 * hosting screen as broadcasts: notifyprogressdialog true when the request starts, then
 * NotifydriverList true on success or false on most failures.
 */
package com.dorsavio.smartbatterydriver.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsavio.smartbatterydriver.R;
import com.dorsavio.smartbatterydriver.objects.DriverListObject;
import com.dorsavio.smartbatterydriver.settings.BatterySharedPreference;
import com.dorsavio.smartbatterydriver.settings.JSONParser;
import com.dorsavio.smartbatterydriver.util.Popup;
import com.dorsavio.smartbatterydriver.util.Utility;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class DriverListAdapter extends BaseAdapter {
    /**
     * The size of this list is the row count, and getView reads entries by position.
     */
    List<DriverListObject> driverListObjects;
    ViewHolder viewHolder;
    Context context;
    LayoutInflater inflater;
    Activity activity;

    public DriverListAdapter(Activity activity, List<DriverListObject> driverListObjects, Context context) {
        this.context = context;
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.driverListObjects = driverListObjects;
    }

    @Override
    public int getCount() {
        return this.driverListObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.driver_listview_item, null);
            viewHolder.mobilenumber = (TextView) convertView.findViewById(R.id.mobilenumber);
            viewHolder.drivername = (TextView) convertView.findViewById(R.id.drivername);
            viewHolder.deletedriver_Btn = (Button) convertView.findViewById(R.id.deletedriver_Btn);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.mobilenumber.setText(driverListObjects.get(position).getMobilenumber());
        viewHolder.drivername.setText(driverListObjects.get(position).getDrivername() + " / " + driverListObjects.get(position).getUserType());
        // Type is compared without case, so "owner" also hides the button. Visibility is set in
        // both branches because a recycled row may carry the other state.
        if (driverListObjects.get(position).getUserType().equalsIgnoreCase("Owner")) {
            viewHolder.deletedriver_Btn.setVisibility(View.GONE);
        } else {
            viewHolder.deletedriver_Btn.setVisibility(View.VISIBLE);
            viewHolder.deletedriver_Btn.setText(activity.getResources().getString(R.string.DELETE));
        }
        // A new listener is attached on every bind, so a recycled button always acts on the row
        // now shown at this position.
        viewHolder.deletedriver_Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only Owner and Driver are handled; a row of any other type shows a button whose
                // tap does nothing.
                if (driverListObjects.get(position).getUserType().equalsIgnoreCase("Owner")) {
                    Utility.showToastMessage(activity, activity.getResources().getString(R.string.DCO_DELETE_ERROR));
                } else if (driverListObjects.get(position).getUserType().equalsIgnoreCase("Driver")) {
                    ShowAlertDialog(driverListObjects.get(position));
                }
            }
        });

        return convertView;
    }

    /**
     * Back and outside touches cannot cancel the dialog; only YES or NO closes it.
     */
    public void ShowAlertDialog(final DriverListObject driverListObject) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.create();
        builder.setCancelable(false);
        builder.setMessage(activity.getResources().getString(R.string.DRIVER_DELETE_CONFIRM));
        builder.setPositiveButton(activity.getResources().getString(R.string.YES), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Without a network connection, YES just closes the dialog, with no request
                    // and no message.
                    if (Utility.checkNetworkAvailability(context)) {
                        new DeleteDriverTask().execute(driverListObject.getUserId());
                        // Tells the host that a delete request is in progress.
                        Utility.sendBroadCastReceiver(context, "notifyprogressdialog", true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(activity.getResources().getString(R.string.NO), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    class DeleteDriverTask extends AsyncTask<String, Void, JSONObject> {

        protected JSONObject doInBackground(String... args) {
            JSONParser jsonparser = new JSONParser();
            // jobj starts as an empty object rather than null. A JSONException here therefore
            // returns {}, onPostExecute then fails on getString("message"), and its catch reports
            // the generic delete error.
            JSONObject jobj = new JSONObject();
            try {
                String userId = args[0];
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("modifiedBy", BatterySharedPreference.getUserId());
                String Body = jsonObject.toString();
                // The user id is the last path segment, e.g. CustomerUser/42 for id 42, and the
                // JSON body carries only modifiedBy.
                String urlDeleteUser = JSONParser.urlBasepartner + "CustomerUser/" + userId;
                jobj = new JSONObject(jsonparser.getJSONStringSMDELETE(urlDeleteUser, Body));
                System.out.println(jobj);
                return jobj;

            } catch (JSONException e) {
                e.printStackTrace();

                System.out.println("inside exception :::: " + e);

            }
            return jobj;
        }

        protected void onPostExecute(JSONObject jobj) {
            super.onPostExecute(jobj);

            try {
                if (jobj == null) {
                    Utility.sendBroadCastReceiver(context, "NotifydriverList", false);
                    Popup.ShowErrorMessage(activity, R.string.CONNECT_ERROR, Toast.LENGTH_LONG);
                    return;
                }

                // Success needs both message equal to Ok, ignoring case, and statusCode 200. A
                // missing key throws and ends in the catch.
                if (!jobj.getString("message").equalsIgnoreCase("Ok") || jobj.getInt("statusCode") != 200) {
                    if (!jobj.toString().equals("") && !jobj.toString().equals(null) && !jobj.toString().equals("null")) {
                        // On a failed reply the server's own message is shown only when isError is
                        // true. For example, {"message":"Not
                        // found","statusCode":404,"isError":true} gives NotifydriverList false and
                        // a "Not found" toast. With isError false the method returns with no
                        // broadcast or toast, and without isError the catch reports the generic
                        // error.
                        if (jobj.getBoolean("isError")) {
                            Utility.sendBroadCastReceiver(context, "NotifydriverList", false);
                            Utility.showToastMessage(activity, jobj.getString("message"));
                        }
                        return;
                    }
                    Utility.sendBroadCastReceiver(context, "NotifydriverList", false);
                    Utility.showToastMessage(activity, activity.getResources().getString(R.string.DRIVER_DELETE_ERROR));
                    return;
                }

                // This is the only path that sends NotifydriverList true.
                Utility.showToastMessage(activity, activity.getResources().getString(R.string.DRIVER_DELETE_SUCCESS));
                Utility.sendBroadCastReceiver(context, "NotifydriverList", true);
            } catch (JSONException e) {
                Utility.sendBroadCastReceiver(context, "NotifydriverList", false);
                Utility.showToastMessage(activity, activity.getResources().getString(R.string.DRIVER_DELETE_ERROR));
                e.getMessage();
            }
        }
    }

    /**
     * Holds the three row views so rebinding skips findViewById.
     */
    protected class ViewHolder {
        protected TextView mobilenumber;
        protected TextView drivername;
        protected Button deletedriver_Btn;
    }

}
