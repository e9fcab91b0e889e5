/*
 * Builds menu rows from two parallel arrays, with an icon resource and a label at each index.
 */
package com.dorsavio.smartbatterydriver.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsavio.smartbatterydriver.R;

@SuppressWarnings("unused")
public class MenuAdapter extends BaseAdapter
{
    protected class ViewHolder 
	{
		protected TextView menuTxtView;
		protected ImageView menuImgView;
		protected View line;
	}
	
	Activity activity;
	ViewHolder viewHolder;
	String itemArray[];
	int iconArray[];
	LayoutInflater inflater;
		
	public MenuAdapter(Activity activity, String[] itemArray, int[] iconArray)
	{
		this.activity = activity;
		this.itemArray = itemArray;
		this.inflater = activity.getLayoutInflater();
		this.iconArray = iconArray;
	}
	
	@Override
	public int getCount() 
	{
		// The row count comes from itemArray alone, so iconArray needs at least as many entries or
		// getView throws ArrayIndexOutOfBoundsException.
		return itemArray.length;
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
			// A row is inflated on every call and convertView is overwritten, so no view is
			// recycled and each row gets a fresh icon and text.
			convertView = inflater.inflate(R.layout.menu_item, null);
			
			ImageView menuImgView = (ImageView) convertView.findViewById(R.id.image);
			menuImgView.setImageResource(iconArray[position]);
			
			TextView menuTxtView = (TextView) convertView.findViewById(R.id.text);
			menuTxtView.setText(itemArray[position]);
		
		return convertView;
	}
	
}
