/*
 * Pairs a close button with a clickable list under a LinearLayout root. Both fields, like the
 * root, are public and not final.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.PressButton;

public final class FragmentRentalCheckoutAddressBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final PressButton btnClose;

  @NonNull
  public final ClickableRecyclerView recyclerHome;

  public FragmentRentalCheckoutAddressBinding(@NonNull LinearLayout rootView,
      @NonNull PressButton btnClose,
      @NonNull ClickableRecyclerView recyclerHome) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.recyclerHome = recyclerHome;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRentalCheckoutAddressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRentalCheckoutAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_rental_checkout_address, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRentalCheckoutAddressBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_close;
      PressButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.recycler_home;
      ClickableRecyclerView recyclerHome = ViewBindings.findChildViewById(rootView, id);
      if (recyclerHome == null) {
        break missingId;
      }

      return new FragmentRentalCheckoutAddressBinding((LinearLayout) rootView, btnClose, recyclerHome);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
