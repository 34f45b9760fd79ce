/*
 * Holds the views of a date editing screen: back and store PressButtons, a date container and
 * three TextViews, all under a ConstraintLayout root.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obtetec.util.PressButton;

public final class FragmentRentalRegularEditDateBinding implements ViewBinding {
  @NonNull
  public ConstraintLayout rootView;

  @NonNull
  public PressButton btnBack;

  @NonNull
  public PressButton btnStore;

  @NonNull
  public ConstraintLayout layoutDate;

  @NonNull
  public TextView textDate;

  @NonNull
  public TextView textTitle;

  @NonNull
  public TextView textTitleSmall;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // The return type is ConstraintLayout, unlike the LinearLayout roots of the other rental
    // bindings.
    return rootView;
  }
}
