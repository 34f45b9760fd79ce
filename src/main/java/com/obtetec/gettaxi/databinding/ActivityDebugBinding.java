/*
 * Exposes one root NestedScrollView field, returned as-is from getRoot to satisfy ViewBinding; no
 * child views are referenced.
 */
package com.obtetec.gettaxi.databinding;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

public final class ActivityDebugBinding implements ViewBinding {
  @NonNull
  public NestedScrollView rootView;

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }
}
