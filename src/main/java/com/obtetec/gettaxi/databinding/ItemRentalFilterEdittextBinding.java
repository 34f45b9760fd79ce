/*
 * Connects the item_rental_filter_edittext layout to typed fields. inflate builds the view tree
 * from the resource and passes its root to bind. bind finds six required child views by id and
 * stores them, with the root, in public final fields, so callers use those fields instead of
 * repeated findViewById calls. If any required child is absent, bind throws instead of returning a
 * partly filled binding, so every field of a constructed instance is non-null.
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

public final class ItemRentalFilterEdittextBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout layoutEdittext;

  @NonNull
  public final TextView textDay;

  @NonNull
  public final TextView textNt;

  @NonNull
  public final TextView textOptionTitle;

  @NonNull
  public final TextView textPrice;

  @NonNull
  public final TextView textTitle;

  public ItemRentalFilterEdittextBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout layoutEdittext, @NonNull TextView textDay,
      @NonNull TextView textNt, @NonNull TextView textOptionTitle, @NonNull TextView textPrice,
      @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.layoutEdittext = layoutEdittext;
    this.textDay = textDay;
    this.textNt = textNt;
    this.textOptionTitle = textOptionTitle;
    this.textPrice = textPrice;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRentalFilterEdittextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater derive the root's layout params from it, while false keeps
    // the inflater from attaching. Attachment happens only in the branch below, which needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_rental_filter_edittext, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRentalFilterEdittextBinding bind(@NonNull View rootView) {
    // Each step stores its id here before the lookup. When a lookup returns null, control falls
    // out to the break with id naming the absent view: a layout lacking text_nt ends with id equal
    // to R.id.text_nt, and that resource name goes into the message.
    int id;
    missingId: {
      id = R.id.layout_edittext;
      ConstraintLayout layoutEdittext = ViewBindings.findChildViewById(rootView, id);
      if (layoutEdittext != null) {
        id = R.id.text_day;
        TextView textDay = ViewBindings.findChildViewById(rootView, id);
        if (textDay != null) {
          id = R.id.text_nt;
          TextView textNt = ViewBindings.findChildViewById(rootView, id);
          if (textNt != null) {
            id = R.id.text_option_title;
            TextView textOptionTitle = ViewBindings.findChildViewById(rootView, id);
            if (textOptionTitle != null) {
              id = R.id.text_price;
              TextView textPrice = ViewBindings.findChildViewById(rootView, id);
              if (textPrice != null) {
                id = R.id.text_title;
                TextView textTitle = ViewBindings.findChildViewById(rootView, id);
                if (textTitle != null) {
                  // Reached only after all six lookups succeed; the root passed in must itself be
                  // a ConstraintLayout or this cast throws ClassCastException.
                  return new ItemRentalFilterEdittextBinding((ConstraintLayout) rootView,
                      layoutEdittext, textDay, textNt, textOptionTitle, textPrice, textTitle);
                }
              }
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
