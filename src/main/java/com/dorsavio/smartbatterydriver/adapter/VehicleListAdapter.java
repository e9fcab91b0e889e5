/*
 * Binds each VehicleObject to a vehicle_listview_item row showing its vehicle id as the VIN, its
 * registration number, a type icon from Utility, a shortened customer name and the customer type.
 * Row views are inflated once and cached in a ViewHolder kept in the view's tag. Each bind
 * rewrites every field and the background, so recycled rows carry nothing over. The row at
 * highlightedPosition is drawn light gray when isHighlighted is set, and all other rows are white.
 */
package com.dorsavio.smartbatterydriver.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsavio.smartbatterydriver.R;
import com.dorsavio.smartbatterydriver.objects.VehicleObject;
import com.dorsavio.smartbatterydriver.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the vehicle list. One row at highlightedPosition can be drawn highlighted.
 */
public class VehicleListAdapter extends BaseAdapter {
	/**
	 * The caller's list itself, not a copy; getCount and getView read it directly on every call.
	 */
	List<VehicleObject> vehicleObjectList;
	/**
	 * Together with searchList, these are copies of the entries present at construction, so later
	 * changes to vehicleObjectList do not reach them.
	 */
	private final List<VehicleObject> totalVehicleObjectList = new ArrayList<VehicleObject>();
	Activity activity;
	LayoutInflater inflater;
	List<VehicleObject> searchList;
	Context context;
	ViewHolder viewHolder;
	/**
	 * Index of the one row that may be highlighted; a value outside the list's range highlights no
	 * row.
	 */
	int highlightedPosition;
	boolean isHighlighted;

	public VehicleListAdapter(Activity activity,
			List<VehicleObject> vehicleObjectList, Context context,
			boolean isHighlighted, int highlightedPosition) {
		this.context = context;
		this.activity = activity;
		inflater = activity.getLayoutInflater();
		this.vehicleObjectList = vehicleObjectList;
		totalVehicleObjectList.addAll(this.vehicleObjectList);
		searchList = new ArrayList<VehicleObject>();
		searchList.addAll(this.vehicleObjectList);
		this.isHighlighted = isHighlighted;
		this.highlightedPosition = highlightedPosition;
	}

	@Override
	public int getCount() {
		return vehicleObjectList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.vehicle_listview_item, null);
			viewHolder.vehicleType = (ImageView) convertView.findViewById(R.id.vehicle_type);
			viewHolder.vehicleId = (TextView) convertView.findViewById(R.id.vehicle_id);
			viewHolder.retailfleet = (TextView) convertView.findViewById(R.id.retailfleet);
			viewHolder.vin = (TextView) convertView.findViewById(R.id.vin);
			viewHolder.vehicleZone = (TextView) convertView.findViewById(R.id.zone);
			viewHolder.listitem_lay = (RelativeLayout) convertView.findViewById(R.id.listitem_lay);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.vin.setText("VIN: "
				+ vehicleObjectList.get(position).getVehicleId());
		viewHolder.vehicleId.setText("R.No: "
				+ vehicleObjectList.get(position).getRegistrationNumber());
		viewHolder.vehicleType.setImageDrawable(Utility.getVehicleTypeImage(
				vehicleObjectList.get(position).getVehicleType(), context));
		String customerName = vehicleObjectList.get(position).getCustomerName();
		// Names over 10 characters are cut to their first 10 plus "...", so a 14-character name
		// shows as 13 characters; a null name is passed to setText as it is.
		if (customerName != null && customerName.length() > 10) {
			customerName = customerName.substring(0, 10) + "...";
		}
		viewHolder.vehicleZone.setText(customerName);

		// The text is cleared for null or empty types, so a recycled row does not keep an
		// earlier vehicle's type.
		if (vehicleObjectList.get(position).getCustomerType() == null
				|| vehicleObjectList.get(position).getCustomerType()
						.equals("")) {
			viewHolder.retailfleet.setText("");
		} else {
			viewHolder.retailfleet.setText(vehicleObjectList.get(position)
					.getCustomerType());
		}
		// The background is set on every path, not only for the highlighted row, because a
		// recycled view may still carry the gray of an earlier highlighted row.
		if(position==highlightedPosition){
			if(isHighlighted){
			try{
				viewHolder.listitem_lay.setBackgroundColor(android.graphics.Color.LTGRAY);
			}catch(Exception e){
				e.printStackTrace();
			}
			}else{
				viewHolder.listitem_lay.setBackgroundColor(android.graphics.Color.WHITE);		
			}
		}
		else{
			viewHolder.listitem_lay.setBackgroundColor(android.graphics.Color.WHITE);	
		}

		return convertView;
	}

	/**
	 * Cached child views of one row, filled once in getView when the row is inflated.
	 */
	protected class ViewHolder {
		protected ImageView vehicleType;
		protected TextView vehicleId, masterDockId, vin, vehicleZone, retailfleet;
		protected Button editBtn;
		protected RelativeLayout listitem_lay;
	}

}
