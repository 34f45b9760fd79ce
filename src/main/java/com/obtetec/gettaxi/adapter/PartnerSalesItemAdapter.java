/*
 * Lists partner sale items with their description and memo and marks one of them, chosen by list
 * position, with a check image. setSelectIndex changes the marked position and rebinds all rows so
 * the old mark disappears.
 */
package com.obtetec.gettaxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.data.PartnerSalesItem;
import com.obtetec.util.ArrayListRecyclerAdapter;

import java.util.ArrayList;

public class PartnerSalesItemAdapter extends ArrayListRecyclerAdapter<PartnerSalesItem.SaleItems, PartnerSalesItemAdapter.VH> {

    /**
     * A list position, not an item id; a value outside 0..size-1, such as -1, marks no row.
     */
    public int selectIndex;

    public PartnerSalesItemAdapter(Context context, ArrayList<PartnerSalesItem.SaleItems> listData, int selectIndex) {
        super(context, listData);
        this.selectIndex = selectIndex;
    }


    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_point_partner_sale, parent, false);
        return new VH(view);
    }

    public void setSelectIndex(int index) {
        this.selectIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(VH vh, int position) {
        PartnerSalesItem.SaleItems item = getItem(position);
        vh.textDesc.setText(item.getDesc());
        vh.textMemo.setText(item.getMemo());
        // GONE rather than INVISIBLE, so an unmarked row keeps no space for the check image.
        vh.imgCheck.setVisibility(selectIndex == position ? View.VISIBLE : View.GONE);
    }

    public class VH extends RecyclerView.ViewHolder {


        public TextView textDesc;
        public TextView textMemo;
        public ImageView imgCheck;


        public VH(View itemView) {
            super(itemView);
            textDesc = itemView.findViewById(R.id.text_desc);
            textMemo = itemView.findViewById(R.id.text_memo);
            imgCheck = itemView.findViewById(R.id.img_check);
        }

    }

}
