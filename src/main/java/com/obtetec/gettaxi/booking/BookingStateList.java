/*
 * Hosts two tabs over a ViewPager2: bookings in progress (BookingStateProcessing) and history
 * (BookingStateHistory). Swiping is disabled, so only tab selection changes pages. The fragment's
 * own arguments are forwarded to both pages, and "isBookingHistory" decides which tab opens first.
 * Back reports isBack to the CallBackData listener if one is set, then finishes. Refresh clears
 * and reloads only the processing page. The static icStateActive is true only between onResume and
 * onPause.
 */
package com.obtetec.gettaxi.booking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.view.MtaxiButton;

public class BookingStateList extends BaseFragment implements TabLayout.OnTabSelectedListener {
    public View root;
    public ViewPager2 viewPager;
    public MtaxiButton btnBack;
    public MtaxiButton btnRefresh;
    public TabLayout tabLayout;
    /**
     * Both pages are created once with this fragment and returned from createFragment, so refresh
     * acts on the same instance the pager shows.
     */
    public BookingStateProcessing bookingStateProcessing = new BookingStateProcessing();
    public BookingStateHistory bookingStateHistory = new BookingStateHistory();
    public CallBackData callBackData;
    public boolean isBack;
    public int bookingId;
    /**
     * Static, so it reflects whichever instance last resumed or paused.
     */
    public static boolean icStateActive = false;
    public boolean isBookingHistory;

    @Override
    public void onResume() {
        super.onResume();
        icStateActive = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        icStateActive = false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment_booking_state_main, container, false);
        findView();
        setListener();
        init();
        return root;
    }

    private void findView() {
        btnBack = root.findViewById(R.id.btn_back);
        tabLayout = root.findViewById(R.id.tabLayout);
        viewPager = root.findViewById(R.id.viewPager);
        btnRefresh = root.findViewById(R.id.btn_refresh);
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBackData != null) {
                    callBackData.callBackData(isBack);
                }
                finish();
            }
        });

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The processing adapter can still be null if that page has not built its views
                // yet.
                if (bookingStateProcessing.bookingProcessingAdapter != null) {
                    bookingStateProcessing.bookingProcessingAdapter.clear();
                }
                bookingStateProcessing.getBookingState();
            }
        });
    }

    private void init() {
        tabLayout.addOnTabSelectedListener(this);

        Bundle bundle = getArguments();
        // Each value is read only when its key is present; otherwise the field keeps its default.
        if (bundle != null && bundle.containsKey("bookingId")) {
            bookingId = bundle.getInt("bookingId");
        }

        if (bundle != null && bundle.containsKey("isBookingHistory")) {
            isBookingHistory = bundle.getBoolean("isBookingHistory",false);
        }

        if(bundle != null && bundle.containsKey("back"))
        {
            isBack = bundle.getBoolean("back");
        }

        // Disables swiping; pages change only through onTabSelected.
        viewPager.setUserInputEnabled(false);
        // The adapter is bound to the activity, so the pages are managed at activity level rather
        // than as children of this fragment.
        viewPager.setAdapter(new FragmentStateAdapter(activity) {
            @Override
            public int getItemCount() {
                // Exactly two pages, matching tab positions 0 and 1.
                return 2;
            }

            @NonNull
            @Override
            public Fragment createFragment(int position) {
                switch (position) {
                    case 0:
                        // bookingId is read again here; it becomes 0 if the key is absent.
                        if (bundle != null) {
                            bookingId = bundle.getInt("bookingId");
                            bookingStateProcessing.setArguments(bundle);
                        }
                        return bookingStateProcessing;
                    case 1:
                        // History receives the same bundle, which may be null.
                        bookingStateHistory.setArguments(bundle);
                        return bookingStateHistory;
                }
                // Not reached for the two positions above.
                return null;
            }
        });

        final TabLayout.Tab bookingProcessing = tabLayout.getTabAt(0);
        final TabLayout.Tab bookingHistory = tabLayout.getTabAt(1);
        // The tab listener was added first, so selecting history moves the pager to page 1.
        // Choosing processing leaves the pager on its starting page 0.
        if(isBookingHistory) bookingHistory.select(); else bookingProcessing.select();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab position maps one-to-one to pager page index.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    public void setCallBackData(CallBackData callBackData) {
        this.callBackData = callBackData;
    }

    /**
     * Receives the "back" argument's value when the user leaves with the back button.
     */
    public interface CallBackData {
        public void callBackData(boolean isBack);
    }
}
