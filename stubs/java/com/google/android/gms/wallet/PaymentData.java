/*
 * Stand-in for Google Pay's PaymentData (play-services-wallet is not served): the JSON that a
 * payment sheet returns in its result intent. This host has no payment sheet, so no result
 * carries one and getFromIntent answers null.
 */
package com.google.android.gms.wallet;

import android.content.Intent;

public final class PaymentData {
    static final String EXTRA = "com.google.android.gms.wallet.PaymentData";
    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    public static PaymentData getFromIntent(Intent data) {
        String json = data == null ? null : data.getStringExtra(EXTRA);
        return json == null ? null : new PaymentData(json);
    }

    public String toJson() {
        return json;
    }
}
