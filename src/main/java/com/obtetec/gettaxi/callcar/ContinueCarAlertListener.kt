/*
 * Keeps the car: closes the cancel alert it belongs to and does nothing else.
 */
package com.obtetec.gettaxi.callcar

import android.content.DialogInterface

internal class ContinueCarAlertListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
