/*
 * Shows a list of SigningTaxCinfo entries. Each row has the company name over the company ID, and
 * both texts are set to 16 sp on every bind.
 */
package com.obtetec.gettaxi.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.bean.SigningTaxCinfo
import com.obtetec.util.ArrayListRecyclerAdapter

class SigningTaxCinfoAdapter(context: Context?, list: ArrayList<SigningTaxCinfo>?) :
        ArrayListRecyclerAdapter<SigningTaxCinfo, SigningTaxCinfoAdapter.ViewHolder>(context, list) {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(context).inflate(R.layout.item_signing_detail, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        // The item is asserted non-null below with `!!`, so a null entry in the list throws at
        // bind time.
        val item = getItem(position)

        viewHolder.textSigning.setText(item!!.companyName)
        // `setTextSize(float)` uses scaled-pixel units, so this is 16 sp, applied on each bind to
        // override the layout's size.
        viewHolder.textSigning.setTextSize(16f)
        viewHolder.textSigningNo.setText(item.companyId)
        viewHolder.textSigningNo.setTextSize(16f)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val textSigning: TextView = itemView.findViewById(R.id.text_signing)
        val textSigningNo: TextView = itemView.findViewById(R.id.text_no)
    }
}
