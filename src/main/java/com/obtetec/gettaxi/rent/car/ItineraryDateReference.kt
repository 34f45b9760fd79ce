/*
 * Writable property reference bound to a VM's itineraryDate, so that field can be read and written
 * through a reference object. Every get and set casts the receiver to RentalOrderFragment.VM and
 * would throw for any other receiver.
 */
package com.obtetec.gettaxi.rent.car

import com.obtetec.gettaxi.rent.RentalItineraryDate
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class ItineraryDateReference(receiver: Any?) :
    MutablePropertyReference0Impl(receiver, RentalOrderFragment.VM::class.java, "itineraryDate", "getItineraryDate()Lcom/obtetec/gettaxi/rent/RentalItineraryDate;", 0) {
    override fun get() = (receiver as RentalOrderFragment.VM).itineraryDate
    /**
     * The value must be a RentalItineraryDate or null, or the cast throws.
     */
    override fun set(value: Any?) {
        (receiver as RentalOrderFragment.VM).itineraryDate = value as RentalItineraryDate?
    }
}
