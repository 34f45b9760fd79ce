/*
 * Holds only the root ConstraintLayout of a date picker layout. The field is public and not final.
 */
package com.obtetec.gettaxi.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class FragmentRentalDatepickerBinding implements ViewBinding {
  @NonNull
  public ConstraintLayout rootView;

  /**
   * Returns whatever rootView holds at call time.
   */
  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
