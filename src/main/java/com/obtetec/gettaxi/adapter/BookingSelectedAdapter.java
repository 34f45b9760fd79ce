/*
 * Shows the choices of the booking selection dialog (tip amounts or car types) as a grid of which
 * one cell is highlighted. Numeric tips are shown as a fare text, anything else as its string.
 * setSelected moves the highlight; getItem hands back the raw entry.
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

/**
 * Binds each list entry to one text cell and styles it by whether its position equals
 * selectedIndex. The highlight lives only in that field, so setSelected is the way to move it,
 * since it also redraws the cells. selectedMode decides for every cell how Number entries are
 * written.
 */
public class BookingSelectedAdapter extends ArrayListRecyclerAdapter<Object, BookingSelectedAdapter.VH> {
    /**
     * Only this mode turns Number entries into the fare text; any other mode prints each entry
     * with String.valueOf.
     */
    public static final int SELECTED_MODE_TIP = 1;
    public int selectedMode;
    /**
     * Position of the highlighted cell; a value outside the list, such as -1, highlights none.
     */
    public int selectedIndex;

    public BookingSelectedAdapter(Context context, ArrayList<Object> list, int selectedMode, int selectedIndex) {
        super(context, list);
        this.selectedMode = selectedMode;
        this.selectedIndex = selectedIndex;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(context).inflate(R.layout.item_booking_selected, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        Object item = getItem(position);
        if (selectedMode == SELECTED_MODE_TIP && item instanceof Number) {
            // "@price" in the fare template gets the number as Java prints it: an Integer 50 gives
            // "50", a Double 50.0 gives "50.0".
            holder.textItem.setText(context.getString(R.string.booking_detail_bottom_fee).replace("@price", String.valueOf(item)));
        } else {
            holder.textItem.setText(String.valueOf(item));
        }
        // Unselected cells are reset to the plain look as well, so a recycled view doesn't keep an
        // earlier highlight.
        boolean selected = position == selectedIndex;
        holder.textItem.setTextColor(context.getResources().getColor(selected ? R.color.Light_Red : R.color.text_comment));
        holder.textItem.setBackgroundResource(selected ? R.drawable.background_white_stroke_red_round_corner_50 : R.drawable.background_white_dark_stroke_round_corner);
    }

    public void setSelected(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Refreshes the whole list because both the old and the new highlighted cells must be
        // redrawn.
        notifyDataSetChanged();
    }

    public int getSelected() {
        return selectedIndex;
    }

    public static class VH extends RecyclerView.ViewHolder {
        public TextView textItem;

        public VH(@NonNull View itemView) {
            super(itemView);
            textItem = itemView.findViewById(R.id.text_item);
        }
    }
}
