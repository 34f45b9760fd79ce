/*
 * Exposes one root LinearLayout field, returned as-is from getRoot to satisfy ViewBinding; no
 * child views are referenced.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityInDispatchForCallCarBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
