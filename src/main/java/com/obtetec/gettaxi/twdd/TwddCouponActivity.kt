/*
 * Shows a list of payment coupons, lets the user pick one and hands the choice back to the calling
 * screen as an activity result. onCreate reads any earlier choice from the intent, then binds
 * views, builds the adapter and wires listeners in that order, because the adapter needs both the
 * views and the earlier choice. Tapping a row checks it and finishes at once with that coupon. The
 * no-coupon row finishes with no coupon, and close finishes without setting any result.
 */
package com.obtetec.gettaxi.twdd

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obtetec.gettaxi.ModuleActivity
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.bean.PayCouponBean
import com.obtetec.gettaxi.view.MtaxiButton
import com.obtetec.util.ArrayListRecyclerAdapter

class TwddCouponActivity : ModuleActivity() {

    lateinit var recyclerView: RecyclerView
    lateinit var rowNoCoupon: LinearLayout
    lateinit var btnClose: MtaxiButton
    lateinit var btnReset: TextView
    lateinit var adapter: CouponAdapter

    private var selectedCoupon: PayCouponBean? = null
    /**
     * Filled when the activity is constructed; each call to mockCouponList builds new bean
     * objects, so a reload never shares items with the old list.
     */
    private var couponList: ArrayList<PayCouponBean> = mockCouponList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_twdd_coupon)

        // The safe cast yields null when the extra is missing or of another type, so no row starts
        // checked.
        selectedCoupon = intent.getSerializableExtra("selectedCoupon") as? PayCouponBean

        findView()
        setupList()
        setListeners()
    }

    private fun findView() {
        recyclerView = findViewById(R.id.recycler_coupon)
        rowNoCoupon = findViewById(R.id.row_no_coupon)
        btnClose = findViewById(R.id.btn_close)
        btnReset = findViewById(R.id.btn_reset)
    }

    fun setupList() {
        adapter = CouponAdapter(couponList, selectedCoupon) { coupon ->
            returnResult(coupon)
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    private fun setListeners() {
        btnClose.setOnClickListener { finish() }
        btnReset.setOnClickListener {
            // Listed accounts get a fresh mock coupon list on reset
            if (app.phone.equals("0900000001") || app.phone.equals("0900000002") || app.phone.equals("0900000003")) {
                couponList = mockCouponList()
            }
            // Runs for every account, so for accounts not listed above the adapter just gets the
            // current list again.
            adapter.setList(couponList)
        }
        rowNoCoupon.setOnClickListener { returnResult(null) }
    }

    /**
     * A null coupon leaves out the extra, so the caller still gets RESULT_OK but no
     * "selectedCoupon", which means no coupon was chosen.
     */
    fun returnResult(coupon: PayCouponBean?) {
        val intent = Intent()
        coupon?.let { intent.putExtra("selectedCoupon", it) }
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Keeps its own copy of the selection, updated on tap; it is an inner class so it can reach
     * the activity's layoutInflater.
     */
    inner class CouponAdapter(
        list: ArrayList<PayCouponBean>,
        var selectedCoupon: PayCouponBean?,
        val onSelect: (PayCouponBean) -> Unit
    ) : ArrayListRecyclerAdapter<PayCouponBean, CouponAdapter.VH>(this@TwddCouponActivity, list) {

        inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val textName: TextView = itemView.findViewById(R.id.text_coupon_name)
            val textDetail: TextView = itemView.findViewById(R.id.text_coupon_detail)
            val textAmt: TextView = itemView.findViewById(R.id.text_coupon_amt)
            val imgCheck: ImageView = itemView.findViewById(R.id.img_check)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val view = layoutInflater.inflate(R.layout.item_twdd_coupon, parent, false)
            return VH(view)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = getItem(position) as PayCouponBean

            holder.textName.text = item.s_txt ?: (item.companyName ?: "")
            holder.textAmt.text = "${item.amt} 元"

            // Gives the coupon code, or an empty string when it is null, followed by a second line
            // with the start and end dates only when both are non-empty.
            val detail = buildString {
                append(item.coupon ?: "")
                if (!item.sdate.isNullOrEmpty() && !item.edate.isNullOrEmpty()) {
                    append(" \n ${item.sdate} ~ ${item.edate}")
                }
            }
            holder.textDetail.text = detail

            // A coupon counts as selected when both its code and start date match
            val isChecked = selectedCoupon?.coupon == item.coupon &&
                    selectedCoupon?.sdate == item.sdate
            // INVISIBLE rather than GONE keeps the icon's space, so checked and unchecked rows
            // stay the same width.
            holder.imgCheck.visibility = if (isChecked) View.VISIBLE else View.INVISIBLE

            // The selection is stored and every row redrawn so the old check clears, and then the
            // callback returns the result and finishes.
            holder.itemView.setOnClickListener {
                selectedCoupon = item
                notifyDataSetChanged()
                onSelect(item)
            }
        }
    }


    companion object {
        /**
         * All three entries share the same dates and differ by code and amount, so the code is
         * what tells them apart when matching a selection.
         */
        fun mockCouponList(): ArrayList<PayCouponBean> {
            val list = ArrayList<PayCouponBean>()

            val p1 = PayCouponBean()
            p1.companyName = "測試註冊優惠"
            p1.amt = "100"
            p1.coupon = "J84QJXRCD"
            p1.sdate = "2026.03.09"
            p1.edate = "2026.04.09"
            p1.s_txt = "測試註冊優惠100元"
            list.add(p1)

            val p2 = PayCouponBean()
            p2.companyName = "測試註冊優惠"
            p2.amt = "50"
            p2.coupon = "J85QJXRQH"
            p2.sdate = "2026.03.09"
            p2.edate = "2026.04.09"
            p2.s_txt = "測試註冊優惠50元"
            list.add(p2)

            val p3 = PayCouponBean()
            p3.companyName = "測試註冊優惠"
            p3.amt = "80"
            p3.coupon = "J86QJXREA"
            p3.sdate = "2026.03.09"
            p3.edate = "2026.04.09"
            p3.s_txt = "測試註冊優惠80元"
            list.add(p3)

            return list
        }
    }
}
