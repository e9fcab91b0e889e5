/*
 * Shows each subscription history entry, held as a JSONObject in a JSONArray, as one row of a
 * list. getCount reports the array's length. getView inflates a new row or reuses a recycled one,
 * keeps the row's text views in a ViewHolder stored as the row's tag, and fills them from the
 * entry's fields. getSelectedItem gives callers the entry object at a position, since getItem
 * always returns null.
 */
package com.dorsavio.smartbatterydriver.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsavio.smartbatterydriver.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionHistoryAdapter extends BaseAdapter {

	/**
	 * Kept as the reference passed in; getCount and getView read it on every call, so the list
	 * follows the array's current length and contents.
	 */
	JSONArray historyList;
	LayoutInflater inflater;
	Activity activity;
	Context context;
	/**
	 * Overwritten on every getView call with the holder of the row being bound, and used only
	 * within that call.
	 */
	ViewHolder viewHolder;

	public SubscriptionHistoryAdapter(Activity activity,
			JSONArray historyList) {
		super();
		context = activity;
		this.activity = activity;
		this.inflater = activity.getLayoutInflater();
		this.historyList = historyList;
	}


	@Override
	public int getCount() {
		return (this.historyList.length());
	}


	@Override
	public Object getItem(int position) {
		return null;

	}


	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Returns the raw entry at the position; org.json throws JSONException when there is no object
	 * at that index.
	 */
	public JSONObject getSelectedItem(int position) throws JSONException {
		return historyList.getJSONObject(position);
	}


	public View getView(final int position, View view, ViewGroup parent) {
		View rowView = view;
		// A null view means there is no row to reuse, so a row is inflated and its views are
		// looked up once; a recycled row gets them back from its tag.
		if (view == null) {
			viewHolder = new ViewHolder();
			rowView = inflater.inflate(
					R.layout.subscription_history_listview_item, null);
			viewHolder.sub_name = (TextView) rowView.findViewById(R.id.sub_name);
			viewHolder.sub_id = (TextView) rowView.findViewById(R.id.sub_id);
			viewHolder.vin = (TextView) rowView.findViewById(R.id.vin);
			viewHolder.status = (TextView) rowView.findViewById(R.id.subsstatus);
			viewHolder.sub_st_time = (TextView) rowView
					.findViewById(R.id.sub_st_time);
			viewHolder.sub_ste_time = (TextView) rowView
					.findViewById(R.id.sub_ste_time);
			viewHolder.totalAmount = (TextView) rowView.findViewById(R.id.totalAmount);
			viewHolder.vehicleZone=(TextView)rowView .findViewById(R.id.vehicleZone);
			viewHolder.vehicleType=(TextView)rowView .findViewById(R.id.vehicleType);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}
		// A missing key or a non-numeric amount throws at that field; the fields set before it
		// keep their new text, and the later ones keep what the recycled row last showed.
		try {
			JSONObject subscriptionItem=historyList.getJSONObject(position);
			viewHolder.sub_id.setText(subscriptionItem.getString("subscriptionId"));
			viewHolder.vin.setText(subscriptionItem.getString("vehicleId"));
			viewHolder.sub_name.setText(subscriptionItem .getString("subscriptionName"));
			viewHolder.sub_st_time.setText(subscriptionItem .getString("subscriptionStartTime"));
			viewHolder.sub_ste_time.setText(subscriptionItem .getString("subscriptionEndTime"));
			// The amount is rounded to the nearest whole number, with halves going up: 249.5 shows
			// as 250 and 249.4 as 249.
			int roundedValue = (int) Math.round(subscriptionItem .getDouble("totalAmount"));
			viewHolder.totalAmount.setText(roundedValue+"");
			// Zone and type are prefixed with localized labels in the form "label : value".
			viewHolder.vehicleZone.setText(context.getString(R.string.zone)+" : "+subscriptionItem .getString("vehicleZone"));
			viewHolder.vehicleType.setText(context.getString(R.string.type)+" : "+subscriptionItem .getString("vehicleType"));
			viewHolder.status .setText(subscriptionItem .getString("subscriptionStatus"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rowView;
	}

	protected class ViewHolder {
		protected  TextView sub_name;
		protected  TextView sub_id;
		protected  TextView vin;
		protected  TextView status;
		protected  TextView sub_st_time;
		protected  TextView sub_ste_time;
		protected  TextView totalAmount;
		protected  TextView vehicleZone;
		protected  TextView vehicleType;

	}
}
