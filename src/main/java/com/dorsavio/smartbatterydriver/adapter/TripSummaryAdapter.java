/*
 * Fills one list row per trip summary with start and end times, charge percentages, energy,
 * distance, speed, battery pack ids, derived usage figures and trip duration. getView inflates the
 * summary_view1 row the first time and caches its child views in a ViewHolder kept as the row's
 * tag, so recycled rows skip the lookups. Each call then rewrites the row from the SummaryData at
 * that position. The second-battery fields are filled only for the "eRickshaw" vehicle type, and
 * times are turned into text by getDateCurrentTimeZone.
 */
package com.dorsavio.smartbatterydriver.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsavio.smartbatterydriver.R;
import com.dorsavio.smartbatterydriver.objects.SummaryData;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class TripSummaryAdapter extends BaseAdapter {
	Activity activity;
	List<SummaryData> list;
	/**
	 * Every number is printed with exactly two decimals, e.g. 7.5 as "7.50" and 0.125 as "0.12"
	 * under DecimalFormat's default half-even rounding.
	 */
	DecimalFormat precision = new DecimalFormat("0.00");
	/**
	 * Holder for the row being bound; each getView call replaces it before use, so it carries
	 * nothing from one call to the next.
	 */
	ViewHolder viewHolder;
	LayoutInflater inflater;

	public TripSummaryAdapter(Activity activity, List<SummaryData> list) {
		this.activity = activity;
		this.list = list;
		inflater = activity.getLayoutInflater();

	}

	@Override
	public int getCount() {
		return list.size();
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
		// A null convertView means no row can be reused, so a new one is inflated and its child
		// views are looked up once.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.summary_view1, null);
			viewHolder.startTime = (TextView) convertView
					.findViewById(R.id.start_time);
			viewHolder.endTime = (TextView) convertView
					.findViewById(R.id.end_time);
			viewHolder.startSoc1 = (TextView) convertView
					.findViewById(R.id.start_soc1);
			viewHolder.startSoc2 = (TextView) convertView
					.findViewById(R.id.start_soc2);
			viewHolder.endSoc1 = (TextView) convertView
					.findViewById(R.id.end_soc1);
			viewHolder.endSoc2 = (TextView) convertView
					.findViewById(R.id.end_soc2);
			viewHolder.speed = (TextView) convertView.findViewById(R.id.speed1);
			viewHolder.batteryPackId1 = (TextView) convertView
					.findViewById(R.id.battery_pack_id1);
			viewHolder.batteryPackId2 = (TextView) convertView
					.findViewById(R.id.battery_pack_id2);
			viewHolder.distance = (TextView) convertView
					.findViewById(R.id.distance1);
			viewHolder.startKwh1 = (TextView) convertView
					.findViewById(R.id.start_kwh1);
			viewHolder.startKwh2 = (TextView) convertView
					.findViewById(R.id.start_kwh2);
			viewHolder.endKwh1 = (TextView) convertView
					.findViewById(R.id.end_kwh1);
			viewHolder.endKwh2 = (TextView) convertView
					.findViewById(R.id.end_kwh2);
			viewHolder.socUsed = (TextView) convertView
					.findViewById(R.id.soc_used);
			viewHolder.kwhUsed = (TextView) convertView
					.findViewById(R.id.kwh_used);
			viewHolder.whkm = (TextView) convertView.findViewById(R.id.whkm);
			viewHolder.batteryGpsLayout2 = (RelativeLayout) convertView
					.findViewById(R.id.battery_gps_layout);
			viewHolder.batteryLayout2 = (RelativeLayout) convertView
					.findViewById(R.id.battery_layout2);
			viewHolder.duration = (TextView) convertView
					.findViewById(R.id.duration);
			// Stored on the view so the else branch can recover the cached lookups when this row
			// is recycled.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.startTime.setText(getDateCurrentTimeZone(list.get(position).getStartTime()));
		viewHolder.endTime.setText(getDateCurrentTimeZone(list.get(position).getEndTime()));
		viewHolder.startSoc1
				.setText(precision.format(list.get(position).getStartSoc1()));
		viewHolder.endSoc1.setText(precision.format(list.get(position)
				.getEndSoc1()));
		// A second distance is shown after a tab only when it is positive; e.g. 12.3 and 4 give
		// "12.30 km\t4.00 km", while 12.3 and 0 give "12.30 km".
		if (list.get(position).getDistance2() > 0) {
			viewHolder.distance.setText(precision.format(list.get(position)
					.getDistance1())
					+ " km\t"
					+ precision.format(list.get(position).getDistance2())
					+ " km");
		} else {
			viewHolder.distance.setText(precision.format(list.get(position)
					.getDistance1()) + " km");
		}
		viewHolder.speed.setText(precision.format(list.get(position)
				.getSpeed1()) + " km/h");
		viewHolder.batteryPackId1.setText(list.get(position).getBatteryId1());
		viewHolder.batteryPackId2.setText(list.get(position).getBatteryId2());
		viewHolder.startKwh1.setText(precision.format(list.get(position)
				.getStartKwh1()));
		viewHolder.endKwh1.setText(precision.format(list.get(position)
				.getEndKwh1()));
		// For eRickshaw trips the second-battery block is shown and filled, and the GPS block is
		// hidden but keeps its space; any other type removes both blocks from the layout.
		if (list.get(position).getVehicleType().equals("eRickshaw")) {
			viewHolder.batteryGpsLayout2.setVisibility(View.INVISIBLE);
			viewHolder.batteryLayout2.setVisibility(View.VISIBLE);
			viewHolder.startSoc2.setText(precision.format(list.get(position)
					.getStartSoc2()));
			viewHolder.endSoc2.setText(precision.format(list.get(position)
					.getEndSoc2()));
			viewHolder.startKwh2.setText(precision.format(list.get(position)
					.getStartKwh2()));
			viewHolder.endKwh2.setText(precision.format(list.get(position)
					.getEndKwh2()));
		} else {
			viewHolder.batteryGpsLayout2.setVisibility(View.GONE);
			viewHolder.batteryLayout2.setVisibility(View.GONE);
		}
		// Charge used is start minus end of the first battery only, e.g. 80.5 and 62.25 give
		// "18.25 %"; the kWh figure below follows the same rule.
		viewHolder.socUsed.setText(precision.format(list.get(position)
				.getStartSoc1() - list.get(position).getEndSoc1())
				+ " %");
		viewHolder.kwhUsed.setText(precision.format(list.get(position)
				.getStartKwh1() - list.get(position).getEndKwh1())
				+ " kWh");
		// Energy per kilometre uses only the first battery and the first distance: going from 2.5
		// to 1.9 kWh is 600 Wh, and over 12 km the row shows "50.00".
		double energyConsumed = ((list.get(position).getStartKwh1() - list.get(
				position).getEndKwh1()) * 1000);
		double distance = list.get(position).getDistance1();
		double whPerKm = (energyConsumed / distance);
		viewHolder.whkm.setText("" + precision.format(whPerKm));

		// Duration is the raw millisecond gap between the end and start times.
		long diff = list.get(position).getEndTime()
				- list.get(position).getStartTime();
		long diffSeconds = diff / 1000 % 60;
		long diffMinutes = diff / (60 * 1000) % 60;
		// Whole days are counted in the hours shown, so 26 hours show as "26.00 hrs".
		long diffHours = diff / (60 * 60 * 1000);
		long diffDays = diff / (24 * 60 * 60 * 1000);
		// Hours and minutes are joined with a dot, so 90 minutes (5,400,000 ms) reads "1.30 hr"
		// and not one and a half hours; the plural "hrs" appears only from 2 hours up.
		if (diffHours > 1) {
			viewHolder.duration.setText(diffHours + "." + String.format("%02d", diffMinutes) + " hrs");
		} else {
			viewHolder.duration.setText(diffHours + "." + String.format("%02d", diffMinutes) + " hr");
		}
		return convertView;
	}

	/**
	 * Cached child views of one inflated row; the two RelativeLayouts are the blocks that getView
	 * shows or removes by vehicle type.
	 */
	protected class ViewHolder {
		protected TextView startTime, endTime, startSoc1, startSoc2, endSoc1,
				endSoc2, batteryPackId1, batteryPackId2;
		protected TextView distance, speed, startKwh1, endKwh1;
		protected TextView startKwh2, endKwh2;
		protected TextView kwhUsed, socUsed, whkm, duration;
		protected RelativeLayout batteryLayout2, batteryGpsLayout2;
	}

	/**
	 * Prints the raw timestamp to standard output, then formats it in GMT with the same day, short
	 * month, year, 12-hour time and AM/PM pattern as the row times.
	 */
	private String getDateString(long time) {
		System.out.println("time ::: " + time);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"d MMM yyyy hh:mm aaa");
		TimeZone tz = TimeZone.getTimeZone("GMT");
		simpleDateFormat.setTimeZone(tz);

		String dateString = simpleDateFormat.format(new Date(time));
		return dateString;
	}

	/**
	 * Adds the GMT zone's offset at that instant to the timestamp, then formats the result in the
	 * device's default zone and locale; any exception gives an empty string.
	 */
	public String getDateCurrentTimeZone(long timestamp) {
		try {
			Calendar calendar = Calendar.getInstance();
			TimeZone tz = TimeZone.getTimeZone("GMT");
			calendar.setTimeInMillis(timestamp);
			calendar.add(Calendar.MILLISECOND,
					tz.getOffset(calendar.getTimeInMillis()));
			SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy hh:mm aaa");
			return sdf.format(calendar.getTime());
		} catch (Exception e) {
		}
		return "";

	}

}
