/*
 * Dialog button handler that dismisses the dialog and then opens ActivityPointAdd with a "mode"
 * extra chosen from the payment method code in the app's mTmpMpayBean. Codes "mpoint", "discount"
 * and "signing" lead to modes "0", "5" and "2". "signing" also needs a signing bean whose own mode
 * is "2", and that bean is passed along as the "signing" extra. Any other code only closes the
 * dialog. The creator must set activity before a click.
 */
package com.obtetec.gettaxi.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.mPoint.ActivityPointAdd;

class PayMpayConfirmV2PointAddListener implements DialogInterface.OnClickListener {
    public PayMpayConfirmV2 activity;

    PayMpayConfirmV2PointAddListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        // mTmpMpayBean, its method and the method code are used without null checks, so a payment
        // method must already be chosen when this runs.
        if (((BaseActivity) activity).app.mTmpMpayBean.getMpayMethod().getmCode().equals("mpoint")) {
            //mPoint跳轉mPoint加點頁面
            Intent intent = new Intent(activity,ActivityPointAdd.class);
            Bundle bundle = new Bundle();
            bundle.putString("mode", "0");
            intent.putExtras(bundle);

            activity.startActivity(intent);
        }
        else if (((BaseActivity) activity).app.mTmpMpayBean.getMpayMethod().getmCode().equals("discount")) {
            //折扣碼跳轉mPoint加點頁面
            dialog.dismiss();
            Intent intent = new Intent(activity,ActivityPointAdd.class);
            Bundle bundle = new Bundle();
            bundle.putString("mode", "5");
            intent.putExtras(bundle);

            activity.startActivity(intent);
        }
        else if (((BaseActivity) activity).app.mTmpMpayBean.getMpayMethod().getmCode().equals("signing")) {
            // A missing signing bean, or one whose mode is not "2", leaves the dialog closed
            // without opening any screen.
            if (((BaseActivity) activity).app.mTmpMpayBean.getSigningBean() != null) {
                if (((BaseActivity) activity).app.mTmpMpayBean.getSigningBean().getMode().equals("2")) {
                    dialog.dismiss();
                    Intent intent = new Intent(activity,ActivityPointAdd.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("mode", "2");
                    bundle.putSerializable("signing", ((BaseActivity) activity).app.mTmpMpayBean.getSigningBean());
                    intent.putExtras(bundle);

                    activity.startActivity(intent);
                }
            }
        }
    }
}
