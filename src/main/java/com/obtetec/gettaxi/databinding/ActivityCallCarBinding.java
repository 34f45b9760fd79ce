/*
 * Exposes one root ConstraintLayout field, returned as-is from getRoot to satisfy ViewBinding; no
 * child views are referenced.
 */
package com.obtetec.gettaxi.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityCallCarBinding implements ViewBinding {
  @NonNull
  public ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
