/*
 * Groups a FrameLayout root with back, address, filter and itinerary-time buttons and a tab bar.
 * The fields are public and not final.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.tabs.TabLayout;
import com.obtetec.util.PressButton;

public final class FragmentRentalCarListBinding implements ViewBinding {
  @NonNull
  public FrameLayout rootView;

  @NonNull
  public PressButton btnAddress;

  @NonNull
  public PressButton btnBack;

  @NonNull
  public PressButton btnFilter;

  /**
   * Despite its name, this is a plain TextView and not a PressButton.
   */
  @NonNull
  public TextView btnFilterCount;

  @NonNull
  public PressButton btnItineraryTime;

  @NonNull
  public TabLayout tabLayout;

  /**
   * Gives back the current rootView.
   */
  @NonNull
  @Override
  public FrameLayout getRoot() {
    return rootView;
  }
}
