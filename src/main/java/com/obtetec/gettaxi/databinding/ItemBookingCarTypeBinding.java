/*
 * Holds a TextView root in a public field that getRoot returns as the binding's root.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemBookingCarTypeBinding implements ViewBinding {
  @NonNull
  public TextView rootView;

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

}
