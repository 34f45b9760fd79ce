/*
 * Holds the views of a rental order screen under a LinearLayout root. The fields are public,
 * mutable and set from outside, since the class has no constructor or bind method. There are four
 * PressButtons and two ClickableRecyclerViews, one for car pictures and one general list. A
 * SwipeRefreshLayout wraps the content, and most of the remaining fields are TextViews for dates,
 * prices, policies and car details.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.PressButton;

public final class FragmentRentalOrderBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final PressButton btnBack;

  @NonNull
  public final PressButton btnDate;

  @NonNull
  public final PressButton btnStartOrder;

  @NonNull
  public final PressButton btnWish;

  @NonNull
  public final LinearLayout layoutAddressChange;

  @NonNull
  public final ClickableRecyclerView recyclerCarPictures;

  /**
   * This general recyclerView is a separate list from recyclerCarPictures above; both are
   * ClickableRecyclerView, not the plain RecyclerView.
   */
  @NonNull
  public final ClickableRecyclerView recyclerView;

  /**
   * SwipeRefreshLayout is the AndroidX container that reports a pull-down gesture to a listener
   * and shows a spinner until told to stop.
   */
  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final TextView textCancellationPolicy;

  @NonNull
  public final TextView textCancellationRule;

  @NonNull
  public final TextView textCarAddress;

  @NonNull
  public final TextView textCarName;

  @NonNull
  public final TextView textDate;

  @NonNull
  public final TextView textDeliveryFee;

  @NonNull
  public final TextView textEndDate;

  @NonNull
  public final TextView textInsuranceList;

  @NonNull
  public final TextView textMileageLimitTitle;

  @NonNull
  public final TextView textMileagePolicy;

  @NonNull
  public final TextView textPrice;

  @NonNull
  public final TextView textStartDate;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final TextView textTitleCarOwner;

  @NonNull
  public final TextView textTitleCarRides;

  @NonNull
  public final TextView textTitleCarStars;

  @NonNull
  public final TextView textTotalDate;

  @NonNull
  public final TextView textTotalPrice;

  public FragmentRentalOrderBinding(@NonNull LinearLayout rootView,
      @NonNull PressButton btnBack,
      @NonNull PressButton btnDate,
      @NonNull PressButton btnStartOrder,
      @NonNull PressButton btnWish,
      @NonNull LinearLayout layoutAddressChange,
      @NonNull ClickableRecyclerView recyclerCarPictures,
      @NonNull ClickableRecyclerView recyclerView,
      @NonNull SwipeRefreshLayout refreshLayout,
      @NonNull TextView textCancellationPolicy,
      @NonNull TextView textCancellationRule,
      @NonNull TextView textCarAddress,
      @NonNull TextView textCarName,
      @NonNull TextView textDate,
      @NonNull TextView textDeliveryFee,
      @NonNull TextView textEndDate,
      @NonNull TextView textInsuranceList,
      @NonNull TextView textMileageLimitTitle,
      @NonNull TextView textMileagePolicy,
      @NonNull TextView textPrice,
      @NonNull TextView textStartDate,
      @NonNull TextView textTitle,
      @NonNull TextView textTitleCarOwner,
      @NonNull TextView textTitleCarRides,
      @NonNull TextView textTitleCarStars,
      @NonNull TextView textTotalDate,
      @NonNull TextView textTotalPrice) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnDate = btnDate;
    this.btnStartOrder = btnStartOrder;
    this.btnWish = btnWish;
    this.layoutAddressChange = layoutAddressChange;
    this.recyclerCarPictures = recyclerCarPictures;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.textCancellationPolicy = textCancellationPolicy;
    this.textCancellationRule = textCancellationRule;
    this.textCarAddress = textCarAddress;
    this.textCarName = textCarName;
    this.textDate = textDate;
    this.textDeliveryFee = textDeliveryFee;
    this.textEndDate = textEndDate;
    this.textInsuranceList = textInsuranceList;
    this.textMileageLimitTitle = textMileageLimitTitle;
    this.textMileagePolicy = textMileagePolicy;
    this.textPrice = textPrice;
    this.textStartDate = textStartDate;
    this.textTitle = textTitle;
    this.textTitleCarOwner = textTitleCarOwner;
    this.textTitleCarRides = textTitleCarRides;
    this.textTitleCarStars = textTitleCarStars;
    this.textTotalDate = textTotalDate;
    this.textTotalPrice = textTotalPrice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRentalOrderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRentalOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_rental_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRentalOrderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_back;
      PressButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_date;
      PressButton btnDate = ViewBindings.findChildViewById(rootView, id);
      if (btnDate == null) {
        break missingId;
      }

      id = R.id.btn_start_order;
      PressButton btnStartOrder = ViewBindings.findChildViewById(rootView, id);
      if (btnStartOrder == null) {
        break missingId;
      }

      id = R.id.btn_wish;
      PressButton btnWish = ViewBindings.findChildViewById(rootView, id);
      if (btnWish == null) {
        break missingId;
      }

      id = R.id.layout_address_change;
      LinearLayout layoutAddressChange = ViewBindings.findChildViewById(rootView, id);
      if (layoutAddressChange == null) {
        break missingId;
      }

      id = R.id.recycler_car_pictures;
      ClickableRecyclerView recyclerCarPictures = ViewBindings.findChildViewById(rootView, id);
      if (recyclerCarPictures == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      ClickableRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.refresh_layout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.text_cancellation_policy;
      TextView textCancellationPolicy = ViewBindings.findChildViewById(rootView, id);
      if (textCancellationPolicy == null) {
        break missingId;
      }

      id = R.id.text_cancellation_rule;
      TextView textCancellationRule = ViewBindings.findChildViewById(rootView, id);
      if (textCancellationRule == null) {
        break missingId;
      }

      id = R.id.text_car_address;
      TextView textCarAddress = ViewBindings.findChildViewById(rootView, id);
      if (textCarAddress == null) {
        break missingId;
      }

      id = R.id.text_car_name;
      TextView textCarName = ViewBindings.findChildViewById(rootView, id);
      if (textCarName == null) {
        break missingId;
      }

      id = R.id.text_date;
      TextView textDate = ViewBindings.findChildViewById(rootView, id);
      if (textDate == null) {
        break missingId;
      }

      id = R.id.text_delivery_fee;
      TextView textDeliveryFee = ViewBindings.findChildViewById(rootView, id);
      if (textDeliveryFee == null) {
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

      id = R.id.text_mileage_limit_title;
      TextView textMileageLimitTitle = ViewBindings.findChildViewById(rootView, id);
      if (textMileageLimitTitle == null) {
        break missingId;
      }

      id = R.id.text_mileage_policy;
      TextView textMileagePolicy = ViewBindings.findChildViewById(rootView, id);
      if (textMileagePolicy == null) {
        break missingId;
      }

      id = R.id.text_price;
      TextView textPrice = ViewBindings.findChildViewById(rootView, id);
      if (textPrice == null) {
        break missingId;
      }

      id = R.id.text_start_date;
      TextView textStartDate = ViewBindings.findChildViewById(rootView, id);
      if (textStartDate == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.text_title_car_owner;
      TextView textTitleCarOwner = ViewBindings.findChildViewById(rootView, id);
      if (textTitleCarOwner == null) {
        break missingId;
      }

      id = R.id.text_title_car_rides;
      TextView textTitleCarRides = ViewBindings.findChildViewById(rootView, id);
      if (textTitleCarRides == null) {
        break missingId;
      }

      id = R.id.text_title_car_stars;
      TextView textTitleCarStars = ViewBindings.findChildViewById(rootView, id);
      if (textTitleCarStars == null) {
        break missingId;
      }

      id = R.id.text_total_date;
      TextView textTotalDate = ViewBindings.findChildViewById(rootView, id);
      if (textTotalDate == null) {
        break missingId;
      }

      id = R.id.text_total_price;
      TextView textTotalPrice = ViewBindings.findChildViewById(rootView, id);
      if (textTotalPrice == null) {
        break missingId;
      }

      return new FragmentRentalOrderBinding((LinearLayout) rootView, btnBack, btnDate, btnStartOrder, btnWish, layoutAddressChange, recyclerCarPictures, recyclerView, refreshLayout, textCancellationPolicy, textCancellationRule, textCarAddress, textCarName, textDate, textDeliveryFee, textEndDate, textInsuranceList, textMileageLimitTitle, textMileagePolicy, textPrice, textStartDate, textTitle, textTitleCarOwner, textTitleCarRides, textTitleCarStars, textTotalDate, textTotalPrice);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
