/*
 * Supplies one shared custom info window for every marker: each call rebinds all three click
 * listeners and the address text to the tapped marker before handing the view to the map wrapper.
 */
package com.obtetec.gettaxi.twdd

import android.view.View
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

/**
 * 提供自訂 InfoWindow，並將 marker 綁定至各點擊監聽器
 */
class TWDDInfoWindowAdapter(private val activity: TWDDActivity) : GoogleMap.InfoWindowAdapter {
    override fun getInfoWindow(marker: Marker): View {
        activity.infoWindowListener!!.setMarker(marker)
        activity.infoWindowAddressListener!!.setMarker(marker)
        activity.infoWindowBookingListener!!.setMarker(marker)
        activity.textAddress.text = marker.title
        activity.mapWrapperLayout.setMarkerWithInfoWindow(marker, activity.infoWindow!!)
        return activity.infoWindow!!
    }

    override fun getInfoContents(marker: Marker): View? = null
}
