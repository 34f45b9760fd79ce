/*
 * Groups a close button, title and description texts, and a TabLayout with a ViewPager2 under a
 * LinearLayout root.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.obtetec.util.PressButton;

public final class FragmentRentalItineraryBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  @NonNull
  public PressButton btnClose;

  @NonNull
  public TextView desc;

  @NonNull
  public TabLayout tabLayout;

  @NonNull
  public TextView title;

  /**
   * The pager is androidx ViewPager2, unlike the ViewPager in FragmentRentalItineraryListBinding,
   * so the two need different adapter and tab wiring.
   */
  @NonNull
  public ViewPager2 viewPager;

  /**
   * Returns rootView as it stands.
   */
  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
