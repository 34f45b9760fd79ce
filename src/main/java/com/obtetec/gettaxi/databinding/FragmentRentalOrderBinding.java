/*
 * Holds the views of a rental order screen under a LinearLayout root. The fields are public,
 * mutable and set from outside, since the class has no constructor or bind method. There are four
 * PressButtons and two ClickableRecyclerViews, one for car pictures and one general list. A
 * SwipeRefreshLayout wraps the content, and most of the remaining fields are TextViews for dates,
 * prices, policies and car details.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.PressButton;

public final class FragmentRentalOrderBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  @NonNull
  public PressButton btnBack;

  @NonNull
  public PressButton btnDate;

  @NonNull
  public PressButton btnStartOrder;

  @NonNull
  public PressButton btnWish;

  @NonNull
  public LinearLayout layoutAddressChange;

  @NonNull
  public ClickableRecyclerView recyclerCarPictures;

  /**
   * This general recyclerView is a separate list from recyclerCarPictures above; both are
   * ClickableRecyclerView, not the plain RecyclerView.
   */
  @NonNull
  public ClickableRecyclerView recyclerView;

  /**
   * SwipeRefreshLayout is the AndroidX container that reports a pull-down gesture to a listener
   * and shows a spinner until told to stop.
   */
  @NonNull
  public SwipeRefreshLayout refreshLayout;

  @NonNull
  public TextView textCancellationPolicy;

  @NonNull
  public TextView textCancellationRule;

  @NonNull
  public TextView textCarAddress;

  @NonNull
  public TextView textCarName;

  @NonNull
  public TextView textDate;

  @NonNull
  public TextView textDeliveryFee;

  @NonNull
  public TextView textEndDate;

  @NonNull
  public TextView textInsuranceList;

  @NonNull
  public TextView textMileageLimitTitle;

  @NonNull
  public TextView textMileagePolicy;

  @NonNull
  public TextView textPrice;

  @NonNull
  public TextView textStartDate;

  @NonNull
  public TextView textTitle;

  @NonNull
  public TextView textTitleCarOwner;

  @NonNull
  public TextView textTitleCarRides;

  @NonNull
  public TextView textTitleCarStars;

  @NonNull
  public TextView textTotalDate;

  @NonNull
  public TextView textTotalPrice;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
