/*
 * Receives the fetched booking settings and opens BookingMainActivity with them and with the
 * activity's point list, choosing which tab to show.
 */
package com.obtetec.gettaxi.callcar

import android.content.Intent
import android.os.Bundle
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.booking.BookingMainActivity
import com.obtetec.gettaxi.data.BookingSetting

class BookingSettingCallback : OnTaskCompleted<ArrayList<BookingSetting>> {

    private var activity: WebCallCarActivity? = null

    constructor(activity: WebCallCarActivity) {
        this.activity = activity
    }

    override fun onTaskCompleted(result: ArrayList<BookingSetting>) {
        // tabPosition is the index of the first entry whose types is General, or 0 if none is. For
        // example, [Airport, General] gives 1. Origins flagged isB320 or isB330 always get tab 0.
        var tabPosition = 0
        var index = 0
        for (bookingSetting in result) {
            if ("General" == bookingSetting.types) {
                tabPosition = index
                break
            }
            index++
        }
        val intent = Intent(activity, BookingMainActivity::class.java)
        val bundle = Bundle()
        // 機場接送時在導入一般時要從0開始, 其他的時候要帶tab值
        if (activity!!.point!![0]!!.isB320 || activity!!.point!![0]!!.isB330) {
            bundle.putInt("tabPosition", 0)
        } else {
            bundle.putInt("tabPosition", tabPosition)
        }
        bundle.putSerializable("bookingSettings", result)
        bundle.putSerializable("point", activity!!.point)
        intent.putExtras(bundle)
        activity?.startActivity(intent)
    }
}
