/*
 * Lists the payment-data entries nested under one WidEcidAdapter row. Each row shows the name and
 * amount in the fare template, plus its `ecid`. Its copy button puts that `ecid` on the system
 * clipboard as plain text.
 */
package com.obtetec.gettaxi.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.bean.WidEcid
import com.obtetec.util.ArrayListRecyclerAdapter

class WidEcidDataAdapter(context: Context?, list: ArrayList<WidEcid.PayData>) :
        ArrayListRecyclerAdapter<WidEcid.PayData, WidEcidDataAdapter.ViewHolder>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.item_wid_ecid_data, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = getItem(position)
        // Uses the same fare template as the parent adapter, with `@payshow` set to the name and
        // `@fare` set to the amount.
        holder.textData.text = context.getString(R.string.menu_history_travel_detail_fare).replace("@payshow", data.name).replace("@fare", data.amt)
        holder.textEcid.text = data.ecid

        // The listener is replaced on every bind and captures this position's `data`, so a
        // recycled holder copies the `ecid` of the row it currently shows.
        holder.btnCopy.setOnClickListener {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The clip's label is fixed; only the `ecid` text is copied.
            val clip = ClipData.newPlainText("text label", data.ecid)
            clipboard.setPrimaryClip(clip)
        }

    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textData: TextView = view.findViewById(R.id.text_data)
        val textEcid: TextView = view.findViewById(R.id.text_ecid)
        val btnCopy: TextView = view.findViewById(R.id.btn_copy)
    }
}
