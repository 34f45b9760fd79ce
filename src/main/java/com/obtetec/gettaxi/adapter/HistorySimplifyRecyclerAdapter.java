/*
 * Lists recent pickup addresses (History triples of address, driver message and memo) in a short
 * form: the address text, its memo, and, when an origin is given, the distance from it. The pick
 * screens read the tapped triple back through getItem.
 */
package com.obtetec.gettaxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.util.ArrayListRecyclerAdapter;
import com.obtetec.util.LocationUtil;
import com.obtetec.util.Triple;

import java.util.ArrayList;

/**
 * Uses the same item shape as the destination history list. In addition, each row may show its
 * distance from origin.
 */
public class HistorySimplifyRecyclerAdapter extends ArrayListRecyclerAdapter<Triple<Address, String, String>, HistorySimplifyRecyclerAdapter.VH> {
    public TaxiApp app;
    /**
     * Null when no origin is known; the distance text is then hidden.
     */
    public LatLng origin;

    /**
     * Passes a null origin, so rows from this constructor never show a distance.
     */
    public HistorySimplifyRecyclerAdapter(Context context, ArrayList<Triple<Address, String, String>> list, TaxiApp app) {
        this(context, list, null, app);
    }

    /**
     * origin is a public field and can be changed later. Rows only pick up a new value when they
     * are bound again.
     */
    public HistorySimplifyRecyclerAdapter(Context context, ArrayList<Triple<Address, String, String>> list, LatLng origin, TaxiApp app) {
        super(context, list);
        this.origin = origin;
        this.app = app;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(context).inflate(R.layout.item_history_simplify, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        Triple<Address, String, String> item = getItem(position);
        Address address = item.getFirst();
        // Prefers the localized display and falls back to getDisplay when it is empty;
        // getLocaleDisplay must not be null.
        holder.textAddress.setText(address.getLocaleDisplay().length() > 0 ? address.getLocaleDisplay() : address.getDisplay());
        String memo = item.getThird();
        holder.textMemo.setText(memo);
        holder.textMemo.setVisibility(memo != null && memo.length() > 0 ? View.VISIBLE : View.GONE);
        // The distance shows only when both ends are known. An address without a location hides
        // it, just as a missing origin does.
        if (origin != null && address.getLocation() != null) {
            // The formatting below treats the result as metres.
            double distance = LocationUtil.getDistance(origin, address.getLocation());
            // At 1000 or more the value is shown in km with one decimal; for example 1234.5
            // becomes "1.2" in place of "@km". Below that the value is cut to whole metres, so
            // 850.9 becomes "850" and 999.99 becomes "999". Locale.TAIWAN keeps the decimal
            // separator a dot whatever the device locale is.
            holder.textDistance.setText(distance >= 1000
                    ? app.getString(R.string.place_distance_km).replace("@km", String.format(java.util.Locale.TAIWAN, "%.1f", distance / 1000))
                    : app.getString(R.string.place_distance_m).replace("@m", String.valueOf((int) distance)));
            holder.textDistance.setVisibility(View.VISIBLE);
        } else {
            // Hiding the distance here also clears a distance left on a recycled row.
            holder.textDistance.setVisibility(View.GONE);
        }
    }

    public static class VH extends RecyclerView.ViewHolder {
        public TextView textAddress;
        public TextView textMemo;
        public TextView textDistance;

        public VH(@NonNull View itemView) {
            super(itemView);
            textAddress = itemView.findViewById(R.id.text_address);
            textMemo = itemView.findViewById(R.id.text_memo);
            textDistance = itemView.findViewById(R.id.text_distance);
        }
    }
}
