/*
 * Holds the views of a rental order detail screen under a LinearLayout root, inside a
 * SwipeRefreshLayout. Nothing in the class assigns the public, non-final fields, so the creator of
 * the binding fills them. Besides four PressButtons and a car ImageView, there are three layout
 * containers: one LinearLayout and two ConstraintLayouts. Many TextViews cover dates, car and
 * driver details, policies and separate price lines.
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

/**
 * Order detail fragment
 */
public final class FragmentRentalOrderDetailBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * btnAddress, btnFeeInfoTotalAmount, btnItineraryId and btnStart are all PressButtons, so code
   * changing one button's type must update only that field.
   */
  @NonNull
  public final PressButton btnAddress;

  @NonNull
  public final PressButton btnFeeInfoTotalAmount;

  @NonNull
  public final PressButton btnItineraryId;

  @NonNull
  public final PressButton btnStart;

  @NonNull
  public final ImageView imgCar;

  /**
   * layoutExtraCharge is a LinearLayout, while layoutLicensePlate and layoutProcessingDetail are
   * ConstraintLayouts; casting code must match these types.
   */
  @NonNull
  public final LinearLayout layoutExtraCharge;

  @NonNull
  public final ConstraintLayout layoutLicensePlate;

  @NonNull
  public final ConstraintLayout layoutProcessingDetail;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final TextView textActionContext;

  @NonNull
  public final TextView textCancellationPolicy;

  @NonNull
  public final TextView textCarLocation;

  @NonNull
  public final TextView textCarName;

  @NonNull
  public final TextView textCarPlateNo;

  @NonNull
  public final TextView textDate;

  @NonNull
  public final TextView textEndDate;

  @NonNull
  public final TextView textInsuranceList;

  @NonNull
  public final TextView textMainDriver;

  @NonNull
  public final TextView textMileagePolicy;

  /**
   * The four textPrice fields (cleaning fee, damage, Etag, ticket) are separate TextViews, each
   * set on its own.
   */
  @NonNull
  public final TextView textPriceCleaningFee;

  @NonNull
  public final TextView textPriceDamage;

  @NonNull
  public final TextView textPriceEtag;

  @NonNull
  public final TextView textPriceTicket;

  @NonNull
  public final TextView textStartDate;

  @NonNull
  public final TextView textTotalAmount;

  public FragmentRentalOrderDetailBinding(@NonNull LinearLayout rootView,
      @NonNull PressButton btnAddress,
      @NonNull PressButton btnFeeInfoTotalAmount,
      @NonNull PressButton btnItineraryId,
      @NonNull PressButton btnStart,
      @NonNull ImageView imgCar,
      @NonNull LinearLayout layoutExtraCharge,
      @NonNull ConstraintLayout layoutLicensePlate,
      @NonNull ConstraintLayout layoutProcessingDetail,
      @NonNull SwipeRefreshLayout refreshLayout,
      @NonNull TextView textActionContext,
      @NonNull TextView textCancellationPolicy,
      @NonNull TextView textCarLocation,
      @NonNull TextView textCarName,
      @NonNull TextView textCarPlateNo,
      @NonNull TextView textDate,
      @NonNull TextView textEndDate,
      @NonNull TextView textInsuranceList,
      @NonNull TextView textMainDriver,
      @NonNull TextView textMileagePolicy,
      @NonNull TextView textPriceCleaningFee,
      @NonNull TextView textPriceDamage,
      @NonNull TextView textPriceEtag,
      @NonNull TextView textPriceTicket,
      @NonNull TextView textStartDate,
      @NonNull TextView textTotalAmount) {
    this.rootView = rootView;
    this.btnAddress = btnAddress;
    this.btnFeeInfoTotalAmount = btnFeeInfoTotalAmount;
    this.btnItineraryId = btnItineraryId;
    this.btnStart = btnStart;
    this.imgCar = imgCar;
    this.layoutExtraCharge = layoutExtraCharge;
    this.layoutLicensePlate = layoutLicensePlate;
    this.layoutProcessingDetail = layoutProcessingDetail;
    this.refreshLayout = refreshLayout;
    this.textActionContext = textActionContext;
    this.textCancellationPolicy = textCancellationPolicy;
    this.textCarLocation = textCarLocation;
    this.textCarName = textCarName;
    this.textCarPlateNo = textCarPlateNo;
    this.textDate = textDate;
    this.textEndDate = textEndDate;
    this.textInsuranceList = textInsuranceList;
    this.textMainDriver = textMainDriver;
    this.textMileagePolicy = textMileagePolicy;
    this.textPriceCleaningFee = textPriceCleaningFee;
    this.textPriceDamage = textPriceDamage;
    this.textPriceEtag = textPriceEtag;
    this.textPriceTicket = textPriceTicket;
    this.textStartDate = textStartDate;
    this.textTotalAmount = textTotalAmount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRentalOrderDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRentalOrderDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_rental_order_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRentalOrderDetailBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_address;
      PressButton btnAddress = ViewBindings.findChildViewById(rootView, id);
      if (btnAddress == null) {
        break missingId;
      }

      id = R.id.btn_fee_info_total_amount;
      PressButton btnFeeInfoTotalAmount = ViewBindings.findChildViewById(rootView, id);
      if (btnFeeInfoTotalAmount == null) {
        break missingId;
      }

      id = R.id.btn_itinerary_id;
      PressButton btnItineraryId = ViewBindings.findChildViewById(rootView, id);
      if (btnItineraryId == null) {
        break missingId;
      }

      id = R.id.btn_start;
      PressButton btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.img_car;
      ImageView imgCar = ViewBindings.findChildViewById(rootView, id);
      if (imgCar == null) {
        break missingId;
      }

      id = R.id.layout_extra_charge;
      LinearLayout layoutExtraCharge = ViewBindings.findChildViewById(rootView, id);
      if (layoutExtraCharge == null) {
        break missingId;
      }

      id = R.id.layout_license_plate;
      ConstraintLayout layoutLicensePlate = ViewBindings.findChildViewById(rootView, id);
      if (layoutLicensePlate == null) {
        break missingId;
      }

      id = R.id.layout_processing_detail;
      ConstraintLayout layoutProcessingDetail = ViewBindings.findChildViewById(rootView, id);
      if (layoutProcessingDetail == null) {
        break missingId;
      }

      id = R.id.refresh_layout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.text_action_context;
      TextView textActionContext = ViewBindings.findChildViewById(rootView, id);
      if (textActionContext == null) {
        break missingId;
      }

      id = R.id.text_cancellation_policy;
      TextView textCancellationPolicy = ViewBindings.findChildViewById(rootView, id);
      if (textCancellationPolicy == null) {
        break missingId;
      }

      id = R.id.text_car_location;
      TextView textCarLocation = ViewBindings.findChildViewById(rootView, id);
      if (textCarLocation == null) {
        break missingId;
      }

      id = R.id.text_car_name;
      TextView textCarName = ViewBindings.findChildViewById(rootView, id);
      if (textCarName == null) {
        break missingId;
      }

      id = R.id.text_car_plate_no;
      TextView textCarPlateNo = ViewBindings.findChildViewById(rootView, id);
      if (textCarPlateNo == null) {
        break missingId;
      }

      id = R.id.text_date;
      TextView textDate = ViewBindings.findChildViewById(rootView, id);
      if (textDate == null) {
        break missingId;
      }

      id = R.id.text_end_date;
      TextView textEndDate = ViewBindings.findChildViewById(rootView, id);
      if (textEndDate == null) {
        break missingId;
      }

      id = R.id.text_insurance_list;
      TextView textInsuranceList = ViewBindings.findChildViewById(rootView, id);
      if (textInsuranceList == null) {
        break missingId;
      }

      id = R.id.text_main_driver;
      TextView textMainDriver = ViewBindings.findChildViewById(rootView, id);
      if (textMainDriver == null) {
        break missingId;
      }

      id = R.id.text_mileage_policy;
      TextView textMileagePolicy = ViewBindings.findChildViewById(rootView, id);
      if (textMileagePolicy == null) {
        break missingId;
      }

      id = R.id.text_price_cleaning_fee;
      TextView textPriceCleaningFee = ViewBindings.findChildViewById(rootView, id);
      if (textPriceCleaningFee == null) {
        break missingId;
      }

      id = R.id.text_price_damage;
      TextView textPriceDamage = ViewBindings.findChildViewById(rootView, id);
      if (textPriceDamage == null) {
        break missingId;
      }

      id = R.id.text_price_etag;
      TextView textPriceEtag = ViewBindings.findChildViewById(rootView, id);
      if (textPriceEtag == null) {
        break missingId;
      }

      id = R.id.text_price_ticket;
      TextView textPriceTicket = ViewBindings.findChildViewById(rootView, id);
      if (textPriceTicket == null) {
        break missingId;
      }

      id = R.id.text_start_date;
      TextView textStartDate = ViewBindings.findChildViewById(rootView, id);
      if (textStartDate == null) {
        break missingId;
      }

      id = R.id.text_total_amount;
      TextView textTotalAmount = ViewBindings.findChildViewById(rootView, id);
      if (textTotalAmount == null) {
        break missingId;
      }

      return new FragmentRentalOrderDetailBinding((LinearLayout) rootView, btnAddress, btnFeeInfoTotalAmount, btnItineraryId, btnStart, imgCar, layoutExtraCharge, layoutLicensePlate, layoutProcessingDetail, refreshLayout, textActionContext, textCancellationPolicy, textCarLocation, textCarName, textCarPlateNo, textDate, textEndDate, textInsuranceList, textMainDriver, textMileagePolicy, textPriceCleaningFee, textPriceDamage, textPriceEtag, textPriceTicket, textStartDate, textTotalAmount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
