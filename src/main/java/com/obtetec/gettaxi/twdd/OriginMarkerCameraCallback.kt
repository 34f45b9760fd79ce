/*
 * Shows the origin marker's info window when a camera move ends, whether it finished or was
 * cancelled.
 */
package com.obtetec.gettaxi.twdd

import com.google.android.gms.maps.GoogleMap

class OriginMarkerCameraCallback(private val activity: TWDDActivity) : GoogleMap.CancelableCallback {
    override fun onFinish() { activity.markerOrigin?.showInfoWindow() }
    override fun onCancel() { activity.markerOrigin?.showInfoWindow() }
}
