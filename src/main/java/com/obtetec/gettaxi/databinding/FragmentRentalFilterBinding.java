/*
 * Groups a filter panel with close, reduction and show buttons and six lists for ordering,
 * general, advanced and other filters, features and price range.
 */
package com.obtetec.gettaxi.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obtetec.util.PressButton;

public final class FragmentRentalFilterBinding implements ViewBinding {
  @NonNull
  public ConstraintLayout rootView;

  @NonNull
  public PressButton btnClose;

  @NonNull
  public PressButton btnReduction;

  @NonNull
  public PressButton btnShow;

  /**
   * These six lists are plain RecyclerView rather than ClickableRecyclerView, so they have none of
   * its added behaviour.
   */
  @NonNull
  public RecyclerView recyclerAdvancedFilter;

  @NonNull
  public RecyclerView recyclerFeatures;

  @NonNull
  public RecyclerView recyclerGeneralFilter;

  @NonNull
  public RecyclerView recyclerOrder;

  @NonNull
  public RecyclerView recyclerOtherFilter;

  @NonNull
  public RecyclerView recyclerPriceRange;

  /**
   * Returns the current rootView.
   */
  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
