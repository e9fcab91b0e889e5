package com.dorsavio.smartbatterydriver.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a message as a Toast, so it needs no activity window and works with an application
 * context. The duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
 */
public class Popup {

    public static void ShowErrorMessage(Context context, int stringResId, int duration) {
        try {
            Toast.makeText(context, stringResId, duration).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void ShowErrorMessageString(Context context, String message, int duration) {
        try {
            Toast.makeText(context, message, duration).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void ShowSuccessMessageStr(Context context, String message, int duration) {
        try {
            Toast.makeText(context, message, duration).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
