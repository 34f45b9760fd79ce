/*
 * getRoot returns whatever rootView holds; the field is public and mutable and starts as null.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityMenuEnterCouponBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
