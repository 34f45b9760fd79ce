/*
 * Supplies the lazily resolved owner's view-model store; the first call forces the lazy owner to
 * be created.
 */
package com.obtetec.gettaxi.rent.car

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(private val ownerDelegate: Lazy<ViewModelStoreOwner>) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore
}
