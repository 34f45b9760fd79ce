/*
 * Sets a TextView's text from each emitted value, then passes the value to an optional callback.
 */
package com.obtetec.util

import android.widget.TextView

import kotlinx.coroutines.flow.FlowCollector

internal class TextViewCollector<T>(
    private val view: TextView,
    private val converter: (T) -> CharSequence?,
    private val collect: ((T) -> Unit)?,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val currentText = converter(value)
        // Compares by String equality, so a null or non-String result never matches and is always
        // written.
        if (view.text.toString() != currentText) {
            view.text = currentText
        }
        collect?.invoke(value)
    }
}
