/*
 * Lists addresses as selectable items, of which one at a time can be highlighted. selectIndex
 * holds the highlighted position, or -1 for none. setSelectIndex stores it and rebinds every row,
 * and onBindViewHolder only reads it to pick the text color and background.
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
import com.obtetec.gettaxi.data.Address;
import com.obtetec.util.ArrayListRecyclerAdapter;

public class BookingOriginAdapter extends ArrayListRecyclerAdapter<Address, BookingOriginAdapter.VH>{
    public int selectIndex = -1;
    public BookingOriginAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_booking_airport, parent, false);
        return new VH(itemView);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // The row's root view is the TextView itself. The selected row's text color is btn_type2
        // when the appTypeNew string equals "173" and Light_Red otherwise; unselected rows use
        // text_comment.
        final Address address = getItem(position);

        ((TextView)holder.itemView).setText(address.getDisplay());
        ((TextView)holder.itemView).setTextColor(position == selectIndex ? "173".equals(context.getString(R.string.appTypeNew)) ? context.getResources().getColor(R.color.btn_type2) : context.getResources().getColor(R.color.Light_Red) : context.getResources().getColor(R.color.text_comment));
        // The selected row gets the red-stroked background and every other row gets the
        // dark-stroked one.
        holder.itemView.setBackground(selectIndex == position ? context.getResources().getDrawable(R.drawable.background_white_stroke_red_round_corner_50) : context.getResources().getDrawable(R.drawable.background_white_dark_stroke_round_corner));
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
        // notifyDataSetChanged rebinds all rows, because both the old and the new selected
        // positions must be redrawn.
        notifyDataSetChanged();
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public static class VH extends RecyclerView.ViewHolder{
        public VH(@NonNull View itemView) {
            super(itemView);
        }
    }
}
