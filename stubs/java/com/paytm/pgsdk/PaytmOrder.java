/*
 * Stand-in for the Paytm payment SDK's PaytmOrder: the order's parameters (ORDER_ID,
 * CHECKSUMHASH, ...) as the app puts them.
 */
package com.paytm.pgsdk;

import java.util.HashMap;

public class PaytmOrder {

    private final HashMap<String, String> parameters;

    public PaytmOrder(HashMap<String, String> parameters) {
        this.parameters = parameters;
    }

    String get(String name) {
        return parameters.get(name);
    }
}
