/*
 * Connects the item_rental_filter_options layout to typed fields. inflate creates the views and
 * hands the root to bind, which finds four required children by id and keeps them with the root in
 * public final fields. Any absent child makes bind throw, so a returned binding never holds a null
 * view.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;

public final class ItemRentalFilterOptionsBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout layoutOption;

  @NonNull
  public final TextView textOptionTitle;

  @NonNull
  public final TextView textSelection;

  @NonNull
  public final TextView textTitle;

  public ItemRentalFilterOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout layoutOption, @NonNull TextView textOptionTitle,
      @NonNull TextView textSelection, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.layoutOption = layoutOption;
    this.textOptionTitle = textOptionTitle;
    this.textSelection = textSelection;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRentalFilterOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, but false stops the inflater from attaching. The explicit
    // addView below does that, and requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_rental_filter_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRentalFilterOptionsBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress. Lookups run in the order layout_option,
    // text_option_title, text_selection, text_title, so the first absent one stops the chain and
    // its id reaches the exception message.
    int id;
    missingId: {
      id = R.id.layout_option;
      ConstraintLayout layoutOption = ViewBindings.findChildViewById(rootView, id);
      if (layoutOption != null) {
        id = R.id.text_option_title;
        TextView textOptionTitle = ViewBindings.findChildViewById(rootView, id);
        if (textOptionTitle != null) {
          id = R.id.text_selection;
          TextView textSelection = ViewBindings.findChildViewById(rootView, id);
          if (textSelection != null) {
            id = R.id.text_title;
            TextView textTitle = ViewBindings.findChildViewById(rootView, id);
            if (textTitle != null) {
              // All four children were found; the cast requires the root view itself to be a
              // ConstraintLayout.
              return new ItemRentalFilterOptionsBinding((ConstraintLayout) rootView, layoutOption,
                  textOptionTitle, textSelection, textTitle);
            }
          }
        }
      }
      break missingId;
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
