/*
 * Resolves a fragment lazily as a read-only delegate: cached value first, then one already
 * registered under tag in the supplied FragmentManager, and only then a new one from initializer;
 * all three lateinit fields must be set before the first read.
 */
package com.obtetec.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class FragmentDelegate<T : Fragment> : ReadOnlyProperty<Any?, T> {
    lateinit var tag: String
    lateinit var fragmentManager: () -> FragmentManager
    lateinit var initializer: () -> T
    private var value: T? = null
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        value?.also { return it }
        value = fragmentManager().findFragmentByTag(tag) as T?
        value?.also { return it }
        value = initializer()
        return value!!
    }
}
