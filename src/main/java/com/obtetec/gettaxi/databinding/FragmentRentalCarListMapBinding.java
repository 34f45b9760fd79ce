/*
 * Groups a LinearLayout root with retarget and search buttons, a car list, and texts shown for
 * searching and for a failed search. All fields are public and can be reassigned.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.PressButton;

public final class FragmentRentalCarListMapBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  @NonNull
  public PressButton btnRetarget;

  @NonNull
  public PressButton btnSearch;

  @NonNull
  public ClickableRecyclerView recyclerCars;

  @NonNull
  public TextView textSearchFail;

  @NonNull
  public TextView textSearching;

  /**
   * Returns rootView as it stands now.
   */
  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
