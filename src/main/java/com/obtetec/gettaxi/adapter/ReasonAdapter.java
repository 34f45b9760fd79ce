/*
 * Shows a list of plain reason strings, one per row, reusing the item_signing_amount_limit layout
 * and its text_signing_amount_limit view. Each string from the list is written unchanged into that
 * TextView on bind.
 */
package com.obtetec.gettaxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.R;
import com.obtetec.util.ArrayListRecyclerAdapter;

import java.util.ArrayList;

public class ReasonAdapter extends ArrayListRecyclerAdapter<String, ReasonAdapter.ViewHolder> {

    public ReasonAdapter(Context context, ArrayList<String> list) {
        super(context, list);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent as root but with attachToRoot false. The row gets the parent's
        // layout params, while RecyclerView stays in charge of adding it.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_signing_amount_limit, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String reason = getItem(position);
        holder.textAmountLimit.setText(reason);
    }

    // ViewHolder
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textAmountLimit;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            textAmountLimit = itemView.findViewById(R.id.text_signing_amount_limit);
        }
    }
}
