/*
 * Keeps the full submitted list and passes on only the items that filtering accepts under the
 * current constraint.
 */
package com.obtetec.util

import androidx.viewbinding.ViewBinding

abstract class ViewBindingFilterListAdapter<T, BINDING : ViewBinding> : ViewBindingListAdapter<T, BINDING>() {

    private var constraint: Any? = null
    private var originList: List<T> = emptyList()

    fun List<T>.filtering(constraint: Any?): List<T> =
        this.filter { filtering(constraint, it) }

    abstract fun filtering(constraint: Any?, item: T): Boolean

    override fun submitList(list: List<T>?, commitCallback: Runnable?) {
        // A copy is stored, so later changes to the caller's list are not seen, and a null list
        // becomes empty.
        originList = list?.toList() ?: emptyList()
        super.submitList(originList.filtering(constraint), commitCallback)
    }
}
