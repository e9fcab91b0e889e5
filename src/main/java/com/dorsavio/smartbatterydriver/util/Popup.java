package com.dorsavio.smartbatterydriver.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a message as a Toast, so it needs no activity window and works with an application
 * context. The duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
 */
public class Popup {

    public static void ShowErrorMessage(Context context, int stringResId, int duration) {
        Toast.makeText(context, stringResId, duration).show();
    }

    public static void ShowErrorMessageString(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void ShowSuccessMessageStr(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
