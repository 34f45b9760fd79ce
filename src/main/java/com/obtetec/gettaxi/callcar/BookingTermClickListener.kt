/*
 * Opens the instant-call or booking cancel terms in a browser when the dialog button is tapped. It
 * tries one browser package first and falls back to any app that can view the URL.
 */
package com.obtetec.gettaxi.callcar

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

import com.obtetec.gettaxi.R

/**
 * Listener for booking term button
 */
internal class BookingTermClickListener(private val carComing: CarComing) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // When there is no dispatch state or the bookWid is null or empty, the call counts as
        // instant and uses the built-in URL string; otherwise it uses the booking term URL from
        // dispatch settings.
        var url: String?
        url = if (carComing.dispatchState == null || carComing.dispatchState!!.bookWid == null
            || carComing.dispatchState!!.bookWid!!.isEmpty()
        ) {
            // 即時叫車 預設網址
            carComing.app.getString(R.string.car_coming_cancel_term)
        } else {
            // 預約叫車
            carComing.app.dispatchSettings.bookingTerm
        }
        // A null or empty URL makes the tap do nothing.
        if (url == null || url.isEmpty()) {
        } else {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            // try Chrome first
            try {
                // If that package is missing, the package is cleared so any viewer can handle the
                // intent; if none exists, only a stack trace is logged.
                intent.setPackage("com.android.chrome")
                carComing.startActivity(intent)
            } catch (ex: ActivityNotFoundException) {
                // Chrome browser presumably not installed so allow user to choose instead
                intent.setPackage(null)
                try {
                    carComing.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }

            }

        }

    }
}
