/*
 * Keeps references to the booking screen's widgets in public fields and fills them all from one
 * inflated root view in findView, so code working with the form can read and change its trip,
 * passenger, baggage, payment and contact controls directly. root must be assigned before findView
 * runs, and every other field stays null until findView has run.
 */
package com.obtetec.gettaxi.booking;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.view.MtaxiButton;

/**
 * Holds only view references; no listeners or data are attached in this class.
 */
public class BookingFragment extends BaseFragment {

    /**
     * Inflated layout that every lookup in findView searches. If it is still null when findView
     * runs, the first lookup throws NullPointerException.
     */
    public View root;
    /**
     * Declared as plain View, so any view type found under these ids is accepted.
     */
    public View viewContact, viewDate;

    public TextView textTitlePassenger, textDeliveryNote, textDestInfo, textOriginInfo, textAirportNote, textContact;
    public TextView textPassengerNum, textBaggageNum, textBaggageDesc;
    public TextView textDiscountTitle, textDiscountBalance, textDiscountPendingBalance, textCouponBalance;
    public TextView textSigning, textChangPaymethod, textDate;

    /**
     * Typed input such as origin, destination, hours, flight and the driver message is read from
     * these references.
     */
    public EditText editDrvMessage, editHours,editOrigin,editDestination;
    public EditText editFlight;

    /**
     * Both lists share the RecyclerView type. listB320Origin is bound to the list_origin id.
     */
    public RecyclerView listDestination,listB320Origin;
    /**
     * MtaxiButton fields are assigned without an explicit cast. Because findViewById is generic, a
     * layout view of another type under one of these ids throws ClassCastException at the
     * assignment.
     */
    public MtaxiButton btnPassengerMinus, btnPassengerPlus, btnBaggageMinus, btnBaggagePlus;
    public MtaxiButton btnCheckState, btnComplete,btnDriverMsg,btnDestAddPoint;
    public MtaxiButton btnDestAddInfo, btnOriginAddInfo, btnPayMethod,btnCarType;
    public MtaxiButton btnSettingContact;

    /**
     * Container layouts are kept apart from the widgets inside them, so a whole section can be
     * handled as one view.
     */
    public LinearLayout pointLayout, passengerLayout,layoutDateType;
    public LinearLayout originReceiverInfoLayout, destReceiverInfoLayout;
    public LinearLayout layoutDrvMessage,layoutBaggage,layoutDiscount, layoutDiscountPending,layoutPay;
    public LinearLayout layoutPaymethod,layoutFlight, hoursLayout,otherFeeLayout;
    /**
     * btnSigning is declared as LinearLayout, so the btn_signing view in the layout must be a
     * LinearLayout or a subclass of it.
     */
    public LinearLayout btnSigning,viewSigning,layoutB330, checkBoxLayout;
    public ConstraintLayout layoutCarType;
    public RecyclerView listDateType;
    public NestedScrollView nestedScrollView;
    public AppCompatCheckBox checkBoxB330;

