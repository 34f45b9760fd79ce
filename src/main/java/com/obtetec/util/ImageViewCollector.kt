/*
 * Loads each emitted value into an ImageView through Glide, then passes the value to an optional
 * callback.
 */
package com.obtetec.util

import android.widget.ImageView

import com.bumptech.glide.Glide

import kotlinx.coroutines.flow.FlowCollector

internal class ImageViewCollector<T>(
    private val view: ImageView,
    private val converter: (T) -> Any?,
    private val collect: ((T) -> Unit)?,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val url = converter(value)
        // The converter's result is handed to Glide's load(), so any model Glide accepts, or null,
        // can be used.
        Glide.with(view.context).load(url).into(view)
        collect?.invoke(value)
    }
}
