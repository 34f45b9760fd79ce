/*
 * Dialog click handler for exiting; like the finish listener, any button calls finish on the
 * fragment.
 */
package com.obtetec.gettaxi.rent.car

import com.obtetec.util.MyDialog
import com.obtetec.util.finish

class GetCarExitListener(private val fragment: RentalOrderFragment) :
    MyDialog.OnClickListener {
    override fun onClick(dialog: MyDialog, which: Int) = finish(fragment)
}
