/*
 * Wraps a layout of five MtaxiButtons, an EditText and a title TextView in one object with typed
 * fields. The two inflate methods build R.layout.fragment_pay_select_signing_list_get_ebill and
 * pass its root to bind. bind resolves the seven children in a fixed order and throws, naming the
 * id, as soon as one is missing. The resulting binding holds only final references and returns the
 * ConstraintLayout root from getRoot.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.view.MtaxiButton;

public final class FragmentPaySelectSigningListGetEbillBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MtaxiButton btnBack;

  @NonNull
  public final MtaxiButton btnOpen;

  @NonNull
  public final MtaxiButton btnOpenSigning;

  @NonNull
  public final MtaxiButton btnPrepaySigningAdd;

  @NonNull
  public final MtaxiButton btnQr;

  @NonNull
  public final EditText editQr;

  @NonNull
  public final TextView textTitle;

  /**
   * Stores each reference unchanged, with no lookups of its own. Only bind guarantees that all
   * seven views came from one inflated tree.
   */
  public FragmentPaySelectSigningListGetEbillBinding(@NonNull ConstraintLayout rootView,
      @NonNull MtaxiButton btnBack, @NonNull MtaxiButton btnOpen,
      @NonNull MtaxiButton btnOpenSigning, @NonNull MtaxiButton btnPrepaySigningAdd,
      @NonNull MtaxiButton btnQr, @NonNull EditText editQr, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnOpen = btnOpen;
    this.btnOpenSigning = btnOpenSigning;
    this.btnPrepaySigningAdd = btnPrepaySigningAdd;
    this.btnQr = btnQr;
    this.editQr = editQr;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and attachToParent set to false, so the root is detached and has
   * no container layout params.
   */
  @NonNull
  public static FragmentPaySelectSigningListGetEbillBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPaySelectSigningListGetEbillBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false for attachToRoot, so the returned view is the layout root. The
    // optional addView below is the only step that attaches it to the parent.
    View root = inflater.inflate(R.layout.fragment_pay_select_signing_list_get_ebill, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPaySelectSigningListGetEbillBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, so the error names the missing view.
    int id;
    // A missing view breaks out of this labeled block and skips the return. For example, if
    // btn_open and edit_qr are both absent, the error names btn_open, since it is looked up first.
    missingId: {
      id = R.id.btn_back;
      MtaxiButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_open;
      MtaxiButton btnOpen = ViewBindings.findChildViewById(rootView, id);
      if (btnOpen == null) {
        break missingId;
      }

      id = R.id.btn_open_signing;
      MtaxiButton btnOpenSigning = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenSigning == null) {
        break missingId;
      }

      id = R.id.btn_prepay_signing_add;
      MtaxiButton btnPrepaySigningAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnPrepaySigningAdd == null) {
        break missingId;
      }

      id = R.id.btn_qr;
      MtaxiButton btnQr = ViewBindings.findChildViewById(rootView, id);
      if (btnQr == null) {
        break missingId;
      }

      id = R.id.edit_qr;
      EditText editQr = ViewBindings.findChildViewById(rootView, id);
      if (editQr == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // This return runs only after all seven lookups succeed. The cast requires the root to be a
      // ConstraintLayout, or it throws ClassCastException.
      return new FragmentPaySelectSigningListGetEbillBinding((ConstraintLayout) rootView, btnBack,
          btnOpen, btnOpenSigning, btnPrepaySigningAdd, btnQr, editQr, textTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
