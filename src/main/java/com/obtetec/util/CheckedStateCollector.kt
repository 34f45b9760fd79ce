/*
 * Sets a CompoundButton's checked state from each emitted value, then passes the value to an
 * optional callback.
 */
package com.obtetec.util

import android.widget.CompoundButton

import kotlinx.coroutines.flow.FlowCollector

internal class CheckedStateCollector<T>(
    private val view: CompoundButton,
    private val converter: (T) -> Boolean,
    private val collect: ((T) -> Unit)?,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val currentState = converter(value)
        // Writes only on change, which avoids a redundant view update.
        if (view.isChecked != currentState) {
            view.isChecked = currentState
        }
        collect?.invoke(value)
    }
}
