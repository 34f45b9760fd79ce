/*
 * Shows Welfare entries as RecyclerView rows built from item_pay. Each row has a name, an optional
 * remote image and a check icon. The icon is red for the entry whose id matches selectedWelfare
 * and gray for every other entry.
 */
package com.obtetec.gettaxi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.Welfare;
import com.obtetec.util.ArrayListRecyclerAdapter;

import java.util.ArrayList;

public class WelfareAdapter  extends ArrayListRecyclerAdapter<Welfare, WelfareAdapter.VH> {
    public BaseActivity activity;
    public TaxiApp app;
    /**
     * Id of the entry drawn with the red check. It must not be null, because onBindViewHolder
     * calls equals on it for every row.
     */
    public String selectedWelfare;
    public WelfareAdapter(TaxiApp app, BaseActivity activity, ArrayList<Welfare> list, String welfare) {
        super(activity, list);
        this.app = app;
        this.activity = activity;
        this.selectedWelfare = welfare;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pay, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        Welfare welfare = getItem(position);

        // The selected entry is matched by calling equals on selectedWelfare with the row's id, so
        // a null row id just shows the gray icon.
        holder.textPaymethod.setCompoundDrawablesWithIntrinsicBounds(null, null,
                selectedWelfare.equals(welfare.getId()) ? activity.getResources().getDrawable(R.drawable.ic_check_small_red) :
                activity.getResources().getDrawable(R.drawable.ic_check_small_gray), null);
        // Glide is asked to load only when the URL is non-empty; with a null or empty URL, imgPay
        // is left as it is.
        if(welfare.getUrl() != null && welfare.getUrl().length() > 0) {
            Glide.with(activity).load(welfare.getUrl()).into(holder.imgPay);
        }
        holder.textPaymethod.setText(welfare.getName());
    }

    public class VH extends RecyclerView.ViewHolder {
        public TextView textPaymethod;
        public ImageView imgPay;
        public VH(View view) {
            super(view);
            textPaymethod = (TextView) view.findViewById(R.id.text_paymethod);
            imgPay = (ImageView) view.findViewById(R.id.img_pay);
        }
    }
}
