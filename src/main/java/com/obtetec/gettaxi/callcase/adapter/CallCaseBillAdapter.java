/*
 * Rows of the bill search (layout item_callcase_bill): receipt number, state, date, the sender's
 * and receiver's addresses and the fee.
 */
package com.obtetec.gettaxi.callcase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.callcase.data.CallCaseBill;
import com.obtetec.gettaxi.databinding.ItemCallcaseBillBinding;
import com.obtetec.util.ArrayListRecyclerAdapter;

import java.util.ArrayList;

/**
 * Each row is filled straight from a CallCaseBill, whose fields come from JSONObject.optString, so
 * missing keys show as empty text rather than null.
 */
public class CallCaseBillAdapter extends ArrayListRecyclerAdapter<CallCaseBill, CallCaseBillAdapter.VH> {

    public CallCaseBillAdapter(Context context, ArrayList<CallCaseBill> list) {
        super(context, list);
    }

    /**
     * Empties the inherited backing list and redraws, so no rows from an earlier list stay on
     * screen.
     */
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(ItemCallcaseBillBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(VH vh, int position) {
        CallCaseBill bill = getItem(position);
        vh.binding.textBillNo.setText(bill.getBillNo());
        vh.binding.textStatus.setText(bill.getStatus());
        vh.binding.textDate.setText(bill.getDate());
        vh.binding.textPickupAddress.setText(bill.getPickupAddress());
        // The receiver's address view is filled from getSendAddress, which holds the bill's
        // "sendAddress" key.
        vh.binding.textDeliveryAddress.setText(bill.getSendAddress());
        // The fee is shown exactly as the JSON gave it, with no number formatting.
        vh.binding.textFee.setText(bill.getFee());
    }

    /**
     * Holds the row binding so each bind sets views without looking them up again.
     */
    public static class VH extends RecyclerView.ViewHolder {
        public final ItemCallcaseBillBinding binding;

        public VH(ItemCallcaseBillBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
