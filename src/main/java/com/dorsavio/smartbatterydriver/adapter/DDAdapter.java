/*
 * Binds an array of strings to rows of the simplelay layout, one TextView per row. Recycled row
 * views are reused through a ViewHolder kept in each view's tag.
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

@SuppressWarnings("unused")
public class DDAdapter  extends BaseAdapter
{
	protected class ViewHolder 
	{
		protected TextView viewDD;
	}
	
	Activity activity;
	Context context;
	ViewHolder viewHolder;
	String[] items;
	LayoutInflater inflater;
		
	public DDAdapter(Activity activity, String[] items, Context context)
	{
		this.context = context;
		this.activity = activity;
		this.inflater = activity.getLayoutInflater();
		this.items = items;
	}
	@Override
	public int getCount() 
	{
		return 0;
	}

	@Override
	public Object getItem(int pos) 
	{
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		// A new row is inflated only when no recycled view is offered; otherwise the holder stored
		// in the tag gives the TextView without another lookup.
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.simplelay, null);
			
			viewHolder.viewDD = (TextView) convertView.findViewById(R.id.viewDD);
			
			convertView.setTag(viewHolder);
		} 
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// position must be a valid index into items.
		viewHolder.viewDD.setText(items[position]);
		
		return convertView;
	}
	
}
