/*
 * Shows wallet transactions from a JSONArray, one row per element. Each row reformats txnDateTime
 * and prints the closing balance and description. It marks the amount as credit or debit by
 * comparing it with the credit and debit fields. getSelectedItem lets callers fetch the raw JSON
 * object behind a clicked position.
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

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class MyWalletHistoryAdapter extends BaseAdapter
{
    protected class ViewHolder
	{
		protected TextView  timeStamp;
		protected TextView  closingBalance;
		protected TextView  accoutCode;
		protected TextView  amount;
		protected TextView  amountSymbol;
		protected ImageView downloadMenuClickImage;
	}
	ViewHolder viewHolder;
	LayoutInflater inflater;
	Activity activity;
	JSONArray historyList;
	
	public MyWalletHistoryAdapter(Activity activity, JSONArray historyList)
	{
		this.activity = activity;
		this.historyList = historyList;
		this.inflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() 
	{
		// The row count follows the array length at the time of each call.
		return this.historyList.length();
	}

	@Override
	public Object getItem(int position) 
	{
		return null;
	}

	@Override
	public long getItemId(int arg0) 
	{
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.my_wallet_history_view, null);
			viewHolder.timeStamp 	= (TextView) convertView.findViewById(R.id.time_stamp);
			viewHolder.amount 		= (TextView) convertView.findViewById(R.id.amount);
			viewHolder.accoutCode   = (TextView) convertView.findViewById(R.id.account_code);
			viewHolder.amountSymbol = (TextView) convertView.findViewById(R.id.amount_symbol);
			viewHolder.closingBalance =  (TextView) convertView.findViewById(R.id.closing_balance);
			viewHolder.downloadMenuClickImage = (ImageView)convertView.findViewById(R.id.download_menu_image);
			convertView.setTag(viewHolder);
		} 
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A missing or mistyped closingBalance, amount, txnDateTime or txnDescription throws
		// JSONException. That skips the rest of this row's binding and leaves what the recycled
		// view showed before.
		try 
		{
			JSONObject historyListObj = historyList.getJSONObject(position);
			
			double closingBalance = historyListObj.getDouble("closingBalance");
			double amount = historyListObj.getDouble("amount");
			
			
			
			String dt = historyListObj.getString("txnDateTime");
			// txnDateTime is parsed as yyyy-MM-dd HH:mm and shown as d MMM, HH:mm, with the month
			// name in the device's default locale. Text that does not fit the pattern leaves the
			// timestamp view unchanged.
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
			
			SimpleDateFormat sdf1=new SimpleDateFormat("d MMM, HH:mm");

			try 
			{
				Date date = sdf.parse(dt);
				String formattedTime=  sdf1.format(date);
				viewHolder.timeStamp.setText(formattedTime);
				
			} catch (ParseException e) 
			{
				e.printStackTrace();
			}
			
			// US grouping with up to three fraction digits, so 12345.5 prints as "Balance :
			// 12,345.5".
			viewHolder.closingBalance.setText("Balance : "+NumberFormat.getNumberInstance(Locale.US).format(closingBalance));
			viewHolder.accoutCode.setText(historyListObj.getString("txnDescription"));
			
			// The comparison uses getInt on both sides, so fractions are dropped: amount 150.75
			// and credit 150.2 both become 150, and the row is marked CR in green.
			if (historyListObj.has("credit") && (historyListObj.getInt("amount") == historyListObj.getInt("credit")))
			{
				viewHolder.amount.setText(NumberFormat.getNumberInstance(Locale.US).format(amount));
				viewHolder.amountSymbol.setText(this.activity.getResources().getString(R.string.CR));
				viewHolder.amountSymbol.setTextColor(convertView.getResources().getColor(R.color.green));
			}
			
			// Checked after credit, so a row where both credit and debit match the amount ends up
			// marked as debit in red.
			if (historyListObj.has("debit") && (historyListObj.getInt("amount") == historyListObj.getInt("debit")))
			{
				viewHolder.amount.setText(NumberFormat.getNumberInstance(Locale.US).format(amount));
				viewHolder.amountSymbol.setText(this.activity.getResources().getString(R.string.DEBIT));
				viewHolder.amountSymbol.setTextColor(convertView.getResources().getColor(R.color.red));
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		
		
		return convertView;
	}
	
	//get selected list object
		public JSONObject getSelectedItem(int postion) throws JSONException
		{
			return this.historyList.getJSONObject(postion);
		}
}
