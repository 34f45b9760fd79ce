/*
 * Dismisses its dialog on click and does nothing else, the same as
 * PayMpayConfirmV2DismissListener.
 */
package com.obtetec.gettaxi.pay;

import android.content.DialogInterface;

class PayMpayConfirmV2DismissOnlyListener implements DialogInterface.OnClickListener {
    PayMpayConfirmV2DismissOnlyListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
