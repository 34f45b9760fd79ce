/*
 * Opens the cancellation terms from the cancel alert, the same page the booking-term button
 * opens (instant calls: the built-in terms URL; bookings: the booking terms of the settings).
 */
package com.obtetec.gettaxi.callcar

import android.content.DialogInterface

internal class CancelTermListener(private val carComing: CarComing) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        BookingTermClickListener(carComing).onClick(dialog, which)
    }
}
