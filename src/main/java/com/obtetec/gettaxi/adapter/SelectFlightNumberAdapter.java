/*
 * Lists FlightNumberInfo entries as item_flight_number rows, one flight per row. The adapter is
 * built with only a context, so rows appear once data is placed into the base
 * ArrayListRecyclerAdapter. onBindViewHolder then copies the flight number and the departure and
 * arrival times and airports straight into five TextViews that the ViewHolder finds once.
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
import com.obtetec.gettaxi.bean.FlightNumberInfo;
import com.obtetec.util.ArrayListRecyclerAdapter;

public class SelectFlightNumberAdapter extends ArrayListRecyclerAdapter<FlightNumberInfo, SelectFlightNumberAdapter.ViewHolder> {

    /**
     * Starts with no list argument, unlike the sibling adapters, so the caller supplies items
     * later through the base class.
     */
    public SelectFlightNumberAdapter(Context context) {
        super(context);
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_flight_number, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FlightNumberInfo flightNumberInfo = getItem(position);

        holder.textFlightNumber.setText(flightNumberInfo.getFlightNumber());
        holder.textDepartureTime.setText(flightNumberInfo.getDepartureTime());
        holder.textDepartureAirport.setText(flightNumberInfo.getDepartureAirport());
        holder.textArrivalTime.setText(flightNumberInfo.getArrivalTime());
        holder.textArrivalAirport.setText(flightNumberInfo.getArrivalAirport());
    }

    // ViewHolder
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each field maps one-to-one to a getter on FlightNumberInfo. Adding a column means adding
         * a view id here, a lookup in the constructor and a setText call in onBindViewHolder.
         */
        public TextView textFlightNumber, textDepartureTime, textDepartureAirport, textArrivalTime, textArrivalAirport;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            textFlightNumber = itemView.findViewById(R.id.text_flightNumber);
            textDepartureTime = itemView.findViewById(R.id.text_departure_time);
            textDepartureAirport = itemView.findViewById(R.id.text_departure_airport);
            textArrivalTime = itemView.findViewById(R.id.text_arrival_time);
            textArrivalAirport = itemView.findViewById(R.id.text_arrival_airport);
        }
    }
}
