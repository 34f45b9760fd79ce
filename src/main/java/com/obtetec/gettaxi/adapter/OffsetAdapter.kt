/*
 * Lists Offset entries as rows with an icon and a name. Glide loads each entry's url into the
 * icon. An arrow at the end of the name is red for the entry whose id equals offsetId and gray for
 * the others. Since offsetId is a public var, a new value reaches only the rows bound after it
 * changes.
 */
package com.obtetec.gettaxi.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.bean.Offset
import com.obtetec.util.ArrayListRecyclerAdapter

import java.util.ArrayList

class OffsetAdapter(context: Context, list: ArrayList<Offset>, var offsetId: String) :
    ArrayListRecyclerAdapter<Offset, OffsetAdapter.ViewHolder>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view= LayoutInflater.from(parent.context).inflate(R.layout.item_pay,parent,false)
        return ViewHolder(view)
    }
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(
        view
    ) {
        var textPaymethod: TextView
        var imgPay: ImageView

        init {
            textPaymethod = view.findViewById(R.id.text_paymethod)
            imgPay = view.findViewById(R.id.img_pay)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        // Glide loads the image asynchronously, so the icon may fill in after the row is shown.
        Glide.with(context).load(item.url).into(holder.imgPay)
        holder.textPaymethod.textSize = 16F
        // The four arguments are left, top, right and bottom, so the arrow is drawn only at the
        // right end of the text.
        holder.textPaymethod.setCompoundDrawablesWithIntrinsicBounds(null,
                null,
                if (offsetId == item.id) context.resources.getDrawable(R.drawable.ic_next_red) else context.resources.getDrawable(R.drawable.ic_next_gray),
                null)
        holder.textPaymethod.text = item.name
    }
}
