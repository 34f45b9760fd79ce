/*
 * Binds a layout that holds a ClickableRecyclerView, several clickable containers, two
 * MtaxiButtons and three text views to typed fields. inflate builds
 * R.layout.fragment_pay_select_signing_list and passes its root to bind. bind checks ten ids in a
 * fixed order and stops at the first absent one, throwing an exception that carries that id's
 * resource name. Because every field is final and is set only by the constructor, the binding is
 * fixed once created. getRoot returns the outer ConstraintLayout.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ClickableRecyclerView;

public final class FragmentPaySelectSigningListBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout btnCallPrepayTaxi;

  @NonNull
  public final LinearLayout btnCallTaxi;

  @NonNull
  public final MtaxiButton btnGetEbill;

  @NonNull
  public final MtaxiButton btnInfo;

  /**
   * This is a nested ConstraintLayout found among the children, separate from rootView, which is
   * the root itself.
   */
  @NonNull
  public final ConstraintLayout layoutCallTaxi;

  @NonNull
  public final LinearLayout layoutGetEbill;

  @NonNull
  public final ClickableRecyclerView listSigning;

  @NonNull
  public final TextView textCallTaxi;

  @NonNull
  public final TextView textPointNoneRecord;

  @NonNull
  public final TextView textTitle;

  /**
   * Copies each argument into its final field without any checks. The order of the parameters must
   * match the order of the arguments in bind's return statement.
   */
  public FragmentPaySelectSigningListBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout btnCallPrepayTaxi, @NonNull LinearLayout btnCallTaxi,
      @NonNull MtaxiButton btnGetEbill, @NonNull MtaxiButton btnInfo,
      @NonNull ConstraintLayout layoutCallTaxi, @NonNull LinearLayout layoutGetEbill,
      @NonNull ClickableRecyclerView listSigning, @NonNull TextView textCallTaxi,
      @NonNull TextView textPointNoneRecord, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.btnCallPrepayTaxi = btnCallPrepayTaxi;
    this.btnCallTaxi = btnCallTaxi;
    this.btnGetEbill = btnGetEbill;
    this.btnInfo = btnInfo;
    this.layoutCallTaxi = layoutCallTaxi;
    this.layoutGetEbill = layoutGetEbill;
    this.listSigning = listSigning;
    this.textCallTaxi = textCallTaxi;
    this.textPointNoneRecord = textPointNoneRecord;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root has no container layout params until the caller adds it
   * somewhere.
   */
  @NonNull
  public static FragmentPaySelectSigningListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPaySelectSigningListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false, so the returned view is the layout root that bind expects,
    // not the parent. Attaching, when requested, happens through the addView call below.
    View root = inflater.inflate(R.layout.fragment_pay_select_signing_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPaySelectSigningListBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, so the error names the missing view.
    int id;
    // A null from any lookup exits this labeled block to the throw. With ten lookups, the error
    // reports only the first missing id in the order written here.
    missingId: {
      // findChildViewById is generic over its result type, so this view is read as a LinearLayout
      // even though its id starts with btn. If the layout declared an unrelated class at this id,
      // the assignment would throw ClassCastException.
      id = R.id.btn_call_prepay_taxi;
      LinearLayout btnCallPrepayTaxi = ViewBindings.findChildViewById(rootView, id);
      if (btnCallPrepayTaxi == null) {
        break missingId;
      }

      id = R.id.btn_call_taxi;
      LinearLayout btnCallTaxi = ViewBindings.findChildViewById(rootView, id);
      if (btnCallTaxi == null) {
        break missingId;
      }

      id = R.id.btn_get_ebill;
      MtaxiButton btnGetEbill = ViewBindings.findChildViewById(rootView, id);
      if (btnGetEbill == null) {
        break missingId;
      }

      id = R.id.btn_info;
      MtaxiButton btnInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnInfo == null) {
        break missingId;
      }

      id = R.id.layout_call_taxi;
      ConstraintLayout layoutCallTaxi = ViewBindings.findChildViewById(rootView, id);
      if (layoutCallTaxi == null) {
        break missingId;
      }

      id = R.id.layout_get_ebill;
      LinearLayout layoutGetEbill = ViewBindings.findChildViewById(rootView, id);
      if (layoutGetEbill == null) {
        break missingId;
      }

      id = R.id.list_signing;
      ClickableRecyclerView listSigning = ViewBindings.findChildViewById(rootView, id);
      if (listSigning == null) {
        break missingId;
      }

      id = R.id.text_call_taxi;
      TextView textCallTaxi = ViewBindings.findChildViewById(rootView, id);
      if (textCallTaxi == null) {
        break missingId;
      }

      id = R.id.text_point_none_record;
      TextView textPointNoneRecord = ViewBindings.findChildViewById(rootView, id);
      if (textPointNoneRecord == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // Casting rootView to ConstraintLayout assumes the layout's root is of that type. Any other
      // root fails here with ClassCastException.
      return new FragmentPaySelectSigningListBinding((ConstraintLayout) rootView,
          btnCallPrepayTaxi, btnCallTaxi, btnGetEbill, btnInfo, layoutCallTaxi, layoutGetEbill,
          listSigning, textCallTaxi, textPointNoneRecord, textTitle);
    }
    // getResourceName returns the full package:type/entry name, so the message names the id that
    // failed rather than its raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
