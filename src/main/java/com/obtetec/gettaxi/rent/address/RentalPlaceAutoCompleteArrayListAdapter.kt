/*
 * Fills autocomplete place rows, inflating each row's binding by reflection. Results that have a
 * placeId get a styled title that joins major and desc. Results without one show major and address
 * as plain text.
 */
package com.obtetec.gettaxi.rent.address

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import com.obtetec.gettaxi.data.AutoCompleteResult
import com.obtetec.gettaxi.databinding.ItemAutocompletePlaceBinding
import com.obtetec.util.ViewBindingListAdapter

class RentalPlaceAutoCompleteArrayListAdapter() :
    ViewBindingListAdapter<AutoCompleteResult, ItemAutocompletePlaceBinding>() {



    @Suppress("UNCHECKED_CAST")
    override fun getItemBinding(parent: ViewGroup): ItemAutocompletePlaceBinding {
        // Finds the binding's static inflate(LayoutInflater, ViewGroup, Boolean) and calls it with
        // a null receiver. Passing false means the row is only sized against parent, not attached
        // to it here.
        val type = ItemAutocompletePlaceBinding::class.java
        return type.getMethod(
            "inflate",
            LayoutInflater::class.java,
            ViewGroup::class.java,
            Boolean::class.java
        )(null, LayoutInflater.from(parent.context), parent, false) as ItemAutocompletePlaceBinding
    }
    override fun onBindItemViewHolder(binding: ItemAutocompletePlaceBinding, position: Int) {
        val item = getItem(position)

        // A null or blank placeId skips the span building and returns early, so the styled title
        // is never built for such results.
        if (item.placeId == null || item.placeId.isNullOrBlank()) {
            binding.textPrimary.text = item.major
            binding.textSecondary.text = item.address
            return
        }
        val titleBuilder = SpannableStringBuilder()
        titleBuilder.append(item.major).append("  ").append(item.desc)
        // Both spans run from major.length + 1 to the end. For major "Taipei" (6) and desc
        // "Station", the text is 15 chars long and indices 7..15 are styled, covering the second
        // space and the description. major must be non-null here or the !! throws.
        // EXCLUSIVE_INCLUSIVE lets text appended later at the end take on the spans.
        titleBuilder.setSpan(
            StyleSpan(Typeface.NORMAL),
            item.major!!.length + 1,
            titleBuilder.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        // The second argument true makes the 14 a size in dp rather than in pixels.
        titleBuilder.setSpan(
            AbsoluteSizeSpan(14, true),
            item.major!!.length + 1,
            titleBuilder.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        binding.textPrimary.text = titleBuilder
        binding.textSecondary.text = item.address

    }

}
