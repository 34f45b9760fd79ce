/*
 * Rows of the courier order history (layout item_callcase_history_record): date, state and goods
 * of each order, with its sender and receiver.
 */
package com.obtetec.gettaxi.callcase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.callcase.data.CallCaseOrder;
import com.obtetec.gettaxi.databinding.ItemCallcaseHistoryRecordBinding;
import com.obtetec.util.ArrayListRecyclerAdapter;

import java.util.ArrayList;

/**
 * Rows show CallCaseOrder fields as given, only joined into display texts; nothing is formatted or
 * checked here.
 */
public class CallCaseHistoryRecordAdapter extends ArrayListRecyclerAdapter<CallCaseOrder, CallCaseHistoryRecordAdapter.VH> {

    public CallCaseHistoryRecordAdapter(Context context, ArrayList<CallCaseOrder> list) {
        super(context, list);
    }

    /**
     * Empties the inherited backing list and redraws, so no old rows stay on screen.
     */
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(ItemCallcaseHistoryRecordBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(VH vh, int position) {
        CallCaseOrder order = getItem(position);
        vh.binding.textDate.setText(order.getCreateTime());
        vh.binding.textStatus.setText(order.getStatus());
        // Goods read as category and count joined by " x ", e.g. a category "Box" with count 2
        // shows "Box x 2".
        vh.binding.textPackage.setText(order.getCaseCategoryShow() + " x " + order.getCaseNum());
        // The sender text is company and contact on one line, separated by a space, and the
        // address on a second line, e.g. company "Shop", contact "Ann" and address "Main St 5"
        // show "Shop Ann" over "Main St 5".
        vh.binding.textPickup.setText(order.getPickupCompany() + " " + order.getPickupContact() + "\n" + order.getPickupAddress());
        // The receiver text is built the same way from the deliver fields.
        vh.binding.textDelivery.setText(order.getDeliverCompany() + " " + order.getDeliverContact() + "\n" + order.getDeliverAddress());
    }

    /**
     * Holds the row binding so each bind sets views without new lookups.
     */
    public static class VH extends RecyclerView.ViewHolder {
        public final ItemCallcaseHistoryRecordBinding binding;

        public VH(ItemCallcaseHistoryRecordBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
