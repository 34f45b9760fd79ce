/*
 * Groups a filter panel with close, reduction and show buttons and six lists for ordering,
 * general, advanced and other filters, features and price range.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;
import com.obtetec.util.PressButton;

public final class FragmentRentalFilterBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final PressButton btnClose;

  @NonNull
  public final PressButton btnReduction;

  @NonNull
  public final PressButton btnShow;

  /**
   * These six lists are plain RecyclerView rather than ClickableRecyclerView, so they have none of
   * its added behaviour.
   */
  @NonNull
  public final RecyclerView recyclerAdvancedFilter;

  @NonNull
  public final RecyclerView recyclerFeatures;

  @NonNull
  public final RecyclerView recyclerGeneralFilter;

  @NonNull
  public final RecyclerView recyclerOrder;

  @NonNull
  public final RecyclerView recyclerOtherFilter;

  @NonNull
  public final RecyclerView recyclerPriceRange;

  public FragmentRentalFilterBinding(@NonNull ConstraintLayout rootView,
      @NonNull PressButton btnClose,
      @NonNull PressButton btnReduction,
      @NonNull PressButton btnShow,
      @NonNull RecyclerView recyclerAdvancedFilter,
      @NonNull RecyclerView recyclerFeatures,
      @NonNull RecyclerView recyclerGeneralFilter,
      @NonNull RecyclerView recyclerOrder,
      @NonNull RecyclerView recyclerOtherFilter,
      @NonNull RecyclerView recyclerPriceRange) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnReduction = btnReduction;
    this.btnShow = btnShow;
    this.recyclerAdvancedFilter = recyclerAdvancedFilter;
    this.recyclerFeatures = recyclerFeatures;
    this.recyclerGeneralFilter = recyclerGeneralFilter;
    this.recyclerOrder = recyclerOrder;
    this.recyclerOtherFilter = recyclerOtherFilter;
    this.recyclerPriceRange = recyclerPriceRange;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRentalFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRentalFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_rental_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRentalFilterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_close;
      PressButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_reduction;
      PressButton btnReduction = ViewBindings.findChildViewById(rootView, id);
      if (btnReduction == null) {
        break missingId;
      }

      id = R.id.btn_show;
      PressButton btnShow = ViewBindings.findChildViewById(rootView, id);
      if (btnShow == null) {
        break missingId;
      }

      id = R.id.recycler_advanced_filter;
      RecyclerView recyclerAdvancedFilter = ViewBindings.findChildViewById(rootView, id);
      if (recyclerAdvancedFilter == null) {
        break missingId;
      }

      id = R.id.recycler_features;
      RecyclerView recyclerFeatures = ViewBindings.findChildViewById(rootView, id);
      if (recyclerFeatures == null) {
        break missingId;
      }

      id = R.id.recycler_general_filter;
      RecyclerView recyclerGeneralFilter = ViewBindings.findChildViewById(rootView, id);
      if (recyclerGeneralFilter == null) {
        break missingId;
      }

      id = R.id.recycler_order;
      RecyclerView recyclerOrder = ViewBindings.findChildViewById(rootView, id);
      if (recyclerOrder == null) {
        break missingId;
      }

      id = R.id.recycler_other_filter;
      RecyclerView recyclerOtherFilter = ViewBindings.findChildViewById(rootView, id);
      if (recyclerOtherFilter == null) {
        break missingId;
      }

      id = R.id.recycler_price_range;
      RecyclerView recyclerPriceRange = ViewBindings.findChildViewById(rootView, id);
      if (recyclerPriceRange == null) {
        break missingId;
      }

      return new FragmentRentalFilterBinding((ConstraintLayout) rootView, btnClose, btnReduction, btnShow, recyclerAdvancedFilter, recyclerFeatures, recyclerGeneralFilter, recyclerOrder, recyclerOtherFilter, recyclerPriceRange);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
