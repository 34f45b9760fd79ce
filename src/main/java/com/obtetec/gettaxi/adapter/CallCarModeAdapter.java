/*
 * Renders selectable mode strings in rows whose root view is itself a TextView. Each row is
 * restyled on every bind, depending on whether its position matches the selected index kept by
 * SelectAdapter.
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

public class CallCarModeAdapter extends SelectAdapter<String, CallCarModeAdapter.VH> {

    /**
     * Maximum width in ems applied to each row on bind, 3 by default. A new value takes effect
     * only on rows bound afterwards.
     */
    public int maxEms = 3;

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call_car_mode, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        super.onBindViewHolder(holder, position);
        // The casts below need the root of item_call_car_mode to be a TextView; otherwise binding
        // throws ClassCastException.
        String mode = getItem(position);
        ((TextView)(holder.itemView)).setMaxEms(maxEms);
        ((TextView)(holder.itemView)).setText(mode);

        // The selected state is set so that state-based drawables in the row can react, alongside
        // the explicit color and background below.
        holder.itemView.setSelected(position == selected);

        ((TextView)(holder.itemView)).setTextColor(position == selected ? getApp().getResources().getColor(R.color.white) : getApp().getResources().getColor(R.color.main_style));
        // Selected rows get white text on a filled rounded background; other rows get main_style
        // text on a stroked white background.
        holder.itemView.setBackground(position == selected ? getApp().getResources().getDrawable(R.drawable.background_main_bg_round_corner_8) : getApp().getResources().getDrawable(R.drawable.background_main_stroke_white_bg_round_corner_10dp));
    }

    public void setMaxEms(int maxEms){
        this.maxEms = maxEms;
    }

    /**
     * Holds no child views, since the row itself is the TextView.
     */
    public static class VH extends RecyclerView.ViewHolder{
        public VH(@NonNull View itemView) {
            super(itemView);
        }
    }
}
