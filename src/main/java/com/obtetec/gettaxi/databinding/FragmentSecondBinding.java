/*
 * Holds only a NestedScrollView root, given to its constructor, with no child view fields.
 */
package com.obtetec.gettaxi.databinding;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

public final class FragmentSecondBinding implements ViewBinding {
  @NonNull
  public NestedScrollView rootView;

  public FragmentSecondBinding(@NonNull NestedScrollView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    // getRoot returns the root as its concrete NestedScrollView type.
    return rootView;
  }
}
