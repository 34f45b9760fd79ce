/*
 * Opens Zendesk messaging for the current work and its origin. It then looks up a ticket id in the
 * background and, when one is found, links that ticket to the work id.
 */
package com.obtetec.gettaxi.callcar

import android.content.DialogInterface

import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.ZendeskManager
import com.obtetec.gettaxi.asynctask.ZendeskGetTicketIdByQuery
import com.obtetec.gettaxi.asynctask.ZendeskUpdateFields

import java.util.concurrent.Executors

internal class ZendeskMessagingClickListener(private val carComing: CarComing) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        ZendeskManager.showMessaging(carComing, carComing.app, carComing.work!!.workId, carComing.dispatchState!!.origin.display)

        // Messaging opens before the lookup starts; the lookup and the later update each run on
        // their own single-thread executor.
        val lookupExecutor = Executors.newSingleThreadExecutor()
        ZendeskGetTicketIdByQuery(carComing.app,
            OnTaskCompleted<Int?> {
                // A null or non-positive id means no ticket was found, so no update is sent.
                if (it != null && it > 0) {
                    // 關聯更新
                    val fields = ZendeskUpdateFields(carComing.app)
                    val updateExecutor = Executors.newSingleThreadExecutor()
                    fields.executeOnExecutor(
                        updateExecutor,
                        fields.Request(carComing.work!!.workId, it))
                    updateExecutor.shutdown()
                }
            })
            .executeOnExecutor(
                lookupExecutor
            )
        lookupExecutor.shutdown()
    }
}
