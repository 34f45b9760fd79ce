/*
 * Implements ViewBinding over a ConstraintLayout root; getRoot returns the public rootView field
 * as it currently stands, without any lookup.
 */
package com.obtetec.gettaxi.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityMenuQrcodeBinding implements ViewBinding {
  @NonNull
  public ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
