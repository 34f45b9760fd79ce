/*
 * Connects the item_rental_filter_switch layout to typed fields. inflate builds the views and
 * passes the root to bind, which finds a ConstraintLayout, a Switch and two TextViews by id and
 * stores them with the root in public final fields. A missing child makes bind throw, so no
 * returned binding holds null.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;

public final class ItemRentalFilterSwitchBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout layoutSwitch;

  @NonNull
  public final Switch switchOption;

  @NonNull
  public final TextView textOptionTitle;

  @NonNull
  public final TextView textTitle;

  public ItemRentalFilterSwitchBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout layoutSwitch, @NonNull Switch switchOption,
      @NonNull TextView textOptionTitle, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.layoutSwitch = layoutSwitch;
    this.switchOption = switchOption;
    this.textOptionTitle = textOptionTitle;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRentalFilterSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation uses parent only for layout params. Attachment is left to the addView below, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_rental_filter_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRentalFilterSwitchBinding bind(@NonNull View rootView) {
    // Updated before every lookup, so when the nested checks fall through to the break, id
    // identifies the first view not found. If switch_option is absent, for example, the message
    // names that resource.
    int id;
    missingId: {
      id = R.id.layout_switch;
      ConstraintLayout layoutSwitch = ViewBindings.findChildViewById(rootView, id);
      if (layoutSwitch != null) {
        id = R.id.switch_option;
        // The found view is assigned as a Switch, so a view of another class under switch_option
        // fails here with ClassCastException rather than yielding null.
        Switch switchOption = ViewBindings.findChildViewById(rootView, id);
        if (switchOption != null) {
          id = R.id.text_option_title;
          TextView textOptionTitle = ViewBindings.findChildViewById(rootView, id);
          if (textOptionTitle != null) {
            id = R.id.text_title;
            TextView textTitle = ViewBindings.findChildViewById(rootView, id);
            if (textTitle != null) {
              return new ItemRentalFilterSwitchBinding((ConstraintLayout) rootView, layoutSwitch,
                  switchOption, textOptionTitle, textTitle);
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
