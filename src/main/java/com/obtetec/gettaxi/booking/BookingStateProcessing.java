/*
 * Lists the bookings still in progress, the first list of the GetBookingOrder result, and opens
 * the detail of a tapped one like BookingStateHistory does, marked as processing. The list is
 * fetched again on every resume and by BookingStateList's refresh button. A "bookingId" argument
 * opens that booking's detail once, as soon as it shows up in the list.
 */
package com.obtetec.gettaxi.booking;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.adapter.BookingStateAdapter;
import com.obtetec.gettaxi.asynctask.GetBookingOrder;
import com.obtetec.gettaxi.asynctask.GetBookingOrderDetail;
import com.obtetec.gettaxi.data.BookingOrderDetail;
import com.obtetec.gettaxi.data.BookingState;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.JDialog;

import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * onResume clears the adapter and fetches the bookings, and getBookingStateHandler fills the list.
 * A row tap, or a match with the bookingId argument, sets bookingState and fetches its detail.
 * getBookingOrderDetailHandler then picks the detail screen to open.
 */
public class BookingStateProcessing extends BaseFragment {

    public View root;
    public ClickableRecyclerView clickableRecyclerView;
    public TextView textEmpty;
    public GetBookingOrder getBookingOrder;
    public BookingStateAdapter bookingProcessingAdapter;
    /**
     * Shared with bookingProcessingAdapter. The handler calls adapter.add, then reads the size of
     * this list, and clicks index it, so this code relies on the adapter working on this same
     * list.
     */
    public ArrayList<BookingState> bookingStates = new ArrayList<>();
    /**
     * The booking whose detail is being fetched. It must be set before getBookingOrderDetail runs,
     * because both the request and the result handler read it.
     */
    public BookingState bookingState;
    // 指定開啟的預約單,開過一次後歸 0
    public int bookingId;

    /**
     * The adapter is cleared before refetching, so returning to this screen does not append a
     * second copy of every booking.
     */
    @Override
    public void onResume() {
        super.onResume();
        bookingProcessingAdapter.clear();
        getBookingState();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_booking_state_processing, container, false);
        clickableRecyclerView = root.findViewById(R.id.recyclerView);
        textEmpty = root.findViewById(R.id.text_empty);
        clickableRecyclerView.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onClick(View view, int i, int itemViewType) {
                bookingState = bookingStates.get(i);
                getBookingOrderDetail();
            }
        });
        if (getArguments() != null) {
            // getInt gives 0 when the key is absent, and 0 turns off the automatic opening in the
            // list handler.
            bookingId = getArguments().getInt("bookingId");
        }
        bookingProcessingAdapter = new BookingStateAdapter(activity, app, bookingStates);
        clickableRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        clickableRecyclerView.setAdapter(bookingProcessingAdapter);
        return root;
    }

    public void getBookingState() {
        // The adapter exists only after onCreateView, so a refresh that comes earlier, or one
        // without an activity, does nothing.
        if (activity == null || bookingProcessingAdapter == null) return;
        // A request still running is cancelled, so its late result cannot add the same bookings on
        // top of the new request's list.
        if (getBookingOrder != null && getBookingOrder.getStatus() == AsyncTask.Status.RUNNING) {
            getBookingOrder.cancel(true);
        }
        getBookingOrder = new GetBookingOrder(app, getBookingStateHandler);
        getBookingOrder.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getBookingOrder.new Request(app.getString(R.string.appTypeNew), app.getPhone()));
    }

    public OnTaskCompleted<ArrayList<ArrayList<BookingState>>> getBookingStateHandler = new OnTaskCompleted<ArrayList<ArrayList<BookingState>>>() {
        @Override
        public void onTaskCompleted(ArrayList<ArrayList<BookingState>> result) {
            // The reply can arrive after the fragment has been removed, when the views and
            // startFragment can no longer be used.
            if (!isAdded()) return;
            // 進行中的預約在第一個清單
            if (result != null && result.size() > 0) {
                // Only the first list of the result is shown; any further lists in the reply are
                // ignored here.
                for (BookingState state : result.get(0)) {
                    bookingProcessingAdapter.add(state);
                }
            }
            // The empty text also shows when the reply is null, since nothing was added.
            textEmpty.setVisibility(bookingStates.size() == 0 ? View.VISIBLE : View.GONE);
            if (bookingId > 0) {
                for (BookingState state : bookingStates) {
                    // Ids are compared as strings, so bookingId 123 matches a booking whose id
                    // prints as "123". bookingId is reset to 0 before the detail fetch, so later
                    // refreshes do not open it again.
                    if (String.valueOf(bookingId).equals(String.valueOf(state.getBookingId()))) {
                        bookingId = 0;
                        bookingState = state;
                        getBookingOrderDetail();
                        break;
                    }
                }
            }
        }
    };

    public OnTaskCompleted<BookingOrderDetail> getBookingOrderDetailHandler = new OnTaskCompleted<BookingOrderDetail>() {
        @Override
        public void onTaskCompleted(BookingOrderDetail result) {
            // Loading is dismissed on every reply. A null reply, or one without a text list, opens
            // nothing.
            JDialog.cancelLoading();
            if (result != null && result.getTextArrayList() != null) {
                Fragment baseFragment;
                Bundle bundle = new Bundle();
                bundle.putSerializable("bookingState", bookingState);
                // A non-empty pin picks BookingAirportFragment, which gets only bookingState.
                // Every other booking opens BookingDetail with the fetched detail and isProcessing
                // set to true.
                if (result.getOrderData().getPin() != null && result.getOrderData().getPin().length() > 0) {
                    baseFragment = new BookingAirportFragment();
                } else {
                    baseFragment = new BookingDetail();
                    bundle.putSerializable("bookingOrderDetail", result);
                    bundle.putBoolean("isProcessing", true);
                }
                baseFragment.setArguments(bundle);
                startFragment(baseFragment, baseFragment instanceof BookingDetail ? "bookingDetail" : "bookingAirportFragment");
            }
        }
    };

    public void getBookingOrderDetail() {
        // The loading dialog stays up until getBookingOrderDetailHandler dismisses it.
        JDialog.showLoading(activity, app.getString(R.string.waiting));
        GetBookingOrderDetail getBookingOrderDetail = new GetBookingOrderDetail(app, getBookingOrderDetailHandler);
        // The booking type and the id as a string come from bookingState, which a null value would
        // break.
        getBookingOrderDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                getBookingOrderDetail.new Request(bookingState.getType(), String.valueOf(bookingState.getBookingId())));
    }
}
