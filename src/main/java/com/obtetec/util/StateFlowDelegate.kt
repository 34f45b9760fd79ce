/*
 * Backs a view-model property with a MutableStateFlow: reading gives the flow's value, writing
 * sets it, so collectors (getStateFlow, combine) see every change.
 */
package com.obtetec.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty0

open class StateFlowDelegate<T>(initialValue: T) : ReadWriteProperty<Any?, T> {

    val stateFlow: MutableStateFlow<T> = MutableStateFlow(initialValue)

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = stateFlow.value

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        stateFlow.value = value
    }
}

/**
 * The flow behind a property delegated to StateFlowDelegate or StateFlowPreference.
 */
val <T> KProperty0<T>.stateFlow: MutableStateFlow<T>
    get() = getStateFlow()

/**
 * The two-property combine with the scope passed in front: the result is a StateFlow shared in
 * that scope.
 */
suspend fun <T1, T2, R> combine(
    scope: CoroutineScope,
    flow1: KProperty0<T1>,
    flow2: KProperty0<T2>,
    transform: suspend (T1, T2) -> R
): StateFlow<R> = scope.combine(flow1, flow2, transform)
