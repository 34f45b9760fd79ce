/*
 * Turns properties backed by a StateFlowDelegate or StateFlowPreference into flows and merges
 * several of them into one derived StateFlow. getStateFlow reads a property's delegate through
 * reflection and returns the MutableStateFlow it holds. Each combine overload feeds those flows to
 * the kotlinx combine operator, applies the transform to the latest values, and makes the result a
 * hot StateFlow with stateIn on the receiver scope. Overloads taking six or more properties call
 * the three- and two-property overloads to pack values into Triple and Pair, then unpack them for
 * the caller's transform. Every call starts sharing coroutines in the receiver scope, and they
 * keep running until that scope is cancelled.
 */
package com.obtetec.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlin.reflect.KProperty0
import kotlin.reflect.jvm.isAccessible

// Returns the backing MutableStateFlow of a property delegated by StateFlowDelegate or StateFlowPreference.
fun <T> KProperty0<T>.getStateFlow(): MutableStateFlow<T> {
  // getDelegate throws on a property whose delegate field is not accessible, so accessibility is
  // switched on before the delegate is read.
  isAccessible = true

  // A property with no delegate makes getDelegate return null, which falls to the else branch like
  // any other delegate type, so the caller gets a ClassCastException naming the property. The
  // casts to MutableStateFlow<T> are unchecked because of erasure, so a mismatch between T and the
  // delegate's value type only shows when a value is used.
  return when (val stateFlowDelegate = this.getDelegate()) {
    is StateFlowDelegate<*> -> stateFlowDelegate.stateFlow as MutableStateFlow<T>
    is StateFlowPreference<*> -> stateFlowDelegate.stateFlow as MutableStateFlow<T>
    else -> throw ClassCastException("$name not delegate by StateFlowDelegate")
  }
}

/**
 * Suspends until the combined flow yields its first value. That comes as soon as both backing
 * flows are collected, since a StateFlow always holds a value. The returned StateFlow keeps
 * collecting in this scope and, being a StateFlow, drops a result equal to the previous one.
 * Example: backing values 2 and 3 with transform a + b give an initial value of 5, and changing
 * the 3 to 4 emits 6.
 */
suspend fun <T1, T2, R> CoroutineScope.combine(
  flow1: KProperty0<T1>,
  flow2: KProperty0<T2>,
  transform: suspend (T1, T2) -> R
) = combine(
  flow1.getStateFlow(),
  flow2.getStateFlow(),
  transform
).stateIn(this)

/**
 * Works like the two-property form with a third source: a change in any one of the three re-runs
 * transform with the latest values of the other two.
 */
suspend fun <T1, T2, T3, R> CoroutineScope.combine(
  flow1: KProperty0<T1>,
  flow2: KProperty0<T2>,
  flow3: KProperty0<T3>,
  transform: suspend (T1, T2, T3) -> R
) = combine(
  flow1.getStateFlow(),
  flow2.getStateFlow(),
  flow3.getStateFlow(),
  transform
).stateIn(this)

// The larger overloads group the properties into triples and pairs, since the typed
// kotlinx combine overloads take at most five flows.
suspend fun <T1, T2, T3, T4, T5, T6, R> CoroutineScope.combine(
  flow1: KProperty0<T1>,
  flow2: KProperty0<T2>,
  flow3: KProperty0<T3>,
  flow4: KProperty0<T4>,
  flow5: KProperty0<T5>,
  flow6: KProperty0<T6>,
  transform: suspend (T1, T2, T3, T4, T5, T6) -> R
): StateFlow<R> {
  // Resolves to the three-property overload above, so this is already a StateFlow started in the
  // scope. An update to property 1, 2 or 3 produces a new Triple, and a Triple equal to the
  // previous one is not emitted again.
  val flow14 = combine(flow1, flow2, flow3) { t1, t2, t3 ->
    Triple(t1, t2, t3)
  }

  val flow25 = combine(flow4, flow5, flow6) { t1, t2, t3 ->
    Triple(t1, t2, t3)
  }
  // The arguments here are StateFlows, not properties, so the kotlinx combine is chosen. The typed
  // lambda parameters unpack the two Triples back into six arguments in their original order.
  return combine(
    flow14,
    flow25
  ) { t14: Triple<T1, T2, T3>, t25: Triple<T4, T5, T6> ->
    transform.invoke(
      t14.first,
      t14.second,
      t14.third,
      t25.first,
      t25.second,
      t25.third
    )
  }.stateIn(this)
}

