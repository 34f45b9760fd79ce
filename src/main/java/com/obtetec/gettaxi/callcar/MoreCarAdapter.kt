/*
 * A work list adapter that, after every data change, resizes the other-work view to 85% of the
 * screen width.
 */
package com.obtetec.gettaxi.callcar

import android.os.Handler
import android.util.DisplayMetrics

import androidx.constraintlayout.widget.ConstraintLayout

import com.obtetec.gettaxi.adapter.WorkAdapter
import com.obtetec.gettaxi.data.Work

internal class MoreCarAdapter(private val carComing: CarComing, workList: ArrayList<Work>) :
    WorkAdapter(carComing, workList) {

    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()

        // The resize is posted to the current thread's looper and runs 100 ms later instead of at
        // once.
        val handler = Handler()
        handler.postDelayed({
            val metrics = DisplayMetrics()
            carComing.windowManager.defaultDisplay.getMetrics(metrics)
            val layoutParams = carComing.viewOtherWork!!.layoutParams as ConstraintLayout.LayoutParams
            // For example, a screen 1080 pixels wide gives a width of 918 pixels.
            layoutParams.width = (metrics.widthPixels * 0.85).toInt()
            carComing.viewOtherWork!!.layoutParams = layoutParams
        }, 100)
    }
}
