/*
 * Base RecyclerView list adapter whose rows are built from view bindings and diffed through an
 * AsyncDifferConfig. onCreateViewHolder gets a binding from getBinding, which defaults to
 * getItemBinding. Every full bind wires the stored click listeners onto the row, then hands the
 * typed binding to onBindItemViewHolder. Setting a listener stores it and notifies every row with
 * a payload, so rows only rewire listeners. Click callbacks look up the row's position through
 * recyclerView at click time, so the adapter must be attached before a click fires.
 */
package com.obtetec.util

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

abstract class ViewBindingListAdapter<T, BINDING : ViewBinding>(
    config: AsyncDifferConfig<T>
) : ListAdapter<T, ViewBindingViewHolder>(config) {
    /**
     * By default items match only when they are the same instance, and contents match by equals. A
     * new list holding equal but distinct objects is therefore diffed as removals plus insertions
     * rather than changes.
     */
    constructor(callback: DiffUtil.ItemCallback<T> = object : DiffUtil.ItemCallback<T>() {
        override fun areItemsTheSame(oldItem: T, newItem: T) = oldItem === newItem
        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: T, newItem: T) = oldItem == newItem
    }) : this(AsyncDifferConfig.Builder(callback).build())

    abstract fun getItemBinding(parent: ViewGroup): BINDING

    lateinit var recyclerView: RecyclerView

    /**
     * Keys are view ids, and View.NO_ID stands for the row root. Entries with null listeners are
     * skipped when wiring.
     */
    private var clickListener: MutableMap<Int, OnClickListener<T>?> = mutableMapOf()
    private var longClickListener: MutableMap<Int, OnLongClickListener<T>?> = mutableMapOf()


    override fun onBindViewHolder(holder: ViewBindingViewHolder, position: Int) {
        setOnClickListener(holder.binding, position)
        onBindItemViewHolder(holder.binding as BINDING, position)
    }

    override fun onBindViewHolder(
        holder: ViewBindingViewHolder, position: Int, payloads: MutableList<Any>
    ) {
        // The "setOnClickListener" payload rewires listeners without rebinding data. Any other
        // payload, or none, falls back to a full bind.
        if (payloads.isNotEmpty()) {
            if (payloads[0] == "setOnClickListener") {
                setOnClickListener(holder.binding, position)
                return
            }
        }
        onBindViewHolder(holder, position)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun getItem(position: Int): T = super.getItem(position)
    /**
     * Uses the holder's current adapter position, not the position it was last bound at.
     */
    fun getItem(holder: ViewBindingViewHolder): T = getItem(holder.adapterPosition)

    abstract fun onBindItemViewHolder(binding: BINDING, position: Int)

    open fun getBinding(parent: ViewGroup, viewType: Int): BINDING = getItemBinding(parent)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewBindingViewHolder =
        ViewBindingViewHolder(getBinding(parent, viewType))

    /**
     * Passes no commit callback to the two-argument overload.
     */
    override fun submitList(list: List<T>?) = submitList(list, null)

    open fun setOnClickListener(binding: ViewBinding, position: Int) {
        clickListener.forEach {
            // For a key other than View.NO_ID, a row that lacks that view id is skipped.
            val listener = it.value ?: return@forEach
            val view: View = if (it.key == View.NO_ID) {
                binding.root
            } else {
                binding.root.findViewById(it.key) ?: return@forEach
            }
            // The position is read when the click happens rather than captured from the bind. A
            // row moved by a later diff therefore reports where it is now.
            view.setOnClickListener { listener.onClick(view, this, getRecyclerViewPosition(binding.root)) }
        }
        longClickListener.forEach {
            val listener = it.value ?: return@forEach
            val view: View = if (it.key == View.NO_ID) {
                binding.root
            } else {
                binding.root.findViewById(it.key) ?: return@forEach
            }
            view.setOnLongClickListener {
                listener.onLongClick(view, this, getRecyclerViewPosition(binding.root))
            }
        }
    }

    private fun getRecyclerViewPosition(child: View): Int =
        recyclerView.getChildAdapterPosition(child)

    fun setOnClickListener(listener: OnClickListener<T>) {
        clickListener[View.NO_ID] = listener
        // The payload makes each row only rewire its listeners.
        notifyItemRangeChanged(0, itemCount, "setOnClickListener")
    }

    fun setOnLongClickListener(listener: OnLongClickListener<T>) {
        longClickListener[View.NO_ID] = listener
        // This uses the same payload as click setup, and that path rewires both click and
        // long-click listeners.
        notifyItemRangeChanged(0, itemCount, "setOnClickListener")
    }

    companion object

    fun interface OnClickListener<T> {
        fun onClick(view: View, adapter: ViewBindingListAdapter<T, *>, position: Int)
    }

    interface OnLongClickListener<T> {
        /**
         * Return true to consume the long press, as with View.OnLongClickListener.
         */
        fun onLongClick(
            view: View,
            adapter: ViewBindingListAdapter<T, *>,
            position: Int,
        ): Boolean
    }
}
