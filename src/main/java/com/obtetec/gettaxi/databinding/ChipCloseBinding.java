/*
 * Wraps a FrameLayout root as a ViewBinding, and getRoot returns the public rootView field as is.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ChipCloseBinding implements ViewBinding {
  @NonNull
  public FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
