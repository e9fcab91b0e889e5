/*
 * Extends the library's barcode capture activity and adds no members of its own.
 */
package com.dorsavio.smartbatterydriver;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CaptureActivityAnyOrientation extends CaptureActivity
{

    public CaptureActivityAnyOrientation()
    {
    }
}
