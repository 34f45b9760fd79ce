/*
 * Root is a NestedScrollView given to its constructor and stored in a public, reassignable field,
 * which getRoot returns without any check.
 */
package com.obtetec.gettaxi.databinding;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

public final class FragmentFirstBinding implements ViewBinding {
  @NonNull
  public NestedScrollView rootView;

  public FragmentFirstBinding(@NonNull NestedScrollView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }
}
