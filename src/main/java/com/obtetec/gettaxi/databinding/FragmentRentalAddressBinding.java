/*
 * Groups a root LinearLayout with close and next buttons, a clearable address field and a
 * current-location text. The fields are public and not final, so they can be replaced at any time.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.obtetec.gettaxi.view.ClearableEditText;
import com.obtetec.util.PressButton;

public final class FragmentRentalAddressBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  @NonNull
  public PressButton btnClose;

  @NonNull
  public PressButton btnNext;

  @NonNull
  public ClearableEditText editTextAddress;

  @NonNull
  public TextView textCurrentLocation;

  /**
   * Reports rootView as it currently stands.
   */
  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
