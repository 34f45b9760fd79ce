/*
 * Dialog click handler that sends any button press to the fragment's calendar selection, whichever
 * button it was.
 */
package com.obtetec.gettaxi.rent.car

import com.obtetec.util.MyDialog

class GetCarSelectCalendarListener(private val fragment: RentalOrderFragment) :
    MyDialog.OnClickListener {
    override fun onClick(dialog: MyDialog, which: Int) {
        fragment.selectCalendar()
    }
}
