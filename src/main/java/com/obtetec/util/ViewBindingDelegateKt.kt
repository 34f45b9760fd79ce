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

fun <T : ViewBinding> Fragment.binding(bindingClass: Class<T>, initializer: (T) -> Unit) =
    ViewBindingDelegate(this, initializer) { layoutInflater ->
        bindingClass.getMethod("inflate", LayoutInflater::class.java)
            .invoke(null, layoutInflater) as T
    }
