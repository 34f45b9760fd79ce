/*
 * Lists the amount tiers of a signing account, one text row per tier. The tiers arrive as a
 * SparseArray of key to title and are kept as (title, key) pairs in key order, which the signing
 * editor reads back through getItem.
 */
package com.obtetec.gettaxi.adapter;

import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.R;
import com.obtetec.util.ArrayListRecyclerAdapter;

import java.util.ArrayList;

public class SigningAmountLimitAdapter extends ArrayListRecyclerAdapter<Pair<String, Integer>, SigningAmountLimitAdapter.ViewHolder> {

    public SigningAmountLimitAdapter(Context context) {
        super(context);
    }

    public void setList(SparseArray<String> quota) {
        ArrayList<Pair<String, Integer>> tiers = new ArrayList<>(quota.size());
        for (int i = 0; i < quota.size(); i++) {
            tiers.add(new Pair<>(quota.valueAt(i), quota.keyAt(i)));
        }
        setList(tiers);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_signing_amount_limit, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.textAmountLimit.setText(getItem(position).first);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textAmountLimit;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textAmountLimit = itemView.findViewById(R.id.text_signing_amount_limit);
        }
    }
}
