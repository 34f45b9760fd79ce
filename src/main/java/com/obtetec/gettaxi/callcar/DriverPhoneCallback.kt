/*
 * Turns the dial options from the driver phone lookup into a dialog of buttons. Each button opens
 * the dialer on its number, and a closing button comes last. The response hint becomes the dialog
 * message.
 */
package com.obtetec.gettaxi.callcar

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.asynctask.GetDriverPhone
import com.obtetec.gettaxi.data.CustomButton
import com.obtetec.util.JDialog

import java.util.ArrayList

internal class DriverPhoneCallback(private val carComing: CarComing) : OnTaskCompleted<GetDriverPhone.Response> {

    override fun onTaskCompleted(response: GetDriverPhone.Response?) {
        // A null response or an empty list shows no dialog at all.
        if (response != null && response.dialList != null && response.dialList.size > 0) {
            val buttons = ArrayList<CustomButton>()
            for (d in response.dialList) {
                // Entries without a title or phone are skipped. For example, three entries where
                // one has a null phone give two dial buttons plus the cancel button.
                if (d == null || d.btnTitle == null || d.phone == null) {
                } else {
                    buttons.add(CustomButton(d.btnTitle,
                        DialogInterface.OnClickListener { dialogInterface, i ->
                            val intent = Intent(Intent.ACTION_DIAL)
                            intent.data = Uri.parse("tel:" + d.phone)
                            carComing.startActivity(intent)
                            dialogInterface.dismiss()
                        }))
                }
            }
            // The cancel button is always added last, even if every entry was skipped.
            buttons.add(
                CustomButton(carComing.app.getString(R.string.phone_state_call_cancel)
                ) { dialog, which ->
                    dialog.dismiss()
                })
            JDialog.showDialog(carComing, carComing.app.getString(R.string.note), response.hint, -1, *buttons.toTypedArray())
        }
    }

}
