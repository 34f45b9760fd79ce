/*
 * Holds the views of a rental order detail screen under a LinearLayout root, inside a
 * SwipeRefreshLayout. Nothing in the class assigns the public, non-final fields, so the creator of
 * the binding fills them. Besides four PressButtons and a car ImageView, there are three layout
 * containers: one LinearLayout and two ConstraintLayouts. Many TextViews cover dates, car and
 * driver details, policies and separate price lines.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.obtetec.util.PressButton;

/**
 * Order detail fragment
 */
public final class FragmentRentalOrderDetailBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  /**
   * btnAddress, btnFeeInfoTotalAmount, btnItineraryId and btnStart are all PressButtons, so code
   * changing one button's type must update only that field.
   */
  @NonNull
  public PressButton btnAddress;

  @NonNull
  public PressButton btnFeeInfoTotalAmount;

  @NonNull
  public PressButton btnItineraryId;

  @NonNull
  public PressButton btnStart;

  @NonNull
  public ImageView imgCar;

  /**
   * layoutExtraCharge is a LinearLayout, while layoutLicensePlate and layoutProcessingDetail are
   * ConstraintLayouts; casting code must match these types.
   */
  @NonNull
  public LinearLayout layoutExtraCharge;

  @NonNull
  public ConstraintLayout layoutLicensePlate;

  @NonNull
  public ConstraintLayout layoutProcessingDetail;

  @NonNull
  public SwipeRefreshLayout refreshLayout;

  @NonNull
  public TextView textActionContext;

  @NonNull
  public TextView textCancellationPolicy;

  @NonNull
  public TextView textCarLocation;

  @NonNull
  public TextView textCarName;

  @NonNull
  public TextView textCarPlateNo;

  @NonNull
  public TextView textDate;

  @NonNull
  public TextView textEndDate;

  @NonNull
  public TextView textInsuranceList;

  @NonNull
  public TextView textMainDriver;

  @NonNull
  public TextView textMileagePolicy;

  /**
   * The four textPrice fields (cleaning fee, damage, Etag, ticket) are separate TextViews, each
   * set on its own.
   */
  @NonNull
  public TextView textPriceCleaningFee;

  @NonNull
  public TextView textPriceDamage;

  @NonNull
  public TextView textPriceEtag;

  @NonNull
  public TextView textPriceTicket;

  @NonNull
  public TextView textStartDate;

  @NonNull
  public TextView textTotalAmount;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
