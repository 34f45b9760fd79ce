/*
 * Lists the referral entries returned by `GetRecomUnregisterList`. Each row shows the entry's
 * creation time in the phone field, in the comment text colour, and the OS type and app ID in the
 * reason field.
 */
package com.obtetec.gettaxi.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obtetec.gettaxi.BaseActivity
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.asynctask.GetRecomUnregisterList
import com.obtetec.util.ArrayListRecyclerAdapter

class ReferRegisterAdapter(context: BaseActivity, list: ArrayList<GetRecomUnregisterList.ReferRegister>)
    : ArrayListRecyclerAdapter<GetRecomUnregisterList.ReferRegister, ReferRegisterAdapter.ViewHolder>(context, list) {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_invited, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val item = getItem(position)

        // Despite the view's name, the phone field is filled with the `createdAt` value.
        viewHolder.textPhone.setText(item.createdAt)
        viewHolder.textPhone.setTextColor(context.resources.getColor(R.color.text_comment))

        // Joins OS type and app ID with a single space, for example "android 123".
        viewHolder.textReason.text = item.osType + " " + item.appId
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textPhone: TextView = itemView.findViewById(R.id.text_phone)
        val textReason: TextView = itemView.findViewById(R.id.text_reason)
    }
}
