/*
 * Lists recent destinations (History triples of address, driver message and memo), most used
 * first, with the address text and its memo. The destination picker reads the tapped triple back
 * through getItem.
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
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.util.ArrayListRecyclerAdapter;
import com.obtetec.util.Triple;

import java.util.ArrayList;

/**
 * Items are Triple(address, driver message, memo). Only the first and third are shown here; the
 * driver message is just carried along for whoever reads the tapped item.
 */
public class HistoryAddressRecyclerAdapter extends ArrayListRecyclerAdapter<Triple<Address, String, String>, HistoryAddressRecyclerAdapter.VH> {
    public TaxiApp app;

    public HistoryAddressRecyclerAdapter(Context context, ArrayList<Triple<Address, String, String>> list, TaxiApp app) {
        super(context, list);
        this.app = app;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the context kept by the base class rather than the parent's.
        return new VH(LayoutInflater.from(context).inflate(R.layout.item_history_destination, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        Triple<Address, String, String> item = getItem(position);
        Address address = item.getFirst();
        // getLocaleDisplay must not return null, since length() is called on it directly. An empty
        // localized text falls back to getDisplay, so "" shows the plain display text instead.
        holder.textAddress.setText(address.getLocaleDisplay().length() > 0 ? address.getLocaleDisplay() : address.getDisplay());
        String memo = item.getThird();
        holder.textMemo.setText(memo);
        // A null or empty memo hides the row with GONE, so it takes no space. Text and visibility
        // are both set on every bind, so a recycled row never shows an old memo.
        holder.textMemo.setVisibility(memo != null && memo.length() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Looks up the TextViews once, when the holder is created, so binding does not search the view
     * tree each time.
     */
    public static class VH extends RecyclerView.ViewHolder {
        public TextView textAddress;
        public TextView textMemo;

        public VH(@NonNull View itemView) {
            super(itemView);
            textAddress = itemView.findViewById(R.id.text_address);
            textMemo = itemView.findViewById(R.id.text_memo);
        }
    }
}
