/*
 * Exposes one root ScrollView field, returned as-is from getRoot to satisfy ViewBinding; no child
 * views are referenced.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityBookingEstimateBinding implements ViewBinding {
  @NonNull
  public ScrollView rootView;

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }
}
