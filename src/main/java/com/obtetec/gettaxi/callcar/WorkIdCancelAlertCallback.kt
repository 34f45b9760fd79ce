/*
 * Shows the cancel-trip dialog that fits the server's cancel alert for the current work. A valid
 * response is stored on carComing.workIdCancelAlert, so the cancel listeners and the cancel
 * request can later read its mode and penalty flag. The message text comes from dispatch settings
 * and is chosen by alert mode. Every dialog embeds an inflated layout with its own cancel button
 * and a keep-the-car button. The driver-arriving mode adds a terms button; the other modes send
 * WorkIdCancel directly from an inline listener.
 */
package com.obtetec.gettaxi.callcar

import android.content.DialogInterface
import android.view.View

import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.asynctask.WorkIdCancel
import com.obtetec.gettaxi.asynctask.WorkIdCancelAlertGet
import com.obtetec.gettaxi.view.MtaxiButton
import com.obtetec.util.JDialog

import java.util.concurrent.Executors

internal class WorkIdCancelAlertCallback(private val carComing: CarComing) : OnTaskCompleted<WorkIdCancelAlertGet.Response> {

    override fun onTaskCompleted(result: WorkIdCancelAlertGet.Response?) {
        // The loading indicator closes before the result is checked, so a null or failed response
        // still clears it and then shows nothing.
        JDialog.cancelLoading()
        // An empty alertMode counts as no alert: nothing is stored and no dialog appears.
        if (result != null && result.isStatus && result.alertMode.isNotEmpty()) {
            // 有訊息
            carComing.workIdCancelAlert = result
            var message: String
            // For example, "DRV_NOT_ARRIVE" picks latecancelStopMsg; an unknown mode leaves the
            // message empty, but the dialog is still shown.
            when (carComing.workIdCancelAlert!!.alertMode) {
                "DRV_TOARRIVE_OR_ARRIVE" -> message = carComing.app.dispatchSettings.lateCancelMsg
                "DRV_NOT_ARRIVE" -> message = carComing.app.dispatchSettings.latecancelStopMsg
                "BELOW_3MIN", "NO_PENALTY" -> message = carComing.app.dispatchSettings.cancelMsg
                else -> message = ""
            }
            val messageView = carComing.layoutInflater.inflate(R.layout.item_cancel_car_by_drv, null, false)
            val btnCancelCar = messageView.findViewById<View>(R.id.btn_cancel_car) as MtaxiButton
            btnCancelCar.setOnClickListener(
                CancelCarButtonListener(
                    carComing
                )
            )
            // Only this mode gets a third button, which opens the cancel terms.
            if (carComing.workIdCancelAlert!!.alertMode == "DRV_TOARRIVE_OR_ARRIVE") {
                JDialog.showAddLayoutDialog(
                    carComing, carComing.app.getString(R.string.slide_cancel_call), message, -1,
                    messageView,
                    carComing.app.getString(R.string.call_car_no_cancel),
                    ContinueCarListener(),
                    carComing.app.getString(R.string.car_coming_cancel_term_title),
                    CancelTermListener(
                        carComing
                    ),
                    carComing.app.getString(R.string.call_car_cancel),
                    CancelCarListener(
                        carComing
                    )
                )
            } else {
                JDialog.showAddLayoutDialog(
                    carComing, carComing.app.getString(R.string.slide_cancel_call), message, -1,
                    messageView,
                    carComing.app.getString(R.string.call_car_no_cancel),
                    ContinueCarAlertListener(),
                    carComing.app.getString(R.string.call_car_cancel),
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            // The cancel request goes out only while the work state is below 5; a
                            // later state makes the tap do nothing here. The stored alert's
                            // penalty flag goes with the work id, and the reply reaches
                            // cancelWorkIdHandler.
                            if (carComing.work!!.state < 5) {
                                val cancelExecutor = Executors.newSingleThreadExecutor()
                                WorkIdCancel(
                                    carComing.app,
                                    carComing, carComing.cancelWorkIdHandler
                                ).executeOnExecutor(
                                    cancelExecutor,
                                    carComing.work!!.workId,
                                    "",
                                    carComing.workIdCancelAlert!!.penaltyFlag
                                )
                                cancelExecutor.shutdown()
                            }
                        }
                    })
            }
        }
    }
}
