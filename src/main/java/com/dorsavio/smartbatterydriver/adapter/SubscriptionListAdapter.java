/*
 * Shows a list of SubscriptionModel plans, one row each, with the plan's id, its days and its
 * total price including CGST and SGST. Zone and type in every row come from the shared
 * Utility.walletBalance JSON object rather than from the plan, so every row shows the same zone
 * and type. Rows are recycled through a ViewHolder kept in each row's tag.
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
import com.dorsavio.smartbatterydriver.objects.SubscriptionModel;
import com.dorsavio.smartbatterydriver.util.Utility;

import java.util.List;

import org.json.JSONException;

public class SubscriptionListAdapter extends BaseAdapter {

	List<SubscriptionModel> SubscriptionModelList;
	LayoutInflater inflater;
	Activity activity;
	Context context;
	ViewHolder viewHolder;

	/**
	 * The activity supplies both the layout inflater and the zone and type label strings used in
	 * getView.
	 */
	public SubscriptionListAdapter(Activity activity,List<SubscriptionModel> SubscriptionModelList, Context context) {
		super();
		this.context = context;
		this.activity = activity;
		this.inflater = activity.getLayoutInflater();
		// Kept as the reference passed in, so getCount and getView follow the list's current
		// contents.
		this.SubscriptionModelList = SubscriptionModelList;
	}

	@Override
	public int getCount() {
		return this.SubscriptionModelList.size();
	}


	@Override
	public Object getItem(int position) {
		return null;

	}
	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		View rowView = view;
		// With no row to reuse, a new row is inflated and its views are looked up once; otherwise
		// they come back from the recycled row's tag.
		if (view == null) {
			viewHolder = new ViewHolder();
			rowView = inflater.inflate(
					R.layout.subscription_listview_item, null);
			viewHolder.sub_name = (TextView) rowView.findViewById(R.id.sub_name);
			viewHolder.sub_st_time = (TextView) rowView.findViewById(R.id.sub_st_time);
			viewHolder.totalAmount = (TextView) rowView.findViewById(R.id.totalAmount);
			viewHolder.vehicleZone=(TextView)rowView .findViewById(R.id.vehicleZone);
			viewHolder.vehicleType=(TextView)rowView .findViewById(R.id.vehicleType);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}
		// The total is the base price plus CGST and SGST, each a percentage of the base price,
		// rounded to a whole number. For example, price 1000 with 9 and 9 gives 1000 + 90 + 90 =
		// 1180.
		double cgstAmount=SubscriptionModelList.get(position).getPrice()*(SubscriptionModelList.get(position).getCgstPer()/100);
		double sgstAmount=SubscriptionModelList.get(position).getPrice()*(SubscriptionModelList.get(position).getSgstPer()/100);
		double totalCost=SubscriptionModelList.get(position).getPrice()+cgstAmount+sgstAmount;
		// Math.round rounds halves up before the cast: 1180.5 shows as 1181.
		int roundedValue = (int) Math.round(totalCost);
		// The subscription id goes into the name field, and the day count is shown as plain number
		// text.
		viewHolder.sub_name .setText(SubscriptionModelList.get(position).getSubscriptionId());
		viewHolder.sub_st_time.setText(SubscriptionModelList.get(position).getDays()+"");
		viewHolder.totalAmount.setText(roundedValue+"");
		// Either key missing from walletBalance throws; the exception is caught, and that label
		// keeps whatever the recycled row last showed.
		try {
			viewHolder.vehicleZone.setText(activity.getString(R.string.zone)+" : "+ Utility.walletBalance.getString("vehicleZone"));
			viewHolder.vehicleType.setText(activity.getString(R.string.type)+" : "+ Utility.walletBalance.getString("vehicleType"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rowView;
	}

	protected class ViewHolder {
		protected  TextView sub_name;
		protected  TextView sub_st_time;
		protected  TextView totalAmount;
		protected  TextView vehicleZone;
		protected  TextView vehicleType;

	}
}
