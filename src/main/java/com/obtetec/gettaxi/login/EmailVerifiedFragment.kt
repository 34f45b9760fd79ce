/*
 * Shows a frameless fullscreen dialog confirming email verification, filling its title, message
 * and optional coupon from the application's recommend data, with string-resource fallbacks.
 * Clicking the coupon panel closes the dialog and asks the host activity to open the coupon page.
 * The call button only closes the dialog.
 */
package com.obtetec.gettaxi.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.obtetec.gettaxi.BaseActivity
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.data.Page
import com.obtetec.gettaxi.view.MtaxiButton

class EmailVerifiedFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Frameless, translucent fullscreen dialog
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_email_verified, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // recommend may be null; every read below guards against that, so the dialog still shows
        // with resource defaults.
        val recommend = (requireContext().applicationContext as TaxiApp).recommend

        // Title
        val titleView = view.findViewById<TextView>(R.id.text_title)
        // An empty title counts as missing, so both null and "" fall back to the string resource.
        titleView.text = recommend?.emailVerifiedTitle?.takeIf { it.isNotEmpty() }
                ?: getString(R.string.email_verified_title)

        // Msg
        val msgView = view.findViewById<TextView>(R.id.text_msg)
        msgView.text = recommend?.emailVerifiedMsg?.takeIf { it.isNotEmpty() }
                ?: getString(R.string.email_verified_msg)

        // Coupon
        val hasCoupon = recommend != null && recommend.emailVerifiedCouponTitle.isNotEmpty()
        val layoutCoupon = view.findViewById<LinearLayout>(R.id.layout_coupon)
        // The whole panel stays hidden unless the coupon title is non-empty, whatever the other
        // coupon fields hold.
        layoutCoupon.visibility = if (hasCoupon) View.VISIBLE else View.GONE
        // Opens the coupon tab
        layoutCoupon.setOnClickListener {
            // If the host is not a BaseActivity, the safe cast yields null and the click only
            // closes the dialog.
            dismiss()
            val b = Bundle().apply {
                putInt("tabPosition", 1)
            }
            (requireActivity() as? BaseActivity)?.changePage(Page.PAGE_COUPON, b, null)
        }
        val couponView = view.findViewById<TextView>(R.id.text_coupon)
        val couponNumView = view.findViewById<TextView>(R.id.text_coupon_num)
        val couponTitleView = view.findViewById<TextView>(R.id.text_coupon_title)
        val couponMsgView = view.findViewById<TextView>(R.id.text_coupon_msg)
        // The !! reads below cannot fail, because hasCoupon is true only when recommend is
        // non-null.
        if (hasCoupon) {
            couponView.setText(recommend!!.firstOpenCoupon)
            // For a count of 3 this reads "×3張".
            couponNumView.text = "×${recommend!!.firstOpenCouponNum}張"
            couponTitleView.text = recommend!!.emailVerifiedCouponTitle
            couponMsgView.text = recommend!!.emailVerifiedCouponMsg
        }

        // Button
        view.findViewById<MtaxiButton>(R.id.btn_call_car).setOnClickListener { dismiss() }
    }

}
