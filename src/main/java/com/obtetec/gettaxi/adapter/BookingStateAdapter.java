/*
 * Renders a list of booking records passed in at construction, filling each row's texts by
 * replacing placeholders such as `@order`, `@code` and `@mvpn` in string resources. The partner
 * transaction code appears only when present, shortened to its last four characters. Rows that
 * carry a pin take an early branch: they show the airport type label and return before the
 * car-number line, while other rows show the booking's own type string and the car number. When
 * the `appTypeNew` resource is "173`, both branches tint the type text teal.
 */
package com.obtetec.gettaxi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.BookingState;
import com.obtetec.util.ArrayListRecyclerAdapter;

import java.util.ArrayList;

public class BookingStateAdapter extends ArrayListRecyclerAdapter<BookingState,BookingStateAdapter.VH> {


    /**
     * The record list goes to the superclass, which serves rows through `getItem`. The activity
     * and the app are kept for string lookups.
     */
    public BookingStateAdapter(BaseActivity activity, TaxiApp app, ArrayList<BookingState> bookingRecords) {
        super(activity,bookingRecords);
        this.app=app;
        this.activity = activity;
    }

    public BaseActivity activity;
    public TaxiApp app;
    public class VH extends RecyclerView.ViewHolder
    {
        public TextView textOrder;
        public TextView textDate;
        public TextView textOrigin;
        public TextView textDestination;
        public TextView textType;
        public TextView textTransactionCode;
        public TextView textState;
        public TextView textCarNo;

        public VH(View itemView) {
            super(itemView);
            textOrder=(TextView) itemView.findViewById(R.id.text_order);
            textTransactionCode=(TextView) itemView.findViewById(R.id.text_transaction_code);
            textDate=(TextView) itemView.findViewById(R.id.text_date);
            textType=(TextView) itemView.findViewById(R.id.text_type);
            textState=(TextView) itemView.findViewById(R.id.text_state);
            textCarNo=(TextView) itemView.findViewById(R.id.text_car_no);
            textOrigin=itemView.findViewById(R.id.text_origin);
            textDestination=itemView.findViewById(R.id.text_destination);
        }
    }

    @Override
    public BookingStateAdapter.VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_booking_state, parent, false);
        return new BookingStateAdapter.VH(view);
    }

    @Override
    public void onBindViewHolder(BookingStateAdapter.VH holder, int position) {
        final BookingState bookingState=getItem(position);
        // The `@order` placeholder in the order label is replaced with the booking id.
        holder.textOrder.setText(context.getString(R.string.booking_detail_order).replace("@order",String.valueOf(bookingState.getBookingId())));
        // The code row is shown only for a non-null, non-empty code. Otherwise it is hidden and
        // its text cleared, so a recycled row never shows the previous booking's code.
        if(bookingState.getPartnerTransactionCode()!=null&&bookingState.getPartnerTransactionCode().length()>0)
        {
            holder.textTransactionCode.setVisibility(View.VISIBLE);
            // last four characters of the partner transaction code
            String transactionCode=bookingState.getPartnerTransactionCode().substring(Math.max(0,bookingState.getPartnerTransactionCode().length()-4),bookingState.getPartnerTransactionCode().length());
            // For example, the code "AB123456" yields "3456", which replaces `@code` in the
            // transaction label.
            holder.textTransactionCode.setText(context.getString(R.string.booking_detail_transaction).replace("@code",transactionCode));
        }
        else
        {
            holder.textTransactionCode.setVisibility(View.GONE);
            holder.textTransactionCode.setText("");
        }
        holder.textDate.setText(bookingState.getDate());
        holder.textOrigin.setText(bookingState.getOrigin().getDisplay());
        holder.textDestination.setText(bookingState.getDestination().getDisplay());

        // A non-empty pin marks the airport kind of booking. Its type label comes from the
        // `booking_airport_title_type` resource instead of `getTypeString`.
        if(bookingState.getPin()!=null&&bookingState.getPin().length()>0){
            holder.textState.setText(bookingState.getState());
            holder.textType.setText(app.getString(R.string.booking_airport_title_type));
            // The teal color is only ever set, never reset, so in builds where `appTypeNew` is
            // "173" every row ends up teal.
            if(context.getString(R.string.appTypeNew).equals("173")){
                holder.textType.setTextColor(context.getResources().getColor(R.color.teal));
            }
            // This return skips the car-number line, so pin rows only clear `textCarNo` in this
            // method.
            holder.textCarNo.setText("");
            return;
        }
        holder.textType.setText(bookingState.getTypeString());
        if(context.getString(R.string.appTypeNew).equals("173")){
            holder.textType.setTextColor(context.getResources().getColor(R.color.teal));
        }

        holder.textState.setText(bookingState.getState());
        // `@mvpn` is replaced with the booking's mvpn. When the mvpn is exactly the empty string,
        // the `empty` string resource is used instead.
        holder.textCarNo.setText(context.getString(R.string.booking_car_mvpn).replace("@mvpn",!"".equals(bookingState.getMvpn())?bookingState.getMvpn():app.getString(R.string.empty)));

    }
}
