/*
 * Shows Address names as one-line selectable text rows and highlights the row whose position
 * equals the inherited `selected` index. Text colour depends on selection and on the app-type
 * string resource.
 */
package com.obtetec.gettaxi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.util.SelectAdapter;

public class BookingDestinationAdapter extends SelectAdapter<Address, BookingDestinationAdapter.VH> {
    /**
     * Applied on every bind, so a new value from setMaxEms affects only rows bound afterwards.
     */
    public int maxEms = 4;

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_booking_car_type, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        super.onBindViewHolder(holder, position);
        Address item = getItem(position);
        ((TextView) holder.itemView).setMaxEms(maxEms);

        ((TextView) holder.itemView).setText(item.getName());

        // The selected row is coloured text_btn when appTypeNew is "173", otherwise Light_Red;
        // unselected rows use text_comment.
        holder.itemView.setSelected(position == selected);

        ((TextView) holder.itemView).setTextColor(position == selected ?
                getApp().getString(R.string.appTypeNew).equals("173") ? getApp().getResources().getColor(R.color.text_btn) : getApp().getResources().getColor(R.color.Light_Red) : getApp().getResources().getColor(R.color.text_comment));
    }

    /**
     * Does not notify the adapter, so rows already on screen keep the old limit until they are
     * rebound.
     */
    public void setMaxEms(int ems) {
        maxEms = ems;
    }

    public int getSelected() {
        return selected;
    }

    /**
     * Holds no views of its own: the bind casts itemView to TextView, so the root of
     * item_booking_car_type has to be a TextView.
     */
    public static class VH extends RecyclerView.ViewHolder {
        public VH(@NonNull View itemView) {
            super(itemView);
        }
    }
}
