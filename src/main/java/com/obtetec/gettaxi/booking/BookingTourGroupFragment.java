/*
 * The chartered-tour tab of BookingMainActivity. The tours that the tab's BookingSetting offers
 * are grouped by their tour group, one tab each, and every group is listed by a
 * BookingTourListFragment. A "route" serial selects the group holding that tour, whose list then
 * opens it at once.
 */
package com.obtetec.gettaxi.booking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.data.BookingSetting;
import com.obtetec.gettaxi.data.BookingTour;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * newInstance packs the arguments and onCreateView calls init, which groups the tours and builds
 * the tabs and the pager from those groups.
 */
public class BookingTourGroupFragment extends BaseFragment {

    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    public TextView textEmpty;

    /**
     * A tour serial; 0 (also the value when the argument is missing) means no tour is opened
     * automatically.
     */
    public int route;
    public BookingSetting bookingSetting;
    public String promoCode;
    // 依行程分類分組,保持原順序
    public LinkedHashMap<String, ArrayList<BookingTour.TourTravel>> tourGroups = new LinkedHashMap<>();

    /**
     * The bundle keys must match the ones init reads back.
     */
    public static BookingTourGroupFragment newInstance(int route, BookingSetting bookingSetting, String promoCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("route", route);
        bundle.putSerializable("bookingSetting", bookingSetting);
        bundle.putString("promoCode", promoCode);
        BookingTourGroupFragment fragment = new BookingTourGroupFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_booking_tour_group, container, false);
        tabLayout = root.findViewById(R.id.tabLayout);
        viewPager = root.findViewById(R.id.viewPager);
        textEmpty = root.findViewById(R.id.text_empty);
        init();
        return root;
    }

    private void init() {
        Bundle args = getArguments();
        route = args.getInt("route");
        bookingSetting = (BookingSetting) args.getSerializable("bookingSetting");
        promoCode = args.getString("promoCode");

        // Clearing first stops a recreated view from appending the same tours a second time.
        tourGroups.clear();
        int routeGroup = 0;
        ArrayList<BookingTour.TourTravel> tours = bookingSetting != null ? bookingSetting.getTourTravelList() : null;
        if (tours != null) {
            for (BookingTour.TourTravel tourTravel : tours) {
                // Tours without a group share the "" key, which gives them one tab with an empty
                // title.
                String group = tourTravel.getTourGroup() != null ? tourTravel.getTourGroup() : "";
                if (!tourGroups.containsKey(group)) {
                    tourGroups.put(group, new ArrayList<>());
                }
                tourGroups.get(group).add(tourTravel);
                // The index follows the key order. For example, with groups A then B and the route
                // tour in B, routeGroup is 1. If several tours match, the last one wins.
                if (route > 0 && tourTravel.getSn() == route) {
                    routeGroup = new ArrayList<>(tourGroups.keySet()).indexOf(group);
                }
            }
        }
        // The empty message shows when the setting is null, has no tour list, or the list is
        // empty.
        textEmpty.setVisibility(tourGroups.isEmpty() ? View.VISIBLE : View.GONE);
        final ArrayList<String> groupNames = new ArrayList<>(tourGroups.keySet());
        // This is a final copy so that the adapter and the tab callback can read it.
        final int selectedGroup = routeGroup;
        // 以 activity 管理分頁,行程列表才能把詳細頁加到 activity 的 10000 容器
        viewPager.setAdapter(new FragmentStateAdapter(activity) {
            @Override
            public int getItemCount() {
                // There is one page per group, in first-seen order.
                return groupNames.size();
            }

            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // 只有含指定行程的分組帶 route,其他分組不自動開啟
                return BookingTourListFragment.newInstance(tourGroups.get(groupNames.get(position)),
                        position == selectedGroup ? route : 0, bookingSetting);
            }
        });
        // Tab titles are the group keys, taken in the same order as the pages.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> tab.setText(groupNames.get(position))).attach();
        // A single group needs no tab strip, so the tabs show only when there are two or more
        // groups.
        tabLayout.setVisibility(groupNames.size() > 1 ? View.VISIBLE : View.GONE);
        // This jumps to the route's group without animation; the index is 0 when no tour matched.
        viewPager.setCurrentItem(selectedGroup, false);
    }
}
