/*
 * Dialog button handler that finishes the PayMpayConfirmV2 held in activity and then dismisses the
 * dialog; activity must be set before any click.
 */
package com.obtetec.gettaxi.pay;

import android.content.DialogInterface;

class PayMpayConfirmV2FinishListener implements DialogInterface.OnClickListener {
    public PayMpayConfirmV2 activity;

    PayMpayConfirmV2FinishListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
        dialog.dismiss();
    }
}
