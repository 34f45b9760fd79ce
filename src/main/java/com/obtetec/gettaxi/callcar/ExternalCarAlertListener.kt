/*
 * Closes the alert dialog it belongs to and does nothing else.
 */
package com.obtetec.gettaxi.callcar

import android.content.DialogInterface

internal class ExternalCarAlertListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
