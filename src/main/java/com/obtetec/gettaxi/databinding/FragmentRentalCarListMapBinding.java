/*
 * Groups a LinearLayout root with retarget and search buttons, a car list, and texts shown for
 * searching and for a failed search. All fields are public and can be reassigned.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.PressButton;

public final class FragmentRentalCarListMapBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final PressButton btnRetarget;

  @NonNull
  public final PressButton btnSearch;

  @NonNull
  public final ClickableRecyclerView recyclerCars;

  @NonNull
  public final TextView textSearchFail;

  @NonNull
  public final TextView textSearching;

  public FragmentRentalCarListMapBinding(@NonNull LinearLayout rootView,
      @NonNull PressButton btnRetarget,
      @NonNull PressButton btnSearch,
      @NonNull ClickableRecyclerView recyclerCars,
      @NonNull TextView textSearchFail,
      @NonNull TextView textSearching) {
    this.rootView = rootView;
    this.btnRetarget = btnRetarget;
    this.btnSearch = btnSearch;
    this.recyclerCars = recyclerCars;
    this.textSearchFail = textSearchFail;
    this.textSearching = textSearching;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRentalCarListMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRentalCarListMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_rental_car_list_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRentalCarListMapBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_retarget;
      PressButton btnRetarget = ViewBindings.findChildViewById(rootView, id);
      if (btnRetarget == null) {
        break missingId;
      }

      id = R.id.btn_search;
      PressButton btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.recycler_cars;
      ClickableRecyclerView recyclerCars = ViewBindings.findChildViewById(rootView, id);
      if (recyclerCars == null) {
        break missingId;
      }

      id = R.id.text_search_fail;
      TextView textSearchFail = ViewBindings.findChildViewById(rootView, id);
      if (textSearchFail == null) {
        break missingId;
      }

      id = R.id.text_searching;
      TextView textSearching = ViewBindings.findChildViewById(rootView, id);
      if (textSearching == null) {
        break missingId;
      }

      return new FragmentRentalCarListMapBinding((LinearLayout) rootView, btnRetarget, btnSearch, recyclerCars, textSearchFail, textSearching);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
