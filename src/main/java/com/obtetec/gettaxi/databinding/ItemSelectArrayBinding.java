/*
 * getRoot returns whatever RelativeLayout is currently stored in the public, non-final rootView
 * field, satisfying ViewBinding.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemSelectArrayBinding implements ViewBinding {
  @NonNull
  public RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
