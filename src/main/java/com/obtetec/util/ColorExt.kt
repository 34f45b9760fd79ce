/*
 * A colour resource's value, read through the application context so code without a screen at
 * hand (a dialog button's defaults) can use it.
 */
package com.obtetec.util

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

@ColorInt
fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(GetMeApplication.context, id)
