/*
 * Lists the user's past bookings and opens a detail screen for a tapped one. Each onResume clears
 * the adapter and fetches again through GetBookingOrder, whose handler appends the bookings from
 * the second inner list of the result. A tap stores the booking in bookingState and starts
 * GetBookingOrderDetail under a loading dialog. That handler opens BookingAirportFragment when the
 * order has a pin, and BookingDetail otherwise. A tap reads bookingStates at the tapped position.
 */
package com.obtetec.gettaxi.booking;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public class BookingStateHistory extends BaseFragment
{
    public GetBookingOrder getBookingOrder;
    public View root;
    public ClickableRecyclerView clickableRecyclerView;
    public BookingStateAdapter bookingHistoryAdapter;
    public ArrayList<BookingState> bookingStates = new ArrayList<>();
    public BookingState bookingState;
    /**
     * While this stays false, as it starts, views are looked up and the adapter is rebuilt on
     * every onCreateView.
     */
    public boolean isViewShown = false;

    @Override
    public void onResume() {
        super.onResume();
        // The adapter comes from onCreateView, which runs before onResume. Clearing first matters
        // because the result handler only appends, so a refetch would otherwise duplicate rows.
        bookingHistoryAdapter.clear();
        getBookingState();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        root = inflater.inflate(R.layout.fragment_booking_state, container, false);
        if(!isViewShown)
        {
            findView();
            setListener();
            init();
        }
        return root;
    }

    private void findView()
    {
        clickableRecyclerView = root.findViewById(R.id.recyclerView);
    }

    private void setListener()
    {
        clickableRecyclerView.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onClick(View view, int i, int itemViewType) {
                bookingState = bookingStates.get(i);
                getBookingOrderDetail();
            }
        });
    }

    private void init()
    {
        initBookingListAdapter();
    }

    public final void initBookingListAdapter()
    {
        bookingHistoryAdapter = new BookingStateAdapter(activity, app, bookingStates);
        clickableRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        clickableRecyclerView.setAdapter(bookingHistoryAdapter);
    }

    public void getBookingState()
    {
        // Fetches only while the fragment is visible and attached to an activity.
        if(!isVisible() || activity == null) return;
        // A request still running is cancelled before a new one starts, so an older request is
        // interrupted.
        if(getBookingOrder != null && getBookingOrder.getStatus() == AsyncTask.Status.RUNNING)
        {
            getBookingOrder.cancel(true);
        }
        getBookingOrder = new GetBookingOrder(app, getBookingStateHandler);
        // The request carries the app type string and the user's phone, and each fetch runs on the
        // shared AsyncTask thread pool.
        getBookingOrder.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getBookingOrder.new Request(app.getString(R.string.appTypeNew), app.getPhone()));
    }

    public OnTaskCompleted<ArrayList<ArrayList<BookingState>>> getBookingStateHandler = new OnTaskCompleted<ArrayList<ArrayList<BookingState>>>() {
        @Override
        public void onTaskCompleted(ArrayList<ArrayList<BookingState>> result) {
            if(result != null && result.size() > 0)
            {
                // Only the second inner list, at index 1, is added, one booking at a time; other
                // inner lists are ignored here.
                for(int i = 0; i < result.get(1).size(); i++)
                {
                    bookingHistoryAdapter.add(result.get(1).get(i));
                }
            }
        }
    };

    public OnTaskCompleted<BookingOrderDetail> getBookingOrderDetailHandler = new OnTaskCompleted<BookingOrderDetail>() {
        @Override
        public void onTaskCompleted(BookingOrderDetail result) {
            // The loading dialog is closed before anything else, whether or not a usable result
            // arrived.
            JDialog.cancelLoading();

            // A null result, or one without a text list, opens nothing and leaves the user on the
            // list.
            if (result != null && result.getTextArrayList() != null)
            {
                // A non-empty pin selects the airport screen, which receives only bookingState and
                // not the fetched detail.
                if (result.getOrderData().getPin() != null && result.getOrderData().getPin().length() > 0)
                {
                    Fragment baseFragment = new BookingAirportFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bookingState", bookingState);
                    baseFragment.setArguments(bundle);
                    startFragment(baseFragment, "bookingAirportFragment");
                }
                else
                {
                    Fragment baseFragment = new BookingDetail();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bookingOrderDetail", result);
                    bundle.putSerializable("bookingState", bookingState);
                    // isProcessing false tells BookingDetail that the order comes from history.
                    bundle.putBoolean("isProcessing", false);
                    baseFragment.setArguments(bundle);
                    startFragment(baseFragment, "bookingDetail");
                }
            }
        }
    };

    public void getBookingOrderDetail()
    {
        // The dialog opened here is closed by getBookingOrderDetailHandler.
        JDialog.showLoading(activity, app.getString(R.string.waiting));
        GetBookingOrderDetail getBookingOrderDetail = new GetBookingOrderDetail(app, getBookingOrderDetailHandler);
        // The detail request is keyed by the tapped booking's type and its booking id as a string.
        getBookingOrderDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                getBookingOrderDetail.new Request(bookingState.getType(), String.valueOf(bookingState.getBookingId())));
    }
}
