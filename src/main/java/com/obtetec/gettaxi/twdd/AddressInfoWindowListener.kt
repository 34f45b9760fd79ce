/*
 * Touch listener bound to the address TextView; a confirmed click sets RESULT_OK and finishes.
 */
package com.obtetec.gettaxi.twdd

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.model.Marker
import com.obtetec.util.OnInfoWindowItemTouchListener

/**
 * 地址資訊窗點擊監聽器
 * 點 InfoWindow → 回傳 target=0 給 Activity
 */
class AddressInfoWindowListener(private val activity: TWDDActivity, view: TextView) :
    OnInfoWindowItemTouchListener(view) {
    override fun onClickConfirmed(v: View, marker: Marker) {
        val data = Intent()
        data.putExtra("target", 0)
        // Setting the result before finish is what delivers target 0 to the caller.
        activity.setResult(Activity.RESULT_OK, data)
        activity.finish()
    }
}
