/*
 * Exposes a FrameLayout root through ViewBinding, and getRoot returns the public rootView field
 * without any inflation or lookup.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ChipDoubleCloseBinding implements ViewBinding {
  @NonNull
  public FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
