/*
 * Pairs a close button with a clickable list under a LinearLayout root. Both fields, like the
 * root, are public and not final.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.PressButton;

public final class FragmentRentalCheckoutAddressBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  @NonNull
  public PressButton btnClose;

  @NonNull
  public ClickableRecyclerView recyclerHome;

  /**
   * Returns the current rootView.
   */
  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
