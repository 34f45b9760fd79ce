/*
 * Exposes a ConstraintLayout root through getRoot; rootView is public and not final, defaulting to
 * null until assigned.
 */
package com.obtetec.gettaxi.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityMainCallCaseBinding implements ViewBinding {
  @NonNull
  public ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
