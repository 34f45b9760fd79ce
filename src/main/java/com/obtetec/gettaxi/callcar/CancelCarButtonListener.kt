/*
 * The button inside the cancel alert for a driver who asked the passenger to cancel: it opens
 * the customer-service conversation of this work instead of cancelling with a penalty.
 */
package com.obtetec.gettaxi.callcar

import android.view.View
import com.obtetec.gettaxi.ZendeskManager

internal class CancelCarButtonListener(private val carComing: CarComing) : View.OnClickListener {
    override fun onClick(v: View) {
        ZendeskManager.showMessaging(carComing, carComing.app, carComing.work!!.workId, carComing.dispatchState!!.origin.display)
    }
}