suspend fun <T1, T2, T3, T4, T5, T6, T7, R> CoroutineScope.combine(
  flow1: KProperty0<T1>,
  flow2: KProperty0<T2>,
  flow3: KProperty0<T3>,
  flow4: KProperty0<T4>,
  flow5: KProperty0<T5>,
  flow6: KProperty0<T6>,
  flow7: KProperty0<T7>,
  transform: suspend (T1, T2, T3, T4, T5, T6, T7) -> R
): StateFlow<R> {
  val flow14 = combine(flow1, flow2, flow3) { t1, t2, t3 ->
    Triple(t1, t2, t3)
  }

  val flow25 = combine(flow4, flow5, flow6) { t1, t2, t3 ->
    Triple(t1, t2, t3)
  }
  // Seven properties become two Triples plus the seventh backing flow used directly, so three
  // flows reach the kotlinx combine and t6 carries the T7 value.
  return combine(
    flow14,
    flow25,
    flow7.getStateFlow()
  ) { t14: Triple<T1, T2, T3>, t25: Triple<T4, T5, T6>, t6: T7 ->
    transform.invoke(
      t14.first,
      t14.second,
      t14.third,
      t25.first,
      t25.second,
      t25.third,
      t6
    )
  }.stateIn(this)
}

suspend fun <T1, T2, T3, T4, T5, T6, T7, T8, R> CoroutineScope.combine(
  flow1: KProperty0<T1>,
  flow2: KProperty0<T2>,
  flow3: KProperty0<T3>,
  flow4: KProperty0<T4>,
  flow5: KProperty0<T5>,
  flow6: KProperty0<T6>,
  flow7: KProperty0<T7>,
  flow8: KProperty0<T8>,
  transform: suspend (T1, T2, T3, T4, T5, T6, T7, T8) -> R
): StateFlow<R> {
  val flow14 = combine(flow1, flow2, flow3) { t1, t2, t3 ->
    Triple(t1, t2, t3)
  }

  val flow25 = combine(flow4, flow5, flow6) { t1, t2, t3 ->
    Triple(t1, t2, t3)
  }
  // The Pair for properties 7 and 8 comes from the two-property overload, giving three flows
  // (Triple, Triple, Pair). t78.first is the T7 value and t78.second is the T8 value.
  return combine(
    flow14,
    flow25,
    combine(flow7, flow8) { t1, t2 -> Pair(t1, t2) }
  ) { t14: Triple<T1, T2, T3>, t25: Triple<T4, T5, T6>, t78: Pair<T7, T8> ->
    transform.invoke(
      t14.first,
      t14.second,
      t14.third,
      t25.first,
      t25.second,
      t25.third,
      t78.first,
      t78.second
    )
  }.stateIn(this)
}

suspend fun <T1, T2, T3, T4, T5, T6, T7, T8, T9, R> CoroutineScope.combine(
  flow1: KProperty0<T1>,
  flow2: KProperty0<T2>,
  flow3: KProperty0<T3>,
  flow4: KProperty0<T4>,
  flow5: KProperty0<T5>,
  flow6: KProperty0<T6>,
  flow7: KProperty0<T7>,
  flow8: KProperty0<T8>,
  flow9: KProperty0<T9>,
  transform: suspend (T1, T2, T3, T4, T5, T6, T7, T8, T9) -> R
): StateFlow<R> {
  val flow14 = combine(flow1, flow2, flow3) { t1, t2, t3 ->
    Triple(t1, t2, t3)
  }

  val flow25 = combine(flow4, flow5, flow6) { t1, t2, t3 ->
    Triple(t1, t2, t3)
  }
  // Nine properties split evenly into three Triples, so t78 here holds T7, T8 and T9.
  return combine(
    flow14,
    flow25,
    combine(flow7, flow8, flow9) { t1, t2, t3 -> Triple(t1, t2, t3) }
  ) { t14: Triple<T1, T2, T3>, t25: Triple<T4, T5, T6>, t78: Triple<T7, T8, T9> ->
    transform.invoke(
      t14.first,
      t14.second,
      t14.third,
      t25.first,
      t25.second,
      t25.third,
      t78.first,
      t78.second,
      t78.third
    )
  }.stateIn(this)
}

