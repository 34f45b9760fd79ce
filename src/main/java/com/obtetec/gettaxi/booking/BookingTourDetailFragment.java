/*
 * Shows one chartered tour ("tourTravel" argument): its pictures, name, hours, price and
 * description sections. Reserve opens BookingTourReserve with the tour's order information, its
 * serial and the tab's BookingSetting (the "bookingSetting" argument, or the booking screen's
 * current tab when the tour was opened straight from a link).
 */
package com.obtetec.gettaxi.booking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.adapter.BookingTourDescContentAdapter;
import com.obtetec.gettaxi.adapter.BookingTourImageAdapter;
import com.obtetec.gettaxi.data.BookingSetting;
import com.obtetec.gettaxi.data.BookingTour;
import com.obtetec.gettaxi.view.MtaxiButton;

import java.util.ArrayList;

/**
 * Views are looked up in onCreateView, then setListener attaches the clicks and only after that
 * init reads the arguments, so the Reserve click reads whatever tourTravel and bookingSetting init
 * left behind.
 */
public class BookingTourDetailFragment extends BaseFragment {

    public MtaxiButton btnBack;
    public MtaxiButton btnReserve;
    public TextView textTitle;
    public TextView textTourHour;
    public TextView textPrice;
    public RecyclerView recyclerImage;
    public RecyclerView recyclerDescContent;

    /**
     * Filled only by init from the "tourTravel" argument; when it is null the screen closes before
     * any view is filled.
     */
    public BookingTour.TourTravel tourTravel;
    /**
     * Stays null when neither the argument nor the activity's current tab supplies one, which
     * keeps Reserve disabled.
     */
    public BookingSetting bookingSetting;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_booking_tour_detail, container, false);
        btnBack = root.findViewById(R.id.btn_back);
        btnReserve = root.findViewById(R.id.btn_reserve);
        textTitle = root.findViewById(R.id.text_title);
        textTourHour = root.findViewById(R.id.text_tour_hour);
        textPrice = root.findViewById(R.id.text_price);
        recyclerImage = root.findViewById(R.id.recycler_image);
        recyclerDescContent = root.findViewById(R.id.recycler_desc_content);
        setListener();
        init();
        return super.onCreateView(root);
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnReserve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reserve is already disabled in this case by init; the check also covers a click
                // that arrives anyway.
                if (bookingSetting == null) return;
                BookingTourReserve fragment = new BookingTourReserve();
                Bundle bundle = new Bundle();
                bundle.putSerializable("tourOrderInformation", tourTravel.getTourOrderInformation());
                bundle.putSerializable("bookingSetting", bookingSetting);
                // The serial travels as a string, so for example a serial of 123 is passed as
                // "123".
                bundle.putString("tourSn", String.valueOf(tourTravel.getSn()));
                fragment.setArguments(bundle);
                startFragment(fragment, "bookingTourReserve");
            }
        });
    }

    private void init() {
        Bundle args = getArguments();
        // getArguments is dereferenced at once, so the fragment must be given its arguments before
        // its view is created.
        tourTravel = (BookingTour.TourTravel) args.getSerializable("tourTravel");
        bookingSetting = (BookingSetting) args.getSerializable("bookingSetting");
        // The fallback only works inside BookingMainActivity; in any other activity a missing
        // argument leaves bookingSetting null.
        if (bookingSetting == null && activity instanceof BookingMainActivity) {
            BookingMainActivity main = (BookingMainActivity) activity;
            int index = main.getTabIndex();
            // The range check keeps a bad tab index from throwing; for example, with 3 settings an
            // index of 3 or -1 leaves bookingSetting null.
            if (index >= 0 && index < main.bookingSettings.size()) {
                bookingSetting = main.bookingSettings.get(index);
            }
        }
        // This runs after the bookingSetting fallback, so an early return here leaves every view
        // unfilled.
        if (tourTravel == null) {
            finish();
            return;
        }
        textTitle.setText(tourTravel.getName());
        // The hour count is joined with the localized unit, so 4 hours shows as "4" followed by
        // the hour string.
        textTourHour.setText(tourTravel.getTourHour() + app.getString(R.string.hour));
        textPrice.setText(tourTravel.getPrice());
        // Missing lists become empty ones, so each adapter gets a list and simply shows no rows.
        ArrayList<String> images = tourTravel.getImageList() != null ? tourTravel.getImageList() : new ArrayList<>();
        recyclerImage.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerImage.setAdapter(new BookingTourImageAdapter(app, activity, images));
        ArrayList<BookingTour.DescContent> descContents = tourTravel.getDescContentList() != null ? tourTravel.getDescContentList() : new ArrayList<>();
        recyclerDescContent.setLayoutManager(new LinearLayoutManager(activity));
        recyclerDescContent.setAdapter(new BookingTourDescContentAdapter(activity, descContents));
        // Both are needed because the Reserve click passes the setting and the tour's order
        // information to BookingTourReserve.
        btnReserve.setEnabled(bookingSetting != null && tourTravel.getTourOrderInformation() != null);
    }
}
