/*
 * Dialog button handler that only dismisses the dialog it belongs to, with no other effect.
 */
package com.obtetec.gettaxi.pay;

import android.content.DialogInterface;

class PayMpayConfirmV2DismissListener implements DialogInterface.OnClickListener {
    PayMpayConfirmV2DismissListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
