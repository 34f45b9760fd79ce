/*
 * Shows failed invitations in a RecyclerView, one row per RecomFailureItem, with its phone number
 * and the failure reason. It shares the item_invited row layout with the success list, but this
 * adapter also fills the reason text.
 */
package com.obtetec.gettaxi.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obtetec.gettaxi.BaseActivity
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.asynctask.GetRecomFailureList.RecomFailure.RecomFailureItem
import com.obtetec.util.ArrayListRecyclerAdapter

class InvitedFailureAdapter(context: BaseActivity, list: ArrayList<RecomFailureItem>) : ArrayListRecyclerAdapter<RecomFailureItem, InvitedFailureAdapter.ViewHolder>(context, list) {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        // The inflater comes from the adapter's context rather than from the parent view's
        // context.
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_invited, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.textPhone.text = item.phone
        // The phone text is always set to text_comment here, whatever colour the layout defines.
        holder.textPhone.setTextColor(context.resources.getColor(R.color.text_comment))
        holder.textReason.text = item.reason
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textPhone: TextView = itemView.findViewById(R.id.text_phone)
        val textReason: TextView = itemView.findViewById(R.id.text_reason)
    }
}
