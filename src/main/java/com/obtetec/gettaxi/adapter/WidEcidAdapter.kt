/*
 * Shows one row per payment-display item and nests a WidEcidDataAdapter list for the item's
 * `payData`. Fare success or failure rows fill the fare template with the item's name and amount;
 * all other rows show only the name.
 */
package com.obtetec.gettaxi.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.bean.WidEcid
import com.obtetec.util.ArrayListRecyclerAdapter

class WidEcidAdapter(context: Context?, list: ArrayList<WidEcid.PayShowItem>) : ArrayListRecyclerAdapter<WidEcid.PayShowItem, WidEcidAdapter.ViewHolder>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.item_wid_ecid, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)

        // Only the keys "fare_success" and "fare_fail" get the template with `@payshow` and
        // `@fare` replaced; any other key shows `name` as it is.
        if(!item.key.equals("fare_success") && !item.key.equals("fare_fail")){
            holder.textPayShow.setText(item.name)
        }else{
            holder.textPayShow.setText(
                    context.getString(R.string.menu_history_travel_detail_fare).replace("@payshow",item.name).replace("@fare",item.amt)
            )
        }

        // A fresh child adapter is built on every bind, and only when `payData` is non-null; a
        // null `payData` clears the nested list's adapter.
        if(item.payData != null){
            holder.recycler.adapter = WidEcidDataAdapter(context,item.payData)
        }else{
            holder.recycler.adapter = null
        }
    }

    class ViewHolder(view:View) : RecyclerView.ViewHolder(view) {
        val textPayShow: TextView = view.findViewById(R.id.text_pay_show)
        val recycler: RecyclerView = view.findViewById(R.id.recycler_data)
    }
}
