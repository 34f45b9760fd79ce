/*
 * getRoot returns the current rootView, a public non-final LinearLayout field that is null until
 * assigned.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityMenuHistoryBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
