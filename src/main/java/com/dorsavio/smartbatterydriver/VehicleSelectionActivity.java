/*
 * Shows the vehicle selection layout as an untitled activity with the app's status bar colour; it
 * holds no logic of its own.
 */
package com.dorsavio.smartbatterydriver;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.dorsavio.smartbatterydriver.util.Utility;

public class VehicleSelectionActivity extends Activity
{
	 protected void onCreate(Bundle savedInstanceState) 
	 {
		 super.onCreate(savedInstanceState);
		 Utility.setStatusBarColor(VehicleSelectionActivity.this);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.vehicle_view);
	 }
}
