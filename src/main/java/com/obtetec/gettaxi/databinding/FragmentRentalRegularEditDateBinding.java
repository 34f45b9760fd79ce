/*
 * Holds the views of a date editing screen: back and store PressButtons, a date container and
 * three TextViews, all under a ConstraintLayout root.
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
import com.obtetec.util.PressButton;

public final class FragmentRentalRegularEditDateBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final PressButton btnBack;

  @NonNull
  public final PressButton btnStore;

  @NonNull
  public final ConstraintLayout layoutDate;

  @NonNull
  public final TextView textDate;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final TextView textTitleSmall;

  public FragmentRentalRegularEditDateBinding(@NonNull ConstraintLayout rootView,
      @NonNull PressButton btnBack,
      @NonNull PressButton btnStore,
      @NonNull ConstraintLayout layoutDate,
      @NonNull TextView textDate,
      @NonNull TextView textTitle,
      @NonNull TextView textTitleSmall) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnStore = btnStore;
    this.layoutDate = layoutDate;
    this.textDate = textDate;
    this.textTitle = textTitle;
    this.textTitleSmall = textTitleSmall;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // The return type is ConstraintLayout, unlike the LinearLayout roots of the other rental
    // bindings.
    return rootView;
  }

  @NonNull
  public static FragmentRentalRegularEditDateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRentalRegularEditDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_rental_regular_edit_date, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRentalRegularEditDateBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_back;
      PressButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_store;
      PressButton btnStore = ViewBindings.findChildViewById(rootView, id);
      if (btnStore == null) {
        break missingId;
      }

      id = R.id.layout_date;
      ConstraintLayout layoutDate = ViewBindings.findChildViewById(rootView, id);
      if (layoutDate == null) {
        break missingId;
      }

      id = R.id.text_date;
      TextView textDate = ViewBindings.findChildViewById(rootView, id);
      if (textDate == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.text_title_small;
      TextView textTitleSmall = ViewBindings.findChildViewById(rootView, id);
      if (textTitleSmall == null) {
        break missingId;
      }

      return new FragmentRentalRegularEditDateBinding((ConstraintLayout) rootView, btnBack, btnStore, layoutDate, textDate, textTitle, textTitleSmall);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
