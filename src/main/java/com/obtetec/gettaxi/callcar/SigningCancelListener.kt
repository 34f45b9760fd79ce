/*
 * Dismisses the dialog that owns the button and does nothing else.
 */
package com.obtetec.gettaxi.callcar

import android.content.DialogInterface

/**
 * 取消按鈕listener
 */
internal class SigningCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
