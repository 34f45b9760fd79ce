/*
 * Shows selectable fee or estimate rows in a RecyclerView, each with a title, an optional old
 * price and a formatted price. Which rows look selected comes entirely from selectedList,
 * matched to each row by title. Every bind first applies the unselected look and then switches to
 * the selected look on a title match. setSelected swaps in a new selection list and refreshes one
 * row or the whole list.
 */
package com.obtetec.gettaxi.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.obtetec.gettaxi.R
import com.obtetec.util.ArrayListRecyclerAdapter

/**
 * isOtherFee only adds a "+" in front of each shown price; selectedList can hold items
 * that are not in the displayed list, because matching uses titles alone.
 */
class BookingEstimateSelectedAdapter(context: Context?, list: ArrayList<SelectedItem>, var selectedList: ArrayList<SelectedItem>, private var isOtherFee: Boolean) : ArrayListRecyclerAdapter<BookingEstimateSelectedAdapter.SelectedItem, BookingEstimateSelectedAdapter.ViewHolder>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_booking_estimate_selected, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.textTitle.text = item.title

        // The old price shows only when it is non-empty, differs from the price, and the price is
        // not "0". For example, oldPrice "200" with price "150" shows both, while price "0" hides
        // the old price too.
        if (item.oldPrice != null && item.oldPrice.isNotEmpty() && item.oldPrice != item.price && "0" != item.price) {
            holder.textOldPrice.text = item.oldPrice
            holder.textOldPrice.visibility = View.VISIBLE
        } else {
            holder.textOldPrice.visibility = View.GONE
        }
        if (item.price != null && item.price.isNotEmpty() && "0" != item.price) {
            // The "@cost" placeholder in booking_price is replaced by the raw price string, so
            // with isOtherFee true a price of "50" appears as "+" followed by the formatted text.
            holder.textPrice.text = (if (isOtherFee) "+" else "") + context.getString(R.string.booking_price).replace("@cost", item.price)
            holder.textPrice.visibility = View.VISIBLE
        } else {
            holder.textPrice.visibility = View.GONE
        }

        // Holders are recycled, so the unselected colours, checkbox and background are reset on
        // every bind; otherwise a reused row could keep a checked look from an earlier item.
        holder.textTitle.setTextColor(context.resources.getColor(R.color.text_comment))
        holder.textPrice.setTextColor(context.resources.getColor(R.color.text_comment))
        holder.textOldPrice.setTextColor(context.resources.getColor(R.color.text_comment))

        holder.imageView.setImageDrawable(context.resources.getDrawable(R.drawable.ic_box_uncheck))
        holder.layout.background = context.resources.getDrawable(R.drawable.background_dark_gray_canvas_stroke_round_corner)

        // Rows with the same title as any selected item all get the selected style, so duplicate
        // titles are selected together.
        for (selectedItem in selectedList) {
            if (item.title == selectedItem.title) {
                holder.textTitle.setTextColor(context.resources.getColor(R.color.text_title))
                // The selected price colour is picked by comparing the appTypeNew string resource
                // with "173".
                holder.textPrice.setTextColor(ContextCompat.getColor(context, if (context.getString(R.string.appTypeNew) == "173") R.color.text_btn else R.color.Light_Red))
                holder.textOldPrice.setTextColor(context.resources.getColor(R.color.text_title))
                holder.imageView.setImageDrawable(context.resources.getDrawable(R.drawable.ic_box_check))
                holder.layout.background = context.resources.getDrawable(R.drawable.background_white_stroke_red_round_corner_50)
            }
        }
    }

    /**
     * A position of 0 or more redraws only that row; any negative position redraws every row.
     */
    fun setSelected(selectedList: ArrayList<SelectedItem>, position: Int) {
        this.selectedList = selectedList
        if (position > -1){
            notifyItemChanged(position)
        }else{
            notifyDataSetChanged()
        }

    }

    /**
     * source is carried along with the item but never read by this adapter.
     */
    class SelectedItem(val title: String, val oldPrice: String, val price: String, var source: Any)

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val layout: LinearLayout = view.findViewById(R.id.layout)
        val textTitle: TextView = view.findViewById(R.id.text_title)
        val textOldPrice: TextView = view.findViewById(R.id.text_old_price)
        val textPrice: TextView = view.findViewById(R.id.text_price)
        val imageView: ImageView = view.findViewById(R.id.img)
    }
}
