/*
 * Groups a pull-to-refresh container, a TabLayout and a ViewPager under a LinearLayout root.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public final class FragmentRentalItineraryListBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  @NonNull
  public SwipeRefreshLayout refreshLayout;

  @NonNull
  public TabLayout tabLayout;

  /**
   * This is the older androidx.viewpager ViewPager, not ViewPager2, so it takes a PagerAdapter.
   */
  @NonNull
  public ViewPager viewPager;

  /**
   * Returns the current rootView.
   */
  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
