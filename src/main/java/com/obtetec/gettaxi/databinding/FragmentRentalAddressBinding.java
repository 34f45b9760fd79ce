/*
 * Groups a root LinearLayout with close and next buttons, a clearable address field and a
 * current-location text. The fields are public and not final, so they can be replaced at any time.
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
import com.obtetec.gettaxi.view.ClearableEditText;
import com.obtetec.util.PressButton;

public final class FragmentRentalAddressBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final PressButton btnClose;

  @NonNull
  public final PressButton btnNext;

  @NonNull
  public final ClearableEditText editTextAddress;

  @NonNull
  public final TextView textCurrentLocation;

  public FragmentRentalAddressBinding(@NonNull LinearLayout rootView,
      @NonNull PressButton btnClose,
      @NonNull PressButton btnNext,
      @NonNull ClearableEditText editTextAddress,
      @NonNull TextView textCurrentLocation) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnNext = btnNext;
    this.editTextAddress = editTextAddress;
    this.textCurrentLocation = textCurrentLocation;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRentalAddressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRentalAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_rental_address, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRentalAddressBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_close;
      PressButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_next;
      PressButton btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.edit_text_address;
      ClearableEditText editTextAddress = ViewBindings.findChildViewById(rootView, id);
      if (editTextAddress == null) {
        break missingId;
      }

      id = R.id.text_current_location;
      TextView textCurrentLocation = ViewBindings.findChildViewById(rootView, id);
      if (textCurrentLocation == null) {
        break missingId;
      }

      return new FragmentRentalAddressBinding((LinearLayout) rootView, btnClose, btnNext, editTextAddress, textCurrentLocation);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
