/*
 * Gives any view binding its root view's Context, compiled under the JVM class name
 * ViewBindingListAdapterKt.
 */
@file:JvmName("ViewBindingListAdapterKt")

package com.obtetec.util

import android.content.Context
import androidx.viewbinding.ViewBinding

val ViewBinding.context: Context
    get() = root.context
