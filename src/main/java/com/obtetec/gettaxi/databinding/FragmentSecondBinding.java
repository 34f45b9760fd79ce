/*
 * Holds only a NestedScrollView root, with no child view fields.
 */
package com.obtetec.gettaxi.databinding;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

public final class FragmentSecondBinding implements ViewBinding {
  @NonNull
  public NestedScrollView rootView;

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    // getRoot returns the root as its concrete NestedScrollView type.
    return rootView;
  }
}
