/*
 * Shows the booking date types (pick-up time or flight number) as chips of which one is
 * selected; a tap selects the chip and tells the listener its position.
 */
package com.obtetec.gettaxi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.R;
import com.obtetec.util.SelectAdapter;

/**
 * Builds on SelectAdapter, which supplies getItem and the selected position. The base
 * onBindViewHolder runs first, so its own binding stays in place before this class styles the
 * chip.
 */
public class DateTypeAdapter extends SelectAdapter<String, DateTypeAdapter.VH> {
    /**
     * These are instance fields, not static, so they can only be read through an adapter object.
     */
    public final int DATE_TYPE_TIME = 0;
    public final int DATE_TYPE_FLIGHT_NUMBER = 1;

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The item layout's root must be a TextView, because onBindViewHolder casts itemView to
        // one.
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_date_type, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        super.onBindViewHolder(holder, position);
        TextView text = (TextView) holder.itemView;
        text.setText(getItem(position));
        // Selected state, text colour and background are set on every bind, in both branches. This
        // way a recycled chip never keeps the highlight of the chip it showed before.
        text.setSelected(position == selected);
        text.setTextColor(text.getResources().getColor(position == selected ? R.color.Light_Red : R.color.text_comment));
        text.setBackgroundResource(position == selected ? R.drawable.background_white_stroke_red_round_corner_50 : R.drawable.background_white_dark_stroke_round_corner);
    }

    public int getSelected() {
        return selected;
    }

    public static class VH extends RecyclerView.ViewHolder {
        public VH(@NonNull View itemView) {
            super(itemView);
        }
    }
}
