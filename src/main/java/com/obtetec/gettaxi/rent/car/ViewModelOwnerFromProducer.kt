/*
 * Turns an untyped owner producer into a ViewModelStoreOwner producer by casting; a result that
 * isn't an owner throws.
 */
package com.obtetec.gettaxi.rent.car

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelOwnerFromProducer(private val ownerProducer: () -> Any) :
    () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer() as ViewModelStoreOwner
}
