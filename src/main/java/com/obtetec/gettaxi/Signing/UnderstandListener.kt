/*
 * The "understand" button of the notice shown for a locked signing row: it only closes the
 * dialog.
 */
package com.obtetec.gettaxi.Signing

import android.content.DialogInterface

class UnderstandListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
