/*
 * Binds each QRSigningItem to a signing-payment row showing name, ID, icon, an optional task and
 * optional fixed-price route text, and marks the selected row with a check. Whether a row is
 * selected depends on both `selectedPaymethodUi` and `selectedSigningId`. `setSelectedIndex`
 * changes the selection and rebinds every row. Locked items are greyed out, made non-clickable and
 * shown with their lock message.
 */
package com.obtetec.gettaxi.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.bean.QRSigningItem
import com.obtetec.gettaxi.data.PayMethod
import com.obtetec.gettaxi.view.MtaxiButton
import com.obtetec.util.ArrayListRecyclerAdapter

/**
 * `selectedPaymethodUi` and `selectedSigningId` are mutable and read on every bind, so changing
 * them takes effect on the next rebind of the list.
 */
class PaySelectSigningListAdapter(
        context: Context?,
        list: ArrayList<QRSigningItem>?,
        var selectedPaymethodUi:Int,
        var selectedSigningId: String?) : ArrayListRecyclerAdapter<QRSigningItem, PaySelectSigningListAdapter.VH>(context, list) {

    class VH(item: View) : RecyclerView.ViewHolder(item) {
        val imgSigning: ImageView = item.findViewById(R.id.img_signing)
        val textCompany: TextView = item.findViewById(R.id.text_company)
        val textSigning: TextView = item.findViewById(R.id.text_signing)
        val textTask: TextView = item.findViewById(R.id.text_task)
        val textNego: TextView = item.findViewById(R.id.text_nego)
        val textLockMsg: TextView = item.findViewById(R.id.text_lock_msg)
        val layoutSigning: LinearLayout = item.findViewById(R.id.layout_signing)
        val btnSelected: MtaxiButton = item.findViewById(R.id.btn_selected)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.item_signing_select_icon, parent, false)
        return VH(root)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = getItem(position)
        holder.textCompany.setText(item.ppeName)
        holder.textSigning.setText(item.ppId)

        // A `payUi` of 3 picks the paper-sign icon; every other value uses the electronic-sign
        // icon.
        if(item.payUi == PayMethod.PAY_UI_BILL){
            holder.imgSigning.setImageDrawable(context.resources.getDrawable(R.drawable.ic_paper_sign_payment))
        } else{
            holder.imgSigning.setImageDrawable(context.resources.getDrawable(R.drawable.ic_electronic_sign_payment))
        }

        // The check icon is only set when a signing ID is selected and the row's `payUi` matches
        // the selected method; other rows have their background cleared.
        if (selectedSigningId != null && selectedPaymethodUi == item.payUi) {
            holder.btnSelected.background =
                    if (selectedSigningId == item.ppId) context.resources.getDrawable(R.drawable.ic_check_small_red)
                    else context.resources.getDrawable(R.drawable.ic_check_small_gray)
        } else {
            holder.btnSelected.background = null
        }

        // The same `payUi` 3 rows hide the signing-ID block and get vertical padding instead;
        // other rows clear it to zero, because recycled holders keep earlier padding.
        if(item.payUi == PayMethod.PAY_UI_BILL){
            holder.layoutSigning.visibility = View.GONE
            // Converts 15 dp to pixels through the display density, so a density of 2.0 gives 30
            // px top and bottom.
            holder.itemView.setPadding(0,(15 * context.resources.displayMetrics.density).toInt(),0,(15 * context.resources.displayMetrics.density).toInt())
        }else{
            holder.layoutSigning.visibility = View.VISIBLE
            holder.itemView.setPadding(0,0,0,0)
        }

        if (item.taskName.isNotEmpty()) {
            holder.textTask.text = item.taskName
            holder.textTask.visibility = View.VISIBLE
        }else{
            holder.textTask.visibility = View.GONE
        }

        // The route text needs both addresses; it fills `@start`, `@end` and `@price` in the
        // string template, with the price grouped by `formatterPrice`.
        if(item.negoOnAddr.isNotEmpty() && item.negoOFAddr.isNotEmpty()){
            holder.textNego.visibility = View.VISIBLE
            holder.textNego.setText(
                    context.getString(R.string.esigning_bill_pricing_method_fixed_text)
                            .replace("@start",item.negoOnAddr)
                            .replace("@end",item.negoOFAddr)
                            .replace("@price",formatterPrice(item.negoPrice))
            )
        }else {
            holder.textNego.visibility = View.GONE
        }

        // Runs after the selection check, so a locked row's delete icon always replaces any check
        // icon set above.
        if (item.isLock) {
            holder.textLockMsg.visibility = View.VISIBLE
            holder.textLockMsg.text = item.lockMsg
            holder.textCompany.setTextColor(context.resources.getColor(R.color.text_comment))
            holder.itemView.isFocusable = false
            holder.itemView.isClickable = false
            holder.btnSelected.background = context.resources.getDrawable(R.drawable.ic_card_delete)
        } else {
            holder.textLockMsg.visibility = View.GONE
            holder.textCompany.setTextColor(context.resources.getColor(R.color.text_normal))
            holder.itemView.isFocusable = true
            holder.itemView.isClickable = true
        }
    }

    /**
     * Inserts a comma every three characters counting back from the end. For "1234567", `i` goes 4
     * then 1, giving "1234,567" and then "1,234,567".
     */
    private fun formatterPrice(price:String): String {
        val buf = StringBuilder(price.replace(Regex("\\s+"), ""))
        var i = buf.length - 3
        // Inserting from the highest index down keeps the lower positions still to be filled
        // unchanged by earlier insertions.
        while (i > 0) {
            buf.insert(i, ",")
            i -= 3
        }
        return buf.toString()
    }

    /**
     * `notifyDataSetChanged` rebinds all rows, so the old check turns grey and the new one turns
     * red.
     */
    fun setSelectedIndex(selectedPpeId: String) {
        selectedSigningId = selectedPpeId
        notifyDataSetChanged()
    }
}
