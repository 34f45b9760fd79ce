/*
 * Returns the current rootView from getRoot; the field is public, non-final, and null until
 * something assigns it.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityMenuBlackListBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
