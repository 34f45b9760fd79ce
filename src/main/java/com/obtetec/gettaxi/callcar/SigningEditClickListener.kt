/*
 * Opens the signing edit screen from a dialog button. It passes the current signing, nego data and
 * work in the fragment's arguments.
 */
package com.obtetec.gettaxi.callcar

import android.content.DialogInterface
import android.os.Bundle

import com.obtetec.gettaxi.Signing.EditSigningFragment

/**
 * Setting listener for edit signing button in dialog
 */
internal class SigningEditClickListener(private val carComing: CarComing) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        val f = EditSigningFragment()
        val b = Bundle()
        // payState must be non-null here, or the !! throws.
        b.putSerializable("signing", carComing.payState!!.signing)
        b.putSerializable("nego", carComing.payState!!.nego)
        b.putInt("carpool_mode", 0)

        // The lock flag and carpool_mode 0 are fixed values and do not depend on the current work.
        b.putBoolean("lock", true)
        b.putSerializable("work", carComing.work)

        b.putBoolean("isShowTitleBar", true)
        f.arguments = b

        carComing.startFragment(f, "editSigningFragment", true)

    }
}
