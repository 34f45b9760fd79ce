/*
 * Groups the views of a checkout screen: back, confirm and payment buttons, a car image, a payment
 * area and a pull-to-refresh container. It also holds one text for each price part and one for the
 * total.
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

public final class FragmentRentalCheckoutBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  @NonNull
  public PressButton btnBack;

  @NonNull
  public PressButton btnConfirm;

  @NonNull
  public PressButton btnPayment;

  @NonNull
  public ImageView imgCar;

  @NonNull
  public ConstraintLayout layoutPayment;

  @NonNull
  public SwipeRefreshLayout refreshLayout;

  @NonNull
  public TextView textExtraService;

  /**
   * There are four price-part texts, for deposit, extra service, location and rental, and
   * textTotalAmount is a separate view. Nothing in this class ties the total to the parts.
   */
  @NonNull
  public TextView textPriceDepositAmount;

  @NonNull
  public TextView textPriceExtraServiceAmount;

  @NonNull
  public TextView textPriceLocationAmount;

  @NonNull
  public TextView textPriceRentalAmount;

  @NonNull
  public TextView textTotalAmount;

  @NonNull
  public TextView textWishCar;

  /**
   * Returns rootView as currently stored in the non-final field.
   */
  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
