/*
 * Groups a FrameLayout root with back, address, filter and itinerary-time buttons and a tab bar.
 * The fields are public and not final.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.obtetec.gettaxi.R;
import com.obtetec.util.PressButton;

public final class FragmentRentalCarListBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final PressButton btnAddress;

  @NonNull
  public final PressButton btnBack;

  @NonNull
  public final PressButton btnFilter;

  /**
   * Despite its name, this is a plain TextView and not a PressButton.
   */
  @NonNull
  public final TextView btnFilterCount;

  @NonNull
  public final PressButton btnItineraryTime;

  @NonNull
  public final TabLayout tabLayout;

  public FragmentRentalCarListBinding(@NonNull FrameLayout rootView,
      @NonNull PressButton btnAddress,
      @NonNull PressButton btnBack,
      @NonNull PressButton btnFilter,
      @NonNull TextView btnFilterCount,
      @NonNull PressButton btnItineraryTime,
      @NonNull TabLayout tabLayout) {
    this.rootView = rootView;
    this.btnAddress = btnAddress;
    this.btnBack = btnBack;
    this.btnFilter = btnFilter;
    this.btnFilterCount = btnFilterCount;
    this.btnItineraryTime = btnItineraryTime;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRentalCarListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRentalCarListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_rental_car_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRentalCarListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_address;
      PressButton btnAddress = ViewBindings.findChildViewById(rootView, id);
      if (btnAddress == null) {
        break missingId;
      }

      id = R.id.btn_back;
      PressButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_filter;
      PressButton btnFilter = ViewBindings.findChildViewById(rootView, id);
      if (btnFilter == null) {
        break missingId;
      }

      id = R.id.btn_filter_count;
      TextView btnFilterCount = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterCount == null) {
        break missingId;
      }

      id = R.id.btn_itinerary_time;
      PressButton btnItineraryTime = ViewBindings.findChildViewById(rootView, id);
      if (btnItineraryTime == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      return new FragmentRentalCarListBinding((FrameLayout) rootView, btnAddress, btnBack, btnFilter, btnFilterCount, btnItineraryTime, tabLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
