/*
 * Base activity that logs every lifecycle event and keeps one flag, shared by all subclass
 * instances, set on a stop and cleared on a pause; whichever instance paused or stopped last
 * decides its value.
 */
package com.obtetec.gettaxi

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

abstract class  BaseRentActivity :AppCompatActivity(),LifecycleOwner {
    // ON_STOP 時設為 true，ON_PAUSE 時設為 false
    companion object {
        var isFromBackground = false
    }

    init {
        // Added during construction, so the observer is in place before ON_CREATE and sees every
        // event of the activity.
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                // Inside the anonymous object, $this is the observer, not the activity; source is
                // the activity.
                Log.i("lifecycle", "$this ${event.name}")
                when (event) {
                    Lifecycle.Event.ON_CREATE -> {
                    }
                    Lifecycle.Event.ON_START -> {
                    }
                    Lifecycle.Event.ON_RESUME -> {
                    }
                    Lifecycle.Event.ON_PAUSE -> {
                        isFromBackground = false
                    }
                    Lifecycle.Event.ON_STOP -> {
                        isFromBackground = true

                    }
                    Lifecycle.Event.ON_DESTROY -> {
                    }
                    Lifecycle.Event.ON_ANY -> {
                    }

                }
            }
        })
    }

}
