/*
 * Ignores the binding it receives, so it works as a do-nothing setup callback.
 */
package com.obtetec.util

import androidx.viewbinding.ViewBinding

object NoReifiedBindingSetup : (ViewBinding) -> Unit {
    override fun invoke(it: ViewBinding) {
    }
}
