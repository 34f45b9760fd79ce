/*
 * Shows the coupons a user can pick for payment, one row per PayCouponBean, with its text and an
 * optional expiry line. A tick marks the coupon whose code matches selectedCoupon. A row is faded
 * when its region, busy or condition flag is false. The list and context come from
 * ArrayListRecyclerAdapter, and this class only inflates and binds rows.
 */
package com.obtetec.gettaxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.bean.PayCouponBean;
import com.obtetec.util.ArrayListRecyclerAdapter;

import java.util.ArrayList;

public class CouponAdapter extends ArrayListRecyclerAdapter<PayCouponBean, CouponAdapter.ViewHolder> {
    /**
     * Coupon code compared with each bean's getCoupon() while binding. It must not be null,
     * because equals is called on it. A change only shows once rows are bound again.
     */
    public String selectedCoupon;

    public CouponAdapter(Context context, ArrayList<PayCouponBean> dataList, String selectedCoupon) {
        super(context, dataList);
        this.selectedCoupon = selectedCoupon;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_select_coupon, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final PayCouponBean coupon = getItem(position);
        holder.textTitle.setText(coupon.getS_txt());
        String buffer = "";
        // An empty end date leaves buffer empty, which still clears a recycled row's old expiry
        // text instead of leaving it behind.
        if (!"".equals(coupon.getEdate())) {
            // The @date placeholder in the resource string is replaced with the end date text as
            // given.
            buffer = context.getString(R.string.coupon_time_limit)
                    .replace("@date", coupon.getEdate());
        }
        holder.textExpiryDate.setText(buffer);
        // 設定此優惠券是否被選取
        holder.imgSelected.setVisibility(selectedCoupon.equals(coupon.getCoupon()) ? View.VISIBLE : View.INVISIBLE);
        // If any one of the three flags is false, the row drops to 20% opacity. Only the look
        // changes; this adapter sets no click handling.
        holder.layoutCoupon.setAlpha(coupon.isRegionEnable() && coupon.isBusyEnable() && coupon.isConditionEnable() ? 1 : 0.2F);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textTitle;
        public TextView textExpiryDate;
        public ImageView imgSelected;
        public LinearLayout layoutCoupon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.textTitle = itemView.findViewById(R.id.text_coupon);
            this.textExpiryDate = itemView.findViewById(R.id.text_expiry_date);
            this.imgSelected = itemView.findViewById(R.id.img_selected);
            this.layoutCoupon = itemView.findViewById(R.id.layout_coupon);
        }
    }
}
