/*
 * Dials the service phone from dispatch state when phone permission is granted. Otherwise it only
 * requests the permission and dials nothing on this tap.
 */
package com.obtetec.gettaxi.callcar

import android.content.DialogInterface

import com.obtetec.gettaxi.UiHelper

internal class DialServiceClickListener(private val carComing: CarComing) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (carComing.checkPhonePermission()) {
            UiHelper.doDialAction(carComing, carComing.dispatchState!!.servicePhone, "9")
        } else {
            carComing.requestPhonePermission()
        }
    }
}
