/*
 * Holds typed references to the views of the fragment_rent_wish layout, with a FrameLayout as its
 * root. inflate creates the tree and hands its root to bind, and bind can also be used on its own.
 * bind looks up seven child views in a fixed order and fails on the first one that is missing. It
 * builds the object only when all of them are present, and the final fields keep the instance
 * unchanged afterward.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.PressButton;

public final class FragmentRentWishBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final PressButton btnItineraryLocation;

  @NonNull
  public final PressButton btnItineraryTime;

  /**
   * The view type is ClickableRecyclerView, not a plain RecyclerView. A layout element of another
   * class would fail at the assignment in bind.
   */
  @NonNull
  public final ClickableRecyclerView recyclerWishCars;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final TextView textNoWishList;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final ConstraintLayout titleBar;

  /**
   * Assigns the references unchecked. Only bind verifies that none of them is missing.
   */
  public FragmentRentWishBinding(@NonNull FrameLayout rootView,
      @NonNull PressButton btnItineraryLocation, @NonNull PressButton btnItineraryTime,
      @NonNull ClickableRecyclerView recyclerWishCars, @NonNull SwipeRefreshLayout refreshLayout,
      @NonNull TextView textNoWishList, @NonNull TextView textTitle,
      @NonNull ConstraintLayout titleBar) {
    this.rootView = rootView;
    this.btnItineraryLocation = btnItineraryLocation;
    this.btnItineraryTime = btnItineraryTime;
    this.recyclerWishCars = recyclerWishCars;
    this.refreshLayout = refreshLayout;
    this.textNoWishList = textNoWishList;
    this.textTitle = textTitle;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRentWishBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the root has no container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRentWishBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached, so the value returned is the new root and not the parent; a parent
    // given here still supplies layout parameters.
    View root = inflater.inflate(R.layout.fragment_rent_wish, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRentWishBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, so a break reports the view that failed. If
    // recycler_wish_cars is absent, id holds R.id.recycler_wish_cars and the checks after it are
    // skipped.
    missingId: {
      id = R.id.btn_itinerary_location;
      PressButton btnItineraryLocation = ViewBindings.findChildViewById(rootView, id);
      if (btnItineraryLocation == null) {
        break missingId;
      }

      id = R.id.btn_itinerary_time;
      PressButton btnItineraryTime = ViewBindings.findChildViewById(rootView, id);
      if (btnItineraryTime == null) {
        break missingId;
      }

      id = R.id.recycler_wish_cars;
      ClickableRecyclerView recyclerWishCars = ViewBindings.findChildViewById(rootView, id);
      if (recyclerWishCars == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.text_no_wish_list;
      TextView textNoWishList = ViewBindings.findChildViewById(rootView, id);
      if (textNoWishList == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.title_bar;
      ConstraintLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      return new FragmentRentWishBinding((FrameLayout) rootView, btnItineraryLocation,
          btnItineraryTime, recyclerWishCars, refreshLayout, textNoWishList, textTitle, titleBar);
    }
    // The resource name of the failed ID is put into the exception text, which shows which view
    // the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
