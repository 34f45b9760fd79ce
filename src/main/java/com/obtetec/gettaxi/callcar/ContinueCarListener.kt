/*
 * Keeps the car: closes the cancel dialog it belongs to and does nothing else.
 */
package com.obtetec.gettaxi.callcar

import android.content.DialogInterface

internal class ContinueCarListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