    // Looks up the booking screen's views from the root view.
    private void findView() {
        // Each lookup returns null when its id is not in root's hierarchy. That leaves the field
        // null without any error, so code touching a field should expect null if its view is
        // absent.
        viewDate = root.findViewById(R.id.view_date);
        textDate = root.findViewById(R.id.text_date);
        editOrigin = root.findViewById(R.id.edit_origin);
        editDestination = root.findViewById(R.id.edit_destination);
        listDestination = root.findViewById(R.id.list_destination);
        listB320Origin = root.findViewById(R.id.list_origin);
        layoutDateType = root.findViewById(R.id.layout_date_type);
        listDateType = root.findViewById(R.id.list_date_type);
        btnDriverMsg = root.findViewById(R.id.btn_driver_message);
        textPassengerNum = root.findViewById(R.id.text_passenger_number);
        textBaggageNum = root.findViewById(R.id.text_baggage_number);
        btnDestAddPoint = root.findViewById(R.id.btn_dest_add_point);

        // The plus and minus buttons for passengers and baggage are bound next to the number texts
        // above, which show the counts they change.
        btnPassengerMinus = root.findViewById(R.id.btn_passenger_minus);
        btnPassengerPlus = root.findViewById(R.id.btn_passenger_plus);
        btnBaggagePlus = root.findViewById(R.id.btn_baggage_plus);
        btnBaggageMinus = root.findViewById(R.id.btn_baggage_minus);
        viewContact = root.findViewById(R.id.view_contact);
        textContact = root.findViewById(R.id.text_contact);
        btnCheckState = root.findViewById(R.id.btn_checkState);
        btnComplete = root.findViewById(R.id.btn_complete);
        pointLayout = root.findViewById(R.id.point_layout);
        hoursLayout = root.findViewById(R.id.layout_hours);
        editHours = root.findViewById(R.id.edit_hours);
        textTitlePassenger = root.findViewById(R.id.text_title_passenger);
        textDeliveryNote = root.findViewById(R.id.text_delivery_note);
        passengerLayout = root.findViewById(R.id.passenger_layout);
        textBaggageDesc = root.findViewById(R.id.text_baggage_desc);
        btnDestAddInfo = root.findViewById(R.id.btn_dest_add_info);
        textDestInfo = root.findViewById(R.id.text_dest_info);
        originReceiverInfoLayout = root.findViewById(R.id.origin_receiver_info_layout);
        destReceiverInfoLayout = root.findViewById(R.id.dest_receiver_info_layout);
        btnOriginAddInfo = root.findViewById(R.id.btn_origin_add_info);
        textOriginInfo = root.findViewById(R.id.text_origin_info);
        btnPayMethod = root.findViewById(R.id.btn_paymethod);
        layoutDiscount = root.findViewById(R.id.layout_discount);
        layoutDiscountPending = root.findViewById(R.id.layout_discount_pending);
        textDiscountTitle = root.findViewById(R.id.text_discount_title);
        textDiscountBalance = root.findViewById(R.id.text_discount_balance);
        layoutDiscountPending = root.findViewById(R.id.layout_discount_pending);
        textDiscountPendingBalance = root.findViewById(R.id.text_discount_pending_balance);
        viewSigning = root.findViewById(R.id.view_signing);
        textSigning = root.findViewById(R.id.text_signing);
        btnSigning = root.findViewById(R.id.btn_signing);
        textCouponBalance = root.findViewById(R.id.text_coupon_balance);
        layoutPaymethod = root.findViewById(R.id.layout_paymethod);
        layoutPay = root.findViewById(R.id.layout_pay);
        layoutBaggage = root.findViewById(R.id.layout_baggage);
        textAirportNote = root.findViewById(R.id.text_airport_note);

        // The flight layout and its edit field are separate references, so the section's container
        // and the typed flight text can each be reached on their own.
        layoutFlight = root.findViewById(R.id.layout_flight);
        editFlight = root.findViewById(R.id.edit_flight);
        textChangPaymethod = root.findViewById(R.id.text_change_paymethod);
        layoutDrvMessage = root.findViewById(R.id.layout_drv_message);

        nestedScrollView = root.findViewById(R.id.nested_scroll_view);
        btnSettingContact = root.findViewById(R.id.btn_setting_contact);
        editDrvMessage = root.findViewById(R.id.edit_drv_message);

        layoutCarType = root.findViewById(R.id.layout_car_type);
        btnCarType = root.findViewById(R.id.btn_car_type);
        btnDestAddPoint = root.findViewById(R.id.btn_dest_add_point);
        layoutB330 = root.findViewById(R.id.layout_b330);
        // The checkbox and its surrounding layout are separate fields, so the layout can be
        // handled as a view while the checkbox's checked state is read directly.
        checkBoxB330 = root.findViewById(R.id.checkbox_b330);

        // These are the last lookups. A new widget needs a public field above, a findViewById line
        // here and a matching id in the layout; until all three exist, its field stays null.
        checkBoxLayout = root.findViewById(R.id.check_box_layout);
        otherFeeLayout = root.findViewById(R.id.other_fee_layout);
    }

}
