/*
 * Exposes a ConstraintLayout root through ViewBinding; getRoot returns the public rootView field,
 * which nothing in this class initializes.
 */
package com.obtetec.gettaxi.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityNetworkHelpBinding implements ViewBinding {
  @NonNull
  public ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
