/*
 * Lists coupon details, one card per PayCouponBean: title, start and end dates, code with its call
 * flag, and an optional remark. When isShowCallCar is true, each card shows a call-car button.
 * That button opens SelectConditionCallCarFragment with the card's coupon in its arguments. When
 * the fragment's callback fires, the hosting activity is finished. The context passed in must be a
 * BaseActivity, since the click handler casts it both to start the fragment and to finish.
 */
package com.obtetec.gettaxi.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.bean.PayCouponBean;
import com.obtetec.gettaxi.menu.SelectConditionCallCarFragment;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ArrayListRecyclerAdapter;

import java.util.ArrayList;

public class CouponDetailAdapter extends ArrayListRecyclerAdapter<PayCouponBean, CouponDetailAdapter.ViewHolder> {
    /**
     * Read on every bind to show or hide the call-car button, so a change takes effect once rows
     * are bound again.
     */
    public boolean isShowCallCar = false;

    public CouponDetailAdapter(Context context, ArrayList<PayCouponBean> dataList, boolean isShowCallCar){
        super(context, dataList);
        this.isShowCallCar = isShowCallCar;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_coupon_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final PayCouponBean payCouponBean = getItem(position);
        // A null item is skipped entirely; no view in the row is touched for it.
        if (payCouponBean != null) {
            holder.textTitle.setText(payCouponBean.getS_txt());
            holder.textPrice.setText(payCouponBean.getS_txt());
            holder.textStartDate.setText(String.format("%s%s", context.getString(R.string.coupon_detail_start_date), payCouponBean.getSdate()));
            holder.textExpiryDate.setText(String.format("%s%s", context.getString(R.string.coupon_detail_expiry_date), payCouponBean.getEdate()));
            // Builds label, then code, then the call flag in brackets. For example, code ABC1 with
            // flag 2 shows the label followed by ABC1(2).
            holder.textCoupon.setText(String.format("%s%s(%s)", context.getString(R.string.coupon_detail_coupon), payCouponBean.getCoupon(), payCouponBean.getCallflag()));
            // getRemark() must be non-null. An empty remark hides the view with GONE so it takes
            // no space, and its text is cleared as well.
            holder.textRemark.setVisibility(payCouponBean.getRemark().length() > 0 ? View.VISIBLE : View.GONE);
            holder.textRemark.setText(payCouponBean.getRemark().length() > 0 ? payCouponBean.getRemark() : "");

            holder.btnCallCar.setVisibility(isShowCallCar ? View.VISIBLE : View.GONE);
            // A new listener replaces the previous one on each bind, so a click on a recycled row
            // always refers to the coupon now shown.
            holder.btnCallCar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final SelectConditionCallCarFragment fragment = new SelectConditionCallCarFragment();
                    // 帶入已選擇的優惠券
                    Bundle bundle = new Bundle();
                    // putSerializable needs a Serializable value, so PayCouponBean must implement
                    // it for the Bundle to carry the coupon.
                    bundle.putSerializable("selectedPayCouponBean", payCouponBean);
                    bundle.putBoolean("isMenuCoupon", true);
                    fragment.setArguments(bundle);

                    ((BaseActivity)context).startFragment(fragment, "menuCouponCallCarFragment", true);
                    // The callback is attached to the same fragment object just after
                    // startFragment. When it fires, the whole activity hosting this list closes.
                    fragment.setCallback(new SelectConditionCallCarFragment.Callback() {
                        @Override
                        public void callback() {
                            ((BaseActivity)context).finish();
                        }
                    });
                }
            });
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textTitle;
        public TextView textPrice;
        public TextView textStartDate;
        public TextView textExpiryDate;
        public TextView textCoupon;
        public TextView textRemark;
        public MtaxiButton btnCallCar;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.textTitle      = itemView.findViewById(R.id.text_title);
            this.textPrice      = itemView.findViewById(R.id.text_price);
            this.textStartDate  = itemView.findViewById(R.id.text_start_date);
            this.textExpiryDate = itemView.findViewById(R.id.text_expiry_date);
            this.textCoupon     = itemView.findViewById(R.id.text_coupon);
            this.textRemark     = itemView.findViewById(R.id.text_habits);
            this.btnCallCar     = itemView.findViewById(R.id.btn_call_car);
        }
    }
}
