/*
 * Lists signing tasks in a RecyclerView, one text row per task showing its name. The adapter is
 * made with only a context, so its items must be supplied through the base class before any rows
 * appear.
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
import com.obtetec.gettaxi.bean.SigningTask;
import com.obtetec.util.ArrayListRecyclerAdapter;

public class SigningTaskAdapter extends ArrayListRecyclerAdapter<SigningTask, SigningTaskAdapter.ViewHolder> {

    public SigningTaskAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same single-text layout, so viewType is not consulted.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_signing_amount_limit, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SigningTask item = getItem(position);

        // Only the task name is shown; the row keeps no other data from the item.
        holder.textAmountLimit.setText(item.getName());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textAmountLimit;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textAmountLimit = itemView.findViewById(R.id.text_signing_amount_limit);
        }
    }
}
