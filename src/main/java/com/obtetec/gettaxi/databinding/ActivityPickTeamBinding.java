/*
 * Implements ViewBinding with a FrameLayout root; getRoot returns the public rootView field
 * exactly as it was last assigned.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityPickTeamBinding implements ViewBinding {
  @NonNull
  public FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
