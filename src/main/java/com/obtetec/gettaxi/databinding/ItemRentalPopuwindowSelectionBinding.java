/*
 * Connects the item_rental_popuwindow_selection layout to typed fields. inflate builds the views
 * from the resource and passes the root to bind. bind requires one child, a PressButton with id
 * btn_selection, and returns a binding holding it with the ConstraintLayout root.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;
import com.obtetec.util.PressButton;

public final class ItemRentalPopuwindowSelectionBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final PressButton btnSelection;

  public ItemRentalPopuwindowSelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull PressButton btnSelection) {
    this.rootView = rootView;
    this.btnSelection = btnSelection;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRentalPopuwindowSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; attaching is left to addView below, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_rental_popuwindow_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRentalPopuwindowSelectionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_selection;
      PressButton btnSelection = ViewBindings.findChildViewById(rootView, id);
      // An absent button breaks out with id still set to R.id.btn_selection, so the exception
      // message names that resource.
      if (btnSelection == null) {
        break missingId;
      }

      return new ItemRentalPopuwindowSelectionBinding((ConstraintLayout) rootView, btnSelection);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
