/*
 * Shows successful invitations as plain phone-number strings, one per row. It uses the same
 * item_invited layout as the failure list but binds only text_phone.
 */
package com.obtetec.gettaxi.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obtetec.gettaxi.BaseActivity
import com.obtetec.gettaxi.R
import com.obtetec.util.ArrayListRecyclerAdapter

class InvitedSuccessAdapter(context: BaseActivity, list: ArrayList<String>) : ArrayListRecyclerAdapter<String, InvitedSuccessAdapter.ViewHolder>(context, list) {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_invited, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.textPhone.text = item
    }

    /**
     * Only the phone view is looked up, so the layout's reason view keeps whatever content the
     * layout gives it.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textPhone: TextView = itemView.findViewById(R.id.text_phone)
    }
}
