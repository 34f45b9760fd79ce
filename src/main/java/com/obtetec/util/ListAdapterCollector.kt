/*
 * Submits each emitted value to a ListAdapter as a list, then passes the value to an optional
 * callback.
 */
package com.obtetec.util

import androidx.recyclerview.widget.ListAdapter

import kotlinx.coroutines.flow.FlowCollector

internal class ListAdapterCollector<T>(
    private val adapter: ListAdapter<Any?, *>,
    private val converter: (T) -> List<Any?>?,
    private val collect: ((T) -> Unit)?,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val list = converter(value)
        // A null list from the converter clears the adapter's current list.
        adapter.submitList(list)
        collect?.invoke(value)
    }
}
