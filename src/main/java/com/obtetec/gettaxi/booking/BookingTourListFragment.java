/*
 * Shows a scrollable list of tour travel options passed in through fragment arguments and opens a
 * BookingTourDetailFragment for the one tapped. newInstance packs the list, a route number and the
 * booking settings into a Bundle, and onCreateView inflates the layout, binds the recycler view,
 * wires listeners and reads those arguments back in init. When route is positive, the matching
 * tour's details open straight away, before the list is shown. The adapter is built in onResume
 * rather than onCreateView, so it is rebuilt from tourTravelList each time the fragment resumes.
 */
package com.obtetec.gettaxi.booking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.adapter.BookingTourAdapter;
import com.obtetec.gettaxi.data.BookingSetting;
import com.obtetec.gettaxi.data.BookingTour;
import com.obtetec.util.ClickableRecyclerView;

import java.util.ArrayList;

public class BookingTourListFragment extends BaseFragment {

    public View root;
    public TaxiApp app;

    /**
     * Starts empty but is replaced by whatever the "tourTravelList" argument holds, which may be
     * null; initAdapter checks for that before building the adapter.
     */
    public ArrayList<BookingTour.TourTravel> tourTravelList = new ArrayList<>();
    public BookingTour.TourTravel selectTourTravel;
    /**
     * Serial number of a tour to open on start; zero or below means no preselection.
     */
    public int route;
    public BookingSetting bookingSetting;

    public ClickableRecyclerView recyclerViewTourList;
    public BookingTourAdapter bookingTourAdapter;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        initAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_booking_tour_list, container, false);
        findView();
        setListener();
        // init runs after findView and setListener because selectTourTravel can start a detail
        // fragment at once, while the adapter itself waits for onResume.
        init();
        return root;
    }


    private void findView() {
        recyclerViewTourList = root.findViewById(R.id.recycler_tour_list);
    }

    private void setListener() {
        recyclerViewTourList.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onClick(View view, int position, int flag) {
                // position indexes the adapter's current items, which are built from
                // tourTravelList.
                BookingTour.TourTravel tourTravel = bookingTourAdapter.getItem(position);
                Fragment fragment = new BookingTourDetailFragment();
                Bundle args = new Bundle();
                args.putSerializable("tourTravel", tourTravel);
                // Passes the same booking settings this fragment received on to the detail screen,
                // alongside the tapped tour.
                args.putSerializable("bookingSetting", bookingSetting);
                fragment.setArguments(args);
                startFragmentWithAnimation(fragment, "bookingTourDetailFragment", FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            }
        });

        recyclerViewTourList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener inside its own callback makes it run only once, on the
                // first layout pass.
                recyclerViewTourList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                recyclerViewTourList.getHeight();
            }
        });
    }

    private void init() {
        app = (TaxiApp) requireContext().getApplicationContext();

        Bundle args = getArguments();
        // The three keys read below are exactly the ones newInstance writes, so the fragment is
        // meant to be created through newInstance.
        tourTravelList  = (ArrayList<BookingTour.TourTravel>) args.getSerializable("tourTravelList");
        route = args.getInt("route");
        bookingSetting = (BookingSetting) args.getSerializable("bookingSetting");

        // Example: route 12 searches for the tour whose getSn() is 12 and, if one is found, opens
        // its details immediately.
        if (route > 0 && tourTravelList != null)
            selectTourTravel();
    }

    private void initAdapter() {
        if (tourTravelList != null) {
            bookingTourAdapter = new BookingTourAdapter(activity, tourTravelList);
            recyclerViewTourList.setAdapter(bookingTourAdapter);
            // Replaces the recycler view's layout params with full width and content height, using
            // LinearLayout params for its parent.
            recyclerViewTourList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public static BookingTourListFragment newInstance(ArrayList<BookingTour.TourTravel> tourTravelList, int route, BookingSetting bookingSetting) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("tourTravelList", tourTravelList);
        bundle.putSerializable("bookingSetting", bookingSetting);
        bundle.putInt("route", route);
        BookingTourListFragment fragment = new BookingTourListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public final void selectTourTravel() {
        // Linear search that stops at the first tour with a matching serial, so with duplicate
        // serials the earliest in the list wins; if none matches, selectTourTravel keeps its
        // previous value, null on first use, and nothing opens.
        for (BookingTour.TourTravel tourTravel : tourTravelList) {
            if (tourTravel.getSn() == route) {
                selectTourTravel = tourTravel;
                break;
            }
        }

        if (selectTourTravel != null) {
            Fragment fragment = new BookingTourDetailFragment();
            Bundle args = new Bundle();
            args.putSerializable("tourTravel", selectTourTravel);
            args.putSerializable("bookingSetting", bookingSetting);
            fragment.setArguments(args);
            startFragmentWithAnimation(fragment, "bookingTourDetailFragment", FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }
    }
}
