/*
 * Groups the views of a checkout screen: back, confirm and payment buttons, a car image, a payment
 * area and a pull-to-refresh container. It also holds one text for each price part and one for the
 * total.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;
import com.obtetec.util.PressButton;

public final class FragmentRentalCheckoutBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final PressButton btnBack;

  @NonNull
  public final PressButton btnConfirm;

  @NonNull
  public final PressButton btnPayment;

  @NonNull
  public final ImageView imgCar;

  @NonNull
  public final ConstraintLayout layoutPayment;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final TextView textExtraService;

  /**
   * There are four price-part texts, for deposit, extra service, location and rental, and
   * textTotalAmount is a separate view. Nothing in this class ties the total to the parts.
   */
  @NonNull
  public final TextView textPriceDepositAmount;

  @NonNull
  public final TextView textPriceExtraServiceAmount;

  @NonNull
  public final TextView textPriceLocationAmount;

  @NonNull
  public final TextView textPriceRentalAmount;

  @NonNull
  public final TextView textTotalAmount;

  @NonNull
  public final TextView textWishCar;

  public FragmentRentalCheckoutBinding(@NonNull LinearLayout rootView,
      @NonNull PressButton btnBack,
      @NonNull PressButton btnConfirm,
      @NonNull PressButton btnPayment,
      @NonNull ImageView imgCar,
      @NonNull ConstraintLayout layoutPayment,
      @NonNull SwipeRefreshLayout refreshLayout,
      @NonNull TextView textExtraService,
      @NonNull TextView textPriceDepositAmount,
      @NonNull TextView textPriceExtraServiceAmount,
      @NonNull TextView textPriceLocationAmount,
      @NonNull TextView textPriceRentalAmount,
      @NonNull TextView textTotalAmount,
      @NonNull TextView textWishCar) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnConfirm = btnConfirm;
    this.btnPayment = btnPayment;
    this.imgCar = imgCar;
    this.layoutPayment = layoutPayment;
    this.refreshLayout = refreshLayout;
    this.textExtraService = textExtraService;
    this.textPriceDepositAmount = textPriceDepositAmount;
    this.textPriceExtraServiceAmount = textPriceExtraServiceAmount;
    this.textPriceLocationAmount = textPriceLocationAmount;
    this.textPriceRentalAmount = textPriceRentalAmount;
    this.textTotalAmount = textTotalAmount;
    this.textWishCar = textWishCar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRentalCheckoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRentalCheckoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_rental_checkout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRentalCheckoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_back;
      PressButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      PressButton btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btn_payment;
      PressButton btnPayment = ViewBindings.findChildViewById(rootView, id);
      if (btnPayment == null) {
        break missingId;
      }

      id = R.id.img_car;
      ImageView imgCar = ViewBindings.findChildViewById(rootView, id);
      if (imgCar == null) {
        break missingId;
      }

      id = R.id.layout_payment;
      ConstraintLayout layoutPayment = ViewBindings.findChildViewById(rootView, id);
      if (layoutPayment == null) {
        break missingId;
      }

      id = R.id.refresh_layout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.text_extra_service;
      TextView textExtraService = ViewBindings.findChildViewById(rootView, id);
      if (textExtraService == null) {
        break missingId;
      }

      id = R.id.text_price_deposit_amount;
      TextView textPriceDepositAmount = ViewBindings.findChildViewById(rootView, id);
      if (textPriceDepositAmount == null) {
        break missingId;
      }

      id = R.id.text_price_extra_service_amount;
      TextView textPriceExtraServiceAmount = ViewBindings.findChildViewById(rootView, id);
      if (textPriceExtraServiceAmount == null) {
        break missingId;
      }

      id = R.id.text_price_location_amount;
      TextView textPriceLocationAmount = ViewBindings.findChildViewById(rootView, id);
      if (textPriceLocationAmount == null) {
        break missingId;
      }

      id = R.id.text_price_rental_amount;
      TextView textPriceRentalAmount = ViewBindings.findChildViewById(rootView, id);
      if (textPriceRentalAmount == null) {
        break missingId;
      }

      id = R.id.text_total_amount;
      TextView textTotalAmount = ViewBindings.findChildViewById(rootView, id);
      if (textTotalAmount == null) {
        break missingId;
      }

      id = R.id.text_wish_car;
      TextView textWishCar = ViewBindings.findChildViewById(rootView, id);
      if (textWishCar == null) {
        break missingId;
      }

      return new FragmentRentalCheckoutBinding((LinearLayout) rootView, btnBack, btnConfirm, btnPayment, imgCar, layoutPayment, refreshLayout, textExtraService, textPriceDepositAmount, textPriceExtraServiceAmount, textPriceLocationAmount, textPriceRentalAmount, textTotalAmount, textWishCar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
