/*
 * Drives a RecyclerView list in which each row wraps a value in Item along with a checked flag.
 * Binding a row attaches a listener to its CompoundButton. A toggle writes the new state into the
 * Item and forwards it to the registered OnCheckedChangeListener. A "checked_change" payload
 * refreshes only the check state, not the whole row.
 */
package com.obtetec.util

import android.view.View
import android.widget.CompoundButton
import androidx.recyclerview.widget.DiffUtil
import androidx.viewbinding.ViewBinding
import java.io.Serializable

abstract class ViewBindingCheckBoxListAdapter<T, BINDING: ViewBinding> :
    ViewBindingListAdapter<ViewBindingCheckBoxListAdapter.Item<T>, BINDING>(object : DiffUtil.ItemCallback<ViewBindingCheckBoxListAdapter.Item<T>>() {
        override fun areItemsTheSame(oldItem: ViewBindingCheckBoxListAdapter.Item<T>, newItem: ViewBindingCheckBoxListAdapter.Item<T>): Boolean {
            // Rows match when the wrapped object is the same instance, whatever the check states,
            // so a toggled row counts as the same row.
            return oldItem.item === newItem.item
        }

        override fun areContentsTheSame(oldItem: ViewBindingCheckBoxListAdapter.Item<T>, newItem: ViewBindingCheckBoxListAdapter.Item<T>): Boolean {
            return oldItem.item == newItem.item && oldItem.isChecked == newItem.isChecked
        }
    }) {

    open class Item<out T: Any?>(val item: T, var isChecked: Boolean): Serializable {
        override fun toString(): String {
            return "($item, $isChecked)"
        }

        fun <T> T.checked(isChecked: Boolean): Item<T> {
            return Item(this, isChecked)
        }

        companion object
    }

    override fun onBindViewHolder(holder: ViewBindingViewHolder, position: Int) {
        bindCheckedChangeListener(holder, position)
        super.onBindViewHolder(holder, position)
    }

    override fun onBindViewHolder(holder: ViewBindingViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // Only the first payload is inspected, and any other payload value falls back to the
            // superclass binding.
            when (payloads[0]) {
                "checked_change" -> {
                    getCheckView(holder.binding as BINDING, position).isChecked = getItem(position).isChecked
                }
                else -> {
                    super.onBindViewHolder(holder, position, payloads)
                }
            }
        }
    }

    open fun bindCheckedChangeListener(holder: ViewBindingViewHolder, position: Int) {
        val checkView = getCheckView(holder.binding as BINDING, position)
        checkView.setOnCheckedChangeListener { buttonView, isChecked -> onCheckedChange(holder, isChecked, buttonView) }
    }

    // Subclasses whose root view is not a CompoundButton must override this, or the cast throws
    // ClassCastException.
    open fun getCheckView(binding: BINDING, position: Int): CompoundButton {
        // By default the root view is the check view
        return binding.root as CompoundButton
    }

    open fun onCheckedChange(holder: ViewBindingViewHolder, isChecked: Boolean, view: View) {
        val item = getItem(holder)
        // The state is stored on the Item itself, so a later partial rebind reads it back from
        // getItem.
        item.isChecked = isChecked
        checkedChangeListener?.onCheckedChange(view, this, item.item, isChecked)
    }

    // Null until setOnCheckedChangeListener is called; until then toggles are still recorded in
    // the Item but are not reported.
    private var checkedChangeListener : OnCheckedChangeListener<T, BINDING>? = null

    fun interface OnCheckedChangeListener<T, BINDING: ViewBinding> {
        fun onCheckedChange(view: View, adapter: ViewBindingCheckBoxListAdapter<T, BINDING>, item: T, isChecked: Boolean)
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener<T, BINDING>) {
        checkedChangeListener = listener
    }

    companion object
}
