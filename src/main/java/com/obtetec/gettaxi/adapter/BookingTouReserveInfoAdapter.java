/*
 * Lists the car types for a tour booking. Each row shows a name, a description and a reserve
 * button priced at the car's price plus every fee in `otherFeeList`; a discounted car shows both
 * prices with a strikethrough span. Pressing reserve runs two checks: first the package limit for
 * the passenger count, then the hosting `BookingTourReserve`'s own validation. It then shows a
 * loading dialog and runs `DoBookingTour` with values read from that host form. Its result opens
 * either a success dialog leading to `BookingStateList` or an error dialog. The fee list and the
 * pay method are set from outside and read each time a price or a request is built.
 */
package com.obtetec.gettaxi.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.asynctask.DoBookingTour;
import com.obtetec.gettaxi.booking.BookingStateList;
import com.obtetec.gettaxi.booking.BookingTourReserve;
import com.obtetec.gettaxi.data.BookingCarType;
import com.obtetec.gettaxi.data.BookingContact;
import com.obtetec.gettaxi.data.BookingOtherFee;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ArrayListRecyclerAdapter;
import com.obtetec.util.JDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BookingTouReserveInfoAdapter extends ArrayListRecyclerAdapter<BookingCarType, BookingTouReserveInfoAdapter.VH> {
    public String tourSn;
    public BaseActivity activity;
    public TaxiApp app;
    /**
     * Stays null until `setOtherFeeList` is called, and until then totals are the bare car price.
     * Replacing it does not rebind the rows, so button labels change only on the next bind, but a
     * click always totals with the current list.
     */
    public ArrayList<BookingOtherFee> otherFeeList;
    /**
     * Holds the button of whichever row was bound most recently, not a fixed position.
     * `clickReserve` presses this button.
     */
    public MtaxiButton btnReserve;
    public BookingTourReserve bookingTourReserve;
    /**
     * Read when the reserve request is built, so a change before the click takes effect without
     * rebinding.
     */
    public PayMethod selectedPaymethod;
    public boolean payMethodEnable;
    public boolean isPartner;

    /**
     * The context must be a `BaseActivity`, because it is cast here and used to host dialogs.
     */
    public BookingTouReserveInfoAdapter(TaxiApp app,Context context, BookingTourReserve bookingTourReserve, String tourSn,ArrayList<BookingCarType> bookingCarTypes,boolean payMethodEnable,boolean isPartner){
        super(context,bookingCarTypes);
        activity=(BaseActivity)context;
        this.tourSn=tourSn;
        this.app=app;
        this.bookingTourReserve=bookingTourReserve;
        this.payMethodEnable=payMethodEnable;
        this.isPartner=isPartner;
    }

    /**
     * Holds one row's views: the car name, its description and its reserve button.
     */
    public class VH extends RecyclerView.ViewHolder{
        public TextView textName;
        public TextView textContent;
        public MtaxiButton btnReserve;

        public VH(View itemView) {
            super(itemView);
            textName=itemView.findViewById(R.id.text_name);
            textContent=itemView.findViewById(R.id.text_content);
            btnReserve=itemView.findViewById(R.id.btn_reserve);
        }
    }
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_booking_tour_reserve_info, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        final BookingCarType bookingCarType=getItem(position);
        holder.textName.setText(bookingCarType.getName());
        holder.textContent.setText(bookingCarType.getContent());
        // The two prices are compared as strings. When they match, only the total with fees is
        // shown; otherwise the original total and the current total both go into one label.
        if(bookingCarType.getOriginalPrice().equals(bookingCarType.getPrice())) {
            holder.btnReserve.setText(context.getString(R.string.booking_tour_reserve_book).replace("@price", String.valueOf(getTotalPrice(false, bookingCarType))));
        }
        else {
            SpannableString spannableString = new SpannableString(context.getString(R.string.booking_tour_reserve_book_origin_price).replace("@originPrice", String.valueOf(getTotalPrice(true, bookingCarType))).replace("@price", String.valueOf(getTotalPrice(false, bookingCarType))));
            // Strikes through the first `originTotal.length() + 1` characters of the formatted label.
            // For example, with an original total of 1500 the span covers characters 0 to 4.
            spannableString.setSpan(new StrikethroughSpan(), 0, String.valueOf(getTotalPrice(true, bookingCarType)).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.btnReserve.setText(spannableString);
        }
        // Overwritten on every bind, so after scrolling it points at the last row bound.
        btnReserve=holder.btnReserve;
        holder.btnReserve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The limit check shows its own dialog, so the click just stops here when it
                // fails.
                if (checkCarTypeLimit(bookingCarType)) {
                    return;
                }
                if (!bookingTourReserve.checkBookingValid()) {
                    return;
                }
                // The profile name is the fallback booker name, used only when the form has no
                // contact.
                String name = "";
                if (app.getMemberProfile().getName().length() > 0) {
                    name = app.getMemberProfile().getName();
                }
                final StringBuilder sbName = new StringBuilder(name);
                // The loading dialog opened here is dismissed first thing in the completion
                // callback, before either outcome dialog.
                JDialog.showLoading(activity,app.getString(R.string.waiting));
                OnTaskCompleted onTaskCompleted=new OnTaskCompleted<DoBookingTour.BookingResult>() {
                    @Override
                    public void onTaskCompleted(final DoBookingTour.BookingResult result) {
                        JDialog.cancelLoading();
                        if(result!=null&&result.isOk())
                        {
                            // The title is fixed. The message and the button label come from the
                            // server alert when its message is non-empty, and otherwise from the
                            // default success strings.
                            JDialog.showDialog(context, context.getString(R.string.booking_order_info), result.getAlert()!=null&& result.getAlert().getMessage().length()>0? result.getAlert().getMessage() : context.getString(R.string.booking_note_success),-1,new Object[]{result.getAlert()!=null&&result.getAlert().getMessage().length()>0?result.getAlert().getButtonText():context.getString(R.string.booking_note_check), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    dialogInterface.dismiss();
                                    // A missing alert and the actions "CheckOrder" and "" all open
                                    // `BookingStateList` for the new booking id. Any other action
                                    // only dismisses the dialog.
                                    if(result.getAlert()==null||result.getAlert().getAction().equals("CheckOrder")){
                                        BookingStateList bookingStateList=new BookingStateList();
                                        Bundle bundle=new Bundle();
                                        bundle.putInt("bookingId",result.getId());
                                        bookingStateList.setArguments(bundle);
                                        bookingTourReserve.startFragment(bookingStateList,"bookingState");
                                        bookingStateList.setCallBackData(new BookingStateList.CallBackData() {
                                            @Override
                                            public void callBackData(boolean finish) {
                                                bookingTourReserve.finish();
                                                bookingTourReserve.finish();
                                            }
                                        });
                                    }else if(result.getAlert().getAction().length()==0){
                                        BookingStateList bookingStateList=new BookingStateList();
                                        Bundle bundle=new Bundle();
                                        bundle.putInt("bookingId",result.getId());
                                        bookingStateList.setArguments(bundle);
                                        bookingTourReserve.startFragment(bookingStateList,"bookingState");
                                        bookingStateList.setCallBackData(new BookingStateList.CallBackData() {
                                            @Override
                                            public void callBackData(boolean finish) {
                                                bookingTourReserve.finish();
                                                bookingTourReserve.finish();
                                            }
                                        });
                                    }
                                }} });
                        }
                        else {
                            // Shows the booking error message kept in the member profile when it
                            // is non-null, and otherwise a generic error string.
                            String errMsg=app.getMemberProfile().getBookingErrMsg()!=null?app.getMemberProfile().getBookingErrMsg():context.getString(R.string.booking_note_error);
                            JDialog.showDialog(context, context.getString(R.string.note), errMsg, -1, new Object[]{context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }});
                        }
                    }
                };
                DoBookingTour task = new DoBookingTour(app, onTaskCompleted);
                // The default booking time is one minute from now, formatted as yyyy/MM/dd HH:mm.
                // For example, 2:30 PM becomes ".../14:31".
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MINUTE,1);
                String bookingTime = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(calendar.getTime());
                // The form's date replaces the default unless it still holds the "select time"
                // prompt text.
                if(!bookingTourReserve.getDate().equals(context.getString(R.string.booking_delivery_select_time))){
                    bookingTime=bookingTourReserve.getDate();
                }
                // Removes the `booking_title` text from the date string so only the time value is
                // sent.
                if(bookingTime.contains(context.getString(R.string.booking_title))){
                    bookingTime=bookingTime.replace(context.getString(R.string.booking_title),"");
                }

                BookingContact bookingContact=bookingTourReserve.getContact();
                // Each click creates its own single-thread executor for the task.
                ExecutorService executor = Executors.newSingleThreadExecutor();

                // The request uses the contact's name and phone when a contact was chosen;
                // otherwise it uses the profile name and an empty phone. The price is computed
                // exactly as on the button, so the request matches the label the user saw.
                task.executeOnExecutor(executor,
                        task.new Request(tourSn, bookingContact == null ? sbName.toString() : bookingContact.getName(), bookingTime,
                                bookingTourReserve.getAddress(),
                                getTotalPrice(false, bookingCarType), "", bookingTourReserve.getPassengerNum(),
                                bookingTourReserve.getPackageNum(),bookingCarType.getId(), bookingTourReserve.getOtherFee(),
                                app.getString(R.string.appTypeNew),bookingTourReserve.getOnAddressSn(),bookingTourReserve.getInTime(), bookingContact != null ? bookingContact.getPhone() : "",selectedPaymethod,payMethodEnable, isPartner));
                executor.shutdown();
            }
        });
    }
    // base (or original) price plus every additional fee
    public final int getTotalPrice(boolean isOriginPrice, BookingCarType bookingCarType){
        // Parses the car's price string with `Integer.valueOf`, so a non-numeric price throws
        // `NumberFormatException`. Null fee entries are skipped. For example, a price of "1500"
        // with fees of 200 and 100 gives 1800.
        int totalPrice=Integer.valueOf(isOriginPrice?bookingCarType.getOriginalPrice():bookingCarType.getPrice());
        if(otherFeeList!=null&&otherFeeList.size()>0){
            for(BookingOtherFee bookingOtherFee:otherFeeList){
                if(bookingOtherFee!=null){
                    totalPrice+=bookingOtherFee.getPrice();
                }
            }
        }
        return totalPrice;
    }
    /**
     * Stored for the next reserve click; no row is rebound.
     */
    public void setSelectedPaymethod(PayMethod paymethod){
        selectedPaymethod=paymethod;
    }

    // shows a dialog and returns true when the package count exceeds the car type's limit
    public final boolean checkCarTypeLimit(BookingCarType bookingCarType) {
        // The car type's map is keyed by passenger count, and its value is the allowed number of
        // packages. The map must hold an entry for the current passenger count, because the value
        // is unboxed into an `int`.
        int passengerNum = bookingTourReserve.getPassengerNum();
        int maxPackage = bookingCarType.getHashMap().get(passengerNum);
        // Only strictly more packages than allowed fails the check. For example, 3 packages
        // against a limit of 2 shows the dialog and returns true, while 2 packages returns false.
        if (bookingTourReserve.getPackageNum() > maxPackage) {
            JDialog.showDialog(activity, context.getString(R.string.note), context.getString(R.string.booking_tour_reserve_package_limit).replace("@carType", bookingCarType.getName())
                    .replace("@passengerNum", String.valueOf(passengerNum))
                    .replace("@maxPackage", String.valueOf(maxPackage)), -1, new Object[]{context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }});
            return true;
        }
        return false;
    }
    /**
     * Presses the most recently bound row's reserve button, which runs the full click path. It can
     * only be called after at least one row has been bound, since `btnReserve` is null before
     * that.
     */
    public void clickReserve(){
        btnReserve.performClick();
    }
    /**
     * Sets the fee list that the button totals and the reserve request add to the car price.
     */
    public void setOtherFeeList(ArrayList<BookingOtherFee> otherFeeList){
        this.otherFeeList=otherFeeList;
    }
}
