/*
 * Lists BookingTour.OnAddress entries as plain text rows that show only each entry's name. It
 * reuses the item_signing_amount_limit row layout, so the name is written into that layout's
 * text_signing_amount_limit view.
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
import com.obtetec.gettaxi.data.BookingTour;
import com.obtetec.util.ArrayListRecyclerAdapter;

import java.util.ArrayList;

public class BookingTourReserveOnAddressAdapter extends ArrayListRecyclerAdapter<BookingTour.OnAddress, BookingTourReserveOnAddressAdapter.VH> {
    public BookingTourReserveOnAddressAdapter(Context context, ArrayList<BookingTour.OnAddress> arrayList) {
        super(context, arrayList);
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed with attachToRoot false, so the row keeps its own layout parameters
        // and RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_signing_amount_limit, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        BookingTour.OnAddress onAddress = getItem(position);
        // Only the name is bound; other fields of the entry are not shown.
        holder.textOnAddress.setText(onAddress.getName());
    }

    public class VH extends RecyclerView.ViewHolder {
        public TextView textOnAddress;
        public VH(@NonNull View itemView) {
            super(itemView);

            textOnAddress =itemView.findViewById(R.id.text_signing_amount_limit);
        }
    }
}