suspend fun <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, R> CoroutineScope.combine(
  flow1: KProperty0<T1>,
  flow2: KProperty0<T2>,
  flow3: KProperty0<T3>,
  flow4: KProperty0<T4>,
  flow5: KProperty0<T5>,
  flow6: KProperty0<T6>,
  flow7: KProperty0<T7>,
  flow8: KProperty0<T8>,
  flow9: KProperty0<T9>,
  flow10: KProperty0<T10>,
  transform: suspend (T1, T2, T3, T4, T5, T6, T7, T8, T9, T10) -> R
): StateFlow<R> {
  val flow14 = combine(flow1, flow2, flow3) { t1, t2, t3 ->
    Triple(t1, t2, t3)
  }

  val flow25 = combine(flow4, flow5, flow6) { t1, t2, t3 ->
    Triple(t1, t2, t3)
  }
  // Ten properties become three Triples plus the tenth backing flow passed straight through. Four
  // flows reach the kotlinx combine, and t9 holds the T10 value.
  return combine(
    flow14,
    flow25,
    combine(flow7, flow8, flow9) { t1, t2, t3 -> Triple(t1, t2, t3) },
    flow10.getStateFlow()
  ) { t14: Triple<T1, T2, T3>, t25: Triple<T4, T5, T6>, t78: Triple<T7, T8, T9>, t9: T10 ->
    transform.invoke(
      t14.first,
      t14.second,
      t14.third,
      t25.first,
      t25.second,
      t25.third,
      t78.first,
      t78.second,
      t78.third,
      t9
    )
  }.stateIn(this)
}

suspend fun <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, R> CoroutineScope.combine(
  flow1: KProperty0<T1>,
  flow2: KProperty0<T2>,
  flow3: KProperty0<T3>,
  flow4: KProperty0<T4>,
  flow5: KProperty0<T5>,
  flow6: KProperty0<T6>,
  flow7: KProperty0<T7>,
  flow8: KProperty0<T8>,
  flow9: KProperty0<T9>,
  flow10: KProperty0<T10>,
  flow11: KProperty0<T11>,
  transform: suspend (T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11) -> R
): StateFlow<R> {
  val flow14 = combine(flow1, flow2, flow3) { t1, t2, t3 ->
    Triple(t1, t2, t3)
  }

  val flow25 = combine(flow4, flow5, flow6) { t1, t2, t3 ->
    Triple(t1, t2, t3)
  }
  // With eleven properties the last two travel in a Pair named t10, whose first is the T10 value
  // and second the T11 value.
  return combine(
    flow14,
    flow25,
    combine(flow7, flow8, flow9) { t1, t2, t3 -> Triple(t1, t2, t3) },
    combine(flow10, flow11) { t1, t2 -> Pair(t1, t2) }
  ) { t14: Triple<T1, T2, T3>, t25: Triple<T4, T5, T6>, t78: Triple<T7, T8, T9>, t10: Pair<T10, T11> ->
    transform.invoke(
      t14.first,
      t14.second,
      t14.third,
      t25.first,
      t25.second,
      t25.third,
      t78.first,
      t78.second,
      t78.third,
      t10.first,
      t10.second
    )
  }.stateIn(this)
}

suspend fun <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, R> CoroutineScope.combine(
  flow1: KProperty0<T1>,
  flow2: KProperty0<T2>,
  flow3: KProperty0<T3>,
  flow4: KProperty0<T4>,
  flow5: KProperty0<T5>,
  flow6: KProperty0<T6>,
  flow7: KProperty0<T7>,
  flow8: KProperty0<T8>,
  flow9: KProperty0<T9>,
  flow10: KProperty0<T10>,
  flow11: KProperty0<T11>,
  flow12: KProperty0<T12>,
  transform: suspend (T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12) -> R
): StateFlow<R> {
  val flow14 = combine(flow1, flow2, flow3) { t1, t2, t3 ->
    Triple(t1, t2, t3)
  }

  val flow25 = combine(flow4, flow5, flow6) { t1, t2, t3 ->
    Triple(t1, t2, t3)
  }
  // Twelve properties make four Triples, and t10 here holds T10, T11 and T12 in that order.
  return combine(
    flow14,
    flow25,
    combine(flow7, flow8, flow9) { t1, t2, t3 -> Triple(t1, t2, t3) },
    combine(flow10, flow11, flow12) { t1, t2, t3 -> Triple(t1, t2, t3) }
  ) { t14: Triple<T1, T2, T3>, t25: Triple<T4, T5, T6>, t78: Triple<T7, T8, T9>, t10: Triple<T10, T11, T12> ->
    transform.invoke(
      t14.first,
      t14.second,
      t14.third,
      t25.first,
      t25.second,
      t25.third,
      t78.first,
      t78.second,
      t78.third,
      t10.first,
      t10.second,
      t10.third
    )
  }.stateIn(this)
}

