/*
 * On the dialog's button click, sends the terms read time through SetTermReadTime on a new
 * single-thread executor and dismisses the dialog; activity must be set beforehand.
 */
package com.obtetec.gettaxi.callcar;

import android.content.DialogInterface;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.asynctask.SetTermReadTime;

import java.util.concurrent.Executors;

class GmapMainActivity$50 implements DialogInterface.OnClickListener {
    public GmapMainActivity activity;
    @Override
    public void onClick(DialogInterface dialog, int which) {
        new SetTermReadTime(((BaseActivity) activity).app).executeOnExecutor(Executors.newSingleThreadExecutor());
        dialog.dismiss();
    }
}
