/*
 * Builds a ViewBindingDelegate that inflates by reflection through the binding class's static
 * inflate(LayoutInflater). A class without that method throws NoSuchMethodException on the first
 * read.
 */
@file:JvmName("ViewBindingDelegateKt")

package com.obtetec.util

import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

fun <T : ViewBinding> Fragment.binding(bindingClass: Class<T>, initializer: (T) -> Unit = NoBindingSetup) =
    ViewBindingDelegate(this, initializer) { layoutInflater ->
        bindingClass.getMethod("inflate", LayoutInflater::class.java)
            .invoke(null, layoutInflater) as T
    }

/**
 * The binding class comes from the property's type, as in `val binding: DialogBinding by binding()`.
 */
inline fun <reified T : ViewBinding> Fragment.binding(noinline initializer: (T) -> Unit = NoReifiedBindingSetup) =
    binding(T::class.java, initializer)

@JvmName("bindingOf")
fun <T : ViewBinding> binding(fragment: Fragment, bindingClass: Class<T>, initializer: (T) -> Unit = NoBindingOfSetup) =
    fragment.binding(bindingClass, initializer)
