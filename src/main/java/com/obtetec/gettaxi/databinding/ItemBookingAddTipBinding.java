/*
 * Holds a RelativeLayout root in a public field, which getRoot returns as the ViewBinding root
 * view.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemBookingAddTipBinding implements ViewBinding {
  @NonNull
  public RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

}
