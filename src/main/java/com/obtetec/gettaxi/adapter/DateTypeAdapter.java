/*
 * Shows the booking date types (pick-up time or flight number) as chips of which one is
 * selected. select changes the highlight; a tap selects the chip and tells the listener its
 * position.
 */
package com.obtetec.gettaxi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.R;

public class DateTypeAdapter extends ListAdapter<String, DateTypeAdapter.VH> {
    public final int DATE_TYPE_TIME = 0;
    public final int DATE_TYPE_FLIGHT_NUMBER = 1;
    public int selected = -1;
    public OnSelectListener onSelectListener;

    public interface OnSelectListener {
        void onSelect(int position);
    }

    public DateTypeAdapter() {
        super(new DiffUtil.ItemCallback<String>() {
            @Override
            public boolean areItemsTheSame(@NonNull String oldItem, @NonNull String newItem) {
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areContentsTheSame(@NonNull String oldItem, @NonNull String newItem) {
                return oldItem.equals(newItem);
            }
        });
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_date_type, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        TextView text = (TextView) holder.itemView;
        text.setText(getItem(position));
        text.setSelected(position == selected);
        text.setTextColor(text.getResources().getColor(position == selected ? R.color.Light_Red : R.color.text_comment));
        text.setBackgroundResource(position == selected ? R.drawable.background_white_stroke_red_round_corner_50 : R.drawable.background_white_dark_stroke_round_corner);
        text.setOnClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            select(pos);
            if (onSelectListener != null) onSelectListener.onSelect(pos);
        });
    }

    public void select(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    public int getSelected() {
        return selected;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public static class VH extends RecyclerView.ViewHolder {
        public VH(@NonNull View itemView) {
            super(itemView);
        }
    }
}
