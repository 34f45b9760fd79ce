/*
 * Creates a view binding lazily on the first property read, inflating it with the parent's
 * LayoutInflater. It runs the setup callback on the new binding, then caches the binding for every
 * later read. The constructor accepts only a Fragment, which is stored as the parent.
 */
package com.obtetec.util

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ViewBindingDelegate<T : ViewBinding>(
    fragment: Fragment,
    private val bindingInitializer: (T) -> Unit,
    private val initializer: (LayoutInflater) -> T,
) : ReadOnlyProperty<Any, T> {

    private var binding: T? = null
    private val parent: Any = fragment

    override fun getValue(thisRef: Any, property: KProperty<*>): T {
        if (binding == null) {
            val binding = when (val parent = parent) {
                is AppCompatActivity -> initializer(parent.layoutInflater)
                is Fragment -> initializer(parent.layoutInflater)
                is View -> initializer(LayoutInflater.from(parent.context))
                else -> throw RuntimeException("This delegate can use only on AppCompatActivity or Fragment.")
            }
            // Setup runs before the binding is cached, so it happens only once per delegate.
            bindingInitializer(binding)
            this.binding = binding
        }
        return binding!!
    }
}
