/*
 * Shows pushed notification records as a list in which at most one row, chosen by
 * selectedPosition, is expanded. Each bind sets a row's text, its read dot and its arrow, and
 * shows the page and copy buttons only on the expanded row and only when the record has that data.
 * The page button turns the record's pageId, plus any JSON in para, into a screen change through
 * UiHelper, BaseActivity or MWebView. The copy button puts copyText on the clipboard, and
 * setSelected rebinds every row when the expanded row changes.
 */
package com.obtetec.gettaxi.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.obtetec.gettaxi.BaseActivity
import com.obtetec.gettaxi.MWebView
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.UiHelper
import com.obtetec.gettaxi.bean.PushRecBean
import com.obtetec.gettaxi.data.Page
import com.obtetec.util.ArrayListRecyclerAdapter

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

class NotificationAdapter(var app:TaxiApp, var activity: BaseActivity, list: ArrayList<PushRecBean>) :
    ArrayListRecyclerAdapter<PushRecBean, NotificationAdapter.ViewHolder>(activity, list) {

    /**
     * Holds -1 when no row is expanded, since adapter positions start at 0. Only setSelected can
     * change it.
     */
    var selectedPosition = -1
        private set

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textDate: TextView = itemView.findViewById(R.id.text_date)
        val textTitle: TextView = itemView.findViewById(R.id.text_title)
        val textMsg: TextView = itemView.findViewById(R.id.text_msg)
        val imgNext: ImageView =  itemView.findViewById(R.id.img_next)
        val imgDot: ImageView =  itemView.findViewById(R.id.img_new_status_dot)
        val btnPage: TextView =  itemView.findViewById(R.id.btn_page)
        val btnCopy: TextView =  itemView.findViewById(R.id.btn_copy)
        val btnBlank:TextView =  itemView.findViewById(R.id.btn_blank)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_menu_notification_log, viewGroup, false)
        return ViewHolder(view)
    }

    /**
     * Every view property is set on both branches, so a recycled holder keeps nothing from the row
     * it showed before.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)

        holder.textDate.text = item.date
        holder.textTitle.text = item.title
        holder.textMsg.text   = item.msg
        // Collapsed rows show the message on one line and the expanded row shows all of it. For
        // example, with selectedPosition 2, only row 2 gets multi-line text and the down arrow.
        holder.textMsg.setSingleLine(selectedPosition != position)
        holder.imgNext.setImageDrawable(
            if (selectedPosition == position) app.resources.getDrawable(R.drawable.ic_arrow_down_small_light_gray)
            else app.resources.getDrawable(R.drawable.ic_arrow_right_light_gray)
        )
        holder.imgDot.visibility = if(item.isReaded) View.GONE else View.VISIBLE
        // For example, an expanded row with pageId "my" and an empty copyText shows the page
        // button, hides the copy button and so shows the blank filler.
        holder.btnPage.visibility = if (item.pageId != null && item.pageId.length > 0 && selectedPosition == position) View.VISIBLE else View.GONE
        holder.btnCopy.visibility = if (item.copyText != null && item.copyText.length > 0 && selectedPosition == position) View.VISIBLE else View.GONE
        // The blank filler is shown only when exactly one of the two buttons is visible
        holder.btnBlank.visibility = if ((holder.btnPage.visibility == View.VISIBLE && holder.btnCopy.visibility != View.VISIBLE)
                                     || (holder.btnPage.visibility != View.VISIBLE && holder.btnCopy.visibility == View.VISIBLE))  View.VISIBLE else View.GONE


        // The listener is set again on every bind, so the item it captures is always the record
        // now shown in this holder.
        holder.btnPage.setOnClickListener {
            if (item.pageId == null || item.pageId == "") return@setOnClickListener
            // A pageId that matches no case falls to the empty else branch, and the click does
            // nothing.
            when (item.pageId) {
                "mpayqr"                    -> {UiHelper.toMPayQR(app, context) }
                "my"                        -> {UiHelper.toMy(app, context)}
                "setcredit"                 -> {UiHelper.toSetCredit(app, context)}
                "setemail"                  -> {UiHelper.toSetEmail(app, context)}
                "discount_add"              -> {UiHelper.toDiscountAdd(app, context)}
                "discount_record"           -> {UiHelper.toDiscountRecord(app, context)}
                "discount_usable"           -> {UiHelper.toDiscountUsablePoint(app, context)}
                "blacklist_drv"             -> {UiHelper.toBlackDrv(app, context)}
                "bookinggeneral"            -> {
                    var bundle = Bundle().apply { putString("type", "General") }
                    activity.changePage(Page.PAGE_BOOKING, bundle, null)
                }
                "bookingnocar"                              -> item.para?.let { activity.showBookingNoCarAlert(item.para)}
                "bookingtour"               -> {
                    val bundle = Bundle().apply { putString("type", "Tour") }
                    activity.changePage(Page.PAGE_BOOKING, bundle, null)
                }
                "bookingdelivery"           -> {
                    val bundle = Bundle().apply { putString("type", "Delivery") }
                    activity.changePage(Page.PAGE_BOOKING, bundle, null)
                }
                "bookingairportseeoff"      -> {
                    val bundle = Bundle().apply { putString("type", "AirportSeeOff") }
                    activity.changePage(Page.PAGE_BOOKING, bundle, null)
                }
                "bookingairportpickup"      -> {
                    val bundle = Bundle().apply { putString("type", "AirportPickUp") }
                    activity.changePage(Page.PAGE_BOOKING, bundle, null)
                }
                "opencoupon"                -> {
                    var json: JSONObject?
                    var coupon = ""
                    // An empty or null para skips parsing. A para that fails to parse is caught,
                    // so in both cases the coupon screen opens with an empty code.
                    if (item.para != null && item.para.length > 0) {
                        try {
                            json = JSONObject(item.para)
                            coupon = if (json.has("cp")) json.getString("cp") else json.getString("coupon")
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                    // The argument 0 is used with a parsed code here, while chkcoupon passes 1 and
                    // an empty code.
                    UiHelper.toMenuEnterCoupon(app, context, 0, coupon)
                }
                "chkcoupon"                 -> UiHelper.toMenuEnterCoupon(app, context, 1, "")
                "voucherCharge"             -> UiHelper.toPrePaySigning(app, context)
                "bookingstatelist"          -> {
                    val bundle = Bundle().apply { putString("type", "TourList") }
                    activity.changePage(Page.PAGE_BOOKING, bundle, null)
                }
                "traveltour"                -> {
                    val bundle = Bundle().apply { putString("type", "TourList") }
                    activity.changePage(Page.PAGE_BOOKING, bundle, null)
                }
                "mpay"           -> {
                    var json:JSONObject? = null
                    if (item.para != null) {
                        try {
                            json = JSONObject(item.para)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                    // The MPay screen opens only when para parsed as JSON. Keys that are missing
                    // or empty are left out of the bundle rather than stored as empty strings.
                    if (json != null) {
                        val bundle = Bundle()
                        val encode = json.optString("sh", "")
                        if (encode.length > 0)
                            bundle.putString("encode",encode)
                        val qrid = json.optString("Qrid","")
                        if (qrid.length > 0)
                            bundle.putString("qrid",qrid)
                        // "amount" is preferred and "amt" is the fallback. For example,
                        // {"amt":"100"} gives amt "100", and {"amount":"50","amt":"100"} gives
                        // "50".
                        val amt    = json.optString("amount",json.optString("amt",""))
                        if (amt.length > 0)
                            bundle.putString("amt",amt)
                        UiHelper.toMPay(app, context, bundle)
                    }
                }
                "referpage" -> {UiHelper.toMenuShareCoupon(app, context, null)}
                "web" -> {
                    var json:JSONObject? = null
                    try {
                        json = JSONObject(item.para)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    // Nothing opens unless the JSON has a non-empty url. The title is optional and
                    // defaults to an empty string.
                    if (json != null) {
                        val url = json.optString("url", "")
                        if (url.length > 0)
                            MWebView.open(activity, if (json.has("title")) json.getString("title") else "", url)
                    }
                }
                "remind"-> {activity.showRemindAction()}
                else -> {}
            }
        }

        holder.btnCopy.setOnClickListener {
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The toast appears only when the clipboard reports that its primary clip changed, and
            // it shows the copied text after the notify_copy_text string.
            clipboard.addPrimaryClipChangedListener(object : ClipboardManager.OnPrimaryClipChangedListener {
                override fun onPrimaryClipChanged() {
                    clipboard.removePrimaryClipChangedListener(this)
                    Toast.makeText(activity, activity.getString(R.string.notify_copy_text) + item.copyText, Toast.LENGTH_SHORT).show()
                }
            })
            // The clip is plain text, and its label is not the copied content.
            clipboard.setPrimaryClip(ClipData.newPlainText("text label", item.copyText))
        }
    }

    /**
     * Passing -1 collapses every row. notifyDataSetChanged rebinds all rows, so the row that was
     * expanded before also collapses.
     */
    fun setSelected(index:Int) {
        this.selectedPosition = index
        notifyDataSetChanged()
    }

}
