/*
 * Hosts a barcode scanner fragment and returns the first non-null raw barcode value to the calling
 * activity under the "vin_id" extra with RESULT_OK. Multi-barcode and bitmap scans are ignored,
 * and scan errors or a denied camera permission only show toasts.
 */
package com.dorsavio.smartbatterydriver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.vision.barcode.Barcode;
import com.dorsavio.smartbatterydriver.util.Utility;

import info.androidhive.barcode.BarcodeReader;

import java.util.List;

public class ScanActivity extends AppCompatActivity implements BarcodeReader.BarcodeReaderListener {
    BarcodeReader barcodeReader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.setStatusBarColor(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.scan_view);
        // The reader fragment is declared in the layout, so it can only be looked up after
        // setContentView; onScanned relies on this reference for playBeep.
        barcodeReader = (BarcodeReader) getSupportFragmentManager().findFragmentById(R.id.barcode_scanner);

    }

    @Override
    public void onScanned(final Barcode barcode) {
        {
            // The beep plays for every detected barcode, even one whose raw value is null and is
            // therefore not returned.
            barcodeReader.playBeep();

            System.out.println("id card ::: " + barcode.displayValue + "\n" + barcode.email + "\n" + barcode.rawValue);

            // return the scanned value to the caller
            if (barcode.rawValue != null) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("vin_id", barcode.rawValue);

                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }


        }
    }

    @Override
    public void onScannedMultiple(List<Barcode> barcodes) {

    }

    @Override
    public void onBitmapScanned(SparseArray<Barcode> sparseArray) {

    }

    @Override
    public void onScanError(String errorMessage) {
        // Only a toast appears; the activity stays open and sets no result, so the caller sees a
        // cancel only if the user backs out.
        Toast.makeText(getApplicationContext(), "Error occurred while scanning " + errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCameraPermissionDenied() {
        Toast.makeText(getApplicationContext(), "onCameraPermissionDenied", Toast.LENGTH_SHORT).show();
    }
}
