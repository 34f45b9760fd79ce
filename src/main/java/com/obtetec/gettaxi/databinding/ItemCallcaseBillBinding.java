/*
 * Binds item_callcase_bill, one courier bill: receipt number, state, date, both addresses and the
 * fee. bind throws a NullPointerException naming the first view missing.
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

public final class ItemCallcaseBillBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView textBillNo;

  @NonNull
  public final TextView textStatus;

  @NonNull
  public final TextView textDate;

  @NonNull
  public final TextView textPickupAddress;

  @NonNull
  public final TextView textDeliveryAddress;

  @NonNull
  public final TextView textFee;

  public ItemCallcaseBillBinding(@NonNull LinearLayout rootView, @NonNull TextView textBillNo, @NonNull TextView textStatus, @NonNull TextView textDate, @NonNull TextView textPickupAddress, @NonNull TextView textDeliveryAddress, @NonNull TextView textFee) {
    this.rootView = rootView;
    this.textBillNo = textBillNo;
    this.textStatus = textStatus;
    this.textDate = textDate;
    this.textPickupAddress = textPickupAddress;
    this.textDeliveryAddress = textDeliveryAddress;
    this.textFee = textFee;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCallcaseBillBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCallcaseBillBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_callcase_bill, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCallcaseBillBinding bind(@NonNull View rootView) {
    // Tracks the id of the view being looked up so a missing one can be reported.
    int id;
    missingId: {
      id = R.id.text_bill_no;
      TextView textBillNo = ViewBindings.findChildViewById(rootView, id);
      if (textBillNo == null) {
        break missingId;
      }

      id = R.id.text_status;
      TextView textStatus = ViewBindings.findChildViewById(rootView, id);
      if (textStatus == null) {
        break missingId;
      }

      id = R.id.text_date;
      TextView textDate = ViewBindings.findChildViewById(rootView, id);
      if (textDate == null) {
        break missingId;
      }

      id = R.id.text_pickup_address;
      TextView textPickupAddress = ViewBindings.findChildViewById(rootView, id);
      if (textPickupAddress == null) {
        break missingId;
      }

      id = R.id.text_delivery_address;
      TextView textDeliveryAddress = ViewBindings.findChildViewById(rootView, id);
      if (textDeliveryAddress == null) {
        break missingId;
      }

      id = R.id.text_fee;
      TextView textFee = ViewBindings.findChildViewById(rootView, id);
      if (textFee == null) {
        break missingId;
      }

      return new ItemCallcaseBillBinding((LinearLayout) rootView, textBillNo, textStatus, textDate, textPickupAddress, textDeliveryAddress, textFee);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
