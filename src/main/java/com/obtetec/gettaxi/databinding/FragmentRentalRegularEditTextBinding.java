/*
 * Holds the views of a single text field editing screen under a LinearLayout root: back and store
 * PressButtons, one EditText and two title TextViews.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.obtetec.util.PressButton;

public final class FragmentRentalRegularEditTextBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  @NonNull
  public PressButton btnBack;

  @NonNull
  public PressButton btnStore;

  @NonNull
  public EditText edittext;

  @NonNull
  public TextView textTitle;

  @NonNull
  public TextView textTitleSmall;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the public rootView field as currently assigned.
    return rootView;
  }
}
