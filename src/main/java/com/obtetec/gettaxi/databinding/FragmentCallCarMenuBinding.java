/*
 * Binds R.layout.fragment_call_car_menu, whose LinearLayout root must hold five MtaxiButton
 * children. inflate builds the view tree and passes it to bind. bind finds every button by id and
 * either returns a binding with every field filled or throws, so no caller ever gets one with a
 * null field.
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
import com.obtetec.gettaxi.view.MtaxiButton;

public final class FragmentCallCarMenuBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MtaxiButton btnClose;

  @NonNull
  public final MtaxiButton btnOpenCoupon;

  @NonNull
  public final MtaxiButton btnOther;

  @NonNull
  public final MtaxiButton btnPay;

  @NonNull
  public final MtaxiButton btnPersonal;

  /**
   * Takes the views as given with no checks; going through bind is what guarantees each one is
   * non-null.
   */
  public FragmentCallCarMenuBinding(@NonNull LinearLayout rootView, @NonNull MtaxiButton btnClose,
      @NonNull MtaxiButton btnOpenCoupon, @NonNull MtaxiButton btnOther, @NonNull MtaxiButton btnPay,
      @NonNull MtaxiButton btnPersonal) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnOpenCoupon = btnOpenCoupon;
    this.btnOther = btnOther;
    this.btnPay = btnPay;
    this.btnPersonal = btnPersonal;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root is neither attached nor given layout params from a
   * container.
   */
  @NonNull
  public static FragmentCallCarMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only shapes the root's layout params in the inflater, which is always told not to
   * attach; addView then attaches when asked. With attachToParent true, a null parent makes
   * addView throw NullPointerException.
   */
  @NonNull
  public static FragmentCallCarMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_call_car_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order, btn_close first and btn_personal last, and stop at the first miss:
   * with btn_other and btn_pay both absent, the message names btn_other alone.
   */
  @NonNull
  public static FragmentCallCarMenuBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id, which is reported in the exception below.
    int id;
    missingId: {
      id = R.id.btn_close;
      MtaxiButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_open_coupon;
      MtaxiButton btnOpenCoupon = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenCoupon == null) {
        break missingId;
      }

      id = R.id.btn_other;
      MtaxiButton btnOther = ViewBindings.findChildViewById(rootView, id);
      if (btnOther == null) {
        break missingId;
      }

      id = R.id.btn_pay;
      MtaxiButton btnPay = ViewBindings.findChildViewById(rootView, id);
      if (btnPay == null) {
        break missingId;
      }

      id = R.id.btn_personal;
      MtaxiButton btnPersonal = ViewBindings.findChildViewById(rootView, id);
      if (btnPersonal == null) {
        break missingId;
      }

      // Throws ClassCastException when the root is not a LinearLayout, even after every button was
      // found.
      return new FragmentCallCarMenuBinding((LinearLayout) rootView, btnClose, btnOpenCoupon,
          btnOther, btnPay, btnPersonal);
    }
    // getResourceName expands the int id into its full name, giving a message like "Missing
    // required view with ID: <package>:id/btn_pay".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
