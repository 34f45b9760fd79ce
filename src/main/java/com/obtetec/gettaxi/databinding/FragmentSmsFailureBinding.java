/*
 * Binds the fragment_sms_failure layout to typed fields under a ConstraintLayout root. There are
 * four MtaxiButtons (close, cs, phone register, retry) and two TextViews (a cs hint and a
 * message). inflate creates the tree and passes its root to bind. bind looks up the six children
 * in field order and returns a binding with every final field set. If any child is absent it
 * throws a NullPointerException carrying the resource name of the first one missing.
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
import com.obtetec.gettaxi.view.MtaxiButton;

public final class FragmentSmsFailureBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MtaxiButton btnClose;

  @NonNull
  public final MtaxiButton btnCs;

  @NonNull
  public final MtaxiButton btnPhoneRegister;

  @NonNull
  public final MtaxiButton btnRetry;

  @NonNull
  public final TextView textCsHint;

  @NonNull
  public final TextView textMsg;

  public FragmentSmsFailureBinding(@NonNull ConstraintLayout rootView, @NonNull MtaxiButton btnClose,
      @NonNull MtaxiButton btnCs, @NonNull MtaxiButton btnPhoneRegister,
      @NonNull MtaxiButton btnRetry, @NonNull TextView textCsHint, @NonNull TextView textMsg) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnCs = btnCs;
    this.btnPhoneRegister = btnPhoneRegister;
    this.btnRetry = btnRetry;
    this.textCsHint = textCsHint;
    this.textMsg = textMsg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSmsFailureBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, leaving placement to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSmsFailureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added by hand so that it stays the layout's own top view
    // for bind; an attaching inflate would return the parent. The parent still gives root its
    // layout params. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_sms_failure, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSmsFailureBinding bind(@NonNull View rootView) {
    // id holds the first required view that is missing, for the error message.
    int id;
    // The labeled block gives one exit for any missing view: each step sets id before its lookup,
    // so a break leaves id naming that view.
    missingId: {
      id = R.id.btn_close;
      MtaxiButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      // The same id variable is reused for every lookup, so after a later break the earlier IDs
      // are no longer available for the message.
      id = R.id.btn_cs;
      MtaxiButton btnCs = ViewBindings.findChildViewById(rootView, id);
      if (btnCs == null) {
        break missingId;
      }

      id = R.id.btn_phone_register;
      MtaxiButton btnPhoneRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnPhoneRegister == null) {
        break missingId;
      }

      id = R.id.btn_retry;
      MtaxiButton btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.text_cs_hint;
      TextView textCsHint = ViewBindings.findChildViewById(rootView, id);
      if (textCsHint == null) {
        break missingId;
      }

      // text_msg is the sixth and last check, so its absence is reported only when the five views
      // before it were all found.
      id = R.id.text_msg;
      TextView textMsg = ViewBindings.findChildViewById(rootView, id);
      if (textMsg == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter order. Several parameters share the
      // MtaxiButton or TextView type, so a swap would still compile but bind the wrong views.
      return new FragmentSmsFailureBinding((ConstraintLayout) rootView, btnClose, btnCs,
          btnPhoneRegister, btnRetry, textCsHint, textMsg);
    }
    // For example, if btn_close and btn_cs are found but btn_phone_register is not, id is
    // R.id.btn_phone_register, and the message names only that ID. The three views after it
    // are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
