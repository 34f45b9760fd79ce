/*
 * Binds the fragment_select_signing_tax_c_info layout to typed fields: a close MtaxiButton, a
 * clickable signing list and a title TextView under a ConstraintLayout root. Callers use inflate
 * to create the view tree, or bind to wrap a tree they already have. Both end in bind, which
 * checks the three children in field order and returns the binding only when all exist. Otherwise
 * it throws a NullPointerException naming the first missing ID.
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
import com.obtetec.util.ClickableRecyclerView;

public final class FragmentSelectSigningTaxCInfoBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MtaxiButton btnClose;

  @NonNull
  public final ClickableRecyclerView recyclerSigning;

  @NonNull
  public final TextView textTitle;

  public FragmentSelectSigningTaxCInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull MtaxiButton btnClose, @NonNull ClickableRecyclerView recyclerSigning,
      @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.recyclerSigning = recyclerSigning;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSelectSigningTaxCInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent or attaching, so the caller places the root view itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSelectSigningTaxCInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps root as the layout's own top view, which bind requires,
    // instead of the parent. Passing the parent still gives root proper layout params. If
    // attachToParent is true, parent must not be null, because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_select_signing_tax_c_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelectSigningTaxCInfoBinding bind(@NonNull View rootView) {
    // id holds the first required view that is missing, for the error message.
    int id;
    // The labeled block acts as a single failure exit: any missing child breaks out to the throw
    // with id still naming it.
    missingId: {
      id = R.id.btn_close;
      MtaxiButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.recycler_signing;
      ClickableRecyclerView recyclerSigning = ViewBindings.findChildViewById(rootView, id);
      if (recyclerSigning == null) {
        break missingId;
      }

      // text_title is checked last, so it is reported only when btn_close and recycler_signing
      // were both found.
      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException after all
      // lookups have passed.
      return new FragmentSelectSigningTaxCInfoBinding((ConstraintLayout) rootView, btnClose,
          recyclerSigning, textTitle);
    }
    // For example, with btn_close and recycler_signing present but text_title absent, id is
    // R.id.text_title, and the exception ends with the full resource name getResourceName
    // gives for that ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
