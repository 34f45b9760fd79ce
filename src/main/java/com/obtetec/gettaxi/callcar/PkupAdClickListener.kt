/*
 * Opens the page set for the ad in dispatch settings and then always closes the dialog.
 */
package com.obtetec.gettaxi.callcar

import android.content.DialogInterface

/**
 * PKUP 廣告按鈕
 */
internal class PkupAdClickListener(private val carComing: CarComing) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // A null or empty pkupPageId opens nothing; the dialog is still dismissed.
        if (carComing.app.dispatchSettings.pkupPageId != null && carComing.app.dispatchSettings.pkupPageId.isNotEmpty()) {
            // "web" with a non-empty param opens that param with type 3. Any other case passes the
            // page id with type 2. For example, "web" with an empty param sends "web" itself with
            // type 2.
            if (carComing.app.dispatchSettings.pkupPageId == "web" && carComing.app.dispatchSettings.pkupPageParam.isNotEmpty()) {
                carComing.setPageIdAction(
                    carComing,
                    3,
                    carComing.app.dispatchSettings.pkupPageParam,
                    ""
                )
            } else {
                carComing.setPageIdAction(
                    carComing,
                    2,
                    carComing.app.dispatchSettings.pkupPageId,
                    ""
                )
            }
        }
        dialog.dismiss()
    }
}
