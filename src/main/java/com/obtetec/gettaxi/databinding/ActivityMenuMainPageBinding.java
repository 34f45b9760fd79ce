/*
 * Holds a ConstraintLayout root for ViewBinding in a public, non-final field that getRoot returns
 * and that is null until set.
 */
package com.obtetec.gettaxi.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityMenuMainPageBinding implements ViewBinding {
  @NonNull
  public ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
