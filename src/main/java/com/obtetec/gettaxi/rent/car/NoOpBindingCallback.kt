/*
 * Used where a (ViewBinding) -> Unit callback must be passed but nothing needs to happen.
 */
package com.obtetec.gettaxi.rent.car

import androidx.viewbinding.ViewBinding

// Binding callback that does nothing with the binding it receives.
object NoOpBindingCallback : (ViewBinding) -> Unit {
    override fun invoke(it: ViewBinding) {
    }
}
