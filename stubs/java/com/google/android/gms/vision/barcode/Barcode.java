/*
 * Stand-in for Play services vision's Barcode: one scanned code, as the BarcodeReader stand-in
 * (info.androidhive.barcode) delivers it. The typed text is both rawValue and displayValue;
 * email stays null.
 */
package com.google.android.gms.vision.barcode;

public class Barcode {

    public String rawValue;
    public String displayValue;
    public String email;
}
