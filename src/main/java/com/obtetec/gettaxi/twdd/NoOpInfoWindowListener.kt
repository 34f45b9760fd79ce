/*
 * Info window touch listener that takes confirmed clicks without any action, so touching its
 * window leaves the screen open.
 */
package com.obtetec.gettaxi.twdd

import android.view.View
import android.widget.LinearLayout
import com.google.android.gms.maps.model.Marker
import com.obtetec.util.OnInfoWindowItemTouchListener

/**
 * 無操作 InfoWindow 點擊監聽器
 * 點 InfoWindow 時不執行任何動作
 */
class NoOpInfoWindowListener(view: LinearLayout) : OnInfoWindowItemTouchListener(view) {
    override fun onClickConfirmed(v: View, marker: Marker) {}
}
