/*
 * Dialog click handler that closes the fragment through the shared finish helper, for any button.
 */
package com.obtetec.gettaxi.rent.car

import com.obtetec.util.MyDialog
import com.obtetec.util.finish

class GetCarFinishListener(private val fragment: RentalOrderFragment) :
    MyDialog.OnClickListener {
    override fun onClick(dialog: MyDialog, which: Int) = finish(fragment)
}
