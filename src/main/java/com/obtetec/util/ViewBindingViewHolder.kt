/*
 * Row holder that keeps a view binding and uses the binding's root as its item view.
 */
package com.obtetec.util

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

class ViewBindingViewHolder(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root)
