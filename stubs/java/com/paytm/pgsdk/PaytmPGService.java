/*
 * Stand-in for the Paytm payment SDK's PaytmPGService: there is no payment gateway here, and it
 * answers unpaid. startPaymentTransaction ends, on the main thread, in onTransactionResponse with
 * a Bundle whose STATUS is TXN_FAILURE and whose ORDERID and CHECKSUMHASH are the order's. No
 * service, setting or argument makes it pay.
 */
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class PaytmPGService {

    private PaytmOrder order;

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    /** The staging URL is not contacted. */
    public static PaytmPGService getStagingService(String url) {
        return new PaytmPGService();
    }

    /** The client certificate (the app passes null) is not used. */
    public void initialize(PaytmOrder order, Object certificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParams,
                                        final PaytmPaymentTransactionCallback callback) {
        final Bundle response = new Bundle();
        response.putString("STATUS", "TXN_FAILURE");
        response.putString("ORDERID", order.get("ORDER_ID"));
        response.putString("CHECKSUMHASH", order.get("CHECKSUMHASH"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onTransactionResponse(response);
            }
        });
    }
}
