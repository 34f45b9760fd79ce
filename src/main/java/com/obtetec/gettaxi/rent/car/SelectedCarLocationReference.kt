/*
 * Writable property reference bound to a VM's selectedCarLocation. Get and set cast the receiver
 * to RentalOrderFragment.VM on every call, and set also casts the value to RentalLocation or null,
 * so wrong types throw ClassCastException.
 */
package com.obtetec.gettaxi.rent.car

import com.example.myapplication.models.car.RentalLocation
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class SelectedCarLocationReference(receiver: Any?) :
    MutablePropertyReference0Impl(receiver, RentalOrderFragment.VM::class.java, "selectedCarLocation", "getSelectedCarLocation()Lcom/example/myapplication/models/car/RentalLocation;", 0) {
    override fun get() = (receiver as RentalOrderFragment.VM).selectedCarLocation
    override fun set(value: Any?) {
        (receiver as RentalOrderFragment.VM).selectedCarLocation = value as RentalLocation?
    }
}
