/*
 * Binds R.layout.fragment_cancel_fee: a ConstraintLayout root with three MtaxiButtons, an
 * EditText, a ClickableRecyclerView and four TextViews, all required. Either inflate overload
 * creates the view tree and defers to bind, which resolves the nine children by id. The result is
 * either a binding whose final fields are all non-null or a NullPointerException naming the first
 * absent id.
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
import com.obtetec.util.ClickableRecyclerView;

public final class FragmentCancelFeeBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MtaxiButton btnBack;

  @NonNull
  public final MtaxiButton btnCancel;

  @NonNull
  public final MtaxiButton btnTerm;

  @NonNull
  public final EditText editOtherReason;

  /**
   * The view found under recycler_cancel_reasons must be a ClickableRecyclerView or a subclass;
   * any other type fails with ClassCastException at the assignment in bind.
   */
  @NonNull
  public final ClickableRecyclerView recyclerCancelReasons;

  @NonNull
  public final TextView textDismissSecond;

  @NonNull
  public final TextView textHint;

  @NonNull
  public final TextView textMsg;

  @NonNull
  public final TextView textTitle;

  /**
   * Stores all ten references unchecked; bind verifies each one exists before calling this.
   */
  public FragmentCancelFeeBinding(@NonNull ConstraintLayout rootView, @NonNull MtaxiButton btnBack,
      @NonNull MtaxiButton btnCancel, @NonNull MtaxiButton btnTerm,
      @NonNull EditText editOtherReason, @NonNull ClickableRecyclerView recyclerCancelReasons,
      @NonNull TextView textDismissSecond, @NonNull TextView textHint, @NonNull TextView textMsg,
      @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnCancel = btnCancel;
    this.btnTerm = btnTerm;
    this.editOtherReason = editOtherReason;
    this.recyclerCancelReasons = recyclerCancelReasons;
    this.textDismissSecond = textDismissSecond;
    this.textHint = textHint;
    this.textMsg = textMsg;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflating with no parent and no attachment; the root then has no
   * container-derived layout params.
   */
  @NonNull
  public static FragmentCancelFeeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false and attaches through addView itself, so the returned
   * binding wraps the inflated layout's own root rather than parent. A null parent with
   * attachToParent true throws at addView.
   */
  @NonNull
  public static FragmentCancelFeeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_cancel_fee, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Nine lookups run in field order from btn_back to text_title, and the first null ends the
   * search; a layout lacking both text_hint and text_msg reports only text_hint.
   */
  @NonNull
  public static FragmentCancelFeeBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id, which is reported in the exception below.
    int id;
    missingId: {
      id = R.id.btn_back;
      MtaxiButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      MtaxiButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_term;
      MtaxiButton btnTerm = ViewBindings.findChildViewById(rootView, id);
      if (btnTerm == null) {
        break missingId;
      }

      id = R.id.edit_other_reason;
      EditText editOtherReason = ViewBindings.findChildViewById(rootView, id);
      if (editOtherReason == null) {
        break missingId;
      }

      id = R.id.recycler_cancel_reasons;
      ClickableRecyclerView recyclerCancelReasons = ViewBindings.findChildViewById(rootView, id);
      if (recyclerCancelReasons == null) {
        break missingId;
      }

      id = R.id.text_dismiss_second;
      TextView textDismissSecond = ViewBindings.findChildViewById(rootView, id);
      if (textDismissSecond == null) {
        break missingId;
      }

      id = R.id.text_hint;
      TextView textHint = ViewBindings.findChildViewById(rootView, id);
      if (textHint == null) {
        break missingId;
      }

      id = R.id.text_msg;
      TextView textMsg = ViewBindings.findChildViewById(rootView, id);
      if (textMsg == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails this cast with ClassCastException.
      return new FragmentCancelFeeBinding((ConstraintLayout) rootView, btnBack, btnCancel, btnTerm,
          editOtherReason, recyclerCancelReasons, textDismissSecond, textHint, textMsg, textTitle);
    }
    // getResourceName converts the numeric id into its full resource name, which is appended to
    // the fixed message text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
