/*
 * Cancels the approaching car from the cancel alert: while the work is still below state 5 (not
 * yet on board) it sends WorkIdCancel with the penalty flag of the stored alert, and the reply
 * reaches the screen's cancelWorkIdHandler.
 */
package com.obtetec.gettaxi.callcar

import android.content.DialogInterface
import com.obtetec.gettaxi.asynctask.WorkIdCancel
import java.util.concurrent.Executors

internal class CancelCarListener(private val carComing: CarComing) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (carComing.work!!.state < 5) {
            WorkIdCancel(carComing.app, carComing, carComing.cancelWorkIdHandler).executeOnExecutor(
                cancelExecutor,
                carComing.work!!.workId,
                "",
                carComing.workIdCancelAlert!!.penaltyFlag
            )
        }
        dialog.dismiss()
    }

    private companion object {
        private val cancelExecutor = Executors.newSingleThreadExecutor()
    }
}
