/*
 * A TextView subclass that adds nothing of its own: each of its three constructors passes its
 * arguments straight to TextView's, so layouts and code can create it like any TextView.
 */
package com.dorsavio.smartbatterydriver.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView of the wallet labels (fragment_wallet_balance, activity_paytm_recharge).
 */
public class MyTextView extends TextView {

    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
