/*
 * Supplies creation extras for building a view model from the first available of three sources.
 * These are an explicit extras producer, then the owner's default extras when the owner offers a
 * default factory, then CreationExtras.Empty. Reading the owner forces its lazy delegate.
 */
package com.obtetec.gettaxi.rent.car

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: (ownerDelegate.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
    }
}