suspend fun <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, R> CoroutineScope.combine(
  flow1: KProperty0<T1>,
  flow2: KProperty0<T2>,
  flow3: KProperty0<T3>,
  flow4: KProperty0<T4>,
  flow5: KProperty0<T5>,
  flow6: KProperty0<T6>,
  flow7: KProperty0<T7>,
  flow8: KProperty0<T8>,
  flow9: KProperty0<T9>,
  flow10: KProperty0<T10>,
  flow11: KProperty0<T11>,
  flow12: KProperty0<T12>,
  flow13: KProperty0<T13>,
  transform: suspend (T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13) -> R
): StateFlow<R> {
  val flow14 = combine(flow1, flow2, flow3) { t1, t2, t3 ->
    Triple(t1, t2, t3)
  }

  val flow25 = combine(flow4, flow5, flow6) { t1, t2, t3 ->
    Triple(t1, t2, t3)
  }
  // Thirteen properties fill all five slots of the kotlinx combine: four Triples and the
  // thirteenth backing flow as it is. t13 is the T13 value.
  return combine(
    flow14,
    flow25,
    combine(flow7, flow8, flow9) { t1, t2, t3 -> Triple(t1, t2, t3) },
    combine(flow10, flow11, flow12) { t1, t2, t3 -> Triple(t1, t2, t3) },
    flow13.getStateFlow()
  ) { t14: Triple<T1, T2, T3>, t25: Triple<T4, T5, T6>, t78: Triple<T7, T8, T9>, t10: Triple<T10, T11, T12>,
      t13: T13 ->
    transform.invoke(
      t14.first,
      t14.second,
      t14.third,
      t25.first,
      t25.second,
      t25.third,
      t78.first,
      t78.second,
      t78.third,
      t10.first,
      t10.second,
      t10.third,
      t13
    )
  }.stateIn(this)
}

suspend fun <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, R> CoroutineScope.combine(
  flow1: KProperty0<T1>,
  flow2: KProperty0<T2>,
  flow3: KProperty0<T3>,
  flow4: KProperty0<T4>,
  flow5: KProperty0<T5>,
  flow6: KProperty0<T6>,
  flow7: KProperty0<T7>,
  flow8: KProperty0<T8>,
  flow9: KProperty0<T9>,
  flow10: KProperty0<T10>,
  flow11: KProperty0<T11>,
  flow12: KProperty0<T12>,
  flow13: KProperty0<T13>,
  flow14: KProperty0<T14>,
  transform: suspend (T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14) -> R
): StateFlow<R> {
  // The local is named flow123 because this overload already has a parameter named flow14. It is
  // the Triple flow of properties 1 to 3, which the lambda below still calls t14.
  val flow123 = combine(flow1, flow2, flow3) { t1, t2, t3 ->
    Triple(t1, t2, t3)
  }

  val flow25 = combine(flow4, flow5, flow6) { t1, t2, t3 ->
    Triple(t1, t2, t3)
  }
  // Fourteen properties become four Triples plus a Pair of properties 13 and 14, five flows in
  // total. Each inner group is its own StateFlow from stateIn, so one call here starts six sharing
  // coroutines in the scope, counting the outer stateIn.
  return combine(
    flow123,
    flow25,
    combine(flow7, flow8, flow9) { t1, t2, t3 -> Triple(t1, t2, t3) },
    combine(flow10, flow11, flow12) { t1, t2, t3 -> Triple(t1, t2, t3) },
    combine(flow13, flow14) { t1, t2 -> Pair(t1, t2) }
  ) { t14: Triple<T1, T2, T3>, t25: Triple<T4, T5, T6>, t78: Triple<T7, T8, T9>, t10: Triple<T10, T11, T12>,
      t1314: Pair<T13, T14> ->
    transform.invoke(
      t14.first,
      t14.second,
      t14.third,
      t25.first,
      t25.second,
      t25.third,
      t78.first,
      t78.second,
      t78.third,
      t10.first,
      t10.second,
      t10.third,
      t1314.first,
      t1314.second
    )
  }.stateIn(this)
}
