/*
 * Exposes a RelativeLayout stored in the public rootView field as the root through getRoot,
 * without any child lookups.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FragmentReceiptBinding implements ViewBinding {
  @NonNull
  public RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
