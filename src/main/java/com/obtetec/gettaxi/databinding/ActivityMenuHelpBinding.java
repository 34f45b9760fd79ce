/*
 * Wraps a LinearLayout root for ViewBinding; rootView is public, reassignable, and null until set.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityMenuHelpBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
