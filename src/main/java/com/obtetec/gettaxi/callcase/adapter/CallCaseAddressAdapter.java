/*
 * Rows of the courier address history (layout item_callcase_address): company, contact, address
 * and phones of each sender or receiver. The row whose id is the one already chosen is marked.
 */
package com.obtetec.gettaxi.callcase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.callcase.data.CallCaseAddress;
import com.obtetec.gettaxi.databinding.ItemCallcaseAddressBinding;
import com.obtetec.util.ArrayListRecyclerAdapter;

import java.util.ArrayList;

public class CallCaseAddressAdapter extends ArrayListRecyclerAdapter<CallCaseAddress, CallCaseAddressAdapter.VH> {
    /**
     * Id of the chosen address, kept non-null by the setter so the bind check can call length()
     * and equals() with no null test.
     */
    public String callCaseAddressId = "";

    public CallCaseAddressAdapter(Context context, ArrayList<CallCaseAddress> list) {
        super(context, list);
    }

    /**
     * Null becomes empty, meaning nothing is chosen; the full redraw is needed because both the
     * previously marked row and the newly marked one change.
     */
    public void setCallCaseAddressId(String id) {
        callCaseAddressId = id != null ? id : "";
        notifyDataSetChanged();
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
        return new VH(ItemCallcaseAddressBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(VH vh, int position) {
        CallCaseAddress item = getItem(position);
        vh.binding.textCompany.setText(item.getCompany());
        vh.binding.textContact.setText(item.getContact());
        vh.binding.textAddress.setText(item.getAddress());
        // A null office phone becomes empty, and a non-empty extension is added after " #": tel
        // "02-1234" with extension "56" shows "02-1234 #56", while a null tel with "56" shows "
        // #56".
        String tel = item.getTel() != null ? item.getTel() : "";
        if (item.getExtension() != null && item.getExtension().length() > 0) {
            tel = tel + " #" + item.getExtension();
        }
        vh.binding.textTel.setText(tel);
        vh.binding.textPhone.setText(item.getPhoneNum());
        // The length test means an empty chosen id never matches a row, even one whose own id is
        // empty.
        boolean chosen = callCaseAddressId.length() > 0 && callCaseAddressId.equals(item.getId());
        // INVISIBLE rather than GONE keeps the mark's space, so marked and unmarked rows lay out
        // alike.
        vh.binding.imgSelected.setVisibility(chosen ? View.VISIBLE : View.INVISIBLE);
    }

    public static class VH extends RecyclerView.ViewHolder {
        public final ItemCallcaseAddressBinding binding;

        public VH(ItemCallcaseAddressBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
