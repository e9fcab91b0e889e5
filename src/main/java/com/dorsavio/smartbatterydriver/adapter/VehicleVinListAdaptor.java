/*
 * Lists VIN strings in vin_id_view rows and narrows them with a case-insensitive substring filter.
 * The constructor keeps the caller's list as the displayed list and copies its entries into
 * allVinsList. filter uses that copy as the full source each time it rebuilds the displayed list.
 */
package com.dorsavio.smartbatterydriver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsavio.smartbatterydriver.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VehicleVinListAdaptor extends BaseAdapter {
	Context mContext;
	LayoutInflater inflater;
	/**
	 * The caller's own list object; filter empties and refills it, so the caller sees the filtered
	 * contents too.
	 */
	private List<String> vinList = null;
	private ArrayList<String> allVinsList;

	public VehicleVinListAdaptor(Context context, List<String> vinList) {
		mContext = context;
		this.vinList = vinList;
		inflater = LayoutInflater.from(mContext);
		this.allVinsList = new ArrayList<String>();
		this.allVinsList.addAll(vinList);
	}

	public class ViewHolder {
		TextView name;
	}

	@Override
	public int getCount() {
		return vinList.size();
	}

	@Override
	public String getItem(int position) {
		return vinList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.vin_id_view, null);
			// Locate the TextView in vin_id_view.xml
			holder.name = (TextView) view.findViewById(R.id.vin);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Set the results into TextViews
		holder.name.setText(vinList.get(position));
		return view;
	}

	// Keeps only the entries containing the given text, ignoring case; empty text restores all
	public void filter(String charText) {
		// Both the typed text and each VIN are lowercased in the default locale, so typing "AB"
		// matches "xab12".
		charText = charText.toLowerCase(Locale.getDefault());
		vinList.clear();
		if (charText.length() == 0) {
			vinList.addAll(allVinsList);
		} else {
			for (String vin : allVinsList) {
				if (vin.toLowerCase(Locale.getDefault()).contains(charText)) {
					vinList.add(vin);
				}
			}
		}
		// Tells the attached list view to redraw after the displayed list has been rebuilt.
		notifyDataSetChanged();
	}

}
