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

/**
 * Adapter for a filterable list of VIN strings.
 */
public class VehicleVinListAdaptor extends BaseAdapter {
	Context mContext;
	LayoutInflater inflater;
	private List<String> animalNamesList = null;
	private ArrayList<String> arraylist;

	public VehicleVinListAdaptor(Context context, List<String> animalNamesList) {
		mContext = context;
		this.animalNamesList = animalNamesList;
		inflater = LayoutInflater.from(mContext);
		this.arraylist = new ArrayList<String>();
		// A full copy is kept as the source for filter. The list passed in is the one that is
		// shown and gets changed.
		this.arraylist.addAll(animalNamesList);
	}

	public class ViewHolder {
		TextView name;
	}

	@Override
	public int getCount() {
		return animalNamesList.size();
	}

	@Override
	public String getItem(int position) {
		return animalNamesList.get(position);
	}

	/**
	 * The id is the position in the current filtered list, not in the full list.
	 */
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
		holder.name.setText(animalNamesList.get(position));
		return view;
	}

	// Keeps only the entries containing the given text, ignoring case; empty text restores all
	public void filter(String charText) {
		// The text must be non-null, or this throws.
		charText = charText.toLowerCase(Locale.getDefault());
		// This empties the caller's own list object, so the caller sees the filtered contents too.
		animalNamesList.clear();
		if (charText.length() == 0) {
			animalNamesList.addAll(arraylist);
		} else {
			for (String wp : arraylist) {
				if (wp.toLowerCase(Locale.getDefault()).contains(charText)) {
					animalNamesList.add(wp);
				}
			}
		}
		notifyDataSetChanged();
	}

}
