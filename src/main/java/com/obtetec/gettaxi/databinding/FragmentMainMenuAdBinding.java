/*
 * Root view is a ClickableRecyclerView kept in a public mutable field; getRoot returns that
 * reference as currently set.
 */
package com.obtetec.gettaxi.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.obtetec.util.ClickableRecyclerView;

public final class FragmentMainMenuAdBinding implements ViewBinding {
  @NonNull
  public ClickableRecyclerView rootView;

  @Override
  @NonNull
  public ClickableRecyclerView getRoot() {
    return rootView;
  }
}
