/*
 * Holds the views of a rental success screen, with close and store PressButtons and one title
 * TextView under a LinearLayout root.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.obtetec.util.PressButton;

/**
 * Rental Successful Fragment
 */
public final class FragmentRentalSuccessfulBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  @NonNull
  public PressButton btnClose;

  @NonNull
  public PressButton btnStore;

  @NonNull
  public TextView textTitle;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns rootView as set by whoever built the binding.
    return rootView;
  }
}
