/*
 * Groups the views of an address picked on a map: close, complete and retarget buttons, an
 * editable address field and a centre image. Each public, non-final field holds whatever was last
 * stored in it.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;
import com.obtetec.util.PressButton;

public final class FragmentRentalAddressMapSelectedBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final PressButton btnClose;

  @NonNull
  public final PressButton btnComplete;

  @NonNull
  public final PressButton btnRetarget;

  @NonNull
  public final EditText editAddress;

  @NonNull
  public final ImageView imgCenter;

  public FragmentRentalAddressMapSelectedBinding(@NonNull LinearLayout rootView,
      @NonNull PressButton btnClose,
      @NonNull PressButton btnComplete,
      @NonNull PressButton btnRetarget,
      @NonNull EditText editAddress,
      @NonNull ImageView imgCenter) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnComplete = btnComplete;
    this.btnRetarget = btnRetarget;
    this.editAddress = editAddress;
    this.imgCenter = imgCenter;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRentalAddressMapSelectedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRentalAddressMapSelectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_rental_address_map_selected, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRentalAddressMapSelectedBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_close;
      PressButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_complete;
      PressButton btnComplete = ViewBindings.findChildViewById(rootView, id);
      if (btnComplete == null) {
        break missingId;
      }

      id = R.id.btn_retarget;
      PressButton btnRetarget = ViewBindings.findChildViewById(rootView, id);
      if (btnRetarget == null) {
        break missingId;
      }

      id = R.id.edit_address;
      EditText editAddress = ViewBindings.findChildViewById(rootView, id);
      if (editAddress == null) {
        break missingId;
      }

      id = R.id.img_center;
      ImageView imgCenter = ViewBindings.findChildViewById(rootView, id);
      if (imgCenter == null) {
        break missingId;
      }

      return new FragmentRentalAddressMapSelectedBinding((LinearLayout) rootView, btnClose, btnComplete, btnRetarget, editAddress, imgCenter);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
