/*
 * Pairs a filter Button with a clickable order list under a LinearLayout root. All three fields
 * are public and not final.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.obtetec.util.ClickableRecyclerView;

public final class FragmentRentalHistoryOrderListBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  /**
   * This is a plain Button, not a PressButton like those in the other bindings.
   */
  @NonNull
  public Button btnFilter;

  @NonNull
  public ClickableRecyclerView recyclerView;

  /**
   * Gives the current rootView.
   */
  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
