/*
 * Touch listener for the result info window; a confirmed click closes the screen with RESULT_OK.
 */
package com.obtetec.gettaxi.twdd

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import com.google.android.gms.maps.model.Marker
import com.obtetec.util.OnInfoWindowItemTouchListener

/**
 * InfoWindow 點擊監聽器
 * 點 InfoWindow → 回傳 target=0 給 Activity
 */
class ResultInfoWindowListener(private val activity: TWDDActivity, view: LinearLayout) :
    OnInfoWindowItemTouchListener(view) {
    override fun onClickConfirmed(v: View, marker: Marker) {
        val data = Intent()
        data.putExtra("target", 0)
        // The result is set before finish so the caller receives target 0.
        activity.setResult(Activity.RESULT_OK, data)
        activity.finish()
    }
}
