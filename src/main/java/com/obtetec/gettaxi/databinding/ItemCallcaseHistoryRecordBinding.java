/*
 * Binds item_callcase_history_record, one past courier order: date, state, goods, sender and
 * receiver. bind throws a NullPointerException naming the first view missing.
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

public final class ItemCallcaseHistoryRecordBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView textDate;

  @NonNull
  public final TextView textStatus;

  @NonNull
  public final TextView textPackage;

  @NonNull
  public final TextView textPickup;

  @NonNull
  public final TextView textDelivery;

  public ItemCallcaseHistoryRecordBinding(@NonNull LinearLayout rootView, @NonNull TextView textDate, @NonNull TextView textStatus, @NonNull TextView textPackage, @NonNull TextView textPickup, @NonNull TextView textDelivery) {
    this.rootView = rootView;
    this.textDate = textDate;
    this.textStatus = textStatus;
    this.textPackage = textPackage;
    this.textPickup = textPickup;
    this.textDelivery = textDelivery;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCallcaseHistoryRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCallcaseHistoryRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_callcase_history_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCallcaseHistoryRecordBinding bind(@NonNull View rootView) {
    // Tracks the id of the view being looked up so a missing one can be reported.
    int id;
    missingId: {
      id = R.id.text_date;
      TextView textDate = ViewBindings.findChildViewById(rootView, id);
      if (textDate == null) {
        break missingId;
      }

      id = R.id.text_status;
      TextView textStatus = ViewBindings.findChildViewById(rootView, id);
      if (textStatus == null) {
        break missingId;
      }

      id = R.id.text_package;
      TextView textPackage = ViewBindings.findChildViewById(rootView, id);
      if (textPackage == null) {
        break missingId;
      }

      id = R.id.text_pickup;
      TextView textPickup = ViewBindings.findChildViewById(rootView, id);
      if (textPickup == null) {
        break missingId;
      }

      id = R.id.text_delivery;
      TextView textDelivery = ViewBindings.findChildViewById(rootView, id);
      if (textDelivery == null) {
        break missingId;
      }

      return new ItemCallcaseHistoryRecordBinding((LinearLayout) rootView, textDate, textStatus, textPackage, textPickup, textDelivery);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
