/*
 * Fetches the users linked to the logged-in customer code from the partner service and shows them
 * in a list, with an options menu for logout and language change. getDriverList checks the network
 * and starts GetDriverListTask, whose onPostExecute appends each parsed entry to the shared
 * driverListObjects field and then fills the adapter. Every path that refetches first clears or
 * replaces that list so that entries are not duplicated. Three broadcast receivers react to other
 * screens by forcing a reload, reusing the cached list, showing a blocking progress dialog, or
 * reapplying the stored language. A confirmed language change stores the choice, retitles the
 * visible texts, notifies other tabs and restarts the app.
 */
package com.dorsavio.smartbatterydriver.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorsavio.smartbatterydriver.LoginActivity;
import com.dorsavio.smartbatterydriver.R;
import com.dorsavio.smartbatterydriver.adapter.DriverListAdapter;
import com.dorsavio.smartbatterydriver.objects.DriverListObject;
import com.dorsavio.smartbatterydriver.settings.BatterySharedPreference;
import com.dorsavio.smartbatterydriver.settings.JSONParser;
import com.dorsavio.smartbatterydriver.util.Popup;
import com.dorsavio.smartbatterydriver.util.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCODriverFragment extends Fragment {

	ListView driver_list;
	TextView infotext,infotextdriverdco;
	DriverListAdapter adapter;
	List<DriverListObject> driverListObjects = new ArrayList<>();
	DriverListObject driverListObject;
	ProgressDialog progressDialog;
	ImageView refresh_driverlist;
	MenuItem logoutMenu,language_id;
	ProgressBar progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		progressDialog = new ProgressDialog(getActivity());
		setHasOptionsMenu(true);
		// All three receivers registered here are unregistered in onDestroyView.
		getActivity().registerReceiver(langauagereceiverUpdate, new IntentFilter("notify_tab5"));
		View view=inflater.inflate(R.layout.fragment_dco_driver, container, false);

		driver_list=(ListView)view.findViewById(R.id.driver_list);
		infotext=(TextView)view.findViewById(R.id.infotext);
		infotextdriverdco=(TextView)view.findViewById(R.id.infotextdriverdco);
		progressBar = (ProgressBar) view.findViewById(R.id.progressdriver);


		refresh_driverlist = (ImageView)view.findViewById(R.id.refresh_driverlist);


		getActivity().registerReceiver(receiverVehicleUpdate, new IntentFilter("NotifydriverList"));
		getActivity().registerReceiver(receiverUpdate, new IntentFilter("notifyprogressdialog"));


		refresh_driverlist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// GetDriverListTask appends to this list rather than replacing it, so it must be
				// emptied before a manual refresh.
				if (driverListObjects.size()>0){
					driverListObjects.clear();
				}
				getDriverList();
			}
		});

		// The list field lives as long as the fragment instance, so a recreated view shows the
		// cached entries without a new request.
		if(driverListObjects.size() == 0) {
			getDriverList();
		} else {
			filladpter(driverListObjects);
		}

		return view;
	}

	/**
	 * Only starts the request when the network is available. The progress bar shown here is hidden
	 * in onPostExecute. This method does not clear driverListObjects, so callers must do that
	 * themselves.
	 */
	public void getDriverList() {
		try
		{
			if(Utility.checkNetworkAvailability(getActivity()))
			{
				progressBar.setVisibility(View.VISIBLE);
				new GetDriverListTask().execute();
			}
			else
			{
				Popup.ShowErrorMessage(getActivity(), R.string.CONNECT_ERROR, Toast.LENGTH_SHORT);

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Builds a new adapter on every call instead of updating the existing one. It is used both for
	 * cached entries and for freshly parsed ones.
	 */
	public void filladpter(List<DriverListObject> drivers)
	{
		adapter = new DriverListAdapter(getActivity(), drivers,getContext());
		driver_list.setAdapter(adapter);

		adapter.notifyDataSetChanged();

	}



	/**
	 * The two menu items are kept in fields because ShowInitializeApp retitles them later. That
	 * dialog can only be reached through language_id, so these fields are set before it runs.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Utility.IconDisplay(menu,getContext());

		logoutMenu = menu.findItem(R.id.log_out);
		logoutMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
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

		// The wallet_popup menu must contain both log_out and language_id, or findItem returns
		// null and onPrepareOptionsMenu fails.
		inflater.inflate(R.menu.wallet_popup, menu);
	}
	/**
	 * On YES, the app clears the login flag and the stored preferences, opens LoginActivity in a
	 * new task and then ends its own process. The dialog is not cancelable, so only YES or NO
	 * closes it.
	 */
	private void ShowLogoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(false);
		builder.setMessage(R.string.LOGOUT_CNF);
		builder.setPositiveButton(getResources().getString(R.string.YES), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				BatterySharedPreference.setLoginStatus(false);
				BatterySharedPreference.clearPreference();
				startActivity(new Intent(getContext(), LoginActivity.class).
						addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				getActivity().finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.NO), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.show();
	}

	/**
	 * Reacts to "NotifydriverList". An "action" extra of true forces a fresh fetch after clearing
	 * the list. False, or a missing extra, reuses cached entries if there are any and fetches only
	 * when the list is empty.
	 */
	private BroadcastReceiver receiverVehicleUpdate = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try
			{
				boolean flg = intent.getBooleanExtra("action", false);
				if(flg == true) {
					// hide() keeps the dialog instance, which receiverUpdate shows again with a
					// new message.
					progressDialog.hide();
					progressBar.setVisibility(View.GONE);

					if(driverListObjects.size()>0){
						driverListObjects.clear();
					}
					getDriverList();
				} else {
					progressDialog.hide();
					progressBar.setVisibility(View.GONE);
					if (driverListObjects.size()>0){
						filladpter(driverListObjects);
					} else {
						getDriverList();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Reacts to "notifyprogressdialog". Only an "action" extra of true shows a non-cancelable
	 * dialog, which stays up until receiverVehicleUpdate hides it or onPostExecute dismisses it.
	 */
	private BroadcastReceiver receiverUpdate = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try
			{
				boolean flg = intent.getBooleanExtra("action", false);
				if(flg == true) {
					progressDialog.setMessage(getResources().getString(R.string.DELETEING_DRIVER));
					progressDialog.setCancelable(false);
					progressDialog.show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Reacts to "notify_tab5". It applies the stored language, retitles the two text views and
	 * refetches the list. Unlike ShowInitializeApp, it does not retitle the menu items.
	 */
	private BroadcastReceiver langauagereceiverUpdate = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try
			{
				// Stored language index -> locale code; unknown values keep "0"
				String LangVal = "0";
				switch (BatterySharedPreference.getAppLanguage()){
					case "0": LangVal = "en"; break;
					case "1": LangVal = "kn"; break;
					case "2": LangVal = "hi"; break;
					case "3": LangVal = "te"; break;
					case "4": LangVal = "ta"; break;
					case "5": LangVal = "ml"; break;
					default:
						break;
				}
				Utility.setLocale(getActivity(),LangVal);
				Resources resources;

				// A separate Resources object is built with the chosen locale, so the strings
				// below resolve in the new language straight away.
				Configuration configuration = getResources().getConfiguration();
				configuration.locale = new Locale(LangVal);
				DisplayMetrics displayMetrics = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
				resources = new Resources(getActivity().getAssets(), displayMetrics, configuration);

				infotextdriverdco.setText(resources.getString(R.string.DRIVER_LIST));
				infotext.setText(resources.getString(R.string.NO_DRIVERS));

				// A fresh list keeps the fetch below from appending to the old entries.
				driverListObjects = new ArrayList<>();
				getDriverList();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * The spinner is preselected at the position given by the stored language index, so that value
	 * must parse as an integer. OK hands the selected item's text to ShowInitializeApp for a
	 * second confirmation.
	 */
	private void ShowLanguage()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(false);

		final View v = getLayoutInflater().inflate(R.layout.langlay, null);
		builder.setView(v);
		final Spinner spinner_lang = (Spinner) v.findViewById(R.id.langid);
		TextView tvTitle = (TextView) v.findViewById(R.id.lang_lable);

		ArrayAdapter adapter_primary = ArrayAdapter.createFromResource(getActivity(), R.array.LANG_ARRAY, android.R.layout.simple_spinner_item);
		adapter_primary.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_lang.setAdapter(adapter_primary);
		spinner_lang.setSelection(Integer.parseInt(BatterySharedPreference.getAppLanguage()));
		builder.setMessage(getResources().getString(R.string.SUN_MOBILITY));
		builder.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				System.out.println(spinner_lang.getSelectedItem());
				ShowInitializeApp(spinner_lang.getSelectedItem().toString());

				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	/**
	 * The language name is mapped in two steps: first to a position, then to a locale code plus
	 * the index stored in preferences. For example, "Kannada" gives select 4, which gives "kn" and
	 * a stored "1"; langauagereceiverUpdate reads "1" back as "kn". An unrecognised name gives
	 * select -1, which falls back to English and stores "0".
	 */
	private void ShowInitializeApp(final String languageName)
	{
		AlertDialog.Builder builder = 	new AlertDialog.Builder(getActivity());
		builder.setCancelable(false);
		builder.setTitle(getResources().getString(R.string.SUN_MOBILITY));
		builder.setMessage(getResources().getString(R.string.LANG_ALERT));
		builder.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				int select = -1;
				switch (languageName){
					case "English": select = 0; break;
					case "Hindi": select = 1; break;
					case "Telugu": select = 2; break;
					case "Tamil": select = 3; break;
					case "Kannada": select = 4; break;
					case "Malayalam": select = 5; break;
					default:
						select = -1; break;
				}
				String LangVal = "en";
				switch (select){
					case 0:
						LangVal = "en";
						BatterySharedPreference.setAppLanguage("0");
						break;
					case 1:
						LangVal = "hi";
						BatterySharedPreference.setAppLanguage("2");
						break;
					case 2:
						LangVal = "te";
						BatterySharedPreference.setAppLanguage("3");
						break;
					case 3:
						LangVal = "ta";
						BatterySharedPreference.setAppLanguage("4");
						break;
					case 4:
						LangVal = "kn";
						BatterySharedPreference.setAppLanguage("1");
						break;
					case 5:
						LangVal = "ml";
						BatterySharedPreference.setAppLanguage("5");
						break;
					default:
						LangVal = "en";
						BatterySharedPreference.setAppLanguage("0");
						break;
				}
				Utility.setLocale(getActivity(),LangVal);
				Resources resources;

				Configuration configuration = getResources().getConfiguration();
				configuration.locale = new Locale(LangVal); // manually set your locale
				DisplayMetrics displayMetrics = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
				resources = new Resources(getActivity().getAssets(), displayMetrics, configuration);

				infotextdriverdco.setText(resources.getString(R.string.DRIVER_LIST));
				infotext.setText(resources.getString(R.string.NO_DRIVERS));
				// logoutMenu and language_id were set in onPrepareOptionsMenu, which has run by
				// the time this dialog can be shown.
				logoutMenu.setTitle(resources.getString(R.string.LOGOUT));
				language_id.setTitle(resources.getString(R.string.LANG));


				driverListObjects = new ArrayList<>();
				getDriverList();

				// The other tabs are notified with an action of false before the app restarts.
				Utility.sendBroadCastReceiver2(getContext(),"notifylangauage",false);
				Utility.sendBroadCastReceiver2(getContext(),"notifylangauageble",false);
				Utility.sendBroadCastReceiver2(getContext(),"notify_tab2",false);
				Utility.sendBroadCastReceiver2(getContext(),"notify_tab3",false);
				Utility.sendBroadCastReceiver2(getContext(),"notify_tab4",false);
				Utility.triggerReStart(getActivity());
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, and the catch absorbs it.
		try
		{
			getActivity().unregisterReceiver(receiverVehicleUpdate);
			getActivity().unregisterReceiver(receiverUpdate);
			getActivity().unregisterReceiver(langauagereceiverUpdate);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Runs the HTTP request off the main thread and parses the reply on it. Results are added to
	 * the fragment's shared list, not to a list owned by the task.
	 */
	class GetDriverListTask extends AsyncTask<Void,Void,JSONObject>
	{
		@Override
		protected JSONObject doInBackground(Void... params) {

			// On a failed request or a reply that is not JSON, null is returned, and
			// onPostExecute shows the connection error.
			JSONObject object = new JSONObject();
			String baseurl = JSONParser.urlBasepartner;
			String profileurl = "CustomerUser/GetByParentId/";
			// The URL is the partner base, then the path, then the customer code. For example,
			// code "C1" gives base + "CustomerUser/GetByParentId/C1".
			String complete_profileurl = baseurl+profileurl+BatterySharedPreference.getCustomerCode();
			JSONParser sJsonParser = new JSONParser();
			try
			{
				String jsonStrResult = sJsonParser.getJSONStringSM(complete_profileurl);
				object = new JSONObject(jsonStrResult);
				System.out.println(object);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				System.out.println("inside exception :::: "+e);
				object = null;
			}
			return object;
		}
		@Override
		protected void onPostExecute(JSONObject result)
		{
			super.onPostExecute(result);
			// The progress bar is hidden before any branch, so it clears on every outcome,
			// including a JSON failure.
			progressBar.setVisibility(View.GONE);

			try
			{
				if(result == null)
				{
					progressDialog.dismiss();
					Popup.ShowErrorMessage(getActivity(), R.string.CONNECT_ERROR, Toast.LENGTH_LONG);
				}
				else
				{
					// A reply without "status" throws JSONException. The catch below only
					// dismisses the dialog, so no message is shown in that case.
					int statusCode = result.getInt("status");

					if(statusCode == 200)
					{
						// A missing or JSON-null "data", or an empty array, shows the no-drivers
						// message and hides the list.
						if (!result.isNull("data"))
						{
							progressDialog.dismiss();
							JSONArray user_array = result.getJSONArray("data");
							// A missing key or a wrongly typed field in any entry throws
							// JSONException and ends the loop. Entries added before that point
							// stay in driverListObjects, but the adapter is not refreshed.
							for(int i = 0 ; i < user_array.length() ; i++) {
								DriverListObject driverListObjectCus = new DriverListObject();
								JSONObject json_data_cus = user_array.getJSONObject(i);
								driverListObjectCus.setDrivername(json_data_cus.getString("userName"));
								driverListObjectCus.setUserEmail(json_data_cus.getString("userEmail"));
								driverListObjectCus.setMobilenumber(json_data_cus.getString("userMobileNumber"));
								driverListObjectCus.setCountryCode(json_data_cus.getString("countryCode"));
								driverListObjectCus.setUserRole(json_data_cus.getString("userRole"));
								driverListObjectCus.setUserId(json_data_cus.getString("userId"));
								driverListObjectCus.setUserType(json_data_cus.getString("userType"));
								driverListObjectCus.setCustomerId(json_data_cus.getString("customerId"));
								driverListObjectCus.setIsActive(json_data_cus.getBoolean("isActive"));
								driverListObjectCus.setProfile(json_data_cus.getString("profile"));
								driverListObjectCus.setCreatedAt(json_data_cus.getString("createdAt"));
								driverListObjectCus.setLastModifiedAt(json_data_cus.getString("lastModifiedAt"));
								driverListObjectCus.setCreatedUser(json_data_cus.getString("createdUser"));
								driverListObjectCus.setLastUpdatedUser(json_data_cus.getString("lastUpdatedUser"));
								driverListObjects.add(driverListObjectCus);

							}
							// An empty "data" array gets here with no entries. This branch hides
							// the list and shows the no-drivers text, but without the toast used
							// below.
							if (driverListObjects.size()>0){
								filladpter(driverListObjects);
								driver_list.setVisibility(View.VISIBLE);
								infotext.setVisibility(View.GONE);
							} else {
								driver_list.setVisibility(View.GONE);
								infotext.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							progressDialog.dismiss();
							Utility.showToastMessage(getActivity(), getResources().getString(R.string.NO_DRIVERS));
							driver_list.setVisibility(View.GONE);
							infotext.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						progressDialog.dismiss();
						// Any status other than 200 shows the server's "reason" text. If that key
						// is missing, the JSONException catch handles it.
						Popup.ShowErrorMessageString(getActivity(), result.getString("reason"), Toast.LENGTH_LONG);
					}
				}
			}
			catch (JSONException e)
			{
				// Every parse failure ends here, and only the progress dialog is closed.
				progressDialog.dismiss();

			}
		}
	}
}
