/*
 * Groups the views of an address entry screen: a clearable edit field, an autocomplete list, a
 * progress bar, and a text and a view for adding an address from a map. The fields are public and
 * not final, so each holds whatever value was last stored in it.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.view.ClearableEditText;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.PressButton;

public final class FragmentRentalAddressAddBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final PressButton btnClose;

  @NonNull
  public final ClearableEditText editAddress;

  @NonNull
  public final ClickableRecyclerView listAutocomplete;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final TextView textAddAddressFromMap;

  @NonNull
  public final View viewAddAddressFromMap;

  public FragmentRentalAddressAddBinding(@NonNull LinearLayout rootView,
      @NonNull PressButton btnClose,
      @NonNull ClearableEditText editAddress,
      @NonNull ClickableRecyclerView listAutocomplete,
      @NonNull ProgressBar loadingProgress,
      @NonNull TextView textAddAddressFromMap,
      @NonNull View viewAddAddressFromMap) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.editAddress = editAddress;
    this.listAutocomplete = listAutocomplete;
    this.loadingProgress = loadingProgress;
    this.textAddAddressFromMap = textAddAddressFromMap;
    this.viewAddAddressFromMap = viewAddAddressFromMap;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRentalAddressAddBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRentalAddressAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_rental_address_add, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRentalAddressAddBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_close;
      PressButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.edit_address;
      ClearableEditText editAddress = ViewBindings.findChildViewById(rootView, id);
      if (editAddress == null) {
        break missingId;
      }

      id = R.id.list_autocomplete;
      ClickableRecyclerView listAutocomplete = ViewBindings.findChildViewById(rootView, id);
      if (listAutocomplete == null) {
        break missingId;
      }

      id = R.id.loading_progress;
      ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.text_add_address_from_map;
      TextView textAddAddressFromMap = ViewBindings.findChildViewById(rootView, id);
      if (textAddAddressFromMap == null) {
        break missingId;
      }

      id = R.id.view_add_address_from_map;
      View viewAddAddressFromMap = ViewBindings.findChildViewById(rootView, id);
      if (viewAddAddressFromMap == null) {
        break missingId;
      }

      return new FragmentRentalAddressAddBinding((LinearLayout) rootView, btnClose, editAddress, listAutocomplete, loadingProgress, textAddAddressFromMap, viewAddAddressFromMap);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
